// Stand-in for Pump's (com.huxq17.download) DownloadListener: callbacks of one task, always called on the main thread.
// Written for this port from the app's callers; the real library is not served here.
package com.huxq17.download.core;

public class DownloadListener {
    private DownloadInfo downloadInfo;

    public void onProgress(int progress) {}
    public void onSuccess() {}
    public void onFailed() {}

    public final DownloadInfo getDownloadInfo() { return downloadInfo; }

    final void setDownloadInfo(DownloadInfo downloadInfo) { this.downloadInfo = downloadInfo; }
}
