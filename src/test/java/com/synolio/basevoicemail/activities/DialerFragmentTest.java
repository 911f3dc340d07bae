/*
 * Drives the in-call dialer screen, tag FRAG_IN_CALL, which opens from btnMakeCall. It checks
 * which sound each key plays before and after the call connects, and the call timer. It also
 * covers the microphone feature and RECORD_AUDIO permission checks, ending the call, and the
 * volume hint that shows only on the first visit. Sounds are observed through the played list and
 * lastPlayed from Screens.
 */
package com.synolio.basevoicemail.activities;

import static com.synolio.basevoicemail.activities.Screens.dialog;
import static com.synolio.basevoicemail.activities.Screens.dialogText;
import static com.synolio.basevoicemail.activities.Screens.lastPlayed;
import static com.synolio.basevoicemail.activities.Screens.played;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {

    /**
     * Gives the drawable resource the frame image was created from, so the test can tell the light
     * frame from frame_dark.
     */
    private static int frameOf(View screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.imgFrame)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks one key, lets queued work run, then returns the last sound played, so each press is
     * checked against exactly one sound.
     */
    private static String press(View screen, int key) {
        screen.findViewById(key).performClick();
        Screens.idle();
        return lastPlayed();
    }

    private static View open(MainActivity activity) {
        return Screens.open(activity, R.id.btnMakeCall, "FRAG_IN_CALL");
    }

    @Test
    public void callIsAnsweredAndKeysPlayTheirOptions() throws Exception {
        MainActivity activity = Screens.startReturning();
        // Registers the recording file under the app's files dir with the name recording, which
        // the later press of 9 expects to hear.
        Screens.recordSounds(Map.of(activity.getFilesDir() + "/RECORDED_FILENAME.3gp", "recording"));
        View screen = open(activity);
        assertEquals(List.of("dial_tone"), played);
        assertEquals(R.drawable.frame, frameOf(screen));
        assertEquals("If you cannot hear anything make sure your devices volume is turned up!", dialogText(R.id.txtMessage));
        dialog().dismiss();

        // Before the call connects, keys only beep: 1 and star give beep1, 0 gives beep2 and 9
        // gives beep3, while the timer stays hidden.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        assertEquals("beep1", press(screen, R.id.btnOne));
        assertEquals("beep2", press(screen, R.id.btnZero));
        assertEquals("beep3", press(screen, R.id.btnNine));
        assertEquals("beep1", press(screen, R.id.btnStar));
        TextView time = screen.findViewById(R.id.txtTime);
        assertEquals(View.INVISIBLE, time.getVisibility());

        // Ten seconds in, the call connects: the timer appears at 00:00, the frame turns dark, and
        // one more second reads 00:01.
        Screens.waitSeconds(10);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("00:00", time.getText().toString());
        assertEquals(R.drawable.frame_dark, frameOf(screen));
        Screens.waitSeconds(1);
        assertEquals("00:01", time.getText().toString());

        // Once connected, 0 plays the option list, star ends the recording, 9 plays it back, and
        // keys without an option, such as 5, still beep.
        assertEquals("option_list", press(screen, R.id.btnZero));
        assertEquals("recording_finished", press(screen, R.id.btnStar));
        assertEquals("recording", press(screen, R.id.btnNine));
        assertEquals("beep2", press(screen, R.id.btnFive));

        // Pressing 2 without the permission only requests RECORD_AUDIO; once it is granted, keys 1
        // to 3 play their options.
        press(screen, R.id.btnTwo);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("option_1", press(screen, R.id.btnOne));
        assertEquals("option_2", press(screen, R.id.btnTwo));
        assertEquals("option_3", press(screen, R.id.btnThree));

        // With the microphone feature switched off, an option key shows the no-mic message instead
        // of playing anything.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        press(screen, R.id.btnOne);
        assertEquals(activity.getString(R.string.no_mic_msg), dialogText(R.id.txtMessage));

        screen.findViewById(R.id.btnEndCall).performClick();
        Screens.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_IN_CALL"));
    }

    /**
     * The second opening, after going back, must show no dialog, so whatever records the first
     * visit has to outlast closing the screen.
     */
    @Test
    public void volumeHintShowsOnTheFirstVisitOnly() {
        MainActivity activity = Screens.startReturning();
        open(activity);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        activity.onBackPressed();
        Screens.idle();

        open(activity);
        assertFalse(dialog().isShowing());
    }
}
