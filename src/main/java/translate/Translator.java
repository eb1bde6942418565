package translate;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.strings.StringDownloadTask;
import config.DownloadPaths;

/**
 * Translations of the app's remote texts into the user's language: the texts of that language's
 * strings file on the content server ("string/<language>/strings.xml"), which init() fetches in
 * the background (a copy is kept under the download folder) and which the strings parser puts
 * here; translate() looks a text up by its key.
 */
public class Translator {
    /**
     * The texts of the strings file, the only kind there is.
     */
    public static final String DEFAULT_TYPE = "strings";

    private static Translator instance;

    private final Context context;
    private final boolean debug;
    private final String language;
    private final Map<String, String> texts = new ConcurrentHashMap<>();

    private Translator(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
        this.language = getLanguage();
    }

    public static synchronized Translator getInstance(Context context, Boolean debug) {
        if (instance == null) {
            instance = new Translator(context, Boolean.TRUE.equals(debug));
        }
        return instance;
    }

    /**
     * The translator of language, null when the app's translator is of another language.
     */
    public static Translator getInstance(Context context, String language) {
        Translator translator = getInstance(context, Boolean.FALSE);
        return translator.language.equals(language) ? translator : null;
    }

    /**
     * The app's translator of language for texts of type, null when there is none.
     */
    public static synchronized Translator getTranslator(String type, String language) {
        return DEFAULT_TYPE.equals(type) && instance != null && instance.language.equals(language) ? instance : null;
    }

    /**
     * The user's language, as the strings files are named ("en", "de", ...).
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Fetches the language's strings file (or reads the copy kept from before) in the background.
     */
    public void init() {
        String url = DownloadPaths.getBasePath() + "string/" + language + "/strings.xml";
        new Thread(new StringDownloadTask(context, url, language), "translator").start();
    }

    public void put(String key, String text) {
        texts.put(key, text);
    }

    /**
     * The text of key in the user's language, null when there is none.
     */
    public String translate(String key) {
        return key == null ? null : texts.get(key);
    }
}
