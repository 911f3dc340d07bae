/*
 * Shows a rate-the-app dialog titled with the app name and forwards a Rate tap to the hosting
 * Activity through RateListener; Done only closes it. The Activity must implement the interface or
 * the cast in the constructor fails.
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

public class RatePromptDialog {

    public interface RateListener {
        void onRateAppClicked();
    }

    public RatePromptDialog(Activity activity) {

        RateListener rateListener = (RateListener)activity;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_rate, null);

        dialogBuilder.setView(dialogView);
        // There is no setCancelable(false) here, so back or an outside tap also closes the dialog
        // without a callback.
        AlertDialog alertDialog = dialogBuilder.show();

        TextView txtRate = dialogView.findViewById(R.id.txtRate);
        txtRate.setMovementMethod(new ScrollingMovementMethod());

        String strRateTitle = activity.getString(R.string.rate_title);
        // This is a plain text replace of the literal $s, not String.format, and every occurrence
        // is replaced. For example, "Enjoying $s?" with app name "Board" becomes "Enjoying
        // Board?".
        strRateTitle = strRateTitle.replace("$s", activity.getString(R.string.app_name));
        txtRate.setText(strRateTitle);

        dialogView.findViewById(R.id.btnRate).setOnClickListener(v -> onRateClicked(rateListener, alertDialog, v));

        dialogView.findViewById(R.id.btnDone).setOnClickListener(v -> onDoneClicked(alertDialog, v));
    }

    private static void onRateClicked(RateListener rateListener, AlertDialog alertDialog, View v) {

        rateListener.onRateAppClicked();

        alertDialog.dismiss();
    }

    private static void onDoneClicked(AlertDialog alertDialog, View v) {

        alertDialog.dismiss();
    }
}
