/*
 * Shows a two-column staggered grid of the user's favorite backgrounds and lets each one be opened
 * or downloaded. Two LiveData sources from DataViewModel feed the grid: playlists, which hold
 * multi-file video items, and projects, which hold single image items. Each emission after both
 * sources have reported starts a LoadItemsTask. The task resets items whose downloaded files are
 * gone and saves the reset rows through DataDao. It then keeps only favorites and builds the
 * ItemModel rows that the adapter shows. Downloads run as WorkManager jobs, and their WorkInfo
 * updates write progress and state back onto the item and refresh its row.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import app.adapter.ShopStencilAdapter;
import app.editor.style.ItemModel;
import app.image2.CutoutUtils;
import entity.DownloadItem;
import entity.ImageItem2;
import entity.VideoItem2;
import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;
import shop.ShopConfig;
import shop.ShopManager;
import shop.ShopProvider;
import util.DensityUtils;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Download state values, as this class uses them: 0 means not downloaded, 1 means downloading, and
 * 2 means downloaded. A download sets 1 when it starts, 2 when it succeeds and 0 when it fails,
 * and the verify methods treat only 2 as downloaded.
 */
public class ShopHotBackgroundFragment extends Fragment implements View.OnClickListener,
        ShopStencilAdapter.OnStencilActionListener {

    private final String TAG = "ShopHotBackgroundFragment";

    private RecyclerView recyclerView;

    private ShopStencilAdapter adapter;

    private ShopConfig shopConfig;

    private DataViewModel viewModel;
    private DataDao repository;

    private RequestManager glideManager;

    /**
     * Same list object that is given to the adapter's constructor, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<ItemModel> allItems = new ArrayList<>();

    /**
     * Favorite subsets of the latest lists, rebuilt in place by the filter methods on the
     * background thread.
     */
    private List<VideoItem2> validMultipleItems = new ArrayList<>();
    private List<ImageItem2> validSingleItems = new ArrayList<>();

    /**
     * Most recent emissions of each LiveData source; LoadItemsTask reads these fields, not its
     * execute arguments.
     */
    private List<VideoItem2> latestMultipleItems = new ArrayList<>();
    private List<ImageItem2> latestSingleItems = new ArrayList<>();

    private String groupName;
    private int downloadProgress = 0;
    private int clickedPosition = 0;

    /**
     * Counts emissions across both observers, so the first load waits until a second emission has
     * arrived.
     */
    private int loadCount = 0;

    //从其他Fragment传过来的数据
    private int shopRequestCode;//启动shop的requestCode
    /**
     * Kept when the bundle omits the key, and forwarded to ShopDetailActivity on every click.
     */
    private String shopStyleType = "default";
    private int interceptSize = 10;

    private OnShopItemSelectListener listener;//你点击背景以后的回调

    public interface OnShopItemSelectListener{
        void onVideoItemSelected(VideoItem2 videoItem2);
        void onImageItemSelected(ImageItem2 imageItem2);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(OnShopItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_shop_hot_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before setupData so that shopRequestCode and shopStyleType are ready
        // before any item can be clicked. bindViews must run before setupData, which sets the
        // layout manager and adapter on recyclerView.
        readArguments();
        bindViews(view);
        setupData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, selections reach no callback until setListener is called
        // again.
        listener = null;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults apply only when a bundle exists but lacks the key; with no bundle,
            // groupName stays null and the other fields keep their initial values.
            groupName = bundle.getString("key_group_name", "");
            shopRequestCode = bundle.getInt("key_shop_request_code", -1);
            shopStyleType = bundle.getString("key_shop_style_type", shopStyleType);
            interceptSize = bundle.getInt("key_intercept_Size", 10);
        }
    }

    private void setupData() {
        repository = DatabaseHolder.getInstance(requireActivity()).getDao();

        ShopManager shopManager = ShopProvider.getShopManager();
        if (shopManager != null) {
            // shopConfig stays null when no ShopManager is available.
            shopConfig = shopManager.getShopConfig();
        }

        glideManager = Glide.with(this);

        // 使用 getApplication() 获取 Application 实例，并创建 ViewModelFactory
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());

        // modelStoreOwner 使用 this -> this 生命周期与 Fragment 一致
        viewModel = new ViewModelProvider(this, factory).get(DataViewModel.class);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter is created before observeViewModel, because LoadItemsTask.onPostExecute
        // calls adapter.setItems.
        adapter = new ShopStencilAdapter(requireActivity(), glideManager, allItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnStencilActionListener(this);

        observeViewModel();
    }


    private void bindViews(View view) {
        recyclerView = view.findViewById(IdRes.shop_hot_list);
    }

    private void observeViewModel() {
        viewModel.observePlaylists().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            // The list is stored before the counter check so the task sees it even when this
            // emission does not start a load.
            latestMultipleItems = list;

            loadCount += 1;
            // The first load waits for a second emission, counting both sources together, so it
            // waits until playlists and projects have each delivered once. The counter is then held
            // at 1, so every later emission triggers a load.
            if (loadCount >= 2) {
                loadCount = 1;
                new LoadItemsTask().execute(latestMultipleItems);
            }
        });

        viewModel.observeAllProjects().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            loadCount += 1;
            latestSingleItems = list;

            if (loadCount >= 2) {
                loadCount = 1;
                // Runs with no arguments, because the task reads latestMultipleItems and
                // latestSingleItems directly.
                new LoadItemsTask().execute();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 点击回调
     */
    @Override
    public void onStencilClicked(ItemModel item, int position) {
        // Type 0 rows carry a VideoItem2 and type 1 rows an ImageItem2; other types only record
        // the position.
        clickedPosition = position;
        int type = item.getType();
        if (type == 0) {
            VideoItem2 videoItem2 = item.getVideoItem();
            if (videoItem2 == null) {
                return;
            }
            if (listener != null) {
                listener.onVideoItemSelected(videoItem2);
            }
            // The listener is told first, then the detail screen opens. A video passes its main
            // URL as the URI, while an image passes its path.
            Intent intent = new Intent(requireActivity(), ShopDetailActivity.class);
            intent.putExtra("shopDetailRequestCode", shopRequestCode);
            intent.putExtra("shopDetailUri", videoItem2.getMainUrl());
            intent.putExtra("shopDetailFileName", videoItem2.getFileName());
            intent.putExtra("key_background_type", 0);
            intent.putExtra("key_shop_style_type", shopStyleType);
            startActivity(intent);
        } else if (type == 1) {
            ImageItem2 imageItem2 = item.getImageItem();
            if (listener != null) {
                listener.onImageItemSelected(imageItem2);
            }
            Intent intent = new Intent(requireActivity(), ShopDetailActivity.class);
            intent.putExtra("shopDetailRequestCode", shopRequestCode);
            intent.putExtra("shopDetailUri", imageItem2.getPath());
            intent.putExtra("shopDetailFileName", imageItem2.getFileName());
            intent.putExtra("key_background_type", 1);
            intent.putExtra("key_shop_style_type", shopStyleType);
            startActivity(intent);
        }
    }

    /**
     * 下载回调
     */
    @Override
    public void onStencilDownloadRequested(ItemModel item, int position) {
        startDownload(item, position);
    }

    /**
     * Builds the grid rows off the main thread and publishes them on the main thread. Verifying
     * runs before filtering, so an item that was reset to not downloaded still appears if it is a
     * favorite.
     */
    class LoadItemsTask extends AsyncTask<List<VideoItem2>, String, String> {
        private final List<ItemModel> loadedItems = new ArrayList<>();

        public LoadItemsTask() {
        }

        @Override
        protected String doInBackground(List<VideoItem2>... params) {
            verifyMultipleFiles(latestMultipleItems);
            verifySingleFiles(latestSingleItems);
            filterValidMultipleItems(latestMultipleItems);
            filterValidSingleItems(latestSingleItems);
            // The new list is built here off the main thread and copied into allItems, the list
            // handed to the adapter's constructor, only in onPostExecute.
            loadedItems.clear();
            // The cached list from CutoutUtils is reused when it is non-empty and its size equals
            // the favorite count. This keeps the shuffled order stable across reloads. For
            // example, 3 favorite videos and 2 favorite images give 5. A cached list of 5 is
            // reused, but once a sixth favorite appears the sizes differ and the rows are rebuilt.
            List<ItemModel> items = CutoutUtils.getItems();
            int size = validMultipleItems.size() + validSingleItems.size();
            if (items != null && items.size() > 0 && size == items.size()) {
                loadedItems.addAll(items);
            } else {
                // Videos are added first and images second; the shuffle below then mixes the two
                // kinds.
                if (validMultipleItems.size() > 0) {
                    for (int i = 0; i < validMultipleItems.size(); i++) {
                        if (i >= validMultipleItems.size()) {
                            continue;
                        }
                        ItemModel templateModel = new ItemModel();
                        templateModel.setVideoItem(validMultipleItems.get(i));
                        templateModel.setType(0);
                        loadedItems.add(templateModel);
                    }
                }

                for (int i = 0; i < validSingleItems.size(); i++) {
                    if (i >= validSingleItems.size()) {
                        continue;
                    }
                    ItemModel templateModel = new ItemModel();
                    templateModel.setImageItem(validSingleItems.get(i));
                    templateModel.setType(1);
                    loadedItems.add(templateModel);
                }

                // The shuffled result is cached so that later loads with the same count keep this
                // order.
                Collections.shuffle(loadedItems);
                CutoutUtils.setItems(loadedItems);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String u) {
            super.onPostExecute(u);
            // Replaces the contents of the adapter's backing list on the main thread before
            // notifying the adapter.
            allItems.clear();
            allItems.addAll(loadedItems);
            adapter.setItems(allItems);
        }
    }

    /**
     * Empty or null paths are skipped, and the delete result is not checked.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            file.delete();
        }
    }


    private void startDownload(ItemModel model, int position) {
        // Without a network connection, only a toast is shown; item types other than 0 and 1 do
        // nothing.
        if (DensityUtils.isNetworkAvailable(requireActivity())) {
            int type = model.getType();
            if (type == 0) {
                downloadMultipleItem(model.getVideoItem(), position);
            } else if (type == 1) {
                downloadSingleItem(model.getImageItem(), position);
            }
        } else {
            Toast.makeText(requireActivity(), StringRes.no_network, Toast.LENGTH_SHORT).show();
        }
    }


    private void downloadSingleItem(ImageItem2 model, int position) {
        if (model != null) {
            // The item is marked as downloading before the work is queued, so the row can show
            // that state at once.
            model.setDownloadState(1);
            final LiveData<WorkInfo> liveDataStatus = DownLoadSingleFileWork.enqueue(requireActivity(), model);
            if (liveDataStatus != null) {
                liveDataStatus.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo status) {
                        // Every update re-reads progress data; the observer is tied to the view
                        // lifecycle, so it stops when the view is destroyed.
                        Data outputData = status.getProgress();
                        if (outputData != null) {
                            // The current position of model in allItems is looked up on every
                            // update, since a reload may have reordered the list.
                            int current = indexOfModel(model);
                            if (current < 0) {
                                return;
                            }
                            ImageItem2 imageItem2 = model;
                            // Starts from the item's stored progress, so states other than
                            // SUCCEEDED, RUNNING and FAILED (such as ENQUEUED) keep the last
                            // value.
                            downloadProgress = imageItem2.getProgress();
                            if (status.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                imageItem2.setNeedDownload(0);
                                imageItem2.setDownloadState(2);
                            } else if (status.getState() == WorkInfo.State.RUNNING) {
                                // Running progress comes from the worker's progress data,
                                // defaulting to 0 when the key is absent.
                                downloadProgress = outputData.getInt("key-download-progress", 0);
                                imageItem2.setDownloadState(1);
                            } else if (status.getState() == WorkInfo.State.FAILED) {
                                //下载失败
                                imageItem2.setNeedDownload(1);
                                imageItem2.setProgress(0);
                                imageItem2.setDownloadState(0);
                                downloadProgress = 0;
                                Toast.makeText(requireActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                            }
                            // Progress is written back after each branch, so on FAILED it is set
                            // to 0 both before and here.
                            imageItem2.setProgress(downloadProgress);
                            // Flag 1 tells the adapter the row holds an image item, matching the
                            // ImageItem2 argument with a null video.
                            adapter.updateItemData(null, imageItem2, current, 1);
                        }
                    }
                });
            }
        }
    }


    /**
     * The row of allItems that holds item, by id among the rows of the same kind (video or image).
     */
    private int indexOfModel(DownloadItem item) {
        for (int i = 0; i < allItems.size(); i++) {
            // Only rows of the same kind as item are checked; rows of the other kind return null
            // and are skipped. A video with id 7 therefore never matches an image row that also
            // has id 7.
            DownloadItem row = item instanceof VideoItem2 ? allItems.get(i).getVideoItem() : allItems.get(i).getImageItem();
            if (row != null && row.getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void downloadMultipleItem(VideoItem2 model, int position) {
        if (model != null) {
            // Mirrors downloadSingleItem for multi-file video items, reading a different progress
            // key and passing type 0 to the adapter.
            model.setDownloadState(1);
            final LiveData<WorkInfo> liveDataStatus = DownLoadMultipleFileWork.enqueue(requireActivity(), model);
            if (liveDataStatus != null) {
                liveDataStatus.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo status) {
                        if (status == null) {
                            return;
                        }
                        Data outputData = status.getProgress();
                        if (outputData != null) {
                            // The current position of model in allItems is looked up on every
                            // update, since a reload may have reordered the list.
                            int current = indexOfModel(model);
                            if (current < 0) {
                                return;
                            }
                            VideoItem2 videoItem2 = model;
                            // Keeps the prior progress for states not handled below, as in the
                            // single-item observer.
                            downloadProgress = videoItem2.getProgress();
                            if (status.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                videoItem2.setNeedDownload(0);
                                videoItem2.setDownloadState(2);
                            } else if (status.getState() == WorkInfo.State.RUNNING) {
                                downloadProgress = outputData.getInt("key-download-multiple-progress", 0);
                                videoItem2.setDownloadState(1);
                            } else if (status.getState() == WorkInfo.State.FAILED) {
                                videoItem2.setNeedDownload(1);
                                videoItem2.setProgress(0);
                                videoItem2.setDownloadState(0);
                                downloadProgress = 0;
                                Toast.makeText(requireActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                            }
                            videoItem2.setProgress(downloadProgress);
                            // Flag 0 marks a video row, with the VideoItem2 passed first and no
                            // image item.
                            adapter.updateItemData(videoItem2, null, current, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps only items whose isFavorite is true. The result is built in a temporary list and
     * copied in, so validMultipleItems keeps its identity. A null input leaves the previous
     * contents unchanged.
     */
    private void filterValidMultipleItems(List<VideoItem2> multipleItems) {
        //过滤出有效的
        if (validMultipleItems != null && multipleItems != null) {
            List<VideoItem2> multipleList = new ArrayList<>();
            for (int i = 0; i < multipleItems.size(); i++) {
                VideoItem2 multipleItems2 = multipleItems.get(i);
                if (multipleItems2.isFavorite()) {
                    multipleList.add(multipleItems2);
                }
            }
            validMultipleItems.clear();
            validMultipleItems.addAll(multipleList);
        }
    }

    /**
     * Same favorite filter for image items; the image items are collected into a list called
     * multipleList.
     */
    private void filterValidSingleItems(List<ImageItem2> imageItems) {
        //过滤出有效的
        if (validSingleItems != null && imageItems != null) {
            List<ImageItem2> multipleList = new ArrayList<>();
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem2 imageItem2 = imageItems.get(i);
                if (imageItem2.isFavorite()) {
                    multipleList.add(imageItem2);
                }
            }
            validSingleItems.clear();
            validSingleItems.addAll(multipleList);
        }
    }

    /**
     * Checks each image item marked as downloaded (state 2) and resets it to need downloading when
     * its local path is empty or its file no longer exists. Each reset item is saved with
     * insertProject on its own new thread.
     */
    private void verifySingleFiles(List<ImageItem2> imageItems) {
        // 检验文件是否损坏
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem2 imageItem2 = imageItems.get(i);
            if (imageItem2.getDownloadState() == 2) {
                // An item with a non-empty path whose file exists is left untouched; no check of
                // its size is made.
                if (!TextUtils.isEmpty(imageItem2.getLocalPath())) {
                    boolean exists = new File(imageItem2.getLocalPath()).exists();
                    if (!exists) {
                        imageItem2.setNeedDownload(1);
                        imageItem2.setProgress(0);
                        imageItem2.setDownloadState(0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (repository != null) {
                                    repository.insertProject(imageItem2);
                                }
                            }
                        }).start();
                    }
                } else {
                    // An empty local path counts the same as a missing file.
                    imageItem2.setNeedDownload(1);
                    imageItem2.setProgress(0);
                    imageItem2.setDownloadState(0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (repository != null) {
                                repository.insertProject(imageItem2);
                            }
                        }
                    }).start();
                }

            }
        }
    }

    /**
     * Checks each video item marked as downloaded (state 2), whose content spans three local
     * files: main, cover and thumbnail. A reset item is saved with updatePlaylist on a new thread.
     */
    private void verifyMultipleFiles(List<VideoItem2> multipleItems) {
        // 检验文件是否损坏
        for (int i = 0; i < multipleItems.size(); i++) {
            VideoItem2 multipleItem = multipleItems.get(i);
            if (multipleItem.getDownloadState() == 2) {
                // If any of the three paths is empty, the item is reset and each non-empty path
                // has its file deleted, but the paths themselves are not cleared.
                if (TextUtils.isEmpty(multipleItem.getMainLocalPath()) || TextUtils.isEmpty(multipleItem.getCoverLocalPath()) ||
                        TextUtils.isEmpty(multipleItem.getThumbLocalPath())) {
                    multipleItem.setNeedDownload(1);
                    multipleItem.setProgress(0);
                    multipleItem.setDownloadState(0);
                    deleteFile(multipleItem.getMainLocalPath());
                    deleteFile(multipleItem.getCoverLocalPath());
                    deleteFile(multipleItem.getThumbLocalPath());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (repository != null) {
                                repository.updatePlaylist(multipleItem);
                            }
                        }
                    }).start();
                } else {
                    File videoFile = new File(multipleItem.getMainLocalPath());
                    File audioFile = new File(multipleItem.getCoverLocalPath());
                    File thumbFile = new File(multipleItem.getThumbLocalPath());

                    boolean exist1 = videoFile.exists();
                    boolean exist2 = audioFile.exists();
                    boolean exist3 = thumbFile.exists();

                    // Files are only inspected further when at least one is missing; if all three
                    // exist, even empty ones are kept.
                    if (!exist1 || !exist2 || !exist3) {
                        multipleItem.setNeedDownload(1);
                        multipleItem.setProgress(0);
                        multipleItem.setDownloadState(0);

                        // A missing or zero-length file is deleted and its path cleared, while an
                        // existing non-empty file keeps its path. For example, if the thumbnail is
                        // missing, the main file has 0 bytes and the cover has content, then the
                        // main and thumbnail paths are cleared and the cover path is kept.
                        if (!exist1 || videoFile.length() == 0) {
                            videoFile.delete();
                            multipleItem.setMainLocalPath("");
                        }
                        if (!exist2 || audioFile.length() == 0) {
                            audioFile.delete();
                            multipleItem.setCoverLocalPath("");
                        }
                        if (!exist3 || thumbFile.length() == 0) {
                            thumbFile.delete();
                            multipleItem.setThumbLocalPath("");
                        }
                        // The database update runs after the paths are cleared, so the stored row
                        // reflects which files survived.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (repository != null) {
                                    repository.updatePlaylist(multipleItem);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

}
