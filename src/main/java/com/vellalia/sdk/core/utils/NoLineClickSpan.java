/*
 * A span whose only visible effect is to remove the underline from the text it covers.
 */
package com.vellalia.sdk.core.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Laid over a link's range to take away its underline. It does not call super.updateDrawState,
 * so the colour set by a ForegroundColorSpan stays. Clicks are left to the link's own span.
 */
public class NoLineClickSpan extends ClickableSpan {

    private final String text;

    public NoLineClickSpan(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    /**
     * Empty body: a click on this span does nothing.
     */
    @Override
    public void onClick(View widget) {
    }
}
