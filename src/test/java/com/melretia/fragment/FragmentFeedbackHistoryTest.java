/*
 * Opens the feedback history from the employee's navigation item and checks its single survey row.
 * It then follows that row into FeedbackDetailsActivity, checks the categories, the first answer
 * and the issue note, and taps the answer's photo to reach the media gallery. Both screens fill in
 * after they open, so each list is waited on by its child count before its rows are read.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melretia.activity.FeedbackDetailsActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.MediaGalleryActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class FragmentFeedbackHistoryTest extends ServerTestCase {

    @Test
    public void historyListsTheUsersSurveysAndShowsOneWithItsGallery() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        // onNavigationItemSelected is called directly with a RoboMenuItem that carries only the
        // id, so no drawer is opened.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_employee_feedback_history));
        // The container is absent until the history page is shown, so the condition checks it for
        // null first.
        waitUntil("the survey list", () -> home.findViewById(R.id.llay_feedbackhistory_container) != null
                && ((ViewGroup) home.findViewById(R.id.llay_feedbackhistory_container)).getChildCount() == 1);
        View row = ((ViewGroup) home.findViewById(R.id.llay_feedbackhistory_container)).getChildAt(0);
        assertEquals("Corner Mart", text(row, R.id.txt_outletName));
        assertEquals("12 Nguyen Hue Ho Chi Minh City District 1 Vietnam", text(row, R.id.txt_address));

        row.findViewById(R.id.llay_row_rootview).performClick();
        // Unlike the hand-offs in the other tests, this start is awaited with waitForStart before
        // the details activity is built.
        Intent open = waitForStart(home);
        FeedbackDetailsActivity details = Robolectric.buildActivity(FeedbackDetailsActivity.class, open).setup().get();
        ViewGroup categories = details.findViewById(R.id.llay_give_your_feedback);
        // There are two category blocks. Each holds its own answer container, whose first child is
        // read below.
        waitUntil("the survey detail", () -> categories.getChildCount() == 2);
        assertEquals("Cooler", text(categories.getChildAt(0), R.id.txt_questioncategory));
        View firstAnswer = ((ViewGroup) categories.getChildAt(0).findViewById(R.id.llay_give_your_feedback_container)).getChildAt(0);
        assertEquals("Is the cooler clean?", text(firstAnswer, R.id.txt_surveyQuestion));
        assertEquals("Yes", text(firstAnswer, R.id.txt_response));
        View issue = ((ViewGroup) details.findViewById(R.id.llay_issue)).getChildAt(0);
        assertEquals("Door does not close", text(issue, R.id.txt_note));

        firstAnswer.findViewById(R.id.img_photo).performClick();
        // The details activity opens the gallery itself, so the intent is read from the details
        // shadow and not from home.
        Intent gallery = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaGalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }
}
