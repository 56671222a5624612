package com.dravator.android.hive.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button with an on/off state. The "on" state adds state_checked to the drawable state, so
 * a selector in src or background shows one drawable per state.
 */
public class MultiStateButton extends ImageButton {

    private static final int[] STATE_ON = {android.R.attr.state_checked};

    private boolean state;

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setState(boolean state) {
        this.state = state;
        refreshDrawableState();
    }

    /**
     * @return the new state
     */
    public boolean toggleState() {
        setState(!state);
        return state;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (state) {
            mergeDrawableStates(drawableState, STATE_ON);
        }
        return drawableState;
    }
}
