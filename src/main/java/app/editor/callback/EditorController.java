/*
 * Central editor interface, extending BaseController, that hands out typed sub-callbacks through
 * many getters. It also offers direct commands: loading or decoding an image from a Uri,
 * resetting, sizing the canvas, setting padding and layout mode, applying layouts and filters, and
 * pushing step, overlay and resource lists. Callers choose a callback by the getter's return type,
 * since each getter returns a distinct interface or class. The two nested enums name the layout
 * kinds and background modes the editor reports.
 */
package app.editor.callback;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;

import java.util.List;

import base.BaseController;
import brush.BrushPath;
import edit.DecodedImage;
import app.editor.state.EditHistory;
import app.editor.state.EditLayer2;
import edit.EditStep;
import app.layer2.BackgroundLayer;
import app.layer2.BorderParams;
import item.ListItem;
import app.request.RequestBase;
import app.editor.style.CustomColorItem;

public interface EditorController extends BaseController {
    /**
     * The return type, not the getter name, tells what a caller receives: here a text getter
     * yields a ToggleCallback, and the same holds for the getters below.
     */
    ToggleCallback getTextController();

    CollageEditController getFilterController();

    OverlayEffectCallback getCropController();

    ResultCallback getAdjustController();

    ToolCallback getStickerController();

    EditorCurvesView getCurvesView();

    TextCallback getTextStyleController();

    void loadImage(Uri uri);

    TextStyleCallback getPaintController();

    void setLoading(boolean loading);

    BackgroundController getBackgroundController();

    void setCanvasSize(int width, int height);

    DecodedImage decodeImage(Uri uri);

    void resetEditor();

    ShapeController getShapeController();

    void setLayoutMode(int mode);

    SimpleCallback getOverlayController();

    /**
     * Same type, index and CustomColorItem triple as ColorCallback.onColorApply, so a color apply
     * can be forwarded here unchanged.
     */
    void applyLayout(int type, int index, CustomColorItem colorItem);

    void setStickerList(List<EditStep> steps);

    CropPanelCallback getLayerController();

    ModeCallback getHistoryController();

    void setEnabled(boolean enabled);

    BorderParams getBorderController();

    LayerCallback getMaskController();

    ItemProvider getEffectController();

    void setResources(List<ListItem> items, List<BrushPath> paths);

    ZoomCallback getFrameController();

    boolean isModified();

    void refreshView();

    BackgroundLayer getBrushController();

    MaskCallback getDrawController();

    void setFilterOption(EditLayer2 layer);

    void setOverlayList(List<ListItem> items);

    void setPadding(int horizontal, int vertical);

    AdjustmentController getAdjustmentController();

    SelectionController getSelectionController();

    ColorCallback getGridController();

    CropCallback getRotateController();

    BackgroundMode getBackgroundMode();

    StickerCallback getSplitController();

    void showFragment(Fragment fragment);

    PageCallback getMirrorController();

    EditHistory getTransitionController();

    ZoomController getZoomController();

    ImageProcessController getBlurController();

    FilterCallback getSharpenController();

    AdjustCallback getMosaicController();

    LayoutType getLayoutTypeController();

    PanelCallback getStrokeController();

    void applyFilter(RequestBase request);

    void setVisible(boolean visible);

    SaveController getSaveController();

    /**
     * The boolean selects whether the view refreshes after the list is set; setStickerList takes
     * the same kind of list without that choice.
     */
    void setItems(List<EditStep> steps, boolean refresh);

    /**
     * Seven layout kinds, from None to Cutout; any code using ordinal() or values() order depends
     * on this declaration order.
     */
    public static enum LayoutType {
        None,
        Single,
        Collage,
        Free,
        Poster,
        Splicing,
        Cutout;

        private LayoutType() {   }
    }

    /**
     * Two background modes; DEFAULT is declared first, so it has ordinal 0.
     */
    public static enum BackgroundMode {
        DEFAULT,
        WHITE;

        private BackgroundMode() {  }
    }
}
