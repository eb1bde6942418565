/*
 * Shows shop content in one of three two-column grids: a mixed grid of favourite stencil videos
 * and favourite backgrounds in hot mode, or a per-group grid of either stencils or backgrounds
 * otherwise. onViewCreated reads the arguments, binds the three RecyclerViews and builds their
 * adapters, then loadContent subscribes to DataViewModel LiveData. Each delivery goes to an
 * AsyncTask that checks downloaded files against the disk and persists any reset records through
 * DataDao on new threads. The task then reorders or filters the shared item lists off the main
 * thread and hands them to an adapter on the main thread. Taps notify the selection listener and
 * open ShopDetailActivity, while download requests enqueue WorkManager work whose WorkInfo updates
 * are written back into the item at the requested position.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import app.adapter.ShopBackgroundAdapter;
import app.adapter.ShopStencilAdapter;
import app.adapter.ShopStencilAdapter2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import util.DensityUtils;
import app.image2.CutoutUtils;
import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;
import app.editor.style.ItemModel;
import entity.ImageItem2;
import entity.VideoItem2;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import shop.ShopConfig;
import shop.ShopManager;
import shop.ShopProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click and download listener for all three adapters, so every grid's callbacks land
 * in this one instance; onClick is an empty View.OnClickListener implementation.
 */
public class ShopCutoutBackgroundFragment extends Fragment implements View.OnClickListener, ShopStencilAdapter2.OnStencilClickListener, ShopBackgroundAdapter.OnBackgroundActionListener, ShopStencilAdapter.OnStencilActionListener {

    /**
     * Receives the tapped stencil video or background just before the detail screen starts; every
     * call site checks it for null, and onDestroyView clears it.
     */
    public interface ShopItemSelectionListener {
        void onMultipleSelected(VideoItem2 item);

        void onBackgroundSelected(ImageItem2 item);
    }

    private final String TAG = "ShopCutoutStencilBackgroundFragment";
    private String groupName;
    /**
     * Falls back to "default" when the arguments lack the style key; it is forwarded unchanged in
     * every detail Intent.
     */
    private String styleType = "default";
    private RequestManager glideManager;
    private DataDao repository;
    private ShopManager shopManager;
    private ShopConfig shopConfig;
    private DataViewModel viewModel;
    private ShopStencilAdapter2 multipleAdapter;
    private ShopBackgroundAdapter backgroundAdapter;
    private ShopStencilAdapter mixedAdapter;
    private RecyclerView multipleRecycler;
    private RecyclerView backgroundRecycler;
    private RecyclerView mixedRecycler;
    /**
     * Backing list for the stencil grid. It is cleared and refilled in place and never reassigned,
     * so it stays the same list object that setupAdapters passed to the adapter constructor.
     */
    private List<VideoItem2> multipleItems = new ArrayList<>();
    /**
     * Backing list for the background grid, kept in place the same way as multipleItems.
     */
    private List<ImageItem2> backgroundItems = new ArrayList<>();
    /**
     * Scratch value shared by both download observers; it only carries meaning inside a single
     * onChanged call.
     */
    private int downloadProgress = 0;
    private int shopRequestCode;
    private int selectedPosition = 0;
    private int interceptSize = 0;
    /**
     * Chooses the mixed grid over the per-group grids. Download observers also read it to decide
     * whether the mixed adapter must redraw. loadContent overwrites it on every call.
     */
    private boolean isHot = true;
    private ShopItemSelectionListener selectionListener;
    /**
     * This counts deliveries from the two hot-mode sources and is held at 1 once a combine starts,
     * so every later delivery combines again.
     */
    private int loadCount = 0;
    /**
     * Latest lists from the two hot-mode sources, read by CombineItemsTask. They start empty, so
     * if the first two deliveries both come from the projects source, the combine runs with no
     * videos.
     */
    private List<VideoItem2> pendingMultiple = new ArrayList<>();
    private List<ImageItem2> pendingBackgrounds = new ArrayList<>();
    /**
     * Contents of the mixed grid, rebuilt on every CombineItemsTask run; each entry wraps an
     * object taken from multipleItems or backgroundItems.
     */
    private List<ItemModel> mixedItems = new ArrayList<>();

    public ShopCutoutBackgroundFragment() {
    }

    /**
     * Stable partition that puts favourites first, each group keeping its input order. For
     * example, [A, B*, C, D*] becomes [B*, D*, A, C]. The temporaries are filled before
     * backgroundItems is cleared, so passing backgroundItems itself still works; a null input
     * leaves the list untouched.
     */
    private void prioritizeBackgrounds(List<ImageItem2> backgrounds) {
        if (backgroundItems != null && backgrounds != null) {
            List<ImageItem2> favorites = new ArrayList<>();
            List<ImageItem2> others = new ArrayList<>();
            for (ImageItem2 background : backgrounds) {
                if (background.isFavorite()) {
                    favorites.add(background);
                } else {
                    others.add(background);
                }
            }
            backgroundItems.clear();
            backgroundItems.addAll(favorites);
            backgroundItems.addAll(others);
        }
    }

    /**
     * Hot-mode variant that keeps only the favourites, so [A, B*, C] becomes [B*]. A null input
     * leaves multipleItems as it was.
     */
    private void filterMultipleFavorites(List<VideoItem2> videos) {
        if (multipleItems != null && videos != null) {
            List<VideoItem2> favorites = new ArrayList<>();
            for (VideoItem2 video : videos) {
                if (video.isFavorite()) {
                    favorites.add(video);
                }
            }
            multipleItems.clear();
            multipleItems.addAll(favorites);
        }
    }

    /**
     * Same stable favourites-first partition as prioritizeBackgrounds, applied to videos for the
     * non-hot stencil grid.
     */
    private void partitionMultiple(List<VideoItem2> videos) {
        if (multipleItems != null && videos != null) {
            List<VideoItem2> favorites = new ArrayList<>();
            List<VideoItem2> others = new ArrayList<>();
            for (VideoItem2 video : videos) {
                if (video.isFavorite()) {
                    favorites.add(video);
                } else {
                    others.add(video);
                }
            }
            multipleItems.clear();
            multipleItems.addAll(favorites);
            multipleItems.addAll(others);
        }
    }

    /**
     * Keeps only favourite backgrounds for the mixed grid; unlike prioritizeBackgrounds, every
     * non-favourite entry is dropped.
     */
    private void filterBackgroundFavorites(List<ImageItem2> backgrounds) {
        if (backgroundItems != null && backgrounds != null) {
            List<ImageItem2> favorites = new ArrayList<>();
            for (ImageItem2 background : backgrounds) {
                if (background.isFavorite()) {
                    favorites.add(background);
                }
            }
            backgroundItems.clear();
            backgroundItems.addAll(favorites);
        }
    }

    /**
     * An empty or null path is skipped; the boolean from File.delete is ignored, so a file that is
     * already gone causes no error.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * Marks the item with download state 1, the same value the observer writes while the work is
     * RUNNING, before enqueueing it. The observer is bound to the view lifecycle owner, so
     * LiveData stops delivering once the fragment's view is destroyed.
     */
    private void startBackgroundDownload(ImageItem2 item, int position) {
        if (item != null) {
            item.setDownloadState(1);
            LiveData<WorkInfo> workInfo = DownLoadSingleFileWork.enqueue(this.getActivity(), item);
            if (workInfo != null) {
                workInfo.observe(this.getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        Data progress = workInfo.getProgress();
                        // A callback whose progress is null is ignored whatever its state, and so is a
                        // position at or past the end of backgroundItems. The update goes to
                        // whatever item sits at that position when the callback fires, not to the
                        // item that was passed in.
                        if (progress != null && backgroundItems != null && position < backgroundItems.size()) {
                            ImageItem2 item = backgroundItems.get(position);
                            // Starts from the item's stored progress, so states other than
                            // SUCCEEDED, RUNNING and FAILED (such as ENQUEUED or CANCELLED) write
                            // back the unchanged value.
                            downloadProgress = item.getProgress();
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                item.setNeedDownload(0);
                                item.setDownloadState(2);
                            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                // The worker reports progress under this key; a missing key reads
                                // as 0.
                                downloadProgress = progress.getInt("key-download-progress", 0);
                                item.setDownloadState(1);
                            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                item.setNeedDownload(1);
                                item.setProgress(0);
                                item.setDownloadState(0);
                                downloadProgress = 0;
                                // Resetting need-download to 1 and state to 0 lets the adapter
                                // offer the download again.
                                Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                            }
                            // Written after the branch, so SUCCEEDED stores 100 and FAILED stores
                            // 0 even though it already wrote 0 above.
                            item.setProgress(downloadProgress);
                            backgroundAdapter.updateItemData(item, position);
                            // The mixed grid wraps these same item objects, so a redraw there is
                            // enough to show the new progress without rebuilding mixedItems.
                            if (isHot) {
                                mixedAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirror of startBackgroundDownload for videos: it uses the multiple-file worker, its own
     * progress key, and updateStencil on the stencil adapter.
     */
    private void startMultipleDownload(VideoItem2 item, int position) {
        if (item != null) {
            item.setDownloadState(1);
            LiveData<WorkInfo> workInfo = DownLoadMultipleFileWork.enqueue(this.getActivity(), item);
            if (workInfo != null) {
                workInfo.observe(this.getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // Unlike the background observer, this one also skips a null WorkInfo.
                        if (workInfo != null) {
                            Data progress = workInfo.getProgress();
                            if (progress != null && multipleItems != null && position < multipleItems.size()) {
                                VideoItem2 item = multipleItems.get(position);
                                downloadProgress = item.getProgress();
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    downloadProgress = 100;
                                    item.setNeedDownload(0);
                                    item.setDownloadState(2);
                                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                    downloadProgress = progress.getInt("key-download-multiple-progress", 0);
                                    item.setDownloadState(1);
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                    item.setNeedDownload(1);
                                    item.setProgress(0);
                                    item.setDownloadState(0);
                                    downloadProgress = 0;
                                    Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                                }
                                item.setProgress(downloadProgress);
                                multipleAdapter.updateStencil(item, position);
                                if (isHot) {
                                    mixedAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A mixed-grid position is not an index into either source list, because the mixed list is
     * shuffled. The item is therefore located in multipleItems or backgroundItems with
     * CutoutUtils.indexOfId, and that index is passed on while the mixed position goes unused.
     * Type 0 means video and type 1 means image, as CombineItemsTask sets them; a negative index
     * or any other type starts nothing.
     */
    private void startMixedDownload(ItemModel model, int position) {
        Context context = this.getActivity();
        if (DensityUtils.isNetworkAvailable(context)) {
            int type = model.getType();
            if (type == 0) {
                int index = CutoutUtils.indexOfId(multipleItems, model.getVideoItem());
                if (index >= 0) {
                    this.startMultipleDownload(model.getVideoItem(), index);
                }
            } else if (type == 1) {
                int index = CutoutUtils.indexOfId(backgroundItems, model.getImageItem());
                if (index >= 0) {
                    this.startBackgroundDownload(model.getImageItem(), index);
                }
            }
        } else {
            Toast.makeText(context, StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without an arguments bundle every field keeps its initial value, so groupName stays null.
     * newInstance never stores the group-name or request-code keys, so those two fall back to ""
     * and -1 unless another caller adds them. styleType and isHot fall back to their field
     * initialisers.
     */
    private void readArguments() {
        Bundle args = this.getArguments();
        if (args != null) {
            this.groupName = args.getString("key_group_name", "");
            this.shopRequestCode = args.getInt("key_shop_request_code", -1);
            this.styleType = args.getString("key_shop_style_type", styleType);
            this.interceptSize = args.getInt("key_intercept_Size", 10);
            this.isHot = args.getBoolean("key_is_hot", isHot);
        }
    }

    /**
     * Needs bindViews to have run first, because it dereferences the three RecyclerView fields. It
     * ends with loadContent(isHot, groupName, true), so a non-hot fragment starts on the stencil
     * grid for groupName.
     */
    private void setupAdapters() {
        shopManager = ShopProvider.getShopManager();
        if (shopManager != null) {
            shopConfig = shopManager.getShopConfig();
        }

        // repository is read later by the threads that persist reset items; they check it for null
        // before use.
        this.repository = DatabaseHolder.getInstance(this.getActivity()).getDao();
        this.glideManager = Glide.with(this);

        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getActivity().getApplication());
        // Scoped to this fragment, so the same DataViewModel instance is returned for as long as
        // the fragment lives.
        this.viewModel = new ViewModelProvider(this, factory).get(DataViewModel.class);
        // All three grids use a two-column vertical staggered layout and share one Glide
        // RequestManager.
        StaggeredGridLayoutManager multipleLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        multipleRecycler.setLayoutManager(multipleLayout);
        multipleAdapter = new ShopStencilAdapter2(this.getActivity(), glideManager, multipleItems);
        multipleRecycler.setAdapter(multipleAdapter);
        multipleAdapter.setOnStencilClickListener(this);

        StaggeredGridLayoutManager backgroundLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        backgroundRecycler.setLayoutManager(backgroundLayout);
        backgroundAdapter = new ShopBackgroundAdapter(this.getActivity(), glideManager, backgroundItems);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setOnBackgroundActionListener(this);

        StaggeredGridLayoutManager mixedLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mixedRecycler.setLayoutManager(mixedLayout);
        mixedAdapter = new ShopStencilAdapter(this.getActivity(), glideManager, mixedItems);
        mixedRecycler.setAdapter(mixedAdapter);
        mixedAdapter.setOnStencilActionListener(this);

        loadContent(isHot, groupName, true);
    }

    private void bindViews(View view) {
        multipleRecycler = view.findViewById(IdRes.rv_shop_stencil);
        backgroundRecycler = view.findViewById(IdRes.rv_shop_background);
        mixedRecycler = view.findViewById(IdRes.rv_shop_mixed);
    }

    /**
     * Builds a fragment from its arguments bundle. position and type are stored under keys that
     * readArguments never reads back; styleType, interceptSize and isHot are read back.
     */
    public static ShopCutoutBackgroundFragment newInstance(int position, int type, String styleType, int interceptSize, boolean isHot) {
        ShopCutoutBackgroundFragment fragment = new ShopCutoutBackgroundFragment();
        Bundle args = new Bundle();
        args.putInt("key_background_position", position);
        args.putInt("key_background_type", type);
        args.putString("key_shop_style_type", styleType);
        args.putInt("key_intercept_Size", interceptSize);
        args.putBoolean("key_is_hot", isHot);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on an AsyncTask worker thread. It only looks at items whose download state is 2, the
     * value a SUCCEEDED download writes. If such an item has an empty local path or its file is
     * gone, it is reset to need-download and persisted through insertProject on its own new
     * thread, one thread per reset item.
     */
    private void checkBackgroundFiles(List<ImageItem2> items) {
        for (int i = 0; i < items.size(); i++) {
            ImageItem2 item = items.get(i);
            if (item.getDownloadState() == 2) {
                if (!TextUtils.isEmpty(item.getLocalPath())) {
                    File file = new File(item.getLocalPath());
                    if (!file.exists()) {
                        item.setNeedDownload(1);
                        item.setProgress(0);
                        item.setDownloadState(0);
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (repository != null) {
                                    repository.insertProject(item);
                                }
                            }
                        })).start();
                    }
                } else {
                    item.setNeedDownload(1);
                    item.setProgress(0);
                    item.setDownloadState(0);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (repository != null) {
                                repository.insertProject(item);
                            }
                        }
                    })).start();
                }
            }
        }
    }

    /**
     * Items in state 2 need both a main and a cover path. When both are set and any of the three
     * files is missing, the item is reset. Only files that are missing or zero-length are then
     * deleted and have their path cleared. For example, with the main file present, the cover file
     * missing and a 0-byte thumb, the item resets, the cover and thumb paths become "", and the
     * main path is kept.
     */
    private void checkMultipleFiles(List<VideoItem2> items) {
        for (int i = 0; i < items.size(); i++) {
            VideoItem2 video = items.get(i);
            if (video.getDownloadState() == 2) {
                if (!TextUtils.isEmpty(video.getMainLocalPath()) && !TextUtils.isEmpty(video.getCoverLocalPath())) {
                    File videoFile = new File(video.getMainLocalPath());
                    File audioFile = new File(video.getCoverLocalPath());
                    File thumbFile = new File(video.getThumbLocalPath());
                    if (!videoFile.exists() || !audioFile.exists() || !thumbFile.exists()) {
                        video.setNeedDownload(1);
                        video.setProgress(0);
                        video.setDownloadState(0);
                        if (!videoFile.exists() || videoFile.length() == 0L) {
                            videoFile.delete();
                            video.setMainLocalPath("");
                        }

                        if (!audioFile.exists() || audioFile.length() == 0L) {
                            audioFile.delete();
                            video.setCoverLocalPath("");
                        }

                        if (!thumbFile.exists() || thumbFile.length() == 0L) {
                            thumbFile.delete();
                            video.setThumbLocalPath("");
                        }
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (repository != null) {
                                    repository.updatePlaylist(video);
                                }
                            }
                        })).start();
                    }
                } else {
                    video.setNeedDownload(1);
                    video.setProgress(0);
                    video.setDownloadState(0);
                    deleteFile(video.getMainLocalPath());
                    deleteFile(video.getCoverLocalPath());
                    deleteFile(video.getThumbLocalPath());
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (repository != null) {
                                repository.updatePlaylist(video);
                            }
                        }
                    })).start();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The listener is told first and then the detail screen opens with the image path, name and
     * background type 1.
     */
    @Override
    public void onBackgroundClicked(ImageItem2 item, int position) {
        if (selectionListener != null) {
            selectionListener.onBackgroundSelected(item);
        }
        Intent shopDetailIntent = new Intent(this.getActivity(), ShopDetailActivity.class);
        shopDetailIntent.putExtra("shopDetailRequestCode", 1);
        shopDetailIntent.putExtra("shopDetailUri", item.getPath());
        shopDetailIntent.putExtra("shopDetailFileName", item.getName());
        shopDetailIntent.putExtra("key_background_type", 1);
        shopDetailIntent.putExtra("key_shop_style_type", this.styleType);
        this.startActivity(shopDetailIntent);
    }

    /**
     * Handles taps in the mixed grid. Type 0 opens the detail screen with the video's main URL,
     * and does so only when the model holds a video. Type 1 opens it with the image path, and
     * key_background_type mirrors the model type.
     */
    @Override
    public void onStencilClicked(ItemModel item, int position) {
        this.selectedPosition = position;
        int type = item.getType();
        if (type == 0) {
            VideoItem2 video = item.getVideoItem();
            if (video != null) {
                if (selectionListener != null) {
                    selectionListener.onMultipleSelected(video);
                }
                Intent shopDetailIntent = new Intent(this.getActivity(), ShopDetailActivity.class);
                shopDetailIntent.putExtra("shopDetailRequestCode", 1);
                shopDetailIntent.putExtra("shopDetailUri", video.getMainUrl());
                shopDetailIntent.putExtra("shopDetailFileName", video.getName());
                shopDetailIntent.putExtra("key_background_type", 0);
                shopDetailIntent.putExtra("key_shop_style_type", this.styleType);
                this.startActivity(shopDetailIntent);
            }
        } else if (type == 1) {
            ImageItem2 background = item.getImageItem();
            if (selectionListener != null) {
                selectionListener.onBackgroundSelected(background);
            }
            Intent shopDetailIntent = new Intent(this.getActivity(), ShopDetailActivity.class);
            shopDetailIntent.putExtra("shopDetailRequestCode", 1);
            shopDetailIntent.putExtra("shopDetailUri", background.getPath());
            shopDetailIntent.putExtra("shopDetailFileName", background.getName());
            shopDetailIntent.putExtra("key_background_type", 1);
            shopDetailIntent.putExtra("key_shop_style_type", this.styleType);
            this.startActivity(shopDetailIntent);
        }
    }

    /**
     * A download request from the stencil grid; it checks the network before enqueueing and
     * otherwise shows the unavailable toast.
     */
    @Override
    public void onStencilSelected(VideoItem2 item, int position) {
        Context context = this.getActivity();
        if (DensityUtils.isNetworkAvailable(context)) {
            this.startMultipleDownload(item, position);
        } else {
            Toast.makeText(context, StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap in the non-hot stencil grid; it records the position, tells the listener and opens the
     * detail screen with type 0.
     */
    @Override
    public void onStencilTapped(VideoItem2 item, int position) {
        this.selectedPosition = position;
        if (selectionListener != null) {
            selectionListener.onMultipleSelected(item);
        }

        Intent shopDetailIntent = new Intent(this.getActivity(), ShopDetailActivity.class);
        shopDetailIntent.putExtra("shopDetailRequestCode", 1);
        shopDetailIntent.putExtra("shopDetailUri", item.getMainUrl());
        shopDetailIntent.putExtra("shopDetailFileName", item.getName());
        shopDetailIntent.putExtra("key_background_type", 0);
        shopDetailIntent.putExtra("key_shop_style_type", this.styleType);
        this.startActivity(shopDetailIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_shop_cutout_background, container, false);
    }

    /**
     * The listener is cleared with the view, so callbacks arriving after this point reach no
     * listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selectionListener = null;
    }

    /**
     * A download request from the background grid; the position is used as the index into
     * backgroundItems.
     */
    @Override
    public void onBackgroundDownloadRequested(ImageItem2 item, int position) {
        Context context = this.getActivity();
        if (DensityUtils.isNetworkAvailable(context)) {
            this.startBackgroundDownload(item, position);
        } else {
            Toast.makeText(context, StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The network check happens inside startMixedDownload, after the model is mapped back to its
     * source list.
     */
    @Override
    public void onStencilDownloadRequested(ItemModel item, int position) {
        this.startMixedDownload(item, position);
    }

    /**
     * Public so a caller can switch between modes, but it requires the view to exist, because it
     * uses the view lifecycle owner and the RecyclerView fields. Each call adds new observers, and
     * those from earlier calls stay registered until the view is destroyed.
     */
    public void loadContent(boolean isHot, String groupName, boolean isMultiple) {
        this.isHot = isHot;
        this.groupName = groupName;
        // Hot mode shows only the mixed grid and listens to the unfiltered playlist and project
        // sources.
        if (isHot) {
            mixedRecycler.setVisibility(View.VISIBLE);
            multipleRecycler.setVisibility(View.GONE);
            backgroundRecycler.setVisibility(View.GONE);
            // The mixed list is built once both sources have delivered
            viewModel.observePlaylists().observe(this.getViewLifecycleOwner(), new Observer<List<VideoItem2>>() {
                @Override
                public void onChanged(List<VideoItem2> videos) {
                    if (videos != null) {
                        pendingMultiple = videos;
                        // Both hot-mode observers share this counter, so after the first pair every
                        // further delivery triggers a combine, whichever source sent it.
                        // For example, the deliveries playlists, projects, projects, projects run
                        // the combine after the second, the third and the fourth.
                        ++loadCount;
                        if (loadCount >= 2) {
                            loadCount = 1;
                            new CombineItemsTask().execute(new List[0]);
                        }
                    }
                }
            });
            // This counterpart updates the shared counter before storing its list, unlike the
            // playlist observer; since both run on the main thread, the order has no visible
            // effect.
            viewModel.observeAllProjects().observe(this.getViewLifecycleOwner(), new Observer<List<ImageItem2>>() {
                @Override
                public void onChanged(List<ImageItem2> backgrounds) {
                    if (backgrounds != null) {
                        ++loadCount;
                        pendingBackgrounds = backgrounds;
                        if (loadCount >= 2) {
                            loadCount = 1;
                            new CombineItemsTask().execute(new List[0]);
                        }
                    }
                }
            });
        } else {
            // Non-hot stencil mode shows the stencil grid at once. With an empty groupName nothing
            // is observed, so the grid stays as it is.
            if (isMultiple) {
                mixedRecycler.setVisibility(View.GONE);
                multipleRecycler.setVisibility(View.VISIBLE);
                backgroundRecycler.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.groupName)) {
                    viewModel.observePlaylistsByName(this.groupName).observe(this.getViewLifecycleOwner(), new Observer<List<VideoItem2>>() {
                        @Override
                        public void onChanged(List<VideoItem2> videos) {
                            if (videos != null) {
                                (new ShopCutoutBackgroundFragment.LoadMultipleItemsTask()).execute(new List[]{videos});
                            }
                        }
                    });
                }
            } else {
                // In non-hot background mode the visibility changes only when groupName is
                // non-empty, so an empty name leaves whichever grid was visible before.
                if (!TextUtils.isEmpty(groupName)) {
                    mixedRecycler.setVisibility(View.GONE);
                    multipleRecycler.setVisibility(View.GONE);
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    viewModel.observeProjectsByName(this.groupName).observe(this.getViewLifecycleOwner(), new Observer<List<ImageItem2>>() {
                        @Override
                        public void onChanged(List<ImageItem2> backgrounds) {
                            if (backgrounds != null) {
                                (new ShopCutoutBackgroundFragment.LoadBackgroundsTask()).execute(new List[]{backgrounds});
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Arguments must be read before setupAdapters, because setupAdapters passes isHot and
     * groupName straight to loadContent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.readArguments();

        this.bindViews(view);
        this.setupAdapters();
    }

    /**
     * Reads isHot when it runs, not when it is created. Although only the non-hot branch starts
     * it, a later switch to hot mode would make it keep favourites only instead of partitioning.
     */
    class LoadMultipleItemsTask extends AsyncTask<List<VideoItem2>, String, String> {
        LoadMultipleItemsTask() {
        }

        @Override
        protected String doInBackground(List<VideoItem2>... items) {
            List<VideoItem2> videos = items[0];
            if (isHot) {
                checkMultipleFiles(videos);
                filterMultipleFavorites(videos);
            } else {
                checkMultipleFiles(videos);
                partitionMultiple(videos);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread and passes multipleItems itself, the list already given to
            // this adapter.
            multipleAdapter.setStencils(multipleItems);
        }
    }

    /**
     * Checks the files of the group's backgrounds, then orders favourites first into
     * backgroundItems on the worker thread.
     */
    class LoadBackgroundsTask extends AsyncTask<List<ImageItem2>, String, String> {
        LoadBackgroundsTask() {
        }

        @Override
        protected String doInBackground(List<ImageItem2>... items) {
            List<ImageItem2> backgrounds = items[0];
            checkBackgroundFiles(backgrounds);
            prioritizeBackgrounds(backgrounds);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            backgroundAdapter.setItems(backgroundItems);
        }
    }

    /**
     * Its varargs parameter is ignored; it works from pendingMultiple and pendingBackgrounds as
     * they stand when it runs.
     */
    class CombineItemsTask extends AsyncTask<List<VideoItem2>, String, String> {
        CombineItemsTask() {
        }

        @Override
        protected String doInBackground(List<VideoItem2>... items) {
            checkMultipleFiles(pendingMultiple);
            checkBackgroundFiles(pendingBackgrounds);
            // These filters write into multipleItems and backgroundItems, so the non-hot adapters'
            // lists also become favourites-only after a combine.
            filterMultipleFavorites(pendingMultiple);
            filterBackgroundFavorites(pendingBackgrounds);

            mixedItems.clear();
            // Reuse the cached shuffled order while the item count is unchanged
            List<ItemModel> mixed = CutoutUtils.getItems();
            // The cache is reused whenever the total count matches. For example, 3 favourite
            // videos plus 4 favourite backgrounds give 7, so a cached list of 7 is shown as-is
            // even if its members differ from these.
            int count = multipleItems.size() + backgroundItems.size();
            if (mixed != null && mixed.size() > 0 && count == mixed.size()) {
                mixedItems.addAll(mixed);
            } else {
                // Before shuffling, all videos come first as type 0 and then all backgrounds as
                // type 1; onStencilClicked and startMixedDownload branch on these type values.
                if (multipleItems.size() > 0) {
                    for (int i = 0; i < multipleItems.size(); ++i) {
                        if (i < multipleItems.size()) {
                            ItemModel model = new ItemModel();
                            model.setVideoItem(multipleItems.get(i));
                            model.setType(0);
                            mixedItems.add(model);
                        }
                    }
                }

                for (int j = 0; j < backgroundItems.size(); ++j) {
                    if (j < backgroundItems.size()) {
                        ItemModel model = new ItemModel();
                        model.setImageItem(backgroundItems.get(j));
                        model.setType(1);
                        mixedItems.add(model);
                    }
                }

                // Shuffled once and then stored, so later runs with the same total count keep this
                // order instead of reshuffling.
                Collections.shuffle(mixedItems);
                CutoutUtils.setItems(mixedItems);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground has rebuilt mixedItems, the same list
            // object given to the adapter's constructor.
            mixedAdapter.setItems(mixedItems);
        }
    }
}
