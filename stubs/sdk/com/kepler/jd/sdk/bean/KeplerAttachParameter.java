// Stand-in for the JD Kepler SDK (com.kepler.jd.sdk.bean): the attribution values sent with a JD page.
package com.kepler.jd.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeplerAttachParameter {

    private String customerInfo;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void putKeplerAttachParameter(String key, String value) {
        parameters.put(key, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
