package com.config;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings from the asset config.properties: one "key=value" a line.
 */
public class AssetConfig {
    public static final String ASSET_FILE = "config.properties";
    private final AssetManager assets;
    private final Properties values = new Properties();

    public AssetConfig(AssetManager assets) {
        this.assets = assets;
    }

    /** Reads the asset; without it every key gives its default. */
    public void load() {
        try (InputStream in = assets.open(ASSET_FILE)) {
            values.load(in);
        } catch (Exception e) {
        }
    }

    public String getValue(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }
}
