/*
 * Shows a popup list of the layers held by a LayerManager and lets the user hide or show a layer
 * or reorder layers by long-press drag. Dismissal is reported to a DismissListener. The
 * constructor sizes the window from a layer count, then an AsyncTask reads the manager's entries
 * in the background and fills the list it shares with the adapter. A drag swaps rows in that list
 * while moving; when the drag ends, the manager moves the layer and the list is reloaded. The
 * loaded flag blocks reordering while a load runs, and loading marks the first load, the only one
 * that may pin the list height.
 */
package app.layer;

import app.adapter.LayerAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.LayerItem;
import app.sticker.StickerElement;
import app.sticker.TextLabel;

import cutout.ImageCutoutItem;
import cutout.TextCutoutItem;

import layer.element.BaseElement;

import layers.CutoutEntry;
import layers.ElementHost;
import layers.LayerManager;

import util.DensityUtils;

import editres.IdRes;
import editres.LayoutRes;
import editres.StyleRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerPopup extends PopupWindow implements LayerAdapter.LayerActionListener, View.OnClickListener {
    private final String tag = "LayerPopup";
    /**
     * When null, showAtAnchor shows nothing and onItemRemoved does nothing.
     */
    private LayerManager layerManager;
    private RecyclerView recyclerView;
    private Activity activity;
    private View contentView;
    /**
     * Cap on the list height in pixels: 310dp, room for five rows of 62dp.
     */
    private int maxHeight = 0;
    private int popupWidth;
    private LayerAdapter adapter;
    private LinearLayoutCompat closeButton;
    /**
     * Rows shown, newest entry first; the same list object is passed to the adapter and refilled
     * in place by each load.
     */
    private List<LayerItem<Object>> layers = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Positions from the latest onMove call only; clearView reads them when the drag ends.
     */
    private int dragFrom = 0;
    private int dragTo = 0;
    /**
     * Row count recorded when the list height was pinned for more than five rows; onItemRemoved
     * uses it to undo the pin once.
     */
    private int itemCount = 0;
    /**
     * True from the start of a load's background step until its rows are applied; while true, drag
     * moves are ignored.
     */
    private boolean loaded = false;
    /**
     * True for the first load only; clearView clears it so later reloads never pin the list
     * height.
     */
    private boolean loading = false;

    private DismissListener dismissListener;
    private Uri uri;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * layerCount only sizes the window; the rows come from the load started in setupList, so the
     * two can differ.
     */
    public LayerPopup(Activity activity, Uri uri, LayerManager manager, int layerCount) {
        this.layerManager = manager;
        this.activity = activity;
        this.uri = uri;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.layerPopup, null);
        setContentView(contentView);
        popupWidth = (int) (this.activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9f);
        setWidth(DensityUtils.dp2px(activity, 120f));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(StyleRes.popupAnimation);
        maxHeight = DensityUtils.dp2px(this.activity, 310f);
        int padding = DensityUtils.dp2px(this.activity, 32f);
        // More than five layers pin the height at 310dp plus 32dp padding; three layers give 3 ×
        // 62dp + 32dp = 218dp, converted to pixels.
        if (layerCount > 5) {
            setHeight(maxHeight + padding);
        } else {
            int height = layerCount * DensityUtils.dp2px(this.activity, 62f);
            setHeight(height + padding);
        }
        // findViews must run first because setupList attaches the adapter and drag helper to the
        // recycler view it finds.
        findViews();
        setupList();
    }

    private void setupList() {
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new LayerAdapter(activity, layers);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        ItemTouchHelper.Callback callback = new LayerPopup.LayerDragCallback();
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // The close button relies on dismiss() to reach the dismiss listener, so it runs once per
        // close.
        setOnDismissListener(() -> {
            notifyDismissed();
        });

        // loaded is still false at construction, so the first load always starts here, and loading
        // lets it pin the height.
        if (!loaded) {
            loading = true;
            new LoadLayersTask().execute();
        }
    }

    private void findViews() {
        recyclerView = contentView.findViewById(IdRes.layerList);
        closeButton = contentView.findViewById(IdRes.layerClose);
        closeButton.setOnClickListener(this);
    }

    private void notifyDismissed() {
        if (dismissListener != null) dismissListener.onDismiss();
    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, otherwise the cast throws.
     */
    private void setViewHeight(View view, int height) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
        p.height = height;
        view.setLayoutParams(p);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showAtAnchor(View anchor, int layerCount, LayerManager layerManager) {
        if (layerManager != null) {
            int yOff = maxHeight;
            // Shows the popup directly above the anchor
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Five layers fall to maxHeight, 310dp, which equals 5 × 62dp, so both branches agree
            // there; two layers give a yOff of 124dp.
            if (layerCount < 5) {
                yOff = layerCount * DensityUtils.dp2px(this.activity, 62f);
            }
            // Popup's top is placed yOff plus the 32dp padding above the anchor's top edge so it
            // opens upward and ends at the anchor; nothing is shown when layerManager is null.
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - yOff - DensityUtils.dp2px(this.activity, 32f));
        }
    }

    @Override
    public void onItemRemoved(LayerItem<Object> item, int position) {
        if (layerManager != null) {
            // Undoes the pinned height when rows drop from more than five to under five, for
            // example from 7 to 4; itemCount is reset so this happens once per pin. Exactly five
            // rows keep the pinned height.
            if (layers.size() < 5 && itemCount > 5) {
                itemCount = layers.size();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onItemVisibilityChanged(boolean visible, LayerItem<Object> item, int position) {
        // The entry is treated as an ElementHost. visible is the row's state before the tap, and
        // the tap flips it: a shown layer gets hidden.
        CutoutEntry entry = item.getEntry();
        ((ElementHost) entry).setHidden(visible);
        ((BaseElement) item.getElement()).setState(16);
        // The row is set to the flipped state only after the entry has been changed and applied.
        entry.apply();
        adapter.setItemVisible(position, !visible);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.layerClose) {
            dismiss();
        }
    }

    /**
     * Drag rules for the list: a long press starts a drag, swiping is off, and moves are ignored
     * while a load is running.
     */
    public class LayerDragCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            int swipeFlags = 0;
            // During a load only END is allowed, which gives no reordering in a vertical list;
            // otherwise rows can move up and down.
            if (loaded) {
                dragFlags = ItemTouchHelper.END;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (!loaded) {
                dragFrom = viewHolder.getAdapterPosition();
                dragTo = target.getAdapterPosition();
                // Bubbles the dragged row one step at a time so the rows in between shift by one.
                // A move from 1 to 4 swaps 1–2, 2–3 and 3–4, which leaves the dragged row at 4 and
                // the old rows 2–4 at 1–3.
                if (dragFrom < dragTo) {
                    for (int i = dragFrom; i < dragTo; i++) {
                        Collections.swap(layers, i, i + 1);
                    }
                } else {
                    for (int i = dragFrom; i > dragTo; i--) {
                        Collections.swap(layers, i, i - 1);
                    }
                }
                adapter.moveItem(dragFrom, dragTo);
            }
            // Returns true even during a load, so the helper treats each move as done.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // After the last swap, the row at dragFrom is the one that sat at dragTo, and its
            // getPosition() is that entry's index in the manager's list. The dragged entry at
            // dragTo is moved to that index. clearView also ends a drag that had no move, which
            // reuses the positions of the last onMove, 0 and 0 at first.
            if (!loaded) {
                int index = layers.get(dragFrom).getPosition();
                CutoutEntry entry = layers.get(dragTo).getEntry();
                layerManager.moveLayer(entry, index);
                // loading is cleared before the reload so the rebuilt list doesn't pin the height
                // again, and the reload gives each row its new manager index.
                loading = false;
                new LoadLayersTask().execute();
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * Builds rows from the manager's entries in the background and applies them on the main
     * thread.
     */
    class LoadLayersTask extends AsyncTask<String, String, List<LayerItem<Object>>> {
        @Override
        protected List<LayerItem<Object>> doInBackground(String... strings) {
            loaded = true;
            //获取全部图层
            List<CutoutEntry> dataList = layerManager.getEntries();
            List<LayerItem<Object>> result = new ArrayList<>();
            // Walks from the last entry down to index 1, so the newest layer is listed first and
            // the entry at index 0 is never listed. With four entries the rows are 3, 2 and 1,
            // each keeping that index as its position.
            for (int i = dataList.size() - 1; i > 0; i--) {
                CutoutEntry entry = dataList.get(i);
                // Only image and text items with a non-null element become rows. Image rows are
                // labelled by the element's name and text rows by the label's text, and every row
                // starts visible.
                if (entry instanceof ImageCutoutItem) {
                    ImageCutoutItem imageItem = (ImageCutoutItem) entry;
                    StickerElement element = imageItem.getElement();
                    if (element != null) {
                        LayerItem item = new LayerItem(element.getName(), true, entry.getId(), entry, element, i);
                        result.add(item);
                    }
                } else if (entry instanceof TextCutoutItem) {
                    TextCutoutItem textCutoutItem = (TextCutoutItem) entry;
                    TextLabel textLabel = textCutoutItem.getElement();
                    if (textLabel != null) {
                        LayerItem item = new LayerItem(textLabel.getText(), true, entry.getId(), entry, textLabel, i);
                        result.add(item);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<LayerItem<Object>> objectLayerItem) {
            super.onPostExecute(objectLayerItem);
            // Refills the shared list in place on the main thread before handing it to the
            // adapter.
            layers.clear();
            layers.addAll(objectLayerItem);
            adapter.setItems(layers);
            // Only the first load pins the height, and only for more than five rows; itemCount
            // records the count for onItemRemoved.
            if (loading && layers != null && layers.size() > 5) {
                itemCount = layers.size();
                setViewHeight(recyclerView, maxHeight);
            }
            // Clearing loaded here re-enables drag moves.
            loaded = false;
        }
    }
}
