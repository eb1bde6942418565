/*
 * Shows the stickers of one group in a grid and starts their downloads on tap. newInstance packs
 * the four settings into the arguments, and onCreate reads them back. onViewCreated builds the
 * page and observes the group's stickers from DataViewModel, passing each new list to the adapter.
 * If a list comes back empty, it asks once for the group to be fetched; taps come back through
 * onItemClick.
 */
package fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork;

import app.adapter.ImageGridAdapter;
import app.ui.listener.ItemListener;
import data.viewmodel.DataViewModel;
import entity.StickerItem;
import listener.PosterDialogListener;
import photoeditor.plus.nuts.R;
import util.DensityUtils;

/**
 * One sticker group's stickers in a four-column grid, with the group name as title when asked
 * for. Tapping a sticker that is not downloaded yet downloads it (not in preview); the back
 * button dismisses the page through the host's PosterDialogListener.
 */
public class DetailFragment extends Fragment implements ItemListener {
    /**
     * A value of 0 gives a white page with a black title; any other value gives a black page with
     * a white title.
     */
    private int backgroundType;
    private String groupName;
    private boolean isPreview;
    private boolean showTitle;
    /**
     * Set once the group fetch has been queued, so later empty lists do not queue it again. It is
     * not kept in the arguments, so a recreated fragment starts with false and may queue the fetch
     * once more.
     */
    private boolean listRequested;

    public static DetailFragment newInstance(int backgroundType, String groupName, boolean isPreview, boolean showTitle) {
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads; a mismatched key would fall back to the
        // defaults there without any error.
        bundle.putInt("key-background-type", backgroundType);
        bundle.putString("key-group-name", groupName);
        bundle.putBoolean("key_is_preview", isPreview);
        bundle.putBoolean("key_show_title", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment needs them set, as
        // newInstance does.
        Bundle args = requireArguments();
        backgroundType = args.getInt("key-background-type", 0);
        groupName = args.getString("key-group-name");
        isPreview = args.getBoolean("key_is_preview", false);
        showTitle = args.getBoolean("key_show_title", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_group_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean dark = backgroundType != 0;
        view.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        TextView title = view.findViewById(R.id.sticker_group_title);
        title.setText(groupName);
        title.setTextColor(dark ? Color.WHITE : Color.BLACK);
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.sticker_group_back).setOnClickListener(v -> {
            if (getActivity() instanceof PosterDialogListener) {
                ((PosterDialogListener) getActivity()).onPosterDismissed();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.sticker_group_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ImageGridAdapter adapter = new ImageGridAdapter(getContext(), Glide.with(this), true);
        // Each cell is a quarter of the screen width so four fill a row; for example, a
        // 1080-pixel-wide screen gives 270-pixel cells.
        adapter.setImageSize(getResources().getDisplayMetrics().widthPixels / 4);
        adapter.setOnImageClickListener(this);
        recyclerView.setAdapter(adapter);
        // The view model is scoped to this fragment, and the observer to the view's lifecycle. The
        // observer stops when the view is destroyed, and a new one is added on each onViewCreated.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(DataViewModel.class)
                .observeArtistsByName(groupName)
                .observe(getViewLifecycleOwner(), stickers -> {
                    adapter.setItems(stickers);
                    // The sync stores groups without their stickers: the group work fetches the
                    // group's list and stickers, which this list then shows.
                    if (stickers.isEmpty() && !listRequested) {
                        listRequested = true;
                        DownLoadStickerWork.enqueueGroup(requireContext(), groupName);
                    }
                });
    }

    @Override
    public void onItemClick(StickerItem item) {
        // Preview pages ignore taps, and a sticker already downloaded needs no download.
        if (isPreview || item.isDownloaded()) {
            return;
        }
        // Without a network, the tap only shows a short message and queues nothing.
        if (!DensityUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The worker saves the sticker as downloaded, which the observed list then shows.
        DownLoadSingleFileWork.enqueue(requireContext(), item);
    }
}
