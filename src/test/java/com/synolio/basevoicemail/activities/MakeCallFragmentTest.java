/*
 * Drives the incoming-call screen, tag FRAG_GET_CALL, which opens from btnGetCall. A countdown
 * runs over a black layer; its display hides after a few seconds and comes back on a tap. When the
 * countdown runs out the phone rings, and answering plays a clip chosen by the stored CALL_COUNT,
 * then starts the call timer. Cancel, decline and end call each close the screen.
 */
package com.synolio.basevoicemail.activities;

import static com.synolio.basevoicemail.activities.Screens.lastPlayed;
import static com.synolio.basevoicemail.activities.Screens.prefs;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MakeCallFragmentTest {

    private static boolean closed(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_GET_CALL") == null;
    }

    private static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        Screens.idle();
    }

    private static View open(MainActivity activity) {
        return Screens.open(activity, R.id.btnGetCall, "FRAG_GET_CALL");
    }

    @Test
    public void phoneRingsAfterTheCountdownAndTheCallPlaysTheNextClip() throws Exception {
        MainActivity activity = Screens.startReturning();
        Screens.recordSounds(Map.of());
        View screen = open(activity);
        TextView time = screen.findViewById(R.id.txtTime);
        View countdown = screen.findViewById(R.id.groupCountdown);
        View black = screen.findViewById(R.id.layoutBlack);
        Screens.waitSeconds(1);
        assertEquals("10", time.getText().toString());
        assertEquals(View.VISIBLE, black.getVisibility());

        // Five seconds in, the countdown display hides; tapping the black layer shows it again,
        // and it hides once more five seconds later.
        Screens.waitSeconds(4);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());
        tap(screen, R.id.layoutBlack);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        Screens.waitSeconds(5);
        assertEquals(View.INVISIBLE, countdown.getVisibility());

        // At eleven seconds the countdown is over: the black layer is gone, answer and decline
        // show, and the ringtone plays.
        Screens.waitSeconds(1);
        assertEquals(View.GONE, black.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.groupAnswerDecline).getVisibility());
        assertEquals("Incoming\ncall...", time.getText().toString());
        assertEquals("ringtone", lastPlayed());

        // With CALL_COUNT at 3, answering plays s3 and resets the count to 0, so the stored count
        // picks the clip and wraps around after the last one.
        prefs().edit().putInt("CALL_COUNT", 3).apply();
        tap(screen, R.id.btnAnswer);
        assertEquals("s3", lastPlayed());
        assertEquals(0, prefs().getInt("CALL_COUNT", -1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnEndCall).getVisibility());
        Screens.waitSeconds(1);
        assertEquals("00:01", time.getText().toString());

        tap(screen, R.id.btnEndCall);
        assertEquals(true, closed(activity));
    }

    @Test
    public void declineAndCancelCloseTheScreen() {
        MainActivity activity = Screens.startReturning();
        tap(open(activity), R.id.btnCancel);
        assertEquals(true, closed(activity));

        View screen = open(activity);
        // Eleven seconds takes the screen past the countdown to ringing; answering without a
        // stored count set leaves CALL_COUNT at 1.
        Screens.waitSeconds(11);
        tap(screen, R.id.btnAnswer);
        assertEquals(1, prefs().getInt("CALL_COUNT", -1));
        tap(screen, R.id.btnDecline);
        assertEquals(true, closed(activity));
    }
}
