package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the LRecyclerView library, which no registry serves: a RecyclerView that keeps the
 * load-more state its callers set. It has no refresh header or load-more footer.
 */
public class LRecyclerView extends RecyclerView {
    private boolean loadMoreEnabled = true;
    private boolean noMore;
    private boolean refreshing = true;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    // Ends the refresh that produced pageSize rows.
    public void refreshComplete(int pageSize) {
        refreshing = false;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        refreshing = false;
    }
}
