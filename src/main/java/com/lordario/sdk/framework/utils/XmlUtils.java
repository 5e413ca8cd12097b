/*
 * A lazy key-value config. The first getValueForKey parses the asset into a map held in a static
 * field, and later calls only read that map. A failed attempt leaves the field null, so the next
 * call tries to load again.
 */
package com.lordario.sdk.framework.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the SDK config from assets/sdk_cfg.xml: one element per key under the root element, whose
 * text is the value, e.g. {@code <sdk_cfg><leyo_app_id>10001</leyo_app_id></sdk_cfg>}.
 * The file is read through the current Context, so before SdkManager.initSDK every key reads as
 * "". Once read, the values are kept for the life of the process.
 */
public class XmlUtils {

    private static final String CONFIG_FILE = "sdk_cfg.xml";

    private static Map<String, String> configs;

    /**
     * The value of key, trimmed, or "" when the key is absent or the file cannot be read yet.
     */
    public static String getValueForKey(String key) {
        // A null map means the config is not loaded yet or could not be read. Both cases read as
        // "", the same as an absent key.
        Map<String, String> map = loadConfigs();
        if (map == null || key == null) {
            return "";
        }
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /**
     * Synchronized so that concurrent first calls parse the file only once and all see the same
     * map.
     */
    private static synchronized Map<String, String> loadConfigs() {
        if (configs != null) {
            return configs;
        }
        Context context = ContextUtils.getInstance().getCurrentContext();
        if (context == null) {
            LogUtils.log("read " + CONFIG_FILE + " failed: no context yet, call initSDK first");
            return null;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> map = new HashMap<>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Depth 1 is the root element; its child elements are the keys.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    // nextText reads the element's text and stops on its end tag. An element
                    // nested inside a key makes it throw, which aborts the whole load. A repeated
                    // key keeps its last value.
                    map.put(name, parser.nextText().trim());
                }
                event = parser.next();
            }
            configs = map;
        } catch (Exception e) {
            LogUtils.log("read " + CONFIG_FILE + " failed: " + e.getMessage());
        }
        return configs;
    }
}
