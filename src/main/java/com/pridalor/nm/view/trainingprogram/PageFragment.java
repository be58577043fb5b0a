/*
 * Builds one page of a training program from its JSON component list, records what the user does
 * there, and routes component clicks to viewers, dialogs and page navigation. onCreateView reads
 * the page from the fragment arguments and may send a VIEWED update. showData then creates the
 * component views on a worker thread and posts them to the main thread; components after the first
 * progress bar are stacked in a lower block that a tinted overlay can cover to lock the page.
 * hashMapFields holds text-field values by component id; it is seeded while building and updated
 * by the text callbacks, and its contents go with each list-based update. Updates go to the parent
 * TrainingProgramFragment, and navigation goes through the listener given to setListener.
 */
package com.pridalor.nm.view.trainingprogram;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.trainingprogram.Alert;
import com.pridalor.nm.model.trainingprogram.Pages;
import com.pridalor.nm.model.trainingprogram.TrainingProgram;
import com.pridalor.nm.model.trainingprogram.TrainingUpdate;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.deprecated.UrlImageActivity;
import com.pridalor.nm.view.medias.deprecated.VideoViewActivity;
import com.pridalor.nm.view.medias.deprecated.VimeoVideoPlayerActivity;
import com.pridalor.nm.view.medias.deprecated.YoukuVideoPlayerActivity;
import com.pridalor.nm.view.trainingprogram.components.ButtonComponent;
import com.pridalor.nm.view.trainingprogram.components.MediaComponent;
import com.pridalor.nm.view.trainingprogram.components.ProgressBarComponent;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;
import com.pridalor.nm.view.trainingprogram.listener.ClickComponentListener;
import com.pridalor.nm.view.trainingprogram.listener.TrainingProgramFragmentListener;
import com.pridalor.nm.view.trainingprogram.model.Answer;
import com.pridalor.nm.view.trainingprogram.model.ButtonModel;
import com.pridalor.nm.view.trainingprogram.model.EditTextModel;
import com.pridalor.nm.view.trainingprogram.model.ImageModel;
import com.pridalor.nm.view.trainingprogram.model.InfoButtonModel;
import com.pridalor.nm.view.trainingprogram.model.MediaModel;
import com.pridalor.nm.view.trainingprogram.model.Question;
import com.pridalor.nm.view.trainingprogram.model.Quiz;
import com.pridalor.nm.view.trainingprogram.model.TPActionsEnum;
import com.pridalor.nm.view.trainingprogram.model.TPTypesEnum;
import com.pridalor.nm.view.trainingprogram.model.progressbar.ProgressBarModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the three component listener interfaces so that the views created by ComponentUtil
 * call back into this fragment for clicks, navigation and quiz or text changes.
 */
public class PageFragment extends ExtFragment implements ClickComponentListener, ProgressBarComponent.ProgressBarListener, QuizComponent.QuizComponentListener {


    /**
     * Set once a ProgressBarComponent has been placed during showData; every later component goes
     * into the stacked lower block. showData resets it to false before each build.
     */
    public boolean isProgress = false;
    /**
     * Taken from the context in onAttach and cleared in onDestroyView, so callbacks that run after
     * teardown see null here.
     */
    private FragmentActivity activity;
    private LinearLayout content;
    private View backView;
    /**
     * Null until setListener is called and cleared again in onDestroyView; a recreated view needs
     * it set again.
     */
    private TrainingProgramFragmentListener listener;
    private Pages updatePages;
    /**
     * Overlay created at the end of showData as the last child of the lower block, so it draws
     * above the components there; checkUnlockPage sizes and tints it for locked pages.
     */
    private RelativeLayout blockView;
    /**
     * Filled only as a side effect of getPage reading the arguments; it stays 0 until then.
     */
    private int position;
    /**
     * Last known keyboard state, so the toolbar is shown or hidden only when the state changes,
     * not on every layout pass.
     */
    private boolean keyboardIsOpen = false;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Text value per text-field or text-answer component id. Access is synchronized because the
     * showData worker thread seeds it while UI callbacks may write to it.
     */
    private HashMap<Integer, String> hashMapFields = new HashMap<Integer, String>();
    /**
     * Works in parallel with prevListQuestionSelect: index i holds the correct answer currently
     * chosen for the radio question at index i.
     */
    private ArrayList<Answer> prevListAnswerSelect = new ArrayList<Answer>();
    private ArrayList<Question> prevListQuestionSelect = new ArrayList<Question>();

    /**
     * Use this factory rather than the constructor so the page and position are stored as
     * arguments.
     */
    public static PageFragment newInstance(Pages page, int position) {
        PageFragment fragment = new PageFragment();
        fragment.init(page, position);
        return fragment;
    }

    /**
     * Arguments survive fragment recreation, so getPage reads the page back from here. The page
     * must be Serializable for putSerializable.
     */
    public void init(Pages page, int position) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_page, container, false);
        // The progress indicator appears only if setListener was called before the view is
        // created; showData posts the matching dismissProgress.
        if (listener != null)
            listener.showProgress();
        content = (LinearLayout) parentView.findViewById(R.id.content);
        backView = parentView.findViewById(R.id.view_back);
        Pages page = getPage();

        ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
        // VIEWED is sent when either flag is unknown, or when the page is not locked and not yet
        // visited. For example, Unlocked=1 and IsVisited=0 sends it, Unlocked=0 and IsVisited=0
        // does not, and Unlocked=1 and IsVisited=1 does not.
        if (page.getIsVisited() == null || page.getUnlocked() == null || (page.getUnlocked() != 0 && page.getIsVisited() != 1)) {
            TrainingUpdate updatePageView = new TrainingUpdate(page.getPageId(), TPTypesEnum.PAGE, TPActionsEnum.VIEWED);
            listUpdates.add(updatePageView);
            addTrainingUpdate(listUpdates, true, false);
        }
        showData(page);

        ((NestedScrollView) parentView.findViewById(R.id.scroll_tp)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parentView.clearFocus();
                return false;
            }
        });

        // Keyboard height is the root view height minus the visible window frame. For example, a
        // 2000 px root with a visible frame from 0 to 1200 gives 800, which is above the 500 px
        // threshold, so the keyboard counts as open.
        treeObserver = () -> {
            if (parentView != null) {
                final Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 500) {
                    // keyboard is opened
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        keyboardIsOpen = true;
                    }
                } else {
                    // keyboard is closed
                    if (keyboardIsOpen) {
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // The global layout listener is removed on detach; without this it would keep firing for a
        // view that is no longer in a window.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewDetachedFromWindow(View v) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }

            public void onViewAttachedToWindow(View v) {
            }
        });
        return parentView;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        if (c instanceof FragmentActivity) {
            activity = (FragmentActivity) c;
        }
    }

    @Override
    public void onDestroyView() {
        content = null;
        backView = null;
        activity = null;
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onEventSelected(View v, Object in) {
        if (Integer.valueOf(0).equals(getPage().getUnlocked()))
            return;

        if (in instanceof ImageModel) {
            ImageModel image = (ImageModel) in;
            // The image viewer gets the thumbnail URL and a name made unique by the current time
            // in milliseconds.
            Intent i = new Intent(activity, UrlImageActivity.class);
            i.putExtra("ImageUrl", image.getThumbnailUrl());
            i.putExtra("ImageName", "IMG_" + System.currentTimeMillis());
            activity.startActivity(i);
        } else if (in instanceof MediaModel) {
            MediaModel media = (MediaModel) in;
            // The media view that raised the event is assumed to be a MediaComponent. Its VIEWED
            // update is sent before the media is opened.
            MediaComponent component = (MediaComponent) v;
            ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
            TrainingUpdate updatePageView = new TrainingUpdate(media.getComponentId(), TPTypesEnum.MEDIA, TPActionsEnum.VIEWED);
            listUpdates.add(updatePageView);
            addTrainingUpdate(listUpdates, true, false);
            processMedia(component, media);
        } else if (in instanceof ButtonModel) {
            ButtonModel model = (ButtonModel) in;
            processButton(model);
        } else if (in instanceof ProgressBarModel) {
            processProgressButton(v);
        } else if (in instanceof InfoButtonModel) {
            InfoButtonModel model = (InfoButtonModel) in;

            // The child fragment manager ties the info dialog to this fragment rather than to the
            // host activity.
            FragmentManager fragmentManager = getChildFragmentManager();
            DialogInfoButtonFragment fragment = DialogInfoButtonFragment.newInstance(model);
            fragment.show(fragmentManager, "DialogInfoButtonFragment");

            ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
            // The info button's component id is a string, so it must hold a number for parseInt.
            TrainingUpdate updateInfoButtonView = new TrainingUpdate(Integer.parseInt(model.getComponentId()), TPTypesEnum.INFO, TPActionsEnum.VIEWED);
            listUpdates.add(updateInfoButtonView);
            addTrainingUpdate(listUpdates, true, false);
        }
    }

    @Override
    public void onTextChangedFieldText(int id, String memberText) {

        synchronized (hashMapFields) {
            hashMapFields.put(id, memberText);
            TrainingProgramFragment fragment = ((TrainingProgramFragment) this.getParentFragment());
            fragment.updateTextFieldCurrent(hashMapFields);
        }
    }

    @Override
    public void clickOnBack() {
        listener.onBackClick();
    }

    @Override
    public void clickOnNext() {
        listener.onNextClick();
    }

    @Override
    public void goToSelectPag(int currentPage) {
        listener.goToPage(currentPage);
    }

    @Override
    public void onCheckedChangedListenerRadio(Quiz quiz, Question question, Answer answer) {
        ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
        // contains and indexOf rely on Question equality to find the earlier pick for the same
        // question.
        if (prevListQuestionSelect.contains(question)) {
            int index = prevListQuestionSelect.indexOf(question);
            Answer prevAnswer = prevListAnswerSelect.get(index);
            TrainingUpdate uncheckAnswer = new TrainingUpdate(prevAnswer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.UNCOMPLETED);
            listUpdates.add(uncheckAnswer);
            prevListAnswerSelect.remove(index);
            prevListQuestionSelect.remove(question);
        }
        // An answer counts as wrong only when Correct is exactly the string "0".
        if (answer.getCorrect().equals("0")) {
            Lib.ShowSimpleAlertDialog(activity, quiz.getWrongAnswerText());
        } else {
            TrainingUpdate checkAnswer = new TrainingUpdate(answer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.COMPLETED);
            listUpdates.add(checkAnswer);
            prevListAnswerSelect.add(answer);
            prevListQuestionSelect.add(question);
        }
        // With a wrong pick and nothing recorded before, the list is empty and addTrainingUpdate
        // sends nothing.
        addTrainingUpdate(listUpdates, true, true);
    }

    @Override
    public void onCheckedChangedListenerCheck(Quiz quiz, Question question, Answer answer, boolean checked) {
        try {
            ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
            if (checked) {
                if (answer.getCorrect().equals("0")) {
                    Lib.ShowSimpleAlertDialog(activity, quiz.getWrongAnswerText());
                } else {
                    TrainingUpdate checkAnswer = new TrainingUpdate(answer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.COMPLETED);
                    listUpdates.add(checkAnswer);
                }
            } else {
                TrainingUpdate uncheckAnswer = new TrainingUpdate(answer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.UNCOMPLETED);
                listUpdates.add(uncheckAnswer);
            }
            addTrainingUpdate(listUpdates, true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckedChangedListenerCheckTextFields(Quiz quiz, Question question, Answer answer, boolean checked, String memberText) {
        try {
            ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
            if (checked) {
                if (answer.getCorrect().equals("0")) {
                    Lib.ShowSimpleAlertDialog(activity, quiz.getWrongAnswerText());
                } else {

                    if (answer.getType() != null && answer.getType().equals("multiselect-text-textfield")) {
                        synchronized (hashMapFields) {
                            hashMapFields.put(answer.getComponentId(), memberText);
                        }
                    }
                    TrainingUpdate checkAnswer = new TrainingUpdate(answer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.COMPLETED);
                    listUpdates.add(checkAnswer);
                    addTrainingUpdate(listUpdates, false, true);
                }
            } else {
                if (answer.getType() != null && answer.getType().equals("multiselect-text-textfield")) {
                    synchronized (hashMapFields) {
                        hashMapFields.put(answer.getComponentId(), memberText);
                    }
                }
                TrainingUpdate uncheckAnswer = new TrainingUpdate(answer.getComponentId(), TPTypesEnum.QUIZ_QUESTION, TPActionsEnum.UNCOMPLETED);
                listUpdates.add(uncheckAnswer);
                addTrainingUpdate(listUpdates, false, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTextChangeTextField(int id, String text, boolean answerIsCorrect) {
        synchronized (hashMapFields) {
            hashMapFields.put(id, text);
            TrainingProgramFragment fragment = ((TrainingProgramFragment) this.getParentFragment());
            fragment.updateTextFieldCurrent(hashMapFields);
        }
    }

    public void updatePageData(Pages pages) {
        this.updatePages = pages;
    }

    /**
     * Applies new properties to a component that is already on screen. The view is found by its
     * ComponentUID tag and the JSON is turned into a model by Type, compared case-insensitively.
     * The view is then retagged with the model's component id, which processButton later looks up.
     * Types other than media and button are ignored, and an unknown UID does nothing.
     */
    public void updatePage(JsonObject newProperties) {

        String componentUid = newProperties.get("ComponentUID").getAsString();
        View component = content.findViewWithTag(componentUid);
        if (component == null) return;

        Gson gson = new Gson();
        String type = newProperties.get("Type").getAsString();
        type = type.toLowerCase();
        switch (type) {
            case "media":
                MediaModel mediaModel = gson.fromJson(newProperties.toString(), MediaModel.class);
                //update UI
                ((MediaComponent) component).updateModel(mediaModel);

                component.setTag(mediaModel.getComponentId());

                break;
            case "button":
                ButtonModel buttonModel = gson.fromJson(newProperties.toString(), ButtonModel.class);
                //update UI
                ((ButtonComponent) component).updateModel(buttonModel);

                component.setTag(buttonModel.getComponentId());

                break;
            default:

                break;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setListener(TrainingProgramFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no arguments were set. As a side effect it refreshes position from the
     * arguments.
     */
    public Pages getPage() {
        Pages page = null;
        if (getArguments() != null) {
            page = (Pages) getArguments().getSerializable("page");
            position = getArguments().getInt("position", 0);
        }
        return page;
    }

    /**
     * Builds the page views. The setup here runs on the caller's thread; the component walk runs
     * on a worker thread. Before each component view is created, its JSON is patched with locally
     * saved state (checked answers, typed text) so that the view starts out showing it. Each view
     * change is posted to the main looper, which runs the posts in order, so views keep their
     * component order.
     */
    private void showData(Pages pages) {

        final RelativeLayout containerViewsBelow = new RelativeLayout(activity);
        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        containerViewsBelow.setLayoutParams(lpContainer);

        backView.setOnClickListener(v -> listener.onBackClick());
        // Clears any views from an earlier build before the new ones are posted.
        content.removeAllViews();
        isProgress = false;
        // Captured as a final local so the posted lambdas still add to this layout.
        final LinearLayout contentView = content;

        Thread thread = new Thread(new Runnable() {
            // View tree changes must run on the main thread, so the worker hands each addView to
            // this main-looper handler.
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void run() {
                try {
                    // An empty page only dismisses the loader. No overlay or lower block is
                    // created, and checkUnlockPage is never reached.
                    if (pages.getComponents().isEmpty()) {
                        handler.post(() -> {
                            if (listener != null)
                                listener.dismissProgress();
                        });
                        return;
                    }
                    // Id of the previous container in the lower block, used for the BELOW rule; -1
                    // means the next container is the first and gets no BELOW rule.
                    int lastId = -1;
                    Gson gson = new Gson();

                    for (int i = 0; i < pages.getComponents().size(); i++) {
                        JsonObject component = pages.getComponents().get(i);

                        // The lock covers the whole seeding step, so UI-thread text callbacks
                        // cannot write to the map halfway through it.
                        synchronized (hashMapFields) {
                        if (component.get("Type").getAsString().equals("quiz")) {
                            try {
                                for (int j = 0; j < component.get("Questions").getAsJsonArray().size(); j++) {
                                    JsonObject question = component.get("Questions").getAsJsonArray().get(j).getAsJsonObject();
                                    for (int k = 0; k < question.get("Answers").getAsJsonArray().size(); k++) {
                                        JsonObject answer = question.get("Answers").getAsJsonArray().get(k).getAsJsonObject();
                                        int answerUID = answer.get("ComponentQuizQuestionAnswerUID").getAsInt();
                                        // Text answers start in the map with their JSON
                                        // TextFieldMember, or "" if it is missing.
                                        if(answer.has("Type") && !answer.get("Type").isJsonNull()){
                                            if(answer.get("Type").getAsString().equals("multiselect-text-textfield")){
                                                if(answer.has("TextFieldMember")){
                                                    hashMapFields.put(answerUID, answer.get("TextFieldMember").getAsString());
                                                }else{
                                                    hashMapFields.put(answerUID, "");
                                                }
                                            }
                                        }
                                        // A saved checked state overrides the Checked property in
                                        // the JSON before the quiz view is built.
                                        if (pages.getFormLocalData().get(answerUID) != null)
                                            answer.addProperty("Checked", (Number) pages.getFormLocalData().get(answerUID));
                                        // When saved text exists, every answer of the quiz gets a
                                        // TextFieldMember and a map entry, not only text answers.
                                        // For example, saved data {5: "hi"} with answers 5 and 6
                                        // puts "hi" for 5 and "" for 6.
                                        if(pages.getTextFieldData()!=null && !pages.getTextFieldData().isEmpty()) {
                                            String text="";
                                            if(pages.getTextFieldData().get(answerUID) == null){
                                                text="";
                                            }else{
                                                text=pages.getTextFieldData().get(answerUID);
                                            }
                                            answer.addProperty("TextFieldMember", text);
                                            hashMapFields.put(answerUID, text);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }else if (component.get("Type").getAsString().equals("TextFieldText")){
                            EditTextModel textEditModel= gson.fromJson(component.toString(), EditTextModel.class);
                            if(textEditModel.getTextFieldMember()!=null && !textEditModel.getTextFieldMember().isEmpty()){
                                hashMapFields.put(textEditModel.getComponentId(), textEditModel.getTextFieldMember());
                            }else{
                                hashMapFields.put(textEditModel.getComponentId(), "");
                            }

                            if(pages.getTextFieldData()!=null && !pages.getTextFieldData().isEmpty()){
                                String text="";
                                if (pages.getTextFieldData().get(textEditModel.getComponentId()) != null)
                                    text = pages.getTextFieldData().get(textEditModel.getComponentId());
                                component.addProperty("TextFieldMember", text);
                                hashMapFields.put(textEditModel.getComponentId(), text);
                            }

                        }
                        }

                        // This fragment is passed as all three listeners. A null view, which
                        // createComponent may return, is skipped.
                        View componentView = ComponentUtil.createComponent(activity, component, PageFragment.this, PageFragment.this, getPosition(), PageFragment.this);
                        if (componentView != null) {
                            // Components up to and including the first progress bar go straight
                            // into content. Trace for [text, progress, button, image]: text and
                            // progress go to content, the button goes into container 1 with no
                            // BELOW rule, and the image goes into container 2 below container 1.
                            if (!isProgress) {
                                handler.post(() -> contentView.addView(componentView));
                                if (checkProgressToUnlock(i, componentView)) {
                                    isProgress = true;
                                }
                            } else {
                                // Each later component is wrapped in a container with a generated
                                // id so the next container can be placed below it.
                                LinearLayout containerplus = new LinearLayout(activity);
                                int id = View.generateViewId();
                                containerplus.setId(id);

                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                if (lastId != -1) {
                                    lp.addRule(RelativeLayout.BELOW, lastId);
                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    // Only a negative TopOffsetAndroid is applied, converted from
                                    // dp, which pulls the component up over the one above. A
                                    // positive or missing offset becomes a 0 margin.
                                    int topOffsetAndroid = getTopOffset(component);
                                    if (topOffsetAndroid < 0) {
                                        lp.topMargin = Lib.converDpToPixel(activity, topOffsetAndroid);
                                    } else {
                                        lp.topMargin = Lib.converDpToPixel(activity, 0);
                                    }
                                    containerplus.setLayoutParams(lp);
                                } else {
                                    containerplus.setLayoutParams(lp);
                                }

                                containerplus.addView(componentView);
                                handler.post(() -> containerViewsBelow.addView(containerplus));
                                lastId = id;
                            }
                        }
                    }

                    // The lower block and the overlay share this layout, with the overlay added
                    // second so it draws on top. It is appended after the direct components even
                    // when no progress bar existed, in which case the lower block is empty.
                    RelativeLayout rl = new RelativeLayout(activity);
                    rl.addView(containerViewsBelow);
                    blockView = new RelativeLayout(activity);
                    rl.addView(blockView);

                    handler.post(() -> contentView.addView(rl));

                    // Posted after every addView, so the lock check runs only once all component
                    // views are in the tree.
                    handler.post(() -> {

                        checkUnlockPage(getPage());

                        //Stop loader
                        if (listener != null)
                            listener.dismissProgress();
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Returns 0 when the key is missing or its value cannot be read as an int.
     */
    private int getTopOffset(JsonObject component) {
        int topOffsetAndroid = 0;
        try {
            if (component.has("TopOffsetAndroid")) {
                topOffsetAndroid = component.get("TopOffsetAndroid").getAsInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return topOffsetAndroid;
    }

    private boolean checkProgressToUnlock(int i, View component) {
        // Only a ProgressBarComponent marks the point where the lower, lockable block starts.
        if (component instanceof ProgressBarComponent) {
            return true;
        }
        return false;
    }

    /**
     * Locks the page only when Unlocked is exactly 0; null or any other value leaves it open. The
     * overlay is then sized, tinted and given the lock icons, and the unlock message is offered.
     */
    private void checkUnlockPage(Pages page) {
        if (!Integer.valueOf(0).equals(page.getUnlocked())) return;
        // The overlay takes the full height of its parent on each layout with a non-zero height,
        // so it keeps covering the lower block as that block grows.
        if (blockView.getParent() != null) {
            ((View) blockView.getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v.getHeight() > 0) {
                        blockView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v.getHeight()));
                    }
                }
            });
        }
        TrainingProgramFragment fragment = (TrainingProgramFragment) this.getParentFragment();
        // The lock color comes from the program and must be a string Color.parseColor accepts. The
        // alpha fraction is scaled to 0–255 and truncated; for example, 0.5 gives 127.
        int pageColor = Color.parseColor(fragment.program.getPageLockColor());
        int alpha = (int) (255 * fragment.program.getPageLockColorAlpha());
        int resultColor = ColorUtils.setAlphaComponent(pageColor, alpha);
        blockView.setBackgroundColor(resultColor);
        View lockView = getLayoutInflater().inflate(R.layout.view_lock_page, null);
        Lib.loadImage((ImageView) lockView.findViewById(R.id.lock_icon_left), page.getLockedIcon());
        Lib.loadImage((ImageView) lockView.findViewById(R.id.lock_icon_right), page.getLockedIcon());
        blockView.addView(lockView);
        // The empty listener makes the overlay clickable, so taps stop on it and never reach the
        // components underneath.
        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        showDialogUnlockView(page);
    }

    /**
     * Shows the unlock dialog unless the user has turned these messages off. The left button turns
     * them off for good, and the right button only closes the dialog. Both buttons find their
     * Dialog in their view tag.
     */
    private void showDialogUnlockView(Pages page) {

        if (!Globals.getTrainingProgramMessageDisable(getContext())) {

            View.OnClickListener leftButtonOnClickListener = v -> {
                Globals.setTrainingProgramMessageDisable(getContext(), true);

                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
            };

            View.OnClickListener rightButtonOnClickListener = v -> {
                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
            };

            // TotalSteps is read from the first component. This is reached only for a non-empty
            // page, because showData returns before the lock check when a page has no components.
            JsonObject component = page.getComponents().get(0);

            TrainingProgram program = ((TrainingProgramFragment) this.getParentFragment()).program;
            Alert alert = program.getAlert();

            // With no alert configured for the program, no dialog is shown.
            if (program.getAlert() != null) {

                String infoSteps = alert.getInfoSteps();
                infoSteps = infoSteps.replace("\r\n", "\n");
                // The alert text uses "%@" placeholders, which are turned into "%s" for
                // String.format. For example, "Step %@ of %@" at position 2 with TotalSteps "5"
                // becomes "Step 3 of 5", because the position is 0-based.
                infoSteps = infoSteps.replace("%@", "%s");

                String infoStepsFooter = String.format(infoSteps, (this.position + 1), component.get("TotalSteps").getAsString());

                Lib.ShowAlertDialogTrainingUnlock(null, activity, alert.getTitle(), alert.getMessage(), infoStepsFooter, alert.getOkButton(), alert.getCloseButton(), leftButtonOnClickListener, rightButtonOnClickListener);
            }
        }
    }

    /**
     * Sends the updates together with a snapshot of every text field, each as a JSON object with
     * TextfieldUID and Text. An empty list sends nothing. The parent decides about refreshing and
     * quiz handling through the two flags. Any failure, including a parent that is not a
     * TrainingProgramFragment, is only printed.
     */
    private void addTrainingUpdate(ArrayList<TrainingUpdate> listUpdates, boolean refreshPage, boolean quizQuestionSelected) {
        try {
            if (!listUpdates.isEmpty()) {
                ArrayList<JSONObject> listTextFields = new ArrayList<JSONObject>();

                // The snapshot is taken under the lock so the keys and values cannot change while
                // they are being copied.
                synchronized (hashMapFields) {
                    if (hashMapFields != null && !hashMapFields.isEmpty()) {
                        Set<Integer> keys = hashMapFields.keySet();
                        for (int key : keys) {
                            JSONObject textField = new JSONObject();
                            textField.put("TextfieldUID", key);
                            textField.put("Text", hashMapFields.get(key));
                            listTextFields.add(textField);
                        }
                    }
                }
                TrainingProgramFragment fragment = ((TrainingProgramFragment) this.getParentFragment());
                fragment.addActionUpdate(null, listUpdates, listTextFields, refreshPage, quizQuestionSelected);

                // The caller's list is cleared after addActionUpdate returns, so callers build a
                // fresh list for each call.
                listUpdates.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Button updates carry only the button: no update list, no text fields, and refreshPage true.
     */
    private void addTrainingUpdate(ButtonModel button) {
        try {
            TrainingProgramFragment fragment = ((TrainingProgramFragment) this.getParentFragment());
            fragment.addActionUpdate(button, null, null, true, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processButton(ButtonModel model) {
        ((ButtonComponent) this.content.findViewWithTag(model.getComponentId())).pressedButton(model);
        // A restart button first asks for confirmation, and only the confirm button sends the
        // button update. Any other button navigates to its GoToPage target.
        if (model.getRestartTraining() != null && model.getRestartTraining() == 1) {
            View.OnClickListener leftButtonOnClickListener = v -> {
                addTrainingUpdate(model);
                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
            };

            View.OnClickListener rightButtonOnClickListener = v -> {
                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
            };

            Lib.ShowAlertDialog(
                    activity,
                    "",
                    model.getRestartTrainingConfirmText(),
                    model.getRestartTrainingConfirmYesText(),
                    model.getRestartTrainingConfirmNoText(),
                    leftButtonOnClickListener,
                    rightButtonOnClickListener
            );
        } else {
            onGoToPage(model.getGoToPage());
        }
    }

    /**
     * Prefixes pick the target. "TP" opens another training program, "-1" returns to the main
     * view, "pridalor" is handled as an action URL, and anything else is a page id in this
     * program. Only that last branch first records the current page as VIEWED. The first three
     * require the host to be StartupActivity.
     */
    public void onGoToPage(String pageId) {
        if (pageId == null || pageId.isEmpty()) return;
        if (pageId.startsWith("TP")) {
            ((StartupActivity) activity).openTrainingProgram(pageId, null, true);
        } else if (pageId.equals("-1")) {
            ((StartupActivity) activity).redirectToMainView();
        } else if (pageId.startsWith("pridalor")) {
            ((StartupActivity) activity).onProcessActionUrl(pageId, null);
        } else {
            // The current page is sent as VIEWED before navigating, so the update records the page
            // being left.
            Pages page = getPage();
            ArrayList<TrainingUpdate> listUpdates = new ArrayList<TrainingUpdate>();
            TrainingUpdate updatePageView = new TrainingUpdate(page.getPageId(), TPTypesEnum.PAGE, TPActionsEnum.VIEWED);
            listUpdates.add(updatePageView);
            addTrainingUpdate(listUpdates, true, false);
            listener.goToPageById(pageId);
        }
    }

    /**
     * Only the "next" and "back" tags move between pages; any other tag does nothing.
     */
    private void processProgressButton(View v) {
        if (v.getTag() == "next") {
            listener.onNextClick();
        } else if (v.getTag() == "back") {
            listener.onBackClick();
        }
    }

    /**
     * A non-PDF media with a GoToPage target navigates instead of playing. A PDF is downloaded and
     * opened even if it has a target. With a subtype, Y plays through the YouTube player activity
     * with autoplay on, V opens Vimeo, K opens Youku, and an unknown subtype does nothing. Without
     * a subtype, YouTube playback autoplays only when Globals.continuousLoop is set.
     */
    private void processMedia(MediaComponent component, MediaModel media) {
        /**
         * Check if a new page is asociated to this media
         */
        if (media.getGoToPage() != null && !media.getGoToPage().isEmpty() && !media.getMediaType().equals("pdf")) {
            listener.goToPageById(media.getGoToPage());
            return;
        }
        if (media.getMediaType().equals("pdf")) {
            clickPDFContinue(component, media);
        } else if (media.getMediaSubType() != null) {
            String mediaSubType = media.getMediaSubType();
            switch (mediaSubType) {
                case "Y": {
                    boolean shouldAutoPlay = true;
                    Types.YouTubePlayerType fallbackPlayerType = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
                    Types.YouTubePlayerType errorFallbackPlayerType = Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML;

                    startVideo(media.getMediaTypeUrl(), shouldAutoPlay, fallbackPlayerType, errorFallbackPlayerType);
                    break;
                }
                case "V":
                    startVimeoVideo(media.getMediaTypeUrl());
                    break;
                case "K":
                    startYoukuVideo(media.getMediaTypeUrl());
                    break;
            }
        } else {
            Types.YouTubePlayerType fallbackPlayerType;
            Types.YouTubePlayerType errorFallbackPlayerType;

            fallbackPlayerType = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
            errorFallbackPlayerType = Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML;
            boolean shouldAutoPlay = Globals.continuousLoop;

            startVideo(media.getMediaTypeUrl(), shouldAutoPlay, fallbackPlayerType, errorFallbackPlayerType);
        }
    }

    /**
     * A null file only shows the not-available dialog. isDownloading ignores repeat taps while a
     * download runs, and it is reset on both success and error. On success the file URI is
     * broadcast locally as MSG_PDF_LOCATION, but only while a TrainingProgramFragment or
     * MainViewFragment is the top fragment and added.
     */
    private void clickPDFContinue(MediaComponent component, MediaModel media) {
        if (media.getFile() == null) {
            onShowDialogForPDFNotAvailable();
        } else {
            if (component.isDownloading) return;
            component.isDownloading = true;

            startDownloadAnim(component);

            PDFUtil.downloadWithTransferUtility(activity, media.getFile(), new PDFUtil.PDFUtilListener() {
                @Override
                public void onPDFDownloaded(File file) {
                    try {
                        stopDownloadAnim(component);
                        component.isDownloading = false;
                        // The animation is already stopped here, so a fragment torn down during
                        // the download just skips the broadcast.
                        if (activity == null) return;

                        Fragment fragment = FragmentUtil.getTop(activity);
                        if ((fragment instanceof TrainingProgramFragment || fragment instanceof MainViewFragment) && fragment.isAdded()) {
                            Uri uri = Uri.fromFile(file);

                            Intent intent = new Intent("MSG_PDF_LOCATION");
                            intent.putExtra("message", uri.toString());
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int percent) {
                    try {
                        component.tvProgressPDF.setVisibility(View.VISIBLE);
                        // The percent is shown with a literal percent sign, for example 42 becomes
                        // "42%". Locale.US keeps the digits the same in every locale.
                        String temp = String.format(Locale.US, "%s%%", percent);
                        component.tvProgressPDF.setText(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        stopDownloadAnim(component);
                        Lib.ShowSimpleAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                        component.isDownloading = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the loading icon spinning 0 to 360 degrees every 4000 ms, linearly and without end.
     * The animator is kept on the component so stopDownloadAnim can cancel it.
     */
    private void startDownloadAnim(MediaComponent component) {
        try {
            Picasso.get().load(R.drawable.audio_pdf_loading).into(component.ivProgressPDF);

            component.llProgressPDFParent.setVisibility(View.VISIBLE);
            component.tvProgressPDF.setText("0%");
            component.tvProgressPDF.setShadowLayer(1, 1.5f, 1.3f, Color.BLACK);
            component.audioPdfLoadingA = ObjectAnimator.ofFloat(component.ivProgressPDF, "rotation", 0f, 360f);
            component.audioPdfLoadingA.setInterpolator(new LinearInterpolator());
            component.audioPdfLoadingA.setDuration(4000);
            component.audioPdfLoadingA.setRepeatCount(Animation.INFINITE);
            component.audioPdfLoadingA.setRepeatMode(Animation.RESTART);
            component.audioPdfLoadingA.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels and clears the stored animator, then hides the progress area; it is called on both
     * success and error.
     */
    private void stopDownloadAnim(MediaComponent component) {
        try {
            if (component.audioPdfLoadingA != null) {
                component.audioPdfLoadingA.cancel();
                component.audioPdfLoadingA = null;
            }
            component.llProgressPDFParent.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onShowDialogForPDFNotAvailable() {
        Lib.ShowAlertDialog(activity, "",
                LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    /**
     * Picks the player from playerType. EXT_APP opens the YouTube watch URL with ACTION_VIEW, the
     * two HTML types go to startInExtHtml, and any other type, including YOUTUBE_PLAYER_API, opens
     * the player activity and passes errorPlayerType along.
     */
    private void startVideo(String videoIdParam, boolean shouldAutoPlay, Types.YouTubePlayerType playerType, Types.YouTubePlayerType errorPlayerType) {
        switch (playerType) {
            case YOUTUBE_PLAYER_EXT_APP:
                String url = "http://www.youtube.com/watch?v=" + videoIdParam;
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case YOUTUBE_PLAYER_EXT_HTML:
            case YOUTUBE_PLAYER_INT_HTML:
                startInExtHtml(activity, videoIdParam);
                break;
            default:
                startInYouTubeAPI(videoIdParam, shouldAutoPlay, errorPlayerType);
                break;
        }
    }

    /**
     * The player activity is started for a result with request code 1. isOtherActivityInFront is
     * set before launch, as in the other player paths.
     */
    private void startInYouTubeAPI(String videoIdParam, boolean shouldAutoPlay, Types.YouTubePlayerType errorPlayerType) {
        Globals.isOtherActivityInFront = true;
        Intent mIntent = new Intent(activity, VideoViewActivity.class);
        mIntent.putExtra("YOUTUBE_VIDEO_ID", videoIdParam);
        mIntent.putExtra("YOUTUBE_CONTINUOUS_LOOP", shouldAutoPlay);
        mIntent.putExtra("YOUTUBE_ERROR_METHOD", errorPlayerType.getString());
        activity.startActivityForResult(mIntent, 1);
    }

    /**
     * Builds a Vimeo iframe page and hands it to the player activity as the HTML extra. If
     * building fails, html stays null and the content-not-available alert is shown instead.
     */
    private void startVimeoVideo(String videoId) {
        Lib.ShowProgress(activity);

        String html = null;

        try {
            String appId = "";
            // An id containing app_id but no text after "?" makes whatId[1] throw; the catch
            // leaves html null, so the not-available alert is shown.
            if (videoId.contains("app_id")) {
                // An "app_id" query is split off the id. For example, "123?app_id=abc" gives
                // videoId "123" and appId "abc", producing
                // ".../video/123?autoplay=1&amp;app_id=abc".
                String[] whatId = videoId.split("\\?");
                videoId = whatId[0];
                appId = whatId[1].replace("app_id=", "");
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<iframe src=\"https://player.vimeo.com/video/").append(videoId);
            // An id that keeps its own query, such as "123?h=ab" without app_id, gets
            // "&autoplay=1"; a bare id gets "?autoplay=1".
            if (videoId.contains("?")) {
                stringBuilder.append("&autoplay=1");
            } else {
                stringBuilder.append("?autoplay=1");
            }
            if (!appId.isEmpty()) {
                stringBuilder.append("&amp;app_id=").append(appId);
            }
            stringBuilder.append("\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen style=\"position:absolute;top:0;left:0;width:100%;height:100%;\" title=\"Sample Video\"></iframe>");
            stringBuilder.append("<script src=\"https://player.vimeo.com/api/player.js\"></script>");
            html = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (html != null) {
            Globals.isOtherActivityInFront = true;
            Intent mIntent = new Intent(activity, VimeoVideoPlayerActivity.class);
            mIntent.putExtra("HTML", html);
            activity.startActivity(mIntent);
        } else {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }

    /**
     * The string given is passed unchanged as the HTML extra; null shows the not-available alert
     * instead.
     */
    private void startYoukuVideo(String html) {
        if (html != null) {
            Globals.isOtherActivityInFront = true;
            Intent mIntent = new Intent(activity, YoukuVideoPlayerActivity.class);
            mIntent.putExtra("HTML", html);
            activity.startActivity(mIntent);
        } else {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }

    /**
     * Opens the video through a vnd.youtube URI. The VIDEO_ID extra carries Globals.quickVideoId,
     * not the id passed in. The first time, an alert asks the user to update YouTube; pressing OK
     * saves that the alert was seen, in preferences and in Globals, closes the dialog and
     * launches. If launching throws outside the dialog, for example when nothing handles the URI,
     * the install message is shown.
     */
    private void startInExtHtml(final Activity activity, String videoIdParam) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoIdParam));
        intent.putExtra("VIDEO_ID", Globals.quickVideoId);

        try {
            if (Globals.firstTimeYouTubeUpdateAlert) {
                Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_UPDATE_MESSAGE),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                SharedPreferences.Editor editor = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                editor.apply();
                                ((Dialog) v.getTag()).cancel();

                                // An error when launching from the dialog button is only printed,
                                // because it happens after the outer try has finished.
                                try {
                                    Globals.isOtherActivityInFront = true;
                                    activity.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                activity.startActivity(intent);
            }
        } catch (Exception ex) {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
        }
    }
}
