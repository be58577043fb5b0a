/*
 * Callback contract with a no-argument error hook, a success hook that takes one string, and a
 * no-argument progress hook.
 */
package com.pridalor.nm.view.commons.listener;

public interface OnPictureUploadedListener {
    void onError();
    void onPictureUploaded(String photoUrl);
    void onProgress();
}
