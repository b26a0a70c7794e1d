/*
 * Holds the app's working folder paths and maps lyric tags to drawable resources and image files.
 * The folder fields start as bare names. They become full paths under
 * PathUtils.getAppDataPathExternalFirst only when initDirs runs. initDirs also sets the LRC
 * folder, logs the paths to DebugInfo, creates the folders and loads the tag image list. The other
 * methods are stateless string helpers.
 */
package cn.welretix.lyrics.utli;

import android.text.TextUtils;

import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.reflect.TypeToken;

import cn.welretix.lyrics.R;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import debug.panel.info.DebugInfo;

/**
 * 歌词相关的本地目录与文件路径工具
 */
public class LyricStorage {

    // ---- 目录变量：值在 initDirs() 调用后才被赋为完整路径，初始只是目录名 ----
    /** 随机生成的 WAV 文件名 */
    public static String wavFileName = randomAlnum(12) + ".wav";
    /** 合成保存后的目录 */
    public static String arrangeDir = "lyric_arrange";
    /** 下载歌曲的目录 */
    public static String musicDir = "lyric_music";
    /** 录音的目录 */
    public static String recordDir = "record";

    // ---- 标签组字图片（由 tag_image.zip 解压得到） ----
    private static List<Object> tagImages = new ArrayList<>();

    /**
     * pickTagCover and pickTagBg index with i % 4, so each array needs at least four entries; the
     * same index picks from both arrays, which pairs them by position.
     */
    private static final int[] tagCoverRes = new int[]{
            R.mipmap.tag_cover_1,
            R.mipmap.tag_cover_2,
            R.mipmap.tag_cover_3,
            R.mipmap.tag_cover_4};

    private static final int[] tagBgRes = new int[]{
            R.mipmap.tag_bg_1,
            R.mipmap.tag_bg_2,
            R.mipmap.tag_bg_3,
            R.mipmap.tag_bg_4};

    /**
     * 32 进制字符串转十进制
     */
    private static String toDecimal(String data) {
        // Radix 32 accepts 0–9 and a–v in either case, so "v" gives "31"; any other character
        // throws NumberFormatException.
        return new BigInteger(data, 32).toString(10);
    }

    /**
     * Creates whichever of the three folders is missing; folders that already exist are left as
     * they are.
     */
    public static void clearDirs() {
        FileUtils.createOrExistsDir(arrangeDir);
        FileUtils.createOrExistsDir(musicDir);
        FileUtils.createOrExistsDir(recordDir);
    }

    /**
     * 加载标签对应的组字图片
     */
    private static void loadTagImages() {
        //标签组字的图片
        String filesDir = PathUtils.getExternalAppFilesPath();
        String downloadTagImageDir = PathUtils.join(filesDir, "tag_image");
        // Extraction and parsing run only when FileUtils.isFileExists returns false for the zip path. Parsed entries
        // are appended to tagImages, not replaced.
        if (!FileUtils.isFileExists(downloadTagImageDir + ".zip")) {
            // The asset is copied into filesDir and unzipped into a folder of the same name, and
            // that folder's tag_image.json is then read.
            ResourceUtils.copyFileFromAssets("tag_image", filesDir);
            FileUtils.createOrExistsDir(downloadTagImageDir);
            try {
                ZipUtils.unzipFile(downloadTagImageDir + ".zip", downloadTagImageDir);
                String fileName = PathUtils.join("tag_image", "tag_image.json");
                String filePath = PathUtils.join(filesDir, fileName);
                String json = FileIOUtils.readFile2String(filePath);//读取文件
                // No element class is given, so Gson yields its generic types, such as maps for
                // JSON objects.
                List<Object> list = GsonUtils.fromJson(json, new TypeToken<ArrayList<Object>>() {
                }.getType());
                tagImages.addAll(list);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 按标签名末字符（按 32 进制解析）对 4 取模选取资源
     */
    public static int pickTagCover(String tag) {
        // Only the last character matters: "tag7" gives 7, 7 % 4 = 3, so tagCoverRes[3]. An empty
        // tag makes substring throw.
        String substring = tag.substring(tag.length() - 1);
        int i = Integer.parseInt(toDecimal(substring));
        return tagCoverRes[i % 4];
    }

    /**
     * 按标签名末字符（按 32 进制解析）对 4 取模选取资源
     */
    public static int pickTagBg(String tag) {
        // Same index rule as pickTagCover, so a tag's cover and background always come from the
        // same position.
        String substring = tag.substring(tag.length() - 1);//只取最后一个字符
        // "abc" gives "c" = 12, and 12 % 4 = 0 picks tagBgRes[0].
        int i = Integer.parseInt(toDecimal(substring));//转换输入的值
        return tagBgRes[i % 4];
    }

    /**
     * 根据标签名拼接对应 webp 图片的路径，标签为空时返回空串
     */
    public static String tagImagePath(String word) {
        String filesDir = PathUtils.getExternalAppFilesPath();
        if (!TextUtils.isEmpty(word)) {
            // "Love" gives <filesDir>/tag_image/love.webp.
            return PathUtils.join(PathUtils.join(filesDir, "tag_image"), word.toLowerCase()) + ".webp";
        } else {
            return "";
        }
    }

    /**
     * 替换文件扩展名（取文件名最后一段，将扩展名替换为新值，如 "wav" → "mp3"）
     */
    public static String replaceExtension(String filename, String newExtension) {
        // "a.b.wav" with "mp3" gives "a.b.mp3", since no dot is added. A name with no dot is
        // treated as all extension: "song" becomes "mp3".
        String[] parts = filename.split("\\.");
        String extension = parts[parts.length - 1];
        return filename.substring(0, filename.length() - extension.length()) + newExtension;
    }

    /**
     * 将 URL 末段文件名去掉参数后加上 .mp3（如 "xxx?token=yyy" → "xxx.mp3"）
     */
    public static String toMp3Name(String url) {
        String lastName = url.substring(url.lastIndexOf("/") + 1);
        if (lastName.contains("?")) {
            return lastName.substring(0, lastName.indexOf("?")) + ".mp3";
        } else {
            return lastName + ".mp3";
        }
    }

    /**
     * 生成指定长度的随机串（小写字母和数字）
     */
    public static String randomAlnum(int length) {
        // Each character is drawn from 36 symbols; length 0 returns "".
        Random random = new Random();
        StringBuilder filename = new StringBuilder();
        //原始字符串（所有待选字符）
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            filename.append(chars.charAt(random.nextInt(chars.length())));
        }
        return filename.toString();
    }

    /**
     * 初始化各业务目录(合成保存/音乐下载/录音)的完整路径，并登记到调试信息
     */
    public static void initDirs() {
        final String dataDir = PathUtils.getAppDataPathExternalFirst();
        // Each join prefixes the field's current value, so these lines expect the fields to still
        // hold bare names.
        arrangeDir = PathUtils.join(dataDir, arrangeDir);
        musicDir = PathUtils.join(dataDir, musicDir);
        recordDir = PathUtils.join(dataDir, recordDir);
        LyricDownloader.initLrcDir();
        // A double-brace anonymous HashMap subclass holds the three labelled paths for the debug
        // panel.
        DebugInfo.record(new HashMap<String, String>(3) {{
            put("\n合成保存后的目录", arrangeDir);
            put("\n下载歌曲的目录", LyricStorage.musicDir);
            put("\n合录音的目录", recordDir);
        }});
        // Runs after the paths are made full, so the folders are created under the data path.
        clearDirs();
        //标签的图片
        loadTagImages();
    }

}
