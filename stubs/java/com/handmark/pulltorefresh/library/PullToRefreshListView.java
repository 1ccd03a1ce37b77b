/* Stand-in for the handmark pull-to-refresh library (com.handmark.pulltorefresh, not served as a jar): this app only declares a field of this type. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullToRefreshListView extends LinearLayout {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
