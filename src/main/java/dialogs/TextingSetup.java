/*
 * Shows a non-cancelable dialog for a TextingFragment with three buttons. Watching a video and
 * purchasing call back into the fragment before dismissing, while Done only dismisses. The dialog
 * is held in a field so the handlers and close() can dismiss it later, and the fragment must be
 * attached to an Activity when the constructor runs.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolio.fart_sound_board.R;

import app.dialer.TextingFragment;

public class TextingSetup {

    public interface SetupListener {
        void onPurchase();
        void onWatchVideo();
    }

    private final AlertDialog alertDialog;

    public TextingSetup(TextingFragment textingFragment) {

        // getActivity() returns null for a detached fragment, which would throw
        // NullPointerException here.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(textingFragment.getActivity());
        LayoutInflater inflater = textingFragment.getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_text, null);

        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.show();

        TextView textView = dialogView.findViewById(R.id.txtTitle);
        textView.setMovementMethod(new ScrollingMovementMethod());

        dialogView.findViewById(R.id.btnWatchVideo).setOnClickListener(v -> onWatchVideoClicked(textingFragment, v));

        dialogView.findViewById(R.id.btnPurchase).setOnClickListener(v -> onPurchaseClicked(textingFragment, v));

        dialogView.findViewById(R.id.btnDone).setOnClickListener(this::onDoneClicked);
    }

    private void onWatchVideoClicked(TextingFragment textingFragment,
                                     View v) {

        // The fragment's handler runs before the dialog is dismissed.
        textingFragment.onWatchVideo();

        alertDialog.dismiss();
    }

    private void onPurchaseClicked(TextingFragment textingFragment,
                                   View v) {

        textingFragment.onPurchase();

        alertDialog.dismiss();
    }

    private void onDoneClicked(View v) {

        alertDialog.dismiss();
    }

    /**
     * Dismisses the dialog from code without calling back into the fragment.
     */
    public void close() {
        alertDialog.dismiss();
    }
}
