package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

/**
 * Paint whose {@link #setAlpha(int)} clamps the value to [0, 255] and
 * which ignores changes of the text locales.
 */
public class ClampedAlphaPaint extends Paint {
    
    public ClampedAlphaPaint() {
        super();
    }

    /**
     * As {@link Paint#Paint(int)}.
     * @param  flags any of the paint flags.
     */
    public ClampedAlphaPaint(int flags) {
        super(flags);
    }
    
    /**
     * Constructs a paint with a transfer mode defined by the Porter-Duff model.
     * @param  mode the PorterDuff transfer mode to use.
     */
    public ClampedAlphaPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }
    
    /**
     * A combination of {@link #ClampedAlphaPaint(int)} and
     * {@link #ClampedAlphaPaint(PorterDuff.Mode)}.
     * @param  flags any of the paint flags.
     * @param  mode the PorterDuff transfer mode to use.
     */
    public ClampedAlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Sets the alpha using the given value clamped to [0, 255].
     * Below API level 30 the alpha is written into the colour directly,
     * otherwise the superclass method is called.
     * @param  a the new alpha value.
     * @see    Paint#setAlpha(int)
     */
     @Override
     public void setAlpha(int a) {
        // Both branches clamp first, so values such as 300 or -5 become 255 or 0 instead of
        // spilling into other bits.
        if (Build.VERSION.SDK_INT < 30) {
            int colour = getColor();
            // The mask keeps red, green and blue and drops the old alpha, so 0x80FF0000 becomes
            // 0x00FF0000.
            int redOrGreen = colour & 0x00ffffff;
            int alpha = MathUtils.clamp(a, 0, 255) << 24;
            // The two parts share no bits, so adding equals OR. Alpha 255 then gives 0xFFFF0000.
            setColor(alpha + redOrGreen);
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    /**
     * Ignores the given locales.
     */
    @Override
    public void setTextLocales(LocaleList locales) { }

}
