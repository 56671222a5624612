package com.dravator.android.hive.views.components;

import android.content.Context;
import android.util.AttributeSet;

import com.dravator.android.hive.views.components.endlessRecycleView.EndlessRecyclerView;

/**
 * Recycler view that swaps itself with its empty view while the adapter has no items; the
 * EndlessRecyclerView does that already.
 */
public class EmptyRecyclerView extends EndlessRecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
