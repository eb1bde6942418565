package app.welnono;

import android.os.Bundle;

import callbacks.GroupClickListener;
import entity.StickerGroup;

/**
 * The home shop's sticker page: every sticker group of the shop database. Picking a group (or
 * its download button) hands it to the host activity's GroupClickListener, which opens it.
 */
public class AllPosterFragment extends ShopCoverFragment<StickerGroup> {

    public static AllPosterFragment newInstance(int backgroundType, boolean fromShop, boolean selectable, boolean fullScreen, String styleType) {
        AllPosterFragment fragment = new AllPosterFragment();
        fragment.setArguments(createArguments(backgroundType, styleType, -1, false, false, true, "", 0));
        return fragment;
    }

    @Override
    protected String getShopType() {
        return "sticker";
    }

    @Override
    protected void onPageReady() {
        show(viewModel.observeTagList());
    }

    @Override
    public void onStickerClick(StickerGroup group, int position) {
        if (getActivity() instanceof GroupClickListener) {
            ((GroupClickListener) getActivity()).onGroupClick(group);
        }
    }

    @Override
    public void onDownloadClick(StickerGroup group, int position) {
        onStickerClick(group, position);
    }
}
