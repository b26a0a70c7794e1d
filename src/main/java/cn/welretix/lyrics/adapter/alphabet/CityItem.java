package cn.welretix.lyrics.adapter.alphabet;

/**
 * One entry of lyric/country_code.json; pinyin is filled in after loading.
 */
public class CityItem {
    public String cnName;
    public int phoneCode;
    public String pinyin;
}
