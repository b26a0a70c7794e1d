/*
 * A FileProvider subclass with no added behaviour, giving the download code a provider class of
 * its own.
 */
package cn.welretix.common.download;

import androidx.core.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
}
