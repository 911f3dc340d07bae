package com.synolio.basevoicemail.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.synolio.fart_sound_board.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DeviceHelper;

/** Starts the app as a person would and reads what it shows. */
final class Screens {
    /** The raw sounds handed to a MediaPlayer, by name, in order. */
    static final List<String> played = new ArrayList<>();

    /** The last app started, to pause, resume or close as the system would. */
    static ActivityController<MainActivity> last;

    /** Starts the app with a store that holds these purchases. */
    static MainActivity start(Purchase... held) {
        BillingClient.setHeldPurchases(List.of(held));
        BillingClient.launchedSkus.clear();
        last = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = last.get();
        idle();
        return activity;
    }

    /** A returning user who has chosen a fairy and rated, so no prompt opens by itself. */
    static MainActivity startReturning(Purchase... held) {
        prefs().edit().putBoolean("IsFirstGo", true).putBoolean("FAIRY_CHOSEN", true).putBoolean("isRated", true).apply();
        return start(held);
    }

    /** Taps a main-screen button and returns the view of the screen it opens. */
    static View open(MainActivity activity, int button, String tag) {
        activity.findViewById(button).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = DeviceHelper.GAME_PACKAGE;
        shadowOf(context().getPackageManager()).installPackage(game);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Names every sound from here on: each raw resource, found by its id or by its offset in the app. */
    static void recordSounds(Map<String, String> otherSources) throws Exception {
        played.clear();
        Map<DataSource, String> names = new HashMap<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            names.put(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + id), field.getName());
            names.put(DataSource.toDataSource("raw@" + context().getResources().openRawResourceFd(id).getStartOffset()), field.getName());
        }
        otherSources.forEach((source, name) -> names.put(DataSource.toDataSource(source), name));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(names.get(source));
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    static String lastPlayed() {
        return played.isEmpty() ? null : played.get(played.size() - 1);
    }
}
