// Stand-in for Pump's (com.huxq17.download) DownloadConfig: sets how many tasks may download at once.
// Written for this port from the app's callers; the real library is not served here.
package com.huxq17.download.config;

import com.huxq17.download.core.DownloadEngine;

public final class DownloadConfig {
    private DownloadConfig() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private int maxRunningTaskNum = 3;

        public Builder setMaxRunningTaskNum(int num) {
            maxRunningTaskNum = num;
            return this;
        }

        public void build() { DownloadEngine.setMaxRunningTaskNum(maxRunningTaskNum); }
    }
}
