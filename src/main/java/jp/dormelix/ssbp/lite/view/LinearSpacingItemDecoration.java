package jp.dormelix.ssbp.lite.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap between the items of a horizontal coupon row: spacingPx after every item but the last.
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacingPx;

    public LinearSpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Counts from the layout state, so the last item gets no trailing gap. A view with no
        // position gets none either.
        int count = state.getItemCount();
        outRect.set(0, 0, position != RecyclerView.NO_POSITION && position < count - 1 ? spacingPx : 0, 0);
    }
}
