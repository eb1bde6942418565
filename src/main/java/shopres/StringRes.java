package shopres;

import photoeditor.plus.nuts.R;

/**
 * Strings read through the shopres package.
 */
public final class StringRes {
    public static final int noNetwork = R.string.network_unavailable;
    public static final int stickerApplied = R.string.stickerApplied;
}
