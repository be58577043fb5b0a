/*
 * Builds a vertical quiz form from a Quiz model the first time the view is measured after
 * setComponent has supplied the model and a listener. Each question becomes a styled text view
 * taken from its HTML text, font asset, size, colour, width percentage, justification and offsets.
 * Controls chosen by the question type follow it: check boxes, check boxes paired with free-text
 * fields, or a radio group. User actions flow back through QuizComponentListener, where box
 * clicks, radio changes, text edits and loss of focus on a field each call one of its four
 * methods. The only state shared across rows is the one-shot build flag and the last field text
 * seen on a focus change.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.trainingprogram.model.Answer;
import com.pridalor.nm.view.trainingprogram.model.Question;
import com.pridalor.nm.view.trainingprogram.model.Quiz;

public class QuizComponent extends LinearLayout {

    /**
     * Model read by style and, at call time, by every callback lambda; null until setComponent
     * runs, which keeps style from building anything.
     */
    private Quiz component;
    /**
     * Read by the callbacks when they fire, not when they are created, so replacing it through
     * setComponent redirects all later events.
     */
    private QuizComponentListener listener;
    /**
     * One value shared by every text field in the form: it holds the text seen at the most recent
     * focus change of any field, and the focus listeners compare against it.
     */
    private String prevText = null;

    /**
     * One-shot guard for style; once the build starts, no later measure pass rebuilds or adds
     * views.
     */
    private boolean isFirstTime = true;

    /**
     * Both constructors call style while component is still null, so that call returns at once and
     * the real build happens later from onMeasure.
     */
    public QuizComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        style(context, attributeSet);
    }

    public QuizComponent(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        style(context, attributeSet);
    }

    /**
     * The layout request leads to onMeasure, which performs the build. Because the build runs
     * once, a later call only swaps the model and listener that existing callbacks pass along; it
     * adds no views.
     */
    public void setComponent(Quiz component, QuizComponentListener listener) {
        this.component = component;
        this.listener = listener;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are added after super.onMeasure has run, so the pass that triggers the build
        // measures the view without them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);

    }

    private void style(Context context, AttributeSet attributeSet) {

        // Any exception that escapes the build, such as an unparseable colour or a null type, text
        // or justification string, lands in the catch at the end. The views added so far stay, and
        // isFirstTime is already false, so the build is never retried.
        try {
            if (component == null)
                return;

            // The flag flips only after the null check, so the constructor calls made before
            // setComponent do not use up the single build.
            if (!isFirstTime)
                return;
            isFirstTime = !isFirstTime;


            setOrientation(LinearLayout.VERTICAL);
            // These are the system display metrics, so every width percentage below is a share of
            // the full screen width in pixels, not of the parent's width.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

            // The component replaces whatever layout params it was given with wrap-content params
            // centred horizontally in its parent.
            LayoutParams this_lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            this_lp.gravity = Gravity.CENTER_HORIZONTAL;
            setLayoutParams(this_lp);

            // Each question is laid out in list order: first its text view, then its answer
            // controls, all appended to this vertical layout.
            for (Question question : component.getQuestions()) {

                TextView questionTextView = new TextView(context);
                questionTextView.setLinksClickable(true);
                questionTextView.setMovementMethod(LinkMovementMethod.getInstance());

                final String questionText = question.getText();
                // A null or empty question text still adds the text view, with its width and
                // margins, so the spacing stays in place.
                if (questionText != null && !questionText.isEmpty()) {
                    // API 24 and later use the compact HTML mode; older releases only have the
                    // one-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        questionTextView.setText(Html.fromHtml(questionText, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        questionTextView.setText(Html.fromHtml(questionText));
                    }
                }
                questionTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, question.getTextFontSizeAndroid());

                // A font name that fails to load from assets is printed and leaves textFont null,
                // so the view keeps the default typeface.
                Typeface textFont = null;
                if (question.getTextFontAndroid() != null && !question.getTextFontAndroid().isEmpty()) {

                    String name = question.getTextFontAndroid();
                    try {
                        textFont = Typeface.createFromAsset(context.getAssets(), name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (textFont != null)
                    questionTextView.setTypeface(textFont);

                if (question.getTextColor() != null && !question.getTextColor().isEmpty()) {
                    // Color.parseColor throws on text it cannot parse; that exception ends the
                    // whole build through the outer catch.
                    questionTextView.setTextColor(Color.parseColor(question.getTextColor()));
                } else {
                    questionTextView.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                }

                // The multiplication runs before the integer division. For example, 33 percent of
                // a 1080 px screen gives 35640 / 100 = 356 px, with the fraction dropped.
                int width = question.getWidthPercent() * displayMetrics.widthPixels / 100;
                LayoutParams lp1 = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

                // Only "center" and "right" are matched; any other value falls back to START. The
                // same string sets both the view's position in the column and the alignment of its
                // text.
                switch (question.getJustification()) {
                    case "center": {
                        lp1.gravity = Gravity.CENTER;
                        questionTextView.setGravity(Gravity.CENTER);
                        break;
                    }
                    case "right": {
                        lp1.gravity = Gravity.END;
                        questionTextView.setGravity(Gravity.END);
                        break;
                    }
                    default: {
                        lp1.gravity = Gravity.START;
                        questionTextView.setGravity(Gravity.START);
                        break;
                    }
                }

                // The model's top and bottom offsets go through Lib.converDpToPixel before being
                // used as pixel margins.
                lp1.topMargin = Lib.converDpToPixel(context, question.getTopOffsetAndroid());
                lp1.bottomMargin = Lib.converDpToPixel(context, question.getBottomOffsetAndroid());
                addView(questionTextView, lp1);


                // Only these three type strings add controls; any other type leaves the question
                // text with no answers below it.
                switch (question.getType()) {
                    // In this type every answer row is a horizontal layout with a check box, an
                    // optional linked-text view and a text field, and box clicks report the field
                    // text along with the checked state.
                    case "multiselect-text-textfield": {
                        for (Answer answer : question.getAnswers()) {
                            Typeface font = null;
                            if (answer.getTextFontAndroid() != null && !answer.getTextFontAndroid().isEmpty()) {

                                String name = answer.getTextFontAndroid();
                                try {
                                    font = Typeface.createFromAsset(context.getAssets(), name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            final CheckBox checkBox = new CheckBox(
                                    new ContextThemeWrapper(context, R.style.TpSelectItems));
                            final CustomEditText textField = new CustomEditText(context, null);
                            LinearLayout ll = new LinearLayout(context);
                            ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            ll.setOrientation(LinearLayout.HORIZONTAL);


                            final String text = answer.getText();
                            // A null answer text throws here and ends the build. An empty text
                            // skips everything inside, so the row is added empty and its box and
                            // field never appear.
                            if (!text.isEmpty()) {

                                // A text containing "<a" is treated as linked. The box gets no
                                // label, and the HTML goes into a separate TextView with
                                // LinkMovementMethod so its links sit beside the box instead of
                                // inside the box label.
                                if (text.contains("<a")) {

                                    checkBox.setText("");
                                    TextView tv = new TextView(context);
                                    tv.setLinksClickable(true);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    ll.addView(checkBox);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv.setText(Html.fromHtml(text));
                                    }

                                    tv.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                    if (font != null)
                                        tv.setTypeface(font);

                                    if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                        tv.setTextColor(Color.parseColor(answer.getTextColor()));
                                    } else {
                                        tv.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }

                                    // A width of 0 with weight 1 shares the row space left after
                                    // the box. The field has the same weight, so with 600 px left
                                    // over the text and the field get 300 px each.
                                    tv.setLayoutParams(new LayoutParams(
                                            0,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            1f
                                    ));
                                    ll.addView(tv);

                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        checkBox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        checkBox.setText(Html.fromHtml(text));
                                    }

                                    checkBox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                    ll.addView(checkBox);
                                }

                                // On the plain-label path the field is the only weighted child, so
                                // it takes all the row width left after the box and its label.
                                textField.setLayoutParams(new LayoutParams(
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        1f
                                ));
                                if (font != null)
                                    textField.setTypeface(font);

                                textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                // The field is a single-line class of text input with suggestions
                                // turned off.
                                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                                        InputType.TYPE_TEXT_VARIATION_FILTER);

                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    textField.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    textField.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }

                                // Answers with links get their saved text before the watcher is attached,
                                // plain answers after it, so only the latter notify the listener.
                                if (text.contains("<a") && answer.getTextFieldMember() != null)
                                    textField.setText(answer.getTextFieldMember());
                                // The watcher fires on every edit, including the setText calls
                                // made in code, and reports the answer's component id rather than
                                // the answer object.
                                textField.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Any text checks the box and clearing the field unchecks
                                        // it. The listener gets the box state after this adjustment.
                                        if (s.length() > 0) {
                                            checkBox.setChecked(true);
                                        } else if (s.length() == 0) {
                                            checkBox.setChecked(false);
                                        }
                                        listener.onTextChangeTextField(
                                                answer.getComponentId(), s.toString(),
                                                checkBox.isChecked());
                                    }
                                });
                                // On loss of focus, when the text differs from the shared
                                // prevText, the box is brought in line with the text. For example,
                                // typing "abc" into an empty field checks the box through the
                                // watcher, so on blur the box already matches and the listener
                                // receives true and "abc".
                                textField.setOnFocusChangeListener((v, hasFocus) -> {
                                    String text1 = textField.getText().toString();
                                    if (!hasFocus && !text1.equals(prevText)) {
                                        // setChecked does not trigger the box's click listener. So
                                        // when the box has to be flipped here nothing is reported,
                                        // and the listener is called only when the box already
                                        // matches the text.
                                        if (text1.isEmpty()) {
                                            if (checkBox.isChecked())
                                                checkBox.setChecked(false);
                                            else
                                                listener.onCheckedChangedListenerCheckTextFields(
                                                        component,
                                                        question, answer,
                                                        checkBox.isChecked(), text1
                                                );
                                        } else {
                                            if (!checkBox.isChecked())
                                                checkBox.setChecked(true);
                                            else
                                                listener.onCheckedChangedListenerCheckTextFields(
                                                        component,
                                                        question, answer,
                                                        checkBox.isChecked(), text1
                                                );
                                        }
                                    }
                                    // Runs on gaining focus as well as losing it, so a later blur
                                    // compares against the text the field had when focus arrived,
                                    // or against whatever another field last stored.
                                    prevText = text1;
                                });
                                // The back-key callback of CustomEditText is wired to
                                // Lib.hideSoftKeyboard for this field.
                                textField.setBackKeyI(() ->
                                        Lib.hideSoftKeyboard(
                                                context,
                                                textField,
                                                1
                                        )
                                );
                                if (!text.contains("<a") && answer.getTextFieldMember() != null)
                                    textField.setText(answer.getTextFieldMember());
                                ll.addView(textField);

                                // Box size, font and colour are set on both paths; on the linked
                                // path the box has no label, so they have no visible effect there.
                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                if (font != null)
                                    checkBox.setTypeface(font);

                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    checkBox.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                            }

                            // The row width is worked out like the question width: a percentage of
                            // the screen width, rounded down.
                            int width1 = answer.getWidthPercent() * displayMetrics.widthPixels / 100;
                            LayoutParams lp2 = new LayoutParams(width1, LayoutParams.WRAP_CONTENT);
                            switch (answer.getJustification()) {
                                case "center": {
                                    lp2.gravity = Gravity.CENTER;
                                    break;
                                }
                                case "right": {
                                    lp2.gravity = Gravity.END;
                                    break;
                                }
                                default: {
                                    lp2.gravity = Gravity.START;
                                    break;
                                }
                            }
                            lp2.topMargin = Lib.converDpToPixel(context, answer.getTopOffsetAndroid());
                            lp2.bottomMargin = Lib.converDpToPixel(context, answer.getBottomOffsetAndroid());

                            // The row is added even when the answer text is empty, in which case
                            // it holds no children.
                            addView(ll, lp2);

                            // The saved checked state is applied after the saved text, so it
                            // overrides the watcher's automatic check. Saved text "x" with checked
                            // 0 first checks the box through the watcher, then leaves it unchecked
                            // here.
                            if (answer.getChecked() != null) {
                                if (answer.getChecked() == 1) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }

                            // A click listener rather than a checked-change listener, so only taps
                            // report; the setChecked calls made in code above and in the focus
                            // listener do not.
                            checkBox.setOnClickListener(view -> {
                                listener.onCheckedChangedListenerCheckTextFields(
                                        component, question,
                                        answer,
                                        checkBox.isChecked(),
                                        textField.getText().toString());
                            });

                            // Post text is plain text, not HTML. It is added under the row at the
                            // row's width, with no gravity or margins of its own.
                            if (answer.getPostText() != null && !answer.getPostText().isEmpty()) {
                                TextView subTextView = new TextView(context);
                                subTextView.setText(answer.getPostText());
                                subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                if (font != null)
                                    subTextView.setTypeface(font);
                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    subTextView.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    subTextView.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                                addView(subTextView,
                                        new LayoutParams(width1, LayoutParams.WRAP_CONTENT));
                            }
                        }
                        break;
                    }
                    // In this type an answer is a plain check box unless the answer's own type is
                    // "multiselect-text-textfield", which adds a text field that follows the same
                    // watcher and focus rules as above.
                    case "multiselect": {
                        for (Answer answer : question.getAnswers()) {
                            Typeface font = null;
                            if (answer.getTextFontAndroid() != null && !answer.getTextFontAndroid().isEmpty()) {

                                String name = answer.getTextFontAndroid();
                                try {
                                    font = Typeface.createFromAsset(context.getAssets(), name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            final CheckBox checkBox = new CheckBox(
                                    new ContextThemeWrapper(context, R.style.TpSelectItems));
                            final CustomEditText textField = new CustomEditText(context, null);

                            final String text = answer.getText();
                            LinearLayout ll;
                            // Unlike the other types, a null text is accepted here. It or an empty
                            // text leaves ll null, so a bare unlabeled box is added.
                            if (text != null && !text.isEmpty()) {

                                if (answer.getType() != null &&
                                        answer.getType().equals("multiselect-text-textfield")) {
                                    ll = new LinearLayout(context);
                                    ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    ll.setOrientation(LinearLayout.HORIZONTAL);

                                    // On this linked path only the box and the linked text go into
                                    // the row. The field and its watcher are set up only on the
                                    // plain-label path below.
                                    if (text.contains("<a")) {
                                        checkBox.setText("");
                                        TextView tv = new TextView(context);
                                        tv.setLinksClickable(true);
                                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                                        ll.addView(checkBox);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            tv.setText(Html.fromHtml(text));
                                        }

                                        tv.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                        if (font != null)
                                            tv.setTypeface(font);

                                        if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                            tv.setTextColor(Color.parseColor(answer.getTextColor()));
                                        } else {
                                            tv.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        ll.addView(tv);

                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            checkBox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            checkBox.setText(Html.fromHtml(text));
                                        }

                                        checkBox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                        ll.addView(checkBox);

                                        // The field is given match-parent width without weight, so
                                        // it fills the row after the box instead of sharing space.
                                        textField.setLayoutParams(new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        ));
                                        if (font != null)
                                            textField.setTypeface(font);

                                        textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                        textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                                                InputType.TYPE_TEXT_VARIATION_FILTER);

                                        if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                            textField.setTextColor(Color.parseColor(answer.getTextColor()));
                                        } else {
                                            textField.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        // Same watcher rule as above: any text checks the box,
                                        // clearing it unchecks the box, and the listener gets the
                                        // text with the resulting state.
                                        textField.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                if (s.length() > 0) {
                                                    checkBox.setChecked(true);
                                                } else if (s.length() == 0) {
                                                    checkBox.setChecked(false);
                                                }
                                                listener.onTextChangeTextField(
                                                        answer.getComponentId(), s.toString(),
                                                        checkBox.isChecked());
                                            }
                                        });
                                        // Same blur logic as above, sharing the one prevText with
                                        // every field in the form.
                                        textField.setOnFocusChangeListener((v, hasFocus) -> {
                                            String text1 = textField.getText().toString();
                                            if (!hasFocus && !text1.equals(prevText)) {
                                                if (text1.isEmpty()) {
                                                    if (checkBox.isChecked())
                                                        checkBox.setChecked(false);
                                                    else
                                                        listener.onCheckedChangedListenerCheckTextFields(
                                                                component,
                                                                question, answer,
                                                                checkBox.isChecked(), text1
                                                        );
                                                } else {
                                                    if (!checkBox.isChecked())
                                                        checkBox.setChecked(true);
                                                    else
                                                        listener.onCheckedChangedListenerCheckTextFields(
                                                                component,
                                                                question, answer,
                                                                checkBox.isChecked(), text1
                                                        );
                                                }
                                            }
                                            prevText = text1;
                                        });
                                        textField.setBackKeyI(() ->
                                                Lib.hideSoftKeyboard(
                                                        context,
                                                        textField,
                                                        1
                                                )
                                        );
                                        ll.addView(textField);
                                        // The saved text is set after the watcher is attached, so
                                        // it checks the box and calls onTextChangeTextField during
                                        // the build, before the saved checked state is applied
                                        // below.
                                        if (answer.getTextFieldMember() != null)
                                            textField.setText(answer.getTextFieldMember());
                                    }
                                } else {
                                    // A plain answer with a link still needs a wrapper row to
                                    // place the linked TextView beside the unlabeled box.
                                    if (text.contains("<a")) {
                                        checkBox.setText("");
                                        TextView tv = new TextView(context);
                                        tv.setLinksClickable(true);
                                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                                        ll = new LinearLayout(context);
                                        ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        ll.addView(checkBox);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            tv.setText(Html.fromHtml(text));
                                        }

                                        tv.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                        if (font != null)
                                            tv.setTypeface(font);

                                        if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                            tv.setTextColor(Color.parseColor(answer.getTextColor()));
                                        } else {
                                            tv.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        ll.addView(tv);
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            checkBox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            checkBox.setText(Html.fromHtml(text));
                                        }

                                        // A null row tells the code below to add the labeled box
                                        // directly, with no wrapper.
                                        ll = null;
                                    }

                                    checkBox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                }

                                // This styling applies to the box on every path where the answer
                                // text is not empty.
                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                if (font != null)
                                    checkBox.setTypeface(font);

                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    checkBox.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                            } else {
                                ll = null;
                            }

                            int width1 = answer.getWidthPercent() * displayMetrics.widthPixels / 100;
                            LayoutParams lp2 = new LayoutParams(width1, LayoutParams.WRAP_CONTENT);
                            switch (answer.getJustification()) {
                                case "center": {
                                    lp2.gravity = Gravity.CENTER;
                                    break;
                                }
                                case "right": {
                                    lp2.gravity = Gravity.END;
                                    break;
                                }
                                default: {
                                    lp2.gravity = Gravity.START;
                                    break;
                                }
                            }
                            lp2.topMargin = Lib.converDpToPixel(context, answer.getTopOffsetAndroid());
                            lp2.bottomMargin = Lib.converDpToPixel(context, answer.getBottomOffsetAndroid());

                            // Whichever view is the root of the answer, the wrapper row or the
                            // bare box, receives the width, gravity and margins worked out above.
                            if (ll != null)
                                addView(ll, lp2);
                            else
                                addView(checkBox, lp2);

                            if (answer.getChecked() != null) {
                                if (answer.getChecked() == 1) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }

                            // The answer's own type decides the callback: text-field answers
                            // report the field text with the box state, and plain boxes report the
                            // state only.
                            if (answer.getType() != null &&
                                    answer.getType().equals("multiselect-text-textfield")) {
                                checkBox.setOnClickListener(view -> {
                                    listener.onCheckedChangedListenerCheckTextFields(
                                            component, question,
                                            answer,
                                            checkBox.isChecked(),
                                            textField.getText().toString());
                                });
                            } else {
                                checkBox.setOnClickListener(view -> {
                                    listener.onCheckedChangedListenerCheck(
                                            component, question,
                                            answer,
                                            checkBox.isChecked()
                                    );
                                });
                            }

                            // Post text for each answer follows that answer's row, at the row's
                            // width.
                            if (answer.getPostText() != null && !answer.getPostText().isEmpty()) {
                                TextView subTextView = new TextView(context);
                                subTextView.setText(answer.getPostText());
                                subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                if (font != null)
                                    subTextView.setTypeface(font);
                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    subTextView.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    subTextView.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                                addView(subTextView, new LayoutParams(width1, LayoutParams.WRAP_CONTENT));
                            }
                        }
                        break;
                    }
                    case "singleselect": {
                        // The group is added to the form before any of its buttons, and post texts
                        // go to the form itself, so all post texts of a single-select question
                        // appear below the whole group.
                        RadioGroup radioGroup = new RadioGroup(context);

                        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp2.gravity = Gravity.START;
                        addView(radioGroup, lp2);

                        // The id passed in is the checked button's id, which is its answer index.
                        // For example, picking the third answer gives id 2 and answer index 2.
                        radioGroup.setOnCheckedChangeListener((group, i) -> {
                            Answer selectedAnswer = question.getAnswers().get(i);
                            listener.onCheckedChangedListenerRadio(
                                    component,
                                    question, selectedAnswer);
                        });

                        for (int i = 0; i < question.getAnswers().size(); i++) {
                            Answer answer = question.getAnswers().get(i);
                            Typeface font = null;
                            if (answer.getTextFontAndroid() != null && !answer.getTextFontAndroid().isEmpty()) {

                                String name = answer.getTextFontAndroid();
                                try {
                                    font = Typeface.createFromAsset(context.getAssets(), name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            final RadioButton radioButton = new RadioButton(
                                    new ContextThemeWrapper(context, R.style.TpSelectItems));
                            // Using the loop index as the id is what lets the group listener look
                            // answers up by id.
                            radioButton.setId(i);


                            final String text = answer.getText();
                            // A null text throws here and ends the build; an empty text still adds
                            // an unlabeled radio button below.
                            if (!text.isEmpty()) {

                                // For a linked answer, a row holding only the linked text is added
                                // to the group first, and the button is then inserted just before
                                // that row.
                                if (text.contains("<a")) {

                                    radioButton.setText("");
                                    TextView tv = new TextView(context);
                                    tv.setLinksClickable(true);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    LinearLayout ll = new LinearLayout(context);
                                    ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    ll.setOrientation(LinearLayout.HORIZONTAL);
                                    radioGroup.addView(ll);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv.setText(Html.fromHtml(text));
                                    }

                                    tv.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                    if (font != null)
                                        tv.setTypeface(font);

                                    if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                        tv.setTextColor(Color.parseColor(answer.getTextColor()));
                                    } else {
                                        tv.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }

                                    // The linked text takes the full row width because nothing
                                    // else is placed in that row.
                                    tv.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    ));
                                    ll.addView(tv);

                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        radioButton.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        radioButton.setText(Html.fromHtml(text));

                                    }
                                }
                                // Button size, font and colour are set even when the label is
                                // empty because the text is linked.
                                radioButton.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());

                                if (font != null)
                                    radioButton.setTypeface(font);

                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    radioButton.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    radioButton.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                            }

                            // Button width follows the same screen-percentage rule as the question
                            // text.
                            int width1 = answer.getWidthPercent() * displayMetrics.widthPixels / 100;
                            LayoutParams lp3 = new LayoutParams(width1, LayoutParams.WRAP_CONTENT);
                            switch (answer.getJustification()) {
                                case "center": {
                                    lp3.gravity = Gravity.CENTER;
                                    break;
                                }
                                case "right": {
                                    lp3.gravity = Gravity.END;
                                    break;
                                }
                                default: {
                                    lp3.gravity = Gravity.START;
                                    break;
                                }
                            }
                            lp3.topMargin = Lib.converDpToPixel(context, answer.getTopOffsetAndroid());
                            lp3.bottomMargin = Lib.converDpToPixel(context, answer.getBottomOffsetAndroid());
                            // The insert index puts a linked answer's button just above its text
                            // row. If the group had 2 children and the linked row made 3, the
                            // button goes in at index 2.
                            radioGroup.addView(radioButton,
                                    radioGroup.getChildCount() - (text.contains("<a") ? 1 : 0), lp3);

                            // setChecked(true) on a button inside the group passes through the
                            // group's checked-change listener, so a saved selection calls
                            // onCheckedChangedListenerRadio during the build.
                            if (answer.getChecked() != null) {
                                if (answer.getChecked() == 1) {
                                    radioButton.setChecked(true);
                                } else {
                                    radioButton.setChecked(false);
                                }
                            }

                            // Post text goes to the form, not to the group, so it lands after the
                            // group and after earlier post texts, in answer order.
                            if (answer.getPostText() != null && !answer.getPostText().isEmpty()) {
                                TextView subTextView = new TextView(context);
                                subTextView.setText(answer.getPostText());
                                subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answer.getTextFontSizeAndroid());
                                if (font != null)
                                    subTextView.setTypeface(font);
                                if (answer.getTextColor() != null && !answer.getTextColor().isEmpty()) {
                                    subTextView.setTextColor(Color.parseColor(answer.getTextColor()));
                                } else {
                                    subTextView.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                                addView(subTextView,
                                        new LayoutParams(width1, LayoutParams.WRAP_CONTENT));
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e){
            // Prints the exception and ends the build for all remaining questions.
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for user actions: radio changes in single-select questions, box clicks on plain
     * boxes, box clicks and field blurs on text-field answers, and every field edit.
     */
    public interface QuizComponentListener {
        /**
         * Called with the answer whose index matches the checked button id, including once during
         * the build for a saved selection.
         */
        void onCheckedChangedListenerRadio(Quiz component, Question question, Answer answer);

        /**
         * Called on a tap of a plain multiselect box, with its state after the tap.
         */
        void onCheckedChangedListenerCheck(Quiz component, Question question, Answer answer, boolean isChecked);

        /**
         * Called on a tap of a text-field answer's box with the current field text, and on field
         * blur when the box already matches the text.
         */
        void onCheckedChangedListenerCheckTextFields(Quiz component, Question question, Answer answer,
                                                     boolean isChecked, String text);

        /**
         * Called after every text change in a field, with the box state the watcher has just set.
         */
        void onTextChangeTextField(int answerComponentId, String text, boolean isChecked);
    }

}
