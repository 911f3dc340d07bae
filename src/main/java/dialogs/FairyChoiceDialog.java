/*
 * Shows a non-cancelable dialog asking the user to pick one of three fairies. The pick is stored
 * in the MyPreferences shared preferences, and the caller is then told through
 * FairyChoiceListener. Each click handler saves its fixed number, notifies the listener, then
 * dismisses. The Activity is kept in a field because the drawable lookup and the preference write
 * both need it after construction.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolio.fart_sound_board.R;

public class FairyChoiceDialog {

    public interface FairyChoiceListener {
        void onFairyChosen();
    }

    private final Activity activity;

    public FairyChoiceDialog(Activity activity, String fairyChoice, FairyChoiceListener listener) {
        this.activity = activity;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_choose_fairy, null);

        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        txtTitle.setMovementMethod(new ScrollingMovementMethod());
        txtTitle.setText(fairyChoice);

        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.show();

        dialogView.findViewById(R.id.btnFairy0).setOnClickListener(v -> onFairy0Clicked(listener, alertDialog, v));

        ImageView btnFairy1 = dialogView.findViewById(R.id.btnFairy1);
        // Images are looked up by resource name at run time, and getIdentifier returns 0 when no
        // drawable has that name. The first button keeps whatever image its layout sets.
        btnFairy1.setImageResource(getDrawableId("frame_1"));
        btnFairy1.setOnClickListener(v -> onFairy1Clicked(listener, alertDialog, v));

        ImageView btnFairy2 = dialogView.findViewById(R.id.btnFairy2);
        btnFairy2.setImageResource(getDrawableId("frame_2"));
        btnFairy2.setOnClickListener(v -> onFairy2Clicked(listener, alertDialog, v));
    }

    private int getDrawableId(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private void onFairy0Clicked(FairyChoiceListener listener,
                                 AlertDialog alertDialog,
                                 View v) {

        // Saving before onFairyChosen lets the listener read the new value, because apply updates
        // the in-memory preferences at once.
        saveFairyChoice(0);

        listener.onFairyChosen();

        alertDialog.dismiss();
    }

    private void onFairy1Clicked(FairyChoiceListener listener,
                                 AlertDialog alertDialog,
                                 View v) {

        saveFairyChoice(1);

        listener.onFairyChosen();

        alertDialog.dismiss();
    }

    private void onFairy2Clicked(FairyChoiceListener listener,
                                 AlertDialog alertDialog,
                                 View v) {

        saveFairyChoice(2);

        listener.onFairyChosen();

        alertDialog.dismiss();
    }

    /**
     * Writes the index (0, 1 or 2 from the handlers) and a flag marking that a choice was made.
     * apply writes to disk in the background and reports no failure.
     */
    private void saveFairyChoice(int fairyNumber) {
        SharedPreferences settings = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("FAIRY_NUMBER", fairyNumber);

        editor.putBoolean("FAIRY_CHOSEN", true);

        editor.apply();
    }
}
