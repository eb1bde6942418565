/*
 * Shows a two-column grid of shop backgrounds for one group, read from the database through a view
 * model, and lets the user open or download each one. Each time the group's database rows change,
 * a background task checks that items marked downloaded still have a local file, resets and saves
 * those that do not, and then the main thread sorts the result into the shared items list and
 * gives it to the adapter. A download request enqueues a work job and observes its progress,
 * updating the matching row in place. onViewCreated drives setup in order: arguments, then the
 * RecyclerView, then adapter and observers.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import app.adapter.ShopBackgroundAdapter;
import app.image2.CutoutUtils;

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
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;
import entity.ImageItem2;
import res.R;
import util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives adapter callbacks for clicks and download requests; observers are bound to the view
 * lifecycle owner, so setup happens from onViewCreated rather than onCreate.
 */
public class ShopBackgroundFragment extends Fragment implements View.OnClickListener
        , ShopBackgroundAdapter.OnBackgroundActionListener {
    private final String TAG = "ShopBackgroundFragment";
    private RequestManager glideRequestManager;
    private RecyclerView recyclerView;
    private ShopBackgroundAdapter adapter;

    private String groupName;
    private int shopRequestCode;
    private DataDao database;
    /**
     * The one list object given both to the adapter constructor and to setItems; it is cleared and
     * refilled in place rather than replaced.
     */
    private List<ImageItem2> items = new ArrayList<>();
    /**
     * Scratch value for the work observer; each update assigns it before it is stored on the item.
     */
    private int downloadProgress = 0;
    private DataViewModel viewModel;

    /**
     * Set by setListener or, on attach, from a host context that implements ShopItemListener; it
     * may stay null, which the click handler checks.
     */
    private ShopItemListener listener;

    /**
     * @param originList DB
     */
    private void sortItemsByDownloaded(List<ImageItem2> originList) {
        if (null == items)
            return;
        if (null == originList)
            return;
        // Keeps database order inside each group, then reverses only the downloaded group; for
        // example rows A, B, C with A and C downloaded end up as C, A, B.
        List<ImageItem2> downLoadedItems = new ArrayList<>();
        List<ImageItem2> notDownloadItems = new ArrayList<>();
        for (ImageItem2 item : originList) {
            if (item.isDownloaded()) {
                downLoadedItems.add(item);
            } else {
                notDownloadItems.add(item);
            }
        }

        Collections.reverse(downLoadedItems);
        // The list is cleared only after both groups are built, so a null originList leaves the
        // current content untouched.
        items.clear();
        items.addAll(downLoadedItems);
        items.addAll(notDownloadItems);
    }

    /**
     * Marks the item as in progress, then enqueues a single-file work job and follows its WorkInfo
     * while the view exists; position is not used because the row is found again by id on every
     * update.
     */
    private void startDownload(ImageItem2 item, int position) {
        if (null == item)
            return;
        // Start downloading
        item.setDownloadState(1);

        LiveData<WorkInfo> worksLiveData = DownLoadSingleFileWork.enqueue(requireActivity(), item);
        // Nothing is observed when enqueue returns null.
        if (null != worksLiveData) {
            worksLiveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    Data progress = workInfo.getProgress();
                    if (null == progress)
                        return;

                    // The item is looked up by id on every update because the list can be
                    // refilled and re-sorted between progress updates.
                    int currentPosition = null != items ? CutoutUtils.indexOfId(items, item) : -1;
                    if (currentPosition >= 0) {
                        ImageItem2 currentItem = items.get(currentPosition);

                        // Starts from the stored progress so that job states not handled below,
                        // such as enqueued or blocked, write back the same value.
                        downloadProgress = currentItem.getProgress();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            // Success forces 100 and download state 2, the value
                            // checkDownloadedFiles treats as downloaded.
                            downloadProgress = 100;
                            currentItem.setNeedDownload(0);
                            currentItem.setDownloadState(2);
                        } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                            // Progress comes from the work's progress data under this key, and
                            // defaults to 0 when it is absent.
                            int newProgress = progress.getInt("key-download-progress", 0);
                            downloadProgress = newProgress;
                            currentItem.setDownloadState(1);
                        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                            // Failure applies the same reset that checkDownloadedFiles uses for a
                            // missing file: needs download, zero progress, state 0.
                            currentItem.setNeedDownload(1);
                            currentItem.setProgress(0);
                            currentItem.setDownloadState(0);
                            downloadProgress = 0;
                            Toast.makeText(requireActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                        }

                        // Every update, whatever the state, stores the progress and refreshes only
                        // this one row.
                        currentItem.setProgress(downloadProgress);
                        adapter.updateItemData(currentItem, currentPosition);
                    }
                }
            });
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (null == args)
            return;
        // A missing group name becomes empty, which makes loadShopItems skip the database
        // observer; styleType keeps "default" when its key is absent.
        groupName = args.getString("key_group_name", "");
        shopRequestCode = args.getInt("key_shop_request_code", -1);
        styleType = args.getString("key_shop_style_type", styleType);
    }

    private void setupViews() {
        database = DatabaseHolder.getInstance(requireActivity()).getDao();
        glideRequestManager = Glide.with(this);

        // The view model is scoped to this fragment and built with the application factory.
        viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(DataViewModel.class);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter holds items before loadShopItems runs, so the first database emission fills
        // the list it already shows.
        adapter = new ShopBackgroundAdapter(requireActivity(), glideRequestManager, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnBackgroundActionListener(this);
        loadShopItems();
    }

    private void bindViews(@NonNull View contentView) {
        recyclerView = contentView.findViewById(R.id.shop_background_rv);
    }

    private String styleType = "default";
    private void loadShopItems() {
        if (!TextUtils.isEmpty(groupName)) {
            // Each emission starts a new load task, including emissions caused by the write-backs
            // in checkDownloadedFiles.
            viewModel.observeProjectsByName(groupName).observe(getViewLifecycleOwner(), new Observer<List<ImageItem2>>() {
                @Override
                public void onChanged(List<ImageItem2> dbItems) {
                    // must use DB data to reload downloaded state
                    if (dbItems != null) {
                        new ShopItemsLoadTask().execute(dbItems);
                    }

                }
            });
        }
    }

    /**
     * Runs on the load task's background thread. Only items in download state 2 are checked; those
     * with an empty path or a path whose file no longer exists are reset in memory and saved.
     */
    private void checkDownloadedFiles(@NonNull List<ImageItem2> dbItems) {
        for (int index = 0; index < dbItems.size(); index++) {
            ImageItem2 item = dbItems.get(index);

            if (item.getDownloadState() == 2) {
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    // No local file recorded, reset to not downloaded.
                    item.setNeedDownload(1);
                    item.setProgress(0);
                    item.setDownloadState(0);
                    // Each reset item is written through insertProject on its own thread; the
                    // resulting database change reaches the observer again, and on that pass the
                    // item is in state 0, so it is not checked or written again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != database) {
                                database.insertProject(item);
                            }
                        }
                    }).start();
                } else {
                    // The file check runs here, off the main thread, because it touches the file
                    // system for each downloaded item.
                    File localFile = new File(item.getLocalPath());
                    if (!localFile.exists()) {
                        // For some reason, the file was deleted.
                        item.setNeedDownload(1);
                        item.setProgress(0);
                        item.setDownloadState(0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != database) {
                                    database.insertProject(item);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    public void onBackgroundClicked(ImageItem2 item, int position) {
        // The listener is told about the click before the detail screen opens.
        if (null != listener) {
            listener.onItemClicked(item);
        }
        // Opens the detail screen with the item's path and file name, plus the style type read
        // from the arguments.
        Intent intent = new Intent(requireActivity(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", item.getPath());
        intent.putExtra("shopDetailFileName", item.getFileName());
        intent.putExtra("key_background_type", 1);
        intent.putExtra("key_shop_style_type", styleType);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(ShopItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ShopItemListener) {
            listener = (ShopItemListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in bindViews.
        return inflater.inflate(R.layout.fragment_shop_item_background, container, false);
    }

    @Override
    public void onBackgroundDownloadRequested(ImageItem2 item, int position) {
        // A download starts only when the network check passes; otherwise a toast is shown and the
        // item keeps its state.
        if (DensityUtils.isNetworkAvailable(requireActivity())) {
            startDownload(item, position);
        } else {
            Toast.makeText(requireActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public interface ShopItemListener {
        void onItemClicked(ImageItem2 item2);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();

        bindViews(view);

        setupViews();
    }

    class ShopItemsLoadTask extends AsyncTask<List<ImageItem2>, String, List<ImageItem2>> {

        @Override
        protected List<ImageItem2> doInBackground(List<ImageItem2>... lists) {
            // Only the first list passed to execute is used.
            List<ImageItem2> dbItems = lists[0];
            checkDownloadedFiles(dbItems);
            // The checked list is passed back; onPostExecute sorts it into the shared items field
            // and hands that to the adapter.
            return dbItems;
        }

        @Override
        protected void onPostExecute(List<ImageItem2> imageItem2s) {
            super.onPostExecute(imageItem2s);
            // Runs on the main thread, after the background check has finished.
            sortItemsByDownloaded(imageItem2s);
            adapter.setItems(items);
        }
    }
}
