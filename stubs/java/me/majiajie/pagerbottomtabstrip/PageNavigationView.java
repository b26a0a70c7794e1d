// Stand-in for PagerBottomTabStrip PageNavigationView: a row of the app's tab item views.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {
    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c h() {
        return new c();
    }

    public class c {
        private final List<BaseTabItem> items = new ArrayList<>();

        public c a(BaseTabItem item) {
            items.add(item);
            return this;
        }

        public NavigationController b() {
            removeAllViews();
            for (BaseTabItem item : items) {
                addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            return new NavigationController(items);
        }
    }
}
