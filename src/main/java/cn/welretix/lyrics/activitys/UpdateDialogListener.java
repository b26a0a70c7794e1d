/*
 * Handles taps on the update dialog's ok and later buttons. For a forced update the dialog stays
 * open and its progress button is set to a 0–100 range; otherwise the dialog closes first. Ok
 * passes 0 under app_upgrade_time and starts downloading downloadUrl with UpdateDownloadListener
 * reporting back. Later passes the current time under that key, which MainActivity's checkUpdate
 * compares against.
 */
package cn.welretix.lyrics.activitys;

import android.view.View;

import cn.welretix.common.storage.KvStore;
import cn.welretix.common.updater.Updater;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.widget.ProgressButton;

import com.blankj.utilcode.util.TimeUtils;

class UpdateDialogListener implements DialogBuilder.DialogClickListener {
    final MainActivity activity;
    /**
     * These fields are package-private because UpdateDownloadListener reads forceUpdate and
     * progressButton.
     */
    final boolean forceUpdate;
    final ProgressButton progressButton;
    final String downloadUrl;

    UpdateDialogListener(MainActivity activity, boolean forceUpdate, ProgressButton progressButton, String downloadUrl) {
        this.activity = activity;
        this.forceUpdate = forceUpdate;
        this.progressButton = progressButton;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(View v, DialogBuilder dialog) {
        // The update_app event is logged for both buttons, before the id is checked.
        Tracker.onEvent("update_app");
        if (forceUpdate) {
            progressButton.setProgress(0);
            progressButton.setMinProgress(0);
            progressButton.setMaxProgress(100);
        } else {
            dialog.dismiss();
        }
        if (v.getId() == R.id.tv_ok) {
            KvStore.getInstance().getStore().k("app_upgrade_time", 0L);
            Updater.Builder config = new Updater.Builder();
            config.setUrl(downloadUrl);

            Updater updater = config.build(activity);
            updater.setDownloadListener(new UpdateDownloadListener(this,dialog));
            updater.download();
        } else if (v.getId() == R.id.tv_later) {
            KvStore.getInstance().getStore().k("app_upgrade_time", TimeUtils.getNowMills());
        }
    }
}
