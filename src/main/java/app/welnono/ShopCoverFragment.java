package app.welnono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;

import java.util.List;

import data.viewmodel.DataViewModel;
import entity.DownloadItem;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import shoplist.StickerAdapter;
import util.DensityUtils;

/**
 * Base of the home shop's poster, splicing and sticker-group pages: a two-column grid of one
 * list from the shop database. A tap opens the shop's detail screen (for a result when the shop
 * was opened from the editor), the download button fetches the item with progress.
 */
public abstract class ShopCoverFragment<T extends DownloadItem> extends Fragment implements StickerAdapter.ClickListener<T> {
    protected int backgroundType;
    protected String styleType = "default";
    protected int requestCode = -1;
    protected boolean fromEditor;
    protected boolean showAll;
    protected boolean gridMode = true;
    protected String groupName = "";
    protected int imageSize;
    protected DataViewModel viewModel;
    protected StickerAdapter<T> adapter;
    private LiveData<List<T>> source;

    /**
     * The shop type the detail screen is opened with ("poster", "splicing").
     */
    protected abstract String getShopType();

    /**
     * Called once the grid exists; shows the page's first list.
     */
    protected abstract void onPageReady();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            backgroundType = args.getInt("key-background-type", 0);
            styleType = args.getString(ShopPrefs.KEY_STYLE_TYPE, styleType);
            requestCode = args.getInt(ShopPrefs.KEY_REQUEST_CODE, -1);
            fromEditor = args.getBoolean(ShopPrefs.KEY_RETURN_RESULT, false);
            showAll = args.getBoolean(ShopPrefs.KEY_SHOW_ALL, false);
            gridMode = args.getBoolean(ShopPrefs.GRID_MODE_KEY, true);
            groupName = args.getString("key_group_name", "");
            imageSize = args.getInt("key_image_size", 0);
        }
    }

    /**
     * The arguments every page reads in onCreate.
     */
    protected static Bundle createArguments(int backgroundType, String styleType, int requestCode, boolean fromEditor,
                                            boolean showAll, boolean gridMode, String groupName, int imageSize) {
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putString(ShopPrefs.KEY_STYLE_TYPE, styleType);
        bundle.putInt(ShopPrefs.KEY_REQUEST_CODE, requestCode);
        bundle.putBoolean(ShopPrefs.KEY_RETURN_RESULT, fromEditor);
        bundle.putBoolean(ShopPrefs.KEY_SHOW_ALL, showAll);
        bundle.putBoolean(ShopPrefs.GRID_MODE_KEY, gridMode);
        bundle.putString("key_group_name", groupName);
        bundle.putInt("key_image_size", imageSize);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_cover, container, false);
        // Background type 0 is the white theme, 1 the dark one.
        view.setBackgroundColor(backgroundType == 0 ? Color.WHITE : Color.BLACK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.shop_cover_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new StickerAdapter<>(getContext(), Glide.with(this), null, gridMode);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(DataViewModel.class);
        source = null;
        onPageReady();
    }

    /**
     * Shows data in the grid instead of the list shown so far. Before the page has a view this
     * does nothing; the page then shows its current group once the view exists.
     */
    protected void show(LiveData<List<T>> data) {
        if (getView() == null) {
            return;
        }
        if (source != null) {
            source.removeObservers(getViewLifecycleOwner());
        }
        source = data;
        data.observe(getViewLifecycleOwner(), list -> adapter.setItems(list));
    }

    @Override
    public void onDownloadClick(T item, int position) {
        if (!DensityUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (item.getDownloadState() == 1) {
            Toast.makeText(getContext(), R.string.shop_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        item.setDownloadState(1);
        adapter.updateItem(item, position);
        DownLoadSingleFileWork.enqueue(requireContext(), item).observe(getViewLifecycleOwner(), workInfo -> {
            if (workInfo == null) {
                return;
            }
            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                item.setProgress(workInfo.getProgress().getInt("key-download-progress", 0));
            } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                item.setProgress(100);
                item.setDownloadState(2);
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                item.setProgress(0);
                item.setDownloadState(0);
                Toast.makeText(getContext(), R.string.shop_download_failed, Toast.LENGTH_SHORT).show();
            }
            adapter.updateItem(item, position);
        });
    }

    @Override
    public void onStickerClick(T item, int position) {
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra(ShopPrefs.KEY_SHOP_TYPE, getShopType());
        int collageType = imageSize;
        // A shop opened for one group without its photo count (-1) reads the count off the
        // group's name, shop type + "Collage" + count, which the detail screen builds again.
        String collagePrefix = getShopType() + "Collage";
        if (collageType < 0 && groupName.startsWith(collagePrefix)) {
            collageType = Integer.parseInt(groupName.substring(collagePrefix.length()));
        }
        intent.putExtra(ShopPrefs.KEY_COLLAGE_TYPE, collageType);
        intent.putExtra(ShopPrefs.KEY_POSITION, position);
        intent.putExtra(ShopPrefs.KEY_REQUEST_CODE, requestCode);
        intent.putExtra(ShopPrefs.KEY_STYLE_TYPE, styleType);
        intent.putExtra(ShopPrefs.KEY_ITEM_ID, item.getName());
        intent.putExtra(ShopPrefs.KEY_SHOW_ALL, showAll);
        intent.putExtra(ShopPrefs.KEY_RETURN_RESULT, fromEditor);
        if (fromEditor) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Closes the shop. Left with back, the caller gets the selection it opened the shop with
     * ("selectPath") as the result, to find it again in its list; closed by the page, a result
     * the page set stays.
     */
    public void finishWithSelection(String selectPath, boolean back) {
        if (getActivity() == null) {
            return;
        }
        if (back) {
            Intent intent = new Intent();
            intent.putExtra("selectPath", selectPath);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    /**
     * Opened from the editor, the item the detail screen returns (its local path, which the
     * editor's layouts panel reads as "splicingPath") goes back to the editor and the shop closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode && getActivity() != null) {
            data.putExtra("splicingPath", data.getStringExtra("key_local_path"));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
