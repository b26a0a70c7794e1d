package cn.welretix.lyrics.adapter.alphabet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.welretix.lyrics.R;

import java.util.List;

/**
 * Country rows sorted by pinyin; a row starting a new initial shows that letter above it.
 */
public class AlphabetAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final List<CityItem> items;

    public AlphabetAdapter(Context context, List<CityItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_code, parent, false);
        }
        CityItem item = items.get(position);
        String section = getSectionName(position);
        TextView letter = convertView.findViewById(R.id.tv_letter);
        letter.setText(section);
        letter.setVisibility(position == 0 || !section.equals(getSectionName(position - 1)) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.cnName);
        ((TextView) convertView.findViewById(R.id.tv_code)).setText("+" + item.phoneCode);
        return convertView;
    }

    public String getSectionName(int position) {
        String pinyin = items.get(position).pinyin;
        char c = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            if (getSectionName(i).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getSectionName(position).charAt(0);
    }
}
