// Stand-in for the Weibo SDK: an access token handed to WbAuthListener.onComplete.
package com.sina.weibo.sdk.auth;

/**
 * A user's access token.
 */
public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String accessToken, long expiresTime) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", access_token: " + accessToken + ", expires_time: " + expiresTime;
    }
}
