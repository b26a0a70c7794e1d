package cn.welretix.common.widget.tab;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Bottom-bar items: an icon over a title. Checking swaps the icon and the title colour; the
 * special item only has a bigger icon.
 */
public class TabItemFactory {

    public static BaseTabItem newNormalItem(int selectedRes, int unselectedRes, String title, Context context) {
        return new TabItem(context, selectedRes, unselectedRes, title, 24);
    }

    public static BaseTabItem newSpecialItem(int selectedRes, int unselectedRes, String title, Context context) {
        return new TabItem(context, selectedRes, unselectedRes, title, 34);
    }

    private static class TabItem extends BaseTabItem {
        private final ImageView icon;
        private final TextView title;
        private final int selectedRes;
        private final int unselectedRes;

        TabItem(Context context, int selectedRes, int unselectedRes, String title, int iconDp) {
            super(context);
            this.selectedRes = selectedRes;
            this.unselectedRes = unselectedRes;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            layout.addView(icon, new LinearLayout.LayoutParams(SizeUtils.dp2px(iconDp), SizeUtils.dp2px(iconDp)));
            this.title = new TextView(context);
            this.title.setText(title);
            this.title.setTextSize(11);
            this.title.setGravity(Gravity.CENTER);
            layout.addView(this.title);
            addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setChecked(false);
        }

        @Override
        public void setChecked(boolean checked) {
            icon.setImageResource(checked ? selectedRes : unselectedRes);
            title.setTextColor(checked ? 0xFF121212 : 0xFF999999);
        }
    }
}
