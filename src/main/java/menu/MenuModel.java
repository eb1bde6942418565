package menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a menu list and which one is selected. A selection marks the entry selected
 * (status 8) and the others plain, tells the list which rows changed and tells the select
 * listener; select(-1) only clears the selection.
 */
public class MenuModel {

    /**
     * The list showing the menu; told of every change of the entries.
     */
    public interface MenuListener {
        void onItemChanged(int position);

        void onDataChanged();

        void onItemRangeRemoved(int positionStart, int itemCount);

        void onItemRangeInserted(int positionStart, int itemCount);

        void onItemMoved(int fromPosition, int toPosition);
    }

    /**
     * Told when the user selects an entry.
     */
    public interface OnSelectListener {
        void onMenuSelected(int position, Layer layer);
    }

    private final List<Layer> layers = new ArrayList<>();
    private MenuListener menuListener;
    private OnSelectListener selectListener;

    public MenuModel(List<Layer> layers) {
        this.layers.addAll(layers);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void select(int position) {
        for (int i = 0; i < layers.size(); i++) {
            int status = i == position ? 8 : 0;
            if (layers.get(i).getStatus() != status) {
                layers.get(i).setStatus(status);
                if (menuListener != null) menuListener.onItemChanged(i);
            }
        }
        if (position >= 0 && position < layers.size() && selectListener != null) {
            selectListener.onMenuSelected(position, layers.get(position));
        }
    }

    public Layer get(int position) {
        return layers.get(position);
    }

    public int size() {
        return layers.size();
    }
}
