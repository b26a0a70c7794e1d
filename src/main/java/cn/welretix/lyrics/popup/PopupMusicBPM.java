/*
 * Bottom popup with a BubbleSeekBar for choosing a BPM. The constructor stores the value list, the
 * starting BPM and the listener. P() shows the starting value in a text view and passes the list's
 * first two values and the current BPM to the seek bar's configuration object. It then registers a
 * seek bar listener whose first callback forwards the progress to BpmChangeListener and updates
 * the text.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.welretix.lyrics.R;

import com.xw.repo.BubbleSeekBar;
import com.xw.repo.a;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupMusicBPM extends BasePopupWindow {

    /**
     * Only indices 0 and 1 are read, so the list must hold at least two values or get(1) throws
     * IndexOutOfBoundsException.
     */
    private List<Integer> bpmValues;
    /**
     * Holds only the initial value; it is not updated as the bar moves.
     */
    private int currentBpm;
    private BpmChangeListener listener;

    public PopupMusicBPM(Context context,List<Integer> values,int bpm,BpmChangeListener listener) {
        super(context);
        this.bpmValues = values;
        this.currentBpm = bpm;
        this.listener = listener;
        T(R.layout.popup_music_bpm);

    }

    @Override
    protected Animation C() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        return animation;
    }

    @Override
    protected Animation y() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void P(View view) {
        super.P(view);
        BubbleSeekBar seekBar = view.findViewById(R.id.seekbar);
        TextView bpmText = view.findViewById(R.id.bpm);
        // Concatenating with "" turns the int into text. Passing the int directly to setText would
        // treat it as a string resource id.
        bpmText.setText(""+currentBpm);

        a        configBuilder = seekBar.H();
        configBuilder.c(bpmValues.get(0));
        configBuilder.b(bpmValues.get(1));
        configBuilder.d(currentBpm);
        configBuilder.e();
        configBuilder.a();

        seekBar.R(new BubbleSeekBar.j() {
            @Override
            public void a(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Forwards the progress without checking fromUser, and the text view shows the
                // same value.
                listener.onBpmChanged(progress);
                bpmText.setText(""+progress);
            }

            @Override
            public void b(BubbleSeekBar seekBar, int progress, float progressFloat) {
            }

            @Override
            public void c(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }

    public interface BpmChangeListener{
        void onBpmChanged(int bpm);
    }
}
