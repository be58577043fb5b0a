package com.pridalor.nm.model;

import com.pridalor.nm.listener.OnOneClickListener;

/**
 * A button of the in-app notification dialog (Lib.ShowNotificationAlertDialog): its label,
 * whether it is a primary (action) button rather than a plain close button, and its listener.
 */
public class ActionButton {

    private final String label;
    private final boolean primary;
    private final OnOneClickListener listener;

    public ActionButton(String label, boolean primary, OnOneClickListener listener) {
        this.label = label;
        this.primary = primary;
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPrimary() {
        return primary;
    }

    public OnOneClickListener getListener() {
        return listener;
    }
}
