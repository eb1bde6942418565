package translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import app.strings.StringsXmlHandler;

import config.DownloadPaths;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestRule;

/**
 * The translator of the user's language: init() fetches the language's strings file from the
 * content server (stand-in), keeps a copy, and its summaries become the texts translate() gives;
 * a key without a text, or another language, gives null.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    @Rule
    public final ShopTestRule shop = new ShopTestRule();
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = shop.context();
        // The app's start made one already and started its fetch, maybe before the server was up:
        // let that end, then start afresh.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("translator".equals(thread.getName())) thread.join(10000);
        }
        ReflectionHelpers.setStaticField(Translator.class, "instance", null);
    }

    @Test
    public void initFetchesTheLanguagesStringsAndTranslateGivesThem() {
        Translator translator = Translator.getInstance(context, Boolean.FALSE);
        assertEquals("en", Translator.getLanguage());
        translator.init();

        assertTrue(Screens.idleUntil(() -> translator.translate("summary1") != null, 10000));
        assertEquals("Cut out a photo with one tap", translator.translate("summary1"));
        assertEquals("New stickers every week", translator.translate("summary"));
        assertNull(translator.translate("cute"));
        File kept = new File(DownloadPaths.getRootDir(context), "string/en/strings.xml");
        assertTrue(kept.length() > 0);

        assertSame(translator, Translator.getTranslator(Translator.DEFAULT_TYPE, "en"));
        assertSame(translator, Translator.getInstance(context, "en"));
        assertNull(Translator.getTranslator(Translator.DEFAULT_TYPE, "de"));
        assertNull(Translator.getInstance(context, "de"));
    }

    @Test
    public void aTextThatTheParserHandsOverInPiecesIsKeptWhole() throws Exception {
        Translator translator = Translator.getInstance(context, Boolean.FALSE);
        String xml = "<resources><summary>Tom &amp; Jerry</summary></resources>";
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new StringsXmlHandler(translator));

        assertEquals("Tom & Jerry", translator.translate("summary"));
    }
}
