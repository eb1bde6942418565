package resources;

import photoeditor.plus.nuts.R;

/**
 * The views of the album picker.
 */
public final class IdResources {

    public static final int pickerContainer = R.id.pickerContainer;
}
