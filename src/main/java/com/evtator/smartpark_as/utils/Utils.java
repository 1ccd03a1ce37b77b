package com.evtator.smartpark_as.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

public class Utils {

    /** makes the app context known to the helpers (blankj's ConvertUtils ...) */
    public static void init(Context context) {
        com.blankj.utilcode.util.Utils.init((Application) context.getApplicationContext());
    }

    /** Moves root up while the soft keyboard would cover btn, and back when it hides. */
    public static void keepLoginBtnNotOver(final LinearLayout root, final Button btn) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.bottom;
                if (hidden > root.getRootView().getHeight() / 4) {
                    int[] location = new int[2];
                    btn.getLocationInWindow(location);
                    int over = location[1] + btn.getHeight() - visible.bottom;
                    if (over > 0) root.scrollTo(0, root.getScrollY() + over);
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
