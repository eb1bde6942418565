/*
 * Keeps the text boxes of one editor layer and handles taps and long presses on them. Boxes are
 * added one at a time through addElement or restored from a saved project through loadElements,
 * and serialize writes the same keys back. Unlike StickerLayer, no load requests are made, so
 * buildTree returns null. selectedElement is shared by the touch handlers and getSelectedElement,
 * which each refresh it from getTouchedElement before use. Taps also compare against lastTapTime
 * to tell a single tap from a double tap.
 */
package app.layer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Editable;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

import app.editor.sticker.BaseElement;
import app.editor.sticker.TextElement;
import app.editor.sticker.TouchElement;
import app.engine.LayerListener;
import app.engine.LoadContext;
import app.request.RequestBase;
import app.res.ResourceIds;
import lombok.SneakyThrows;

public class TextLayer extends BaseLayer2<TextElement, Void>
       {

    /**
     * Reassigned by addElement and by every long press, tap or getSelectedElement call, so it
     * holds the latest of these and not a lasting choice.
     */
    private TextElement selectedElement;
    /**
     * TextElement is assignable to Editable, and this keeps the last element passed to addElement
     * under that type.
     */
    private Editable edit;
    private boolean defaultPlacement = true, isDoubleTap = false;

    private float offsetX = 0.0f, offsetY = 0.0f;
    /**
     * Time of the last tap that hit an element. It starts at 0, so the first such tap is always a
     * single tap.
     */
    private long lastTapTime;

    public TextLayer(Context context, LayerListener callback) {
        super(context, callback);
        setTouchEnabled(true);
    }

    @Override
    public boolean onTransformChanged(boolean changed, float left, float top, float right, float bottom, Matrix matrix, boolean isUserTouch) {
        // Returns the superclass result unchanged and has no first-size handling like
        // StickerLayer's.
        return super.onTransformChanged(changed, left, top, right, bottom, matrix, isUserTouch);
    }

    @Override
    public int getLayerType() {
        return ResourceIds.textLayer;
    }

    @Override
    public RequestBase buildTree() {
        // There is no request tree; text boxes are restored directly inside loadElements.
        return null;
    }

    public void addElement(TextElement element) {
        // setDefaultPlacement(false) and the offset are applied only on this branch; with default
        // placement on, the element keeps its own settings.
        if (!defaultPlacement){
            element.setUseOffset( true );
            element.setOffset( offsetX, offsetY );
            element.setDefaultPlacement( defaultPlacement );
        }
        super.appendElement(element);
        // The new element becomes both edit and selectedElement.
        edit = element;
        selectedElement=element;

    }
    //更新所有文本框
    public void refreshElements() {
        for (TextElement element : elements) {
            if(element!=null) element.refresh();
        }
    }

    /**
     * Always returns null as the Void result. Missing SHOW_STATE reads as 0 and missing
     * isShowLayer as false, and an absent TextElement array leaves elements unchanged. Each
     * element loads itself with task before it is added.
     */
    public Void loadElements(JSONObject json, LoadContext task) {
        int state = json.getIntValue("SHOW_STATE");
        showLayer = json.getBooleanValue("isShowLayer");
        setShowState(state);

        JSONArray textArray = json.getJSONArray("TextElement");
        if (textArray != null) {
            for (int i = 0, size = textArray.size(); i < size; i++) {
                TextElement element = new TextElement(this);
                element.load(textArray.getJSONObject(i), task);
                elements.add(element);
            }
        }
        return null;
    }

    public TextElement getFirstElement() {
        for (TextElement element : elements) {
            return element;
        }
        return null;
    }

    public TextElement getSelectedElement() {
        // Assigns and tests in one step: selectedElement becomes the touched element, and null
        // comes back unless that element exists and its state is 8.
        if((selectedElement= getTouchedElement())==null || selectedElement.getState()!=8) return null;
        return selectedElement;
    }

    /**
     * 当前文本框是否处于编辑状态
     */
    public boolean isEditing() {
        return inputState.isActive();
    }

    public void resetElements() {
        for (TextElement element : elements) {
            if(element!=null )element.reset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    public void onElementAdded(TextElement element) {
        super.onElementAdded(element);
        // Runs after the superclass handler; the text view is selected only if elements is still
        // empty at that point.
        if (elements.size() == 0)
            element.getTextView().setSelected(true);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return super.onDown(event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // Acts only when the touched element is in state 8, has a text view, contains the press
        // point and no box is being edited.
        selectedElement = getTouchedElement();
        if (selectedElement != null && selectedElement instanceof TextElement && selectedElement.getState() == 8) {

            if (selectedElement.getTextView() != null) {
                float x1 = e.getX();
                float y1 = e.getY();

                if (selectedElement.contains(x1, y1) && !isEditing()) {
                    selectedElement.onLongPressed();
                }
            }

        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Show state 22 consumes the tap before the superclass or any element sees it.
        if(getShowState()==22) return true;
        if (selectedElement != null) selectedElement.getState();
        boolean result = super.onSingleTapUp(event);

        selectedElement = getTouchedElement();

        boolean hasSelected = false;

        // Clears the selection on the first element found in state 8 and stops there. hasSelected
        // then keeps the touched element's text view from being selected below, so one tap either
        // clears a selection or sets one.
        Iterator<TextElement> it =      elements.iterator();
        while (it.hasNext()) {
            TextElement e = it.next();
            if (e.getState() == 8 ) {
                e.clearSelection( );

                hasSelected = true;
                break;
            }
        }
        if (selectedElement == null) return result ;

        //小于300毫秒算双击
        if(System.currentTimeMillis()-lastTapTime>300)isDoubleTap=false;else isDoubleTap=true;

        if (selectedElement.getTextView() != null) {
            float x = event.getX();
            float y = event.getY();
            // The element receives a tap only if the point is inside it and no box is being
            // edited.
            if (selectedElement.contains(x, y) && !isEditing()) {
                if(isDoubleTap) selectedElement.onDoubleTapped();else selectedElement.onTapped();

            }
        }
        // Updated only for taps that hit an element, so a tap on empty space does not open a
        // double-tap window.
        lastTapTime=System.currentTimeMillis();
        if(!hasSelected && selectedElement.getTextView() != null)selectedElement.getTextView().setSelected(true);
        return result;
    }

    public void setDefaultPlacement(boolean defaultPlacement) {
        this.defaultPlacement = defaultPlacement;
    }
    /**
     * 把事件分发到每一个可触摸的元素
     */
    @Override
    public void dispatchMotionEvent(MotionEvent event) {
        if (elements != null) {
            for (BaseElement element : elements) {
                if (element instanceof TouchElement) {
                    ((TouchElement) element).dispatchTouch(event);
                }
            }
        }
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        return false;
    }


    public void setLayerVisible(boolean visible) {
        // Touch and lock always take opposite values: true locks the layer and turns touch off,
        // and false unlocks it and turns touch back on.
        if (visible) {
            setTouchEnabled(false);
        } else {
            setTouchEnabled(true);
        }
        setLocked(visible);
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    @SneakyThrows
    public void serialize(JsonWriter writer) {
        // An empty layer writes nothing. Otherwise the layout matches StickerLayer's, with the
        // elements under the key TextElement.
        if (elements.size() > 0) {
            writer.beginObject();
            writer.name("LAYER");
            writer.value(getLayerName());
            writer.name("SHOW_STATE");
            writer.value(getShowState());
            writer.name("isShowLayer");
            writer.value(showLayer);
            writer.name("TextElement");
            writer.beginArray();
            for (TextElement element : elements) {
                element.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }


    /**
     * This is the LAYER value that serialize writes for text layers.
     */
    public String getLayerName() {
        return "Text";
    }

}
