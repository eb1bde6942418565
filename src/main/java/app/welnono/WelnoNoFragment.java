/*
 * Lists sticker categories from a DataViewModel in a two-column grid, downloads them through
 * WorkManager, and opens ShopDetailActivity on tap. Settings come from newInstance arguments or
 * saved state, and on recreation the theme is derived again to pick one of two layouts. Each list
 * update keeps the downloading state (1) of items already downloading and re-observes their work
 * by tag. It also resets items marked downloaded (2) whose file is gone back to 0 and saves them
 * through the DAO. A chosen sticker's path and 1-based position go back to the host activity, and
 * a receiver shows a toast when the network drops.
 */
package app.welnono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import entity.Category;

import shopres.IdRes;
import shopres.LayoutRes;
import shopres.StringRes;

import shoplist.StickerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;

import k6.ShopPrefs;

import util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WelnoNoFragment extends Fragment implements StickerAdapter.ClickListener<Category> {
    private final String tag = "WelnoNoFragment";
    private RecyclerView recyclerView;
    private StickerAdapter<Category> adapter;
    /**
     * 0 selects the white layout and 1 the default one; any other value gives no view.
     */
    private int backgroundType;
    private int scrollPosition;
    /**
     * The list handed to the adapter; list updates replace its contents in place so the adapter
     * keeps the same object.
     */
    private List<Category> stickers = new ArrayList<>();
    private DataDao downloadDatabase;
    private RequestManager glideManager;
    private WorkManager workManager;
    private long lastDownloadId = -1;
    /**
     * Set once a path result is returned, so finishWithResult doesn't replace it.
     */
    private boolean resultSet = false;
    /**
     * 1-based position of the chosen item, compared with index + 1; -1 means none.
     */
    private int selectPosition = -1;
    /**
     * Set when the chosen item's downloaded file is found missing. At that moment selectPosition
     * is cleared to -1 and the item's id is kept in pendingSelectId.
     */
    private boolean pendingSelect = false;
    private long pendingSelectId = -1;
    private List<Category> stickerCache = new ArrayList<>();
    private boolean fromEditor;
    private String themeName;
    private int shopRequestCode;
    /**
     * 1-based position sent back as freePosition; a tap at index 0 gives 1.
     */
    private int resultPosition;
    private int bgColor;
    private int viewType = 2;
    /**
     * Registered once per fragment instance and unregistered in onDestroy.
     */
    private ConnectivityReceiver connectivityReceiver;
    private LinearLayout rootLayout;
    private boolean gridMode = true;
    private boolean isConnected = true;
    private boolean wasDisconnected = false;
    private boolean showAll;
    private boolean followSystemTheme;
    private boolean needUpdate;
    private SharedPreferences preferences;

    /**
     * Carries the downloading state into fresh data by id. If the current item with id 7 is at
     * state 1, the new item with id 7 becomes 1 whatever state it arrived with. The current list
     * is then emptied and refilled with the new items in place; if either list is null, nothing
     * changes.
     */
    private void restoreDownloadState(List<Category> latestData) {
        if (this.stickers != null && latestData != null) {
            List<Long> downloadingIds = new ArrayList<>();
            for (Category sticker : this.stickers) {
                if (sticker.getDownloadState() == 1) {
                    downloadingIds.add(sticker.getId());
                }
            }
            for (Category latestSticker : latestData) {
                if (downloadingIds.contains(latestSticker.getId())) {
                    latestSticker.setDownloadState(1);
                }
            }
            this.stickers.clear();
            this.stickers.addAll(latestData);
        }
    }

    private List<Category> previousStickers = new ArrayList<>();
    private int downloadProgress = 0;

    /**
     * Marks the item as downloading in memory at once and in the database on a new thread. It then
     * enqueues the download work and follows its WorkInfo for as long as the view lifecycle lasts.
     */
    private void startDownload(final Category sticker, final int position) {
        previousStickers.clear();
        previousStickers.addAll(stickers);
        if (sticker != null) {
            sticker.setDownloadState(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadDatabase != null) {
                        downloadDatabase.updateCategory(sticker);
                    }
                }
            }).start();

            LiveData<WorkInfo> infoLiveData = DownLoadSingleFileWork.enqueue(getActivity(), sticker);
            if (infoLiveData != null) {
                infoLiveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        androidx.work.Data data = workInfo.getProgress();
                        if (data != null) {
                            // The item is read at the position captured when the download started,
                            // and updates are dropped once that position is out of range.
                            if (stickers != null && position < stickers.size()) {
                                Category itemBean = stickers.get(position);
                                downloadProgress = itemBean.getProgress();
                                // SUCCEEDED forces 100 and status 2; RUNNING reads the worker's
                                // published progress (0 if absent); FAILED and other states keep the
                                // item's stored progress.
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    downloadProgress = 100;
                                    itemBean.setDownloadState(2);
                                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                    downloadProgress = data.getInt("key-download-progress", 0);
                                    itemBean.setDownloadState(1);
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                    itemBean.setDownloadState(0);
                                    final Category failedItem = itemBean;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (downloadDatabase != null) {
                                                downloadDatabase.updateCategory(failedItem);
                                            }
                                        }
                                    }).start();
                                    Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                                }
                                // Every emission, ENQUEUED included, writes the progress back and
                                // redraws the row.
                                itemBean.setProgress(downloadProgress);
                                adapter.updateItem(itemBean, position);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadClick(final Category sticker, final int position) {

        if (DensityUtils.isNetworkAvailable(getActivity())) {
            if (getActivity() == null) {
                return;
            }
            if (stickers != null) {
                adapter.updateItem(sticker, position);
            } else {
                return;
            }
            Category category = stickers.get(position);
            if (category.getDownloadState() != 1) {
                startDownload(sticker, position);
            } else {
                Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), StringRes.noNetwork, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the keys written by newInstance and onSaveInstanceState, and gridMode and
     * scrollPosition fall back to their current values. key_position exists only in saved state,
     * so when reading from arguments scrollPosition stays 0. key_is_follow_system is not read
     * back.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            backgroundType = bundle.getInt("key-background-type", 0);
            selectPosition = bundle.getInt("selectPosition", -1);
            fromEditor = bundle.getBoolean("key_is_from_editor", true);
            bgColor = bundle.getInt("key_background_color", -1);
            viewType = bundle.getInt(ShopPrefs.KEY_COLLAGE_TYPE, 2);
            themeName = bundle.getString(ShopPrefs.KEY_STYLE_TYPE, "default");
            shopRequestCode = bundle.getInt(ShopPrefs.KEY_REQUEST_CODE, -1);
            showAll = bundle.getBoolean(ShopPrefs.KEY_SHOW_ALL, false);
            gridMode = bundle.getBoolean(ShopPrefs.GRID_MODE_KEY, gridMode);
            scrollPosition = bundle.getInt("key_position", scrollPosition);
        }
    }

    @Override
    public void onStickerClick(Category sticker, int position) {
        scrollPosition = position;
        if (fromEditor) {
            resultPosition = position + 1;
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra(ShopPrefs.KEY_SHOP_TYPE, "free");
            intent.putExtra(ShopPrefs.KEY_COLLAGE_TYPE, viewType);
            intent.putExtra(ShopPrefs.KEY_POSITION, position);
            intent.putExtra(ShopPrefs.KEY_REQUEST_CODE, shopRequestCode);
            intent.putExtra(ShopPrefs.KEY_STYLE_TYPE, themeName);
            intent.putExtra(ShopPrefs.KEY_ITEM_ID, sticker.getName());
            intent.putExtra(ShopPrefs.KEY_SHOW_ALL, showAll);
            intent.putExtra(ShopPrefs.KEY_RETURN_RESULT, fromEditor);
            startActivityForResult(intent, shopRequestCode);
        } else {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra(ShopPrefs.KEY_SHOP_TYPE, "free");
            intent.putExtra(ShopPrefs.KEY_COLLAGE_TYPE, viewType);
            intent.putExtra(ShopPrefs.KEY_POSITION, position);
            intent.putExtra(ShopPrefs.KEY_REQUEST_CODE, shopRequestCode);
            intent.putExtra(ShopPrefs.KEY_STYLE_TYPE, themeName);
            intent.putExtra(ShopPrefs.KEY_SHOW_ALL, showAll);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and only results for shopRequestCode count. The returned local
        // path and the 1-based resultPosition go back as freePath and freePosition, resultSet is
        // set, and the host activity is finished.
        if (resultCode == -1 && data != null && requestCode == shopRequestCode) {
            String stickerPath = data.getStringExtra("key_local_path");
            Intent resultIntent;
            if (getActivity() != null) {
                resultSet = true;
                resultIntent = new Intent();
                resultIntent.putExtra("freePath", stickerPath);
                resultIntent.putExtra("freePosition", resultPosition);
                getActivity().setResult(-1, resultIntent);
                Toast.makeText(getActivity().getApplication(), getActivity().getResources().getString(StringRes.stickerApplied), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Packs every setting into the arguments under the keys restoreState reads; the follow-system
     * flag is stored but never read back from the arguments.
     */
    public static WelnoNoFragment newInstance(int backgroundType, int position, boolean fromEditor, int backgroundColor, int viewType, String themeName, int requestCode, boolean showAll, boolean gridMode, boolean is_follow_system) {
        WelnoNoFragment fragment = new WelnoNoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putInt("selectPosition", position);
        bundle.putBoolean("key_is_from_editor", fromEditor);
        bundle.putInt("key_background_color", backgroundColor);
        bundle.putInt(ShopPrefs.KEY_COLLAGE_TYPE, viewType);
        bundle.putString(ShopPrefs.KEY_STYLE_TYPE, themeName);
        bundle.putInt(ShopPrefs.KEY_REQUEST_CODE, requestCode);
        bundle.putBoolean(ShopPrefs.KEY_SHOW_ALL, showAll);
        bundle.putBoolean(ShopPrefs.GRID_MODE_KEY, gridMode);
        bundle.putBoolean("key_is_follow_system", is_follow_system);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preferences file is named after the package; needUpdate defaults to false when
        // absent.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        needUpdate = preferences.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is derived again only on recreation. When following the system, night mode
        // gives "default" and day gives "white"; otherwise the saved ShopPrefs theme is used. That
        // theme sets backgroundType to 0 for white or 1 for default, and any other name keeps the
        // restored value. A first creation takes everything from the arguments.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);

            followSystemTheme = ShopPrefs.isFollowSystem();
            if (followSystemTheme) {
                if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    themeName = "default";
                } else {
                    themeName = "white";
                }
            } else {
                themeName = ShopPrefs.getTheme();
            }
            if ("white".equals(themeName)) {
                backgroundType = 0;
            } else if ("default".equals(themeName)) {
                backgroundType = 1;
            }
        } else {
            restoreState(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any backgroundType other than 0 or 1 returns null, leaving the fragment without a view.
        if (backgroundType == 0) {
            view = inflater.inflate(LayoutRes.welnoNoWhite, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(LayoutRes.welnoNoDefault, container, false);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys restoreState reads, plus key_position for the scroll offset.
        if (outState != null) {
            outState.putInt("key-background-type", backgroundType);
            outState.putInt("selectPosition", selectPosition);
            outState.putBoolean("key_is_from_editor", fromEditor);
            outState.putInt("key_background_color", bgColor);
            outState.putInt(ShopPrefs.KEY_COLLAGE_TYPE, viewType);
            outState.putString(ShopPrefs.KEY_STYLE_TYPE, themeName);
            outState.putInt(ShopPrefs.KEY_REQUEST_CODE, shopRequestCode);
            outState.putBoolean(ShopPrefs.KEY_SHOW_ALL, showAll);
            outState.putBoolean(ShopPrefs.GRID_MODE_KEY, gridMode);
            outState.putBoolean("key_is_follow_system", followSystemTheme);
            outState.putInt("key_position", scrollPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(IdRes.stickerList);
        glideManager = Glide.with(this);
        rootLayout = view.findViewById(IdRes.rootLayout);
        // When scrolling stops, the first visible position is kept so a later list update or
        // recreation can scroll back to it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        if (gridLayoutManager != null) {
                            scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        adapter = new StickerAdapter<>(getActivity(), glideManager, stickers, gridMode);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        if (getActivity() != null) {
            // create() on the factory builds a new DataViewModel each time rather than taking one
            // kept in a ViewModelStore.
            final ViewModelProvider.AndroidViewModelFactory viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
            viewModelFactory.create(DataViewModel.class)
                    .observeCategories()
                    .observe(
                            getViewLifecycleOwner(),
                            new Observer<List<Category>>() {
                                @Override
                                public void onChanged(List<Category> stickers) {
                                    // The parameter shadows the field, so the field is reached
                                    // through WelnoNoFragment.this.
                                    if (stickers != null && WelnoNoFragment.this.stickers != null) {
                                        restoreDownloadState(stickers);
                                        for (int i = 0; i < WelnoNoFragment.this.stickers.size(); i++) {
                                            final Category category = WelnoNoFragment.this.stickers.get(i);
                                            final int position = i;
                                            // Items still downloading get their work observed
                                            // again by tag.
                                            if (category.getDownloadState() == 1) {
                                                observeDownload(category);
                                            }
                                            if (category.getDownloadState() == 2) {
                                                // Only items with a non-empty local path are
                                                // checked; an empty path leaves a state-2 item
                                                // unchanged.
                                                if (!TextUtils.isEmpty(category.getLocalPath())) {
                                                    File file = new File(category.getLocalPath());
                                                    if (!file.exists()) {
                                                        // downloaded file is gone: reset the item to not downloaded
                                                        category.setNeedDownload(1);
                                                        category.setProgress(0);
                                                        category.setDownloadState(0);
                                                        WelnoNoFragment.this.stickers.set(i, category);
                                                        // selectPosition is 1-based, so index 2 matches
                                                        // selectPosition 3. The choice is then recorded as
                                                        // pending with the item's id, and the position is
                                                        // cleared.
                                                        if (WelnoNoFragment.this.selectPosition == i + 1) {
                                                            WelnoNoFragment.this.pendingSelect = true;
                                                            WelnoNoFragment.this.selectPosition = -1;
                                                            WelnoNoFragment.this.pendingSelectId = category.getId();
                                                        }
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (downloadDatabase != null) {
                                                                    downloadDatabase.updateCategory(category);
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }
                                        }
                                        // The adapter is refreshed once after the loop, then the
                                        // list scrolls to the last idle position.
                                        adapter.setItems(WelnoNoFragment.this.stickers);
                                        recyclerView.scrollToPosition(scrollPosition);
                                    }
                                }
                            });
        }
        // The observer above delivers only once the view lifecycle is started, after this method
        // returns, so the DAO and WorkManager are set before any update runs.
        downloadDatabase = DatabaseHolder.getInstance(getActivity()).getDao();
        workManager = WorkManager.getInstance(getActivity());

        // Must stay paired with the unregister in onDestroy.
        registerConnectivityReceiver();
        // -1 marks no color, so a color of -1, which is opaque white (0xFFFFFFFF), is never
        // applied here.
        if (bgColor != -1) {
            setBackgroundColor(bgColor);
        }
    }

    public void setBackgroundColor(int color) {
        // Does nothing before the view exists.
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(color);
        }
    }

    private void registerConnectivityReceiver() {
        // The null check keeps a recreated view from registering a second receiver.
        if (getActivity() != null && connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    public void finishWithResult() {
        // Runs only when no path result was sent. pendingSelect is set only where selectPosition
        // becomes -1, so the result carries freePosition -1, and without a pending choice no
        // result is set. The activity finishes either way.
        if (!resultSet) {
            if (pendingSelect) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("freePosition", selectPosition);
                    getActivity().setResult(-1, intent);
                }
            }
        }
        getActivity().finish();
    }

    // 监听下载进度
    private void observeDownload(Category category) {
        if (workManager == null) {
            workManager = WorkManager.getInstance(getActivity());
        }
        if (workManager != null) {
            // Work is looked up by the category's file name, the tag the download work carries;
            // only the first RUNNING entry is used.
            LiveData<List<WorkInfo>> infoLiveData = workManager.getWorkInfosByTagLiveData(category.getFileName());
            infoLiveData.observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                @Override
                public void onChanged(List<WorkInfo> workInfos) {
                    if (workInfos != null && workInfos.size() > 0) {
                        int size = workInfos.size();
                        WorkInfo temp = null;
                        for (int j = 0; j < size; j++) {
                            WorkInfo workInfo = workInfos.get(j);
                            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                temp = workInfo;
                                break;
                            }
                        }
                        // With no RUNNING work, for example after it finished, the emission is
                        // ignored.
                        if (temp == null) return;
                        androidx.work.Data outputData = temp.getProgress();
                        int progress = outputData.getInt("key-download-progress", 0);
                        // The group name from the work progress is matched against sticker names; no
                        // match leaves the list unchanged.
                        String groupName = outputData.getString("key-download-group-name");
                        int pos = findStickerIndex(groupName);
                        if (pos != -1) {
                            if (adapter != null) {
                                Category itemBean = stickers.get(pos);
                                itemBean.setProgress(progress);
                                adapter.updateItem(itemBean, pos);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the first item whose name equals imageName, or -1 for an empty list, an empty or
     * null name, or no match.
     */
    private int findStickerIndex(String imageName) {
        if (stickers != null && stickers.size() > 0 && !TextUtils.isEmpty(imageName)) {
            for (int i = 0; i < stickers.size(); i++) {
                if (imageName.equals(stickers.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change re-reads availability. A loss sets wasDisconnected and
            // shows the no-network toast, and a regained connection only updates isConnected.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    isConnected = DensityUtils.isNetworkAvailable(context);
                    if (!isConnected) {
                        wasDisconnected = true;
                        Toast.makeText(getActivity(), StringRes.noNetwork, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
