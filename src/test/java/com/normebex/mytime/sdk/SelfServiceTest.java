/*
 * Drives the self-service bot screen after a subscriber login. It reuses LiveChatTest's row
 * printer, so bot lines read "3/1 ..." and the user's read "1/1 ...". startBot opens the bot from
 * a plain app activity through the SDK service, and tap finds a view by its text, clicks it and
 * runs the looper. The tests walk the bot's menu, a list picker, a date picker, a typed ZIP that
 * is checked before sending, a call offer, and reopening a conversation where it stopped. The last
 * test checks the entry rule on both the activity and the fragment.
 */
package com.normebex.mytime.sdk;

import static com.normebex.mytime.sdk.LiveChatTest.app;
import static com.normebex.mytime.sdk.LiveChatTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.normebex.StandInServerTest;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.fragments.SelfServiceFragment;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.view.DialogOk;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelfServiceTest extends StandInServerTest {

    static SelfServiceActivity startBot() {
        assertTrue(loginSubscriber(LoginActivity.class));
        Activity app = app();
        MyTimeSDKService.getInstance().startSelfService(app, new HashMap<String, String>());
        return follow(app, SelfServiceActivity.class);
    }

    static void tap(View screen, String text) {
        withText(screen, text).performClick();
        // Running the looper after each tap lets the bot answer before the next step looks for its
        // views.
        idle();
    }

    @Test
    public void pickFromTheMenuTheListAndTheDatePicker() {
        View screen = startBot().getWindow().getDecorView();
        tap(screen, "Report a delivery problem");
        // The list choices appear inside the spinner panel, so the search for "Missed paper" is
        // limited to that panel.
        tap(screen.findViewById(R.id.spinnerPanelViewStub), "Missed paper");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_date_picker_set_btn).performClick(); // today, as offered
        idle();
        List<String> rows = rows(screen);
        // The bot's reply names the chosen day as LocalDate.now() prints it, and it is the
        // second-to-last row.
        assertEquals("3/1 We have noted the problem with your paper of " + LocalDate.now() + " and will credit your account.", rows.get(rows.size() - 2));
        // After that reply the button panel offers "Main menu".
        assertNotNull(withText(screen.findViewById(R.id.buttonPanelViewStub), "Main menu"));
    }

    @Test
    public void aZipPlusFourFitsTheField() {
        View screen = startBot().getWindow().getDecorView();
        tap(screen, "Billing question");
        EditText zip = screen.findViewById(R.id.alphanum_input_field);
        // Nine digits, a ZIP plus four, must fit the field without being cut short.
        zip.setText("021341234");
        assertEquals("021341234", zip.getText().toString());
    }

    @Test
    public void aTypedAnswerIsCheckedThenAnAgentTakesOver() {
        assertTrue(loginSubscriber(LoginActivity.class));
        Activity app = app();
        HashMap<String, String> workflow = new HashMap<>();
        workflow.put("CSMT_CONV_WORKFLOW", "Billing Questions");
        // createConversation with a workflow name goes straight to that workflow's first prompt,
        // which here asks for a ZIP code.
        MyTimeSDKService.getInstance().createConversation(app, workflow);
        idle();
        SelfServiceActivity bot = follow(app, SelfServiceActivity.class);
        EditText zip = bot.findViewById(R.id.alphanum_input_field);
        // Four digits is too short and "02a34" holds a letter. Each is refused with a DialogOk,
        // which is dismissed before the next try.
        for (String refused : new String[] { "0213", "02a34" }) {
            zip.setText(refused);
            bot.findViewById(R.id.alphanum_input_btn).performClick();
            idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOk);
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(1, rows(bot.getWindow().getDecorView()).size()); // nothing sent
        zip.setText("021341234");
        bot.findViewById(R.id.alphanum_input_btn).performClick();
        idle();
        // A valid ZIP is sent, and the conversation moves to LiveChatActivity under the same
        // conversation guid.
        LiveChatActivity chat = follow(bot, LiveChatActivity.class);
        assertEquals(MyTimeRuntimeData.getInstance().getConversationGuid(), chat.getConversationGuid());
        // The chat carries over the bot's history: its prompt, the user's ZIP, and then the
        // hand-off line.
        assertEquals(List.of("3/1 Please enter the ZIP code (5 or 9 digits) of your delivery address.", "1/1 021341234",
                "3/1 Please hold on, we are connecting you to an agent."), rows(chat.getWindow().getDecorView()));
    }

    @Test
    public void theBotOffersToCall() {
        SelfServiceActivity bot = startBot();
        tap(bot.getWindow().getDecorView(), "Call customer service");
        // Answering yes starts an ACTION_CALL intent for the bot's number, and the bot shows its
        // menu again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_yes_btn).performClick();
        idle();
        Intent call = shadowOf(bot).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());
        assertNotNull(withText(bot.getWindow().getDecorView(), "Chat with an agent")); // the menu again
    }

    @Test
    public void showConversationReopensTheBotWhereItWas() {
        SelfServiceActivity bot = startBot();
        tap(bot.getWindow().getDecorView(), "Report a delivery problem");
        Activity app = app();
        // showConversation with the stored user and conversation guids opens the bot again on the
        // same conversation.
        MyTimeSDKService.getInstance().showConversation(app, MyTimeRuntimeData.getInstance().getUserGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
        View screen = follow(app, SelfServiceActivity.class).getWindow().getDecorView();
        // The three earlier rows come back, and the list picker still works: choosing "Wet paper"
        // leads to the date picker.
        assertEquals(3, rows(screen).size());
        tap(screen.findViewById(R.id.spinnerPanelViewStub), "Wet paper");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.datePicker));
    }

    @Test
    public void alphanumericEntriesAreCheckedForDigitsAndLength() {
        // The activity is built but not set up, because only isAlphaNumValid is called on it.
        SelfServiceActivity activity = Robolectric.buildActivity(SelfServiceActivity.class).get();
        SelfServiceFragment fragment = new SelfServiceFragment();
        // Each case is {text, digits only, first bound, second bound, expected}. Bounds of 5 and 5
        // demand exactly five characters. "ab" fails with 3 as the first bound and "abcd" fails
        // with 3 as the second, while "anything at all" passes with 0 and 0. The first bound is
        // therefore a minimum, the second a maximum, and 0 leaves that side open.
        Object[][] cases = { { "02134", true, 5, 5, true }, { "0213", true, 5, 5, false }, { "021345", true, 5, 5, false },
                { "02a34", true, 5, 5, false }, { "02a34", false, 5, 5, true }, { "anything at all", false, 0, 0, true },
                { "ab", false, 3, 0, false }, { "abcd", false, 0, 3, false } };
        for (Object[] c : cases) {
            // The message names the text and flag so a failing case can be told apart, and the
            // activity and the fragment must agree on every case.
            assertEquals(c[0] + " " + c[1], c[4], activity.isAlphaNumValid((String) c[0], (Boolean) c[1], (Integer) c[2], (Integer) c[3]));
            assertEquals(c[0] + " " + c[1], c[4], fragment.isAlphaNumValid((String) c[0], (Boolean) c[1], (Integer) c[2], (Integer) c[3]));
        }
    }
}
