/*
 * Edge picker panel inside an editor host activity. onCreate takes the host and its crop
 * controller, the arguments give the starting index, and the view gets one row item per entry of
 * the edge colour array. A click writes the item's value into the "ImageEdge" settings from
 * FilterRegistry before the controller is asked. syncSelected moves the highlight to the index a
 * sticker holds. Both side buttons ask the host to show this same fragment.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EdgeAdapter;
import app.editor.style.EdgeItem;
import app.sticker.StickerElement;
import app.ui.listener.CropController;
import app.ui.listener.EditorHost;
import com.fenvaro.cutoutfilterlib.filter.FilterRegistry;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import res.ArrayRes;
import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel with one horizontal row of edge values from ArrayRes.EDGE_COLORS. A choice goes to the
 * host's crop controller, and the row highlight moves only if that controller accepts it.
 */
public class EdgeFragment extends Fragment implements View.OnClickListener, EdgeAdapter.EdgeClickListener {

    private final String tag = "EdgeFragment";

    private EditorHost host;
    private CropController edgeListener;
    private AppCompatImageView leftButton, rightButton;
    private RecyclerView recyclerView;
    private List<EdgeItem> items = new ArrayList<>();
    private EdgeAdapter adapter;
    private int selectedPosition = 0;
    private List<ImageFilter.Settings> filters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // If the activity is not an EditorHost, host and edgeListener stay null, and clicks on
        // items and buttons then do nothing.
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            edgeListener = host.getCropController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.FRAGMENT_EDGE, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = view.findViewById(IdRes.LEFT_BUTTON);
        rightButton = view.findViewById(IdRes.RIGHT_BUTTON);
        recyclerView = view.findViewById(IdRes.RECYCLER_VIEW);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Runs before setupRecyclerView so that the adapter's first selected index comes from the
        // arguments. Without arguments or without the key, the index stays 0.
        readSelectedPosition();
        setupRecyclerView();
    }

    private void readSelectedPosition() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt("key_edge_select_position", 0);
        }
    }

    /**
     * Returns the first settings entry named "ImageEdge", cast to its edge type, or null if the
     * list holds none.
     */
    private ImageEdge.EdgeSettings findEdgeFilter() {
        for (ImageFilter.Settings filter : filters) {
            if ("ImageEdge".equals(filter.getName())) {
                return (ImageEdge.EdgeSettings) filter;
            }
        }
        return null;
    }

    private void setupRecyclerView() {
        // filters holds the registry's list as read at view setup, and findEdgeFilter searches it
        // later.
        filters = FilterRegistry.getSettingsList();
        int[] edgeColors = getResources().getIntArray(ArrayRes.EDGE_COLORS);
        // Items are built in array order with index i, so a row's position equals its array index;
        // for example, a five-value array gives positions 0 to 4.
        for (int i = 0; i < edgeColors.length; i++) {
            EdgeItem item = new EdgeItem(i, edgeColors[i], 0, null);
            items.add(item);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new EdgeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.setListener(this);
        adapter.setSelectedIndex(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.LEFT_BUTTON) {
            if (host != null) {
                host.showFragment(EdgeFragment.this);
            }
        } else if (id == IdRes.RIGHT_BUTTON) {
            if (host != null) {
                host.showFragment(EdgeFragment.this);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        if (edgeListener != null) {
            // position must fall within items. The index is stored on the item so it can be read
            // back through getIndex, as syncSelected does.
            EdgeItem item = items.get(position);
            item.setIndex(position);
            // The registry must hold an "ImageEdge" entry, since a null result would throw on the
            // next call.
            ImageEdge.EdgeSettings edgeFilter = findEdgeFilter();
            // This is the shared settings object from the registry. Every selected item points at
            // that one instance, which holds the value chosen last.
            edgeFilter.setValue(item.getValue());
            item.setEdgeFilter(edgeFilter);
            // The same item and settings go to the controller, and a false answer leaves the
            // previous highlight in place.
            if (edgeListener.onEdgeSelected(items.get(position), edgeFilter)) {
                adapter.setSelectedIndex(position);
            }
        }
    }

    public void syncSelected(StickerElement element) {
        // Does nothing before the view has built the adapter, or when the sticker holds no edge
        // item. Otherwise both the stored selectedPosition and the highlight follow the sticker.
        if (adapter != null && element != null) {
            EdgeItem edgeItem = element.getMatrixSettings();
            if (edgeItem != null) {
                selectedPosition = edgeItem.getIndex();
                adapter.setSelectedIndex(selectedPosition);
            }
        }
    }
}
