/*
 * Reports download progress and results for an update started by UpdateDialogListener. Progress is
 * drawn on the button only for forced updates, since any other dialog was already dismissed. An
 * error closes the dialog if it is still showing and shows a toast; a finished download shows a
 * toast too.
 */
package cn.welretix.lyrics.activitys;

import cn.welretix.common.updater.listener.DownloadCallback;
import cn.welretix.common.util.ResourceUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.ui.dialog.DialogBuilder;

import java.io.File;

class UpdateDownloadListener extends DownloadCallback {
    final UpdateDialogListener listener;
    final DialogBuilder dialog;

    UpdateDownloadListener(UpdateDialogListener listener,DialogBuilder dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(long read, long count, boolean done) {
        if (listener.forceUpdate) {
            // Multiplying before dividing keeps small fractions from truncating to 0; for example,
            // 512 of 2048 bytes gives 51200 / 2048 = 25. A count of 0 throws ArithmeticException.
            int progressInt = (int) ((read * 100) / count);
            listener.progressButton.setProgress(progressInt);
            listener.progressButton.setText(progressInt + "%");
            if (progressInt == 100) {
                listener.progressButton.reset();
                listener.progressButton.setText("下载完成");
            }
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        ToastUtil.showText(ResourceUtil.getString(R.string.fail_download_apk));
    }

    @Override
    public void onFinish(File file) {
        ToastUtil.showText(ResourceUtil.getString(R.string.finish_download_apk));
    }
}
