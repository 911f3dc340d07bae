/*
 * Shows a non-cancelable prompt to install a game, with a message supplied by the caller. Install
 * tells the hosting Activity through InstallListener and then dismisses. Not Now only dismisses,
 * so the Activity hears nothing when the user declines.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolio.fart_sound_board.R;

public class InstallPromptDialog {

    public interface InstallListener {
        void onInstallGameClicked();
    }

    public InstallPromptDialog(Activity activity, String message) {
        // Throws ClassCastException if the activity does not implement InstallListener.
        InstallListener installListener = (InstallListener)activity;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_install, null);

        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        // An empty message leaves the layout's own text in place, and null throws
        // NullPointerException.
        if (message.length() > 0) {
            txtMessage.setText(message);
        }

        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.show();

        dialogView.findViewById(R.id.btnInstall).setOnClickListener(v -> onInstallClicked(installListener, alertDialog, v));

        dialogView.findViewById(R.id.btnNotNow).setOnClickListener(v -> onNotNowClicked(alertDialog, v));
    }

    private static void onInstallClicked(InstallListener listener,
                                         AlertDialog alertDialog,
                                         View v) {

        listener.onInstallGameClicked();

        // Dismissal comes after the callback, so the dialog is still showing while
        // onInstallGameClicked runs.
        alertDialog.dismiss();
    }

    private static void onNotNowClicked(AlertDialog alertDialog,
                                        View v) {

        alertDialog.dismiss();
    }
}
