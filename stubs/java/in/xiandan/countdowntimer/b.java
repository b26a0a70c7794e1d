// Stand-in for CountDownTimerSupport's OnCountDownTimerListener (shortened in.xiandan.countdowntimer.b).
package in.xiandan.countdowntimer;

public interface b {
    void b(long millisUntilFinished);

    void a();

    void onCancel();
}
