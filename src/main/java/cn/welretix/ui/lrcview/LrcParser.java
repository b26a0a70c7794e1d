/*
 * Turns LRC-format lyric text into timed lines sorted by start time, reading the timestamp tags at
 * the start of each row.
 */
package cn.welretix.ui.lrcview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser {
    /**
     * Matches "[mm:ss]" with an optional fraction after "." or ":"; minutes take any digit count,
     * seconds one or two, so tags such as "[ar:...]" never match.
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public static List<LrcLine> parse(String lrc) {
        List<LrcLine> lines = new ArrayList<>();
        if (lrc == null) {
            return lines;
        }
        for (String row : lrc.split("\\r?\\n")) {
            Matcher m = TAG.matcher(row.trim());
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags packed back to back at the start of the trimmed row count;
            // "[00:10][00:20]Hi" gives two lines sharing "Hi", a row without a leading tag gives
            // none.
            while (m.find() && m.start() == end) {
                long ms = 0;
                if (m.group(3) != null) {
                    String f = m.group(3);
                    // Scales the fraction by its digit count, so "[01:02.5]" gives 60000 + 2000 +
                    // 500 = 62500 ms.
                    ms = Long.parseLong(f) * (f.length() == 1 ? 100 : f.length() == 2 ? 10 : 1);
                }
                times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + ms);
                end = m.end();
            }
            String text = row.trim().substring(end).trim();
            for (long time : times) {
                lines.add(new LrcLine(time, text));
            }
        }
        // The sort is stable, so equal times keep their input order.
        Collections.sort(lines, Comparator.comparingLong(LrcLine::getTime));
        return lines;
    }
}
