/*
 * Immutable holder of the two server timestamps returned after an upload; both longs are stored
 * exactly as passed to the constructor and never change.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Result of a save upload: the server's last_time and cur_time, unchanged.
 */
public class LeyoUploadDataBean {
    private final long lastTime;
    private final long curTime;

    public LeyoUploadDataBean(long lastTime, long curTime) {
        this.lastTime = lastTime;
        this.curTime = curTime;
    }

    /**
     * 存档上传时间
     */
    public long getLastTime() {
        return lastTime;
    }

    /**
     * 服务器当前时间
     */
    public long getCurTime() {
        return curTime;
    }
}
