package app.welnono;

import android.os.Bundle;
import android.text.TextUtils;

import entity.Template;

/**
 * The home shop's splicing page: the splicing covers of one group ("splicingCollage" + image
 * size) picked in the splicing strip.
 */
public class SplicingFragment extends ShopCoverFragment<Template> {

    public static SplicingFragment newInstance(int backgroundType, String groupName, boolean fromEditor, int selectPosition,
                                               int imageSize, String styleType, int requestCode, boolean showAll, boolean gridMode) {
        SplicingFragment fragment = new SplicingFragment();
        fragment.setArguments(createArguments(backgroundType, styleType, requestCode, fromEditor, showAll, gridMode, groupName, imageSize));
        return fragment;
    }

    @Override
    protected String getShopType() {
        return "splicing";
    }

    @Override
    protected void onPageReady() {
        if (!TextUtils.isEmpty(groupName)) {
            startDownload(groupName, imageSize, true);
        }
    }

    /**
     * Shows the covers of groupName. Without reload, asking for the group already shown changes
     * nothing.
     */
    public void startDownload(String groupName, int imageSize, boolean reload) {
        if (!reload && groupName.equals(this.groupName)) {
            return;
        }
        this.groupName = groupName;
        this.imageSize = imageSize;
        if (getView() != null) {
            show(viewModel.observeTemplatesByName(groupName));
        }
    }
}
