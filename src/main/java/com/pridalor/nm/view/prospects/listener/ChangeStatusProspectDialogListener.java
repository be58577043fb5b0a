/*
 * Single callback that receives an integer status value from the caller.
 */
package com.pridalor.nm.view.prospects.listener;

public interface ChangeStatusProspectDialogListener {
    void selectedStatus(int status );
}
