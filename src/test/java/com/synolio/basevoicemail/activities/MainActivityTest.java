/*
 * Exercises MainActivity's main screen, starting with the buttons and menu items shown on start.
 * It covers the holiday countdown panel and its ticking, and the call button giving way to the
 * Santa group in December and on 1 January. It checks that the text button depends on the
 * companion game, and that the menu links need the internet. It also covers the fairy and rate
 * prompts, and back closing an open screen before it leaves. Date-dependent tests work out the
 * expected period from the device clock, so they hold in any month.
 */
package com.synolio.basevoicemail.activities;

import static com.synolio.basevoicemail.activities.Screens.click;
import static com.synolio.basevoicemail.activities.Screens.dialog;
import static com.synolio.basevoicemail.activities.Screens.dialogText;
import static com.synolio.basevoicemail.activities.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives the resource id the frame image was created from, which tells frame, frame_dark and
     * the fairy frames apart.
     */
    private static int frameOf(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgFrame)).getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Goes through onOptionsItemSelected with the toolbar's item, then lets queued work finish so
     * the assertions see its result.
     */
    private static void select(MainActivity activity, int itemId) {
        activity.onOptionsItemSelected(menu(activity).findItem(itemId));
        Screens.idle();
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = Screens.start();

        // Either frame is accepted, because the countdown test shows frame_dark in use while the
        // countdown panel is up, and that depends on the date.
        assertTrue(frameOf(activity) == R.drawable.frame || frameOf(activity) == R.drawable.frame_dark);
        for (int id : new int[] {R.id.btnMakeCall, R.id.btnGetCall, R.id.btnText}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        Menu menu = menu(activity);
        for (int id : new int[] {R.id.install_this_game, R.id.privacy_policy, R.id.share_this_app, R.id.remove_the_adverts, R.id.disclaimer, R.id.choose_fairy}) {
            assertTrue(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void countdownShowsInItsPeriodsAndTicks() {
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH);
        // Recomputes the periods of DeviceHelper's Christmas and Easter checks: 1 to 25 December,
        // or any day in March or April.
        boolean christmas = month == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) <= 25;
        boolean easter = month == Calendar.MARCH || month == Calendar.APRIL;
        MainActivity activity = Screens.startReturning();
        Screens.waitSeconds(1);

        View panel = activity.findViewById(R.id.dateLayout);
        if (!christmas && !easter) {
            assertEquals(View.GONE, panel.getVisibility());
            return;
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.frame_dark, frameOf(activity));
        String days = text(activity, R.id.txtDays);
        // Parses the digits before the first newline, so a days text without a newline fails here
        // in substring rather than at the assertion.
        long daysLeft = Long.parseLong(days.substring(0, days.indexOf('\n')));
        assertTrue(days, days.endsWith("\nDays") && daysLeft >= 0 && daysLeft <= 61);
        // All four parts at zero mark the countdown as over, and the message must switch to the
        // over text; otherwise the ordinary countdown message shows.
        boolean over = (days + text(activity, R.id.txtHours) + text(activity, R.id.txtMinutes) + text(activity, R.id.txtSeconds))
                .equals("0\nDays0\nHours0\nMinutes0\nSeconds");
        assertEquals(activity.getString(over ? R.string.count_down_over_msg : R.string.count_down_msg), text(activity, R.id.txtDateMessage));

        // Clearing the seconds text and waiting one second proves a repeating update rewrites the
        // view, rather than it being set once.
        TextView seconds = activity.findViewById(R.id.txtSeconds);
        seconds.setText("");
        Screens.waitSeconds(1);
        assertTrue(seconds.getText().toString().endsWith("\nSeconds"));

        // After pause, stop and destroy, the cleared text must stay empty for two seconds, so the
        // ticking has to stop with the activity.
        Screens.last.pause().stop().destroy();
        seconds.setText("");
        Screens.waitSeconds(2);
        assertEquals("", seconds.getText().toString());
    }

    @Test
    public void callButtonGivesWayToSantaInTheHolidays() {
        Calendar today = Calendar.getInstance();
        // The holidays here are any day of December or 1 January, which together cover the
        // Christmas and New Year periods.
        boolean holidays = today.get(Calendar.MONTH) == Calendar.DECEMBER
                || (today.get(Calendar.MONTH) == Calendar.JANUARY && today.get(Calendar.DAY_OF_MONTH) == 1);
        MainActivity activity = Screens.startReturning();

        View call = activity.findViewById(R.id.btnCall);
        assertEquals(holidays ? View.GONE : View.VISIBLE, call.getVisibility());
        assertEquals(holidays ? View.VISIBLE : View.GONE, activity.findViewById(R.id.santa_group).getVisibility());
        // performClick still runs the listener of a gone view, so in the holidays the click itself
        // must not open the call screen.
        call.performClick();
        Screens.idle();
        assertEquals(!holidays, activity.getSupportFragmentManager().findFragmentByTag("FRAG_IN_CALL") != null);
    }

    @Test
    public void textAsksForTheGameUntilItIsInstalled() {
        MainActivity activity = Screens.startReturning();
        activity.findViewById(R.id.btnText).performClick();
        Screens.idle();
        assertEquals("To use the text feature please install the game!", dialogText(R.id.txtMessage));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_TEXT"));
        click(dialog(), R.id.btnInstall);
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // The install link is started for a result with request code 7.
        assertEquals(7, install.requestCode);
        assertEquals("https://promo.example/tryfartphonecall", install.intent.getDataString());

        // Offline, onInstallGameClicked shows the no-internet message and starts no activity.
        Screens.goOffline();
        activity.onInstallGameClicked();
        assertEquals(activity.getString(R.string.no_internet_msg), dialogText(R.id.txtMessage));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once the game is installed, a fresh start hides the install menu item, and the text
        // button opens FRAG_TEXT instead of the prompt.
        Screens.installGame();
        activity = Screens.startReturning();
        assertFalse(menu(activity).findItem(R.id.install_this_game).isVisible());
        assertNotNull(Screens.open(activity, R.id.btnText, "FRAG_TEXT"));
    }

    @Test
    public void menuLinksNeedTheInternet() {
        MainActivity activity = Screens.startReturning();
        select(activity, R.id.privacy_policy);
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.share_this_app);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        Screens.goOffline();
        // Each of the three items must show the offline message, which is closed with btnDone
        // before the next item; none may start an activity.
        for (int id : new int[] {R.id.privacy_policy, R.id.share_this_app, R.id.remove_the_adverts}) {
            select(activity, id);
            assertEquals("Please connect to the internet to perform this action", dialogText(R.id.txtMessage));
            click(dialog(), R.id.btnDone);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void disclaimerShowsTheIntro() {
        MainActivity activity = Screens.startReturning();
        select(activity, R.id.disclaimer);
        assertEquals(activity.getString(R.string.intro_msg), dialogText(R.id.txtMessage));
    }

    @Test
    public void firstStartAsksForAFairyUntilOneIsChosen() {
        // The first start shows the fairy intro and stores IsFirstGo; the next start, with no
        // fairy chosen yet, asks for one.
        MainActivity activity = Screens.start();
        Screens.waitSeconds(1);
        assertEquals(activity.getString(R.string.intro_msg_fairy), dialogText(R.id.txtTitle));
        assertTrue(prefs().getBoolean("IsFirstGo", false));
        dialog().dismiss();

        activity = Screens.start();
        Screens.waitSeconds(1);
        assertEquals(activity.getString(R.string.choose_your_fairy), dialogText(R.id.txtTitle));
        // Choosing fairy 2 stores FAIRY_NUMBER 2 and FAIRY_CHOSEN, and the frame follows the
        // choice: frame_2 here, frame_1 after choosing again from the menu.
        click(dialog(), R.id.btnFairy2);
        assertEquals(2, prefs().getInt("FAIRY_NUMBER", 0));
        assertTrue(prefs().getBoolean("FAIRY_CHOSEN", false));
        assertEquals(R.drawable.frame_2, frameOf(activity));

        select(activity, R.id.choose_fairy);
        click(dialog(), R.id.btnFairy1);
        assertEquals(R.drawable.frame_1, frameOf(activity));

        // With both flags now set, a later start shows the rate prompt instead of a fairy prompt.
        activity = Screens.start();
        Screens.waitSeconds(1);
        assertNotNull(dialog().findViewById(R.id.txtRate));
    }

    @Test
    public void ratePromptRatesOrCloses() {
        // Setting both flags up front skips the intro and fairy prompts, so a start goes straight
        // to the rate prompt.
        prefs().edit().putBoolean("IsFirstGo", true).putBoolean("FAIRY_CHOSEN", true).apply();
        MainActivity activity = Screens.start();
        Screens.waitSeconds(1);
        assertEquals("Enjoying " + activity.getString(R.string.app_name) + "? Please take a moment to rate it.", dialogText(R.id.txtRate));
        // btnDone only closes the prompt: isRated stays false and nothing is started, so the next
        // start asks again.
        click(dialog(), R.id.btnDone);
        assertFalse(dialog().isShowing());
        assertFalse(prefs().getBoolean("isRated", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = Screens.start();
        Screens.waitSeconds(1);
        click(dialog(), R.id.btnRate);
        assertTrue(prefs().getBoolean("isRated", false));
        assertEquals(activity.getString(R.string.rate_address), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksForARatingBeforeLeaving() {
        prefs().edit().putBoolean("IsFirstGo", true).putBoolean("FAIRY_CHOSEN", true).apply();
        MainActivity activity = Screens.start();
        // Back first asks for a rating instead of finishing; rating stores isRated and opens the
        // rate address.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(dialog(), R.id.btnRate);
        assertTrue(prefs().getBoolean("isRated", false));
        assertEquals(activity.getString(R.string.rate_address), shadowOf(activity).getNextStartedActivity().getDataString());

        // With isRated cleared, back asks again and cancel finishes; when offline, back finishes
        // at once without asking.
        prefs().edit().putBoolean("isRated", false).apply();
        activity.onBackPressed();
        click(dialog(), R.id.btnCancel);
        assertTrue(activity.isFinishing());

        activity = Screens.start();
        Screens.goOffline();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenScreenFirst() {
        // The first back only removes FRAG_GET_CALL and keeps the activity running; the second,
        // with no screen open, finishes it.
        MainActivity activity = Screens.startReturning();
        activity.findViewById(R.id.btnGetCall).performClick();
        Screens.idle();
        activity.onBackPressed();
        Screens.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_GET_CALL"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
