package com.vellalia.sdk.core.gameData.callback;

/**
 * Result of checkWord. A failed check (no login, empty word, server or network error) also
 * reports false, but with an empty keyword list.
 */
public interface LeyoCheckWordCallback {
    /**
     * @param isPass      true when the word is allowed
     * @param keywordList the rejected words as a JSON array text, e.g. ["foo","bar"], or ""
     */
    void onResult(boolean isPass, String keywordList);
}
