/*
 * Single callback that hands an integer status id to its implementer.
 */
package com.pridalor.nm.view.prospects.listener;

public interface ChangeProspectStatusDialogListener {
    void onStatusSelected(int statusId);
}
