/*
 * Base for the app's activities, giving them shared lifecycle and UI helpers. onCreate tints the
 * status bar through ImmersionBar and registers with BaseApplication; onDestroy dismisses dialogs
 * and unregisters. onResume refreshes the network token when 10 minutes have passed since it last
 * did. Title-bar helpers look up views by fixed ids and do nothing when the layout lacks them.
 * dispatchTouchEvent drops a second touch-down within 300 ms, and when a back listener exists it
 * turns a right swipe into "back" and a down swipe into mDownListener. A single reusable loading
 * dialog is shown and hidden on request.
 */
package com.evtator.smartpark_as;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.evtator.smartpark_as.dialog.AndroidLoadingDialog;
import com.evtator.smartpark_as.utils.NetWorkManager;

public class BaseActivity extends FragmentActivity {
    /**
     * Set once the right-swipe gesture fires. While true, events that reach the gesture branch of
     * dispatchTouchEvent return false instead of being dispatched.
     */
    public boolean isBack;
    /**
     * Set by setDefaultBackListener. While it is null, swipe-back detection is skipped entirely.
     */
    protected View.OnClickListener mBackListener = null;
    /**
     * Subclasses assign this. It fires at most once per touch gesture when the user drags
     * downward.
     */
    protected View.OnClickListener mDownListener = null;
    private AndroidLoadingDialog loadDialog;     //进度加载框
    private static String TAG = "BaseActivity";
    private VelocityTracker mVelocityTracker;
    private float xDown, xMove, yDown, yMove;
    /**
     * Right-swipe thresholds: more than 200 px to the right, less than 100 px vertical drift
     * either way, and vertical speed under 1000 px/s.
     */
    private static final int XDISTANCE_MIN = 200; // 滑动X的距离
    private static final int YDISTANCE_MIN = 100; // 滑动Y的距离
    private static final int YSPEED_MIN = 1000;
    /**
     * Read only in onCreate, so it must be set before super.onCreate runs for it to take effect.
     */
    public boolean mShowStatusBar = true;
    public boolean mShowTitleBar = false;
    AlertDialog mAlertDialog;
    private long lastActivityEnterTime;
    private ImmersionBar immersionBar;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // When the status bar is disabled, immersionBar stays null. setStatusBarColor and
        // setStatusBarTextColor then throw, so call them only when it is enabled.
        if (mShowStatusBar) {
             immersionBar = ImmersionBar.with(this);
             immersionBar.statusBarColor(R.color.title_blue).fitsSystemWindows(true).init();
        }
        // Registering finishes any earlier activity of the same class still held by
        // BaseApplication.
        BaseApplication.getInstance().addActivity(this);
    }

    protected ImmersionBar getImmersionBar(){
        return immersionBar;
    }
    protected void setStatusBarColor(String color){
        immersionBar.statusBarColor(color).init();
    }

    protected void setStatusBarTextColor(boolean isDark){
        immersionBar.statusBarDarkFont(isDark).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records the time. A later resume more than 600000 ms (10 min)
        // after the recorded time refreshes the token and restarts the clock. E.g. resumes at 0,
        // 11 and 15 minutes refresh only at 11.
        if (lastActivityEnterTime == 0) {
            lastActivityEnterTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastActivityEnterTime > 1000 * 60 * 10) {
                lastActivityEnterTime = System.currentTimeMillis();
                NetWorkManager.refreshToken();
            }
        }
    }

    public void initTitleBar(int titleId) {
        setTitleText(titleId);
        setDefaultBackListener();
    }

    public void initTitleBar(String title) {
        setTitleText(title);
        setDefaultBackListener();
    }

    /**
     * Replaces any dialog still showing with a new one, padded with blank lines, that closes
     * itself after 2000 ms. new Handler() binds to the calling thread's looper, so call this on
     * the main thread.
     */
    public void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\n" + msg + "\n");
        builder.setCancelable(true);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // The timer holds this exact dialog, so a newer dialog stored in mAlertDialog is not
        // closed by an older timer.
        final AlertDialog dialog = mAlertDialog;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * If the layout has no back_img view, this returns without setting mBackListener, which also
     * leaves swipe-back disabled.
     */
    private void setDefaultBackListener() {
        ImageView btn = (ImageView) findViewById(R.id.back_img);
        if (btn == null)
            return;
        btn.setVisibility(View.VISIBLE);
        mBackListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        btn.setOnClickListener(mBackListener);
    }

    /**
     * toast
     *
     * @param msg 内容
     */
    public void reportToast(String msg) {
        // Skipped once the activity is finishing or destroyed. The toast uses the application
        // context, not this activity.
        if (checkActivityFinish()) {
            return;
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置标题
     *
     * @param titleId
     */
    public void setTitleText(int titleId) {
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setText(titleId);
            title.setVisibility(View.VISIBLE);
        }
        setDefaultBackListener();
    }

    public void setTitleText(String titleStr) {
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setText(titleStr);
            title.setVisibility(View.VISIBLE);
        }
        setDefaultBackListener();
    }

    public void setTitleBackground(Drawable drawable) {
        LinearLayout titleBarLayout = (LinearLayout) findViewById(R.id.titlebar);
        if (titleBarLayout != null) {
            titleBarLayout.setBackground(drawable);
            titleBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, this targets the next_img view, the same one
     * setTitleNextImageBtnClickListener uses.
     */
    public void setTitleBackImageBtnClickListener(int resId, View.OnClickListener listener) {
        ImageView nextImage = (ImageView) findViewById(R.id.next_img);
        if (nextImage != null) {
            nextImage.setImageResource(resId);
            nextImage.setVisibility(View.VISIBLE);
            nextImage.setOnClickListener(listener);
        }
    }

    /**
     * Targets the next_text view, the same one setTitleNextBtnClickListener uses.
     */
    public void setTitleBackBtnClickListener(String nextStr, View.OnClickListener listener) {
        TextView nextText = (TextView) findViewById(R.id.next_text);
        if (nextText != null) {
            nextText.setText(nextStr);
            nextText.setVisibility(View.VISIBLE);
            nextText.setOnClickListener(listener);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE, not a boolean.
     */
    public void setTitleBackImageBtnVisible(int invisible) {
        ImageView nextImage = (ImageView) findViewById(R.id.next_img);
        if (nextImage != null) {
            nextImage.setVisibility(invisible);
        }
    }

    public void setTitleBackBtnVisible(int invisible) {
        TextView nextText = (TextView) findViewById(R.id.next_text);
        if (nextText != null) {
            nextText.setVisibility(invisible);
        }
    }

    public void setTitleNextImageBtnClickListener(int resId, View.OnClickListener listener) {
        ImageView nextImage = (ImageView) findViewById(R.id.next_img);
        if (nextImage != null) {
            nextImage.setImageResource(resId);
            nextImage.setVisibility(View.VISIBLE);
            nextImage.setOnClickListener(listener);
        }
    }

    public void setTitleNextBtnClickListener(String nextStr, View.OnClickListener listener) {
        TextView nextText = (TextView) findViewById(R.id.next_text);
        if (nextText != null) {
            nextText.setText(nextStr);
            nextText.setVisibility(View.VISIBLE);
            nextText.setOnClickListener(listener);
        }
    }

    public void setTitleNextImageBtnVisible(int invisible) {
        ImageView nextImage = (ImageView) findViewById(R.id.next_img);
        if (nextImage != null) {
            nextImage.setVisibility(invisible);
        }
    }

    public void setTitleNextBtnVisible(int invisible) {
        TextView nextText = (TextView) findViewById(R.id.next_text);
        if (nextText != null) {
            nextText.setVisibility(invisible);
        }
    }

    /**
     * Same as the two-argument version, but also sets whether the text view accepts clicks.
     */
    public void setTitleNextBtnClickListener(String nextStr, View.OnClickListener listener,
            boolean enable) {
        TextView nextText = (TextView) findViewById(R.id.next_text);
        if (nextText != null) {
            nextText.setText(nextStr);
            nextText.setVisibility(View.VISIBLE);
            nextText.setOnClickListener(listener);
            nextText.setEnabled(enable);
        }
    }

    /**
     * 获取屏幕宽
     *
     * @return
     */
    public int screenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public int screenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        // Returns 0 when the platform's status_bar_height dimension cannot be found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Swipe-back needs at least two distinct positive X distances, so one large jump in a single
     * move event does not count as a swipe.
     */
    private int moveNoZeroCount = 0; // 滑动过程中X轴位移变化不为0的次数
    private int moveLastDistanceX = 0; // 上一次滑动X轴的位移
    /**
     * Reset on every ACTION_DOWN, so the down listener can fire again on the next gesture.
     */
    private boolean mDownFired = false; // 本次滑动是否已触发向下监听

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        BaseApplication.getInstance().removeActivity(this);
    }

    private LinearLayout mLayoutContent;      //内容区Layout容器
    private boolean mMoveBackEnable = true;   //是否识别滑动返回
    /**
     * Touches inside this view's visible rectangle skip gesture recognition and go straight to
     * normal dispatch.
     */
    private View mTouchUnDealView = null;//不需要识别触摸事件的view

    public void setMoveBackEnable(boolean isOpen) {
        mMoveBackEnable = isOpen;
    }

    public void setTouchUnDealView(View view) {
        mTouchUnDealView = view;
    }

    private long mLastClickTime = 0;

    /**
     * Returns true when called within 300 ms of the last accepted call. The timestamp updates only
     * on accepted calls, so taps at 1000, 1200 and 1350 ms are accepted, rejected and accepted
     * (350 ms after 1000). A negative gap counts as accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 <= timeD && timeD <= 300) {
            return true;
        } else {
            mLastClickTime = time;
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch-down rejected by isFastDoubleClick is consumed here and never reaches any view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) {
            return true;
        }
        if (mBackListener != null && mMoveBackEnable) {
            if (mTouchUnDealView != null) {
                Rect rect = new Rect();
                mTouchUnDealView.getGlobalVisibleRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return super.dispatchTouchEvent(event);
                }
            }
            // The tracker must get every event before getScrollVelocity or recycleVelocityTracker
            // use it; it is created lazily here.
            createVelocityTracker(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                yDown = event.getRawY();
                moveNoZeroCount = 0;
                moveLastDistanceX = 0;
                mDownFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                yMove = event.getRawY();
                // 滑动的距离
                int distanceX = (int)(xMove - xDown);
                int distanceY = (int)(yMove - yDown);
                // 记录滑动过程中X轴有多少次位移不为0
                if (distanceX > 0) {
                    if (moveLastDistanceX != distanceX) {
                        moveNoZeroCount = moveNoZeroCount + 1;
                    }
                    moveLastDistanceX = distanceX;
                }
                // 获取顺时速度
                int xSpeed = getScrollVelocity();
                // E.g. down at (100,500), move to (350,540): distanceX 250 > 200, distanceY 40
                // within ±100. With a slow vertical speed and a count above 1, this runs the back
                // listener, which by default finishes the activity.
                if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN && xSpeed < YSPEED_MIN && moveNoZeroCount > 1) {
                    isBack = true;
                    mBackListener.onClick(null);
                }
                // 向下滑动
                if (!mDownFired && distanceY > 50 && distanceX < 30 && distanceX > -30) {
                    if (mDownListener != null) {
                        mDownFired = true;
                        mDownListener.onClick(null);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                xDown = 0;
                yDown = 0;
                // Releases the tracker at the end of each gesture; the next event obtains a new
                // one.
                recycleVelocityTracker();
                break;
            }
            if (isBack) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 创建滑动监听
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收内存
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取纵向的滑动速度
     *
     * @return
     */
    private int getScrollVelocity() {
        // Units of 1000 make the velocity pixels per second. Only the vertical component is
        // returned, as an absolute value.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    public void hideProgressDialog() {
        if (checkActivityFinish()) {
            return;
        }
        if (loadDialog != null) {
            // Dismisses even after state has been saved. The instance is kept so the next show
            // reuses it.
            loadDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * onTouchOutside applies only when the dialog is first created. Later calls reuse the instance
     * with its original setting.
     */
    public void showProgressDialog(boolean onTouchOutside) {
        if (checkActivityFinish() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (loadDialog == null) {
            loadDialog = new AndroidLoadingDialog();
            loadDialog.setHintMsg("加载中");
            loadDialog.setOnTouchOutside(onTouchOutside);
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        } else {
            // Removes the existing dialog fragment before showing it again under the same tag.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(loadDialog);
            ft.commit();
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        }
    }

    public void showProgressDialog() {
        if (checkActivityFinish() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (loadDialog == null) {
            loadDialog = new AndroidLoadingDialog();
            loadDialog.setHintMsg("加载中");
            loadDialog.setOnTouchOutside(false);
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(loadDialog);
            ft.commit();
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        }
    }

    /**
     * Activity是否已经被回收
     * 
     * @return
     */
    public boolean checkActivityFinish() {
        // Before API 21 isDestroyed is unavailable, so only isFinishing is checked there.
        if (isFinishing())
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return isDestroyed();
        return false;
    }
}
