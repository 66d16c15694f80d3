// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): usage tracking. The tracking service is not rebuilt; each hit is
// written to the log.
package com.alibaba.baichuan.trade.common.adapter.ut;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.Map;

public class AlibcUserTracker {

    private static final AlibcUserTracker INSTANCE = new AlibcUserTracker();

    public static AlibcUserTracker getInstance() {
        return INSTANCE;
    }

    public void sendCustomHit(String eventName, String label, Map<String, String> args) {
        AlibcLogger.i("AlibcUserTracker", eventName + " " + label + " " + args);
    }
}
