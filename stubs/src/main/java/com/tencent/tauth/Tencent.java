// Stand-in for the QQ open SDK (Tencent): sign-in goes to the QQ app (com.tencent.mobileqq) as an Intent
// started for result; the answer Intent comes back through onActivityResultData. The session is kept in
// SharedPreferences so loadSession finds it again.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. A test plays the QQ app by calling onActivityResultData(REQUEST_LOGIN, Activity.RESULT_OK,
 * answer, listener) (through the host's onActivityResult) with an answer Intent holding EXTRA_RET
 * (int, 0 = ok), EXTRA_MSG, and on success EXTRA_OPENID, EXTRA_ACCESS_TOKEN and EXTRA_EXPIRES_IN
 * (seconds, as text). A cancelled result (RESULT_CANCELED) is reported as onCancel.
 */
public class Tencent {
    /** Package of the QQ app. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Action of the sign-in request. */
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    /** Request code of the sign-in request. */
    public static final int REQUEST_LOGIN = 10100;
    /** Request: app id. */
    public static final String EXTRA_APP_ID = "qq_app_id";
    /** Request: scope. */
    public static final String EXTRA_SCOPE = "qq_scope";
    /** Request: package of the calling app. */
    public static final String EXTRA_CALLER_PACKAGE = "qq_caller_package";
    /** Answer: result, int (0 = ok). */
    public static final String EXTRA_RET = "qq_ret";
    /** Answer: error message. */
    public static final String EXTRA_MSG = "qq_msg";
    /** Answer: the user's openid. */
    public static final String EXTRA_OPENID = "openid";
    /** Answer: access token. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Answer: token lifetime in seconds. */
    public static final String EXTRA_EXPIRES_IN = "expires_in";

    private static final String TAG = "TencentStandIn";
    private static final String PREFS = "tencent_stand_in_session";
    private static Tencent sInstance;
    private static boolean sPermissionGranted = false;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    /**
     * @param authorities FileProvider authority of the caller; not needed for sign-in
     */
    public static synchronized Tencent createInstance(String appId, Context context, String authorities) {
        if (sInstance == null || !TextUtils.equals(sInstance.appId, appId)) {
            sInstance = new Tencent(appId, context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Records that the user agreed to the privacy terms; sign-in is refused until then.
     */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    /**
     * @return the saved session (openid, access_token, expires_in left in seconds), or null when there is
     * none or it has expired
     */
    public JSONObject loadSession(String appId) {
        String saved = prefs().getString(appId, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject stored = new JSONObject(saved);
            long left = (stored.getLong("expires_at") - System.currentTimeMillis()) / 1000;
            if (left <= 0) {
                return null;
            }
            JSONObject session = new JSONObject();
            session.put(EXTRA_OPENID, stored.getString(EXTRA_OPENID));
            session.put(EXTRA_ACCESS_TOKEN, stored.getString(EXTRA_ACCESS_TOKEN));
            session.put(EXTRA_EXPIRES_IN, String.valueOf(left));
            return session;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes openid and token from a session as loadSession returns it.
     */
    public void initSessionCache(JSONObject session) {
        if (session == null) {
            return;
        }
        setOpenId(session.optString(EXTRA_OPENID, null));
        setAccessToken(session.optString(EXTRA_ACCESS_TOKEN, null), session.optString(EXTRA_EXPIRES_IN, "0"));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @param expiresIn lifetime in seconds, as text
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    /**
     * Answers {"ret":0} when openid and an unexpired token are held, else {"ret":-1,"msg":...}.
     */
    public void checkLogin(IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            boolean valid = !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
                    && System.currentTimeMillis() < expiresAt;
            response.put("ret", valid ? 0 : -1);
            if (!valid) {
                response.put("msg", "no valid session");
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(response);
    }

    /**
     * Starts the QQ app for sign-in; its answer comes through onActivityResultData.
     *
     * @return 0 when the request went out, -1 otherwise (listener.onError is told why)
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!sPermissionGranted) {
            listener.onError(new UiError(-1, "permission not granted", null));
            return -1;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ not installed", null));
            return -1;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (RuntimeException e) {
            listener.onError(new UiError(-1, "QQ could not be started", e.getMessage()));
            return -1;
        }
        Log.i(TAG, "login request sent to " + QQ_PACKAGE);
        return 0;
    }

    /**
     * Forgets the held and the saved session.
     */
    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
        prefs().edit().remove(appId).apply();
    }

    /**
     * Reads the QQ app's sign-in answer, saves the session and tells the listener.
     *
     * @return false when requestCode is not REQUEST_LOGIN
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int ret = data.getIntExtra(EXTRA_RET, -1);
        if (ret != 0) {
            listener.onError(new UiError(ret, data.getStringExtra(EXTRA_MSG), null));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put(EXTRA_OPENID, data.getStringExtra(EXTRA_OPENID));
            response.put(EXTRA_ACCESS_TOKEN, data.getStringExtra(EXTRA_ACCESS_TOKEN));
            response.put(EXTRA_EXPIRES_IN, data.getStringExtra(EXTRA_EXPIRES_IN));
            if (sInstance != null) {
                sInstance.saveSession(response);
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return true;
        }
        listener.onComplete(response);
        return true;
    }

    private void saveSession(JSONObject response) throws JSONException {
        long seconds;
        try {
            seconds = Long.parseLong(response.optString(EXTRA_EXPIRES_IN, "0"));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        JSONObject stored = new JSONObject();
        stored.put(EXTRA_OPENID, response.optString(EXTRA_OPENID));
        stored.put(EXTRA_ACCESS_TOKEN, response.optString(EXTRA_ACCESS_TOKEN));
        stored.put("expires_at", System.currentTimeMillis() + seconds * 1000);
        prefs().edit().putString(appId, stored.toString()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
