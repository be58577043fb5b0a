package com.pridalor.nm.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pridalor.nm.R;
import com.pridalor.nm.view.trainingprogram.PageFragment;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the training program rests on: quiz answers right and wrong, locked pages and their unlocking, text saved. */
public class TrainingRulesTest extends TrainingTestBase {

    private PageFragment dot(int index, int pageId, String step) {
        ((ViewGroup) program.getView().findViewById(R.id.indicator)).getChildAt(index).performClick();
        return page(pageId, step);
    }

    @Test
    public void quizRecordsRightAnswersAndRefusesWrongOnes() {
        openFromMenu();
        PageFragment page = dot(2, 201, "3 / 4");
        View quiz = shown(page, QuizComponent.class);

        tap(quiz, "Nobody");
        assertNotNull(dialogText("That is not right. Try again."));
        tap(quiz, "Anyone you invite");
        waitUntil("right answer recorded", () -> intOf(item(2101), "Checked") == 1);
        assertEquals(-1, intOf(item(2102), "Checked"));

        tap(quiz, "A spaceship");
        assertNotNull(dialogText("That is not right. Try again."));
        tap(quiz, "A media library");
        waitUntil("checked answer recorded", () -> intOf(item(2201), "Checked") == 1);
        tap(quiz, "A media library");
        waitUntil("unchecked answer recorded", () -> intOf(item(2201), "Checked") == 0);

        EditText name = editTexts(quiz).get(0);
        name.requestFocus();
        name.setText("Zoe Harper");
        CheckBox box = (CheckBox) ((ViewGroup) name.getParent()).getChildAt(0);
        assertTrue("a pasted answer checks the box", box.isChecked());
        name.clearFocus();
        idle();
        waitUntil("text answer recorded", () -> intOf(item(2301), "Checked") == 1);
        assertEquals("Zoe Harper", item(2301).get("TextFieldMember").getAsString());
    }

    @Test
    public void singleSelectAnswerWithALinkKeepsTheRestOfTheQuiz() {
        item(2102).addProperty("Text", "Nobody, see <a href=\"https://example.com/team\">the team page</a>");
        openFromMenu();
        View quiz = shown(dot(2, 201, "3 / 4"), QuizComponent.class);
        assertNotNull(findByText(quiz, "Nobody, see the team page"));
        assertNotNull(findByText(quiz, "A media library"));
    }

    @Test
    public void lockedPageUnlocksWhenTheQuizIsRightAndLocksAgainOnRestart() {
        openFromMenu();
        PageFragment page = dot(3, 202, "4 / 4");
        assertNotNull("lock overlay", page.getView().findViewById(R.id.lock_icon_left));
        assertNotNull(dialogText("Step 4 of 4"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("a locked page is not visited", 0, intOf(item(202), "Visited"));

        page = dot(2, 201, "3 / 4");
        tap(page.getView(), "Anyone you invite");
        waitUntil("first answer recorded", () -> intOf(item(2101), "Checked") == 1);
        assertEquals(0, intOf(item(202), "Unlocked"));
        tap(page.getView(), "A media library");
        waitUntil("stand-in unlocks page 202", () -> intOf(item(202), "Unlocked") == 1);
        waitUntil("app takes the unlock", () -> program.program.getSections().get(1).getPages().get(1).getUnlocked() == 1);

        tap(page.getView(), "Next");
        page = page(202, "4 / 4");
        assertNull("no lock overlay", page.getView().findViewById(R.id.lock_icon_left));
        waitUntil("page 202 visited", () -> intOf(item(202), "Visited") == 1);

        tap(page.getView(), "Start again");
        assertNotNull(dialogText("Start the program again from the first step?"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        page(101, "1 / 4");
        assertEquals("locked again", 0, intOf(item(202), "Unlocked"));
        assertEquals(-1, intOf(item(2101), "Checked"));
    }

    @Test
    public void savedTextIsShownWhenTheProgramOpensAgain() {
        PageFragment page = openFromMenu();
        tap(page.getView(), "Next");
        page = page(102, "2 / 4");
        editTexts(page.getView()).get(0).setText("Call my sponsor");
        tap(page.getView(), "Continue");
        page(201, "3 / 4");
        waitUntil("text saved", () -> "Call my sponsor".equals(item(1013).get("TextFieldMember").getAsString()));

        program.onBackPressed();
        idle();
        activity.goToAction("trainingprogram1", "1", null, "Training", null);
        program = waitForFragment(com.pridalor.nm.view.trainingprogram.TrainingProgramFragment.class);
        page = page(101, "1 / 4");
        tap(page.getView(), "Next");
        page = page(102, "2 / 4");
        assertEquals("Call my sponsor", editTexts(page.getView()).get(0).getText().toString());
        assertNull(findByText(page.getView(), "My goal for this week"));
    }
}
