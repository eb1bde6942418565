package util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a linear list: space between neighbours, edgeSpace before the
 * first and after the last item (-1 for the same as space).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edgeSpace;

    public SpacingItemDecoration(int space, int edgeSpace) {
        this.space = space;
        this.edgeSpace = edgeSpace == -1 ? space : edgeSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        boolean horizontal = !(parent.getLayoutManager() instanceof LinearLayoutManager)
                || ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        int before = position == 0 ? edgeSpace : space / 2;
        int after = position == count - 1 ? edgeSpace : space - space / 2;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
