// Stand-in for Pump's (com.huxq17.download) DownloadInfo: one download task's state, as the app reads it.
// Written for this port from the app's callers; the real library is not served here.
package com.huxq17.download.core;

public class DownloadInfo {
    public enum Status { STOPPED, WAIT, PAUSED, PAUSING, RUNNING, FAILED, FINISHED, DELETED }

    final String id;
    final String url;
    final String filePath;
    final String tag;
    final long createTime = System.currentTimeMillis();
    volatile int errorCode;
    volatile int progress;
    volatile long completedSize;
    volatile long contentLength;
    volatile Status status = Status.WAIT;
    private volatile Object extraData;

    DownloadInfo(String url, String filePath, String tag) {
        this.id = url;
        this.url = url;
        this.filePath = filePath;
        this.tag = tag;
    }

    public String getId() { return id; }
    public String getUrl() { return url; }
    public String getFilePath() { return filePath; }
    public String getTag() { return tag; }
    public long getCreateTime() { return createTime; }
    public int getErrorCode() { return errorCode; }
    public int getProgress() { return progress; }
    public long getCompletedSize() { return completedSize; }
    public long getContentLength() { return contentLength; }
    public Status getStatus() { return status; }
    public Object getExtraData() { return extraData; }
    public void setExtraData(Object extraData) { this.extraData = extraData; }
}
