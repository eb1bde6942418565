/*
 * SAX handler collecting the text of elements named summary, summary1, summary2 and onward,
 * strictly in sequence. It passes each one as a key and text pair to Translator.put.
 */
package app.strings;

import translate.Translator;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Forwards summary, summary1, summary2 and so on to the Translator, in that order.
 */
public class StringsXmlHandler extends DefaultHandler {
    /**
     * Only briefly holds the expected key inside characters; it is reset to null on every call.
     */
    private String currentKey;
    private String elementName;
    private Translator listener;
    /**
     * Counts matched summaries. The next expected key is "summary" at 0 and "summary" + index
     * after that.
     */
    private int summaryIndex = 0;
    /**
     * pendingKey and pendingText are non-null only while inside a matched element. pendingText
     * gathers text until endElement flushes it.
     */
    private String pendingKey;
    private StringBuilder pendingText;

    public StringsXmlHandler(Translator listener) {
        this.listener = listener;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String text = new String(ch, start, length);
        // SAX may split one element's text over several calls, so later chunks are appended
        // instead of being matched again.
        if (this.pendingText != null) {
            this.pendingText.append(text);
            return;
        }
        if (this.summaryIndex == 0) {
            this.currentKey = "summary";
        } else {
            this.currentKey = "summary" + this.summaryIndex;
        }
        // Only the next key in sequence matches. After summary, if summary2 arrives before
        // summary1, it is skipped while the index stays at 1. An empty element fires no characters
        // call, so it does not advance the index and later numbered keys stop matching. Whitespace
        // after a closed element cannot match, since the expected key has already moved on.
        if (this.elementName.equals(this.currentKey)) {
            this.summaryIndex++;
            this.pendingKey = this.currentKey;
            this.pendingText = new StringBuilder(text);
        }
        this.currentKey = null;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String uri, String localName, String qName) {
        // The first end tag after a match emits the collected text, then clears it so the next
        // characters call starts matching again.
        if (this.pendingText != null) {
            this.listener.put(this.pendingKey, this.pendingText.toString());
            this.pendingText = null;
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Remembers the last opened element name, which characters compares with the expected key.
        this.elementName = qName;
    }

    // External entities of the downloaded document are never loaded.
    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.EntityResolver
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
