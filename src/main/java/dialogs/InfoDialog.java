/*
 * Shows a non-cancelable message dialog that only its Done button closes.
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

public class InfoDialog {

    public InfoDialog(Activity activity, String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_standard_message, null);

        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        // An empty message keeps the text set in the layout, and a null message throws
        // NullPointerException here.
        if (message.length() > 0) {
            txtMessage.setText(message);
        }

        dialogBuilder.setView(dialogView);

        // With cancel disabled, back and outside taps are ignored, so btnDone is the only way to
        // close the dialog.
        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.show();

        dialogView.findViewById(R.id.btnDone).setOnClickListener(v -> onDoneClicked(alertDialog, v));
    }

    private static void onDoneClicked(AlertDialog alertDialog, View v) {

        alertDialog.dismiss();
    }
}
