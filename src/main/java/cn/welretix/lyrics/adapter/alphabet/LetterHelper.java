package cn.welretix.lyrics.adapter.alphabet;

import java.text.Collator;
import java.util.Locale;

/**
 * Turns each Chinese character into the upper-case initial of its pinyin by finding, in Chinese
 * collation order, the first character of that initial it does not sort before. Other characters
 * are kept, upper-cased.
 */
public class LetterHelper {
    private static final String BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            builder.append(c >= '\u4e00' && c <= '\u9fa5' ? initial(c) : Character.toUpperCase(c));
        }
        return builder.toString();
    }

    private char initial(char c) {
        for (int i = BOUNDS.length() - 1; i >= 0; i--) {
            if (collator.compare(String.valueOf(c), String.valueOf(BOUNDS.charAt(i))) >= 0) {
                return LETTERS.charAt(i);
            }
        }
        return '#';
    }
}
