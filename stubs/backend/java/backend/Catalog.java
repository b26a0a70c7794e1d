// Stand-in for the app's backend: the fixed catalogs it serves (style and arrange tags, templates, voices, tiers, rhyme words).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Catalog {
    // id, name, lowest bpm, highest bpm, verse line rule, chorus line rule
    static final String[][] STYLES = {
            {"s1", "流行", "70", "130", "6;8", "7;9"},
            {"s2", "民谣", "60", "110", "5;7", "6;8"},
            {"s3", "摇滚", "100", "160", "4;6", "5;7"},
            {"s4", "中国风", "60", "100", "7;7", "7;9"},
            {"s5", "说唱", "80", "140", "8;12", "8;12"}};
    // id, name; the index picks the accompaniment figure (piano, guitar, band, strings)
    static final String[][] ARRANGES = {{"a1", "流行"}, {"a2", "民谣"}, {"a3", "摇滚"}, {"a4", "中国风"},
            {"a5", "说唱"}, {"a6", "钢琴"}, {"a7", "吉他"}, {"a8", "弦乐"}};
    static final String[] BPMS = {"慢", "中", "快"};
    static final String[] STRUCTURES = {"A1,B1,A2,B2", "A1,A2,B1,B2", "A1,B1"};
    // id, name, description, octave shift of the voice
    static final String[][] FONTS = {{"UTAU", "默认", "默认合成歌声，免费使用", "0"},
            {"xb_f1", "晓晓", "清亮的女声", "1"}, {"xb_m1", "云扬", "低沉的男声", "-1"}};
    // id, price in fen, status, voices it buys
    static final int[][] TIER_VALUES = {{600, 1, 1}, {1500, 1, 3}};
    static final String[] SAMPLE = {"风吹过安静的街", "我把思念写成歌", "窗外的雨下个不停", "你的笑容像阳光",
            "走过春夏和秋冬", "星光落在你肩上", "梦里有一片海洋", "时间带走了昨天", "我们唱着同一首歌",
            "晚风轻轻地吹来", "路灯照亮回家的路", "心里藏着一句话"};
    // characters of one rhyme group, then words that end in it
    static final String[][] RHYMES = {
            {"花家他她话画下大沙霞涯马挂发茶佳华拉", "晚霞,天涯,浪花,回家,情话,落下,长大,繁华,牵挂,年华"},
            {"爱来开在海待白带怀外彩改再", "未来,大海,等待,盛开,期待,情怀,精彩,窗外,徘徊,存在"},
            {"天年边前远见然间山甜点线念岸满晚伴散眼脸", "从前,永远,遇见,春天,思念,身边,流年,瞬间,蓝天,温暖,陪伴"},
            {"方光芒望翔长上想唱忘伤乡香阳浪江让常亮堂强藏放样房狂", "星光落在你肩上,远方,光芒,希望,飞翔,故乡,梦想,月光,海浪,天堂,时光,太阳,模样,流浪"},
            {"好到笑跑道老草桥遥少抱照桃", "微笑,拥抱,美好,知道,骄傲,奔跑,寻找,到老,逍遥,心跳"},
            {"美飞泪谁会回累睡醉归水岁对背", "眼泪,高飞,心碎,无悔,沉醉,安慰,追随,宝贝,相随,枕边泪"},
            {"心人真深门新林云音问信尘运春魂分", "灵魂,星辰,青春,黄昏,缘分,天真,伤心,声音,白云,相信"},
            {"风梦空中星情听等疼声灯晴行醒冷动影生", "天空,感动,星空,爱情,聆听,心中,彩虹,梦中,宁静,眼睛,光明,相逢"},
            {"里起气雨意地你忆期迹奇西体力衣去曲句绪", "回忆,秘密,勇气,奇迹,记忆,雨季,距离,天地,想你,美丽"},
            {"路步舞苦哭福树图度住书出", "幸福,脚步,旅途,孤独,起舞,守护,祝福,归宿,礼物"},
            {"手走后久有口头秋留流酒愁友柔", "温柔,挽留,河流,朋友,以后,回头,自由,永久,牵手,哀愁"},
            {"歌河色说火落我过多朵坐乐", "快乐,颜色,星河,花朵,寂寞,角落,唱歌,经过,烟火,执着"},
            {"月夜雪叶写别谢街蝶学界约", "岁月,离别,黑夜,落叶,蝴蝶,世界,誓约,明月,季节"}};

    static String[] style(String id, String name) {
        for (String[] s : STYLES) if (s[0].equals(id)) return s;
        for (String[] s : STYLES) if (s[1].equals(name)) return s;
        return STYLES[0];
    }

    static int arrangeIndex(String id) {
        for (int i = 0; i < ARRANGES.length; i++) if (ARRANGES[i][0].equals(id)) return i;
        return -1;
    }

    static JsonObject tags() {
        JsonObject o = new JsonObject();
        o.add("tags", group("g1", "风格", STYLES));
        o.add("tagArrange", group("g2", "编曲", ARRANGES));
        JsonArray bpm = new JsonArray();
        for (String b : BPMS) {
            JsonObject x = new JsonObject();
            x.addProperty("name", b);
            bpm.add(x);
        }
        o.add("bpm", bpm);
        return o;
    }

    private static JsonArray group(String id, String name, String[][] rows) {
        JsonArray tags = new JsonArray();
        for (String[] r : rows) tags.add(tag(r[0], r[1]));
        JsonObject g = tag(id, name);
        g.add("tags", tags);
        JsonArray a = new JsonArray();
        a.add(g);
        return a;
    }

    private static JsonObject tag(String id, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", name);
        return t;
    }

    static JsonArray fonts(String base) {
        JsonArray a = new JsonArray();
        for (String[] f : FONTS) {
            JsonObject o = tag(f[0], f[1]);
            o.addProperty("voiceAvatar", base + "files/font/" + f[0] + ".png");
            o.addProperty("desc", f[2]);
            o.addProperty("demoVoice", base + "files/font/" + f[0] + "-demo.mp3");
            a.add(o);
        }
        return a;
    }

    /** The arrange tag id itself, or for a style tag id the arrange tag of the same name. */
    static String arrangeId(String id) {
        for (String[] s : STYLES) if (s[0].equals(id)) for (String[] a : ARRANGES) if (a[1].equals(s[1])) return a[0];
        return id;
    }

    static int fontIndex(String id) {
        for (int i = 0; i < FONTS.length; i++) if (FONTS[i][0].equals(id)) return i;
        return -1;
    }

    static JsonArray tiers() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < TIER_VALUES.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "tier" + (i + 1));
            o.addProperty("price", TIER_VALUES[i][0]);
            o.addProperty("status", TIER_VALUES[i][1]);
            o.addProperty("value", TIER_VALUES[i][2]);
            a.add(o);
        }
        return a;
    }

    /** Paragraphs of a fresh template: one rule per line, lines blank or filled with sample text. */
    static JsonArray template(String[] style, int structure, boolean fill, Random r) {
        JsonArray arr = new JsonArray();
        String[] parts = STRUCTURES[structure % STRUCTURES.length].split(",");
        for (int i = 0; i < parts.length; i++) {
            String rule = parts[i].startsWith("A") ? style[4] : style[5];
            JsonObject p = new JsonObject();
            p.addProperty("id", i);
            p.addProperty("paragraph", parts[i]);
            p.addProperty("itemParagraphlock", false);
            p.addProperty("itemParagraphurl", "");
            JsonArray pattern = new JsonArray(), seq = new JsonArray();
            for (int j = 0; j < 4; j++) {
                pattern.add(rule);
                JsonObject s = new JsonObject();
                s.addProperty("seq", j);
                s.addProperty("part", parts[i]);
                s.addProperty("lyric", fill ? sample(rule, r) : "");
                s.addProperty("lyricurl", "");
                s.addProperty("lock", false);
                seq.add(s);
            }
            p.add("pattern", pattern);
            p.add("seqArr", seq);
            arr.add(p);
        }
        return arr;
    }

    private static String sample(String rule, Random r) {
        String[] mm = rule.split(";");
        int min = Integer.parseInt(mm[0]), max = Integer.parseInt(mm[1]);
        StringBuilder b = new StringBuilder(SAMPLE[r.nextInt(SAMPLE.length)]);
        while (b.length() < min) b.append(SAMPLE[r.nextInt(SAMPLE.length)]);
        return b.substring(0, Math.min(b.length(), max));
    }

    /** Words rhyming with the last Chinese character of the sentence, or all words when it is not indexed. */
    static List<String> rhymes(String sentence) {
        int last = -1;
        for (int c : sentence.codePoints().toArray()) if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) last = c;
        List<String> words = new ArrayList<>();
        for (String[] g : RHYMES)
            if (last >= 0 && g[0].indexOf(last) >= 0) words.addAll(List.of(g[1].split(",")));
        if (words.isEmpty()) for (String[] g : RHYMES) words.addAll(List.of(g[1].split(",")));
        return words;
    }
}
