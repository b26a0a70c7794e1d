/*
 * Stateless helpers over LyricParagraphArrBean lists, plus a daily SMS counter kept in KvStore.
 * The lyric helpers walk each paragraph's SeqArr lines to join them, count them or test their lock
 * flags. getChannelId reads a manifest meta-data value. checkSmsQuota and incrementSmsCount share
 * the "send_sms_time" and "send_sms" keys. The two formatters turn codes into Chinese labels.
 */
package cn.welretix.lyrics.utli;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.storage.KvStore;

import com.blankj.utilcode.util.TimeUtils;

import java.util.List;

/**
 * 歌词文本工具类 -- 提供渠道号读取、歌词拼接/计数、段落名称转中文、发送短信次数检查等辅助功能
 */
public class LyricTextUtils {

    /**
     * An empty SeqArr gives true. The loop stops at the first unlocked line, and a null SeqArr
     * throws in the for-each.
     */
    public static boolean isAllLocked(LyricParagraphArrBean lyricParagraphArrBean) {
        boolean isAllLock = true;
        for (LyricParagraphArrBean.SeqArrBean seqArrBean : lyricParagraphArrBean.getSeqArr()) {
            if (!seqArrBean.isLock()) {
                isAllLock = false;
                break;
            }
        }
        return isAllLock;
    }

    public static String getChannelId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // String.valueOf turns a missing key into the text "null", not a null
                        // reference.
                        return String.valueOf(applicationInfo.metaData.get("CHANNEL_ID"));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ends every line with "\n"; unlike the next two methods, a null SeqArr is not checked here.
     */
    public static String joinLyrics(List<LyricParagraphArrBean> paragraphs) {
        StringBuilder lrc = new StringBuilder();
        for (LyricParagraphArrBean paragraph : paragraphs) {
            for (LyricParagraphArrBean.SeqArrBean seqArrBean : paragraph.getSeqArr()) {
                lrc.append(seqArrBean.getLyric());
                lrc.append("\n");
            }
        }
        return lrc.toString();
    }

    /**
     * One paragraph with a null SeqArr makes the whole result 0: [3 lines, null] returns 0, not 3.
     */
    public static int countSeqArr(List<LyricParagraphArrBean> paragraphs) {
        int count = 0;
        for (LyricParagraphArrBean model : paragraphs) {
            if (model.getSeqArr() == null) {
                return 0;
            } else {
                count += model.getSeqArr().size();
            }
        }
        return count;
    }

    /**
     * Joins lines with no separator; a null SeqArr anywhere returns "".
     */
    public static String concatLyrics(List<LyricParagraphArrBean> arrBeanList) {
        StringBuilder lyric = new StringBuilder();
        for (LyricParagraphArrBean arrBean : arrBeanList) {
            if (arrBean.getSeqArr() == null) {
                return "";
            } else {
                for (int j = 0; j < arrBean.getSeqArr().size(); j++) {
                    lyric.append(arrBean.getSeqArr().get(j).getLyric());
                }
            }
        }
        return lyric.toString();
    }

    /**
     * "A" is checked before "B", and the second character becomes the number: "A2" gives "主歌第2段",
     * "B1" gives "副歌第1段". Other titles come back unchanged, and a one-character title containing
     * "A" or "B" throws.
     */
    public static String formatSectionTitle(String title) {
        if (title.contains("A")) {
            title = String.format("主歌第%s段", title.substring(1, 2));
        } else if (title.contains("B")) {
            title = String.format("副歌第%s段", title.substring(1, 2));
        }
        return title;
    }


    /**
     * The stored time is replaced on every call, including refused ones, before the count is
     * checked. While TimeUtils.isToday holds, counts 0 to 7 pass and are incremented, so a day allows eight
     * true results and then false.
     */
    public static boolean checkSmsQuota() {
        // Default 0 is not today, so the first call ever takes the reset branch.
        long lastSendTime = KvStore.getInstance().getStore().readLong("send_sms_time", 0L);
        boolean sameDay = TimeUtils.isToday(lastSendTime);
        //把时间刷新掉
        KvStore.getInstance().getStore().writeLong("send_sms_time", TimeUtils.getNowMills());
        //不满足条件时把累计次数清零
        if (sameDay) {
            int sendSmsCount = KvStore.getInstance().getStore().readInt("send_sms", 0);
            // The count is read before the increment: 7 passes and becomes 8, while 8 is refused.
            if (sendSmsCount > 7) {
                return false;
            } else {
                //发送次数加1
                incrementSmsCount();
            }
        } else {
            // A new day resets to 0 and counts this call, leaving 1.
            KvStore.getInstance().getStore().writeInt("send_sms", 0);
            //发送次数加1
            incrementSmsCount();
        }
        return true;
    }

    /**
     * Reads and writes the same "send_sms" key as checkSmsQuota, so a direct call uses up one of
     * that day's slots.
     */
    public static void incrementSmsCount() {
        int sendSmsTimes = KvStore.getInstance().getStore().readInt("send_sms", 0);
        KvStore.getInstance().getStore().writeInt("send_sms", sendSmsTimes + 1);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    public static int countNonEmptyLyrics(List<LyricParagraphArrBean.SeqArrBean> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getLyric())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only 1–9 map; 0, negatives and 10 or more give "".
     */
    public static String toChineseNumeral(int input) {
        switch (input) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
        }
        return "";
    }
}
