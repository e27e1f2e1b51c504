// Part of the stand-in for the Pump download library (com.huxq17.download), written for this port: keeps the task
// list, runs at most maxRunningTaskNum downloads at once (one HTTP(S) GET each, resumed with a Range request after
// pause or a broken connection), and posts listener callbacks to the main thread.
package com.huxq17.download.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class DownloadEngine {
    // Pump's error codes
    static final int FILE_NOT_FOUND = 1002;
    static final int SERVER_ERROR = 1003;
    static final int NO_SPACE = 1005;
    static final int DOWNLOAD_FAILED = 1007;
    static final int NETWORK_UNAVAILABLE = 2001;

    private static final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();
    private static int maxRunningTaskNum = 3;
    private static int running;

    private DownloadEngine() {}

    private static final class Task {
        final DownloadInfo info;
        final DownloadListener listener;
        final int retry;
        boolean fresh;
        volatile boolean progressPosted;

        Task(DownloadInfo info, DownloadListener listener, int retry, boolean forceReDownload) {
            this.info = info;
            this.listener = listener;
            this.retry = retry;
            this.fresh = forceReDownload;
        }

        boolean stopRequested() {
            DownloadInfo.Status s = info.status;
            return s == DownloadInfo.Status.PAUSING || s == DownloadInfo.Status.DELETED;
        }
    }

    private static final class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    public static synchronized void setMaxRunningTaskNum(int num) {
        maxRunningTaskNum = Math.max(1, num);
        schedule();
    }

    public static synchronized List<DownloadInfo> getTasks() {
        List<DownloadInfo> list = new ArrayList<>();
        for (Task t : tasks.values()) list.add(t.info);
        return list;
    }

    public static synchronized void submit(String url, String filePath, String tag, boolean forceReDownload,
                                           int retry, DownloadListener listener) {
        Task old = tasks.remove(url);
        if (old != null) old.info.status = DownloadInfo.Status.DELETED;
        DownloadInfo info = new DownloadInfo(url, filePath, tag);
        if (listener != null) listener.setDownloadInfo(info);
        tasks.put(url, new Task(info, listener, retry, forceReDownload));
        schedule();
    }

    public static synchronized void pause(String id) {
        Task t = tasks.get(id);
        if (t == null) return;
        if (t.info.status == DownloadInfo.Status.RUNNING) {
            t.info.status = DownloadInfo.Status.PAUSING;
        } else if (t.info.status == DownloadInfo.Status.WAIT) {
            t.info.status = DownloadInfo.Status.PAUSED;
            postProgress(t);
        }
    }

    public static synchronized void resume(String id) {
        Task t = tasks.get(id);
        if (t == null) return;
        DownloadInfo.Status s = t.info.status;
        if (s == DownloadInfo.Status.PAUSED || s == DownloadInfo.Status.FAILED || s == DownloadInfo.Status.STOPPED) {
            t.info.status = DownloadInfo.Status.WAIT;
            postProgress(t);
            schedule();
        }
    }

    public static void delete(String id) {
        if (id == null) return;
        Task t;
        synchronized (DownloadEngine.class) {
            t = tasks.remove(id);
            if (t == null) return;
            t.info.status = DownloadInfo.Status.DELETED;
        }
        new File(t.info.filePath).delete();
    }

    private static void schedule() {
        while (running < maxRunningTaskNum) {
            Task next = null;
            for (Task t : tasks.values()) {
                if (t.info.status == DownloadInfo.Status.WAIT) {
                    next = t;
                    break;
                }
            }
            if (next == null) return;
            next.info.status = DownloadInfo.Status.RUNNING;
            running++;
            final Task task = next;
            new Thread(() -> run(task), "Pump-download").start();
        }
    }

    private static void run(Task task) {
        try {
            int attempt = 0;
            while (true) {
                try {
                    download(task);
                    return;
                } catch (IOException e) {
                    if (task.stopRequested()) return;
                    if (e instanceof HttpStatusException) {
                        fail(task, ((HttpStatusException) e).code == 404 ? FILE_NOT_FOUND : SERVER_ERROR);
                        return;
                    }
                    String msg = String.valueOf(e.getMessage());
                    if (msg.contains("ENOSPC") || msg.contains("No space left")) {
                        fail(task, NO_SPACE);
                        return;
                    }
                    if (attempt++ >= task.retry) {
                        boolean offline = e instanceof UnknownHostException || e instanceof ConnectException
                                || e instanceof NoRouteToHostException;
                        fail(task, offline ? NETWORK_UNAVAILABLE : DOWNLOAD_FAILED);
                        return;
                    }
                }
            }
        } finally {
            synchronized (DownloadEngine.class) {
                if (task.info.status == DownloadInfo.Status.PAUSING) {
                    task.info.status = DownloadInfo.Status.PAUSED;
                    postProgress(task);
                }
                running--;
                schedule();
            }
        }
    }

    private static void download(Task task) throws IOException {
        DownloadInfo info = task.info;
        File file = new File(info.filePath);
        if (task.fresh) {
            file.delete();
            task.fresh = false;
        }
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        long start = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (start > 0) conn.setRequestProperty("Range", "bytes=" + start + "-");
            int code = conn.getResponseCode();
            if (code == 416 && start > 0) {
                info.contentLength = start;
            } else {
                if (code >= 400) throw new HttpStatusException(code);
                if (code != 206) start = 0;
                long length = conn.getContentLengthLong();
                info.contentLength = length < 0 ? -1 : start + length;
                info.completedSize = start;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (task.stopRequested()) return;
                        out.write(buffer, 0, n);
                        info.completedSize += n;
                        if (info.contentLength > 0) {
                            int progress = (int) Math.min(99, info.completedSize * 100 / info.contentLength);
                            if (progress != info.progress) {
                                info.progress = progress;
                                postProgress(task);
                            }
                        }
                    }
                }
                if (info.contentLength > 0 && info.completedSize < info.contentLength) {
                    throw new IOException("connection closed before the end of the file");
                }
                info.contentLength = info.completedSize;
            }
        } finally {
            conn.disconnect();
        }
        synchronized (DownloadEngine.class) {
            if (task.stopRequested()) return;
            info.progress = 100;
            info.status = DownloadInfo.Status.FINISHED;
        }
        post(() -> {
            if (task.listener == null || info.status == DownloadInfo.Status.DELETED) return;
            task.listener.onProgress(100);
            task.listener.onSuccess();
        });
    }

    private static void fail(Task task, int errorCode) {
        task.info.errorCode = errorCode;
        task.info.status = DownloadInfo.Status.FAILED;
        post(() -> {
            if (task.listener != null && task.info.status == DownloadInfo.Status.FAILED) task.listener.onFailed();
        });
    }

    /** At most one progress callback waits at a time; it reports the progress current when it runs. */
    private static void postProgress(Task task) {
        if (task.listener == null || task.progressPosted) return;
        task.progressPosted = true;
        post(() -> {
            task.progressPosted = false;
            DownloadInfo.Status s = task.info.status;
            if (s == DownloadInfo.Status.FINISHED || s == DownloadInfo.Status.DELETED || s == DownloadInfo.Status.FAILED) return;
            task.listener.onProgress(task.info.progress);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
