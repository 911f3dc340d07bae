package com.synolio.basevoicemail.activities;

import static com.synolio.basevoicemail.activities.Screens.click;
import static com.synolio.basevoicemail.activities.Screens.dialog;
import static com.synolio.basevoicemail.activities.Screens.dialogText;
import static com.synolio.basevoicemail.activities.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextingFragmentTest {

    /** Each message's text, as the list's adapter shows it. */
    @SuppressWarnings("unchecked")
    private static List<String> messages(View screen) {
        RecyclerView list = screen.findViewById(R.id.rvMessages);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(R.id.txtMessage)).getText().toString());
        }
        return texts;
    }

    private static void send(View screen, String text) {
        ((EditText) screen.findViewById(R.id.edtTextInput)).setText(text);
        screen.findViewById(R.id.btnSend).performClick();
        Screens.idle();
    }

    private static View open(MainActivity activity) {
        Screens.installGame();
        return Screens.open(activity, R.id.btnText, "FRAG_TEXT");
    }

    /** The user switches away from the app for five seconds, then comes back. */
    private static void awayForFiveSeconds() {
        Screens.last.pause();
        Screens.waitSeconds(5);
        Screens.last.resume();
        Screens.idle();
    }

    @Test
    public void watchingTheVideoStartsTheChat() {
        MainActivity activity = Screens.startReturning();
        String[] questions = activity.getResources().getStringArray(R.array.text_questions);
        View screen = open(activity);
        EditText input = screen.findViewById(R.id.edtTextInput);
        click(dialog(), R.id.btnWatchVideo);
        assertFalse(input.isEnabled());
        Screens.waitSeconds(5);
        assertEquals(List.of(questions[0]), messages(screen));
        assertTrue(input.isEnabled());

        List<String> expected = new ArrayList<>(List.of(questions[0]));
        for (int i = 1; i <= questions.length; i++) {
            send(screen, "Answer " + i);
            expected.add("Answer " + i);
            assertEquals(expected, messages(screen));
            Screens.waitSeconds(5);
            expected.add(i < questions.length ? questions[i]
                    : "Thanks Answer 1! I will bring some answer 5 and a answer 2 to answer 6. Bye for now!");
            assertEquals(expected, messages(screen));
        }
        send(screen, "Bye");
        Screens.waitSeconds(5);
        assertEquals(expected.size() + 1, messages(screen).size());

        send(screen, "");
        assertEquals("Please type a message.", dialogText(R.id.txtMessage));
        screen.findViewById(R.id.btnEndText).performClick();
        Screens.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_TEXT"));
    }

    @Test
    public void setupOffersThePurchaseAndNeedsTheInternet() {
        MainActivity activity = Screens.startReturning();
        open(activity);
        click(dialog(), R.id.btnPurchase);
        Screens.idle();
        assertEquals(List.of(activity.getString(R.string.item_sku)), BillingClient.launchedSkus);
        activity.onBackPressed();
        Screens.idle();

        Screens.goOffline();
        open(activity);
        assertEquals("Please connect to the internet to setup texting", dialogText(R.id.txtMessage));
    }

    @Test
    public void aPaidChatStartsWithoutSetup() {
        MainActivity activity = Screens.startReturning(new Purchase(List.of("remove_adverts"), Purchase.PurchaseState.PURCHASED, "token"));
        assertTrue(prefs().getBoolean("isPurchaseMade", false));
        View screen = open(activity);
        assertNull(dialog());
        Screens.waitSeconds(5);
        assertEquals(1, messages(screen).size());
    }

    @Test
    public void aChatLeftWhileWaitingGoesOnOnReturn() {
        MainActivity activity = Screens.startReturning(new Purchase(List.of("remove_adverts"), Purchase.PurchaseState.PURCHASED, "token"));
        View screen = open(activity);
        EditText input = screen.findViewById(R.id.edtTextInput);
        awayForFiveSeconds();
        assertEquals(1, messages(screen).size());
        assertTrue(input.isEnabled());

        send(screen, "Answer 1");
        awayForFiveSeconds();
        assertEquals(3, messages(screen).size());
        assertTrue(input.isEnabled());
    }
}
