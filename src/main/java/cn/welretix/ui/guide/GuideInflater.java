/*
 * Lets a caller wire up the guide's layout after inflation.
 */
package cn.welretix.ui.guide;

import android.view.View;

public interface GuideInflater {
    void onInflate(GuideView guide, View inflatedLayout);
}
