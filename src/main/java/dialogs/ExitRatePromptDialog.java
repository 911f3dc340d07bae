/*
 * Shows a dialog offering to rate the app or close it as soon as the object is constructed, and
 * reports the choice to the hosting Activity through CloseAppListener. Each button handler calls
 * the listener first and then dismisses the dialog.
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

public class ExitRatePromptDialog {

    public interface CloseAppListener {
        void finishBackPressed();
        void onRateAppWithNetworkCheck();
    }

    public ExitRatePromptDialog(Activity activity) {
        // Throws ClassCastException if the activity does not implement CloseAppListener.
        CloseAppListener closeAppListener = (CloseAppListener)activity;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_confirm_close_app, null);

        dialogBuilder.setView(dialogView);

        // The builder keeps its default cancelable setting, so back or an outside tap closes the
        // dialog without calling either listener method.
        AlertDialog alertDialog = dialogBuilder.show();

        TextView txtTitle = dialogView.findViewById(R.id.txtInput);
        txtTitle.setMovementMethod(new ScrollingMovementMethod());

        dialogView.findViewById(R.id.btnRate).setOnClickListener(v -> onRateClicked(closeAppListener, alertDialog, v));

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> onCancelClicked(closeAppListener, alertDialog, v));
    }

    private static void onRateClicked(CloseAppListener listener,
                                      AlertDialog alertDialog,
                                      View v) {

        listener.onRateAppWithNetworkCheck();

        // Dismissal comes after the callback, so the dialog is still showing while the listener
        // runs.
        alertDialog.dismiss();
    }

    private static void onCancelClicked(CloseAppListener listener,
                                        AlertDialog alertDialog,
                                        View v) {

        listener.finishBackPressed();

        alertDialog.dismiss();
    }
}
