package translation;

import android.content.Context;

/**
 * Translations of the app's remote texts into the user's language.
 */
public class Translator {
    private static Translator instance;

    private final Context context;
    private final boolean debug;

    private Translator(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public static synchronized Translator getInstance(Context context, Boolean debug) {
        if (instance == null) {
            instance = new Translator(context, Boolean.TRUE.equals(debug));
        }
        return instance;
    }

    public void init() {
    }

    // The user's language's text for a remote text (a group name and the like); null while no
    // translation of it is known.
    public String translate(String text) {
        return null;
    }
}
