/*
 * Full-screen list popup for choosing a phone country code. P() loads entries from an asset JSON,
 * gives each one a pinyin key from its Chinese name, sorts by that key, and shows them through an
 * AlphabetAdapter. The list and a letter sidebar are linked both ways: scrolling highlights the
 * section of the first visible item, and touching a letter jumps to that section. Tapping an item
 * passes its phoneCode to CountrySelectListener before calling i().
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.alphabet.AlphabetAdapter;
import cn.welretix.lyrics.adapter.alphabet.CityItem;
import cn.welretix.lyrics.adapter.alphabet.LetterHelper;
import cn.welretix.lyrics.adapter.alphabet.SideBarView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupCountryCode extends BasePopupWindow {

    /**
     * Kept in sorted order. Item clicks index this list by position, so it must be the same list
     * the adapter shows.
     */
    private List<CityItem> countries;
    private Context context;
    private CountrySelectListener listener;
    /**
     * Created in the constructor before T(), and used by loadCountries to fill each item's pinyin.
     */
    private LetterHelper letterHelper;

    public PopupCountryCode(Context context, CountrySelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        letterHelper = new LetterHelper();
        T(R.layout.popup_country_code);
    }

    /**
     * 加载国家区号列表，并为每项生成拼音用于排序
     */
    private List<CityItem> loadCountries() {
        // Reads and parses the asset again every time the popup view is built.
        String content = ResourceUtils.readAssets2String("lyric/country_code.json");
        List<CityItem> countries = GsonUtils.fromJson(content, new TypeToken<List<CityItem>>() {
        }.getType());
        for (CityItem city : countries) {
            // pinyin must be set here before sorting, because the comparator reads it.
            city.pinyin = letterHelper.toPinyin(city.cnName);
        }
        return countries;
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
        ImageView backView = view.findViewById(R.id.back);
        ListView listView = l(R.id.listView);
        SideBarView sidebarView = view.findViewById(R.id.sidebar);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        });

        countries = loadCountries();
        // String.compareTo on pinyin puts entries with the same leading letter next to each other,
        // ordered by UTF-16 value.
        Collections.sort(countries, new Comparator<CityItem>() {
            @Override
            public int compare(CityItem o1, CityItem o2) {
                return o1.pinyin.compareTo(o2.pinyin);
            }
        });
        // The adapter receives the same list instance, so adapter positions match indices in
        // countries.
        AlphabetAdapter adapter = new AlphabetAdapter(context, countries);
        listView.setAdapter(adapter);
        // View.OnScrollChangeListener is a View API from Android 6.0 (API 23).
        listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                String section = adapter.getSectionName(listView.getFirstVisiblePosition());
                sidebarView.setCurrentLetter(section);
            }
        });
        sidebarView.setOnLetterChangedListener(letter -> {
            // Only the letter's first character is looked up. A result of -1 means no item falls
            // in that section, and the list does not move.
            int position = adapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted countries list. listener must be non-null.
                CityItem c = countries.get(position);
                listener.onCountrySelected(c.phoneCode);
                i();
            }
        });
    }


    public interface CountrySelectListener {
        void onCountrySelected(int countryCode);
    }
}
