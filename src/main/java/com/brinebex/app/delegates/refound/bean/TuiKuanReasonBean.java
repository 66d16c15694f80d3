/*
 * Gson target whose data list holds the refund reason texts in the order the server sends them.
 */
package com.brinebex.app.delegates.refound.bean;

import java.util.List;

/**
 * 退款原因 (refund_reasons): data 是原因文字的数组.
 */
public class TuiKuanReasonBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
