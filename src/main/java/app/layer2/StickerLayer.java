/*
 * Keeps the sticker elements of one editor layer and turns them into image-load requests. Stickers
 * arrive one at a time through addElement or in bulk from a saved project through loadElements,
 * and serialize writes them back with the keys LAYER, SHOW_STATE, isShowLayer and StickerElement.
 * Loading waits on the layer size. Until the first transform or layout callback sets sizeReady,
 * addElement returns no request, and that first callback returns true when stickers are waiting to
 * be shown. buildTree then groups one request per sticker. Offset and placement settings affect
 * only stickers added after they are set.
 */
package app.layer2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.editor.sticker.BaseElement;
import app.editor.sticker.StickerElement;
import app.editor.sticker.TouchElement;
import app.effect.LayerEffect;
import app.engine.LayerListener;
import app.engine.LoadContext;
import app.engine.RequestGroup;
import app.request.RequestBase;
import app.res.ResourceIds;
import app.stickerdata.StickerData;
import app.stickerdata.StickerRequest;
import lombok.SneakyThrows;

public class StickerLayer extends BaseLayer2<StickerElement, List<StickerRequest>> implements
        StickerElement.Callback {
    private final AssetManager assets;
    /**
     * Gets each StickerData passed to addElement; stickers restored by loadElements are not added
     * here.
     */
    private final List<StickerData> elementData = new ArrayList<>();
    private OnChangeListener callback;
    /**
     * Set by the first transform or layout callback and never cleared, so every later callback
     * returns false.
     */
    private boolean sizeReady = false;

    //记录待显示中的历史数据,当sizeReady才去执行
    private boolean pendingShow = true;

    /**
     * While true, new stickers use their default placement; once false, addElement gives them the
     * current offsetX and offsetY.
     */
    private boolean defaultPlacement = true;
    private float offsetX = 0.0f, offsetY = 0.0f;

    public StickerLayer(Context context, LayerListener callback) {
        super(context, callback);
        assets = context.getAssets();
        setTouchEnabled(true);
    }

    @Override
    public boolean onTransformChanged(boolean changed, float left, float top, float right, float bottom, Matrix matrix, boolean isUserTouch) {
        // The superclass result is dropped, and true can come back at most once. With one sticker
        // added before sizing and no buildTree or loadElements call yet, the first call returns
        // true; after either of those it returns false.
        super.onTransformChanged(changed, left, top, right, bottom, matrix, isUserTouch);

        //首次就绪时,有待显示的贴图则返回true
        if (!sizeReady) {
            sizeReady = true;
            return pendingShow && elements.size() > 0;
        }
        return false;
    }

    @Override
    public int getLayerType() {
        return ResourceIds.stickerLayer;
    }

    @Override
    public void onStickerChanged() {
        if (callback != null) callback.onChanged();
    }

    @Override
    public RequestBase buildTree() {
        // Clearing pendingShow keeps the first size callback from reporting stickers that this
        // tree already covers.
        pendingShow = false;
        //所有贴图放在同一组里批量加载
        RequestGroup tree = new RequestGroup<>(LoadContext.Extend, null);
        for (StickerElement element : elements) {
            StickerRequest req = new StickerRequest(getContext(), element.getStickerData());
            // Each request targets its own element, so each loaded result reaches the matching
            // sticker.
            req.setTarget(element);
            tree.addRequest(req);
        }
        return tree;
    }

    //添加一个贴图,尺寸已就绪时返回它的加载请求
    public StickerRequest addElement(StickerData sticker, boolean isHorizontal, int index) {
        // The data is recorded and the element appended even when null is returned, so a later
        // buildTree still loads it.
        elementData.add(sticker);
        StickerElement element = new StickerElement(this, sticker);
        element.setCallback(this);
        element.setIndex(index);
        if (!defaultPlacement) {
            element.setUseOffset(true);
            element.setOffset(offsetX, offsetY);
        }
        element.setDefaultPlacement(defaultPlacement);
        element.setHorizontal(isHorizontal);
        appendElement(element);

        // Before sizeReady the caller gets null, and the sticker is loaded later through
        // buildTree.
        if (sizeReady) {
            StickerRequest request = new StickerRequest(getContext(), sticker);
            request.setTarget(element);
            return request;
        }
        return null;
    }

    //从工程加载贴图图层
    public List<StickerRequest> loadElements(JSONObject json, LoadContext loadContext) {
        // Missing SHOW_STATE reads as 0 and missing isShowLayer as false. Without a StickerElement
        // array, null is returned after those two are applied.
        pendingShow = false;
        JSONArray stickerArray = json.getJSONArray("StickerElement");
        int state = json.getIntValue("SHOW_STATE");
        showLayer = json.getBooleanValue("isShowLayer");
        setShowState(state);

        if (stickerArray != null) {
            List<StickerRequest> tree = new ArrayList<>();
            for (int i = 0, size = stickerArray.size(); i < size; i++) {
                // Restored elements go straight into elements instead of through appendElement,
                // and each one gets its own request in the returned list.
                StickerElement element = StickerElement.fromJson(this, stickerArray.getJSONObject(i));
                elements.add(element);
                StickerRequest req = new StickerRequest(getContext(), element.getStickerData());
                req.setTarget(element);
                tree.add(req);
            }
            return tree;
        }
        return null;
    }

    public StickerElement getFirstElement() {
        // Returns the first element in iteration order, or null when the layer has none.
        for (StickerElement element : elements)
            return element;
        return null;
    }

    public void setDefaultPlacement(boolean enabled) {
        defaultPlacement = enabled;
    }

    public void setListener(OnChangeListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    public void applyEffect(LayerEffect effect) {
        // Only elements already on the layer get the effect; stickers added later do not.
        for (StickerElement element : elements) {
            element.setEffect(effect);
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public interface OnChangeListener {
        void onChanged();
    }

    /**
     * 把事件分发到每一个可触摸的元素
     */
    @Override
    public void dispatchMotionEvent(MotionEvent event) {
        if (elements != null) {
            // Every element that is a TouchElement receives the event, whatever the touch
            // position.
            for (BaseElement element : elements) {
                if (element instanceof TouchElement) {
                    ((TouchElement) element).dispatchTouch(event);
                }
            }
        }
    }

    @Override
    public boolean onLayoutChanged(RectF contentRect, RectF preVideoRect, RectF videoRect, boolean userTouch) {
        // Shares sizeReady with onTransformChanged, so whichever callback comes first reports the
        // waiting stickers and the other returns false.
        super.onLayoutChanged(contentRect, preVideoRect, videoRect, userTouch);
        if (!sizeReady) {
            sizeReady = true;
            return pendingShow && elements.size() > 0;
        }
        return false;
    }

    /**
     * SneakyThrows lets an IOException from JsonWriter escape without a throws clause.
     */
    @Override
    @SneakyThrows
    public void serialize(JsonWriter writer) {
        // An empty layer writes nothing, not even an empty object. Otherwise the fields come out
        // under the same keys that loadElements reads.
        if (elements.size() > 0) {
            writer.beginObject();
            writer.name("LAYER");
            writer.value(getLayerName(
            ));
            writer.name("SHOW_STATE");
            writer.value(getShowState());
            writer.name("isShowLayer");
            writer.value(showLayer);
            writer.name("StickerElement");
            writer.beginArray();

            for (StickerElement element : elements) {
                element.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public String getLayerName() {
        return "StickerLayer";
    }

}
