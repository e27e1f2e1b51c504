// Stand-in for the Pump download library (com.huxq17.download), which no registry here serves.
// Written for this port from the app's callers: only the members the app calls. Downloads really run over
// HTTP(S) through DownloadEngine; a task's id is its URL, as in the real library.
package com.huxq17.download;

import com.huxq17.download.core.DownloadEngine;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;

import java.util.List;

public final class Pump {
    private Pump() {}

    public static DownloadGenerator newRequest(String url, String filePath) { return new DownloadGenerator(url, filePath); }

    /** Every known task, finished ones included. */
    public static List<? extends DownloadInfo> getDownloadingList() { return DownloadEngine.getTasks(); }

    /** Stops the task, removes it from the list and deletes its file. */
    public static void deleteById(String id) { DownloadEngine.delete(id); }

    public static void pause(String id) { DownloadEngine.pause(id); }

    public static void resume(String id) { DownloadEngine.resume(id); }

    public static final class DownloadGenerator {
        private final String url;
        private final String filePath;
        private boolean forceReDownload;
        private int threadNum = 1;
        private String tag;
        private int retry;
        private DownloadListener listener;

        DownloadGenerator(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public DownloadGenerator forceReDownload(boolean force) { forceReDownload = force; return this; }

        /** Accepted for the API; this stand-in fetches each task over one connection. */
        public DownloadGenerator threadNum(int num) { threadNum = num; return this; }

        public DownloadGenerator tag(String tag) { this.tag = tag; return this; }

        /** How many times a broken connection is tried again before the task fails. */
        public DownloadGenerator setRetry(int count) { retry = count; return this; }

        public DownloadGenerator listener(DownloadListener listener) { this.listener = listener; return this; }

        public void submit() { DownloadEngine.submit(url, filePath, tag, forceReDownload, retry, listener); }
    }
}
