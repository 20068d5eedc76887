/*
 * Drives the three privacy-consent dealers through Robolectric dialogs and records, in order,
 * which callback each answer produces. The callbacks are refused, accepted, or acceptedYet when
 * consent was already on record. The tests pin down when consent is stored, when a dialog is shown
 * again, and what reset and the read-only showPrivacyPure do.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    HostActivity activity;
    Answers answers = new Answers();

    /** What the caller hears from any of the three dealers. */
    static class Answers implements PrivacyDealer.Listener, PrivacyDealer2.Listener, PrivacyDealer3.Listener {
        /**
         * One list is shared by all three dealers, so it shows the order of every callback within
         * a test.
         */
        List<String> heard = new ArrayList<>();

        public void OnRefused() { heard.add("refused"); }

        public void OnAccepted() { heard.add("accepted"); }

        public void OnAcceptedYet() { heard.add("acceptedYet"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    static Dialog shownDialog() {
        // Idling the main looper runs any posted show before the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Resetting forgets the dialog, so the next call returns null unless a new one has been
        // shown.
        ShadowDialog.reset();
        return dialog;
    }

    static void click(Dialog dialog, int id) {
        // performClick returns true only when the view has a click listener, so an unwired button
        // fails here.
        assertTrue(dialog.findViewById(id).performClick());
    }

    @Test
    public void acceptingIsStoredUntilReset() {
        PrivacyDealer dealer = new PrivacyDealer(activity, answers);
        dealer.checkPrivacy();
        Dialog dialog = shownDialog();
        click(dialog, R.id.btn_enter);
        assertFalse(dialog.isShowing());

        dealer.checkPrivacy();
        // Once consent is given, a second check shows no dialog and reports acceptedYet instead.
        assertNull(shownDialog());

        // reset clears the stored consent, so the next check asks again.
        dealer.reset();
        dealer.checkPrivacy();
        click(shownDialog(), R.id.btn_exit);
        assertEquals(List.of("accepted", "acceptedYet", "refused"), answers.heard);
    }

    @Test
    public void refusingStoresNothing() {
        PrivacyDealer2 dealer = new PrivacyDealer2(activity, answers);
        dealer.checkPrivacy();
        // A refusal is not remembered, so the next check shows the dialog once more.
        click(shownDialog(), R.id.btn_exit);

        dealer.checkPrivacy();
        click(shownDialog(), R.id.btn_enter);
        dealer.checkPrivacy();
        assertEquals(List.of("refused", "accepted", "acceptedYet"), answers.heard);
    }

    @Test
    public void dealer3AsksOnEveryCheckUntilAccepted() {
        // This dealer takes its listener with each call rather than in the constructor.
        PrivacyDealer3 dealer = new PrivacyDealer3(activity);
        dealer.checkPrivacy(answers);
        click(shownDialog(), R.id.btn_exit);
        dealer.checkPrivacy(answers);
        click(shownDialog(), R.id.btn_enter);
        dealer.checkPrivacy(answers);
        assertNull(shownDialog());

        dealer.reset();
        dealer.checkPrivacy(answers);
        click(shownDialog(), R.id.btn_enter);
        assertEquals(List.of("refused", "accepted", "acceptedYet", "accepted"), answers.heard);
    }

    @Test
    public void pureShowingIsReadOnly() {
        PrivacyDealer2.showPrivacyPure(activity);
        Dialog dialog = shownDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_show).getVisibility());
        // In the read-only form the choice buttons are hidden, and only the show button can close
        // the dialog.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.layout_to_choose).getVisibility());
        click(dialog, R.id.btn_show);
        assertFalse(dialog.isShowing());

        // Before consent PrivacyDealer3 asks for it; after, it only shows the text.
        PrivacyDealer3 dealer = new PrivacyDealer3(activity);
        dealer.showPrivacyPure(answers);
        click(shownDialog(), R.id.btn_enter);
        dealer.showPrivacyPure(answers);
        dialog = shownDialog();
        // The visible btn_show confirms the read-only layout, and the callback reported this time
        // is acceptedYet.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_show).getVisibility());
        assertEquals(List.of("accepted", "acceptedYet"), answers.heard);
    }
}
