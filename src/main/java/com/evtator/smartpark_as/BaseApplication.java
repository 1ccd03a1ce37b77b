/*
 * Application class that exposes itself through a static instance set in onCreate. It keeps a
 * stack of live activities that BaseActivity adds to in onCreate and removes from in onDestroy.
 * The stack can be read for the newest entry or finished and cleared all at once. It also shows
 * error toasts for network and data failures.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evtator.smartpark_as.utils.MyLog;

import java.util.Stack;

public class BaseApplication extends Application {
    private String Tag = "BaseApplication";
    private Stack<Activity> activityStack;
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // MyLog.delFiles runs before the instance is published, so getInstance returns null until
        // this onCreate completes.
        MyLog.delFiles();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Creates the stack on first use. Earlier entries of the same runtime class are removed and
     * finished before the new activity goes on top. Classes are compared by name, so a subclass
     * counts as a different class.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity_i = activityStack.get(i);
            String name = activityStack.get(i).getClass().toString();
            if (activity.getClass().toString().equals(name)) {
                activityStack.remove(activity_i);
                activity_i.finish();
            }
        }
        activityStack.add(activity);
    }

    /**
     * Does nothing for null or for an activity not in the stack.
     */
    public void removeActivity(Activity activity) {
        if (activity != null && activityStack != null && !activityStack.isEmpty()) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
            }
        }
    }

    /**
     * Returns the most recently added activity still in the stack, or null when the stack is empty
     * or not yet created.
     */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Finishes every activity, then empties the stack. Their removeActivity calls from onDestroy
     * come later and find nothing to remove.
     */
    public void clearAllActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            int count = activityStack.size();
            for (int i = 0; i < count; i++) {
                if (activityStack.get(i) != null) {
                    activityStack.get(i).finish();
                }
            }
        }
        if (activityStack != null) {
            activityStack.clear();
        }
    }

    public void returnToLogin(Activity myActivity) {
        Toast.makeText(myActivity, "获取数据失败，请重新登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Always returns true after showing the toast.
     */
    public boolean showNetWorkFailed(Activity myActivity){
        Log.d(Tag,"showNetWorkFailed");
        Toast.makeText(myActivity, "获取数据失败！", Toast.LENGTH_SHORT).show();
        return true;
    }

    public void showNetDataFailedTip(Context context){
        Log.d(Tag,"showNetDataFailedTip");
        Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
    }

    public void showErrorTip(Context context,String msg){
        Log.d(Tag,"showErrorTip");
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
