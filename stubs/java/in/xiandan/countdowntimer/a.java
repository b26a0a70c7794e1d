// Stand-in for CountDownTimerSupport (shortened in.xiandan.countdowntimer.a): a pausable countdown ticking on the main Looper.
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class a {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long millisInFuture;
    private final long interval;
    private long remaining;
    private long endTime;
    private boolean running;
    private boolean paused;
    private b listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining = Math.max(0, endTime - SystemClock.uptimeMillis());
            if (listener != null) {
                listener.b(remaining);
            }
            if (remaining == 0) {
                finish(false);
            } else {
                handler.postDelayed(this, Math.min(interval, remaining));
            }
        }
    };

    public a(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        remaining = millisInFuture;
    }

    public void n(b listener) {
        this.listener = listener;
    }

    public void o() {
        if (!running) {
            running = true;
            paused = false;
            endTime = SystemClock.uptimeMillis() + remaining;
            handler.post(tick);
        }
    }

    public void j() {
        if (running) {
            handler.removeCallbacks(tick);
            remaining = i();
            running = false;
            paused = true;
        }
    }

    public void k() {
        if (paused) {
            o();
        }
    }

    public void p() {
        if (running || paused) {
            handler.removeCallbacks(tick);
            finish(true);
        }
    }

    public long i() {
        return running ? Math.max(0, endTime - SystemClock.uptimeMillis()) : remaining;
    }

    private void finish(boolean cancel) {
        running = false;
        paused = false;
        remaining = millisInFuture;
        if (listener != null) {
            if (cancel) {
                listener.onCancel();
            } else {
                listener.a();
            }
        }
    }
}
