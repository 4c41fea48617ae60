/*
 * Loads one JSON object from the app's assets and answers string lookups from it. readHyConfigData
 * must run before getConfigByKey can see any setting. Until it has run, and after a read or parse
 * that fails, lookups use an empty object.
 */
package com.hy.sdk.utils;

import android.content.Context;

import com.hy.sdk.inner.HYUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The SDK settings that ship in the app's assets as hy_sdk_config.json.
 */
public class HYSdkConfig {
    private static final String CONFIG_FILE = "hy_sdk_config.json";
    private static JSONObject config = new JSONObject();

    public static void readHyConfigData(Context context) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String line;
            // readLine drops the line breaks, so the lines are joined with none; JSON needs none
            // between its tokens.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            // config is replaced only after a complete parse succeeds, so a failed read keeps
            // whatever settings were there before.
            config = new JSONObject(text.toString());
        } catch (Exception e) {
            HYUtils.getInstance().hyLogError("read " + CONFIG_FILE + " failed: " + e);
        }
    }

    /**
     * "" for a key the settings do not hold.
     */
    public static String getConfigByKey(String key) {
        return config.optString(key);
    }
}
