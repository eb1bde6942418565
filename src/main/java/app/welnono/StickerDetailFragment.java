/*
 * Shows one shop item large and keeps its action button in step with the item's download state: 0
 * offers a download, 1 shows progress, 2 offers use. onViewCreated picks the LiveData list to
 * watch from shopType and collageType, and each emission replaces item with the entry at position
 * and calls bind(). Until the first emission, item is null and onAction ignores taps. onAction
 * either passes a downloaded item to the registered ResultHandler or starts a download job, whose
 * progress rebinds the same views.
 */
package app.welnono;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.io.File;
import java.util.List;

import app.editor.ResultHandler;
import config.DownloadPaths;
import data.viewmodel.DataViewModel;
import entity.DownloadItem;
import i6.ResultHandlerProvider;
import i6.ResultHandlerRegistry;
import photoeditor.plus.nuts.R;
import util.DensityUtils;

/**
 * One item of a shop list (a free background, a poster or a splicing cover, found by its
 * position in the list of its shop type) large, with a download button, or once downloaded a use
 * button that lets the editor's ResultHandler select the photos for it (result to the activity
 * under requestCode).
 */
public class StickerDetailFragment extends Fragment {
    /**
     * 0 gives a white background, anything else a black one.
     */
    private int themeIndex;
    /**
     * Group name used to look up the poster genre or splicing template list; it is unused for the
     * hot and category lists.
     */
    private String collageKey;
    /**
     * Index into the watched list; a value outside the list leaves item unset, so the screen stays
     * blank.
     */
    private int position;
    private String shopType;
    private int requestCode;
    /**
     * Photo count of the group; with shopType "poster", 0 selects the hot list instead of a genre.
     */
    private int collageType;
    /**
     * Replaced on every list emission, so it is not always the same object whose download was
     * started.
     */
    private DownloadItem item;
    private ImageView preview;
    private TextView actionButton;

    public static StickerDetailFragment newInstance(int themeIndex, String collageKey, int position, String shopType,
                                                    int requestCode, int collageType, boolean isFromOther, String styleType,
                                                    String shopKey, boolean returnResult) {
        // The bundle keys must match the ones onCreate reads back.
        StickerDetailFragment fragment = new StickerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_theme_index", themeIndex);
        bundle.putString("key_collage_key", collageKey);
        bundle.putInt("key_position", position);
        bundle.putString("key_shop_type", shopType);
        bundle.putInt("key_request_code", requestCode);
        bundle.putInt("key_collage_type", collageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, so it has to be built through
        // newInstance; missing ints read as 0 and missing strings as null.
        Bundle args = requireArguments();
        themeIndex = args.getInt("key_theme_index");
        collageKey = args.getString("key_collage_key");
        position = args.getInt("key_position");
        shopType = args.getString("key_shop_type");
        requestCode = args.getInt("key_request_code");
        collageType = args.getInt("key_collage_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_item_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theme index 0 is the white style, 1 the dark one.
        view.setBackgroundColor(themeIndex == 0 ? Color.WHITE : Color.BLACK);
        preview = view.findViewById(R.id.shop_item_preview);
        actionButton = view.findViewById(R.id.shop_item_action);
        actionButton.setOnClickListener(v -> onAction());
        // Scoped to this fragment, so the ViewModel is dropped with it.
        DataViewModel viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(DataViewModel.class);
        LiveData<? extends List<? extends DownloadItem>> items;
        // For example, ("poster", 0) watches the hot list, ("poster", 4) the genre collageKey,
        // ("splicing", any) the templates of collageKey, and any other shop type the category
        // list.
        if ("poster".equals(shopType) && collageType == 0) {
            // Collage type 0 is the poster page's hot list, where the position was taken.
            items = PosterFragment.observeHot(viewModel);
        } else if ("poster".equals(shopType)) {
            items = viewModel.observeGenresByName(collageKey);
        } else if ("splicing".equals(shopType)) {
            items = viewModel.observeTemplatesByName(collageKey);
        } else {
            items = viewModel.observeCategories();
        }
        items.observe(getViewLifecycleOwner(), list -> {
            // A null list or an out-of-range position keeps the previous item and view.
            if (list != null && position >= 0 && position < list.size()) {
                item = list.get(position);
                bind();
            }
        });
    }

    private void bind() {
        String localPath = getLocalPath();
        // The local file is shown only if it still exists on disk; state 2 with a deleted file
        // falls through to the remote image.
        if (item.getDownloadState() == 2 && !TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            Glide.with(this).load(new File(localPath)).into(preview);
            actionButton.setText(R.string.shop_detail_use);
        } else {
            Glide.with(this).load(DownloadPaths.getBasePath() + item.getFileName()).placeholder(R.drawable.shop_item_placeholder).into(preview);
            // While state is 1, the label shows the stored percentage, for example 40 for a
            // running job that reported 40.
            actionButton.setText(item.getDownloadState() == 1 ? getString(R.string.shop_progress, item.getProgress()) : getString(R.string.shop_detail_download));
        }
    }

    private void onAction() {
        // Taps before the list has arrived, or during a running download, do nothing.
        if (item == null || item.getDownloadState() == 1) {
            return;
        }
        if (item.getDownloadState() == 2) {
            // With no provider or handler registered, a tap on a downloaded item does nothing.
            ResultHandlerProvider provider = ResultHandlerRegistry.getProvider();
            if (provider != null && provider.getResultHandler() != null) {
                ResultHandler handler = provider.getResultHandler();
                // For example, a hot poster (collageType 0) of group "posterCollage3" asks for 3
                // photos; a genre page passes its own count unchanged.
                int photoCount = collageType;
                // A hot poster takes the photo count of its own group, "posterCollage" + count.
                if (photoCount == 0 && item.getGroupName() != null && item.getGroupName().startsWith("posterCollage")) {
                    photoCount = Integer.parseInt(item.getGroupName().substring("posterCollage".length()));
                }
                handler.selectImage(requireActivity(), shopType, photoCount, requestCode);
            }
            return;
        }
        if (!DensityUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured so the callback can still recognise this download after item has been replaced
        // by a fresh list row.
        DownloadItem downloading = item;
        downloading.setDownloadState(1);
        bind();
        // Observed with the view's lifecycle, so updates stop once the view is destroyed; a state
        // other than RUNNING or FAILED only triggers a rebind.
        DownLoadSingleFileWork.enqueue(requireContext(), downloading).observe(getViewLifecycleOwner(), workInfo -> {
            // Each save of the row replaces item with a fresh copy of it: the same item has the
            // same name.
            if (workInfo == null || !downloading.getName().equals(item.getName())) {
                return;
            }
            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                item.setProgress(workInfo.getProgress().getInt("key-download-progress", 0));
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                // Back to state 0, so the button offers the download again.
                item.setDownloadState(0);
                Toast.makeText(getContext(), R.string.shop_download_failed, Toast.LENGTH_SHORT).show();
            }
            bind();
        });
    }

    /**
     * The shown item's downloaded file, null before the item is known.
     */
    public String getLocalPath() {
        return item == null ? null : item.getLocalPath();
    }
}
