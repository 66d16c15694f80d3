/*
 * Keeps app-wide settings in one static map keyed by ConfigType values and exposes a single lazily
 * built instance. Setup chains withApiHost and withActivity and ends with configure, which flips
 * CONFIG_READY from false to true. Reads go through getConfiguration, which casts to whatever type
 * the caller expects.
 */
package com.brinebex.app.latte;

import android.app.Activity;

import java.util.HashMap;

/**
 * 全局配置器（单例），键为 ConfigType。
 */
public final class Configurator {

    /**
     * Static, so every caller and the single instance share this same map.
     */
    private static final HashMap<Object, Object> LATTE_CONFIGS = new HashMap<>();

    private Configurator() {
        // Runs once, when Holder is first loaded, so CONFIG_READY is false before any setter runs.
        LATTE_CONFIGS.put(ConfigType.CONFIG_READY, false);
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialisation runs only
     * once.
     */
    private static class Holder {
        private static final Configurator INSTANCE = new Configurator();
    }

    static Configurator getInstance() {
        return Holder.INSTANCE;
    }

    final HashMap<Object, Object> getLatteConfigs() {
        return LATTE_CONFIGS;
    }

    /**
     * 配置完成
     */
    public final void configure() {
        // Only marks the map ready; nothing here checks that any setting was given.
        LATTE_CONFIGS.put(ConfigType.CONFIG_READY, true);
    }

    /**
     * 所有请求改发到这个 scheme://host:port（路径和参数不变），例如 "http://127.0.0.1:5555"
     */
    public final Configurator withApiHost(String host) {
        LATTE_CONFIGS.put(ConfigType.API_HOST, host);
        return this;
    }

    public final Configurator withActivity(Activity activity) {
        LATTE_CONFIGS.put(ConfigType.ACTIVITY, activity);
        return this;
    }

    /**
     * A missing key gives null, and a stored value of another type throws ClassCastException where
     * the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getConfiguration(Object key) {
        return (T) LATTE_CONFIGS.get(key);
    }
}
