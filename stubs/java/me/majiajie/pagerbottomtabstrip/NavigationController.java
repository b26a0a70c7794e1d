// Stand-in for PagerBottomTabStrip NavigationController: keeps which tab is checked and tells the listeners.
package me.majiajie.pagerbottomtabstrip;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class NavigationController {
    private final List<BaseTabItem> items;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setChecked(i == 0);
            items.get(i).setOnClickListener(v -> d(index));
        }
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void d(int index) {
        b(index, true);
    }

    /**
     * No range check: a bad index unchecks every tab yet still reaches listeners, while the
     * library ignores it.
     */
    public void b(int index, boolean listener) {
        int old = selected;
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == index);
        }
        if (listener) {
            for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) {
                if (index == old) {
                    l.onRepeat(index);
                } else {
                    l.onSelected(index, old);
                }
            }
        }
    }
}
