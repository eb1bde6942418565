package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * Dialog themes for night and day mode.
 */
public final class Styles {
    public static final int darkTheme = R.style.DialogThemeNight;
    public static final int lightTheme = R.style.DialogThemeDay;
}
