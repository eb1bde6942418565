/*
 * Shows one named group of downloadable stencil items in a two-column staggered grid, keeps each
 * item's download state in line with the files on disk, and starts downloads. When the view is
 * created, the arguments are read, the adapter is bound to the shopItems list, and a LiveData
 * query for the group name is observed. On each emission, items whose files are gone are reset
 * first, then the list is reordered so downloaded items come first, and then it goes to the
 * adapter. A tap opens ShopDetailActivity, while a selection enqueues a download whose WorkInfo
 * updates the matching item in shopItems and its grid cell.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.content.Context;
import android.content.Intent;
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

import app.adapter.ShopStencilAdapter2;
import app.image2.CutoutUtils;
import entity.VideoItem2;
import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;
import shop.ShopConfig;
import shop.ShopManager;
import shop.ShopProvider;
import util.DensityUtils;
import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShopStencilFragment extends Fragment implements View.OnClickListener,
        ShopStencilAdapter2.OnStencilClickListener {
    private final String TAG = "ShopStencilFragment";
    private RecyclerView shopRecyclerView;
    /**
     * The list handed to the adapter when it is built. moveDownloadedToTop clears and refills it
     * rather than replacing it, so the reference held by the adapter and read by the download
     * observers stays the same object.
     */
    private List<VideoItem2> shopItems = new ArrayList<>();
    private String groupName;
    private int shopRequestCode;
    private ShopStencilAdapter2 shopAdapter;
    private DataDao itemRepository;
    private DataViewModel shopViewModel;
    private RequestManager glideRequests;
    /**
     * Scratch value shared by every download observer; it only carries an item's progress between
     * being read and being written back to that item.
     */
    private int downloadProgress = 0;
    private int selectedPosition = 0;
    private ShopDetailListener detailListener;
    private ShopConfig shopConfig;
    private String styleType = "default";
    private ShopManager shopManager;

    /**
     * Stable partition: downloaded items go first and keep their relative order, and the rest
     * follow in their order. For example, [A(not), B(done), C(not), D(done)] becomes [B, D, A, C].
     * Both sublists are built before shopItems is cleared, so the result is correct even if the
     * input were shopItems itself. An empty input leaves shopItems empty.
     */
    private void moveDownloadedToTop(List<VideoItem2> videoItems) {
        if (shopItems == null || videoItems == null) return;

        List<VideoItem2> downloaded = new ArrayList<>();
        List<VideoItem2> notDownloaded = new ArrayList<>();

        for (VideoItem2 item : videoItems) {
            if (item.isDownloaded()) {
                downloaded.add(item);
            } else {
                notDownloaded.add(item);
            }
        }

        shopItems.clear();
        shopItems.addAll(downloaded);     // đã tải lên trước
        shopItems.addAll(notDownloaded);  // chưa tải xếp sau
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_stencil, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener reference so the destroyed fragment no longer calls back into it.
        detailListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // readArguments must run before setupRecyclerView, because observeShopItems returns early
        // while groupName is empty.
        super.onViewCreated(view, savedInstanceState);
        // Read data from arguments
        readArguments();

        // Bind views
        bindViews(view);

        // Setup RecyclerView
        setupRecyclerView();
    }

    /**
     * Without arguments, groupName stays null and nothing is ever observed. A missing request code
     * reads as -1, and a missing style keeps "default".
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupName = bundle.getString("key_group_name", "");
            shopRequestCode = bundle.getInt("key_shop_request_code", -1);
            styleType = bundle.getString("key_shop_style_type", styleType);
        }
    }

    private void bindViews(View view) {
        shopRecyclerView = view.findViewById(R.id.shopListStickerView);
    }

    /**
     * Builds the per-view dependencies: the DAO used for background writes, a Glide manager tied
     * to this fragment, and a ViewModel scoped to this fragment. It then builds the grid and
     * adapter. The ViewModel must exist before observeShopItems runs at the end.
     */
    private void setupRecyclerView() {
        // Initialize ShopConfig from ShopManager
        shopManager = ShopProvider.getShopManager();
        if (shopManager != null) {
            shopConfig = shopManager.getShopConfig();
        }

        itemRepository = DatabaseHolder.getInstance(getActivity()).getDao();
        glideRequests = Glide.with(this);

        // Initialize ViewModel
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
        shopViewModel = new ViewModelProvider(this, factory).get(DataViewModel.class);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        shopRecyclerView.setLayoutManager(gridLayoutManager);

        shopAdapter = new ShopStencilAdapter2(getActivity(), glideRequests, shopItems);
        shopRecyclerView.setAdapter(shopAdapter);

        // Set click listener
        shopAdapter.setOnStencilClickListener(this);

        // Observe shop items
        observeShopItems();
    }

    /**
     * The observer is bound to the view lifecycle owner, so it stops when the view is destroyed
     * and is registered again on the next onViewCreated.
     */
    private void observeShopItems() {
        if (TextUtils.isEmpty(groupName)) return;

        shopViewModel.observePlaylistsByName(groupName).observe(getViewLifecycleOwner(), new Observer<List<VideoItem2>>() {
            @Override
            public void onChanged(List<VideoItem2> videoItems) {
                // Order matters here. checkDownloadedFiles can turn a finished item back into one
                // that needs downloading, and only afterwards is the list partitioned, so such
                // items sort with the undownloaded ones.
                if (videoItems != null) {
                    checkDownloadedFiles(videoItems);
                    moveDownloadedToTop(videoItems);
                    shopAdapter.setStencils(shopItems);
                }
            }
        });
    }

    /**
     * Only items in download state 2, the value set when a download succeeds, are checked. If the
     * main or thumb path is empty, the item is reset to need download with state 0 and progress 0,
     * and its files are deleted. Otherwise, any missing main, thumb or cover file triggers the
     * same reset. Changes are made on the in-memory item and are also written through the DAO, on
     * a new thread for each changed item.
     */
    private void checkDownloadedFiles(List<VideoItem2> videoItems) {

        for (int i = 0; i < videoItems.size(); i++) {

            VideoItem2 mVideoItem = videoItems.get(i);
            if (mVideoItem.getDownloadState() == 2) {
                if (TextUtils.isEmpty(mVideoItem.getMainLocalPath()) || TextUtils.isEmpty(mVideoItem.getThumbLocalPath())) {
                    mVideoItem.setNeedDownload(1);
                    mVideoItem.setProgress(0);
                    mVideoItem.setDownloadState(0);
                    //delete file
                    deleteFile(mVideoItem.getMainLocalPath());
                    deleteFile(mVideoItem.getThumbLocalPath());
                    deleteFile(mVideoItem.getCoverLocalPath());
                    // The database write runs off the main thread. It holds the same item object,
                    // so the item's fields as they are when the thread runs are what gets saved.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (itemRepository != null) {
                                itemRepository.updatePlaylist(mVideoItem);
                            }
                        }
                    }).start();
                } else {
                    // Reached only when the main and thumb paths are non-empty. The cover path is
                    // not tested for emptiness here, so an empty cover path yields a File that
                    // does not exist, and the reset follows.
                    File videoFile = new File(mVideoItem.getMainLocalPath());
                    File thumbFile = new File(mVideoItem.getThumbLocalPath());
                    File maskFile = new File(mVideoItem.getCoverLocalPath());

                    if (!videoFile.exists() || !thumbFile.exists() || !maskFile.exists()) {
                        mVideoItem.setNeedDownload(1);
                        mVideoItem.setProgress(0);
                        mVideoItem.setDownloadState(0);
                        // Only missing or zero-length files are removed and have their path
                        // blanked. For example, with the video present at 2 MB and the thumb
                        // missing, the item is reset to state 0, the thumb path is cleared, and
                        // the video path is kept.
                        if (!videoFile.exists() || videoFile.length() == 0) {
                            videoFile.delete();
                            mVideoItem.setMainLocalPath("");
                        }
                        if (!thumbFile.exists() || thumbFile.length() == 0) {
                            thumbFile.delete();
                            mVideoItem.setThumbLocalPath("");
                        }
                        if (!maskFile.exists() || maskFile.length() == 0) {
                            maskFile.delete();
                            mVideoItem.setCoverLocalPath("");
                        }
                        // Update database
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (itemRepository != null) {
                                    itemRepository.updatePlaylist(mVideoItem);
                                }
                            }
                        }).start();
                    }
                }
            }
        }

    }

    /**
     * Skips null or empty paths. The boolean result of delete is ignored, so an absent or
     * undeletable file gives no signal.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * Callback run when a stencil is tapped, just before the detail screen is started.
     */
    public interface ShopDetailListener {
        void onItemOpening(VideoItem2 item);
    }

    /**
     * Set the detail listener
     */
    public void setDetailListener(ShopDetailListener listener) {
        this.detailListener = listener;
    }

    /**
     * The listener is notified first. Then ShopDetailActivity starts with the item's main URL and
     * file name, a fixed request code of 1, background type 0 and this fragment's style type.
     */
    @Override
    public void onStencilTapped(VideoItem2 item, int position) {
        selectedPosition = position;
        // Notify listener if available
        if (detailListener != null) {
            detailListener.onItemOpening(item);
        }

        // Start detail activity
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", item.getMainUrl());
        intent.putExtra("shopDetailFileName", item.getFileName());
        intent.putExtra("key_background_type", 0);
        intent.putExtra("key_shop_style_type", styleType);
        startActivity(intent);
    }

    @Override
    public void onStencilSelected(VideoItem2 item, int position) {
        // When offline, only a toast is shown, and the item's state is left untouched.
        if (!DensityUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        startDownload(item, position);
    }

    /**
     * Marks the item as downloading (state 1) and enqueues the multi-file work. SUCCEEDED sets
     * progress to 100 and state to 2. RUNNING copies the worker's progress value. FAILED resets
     * the item to need download with progress 0 and shows a toast. After any of these, the item
     * and its current cell are pushed to the adapter.
     */
    private void startDownload(VideoItem2 item, int position) {
        if (item != null) {
            item.setDownloadState(1);
            LiveData<WorkInfo> workInfosById = DownLoadMultipleFileWork.enqueue(getActivity(), item);
            if (workInfosById != null) {
                workInfosById.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(@Nullable WorkInfo workInfo) {
                        if (workInfo != null) {
                            Data progress = workInfo.getProgress();
                            // The item is looked up at its current index, since the list may
                            // have been reordered or shrunk since the download started.
                            int currentPosition = shopItems != null ? CutoutUtils.indexOfId(shopItems, item) : -1;
                            // Example: the item was at index 3, and a reorder moved it to 0, so
                            // currentPosition is 0 and cell 0 is updated. If the item is no longer
                            // in the list, the index is -1 and the update is skipped.
                            if (progress != null && shopItems != null && currentPosition >= 0) {
                                VideoItem2 downloadedStencil = shopItems.get(currentPosition);
                                // Starting from the stored progress means states other than the
                                // three handled below, such as ENQUEUED, write back the same value
                                // and leave the shown progress unchanged.
                                downloadProgress = downloadedStencil.getProgress();
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    downloadProgress = 100;
                                    downloadedStencil.setNeedDownload(0);
                                    downloadedStencil.setDownloadState(2);
                                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                    downloadProgress = progress.getInt("key-download-multiple-progress", 0);
                                    downloadedStencil.setDownloadState(1);
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                    downloadedStencil.setNeedDownload(1);
                                    downloadedStencil.setProgress(0);
                                    downloadedStencil.setDownloadState(0);
                                    downloadProgress = 0;
                                    Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                                }
                                downloadedStencil.setProgress(downloadProgress);
                                shopAdapter.updateStencil(downloadedStencil, currentPosition);
                            }
                        }
                    }
                });
            }
        }
    }
}
