/*
 * Turns one JSON component descriptor into an Android view. It picks the builder by the
 * descriptor's "Type" field, ignoring case. Most types are read with Gson into a model and passed
 * to a matching component view. Clicks go either to the given ClickComponentListener or, for image
 * and info-button models with a target page, to StartupActivity navigation. The "wrapper" type
 * recurses through createComponent to lay its children out in one equal-width row. Unknown types,
 * and any exception while building, yield null, so callers must skip null views.
 */
package com.pridalor.nm.view.trainingprogram;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.trainingprogram.components.ButtonComponent;
import com.pridalor.nm.view.trainingprogram.components.EditTextComponent;
import com.pridalor.nm.view.trainingprogram.components.ImageComponent;
import com.pridalor.nm.view.trainingprogram.components.InfoButtonComponent;
import com.pridalor.nm.view.trainingprogram.components.LabelComponent;
import com.pridalor.nm.view.trainingprogram.components.LabelHtmlComponent;
import com.pridalor.nm.view.trainingprogram.components.MediaComponent;
import com.pridalor.nm.view.trainingprogram.components.ProgressBarComponent;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;
import com.pridalor.nm.view.trainingprogram.listener.ClickComponentListener;
import com.pridalor.nm.view.trainingprogram.model.ButtonModel;
import com.pridalor.nm.view.trainingprogram.model.EditTextModel;
import com.pridalor.nm.view.trainingprogram.model.ImageModel;
import com.pridalor.nm.view.trainingprogram.model.InfoButtonModel;
import com.pridalor.nm.view.trainingprogram.model.LabelHtmlModel;
import com.pridalor.nm.view.trainingprogram.model.LabelModel;
import com.pridalor.nm.view.trainingprogram.model.MediaModel;
import com.pridalor.nm.view.trainingprogram.model.Quiz;
import com.pridalor.nm.view.trainingprogram.model.progressbar.ProgressBarModel;

import java.util.Locale;

public class ComponentUtil {

    /**
     * Public entry point; the listeners may be null, and currentPage is only used by progress bar
     * components.
     */
    public static View createComponent(Context context, JsonObject jsonObject,
                                       ClickComponentListener clickComponentListener,
                                       ProgressBarComponent.ProgressBarListener progressBarListener,
                                       int currentPage,
                                       QuizComponent.QuizComponentListener quizComponentListener) {
        return setComponentType(context, jsonObject, clickComponentListener, progressBarListener, currentPage, quizComponentListener);
    }

    private static View setComponentType(Context context, JsonObject jsonObject,
                                         ClickComponentListener clickComponentListener,
                                         ProgressBarComponent.ProgressBarListener progressBarListener,
                                         int currentPage,
                                         QuizComponent.QuizComponentListener quizComponentListener) {
        View view = null;
        Gson gson = new Gson();

        try {
            // Lowercasing with Locale.ROOT lets "Media", "MEDIA" and "media" match alike. A
            // descriptor with no "Type" fails here, and the catch below makes the result null.
            switch (jsonObject.get("Type").getAsString().toLowerCase(Locale.ROOT)) {

                case "media": {
                    MediaModel mediaModel = gson.fromJson(jsonObject.toString(), MediaModel.class);

                    // A media descriptor that holds a Medias list becomes a horizontal row of
                    // child media views, with a 20 dp start margin. The weight of 2 only takes
                    // effect when the row's parent is a LinearLayout.
                    if (mediaModel.getMedias() != null) {
                        LinearLayout linearLayout = new LinearLayout(context.getApplicationContext());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                        llParams.setMarginStart(Lib.converDpToPixel(context, 20));
                        linearLayout.setLayoutParams(llParams);

                        for (MediaModel mediaModelChild : mediaModel.getMedias()) {
                            MediaComponent mediaComponent = new MediaComponent(context, null);
                            mediaComponent.setComponent(mediaModelChild, true);
                            mediaComponent.setOnClickListener(v -> {
                                if (clickComponentListener != null) {
                                    clickComponentListener.onEventSelected(v, mediaModelChild);
                                }
                            });
                            // Each child is tagged with its component id as a string, and each
                            // click reports that child's own model.
                            mediaComponent.setTag(mediaModelChild.getComponentId().toString());
                            linearLayout.addView(mediaComponent);
                        }
                        view = linearLayout;
                    } else if (mediaModel != null && mediaModel.getMediaType() != null) {
                        MediaComponent mediaComponent = new MediaComponent(context, null);
                        mediaComponent.setComponent(mediaModel, false);
                        view = mediaComponent;

                        view.setOnClickListener(v -> {
                            if (clickComponentListener != null) {
                                clickComponentListener.onEventSelected(v, mediaModel);
                            }
                        });

                        view.setTag(mediaModel.getComponentId().toString());
                    }

                    break;
                }
                case "quiz": {
                    Quiz quiz = gson.fromJson(jsonObject.toString(), Quiz.class);
                    QuizComponent quizComponent = new QuizComponent(context, null);
                    quizComponent.setComponent(quiz, quizComponentListener);
                    view = quizComponent;
                    break;
                }
                case "image": {
                    ImageModel imageModel = gson.fromJson(jsonObject.toString(), ImageModel.class);
                    ImageComponent imageComponent = new ImageComponent(context, null);
                    imageComponent.setComponent(imageModel, clickComponentListener);
                    view = imageComponent;

                    // A goto page that is present, not empty and not "0" turns the click into page
                    // navigation. The context must then be a StartupActivity, because the cast
                    // runs when the click fires, outside the try block.
                    if (imageModel.getGotoPageUID() != null && !imageModel.getGotoPageUID().isEmpty() && !imageModel.getGotoPageUID().equals("0")) {
                        view.setOnClickListener(v -> ((StartupActivity) context).onProcessActionUrl(imageModel.getGotoPageUID(), null));
                    } else {
                        view.setOnClickListener(v -> {
                            if (clickComponentListener != null) {
                                clickComponentListener.onEventSelected(v, imageModel);
                            }
                        });
                    }
                    break;
                }
                case "infobutton": {
                    InfoButtonModel infoButtonModel = gson.fromJson(jsonObject.toString(), InfoButtonModel.class);
                    InfoButtonComponent infoButtonComponent = new InfoButtonComponent(context, null);
                    infoButtonComponent.setComponent(infoButtonModel);
                    view = infoButtonComponent;

                    // Only null or empty is treated as having no target here, so an info button
                    // with "0" still navigates.
                    if (infoButtonModel.getGotoPageUID() != null && !infoButtonModel.getGotoPageUID().isEmpty()) {
                        view.setOnClickListener(v -> ((StartupActivity) context).onProcessActionUrl(infoButtonModel.getGotoPageUID(), null));
                    } else {
                        view.setOnClickListener(v -> {
                            if (clickComponentListener != null) {
                                clickComponentListener.onEventSelected(v, infoButtonModel);
                            }
                        });
                    }
                    break;
                }
                case "text": {
                    LabelModel labelModel = gson.fromJson(jsonObject.toString(), LabelModel.class);
                    LabelComponent labelComponent = new LabelComponent(context, null);
                    labelComponent.setComponent(labelModel);
                    view = labelComponent;
                    break;
                }
                case "texthtml": {
                    LabelHtmlModel labelModel = gson.fromJson(jsonObject.toString(), LabelHtmlModel.class);
                    LabelHtmlComponent labelComponent = new LabelHtmlComponent(context, null);
                    labelComponent.setComponent(labelModel);
                    view = labelComponent;
                    break;
                }
                case "progressbar": {
                    ProgressBarModel progressBarModel = gson.fromJson(jsonObject.toString(), ProgressBarModel.class);
                    ProgressBarComponent progressBarComponent = new ProgressBarComponent(context, null);
                    // The page index is set on the model before setComponent, so the component is
                    // built with the caller's current page.
                    progressBarModel.setCurrentPage(currentPage);
                    progressBarComponent.setComponent(progressBarModel, progressBarListener);
                    view = progressBarComponent;
                    break;
                }
                case "textfieldtext": {
                    EditTextModel componentObj = gson.fromJson(jsonObject.toString(), EditTextModel.class);
                    EditTextComponent editTextComponent = new EditTextComponent(context, null);
                    editTextComponent.setComponent(componentObj);
                    // Every finished edit reports the component id and the full current text, not
                    // just the changed part.
                    editTextComponent.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (clickComponentListener != null) {
                                clickComponentListener.onTextChangedFieldText(componentObj.getComponentId(), s.toString());
                            }
                        }
                    });
                    view = editTextComponent;
                    break;
                }
                case "button": {
                    ButtonModel buttonModel = gson.fromJson(jsonObject.toString(), ButtonModel.class);
                    ButtonComponent buttonComponent = new ButtonComponent(context, null);
                    buttonComponent.setButtonModel(buttonModel);
                    buttonComponent.setOnClickListener(v -> {
                        if (clickComponentListener != null) {
                            // The model is read from the component when the click happens, not
                            // from the value parsed above.
                            clickComponentListener.onEventSelected(v, buttonComponent.getModel());
                        }
                    });
                    view = buttonComponent;
                    // Unlike media views, the button is tagged with the component id unchanged,
                    // not with its string form.
                    buttonComponent.setTag(buttonModel.getComponentId());
                    break;
                }
                case "wrapper": {
                    LinearLayout linearLayout = new LinearLayout(context.getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // "Components" must be present and must be an array; if it is not, the whole
                    // wrapper fails and returns null.
                    int count = jsonObject.get("Components").getAsJsonArray().size();
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(llParams);
                    // Each child cell has weight 1 against a sum of the child count, so the
                    // children share the row equally.
                    linearLayout.setWeightSum(count);

                    for (JsonElement jsonComponent : jsonObject.get("Components").getAsJsonArray()) {
                        JsonObject jsonComponentObject = jsonComponent.getAsJsonObject();

                        // The child descriptor is changed in place, so the "resizedApply" marker
                        // stops its width from being divided again if the same JSON is built
                        // twice. For example, 3 children of 90 each become 30; integer division
                        // turns 50 into 16.
                        if (!jsonComponentObject.has("resizedApply")) {
                            // resize percent
                            int widthPercent = jsonComponentObject.get("WidthPercent").getAsInt();
                            widthPercent = (widthPercent / count);

                            jsonComponentObject.add("WidthPercent", new JsonPrimitive(widthPercent));
                            jsonComponentObject.add("resizedApply", new JsonPrimitive(true));
                        }

                        // The child is built recursively, so wrappers can nest. A child that
                        // yields null makes addView below throw, and the whole wrapper then comes
                        // back null.
                        View viewWrapper = createComponent(context, jsonComponentObject, clickComponentListener, progressBarListener, currentPage, quizComponentListener);

                        // Zero width with weight 1 in every cell gives each child an equal share
                        // of the row, centered in its cell.
                        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                        LinearLayout linear = new LinearLayout(context);
                        linear.setOrientation(LinearLayout.VERTICAL);
                        newParams.gravity = Gravity.CENTER;
                        linear.setLayoutParams(newParams);

                        linear.addView(viewWrapper);

                        linearLayout.addView(linear);
                    }
                    view = linearLayout;
                    break;
                }
            }
        } catch (Exception e) {
            // The returned view is null, or whatever view was assigned before the failure.
            e.printStackTrace();
        }

        return view;
    }
}
