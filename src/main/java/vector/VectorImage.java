package vector;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A vector sticker, read from Android vector drawable XML.
 */
public class VectorImage extends DrawableWrapper {
    private VectorImage(Drawable drawable) {
        super(drawable);
    }

    // Reads the vector the parser is at; filter smooths it when it is drawn scaled.
    public static VectorImage parse(XmlPullParser parser, boolean filter) throws XmlPullParserException, IOException {
        Drawable drawable = Drawable.createFromXml(Resources.getSystem(), parser);
        drawable.setFilterBitmap(filter);
        return new VectorImage(drawable);
    }
}
