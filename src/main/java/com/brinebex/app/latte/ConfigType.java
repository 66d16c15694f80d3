package com.brinebex.app.latte;

/**
 * //枚举的配置项
 * */
public enum ConfigType {

    /**
     * Enum constants are the config keys; the trailing comments name what each holds.
     */
    CONFIG_READY,   //己经准备好了
    API_HOST,   //API的Host类型
    /**
     * The double underscore is part of the name, so lookups must spell it exactly this way.
     */
    APPLICATION__CONTEXT,   //config全局上下文
    ICON,   //图标配置
    JD_KEPLER_APPKEY,   //京东KEY
    JD_KEPLER_KEYSECRET,    //京东Secret
    WE_CHAT_APP_ID,     //微信ID
    WE_CHAT_APP_SECRET, //微信Secret
    ACTIVITY,     //管理的Activity
    JAVASCRIPT_INTERFACE, // JavaScript调用
    EVALUATE_JAVASCRIPT, //  Android调用 JavaScript
}
