/*
 * Immutable holder filled once through the constructor, where the data argument becomes gameData.
 * Both times are longs stored exactly as they are passed in, with no unit conversion here, and
 * nothing changes them afterwards.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Result of a save request: the stored game data ("data" in the reply), its version, the time it
 * was uploaded and the server's current time.
 */
public class LeyoRequestDataBean {
    private final String gameData;
    private final String ver;
    private final long lastTime;
    private final long curTime;

    public LeyoRequestDataBean(String data, String ver, long lastTime, long curTime) {
        this.gameData = data;
        this.ver = ver;
        this.lastTime = lastTime;
        this.curTime = curTime;
    }

    /**
     * 存档数据
     */
    public String getGameData() {
        return gameData;
    }

    /**
     * 存档版本号
     */
    public String getVer() {
        return ver;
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
