/*
 * Callbacks for deleting, editing or adding a selfie by its ID, and for setting a pending-pop
 * flag.
 */
package com.pridalor.nm.view.web.listener;

public interface SelfieMediaListener {

    void onDeleteSelfie(String selfieId);

    void onEditSelfie(String selfieId);

    void onAddSelfie(String selfieId);

    void changePendingPop(boolean pendingPop);

}
