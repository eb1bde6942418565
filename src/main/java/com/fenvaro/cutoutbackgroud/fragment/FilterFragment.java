/*
 * Shows a row of filter categories above a flat row of filter thumbnails, keeps the two rows in
 * step, and hands each chosen filter to the host activity's adjust controller. onViewCreated reads
 * the starting positions from the arguments, binds the views, then sets up both lists and starts
 * LoadFiltersTask, which builds the category and item lists in the background and fills the
 * adapters afterwards. Tapping a thumbnail applies its filter at full intensity; tapping a
 * category, or a change in the thumbnail row's scroll state, moves the other row to match. Confirm
 * keeps the selection and cancel re-applies the starting filter; both report the final positions
 * through onRangeChanged, and onDestroy reports them when neither button was pressed.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BackgroundThumbAdapter;
import app.adapter.CategoryCutoutShapeAdapter;
import app.ui.listener.EditorHost;
import app.ui.listener.FilterCallback;
import res.DimenRes;
import res.IconRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.sticker.StickerElement;
import app.editor.style.BackgroundItem2;
import app.editor.style.CategoryItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for selecting and applying image filters.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, CategoryCutoutShapeAdapter.OnShapeSelectedListener, BackgroundThumbAdapter.OnItemSelectedListener {

    private final String tag = "FilterFragment";

    private RecyclerView titleRecyclerView;  // Top category list
    private RecyclerView filterRecyclerView; // Bottom filter list
    private AppCompatImageView confirmView;
    private AppCompatImageView cancelView;

    private BackgroundThumbAdapter filterAdapter;
    private CategoryCutoutShapeAdapter titleAdapter;

    private EditorHost host;

    /**
     * Filter definitions passed to every applyFilters call; LoadFiltersTask fills this list from
     * filterList.
     */
    private List<ImageFilter.Item> cachedFilters = new ArrayList<>();
    private FilterCallback filterProvider;
    private RequestBuilder imageRequests;

    /**
     * Every filter thumbnail in display order, with the "None" entry at index 0, so
     * selectedPosition and each category's start position index into this list.
     */
    private List<BackgroundItem2> flatItems = new ArrayList<>();
    /**
     * One entry per category; each records the flat index of its first filter, which the scroll
     * listener and onShapeSelected use to map between the two rows.
     */
    private List<CategoryItem> categories = new ArrayList<>();

    /**
     * Index into flatItems of the highlighted thumbnail; also the position passed to applyFilters
     * and onRangeChanged.
     */
    private int selectedPosition = 0;
    /**
     * Highlighted category; when a thumbnail is chosen it is taken from that item's id rather than
     * from its category index.
     */
    private int selectedTitlePosition = 0;
    /**
     * Category position at open time, restored by the cancel button together with
     * initialFilterPosition.
     */
    private int initialTitlePosition = 0;
    private float filterIntensity = 1.0f;
    /**
     * True when the latest onScrolled call had a positive dx; chooses which branch of the
     * scroll-state logic runs.
     */
    private boolean autoSelectOnScroll = true;
    private int initialFilterPosition = 0;
    private boolean filterApplied = false;
    /**
     * Set by either button so that onDestroy does not report the selection again.
     */
    private boolean confirmed = false;
    private int pendingPosition = 0;
    private List<ImageFilter.Item> filterList;
    private FilterManager filterUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only an activity implementing EditorHost supplies the host; otherwise host and
        // filterProvider stay null, and each later use checks for null first.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            filterProvider = host.getAdjustController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentFilter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the lists are set up so that LoadFiltersTask restores the
        // saved positions; bindViews must come before setupRecyclerViews, which uses the bound
        // views.
        readArguments();
        bindViews(view);
        setupRecyclerViews();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as 0, which is the "None" thumbnail and the first category.
            selectedPosition = args.getInt("key_filter_position");
            selectedTitlePosition = args.getInt("key_filter_title_position");
            initialFilterPosition = selectedPosition;
            initialTitlePosition = selectedTitlePosition;
        }
    }

    private void setupRecyclerViews() {
        int imageSize = getResources().getDimensionPixelSize(DimenRes.filterImageSize);
        // Center-crops each thumbnail and rounds it with a radius equal to the full thumbnail
        // size, so the corners are rounded as far as the image allows.
        RequestOptions options = RequestOptions.noTransformation()
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners(imageSize)
                ));
        // Built once and handed to BackgroundThumbAdapter below.
        imageRequests = Glide.with(this)
                .asDrawable()
                .apply(options);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        titleAdapter = new CategoryCutoutShapeAdapter(getActivity());
        titleRecyclerView.setLayoutManager(titleLayoutManager);
        titleRecyclerView.setAdapter(titleAdapter);
        titleAdapter.setOnShapeSelectedListener(this);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        filterAdapter = new BackgroundThumbAdapter(getActivity(),imageRequests);

        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setOnItemSelectedListener(this);
        // Keeps the category row in step with the thumbnail row: onScrolled records the direction
        // and onScrollStateChanged picks the category that holds the first visible thumbnail.
        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (categories == null) return;

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    // Starts at 1 and compares against category i's start: the first category
                    // starting beyond firstVisible means category i - 1 holds it. With starts 1,
                    // 9, 17 and firstVisible 10, i = 1 does not match and i = 2 gives 10 < 17, so
                    // category 1 is selected.
                    for (int i = 1; i < categories.size(); i++) {
                        int startPosition = categories.get(i).getStartPosition();
                        if (autoSelectOnScroll) {
                            // The last visible item is position 0, the "None" thumbnail, so the
                            // first category is selected.
                            if (lastVisible == 0) {
                                titleAdapter.setSelectedPosition(0);
                                titleRecyclerView.scrollToPosition(0);
                                pendingPosition = 0;
                            } else {
                                if (firstVisible < startPosition) {
                                    pendingPosition = i - 1;
                                    titleAdapter.setSelectedPosition(i - 1);
                                    titleRecyclerView.scrollToPosition(i - 1);
                                    break;
                                }
                                if (firstVisible >= startPosition) {
                                    // Past the start of the last category the loop ends without a
                                    // break, so the last category is chosen here.
                                    if (i == categories.size() - 1) {
                                        pendingPosition = i;
                                        titleAdapter.setSelectedPosition(i);
                                        titleRecyclerView.scrollToPosition(i);
                                    }
                                }
                            }
                        } else {
                            if (lastVisible == 0) {
                                pendingPosition = 0;
                                titleAdapter.setSelectedPosition(0);
                                titleRecyclerView.scrollToPosition(0);
                            } else {
                                if (firstVisible < startPosition) {
                                    pendingPosition = i - 1;
                                    titleAdapter.setSelectedPosition(i - 1);
                                    titleRecyclerView.scrollToPosition(i - 1);
                                    break;
                                }
                                // While scrolling back, each category whose start has been passed
                                // is selected in turn until the break or the end of the loop,
                                // leaving the last one passed highlighted.
                                pendingPosition = i;
                                titleAdapter.setSelectedPosition(pendingPosition);
                                titleRecyclerView.scrollToPosition(pendingPosition);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dx means the row moved toward later thumbnails; zero or negative counts
                // as moving back.
                if (dx > 0) {
                    autoSelectOnScroll = true;
                } else {
                    autoSelectOnScroll = false;
                }
            }
        });
        // The filter list is fetched on the main thread before the task starts, because
        // doInBackground reads filterList.
        filterUtil = new FilterManager(getActivity());
        filterList = FilterManager.getFilters();
        new LoadFiltersTask().execute();
    }

    private void bindViews(View root) {
        titleRecyclerView = root.findViewById(IdRes.filterTitleList);
        filterRecyclerView = root.findViewById(IdRes.filterItemList);
        confirmView = root.findViewById(IdRes.filterConfirm);
        cancelView = root.findViewById(IdRes.filterCancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Rebuilds categories and flatItems from parallel arrays in FilterManager: index i of each
     * category array belongs to the same category, and filterTypes[i][j] with
     * filterFileNames[i][j] describe its j-th filter.
     */
    private void buildFilterItems() {
        int[] fileCategoryName = FilterManager.categoryNames;
        int[][] fileFilterType = FilterManager.filterTypes;
        int[] fileCategoryIcon = FilterManager.categoryIcons;
        int[] categoryColors = FilterManager.categoryColors;
        String[] fileCategoryFilterName = FilterManager.categoryFilterNames;
        String[][] fileFiltersName = FilterManager.filterFileNames;
        categories.clear();
        flatItems.clear();
        // Flat positions start at 1 because the "None" entry is inserted at index 0 after the
        // loop, shifting every filter up by one; each category's start is thus its first filter's
        // index in flatItems. With two categories of 8 and 5 filters, the starts are 1 and 9.
        int currentPosition = 1;
        for (int i = 0; i < fileCategoryName.length; i++) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setTitleRes(fileCategoryName[i]);
            categoryItem.setIconRes(fileCategoryIcon[i]);
            categoryItem.setColor(categoryColors[i]);
            List<BackgroundItem2> backgroundItems = new ArrayList<>();
            for (int j = 0; j < fileFilterType[i].length; j++) {
                BackgroundItem2 item = new BackgroundItem2();
                item.setId(fileFilterType[i][j]);
                // Builds a three-digit suffix after the category prefix: j = 0 gives "101", j = 8
                // gives "109", and j = 9 gives "110".
                if (j < 9) {
                    item.setName(fileCategoryFilterName[i] + "10" + (j + 1));
                } else {
                    item.setName(fileCategoryFilterName[i] + "1" + (j + 1));
                }
                item.setFileName(fileFiltersName[i][j]);
                item.setColor(categoryColors[i]);
                item.setSelectable(true);
                item.setCategoryIndex(i);
                // Every item in a category records that category's start position, not its own
                // index.
                item.setCategoryPosition(currentPosition);

                flatItems.add(item);
                backgroundItems.add(item);
            }
            categoryItem.setItems(backgroundItems);
            categoryItem.setFilterIds(fileFilterType[i]);
            categoryItem.setStartPosition(currentPosition);
            currentPosition += fileFilterType[i].length;
            categories.add(categoryItem);
        }

        // Add first item as "None" filter
        flatItems.add(0, new BackgroundItem2(IconRes.filterNone, " ", -1, true, 0, 0));
    }

    /**
     * Copies the filter definitions and builds the item lists on a background thread, then fills
     * both adapters on the main thread.
     */
    class LoadFiltersTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            cachedFilters.clear();
            for (int i = 0; i < filterList.size(); i++) {
                ImageFilter.Item filter = filterList.get(i);
                cachedFilters.add(filter);
            }
            buildFilterItems();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Adapters are filled before the saved positions are applied so that the selection and
            // scroll targets exist in the lists.
            titleAdapter.setItems(categories);
            filterAdapter.setItems(flatItems);
            filterAdapter.setSelectedPosition(selectedPosition);
            filterRecyclerView.scrollToPosition(selectedPosition);
            titleAdapter.setSelectedPosition(selectedTitlePosition);
            titleRecyclerView.scrollToPosition(selectedTitlePosition);
        }
    }

    /**
     * Reports the current thumbnail and category to the adjust controller; the category is first
     * refreshed from the selected item's id when the position lies within flatItems.
     */
    private void notifyFilterSelected() {
        if (flatItems != null && selectedPosition < flatItems.size()) {
            selectedTitlePosition = flatItems.get(selectedPosition).getId();
        }
        if (filterProvider != null) {
            filterProvider.onRangeChanged(selectedPosition, selectedTitlePosition);
        }
    }

    @Override
    public void onItemSelected(int position) {
        selectedPosition = position;
        filterIntensity = 1.0f;
        if (filterProvider != null) {
            selectedTitlePosition = flatItems.get(position).getId();
            filterApplied = filterProvider.applyFilters(cachedFilters, position, filterIntensity, filterUtil,selectedTitlePosition);
        }
        if (filterApplied) {
            filterAdapter.setSelectedPosition(position);
            titleAdapter.setSelectedPosition(selectedTitlePosition);
            titleRecyclerView.scrollToPosition(selectedTitlePosition);
        } else {
            Toast.makeText(getActivity(), getResources().getString(StringRes.applyFailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves both highlights to the indexes stored on the sticker without applying a filter; each
     * half runs only once its adapter exists, which is after onViewCreated.
     */
    public void restoreSelection(StickerElement sticker) {
        if (sticker != null) {
            if (filterAdapter != null) {
                selectedPosition = sticker.getFilterIndex();
                filterAdapter.setSelectedPosition(selectedPosition);
                filterRecyclerView.scrollToPosition(selectedPosition);
            }
            if (titleAdapter != null) {
                selectedTitlePosition = sticker.getEffectIndex();
                titleAdapter.setSelectedPosition(selectedTitlePosition);
                titleRecyclerView.scrollToPosition(selectedTitlePosition);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without confirm or cancel still reports the current selection.
        if (!confirmed) {
            notifyFilterSelected();
        }
    }

    @Override
    public void onShapeSelected(int position) {
        // Scroll filter list based on selected category
        boolean down = position >= selectedTitlePosition;
        // The direction test above must read the old selectedTitlePosition, so it runs before this
        // assignment.
        selectedTitlePosition = position;
        pendingPosition = selectedTitlePosition;
        if (categories != null) {
            if (position == 0) {
                filterRecyclerView.scrollToPosition(0);
            } else {
                // Moving forward, scrolling 5 items past the start (start 9 targets 14) brings the
                // category's first items further into view instead of leaving them at the trailing
                // edge; moving back, the start itself lands at the leading edge.
                int topPadding = 5;
                int scrollPosition = categories.get(position).getStartPosition();
                if (down) {
                    filterRecyclerView.scrollToPosition(scrollPosition + topPadding);
                } else {
                    filterRecyclerView.scrollToPosition(scrollPosition);
                }
            }
        }
        titleAdapter.setSelectedPosition(position);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Confirm button
        if (id == IdRes.filterConfirm) {
            // confirmed is set before notifying so that onDestroy does not report the selection a
            // second time.
            confirmed = true;
            notifyFilterSelected();
            if (host != null) {
                host.showFragment(this);
            }

            // Cancel button
        } else if (id == IdRes.filterCancel) {
            confirmed = true;
            // The starting filter is re-applied only when the selection changed; both positions
            // are then reset and reported.
            if (filterProvider != null && selectedPosition != initialFilterPosition) {
                filterProvider.applyFilters(cachedFilters, initialFilterPosition, filterIntensity, filterUtil, initialTitlePosition);
            }
            selectedPosition = initialFilterPosition;
            selectedTitlePosition = initialTitlePosition;
            // notifyFilterSelected recomputes the category from the item at initialFilterPosition,
            // so the reported category follows that item's id.
            notifyFilterSelected();
            if (host != null) {
                host.showFragment(this);
            }

        }
    }
}
