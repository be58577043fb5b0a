/*
 * Navigation callbacks for a paged flow: step back or forward, jump by index or by string uid, and
 * show or hide progress.
 */
package com.pridalor.nm.view.trainingprogram.listener;

public interface TrainingProgramFragmentListener {
    void onBackClick();
    void onNextClick();
    void goToPage(int id);
    void goToPageById(String uid);
    void showProgress();
    void dismissProgress();
}
