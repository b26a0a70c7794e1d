package cn.welretix.lyrics.utli;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.welretix.common.UserCenter;
import cn.welretix.ui.lrcview.LrcLine;
import cn.welretix.ui.lrcview.LrcParser;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * 歌词格式化器 —— 纯格式转换规则，不涉及数据存储
 *
 * 职责：
 *   1. 根据歌词内容+用户信息生成 LRC 头部片段
 *   2. 将毫秒时长转为 mm:ss 字符串
 *   3. 通过 Glide 同步加载 URL 为 Bitmap
 */
public class LyricFormatter {

    /** 在歌词前拼接 LRC 格式的作者/编曲/作曲/演唱时间点文本 */
    public static String buildLrcHeader(String lrc,String singerName) {
        List<LrcLine> lrcList = LrcParser.parse(lrc);
        // Throws when lrc parses to no lines. The header lines sit at one to four fifths of the
        // first line's time: a first line at 50000 gives 10000, 20000, 30000 and 40000.
        long timeStep = lrcList.get(0).getTime() / 5;

        String lrcTxt1 = String.format("[%s.00]作者：%s%s", TimeUtils.millis2String(timeStep, "mm:ss"), UserCenter.getInstance().getUserName(), "\n");
        String lrcTxt2 = String.format("[%s.00]编曲：%s%s", TimeUtils.millis2String(timeStep * 2, "mm:ss"), "写首好歌", "\n");
        String lrcTxt3 = String.format("[%s.00]作曲：%s%s", TimeUtils.millis2String(timeStep * 3, "mm:ss"), "写首好歌", "\n");
        String lrcTxt4;
        // An empty or null singer drops only the fourth line; the other three keep their times.
        if(!TextUtils.isEmpty(singerName)){
            lrcTxt4=String.format("[%s.00]演唱：%s%s", TimeUtils.millis2String(timeStep * 4, "mm:ss"),singerName, "\n");
            return lrcTxt1 + lrcTxt2 + lrcTxt3 + lrcTxt4 + lrc;
        }else{
            return  lrcTxt1 + lrcTxt2 + lrcTxt3  + lrc;
        }
    }



    /** 毫秒 → mm:ss 格式字符串（如 183000 → "03:03"），秒数四舍五入 */
    public static String formatDuration(long millis) {
        //分
        long minute = (millis + 500L) / 60000L;//1分钟=60000毫秒
        //秒
        long second = (millis + 500L) / 1000L % 60L;
        // 183000 gives minute 3 and second 3, so "03:03". Only values under 10 are padded, so 100
        // minutes prints "100:".
        String minutePart = (minute < 10L ? "0" : "") + minute + ":";
        return (second < 10L ? minutePart + "0" : minutePart) + second;
    }

    /** 同步加载远程图片 URL 为 Bitmap，失败返回 null */
    public static Bitmap loadBitmap(Context context, String url, int width, int height) {
        Bitmap resource = null;
        // A null or empty url returns null without calling Glide.
        if ("".equals(url) || url == null) {
            return resource;
        }

        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
            requestBuilder.load(url);
            resource = requestBuilder.centerCrop().submit(width, height).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }
}
