package com.dravator.android.hive.views.components.endlessRecycleView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLastElementReached on every scroll (including the ones RecyclerView reports after a
 * layout) that leaves the last item of the list visible. Callers guard against repeated calls.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            onLastElementReached();
        }
    }

    public abstract void onLastElementReached();
}
