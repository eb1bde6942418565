package app.welnono;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import data.viewmodel.DataViewModel;
import entity.Genre;

/**
 * The home shop's poster page: the hot posters, or the posters of one collage group
 * ("posterCollage" + image size) picked in the poster strip.
 */
public class PosterFragment extends ShopCoverFragment<Genre> {
    private boolean isFirstLoad = true;

    public static PosterFragment newInstance(int backgroundType, boolean fromEditor, int selectPosition, String styleType,
                                             int requestCode, boolean fromOther, boolean isFirstLoad, boolean showAll,
                                             boolean gridMode, String groupName, int imageSize, boolean followSystem) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = createArguments(backgroundType, styleType, requestCode, fromEditor, showAll, gridMode, groupName, imageSize);
        bundle.putBoolean("key_is_first_load", isFirstLoad);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFirstLoad = getArguments().getBoolean("key_is_first_load", true);
        }
    }

    @Override
    protected String getShopType() {
        return "poster";
    }

    @Override
    protected void onPageReady() {
        if (isFirstLoad || TextUtils.isEmpty(groupName)) {
            loadHot();
        } else {
            loadGroup(groupName, imageSize);
        }
    }

    /**
     * Shows the favourite posters of every group.
     */
    public void loadHot() {
        groupName = "";
        imageSize = 0;
        if (getView() != null) {
            show(observeHot(viewModel));
        }
    }

    /**
     * The favourite posters of every group, in poster order; the detail screen finds a hot
     * poster by its position in this list.
     */
    static LiveData<List<Genre>> observeHot(DataViewModel viewModel) {
        return Transformations.map(viewModel.observeGenres(), genres -> {
            List<Genre> hot = new ArrayList<>();
            for (Genre genre : genres) {
                if (genre.isFavorite()) {
                    hot.add(genre);
                }
            }
            return hot;
        });
    }

    public void loadGroup(String groupName, int imageSize) {
        this.groupName = groupName;
        this.imageSize = imageSize;
        isFirstLoad = false;
        if (getView() != null) {
            show(viewModel.observeGenresByName(groupName));
        }
    }
}
