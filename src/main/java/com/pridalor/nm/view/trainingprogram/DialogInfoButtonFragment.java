/*
 * Shows an info button's nested components in a dialog with a transparent, untitled window.
 * newInstance stores the model as a Parcelable argument. onCreateView reads it back and builds
 * each component JSON through ComponentUtil. The fragment itself serves as the click, progress bar
 * and quiz listener for those components. It ignores every callback except button events, and a
 * button whose CloseInfo is 1 dismisses the dialog. Page 0 is passed as the current page.
 */
package com.pridalor.nm.view.trainingprogram;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.trainingprogram.components.ProgressBarComponent;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;
import com.pridalor.nm.view.trainingprogram.listener.ClickComponentListener;
import com.pridalor.nm.view.trainingprogram.model.Answer;
import com.pridalor.nm.view.trainingprogram.model.ButtonModel;
import com.pridalor.nm.view.trainingprogram.model.InfoButtonModel;
import com.pridalor.nm.view.trainingprogram.model.Question;
import com.pridalor.nm.view.trainingprogram.model.Quiz;

public class DialogInfoButtonFragment extends DialogFragment implements ClickComponentListener, ProgressBarComponent.ProgressBarListener, QuizComponent.QuizComponentListener {

    private LinearLayout content;
    private FragmentActivity activity;

    /**
     * The model goes into the fragment's arguments rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static DialogInfoButtonFragment newInstance(InfoButtonModel infoButtonModel) {
        DialogInfoButtonFragment dialogInfoButtonFragment = new DialogInfoButtonFragment();
        dialogInfoButtonFragment.init(infoButtonModel);

        return dialogInfoButtonFragment;
    }

    public void init(InfoButtonModel infoButtonModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("infoButtonModel", infoButtonModel);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content container must be found before showData runs, since showData fills it.
        View view = inflater.inflate(R.layout.dialog_info_button, container, false);

        content = view.findViewById(R.id.content);

        // The dialog and window exist only when shown as a dialog. The no-title feature is
        // requested here, before the dialog's content view is set, which requestFeature needs.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        showData();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Returns null when no arguments were set, such as when the fragment was built without
     * newInstance.
     */
    public InfoButtonModel getInfoButtonModel() {
        if (getArguments() != null) {
            return (InfoButtonModel) getArguments().getParcelable("infoButtonModel");
        }

        return null;
    }

    private void showData() {
        InfoButtonModel infoButtonModel = getInfoButtonModel();

        // Clearing first means a repeated call rebuilds the list instead of adding duplicate
        // views.
        content.removeAllViews();

        if (infoButtonModel == null || infoButtonModel.getComponents().isEmpty()) {
            return;
        }

        for (JsonObject jsonObject : infoButtonModel.getComponents()) {
            // The fragment passes itself for all three listener roles and page 0, so navigation
            // and quiz callbacks reach the empty handlers below.
            View view = ComponentUtil.createComponent(requireContext(), jsonObject, this, this, 0, this);

            // Null comes back for unknown or failed components; those are skipped so the rest
            // still display.
            if (view != null) {
                content.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        // References to the view and activity are dropped once the fragment is destroyed.
        content = null;
        activity = null;

        super.onDestroy();
    }

    /**
     * The quiz, paging and text callbacks from here down to onEventSelected are required by the
     * listener interfaces but do nothing in this dialog.
     */
    @Override
    public void onCheckedChangedListenerCheck(Quiz quiz, Question question, Answer answer, boolean isChecked) {
    }

    @Override
    public void goToSelectPag(int idx) {
    }

    @Override
    public void onCheckedChangedListenerRadio(Quiz quiz, Question question, Answer answer) {
    }

    @Override
    public void onCheckedChangedListenerCheckTextFields(Quiz quiz, Question question, Answer answer, boolean isChecked, String text) {
    }

    @Override
    public void clickOnBack() {
    }

    @Override
    public void clickOnNext() {
    }

    @Override
    public void onTextChangeTextField(int id, String text, boolean isViewBlock) {
    }

    @Override
    public void onTextChangedFieldText(int id, String text) {

    }

    /**
     * Only button models are acted on; media, image and info-button events reaching this dialog
     * are ignored.
     */
    @Override
    public void onEventSelected(View view, Object event) {
        if (event instanceof ButtonModel) {
            processButton((ButtonModel) event);
        }
    }

    private void processButton(ButtonModel buttonModel) {
        // A CloseInfo of 1 closes the dialog; any other value leaves it open.
        if (buttonModel.getCloseInfo() == 1) {
            dismiss();
        }
    }
}
