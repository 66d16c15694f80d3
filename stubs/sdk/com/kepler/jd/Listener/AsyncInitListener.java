// Stand-in for the JD Kepler SDK (com.kepler.jd.Listener): the answer of KeplerApiManager.asyncInitSdk.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
