package res;

import photoeditor.plus.nuts.R;

/**
 * Strings read through the res package.
 */
public final class StringRes {
    public static final int network_unavailable = R.string.network_unavailable;
}
