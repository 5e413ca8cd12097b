// Stand-in for the ByteDance AppLog SDK: the configuration given to AppLog.init.
package com.bytedance.applog;

/**
 * App id, channel and switches.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    /**
     * In this stub these switches are only stored and printed by toString, whereas the real AppLog
     * acts on them during init.
     */
    private int uriConfig;
    private boolean imeiEnable;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * @param uriConfig region of the report hosts (0 = default)
     */
    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        autoTrackEnabled = enable;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig + ", imeiEnable=" + imeiEnable
                + ", autoTrackEnabled=" + autoTrackEnabled + ", logEnable=" + logEnable + ", enablePlay=" + enablePlay + "}";
    }
}
