/*
 * Keeps a process-wide stack of activities so they can all be finished in one call.
 * BaseApplication pushes each activity as it is created and removes it when destroyed. The static
 * stack is created lazily on the first push. finishAll finishes each non-null activity that is not
 * already finishing, then empties the stack.
 */
package cn.welretix.common;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static Stack<Activity> stack;

    private static class InstanceHolder {
        private static ActivityStack instance = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.instance;
    }

    private ActivityStack() {

    }

    /**
     * The catch still clears the stack, so a failure part-way through finishing leaves no stale
     * references behind.
     */
    public void finishAllSafely() {
        try {
            finishAll();
        } catch (Exception e) {
            stack.clear();
            e.printStackTrace();
        }
    }

    public void push(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        stack.add(activity);
    }

    public void finishActivity(Activity act) {
        if (act != null && !act.isFinishing()) {
            act.finish();
        }
    }

    public void finishAll() {
        for (int i = 0, size = stack.size(); i < size; i++) {
            if (null != stack.get(i)) {
                finishActivity(stack.get(i));
            }
        }
        stack.clear();
    }

    public void remove(Activity activity) {
        if (activity != null) {
            stack.remove(activity);
        }
    }
}
