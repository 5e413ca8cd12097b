// Stand-in for the GravityEngine SDK: the configuration given to GravityEngineSDK.setupAndStart.
package cn.gravity.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Access token, which device ids may be read, and the order of client-id sources.
 */
public class GEConfig {
    private final String accessToken;
    private boolean androidId;
    private boolean oaid;
    private boolean imei;
    private boolean mac;
    private List<ClientIdType> clientIdOrder = new ArrayList<>();

    private GEConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(accessToken);
    }

    public void enableAndroidId(boolean enable) {
        androidId = enable;
    }

    public void enableOAID(boolean enable) {
        oaid = enable;
    }

    public void enableIMEI(boolean enable) {
        imei = enable;
    }

    public void enableMAC(boolean enable) {
        mac = enable;
    }

    public void setClientIdPriorityOrder(List<ClientIdType> order) {
        clientIdOrder = new ArrayList<>(order);
    }

    @Override
    public String toString() {
        return "{accessToken=" + accessToken + ", androidId=" + androidId + ", oaid=" + oaid + ", imei=" + imei
                + ", mac=" + mac + ", clientIdOrder=" + clientIdOrder + "}";
    }

    /**
     * Sources of the client id.
     */
    public enum ClientIdType {
        CLIENTID_OAID,
        CLIENTID_ANDROID_ID
    }
}
