/*
 * Limits an EditText by a weighted length where each character in U+4E00–U+9FA5 counts 2 and
 * anything else 1. Input failing RegexUtils.isZh goes to the RejectCallback and is dropped.
 * Accepted input is weighed with the text that stays outside the replaced range. It passes whole
 * when the total fits, otherwise a toast shows and the input is cut.
 */
package cn.welretix.lyrics.utli;

import android.text.InputFilter;
import android.text.Spanned;

import cn.welretix.common.util.ToastUtil;

import com.blankj.utilcode.util.RegexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中文长度输入过滤 —— 一个汉字计 2 个有效字符
 *
 * 通过 {@link #maxLength} 限制总长度（其他字符 1 + 中文 2）。
 * 输入未通过 {@code RegexUtils.isZh} 校验时拒绝，并回调 {@link RejectCallback}。
 */
public class ChineseLengthFilter implements InputFilter {
    // 中文字符
    private String chinesePattern = "[\\u4e00-\\u9fa5]";
    // 总长度
    private int maxLength;

    /**
     * filter calls this without a null check, so a callback must be supplied.
     */
    private RejectCallback rejectListener;

    public ChineseLengthFilter(int maxLength, RejectCallback rejectCallback) {
        this.maxLength = maxLength;
        this.rejectListener = rejectCallback;
    }

    /**
     * The pattern has no groups, so groupCount() is 0 and each match adds exactly 1.
     */
    private int countChineseChars(String content) {
        Pattern r = Pattern.compile(chinesePattern);
        int length = 0;
        Matcher m = r.matcher(content);
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                length += 1;
            }
        }
        return length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!RegexUtils.isZh(source.toString())) {
            rejectListener.onRejected(source.toString());
            return "";
        }
        // 已有内容的长度（不含将被替换的 dstart..dend）
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        // Length plus the Chinese count gives the weight: "你好a" is 3 + 2 = 5.
        int destCount = kept.length() + countChineseChars(kept);
        // 需要添加的字符数量
        int sourceCount = source.toString().length() + countChineseChars(source.toString());

        // 没超出限制则正常输入
        if (destCount + sourceCount <= maxLength) {
            return source;
        }
        //超过最大数量时截取可添加的部分
        ToastUtil.showText(String.format("限制最多输入为%s个字", maxLength / 2));
        // Halves the remaining budget into a character count: maxLength 10 and destCount 6 keep
        // the first 2 characters of source.
        return source.toString().substring(0, (maxLength - destCount) / 2);
    }



    public interface RejectCallback {
        void onRejected(String reason);
    }
}
