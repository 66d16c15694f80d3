/*
 * Static entry point to the shared Configurator. init stores the application context and returns
 * the configurator for chained setup; the other methods read values back from it by key.
 */
package com.brinebex.app.latte;

import android.content.Context;

/**
 * 框架入口：全局配置都存放在 Configurator 里，以 ConfigType 为键。
 */
public final class Latte {

    /**
     * 保存 Application 的上下文并返回配置器，后续链式调用 withXxx()...configure()。
     */
    public static Configurator init(Context context) {
        Configurator configurator = Configurator.getInstance();
        // Stores the application context rather than the given one, so the static map never holds
        // a passed activity.
        configurator.getLatteConfigs().put(ConfigType.APPLICATION__CONTEXT, context.getApplicationContext());
        return configurator;
    }

    public static Configurator getConfigurator() {
        return Configurator.getInstance();
    }

    public static <T> T getConfiguration(Object key) {
        return getConfigurator().getConfiguration(key);
    }

    public static Context getApplicationContext() {
        // Returns null until init has run.
        return getConfiguration(ConfigType.APPLICATION__CONTEXT);
    }
}
