package resources;

import photoeditor.plus.nuts.R;

/**
 * The layouts of the album picker.
 */
public final class LayoutResources {

    public static final int pickerActivity = R.layout.activity_gallery_picker;
}
