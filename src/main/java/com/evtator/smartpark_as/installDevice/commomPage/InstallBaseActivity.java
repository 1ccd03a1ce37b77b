/*
 * Base activity adding shared touch handling, slide transitions and loading dialogs.
 * dispatchTouchEvent filters repeated taps through isFastDoubleClick. When a subclass sets
 * mBackListener and swipe-back is enabled, it also turns a rightward or downward drag into a call
 * of mBackListener or mDownListener, using a VelocityTracker per gesture. startActivityForResult
 * and onBackPressed add matching slide animations. Two independent progress dialogs are available:
 * a fragment-based loader and a plain wait dialog.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.dialog.AndroidLoadingDialog;

public class InstallBaseActivity extends Activity {
    public boolean mBusyState = false;
    private boolean mMoveBackEnable = true;
    private View mTouchUnDealView = null;
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through.
     */
    long mLastClickTime = 0;
    //右滑返回上一级或用下滑动作退出本级
    protected View.OnClickListener mBackListener = null;
    protected View.OnClickListener mDownListener = null;

    public void setMoveBackEnable(boolean enable){
        mMoveBackEnable = enable;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    public void setTouchUnDealView(View view){
        mTouchUnDealView = view;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);
    }

    /**
     * A tap within 300 ms of the last accepted one is rejected without moving mLastClickTime. For
     * example, after an accepted tap at 1000, a tap at 1200 is dropped and one at 1350 passes. A
     * negative gap, from a clock set back, counts as a new tap.
     */
    public boolean isFastDoubleClick()
    {

        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - mLastClickTime;
        if(timeD>=0 && timeD <= 300)
        {
            return true;
        }
        else
        {
            mLastClickTime = currentTime;
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // Returning true consumes the ACTION_DOWN so no view sees it, while later events of
            // that gesture still pass through.
            if(isFastDoubleClick())
                return true;
        }
        if(mBackListener!=null && mMoveBackEnable){
            //不响应back的区域
            if(mTouchUnDealView != null){
                Rect noBackViewRect = new Rect();
                mTouchUnDealView.getGlobalVisibleRect(noBackViewRect);
                if(noBackViewRect.contains((int)ev.getX(), (int)ev.getY()))
                {
                    return super.dispatchTouchEvent(ev);
                }
            }

            createVelocityTracker(ev);
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    xDown = ev.getRawX();
                    yDown = ev.getRawY();
                    // Reset on each new gesture so one drag fires at most one listener.
                    mSwipeHandled = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    xMove = ev.getRawX();
                    yMove = ev.getRawY();
                    int distanceX = (int) (xMove - xDown);
                    int distanceY = (int) (yMove - yDown);
                    int ySpeed = getScrollVelocity();
                    // Back fires when the finger has moved more than 80 px right, stays within
                    // ±100 px vertically, and moves slower than 1000 px/s vertically. It fires
                    // at most once per gesture.
                    if(!mSwipeHandled && distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN &&
                            distanceY> -YDISTANCE_MIN && ySpeed < YSPEED_MIN){
                        isBack = true;
                        mSwipeHandled = true;
                        mBackListener.onClick(null);
                    }
                    // A downward swipe is more than 50 px down with under 30 px of sideways drift.
                    // It is skipped once the back swipe has fired in the same gesture.
                    if(!mSwipeHandled && distanceY > 50 && distanceX < 30 && distanceX > -30){
                        if(mDownListener != null) {
                            mSwipeHandled = true;
                            mDownListener.onClick(null);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    xDown = 0;
                    yDown = 0;
                    // The tracker is recycled only on ACTION_UP. After a cancel it stays alive and
                    // keeps collecting moves into the next gesture.
                    recycleVelocityTracker();
                    break;
                default:
                    break;
            }
            // isBack is never reset in this class. Once a back swipe fires, every later event
            // reaching this branch returns false without being dispatched to the views.
            if(isBack == true)
                return false;
            else
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    private VelocityTracker mVelocityTracker;
    private float xDown;
    private float yDown;
    private float xMove;
    private float yMove;
    public boolean isBack;
    private boolean mSwipeHandled = false;
    private static final int XDISTANCE_MIN = 80;
    private static final int YDISTANCE_MIN = 100;
    private static final int YSPEED_MIN = 1000;

    private void createVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getScrollVelocity() {
        // Units of 1000 give pixels per second, the unit YSPEED_MIN is compared in.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);

    }

    protected void reportToast(int strID){
        reportToast(this.getResources().getString(strID));
    }
    protected void reportToast(String strTips){
        Toast.makeText(this, strTips, Toast.LENGTH_SHORT).show();
    }
    protected void reportFilePermissonToast(){
        String tips = getResources().getString(R.string.error_save_file_tip);
        reportToast(tips);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.slide_in_left,R.animator.slide_out_right);
    }

    private AndroidLoadingDialog loadDialog;
    private Dialog mWaitDialog = null;

    /**
     * Dismisses only the fragment loader; the wait dialog from showProgressDialog(boolean) is left
     * alone.
     */
    public void hideProgressDialog() {
        if (checkActivityFinish()) {
            return;
        }
        if (null != loadDialog) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    public void showErrorTip(int strId){
    }

    public void showErrorTip(String strMsg){
    }

    public void showProgressDialog(String msg) {
        // Showing a DialogFragment after state is saved throws, so the call is dropped in that
        // case or while the activity is going away.
        if(  checkActivityFinish() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getFragmentManager().isStateSaved())){
            return;
        }
        if (msg.equalsIgnoreCase("")) {
            msg = "加载中";
        }
        if (loadDialog == null) {
            loadDialog = new AndroidLoadingDialog();
            loadDialog.setHintMsg(msg);
            loadDialog.setOnTouchOutside(false);
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        } else {
            // A reused loader is removed first so that show can add it again, with the new hint,
            // under the same tag.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(loadDialog);
            ft.commit();
            loadDialog.setHintMsg(msg);
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        }
    }

    public boolean checkActivityFinish(){
        if(isFinishing())
            return true;
        // isDestroyed is consulted only on API 21 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(isDestroyed())
                return true;
        }
        return false;
    }

    public void  showProgressDialog(boolean btnCancel){
        // Only the first call builds and shows the dialog. mWaitDialog is never cleared here, so
        // later calls do nothing.
        if(mWaitDialog == null){
            mWaitDialog = new Dialog(this, R.style.new_circle_progress);
            mWaitDialog.setContentView(R.layout.dialog_wait);
            mWaitDialog.setCancelable(btnCancel);
            mWaitDialog.show();
        }
    }
}
