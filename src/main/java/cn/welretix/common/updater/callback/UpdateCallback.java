package cn.welretix.common.updater.callback;

import cn.welretix.common.updater.listener.DownloadCallback;

/**
 * The update progress callback under the name the settings screen uses.
 */
public abstract class UpdateCallback extends DownloadCallback {
}
