/*
 * Callbacks a component raises when its view is selected or its text changes, keyed by id.
 */
package com.pridalor.nm.view.trainingprogram.listener;

import android.view.View;

public interface ClickComponentListener {
    public void onEventSelected(View view, Object other);
    public void onTextChangedFieldText(int componentId, String text);
}
