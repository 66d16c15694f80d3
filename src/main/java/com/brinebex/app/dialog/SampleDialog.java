/*
 * A placeholder dialog delegate whose bind step does nothing and whose setLayout returns null;
 * newInstance builds it with no arguments.
 */
package com.brinebex.app.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class SampleDialog extends BaseDialogDelegate {

    public static SampleDialog newInstance(){
        return new SampleDialog();
    }
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

    }

    @Override
    public Object setLayout() {
        return null;
    }
}
