/*
 * Holds the image uri, caption text and platform id of one share request, built through Builder.
 * The Builder defaults leave uri null, content empty and platform -1, so a param built without
 * setters is rejected by LeyoShare because its uri is null.
 */
package com.vellalia.sdk.share.bean;

import android.net.Uri;

public class LeyoShareParam {
    public Uri uri;
    public String content;
    public int platform;

    private LeyoShareParam(Builder builder) {
        this.uri = builder.uri;
        this.content = builder.content;
        this.platform = builder.platform;
    }

    public static class Builder {
        private Uri uri;
        private String content = "";
        private int platform = -1;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public LeyoShareParam build() {
            return new LeyoShareParam(this);
        }
    }
}
