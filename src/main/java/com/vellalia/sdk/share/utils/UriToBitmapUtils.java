/*
 * Turns a content, file, http or https Uri into a Bitmap and reports the result through
 * BitmapLoadCallback. uriToBitmap checks the Uri and picks a loader by scheme. Content and file
 * Uris are decoded on the calling thread, so their callback fires before uriToBitmap returns. Web
 * Uris are fetched by an AsyncTask, and its result reaches the callback on the main thread. A null
 * Uri, a missing scheme, an unknown scheme or a failed decode is reported through onFailure rather
 * than thrown to the caller.
 */
package com.vellalia.sdk.share.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UriToBitmapUtils {
    /**
     * Receives the outcome; onFailure carries the exception that explains why no bitmap was
     * produced.
     */
    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
        void onFailure(Exception e);
    }

    public static void uriToBitmap(Context context, Uri uri, BitmapLoadCallback callback) {
        if (uri == null) {
            callback.onFailure(new IllegalArgumentException("URI cannot be null"));
            return;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            callback.onFailure(new IllegalArgumentException("URI scheme is null"));
            return;
        }

        // The scheme is lower-cased first, so "HTTPS" or "Content" select the same branch as their
        // lower-case forms.
        switch (scheme.toLowerCase()) {
            case ContentResolver.SCHEME_CONTENT:
                loadContentUri(context, uri, callback);
                break;
            case "http":
            case "https":
                // Runs off the calling thread, so uriToBitmap returns before the download
                // finishes.
                new NetworkImageTask(callback).execute(uri.toString());
                break;
            case ContentResolver.SCHEME_FILE:
                loadFileUri(uri, callback);
                break;
            default:
                callback.onFailure(new IllegalArgumentException(
                        "Unsupported URI scheme: " + scheme));
        }
    }

    private static void loadContentUri(Context context, Uri uri, BitmapLoadCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the stream whether decoding succeeds or fails.
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            // openInputStream can return null for some providers, and that case is reported as a
            // FileNotFoundException.
            if (inputStream == null) {
                callback.onFailure(new FileNotFoundException(
                        "Failed to open input stream for URI"));
                return;
            }

            // decodeStream returns null rather than throwing when the data is not an image, hence
            // the null check below.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                callback.onBitmapLoaded(bitmap);
            } else {
                callback.onFailure(new IOException("Failed to decode bitmap from stream"));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    private static void loadFileUri(Uri uri, BitmapLoadCallback callback) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap != null) {
                callback.onBitmapLoaded(bitmap);
            } else {
                callback.onFailure(new IOException("Failed to decode bitmap from file"));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Downloads in doInBackground on a worker thread and delivers the result in onPostExecute.
     * Every error becomes a null result, so the callback only sees a generic IOException, and the
     * original cause goes to the log.
     */
    private static class NetworkImageTask extends AsyncTask<String, Void, Bitmap> {
        private final BitmapLoadCallback callback;

        NetworkImageTask(BitmapLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // Both limits are 15000 ms: 15 seconds to connect and 15 seconds of waiting
                // between reads.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                // Any status other than 200, redirects included, counts as failure and yields
                // null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                InputStream inputStream = connection.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Log.e("NetworkImageTask", "Error loading image", e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                callback.onBitmapLoaded(bitmap);
            } else {
                callback.onFailure(new IOException("Failed to load image from network"));
            }
        }
    }
}
