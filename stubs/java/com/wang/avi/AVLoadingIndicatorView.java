// Stand-in for AVLoadingIndicatorView 2.x (com.wang.avi), written from this app's calls
// (SplashActivity, R.id.progressbar_indeterminate in activity_splash): a plain view whose show()
// makes it visible. No indicator is drawn.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
