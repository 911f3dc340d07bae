package launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Static helper only.
 */
public class ActivityLauncher {

    /** Starts the intent for a result; where no activity takes it, the user is told so. */
    public static void launch(Activity activity, Intent intent, int requestCode, String tag) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(tag, "No activity for " + intent, e);
            // Only ActivityNotFoundException is caught; any other failure reaches the caller. The
            // toast uses the application context, not the activity.
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Unable to open", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
