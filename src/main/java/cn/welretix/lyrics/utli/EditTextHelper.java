package cn.welretix.lyrics.utli;

import android.view.inputmethod.EditorInfo;

/**
 * Each lyric line is one line of text: Enter moves on to the next line field instead of breaking
 * the line.
 */
public class EditTextHelper {

    public static void configure(PasteEditText editText) {
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
}
