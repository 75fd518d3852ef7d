package com.rennobex.xwsgshop.upgrade;

/**
 * Download progress event posted on the EventBus to AppUpgradeUtil.onEvent.
 * type: 0 downloading, 1 complete, 2 failed. progress: 0-100.
 */
public class DownloadModel {
    private int progress;
    private int type;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
