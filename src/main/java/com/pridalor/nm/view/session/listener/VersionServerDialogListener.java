/*
 * Declares two callbacks: one with no arguments for dismissal and one taking a label string.
 */
package com.pridalor.nm.view.session.listener;

public interface VersionServerDialogListener {
    void onDismiss();

    void onSelected(String label);
}
