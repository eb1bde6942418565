package app.editor.style;

import androidx.fragment.app.Fragment;

/**
 * One page of the shop pager: its fragment and the group it shows (null for the hot page), with
 * the request code and intercept size the page is opened with.
 */
public class ShopGroup {
    private final Fragment fragment;
    private final String name;
    private final int requestCode;
    private final int interceptSize;

    public ShopGroup(Fragment fragment, String name, int requestCode, int interceptSize) {
        this.fragment = fragment;
        this.name = name;
        this.requestCode = requestCode;
        this.interceptSize = interceptSize;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getName() {
        return name;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getInterceptSize() {
        return interceptSize;
    }
}
