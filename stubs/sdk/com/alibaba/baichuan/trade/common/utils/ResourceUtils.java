// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): looks up the app's resource ids by name.
package com.alibaba.baichuan.trade.common.utils;

import android.content.Context;

public class ResourceUtils {

    /** 找不到时为 0 */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
