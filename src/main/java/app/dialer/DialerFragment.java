/*
 * Simulates a phone call screen with a dial tone, a call timer and a keypad that plays recorded
 * prompts. When the view is created, a dial tone starts and a self-reposting Handler ticks once a
 * second while the fragment is resumed. After ten ticks the call counts as answered: the timer
 * shows, the frame switches to its dark variant, and keys that only beeped now play prompts. Keys
 * one to three ask for RECORD_AUDIO, play a prompt, then record the microphone to a file. Key nine
 * plays that file back. Each new clip first releases the previous player and recorder, and ending
 * the call hands control to the host activity.
 */
package app.dialer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synolio.fart_sound_board.R;

import java.text.DecimalFormat;
import java.util.Map;

import util.DeviceHelper;

import dialogs.InfoDialog;

public class DialerFragment extends Fragment {

    /**
     * Takes no arguments; the fragment keeps all of its state in fields and sets it up in
     * onViewCreated.
     */
    public static DialerFragment newInstance() {
        return new DialerFragment();
    }

    //Views
    private View rootView;
    private TextView timeText;
    private ImageView frameImage;

    //Vars
    private SharedPreferences prefs;
    /**
     * True only between onResume and onPause; it gates timer ticks and the chaining of prompts
     * when a clip completes.
     */
    private boolean resumed;
    /**
     * Cycles 0, 1, 2 to rotate through the three beep sounds.
     */
    private int soundIndex;
    /**
     * Remembers which prompt to play once the permission request returns.
     */
    private int pendingOption;
    /**
     * Stays false until the tenth timer tick; before that, most keys only beep.
     */
    private boolean answered;
    /**
     * Makes endCall run its body only once.
     */
    private boolean callEnded;
    private boolean recording;
    /**
     * Kept as doubles and passed to formatTime.
     */
    private double seconds;
    private double minutes;
    /**
     * Counts ticks and wraps back to 0 once it passes 100.
     */
    private double frameTick;
    private MediaPlayer beepPlayer;
    private MediaPlayer player;
    private MediaRecorder recorder;
    private NavigationListener listener;
    /**
     * Each handled message posts the next one a second later, so there is one tick chain per
     * resume. Returning false lets the Handler's own handleMessage also run.
     */
    private final Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (resumed) {
                frameTick++;
                seconds++;

                //Do the on answer stuff
                if (seconds == 10 && !answered) {
                    answered = true;
                    seconds = 0;
                    timeText.setVisibility(View.VISIBLE);
                    updateFrame(true);
                }

                if (frameTick > 100) {
                    frameTick = 0;
                }

                // When seconds reaches 60 it rolls into minutes, and minutes wraps at 60, so 59:59
                // is followed by 00:00.
                if (seconds >= 60) {
                    seconds = 0;
                    minutes++;
                    if (minutes >= 60) {
                        minutes = 0;
                    }
                }
                // With minutes 2 and seconds 5, this shows "02:05".
                timeText.setText(String.format("%s%s%s", formatTime(minutes), ":", formatTime(seconds)));
                // Re-posts only inside the resumed check, so a tick dispatched after onPause ends
                // the chain.
                timerHandler.sendMessageDelayed(new Message(), 1000);
            }
            return false;
        }
    });

    //Permissions
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),

            result -> {
                // A denied or missing RECORD_AUDIO result does nothing; the pending prompt plays
                // only when the permission is granted.
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    if (entry.getKey().equals(Manifest.permission.RECORD_AUDIO) && entry.getValue()) {
                        playOption(pendingOption);
                    }
                }
            });

    /**
     * The microphone check comes first; ensureMicPermission then still requires the call to be
     * answered.
     */
    private void onKeyOneClick(View v) {
        if (!hasMicrophone()) {
            new InfoDialog(requireActivity(), getString(R.string.no_mic_msg));
            return;
        }
        pendingOption = 1;
        ensureMicPermission();
    }

    private void onKeyTwoClick(View v) {
        // In restricted mode this key only beeps, before any microphone or permission check.
        if (DeviceHelper.isRestrictedMode()) {
            playBeep();
            return;
        }

        if (!hasMicrophone()) {
            new InfoDialog(requireActivity(), getString(R.string.no_mic_msg));
            return;
        }
        pendingOption = 2;
        ensureMicPermission();
    }

    private void onKeyThreeClick(View v) {
        if (DeviceHelper.isRestrictedMode()) {
            playBeep();
            return;
        }

        if (!hasMicrophone()) {
            new InfoDialog(requireActivity(), getString(R.string.no_mic_msg));
            return;
        }
        pendingOption = 3;
        ensureMicPermission();
    }

    /**
     * Plays the last recording (option 7), and its completion chains to option 5. No permission is
     * requested because this only plays back.
     */
    private void onKeyNineClick(View v) {
        if (!answered) {
            playBeep();
            return;
        }

        if (!hasMicrophone()) {
            new InfoDialog(requireActivity(), getString(R.string.no_mic_msg));
            return;
        }
        playOption(7);
    }

    private void onKeyZeroClick(View v) {
        // Plays the option list without any microphone check.
        if (answered && !DeviceHelper.isRestrictedMode()) {
            playOption(4);
        } else {
            playBeep();
        }
    }

    /**
     * Plays the recording-finished prompt directly.
     */
    private void onKeyStarClick(View v) {
        if (!answered) {
            playBeep();
            return;
        }

        if (!hasMicrophone()) {
            new InfoDialog(requireActivity(), getString(R.string.no_mic_msg));
            return;
        }
        playOption(5);
    }

    private void onEndCallClick(View v) {
        endCall();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.frag_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before bindViews, which looks views up through it.
        rootView = view;
        bindViews();
        
        // The listener stays null unless the host activity implements NavigationListener.
        if (requireActivity() instanceof NavigationListener) {
            listener = (NavigationListener) requireActivity();
        }

        // Must be assigned before updateFrame and showVolumeHint, which both read it.
        prefs = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        applyBackground();
        updateFrame(false);
        // Uses the shared player field, so the first playOption call stops and releases the dial
        // tone.
        playDialTone();
        showVolumeHint();
    }

    @Override
    public void onDestroyView() {
        // stopPlayback handles the prompt player and any active recorder; the beep player is
        // released here separately. Exceptions are swallowed so that super.onDestroyView still
        // runs.
        stopPlayback();
        try {
            if (beepPlayer != null) {
                if (beepPlayer.isPlaying()) {
                    beepPlayer.stop();
                }
                beepPlayer.release();
                beepPlayer = null;
            }
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Starts the tick chain, so the first tick arrives one second after resuming.
        timerHandler.sendMessageDelayed(new Message(), 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Passing null removes every pending tick, so the timer freezes while paused.
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void bindViews() {
        timeText = rootView.findViewById(R.id.txtTime);
        // Hidden until the call is answered.
        timeText.setVisibility(View.INVISIBLE);

        frameImage = rootView.findViewById(R.id.imgFrame);
        frameImage.setKeepScreenOn(true);

        rootView.findViewById(R.id.btnOne).setOnClickListener(this::onKeyOneClick);
        rootView.findViewById(R.id.btnTwo).setOnClickListener(this::onKeyTwoClick);
        rootView.findViewById(R.id.btnThree).setOnClickListener(this::onKeyThreeClick);

        // These keys only ever beep.
        bindDigitKey(R.id.btnFour);
        bindDigitKey(R.id.btnFive);
        bindDigitKey(R.id.btnSix);
        bindDigitKey(R.id.btnSeven);
        bindDigitKey(R.id.btnEight);
        bindDigitKey(R.id.btnHash);

        rootView.findViewById(R.id.btnNine).setOnClickListener(this::onKeyNineClick);
        rootView.findViewById(R.id.btnZero).setOnClickListener(this::onKeyZeroClick);
        rootView.findViewById(R.id.btnStar).setOnClickListener(this::onKeyStarClick);
        rootView.findViewById(R.id.btnEndCall).setOnClickListener(this::onEndCallClick);
    }

    private void bindDigitKey(int id) {
        rootView.findViewById(id).setOnClickListener(this::onKeyDigitClick);
    }

    private void onKeyDigitClick(View v) {
        playBeep();
    }

    /**
     * Before the call is answered, this beeps. After that, it either launches the permission
     * request (whose callback plays pendingOption) or plays the prompt at once.
     */
    private void ensureMicPermission() {
        if (!answered) {
            playBeep();
            return;
        }

        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
        } else {
            playOption(pendingOption);
        }
    }

    private void onBeepPrepared(MediaPlayer mp) {
        beepPlayer.start();
    }

    private void onBeepCompleted(MediaPlayer mp) {
        beepPlayer.reset();
    }

    /**
     * Successive calls play beep1, beep2, beep3, then beep1 again.
     */
    private void playBeep() {
        int resIdBeep;
        if (soundIndex == 0) {
            resIdBeep = R.raw.beep1;
            soundIndex++;
        } else if (soundIndex == 1) {
            resIdBeep = R.raw.beep2;
            soundIndex++;
        } else {
            resIdBeep = R.raw.beep3;
            soundIndex = 0;
        }

        try {
            // A single player is reused. Its prepared listener, set once here, starts playback
            // when prepareAsync finishes.
            if (beepPlayer == null) {
                beepPlayer = new MediaPlayer();
                beepPlayer.setOnPreparedListener(this::onBeepPrepared);
            }

            beepPlayer.setOnCompletionListener(this::onBeepCompleted);
            // Resets to the idle state because setDataSource is only valid there, and the player
            // may still be prepared or completed from the last beep.
            beepPlayer.reset();

            AssetFileDescriptor afd = requireActivity().getResources().openRawResourceFd(resIdBeep);
            beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            beepPlayer.prepareAsync();
        } catch (Exception ignored) {}
    }

    /**
     * Chains only while resumed. Playback of the recording (7) is followed by prompt 5, and
     * prompts 1 to 3 are followed by recording.
     */
    private void onOptionCompleted(int option, MediaPlayer mp) {
        if (resumed) {
            if (option == 7) {
                playOption(5);
            } else {
                startRecording();
            }
        }
    }

    /**
     * Ignored before the call is answered. Any current clip or recording is stopped first. The
     * preparable flag marks clips whose completion triggers onOptionCompleted, while options 4, 5
     * and 6 just play.
     */
    private void playOption(int which) {
        if (answered) {
            stopPlayback();
            boolean preparable = false;
            switch (which) {
                case 1:
                    player = MediaPlayer.create(requireActivity(), R.raw.option_1);
                    preparable = true;
                    break;
                case 2:
                    player = MediaPlayer.create(requireActivity(), R.raw.option_2);
                    preparable = true;
                    break;
                case 3:
                    player = MediaPlayer.create(requireActivity(), R.raw.option_3);
                    preparable = true;
                    break;
                case 4:
                    player = MediaPlayer.create(requireActivity(), R.raw.option_list);
                    break;
                case 5:
                    player = MediaPlayer.create(requireActivity(), R.raw.recording_finished);
                    break;
                case 6:
                    player = MediaPlayer.create(requireActivity(), R.raw.special_message);
                    break;
                case 7:
                    // Prepares synchronously from the file that startRecording writes.
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(requireActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
                        player.prepare();
                        preparable = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        preparable = true;
                    }
                    break;
            }
            if (preparable) {
                player.setOnCompletionListener(mp -> onOptionCompleted(which, mp));
            }
            // MediaPlayer.create returns null when it cannot create the player, so start is
            // guarded.
            if (player != null) {
                player.start();
            }
        }
    }

    private void playDialTone() {
        player = MediaPlayer.create(requireActivity(), R.raw.dial_tone);
        if (player != null) {
            player.start();
        }
    }

    /**
     * Setter order matters to MediaRecorder: source, format, output file and encoder must all be
     * set before prepare and start. Each recording overwrites the file read back by option 7. The
     * recording flag tells stopPlayback to stop it. On failure the recorder is released and
     * cleared.
     */
    private void startRecording() {
        if (hasMicrophone()) {
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(requireActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
                recorder.start();
                recording = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        } else {
            // Shown in the screen centre.
            Toast toast = Toast.makeText(requireActivity(), "Unable To Record As No Microphone Found", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void applyBackground() {
        // Applies a fixed two-colour gradient to the root layout only when DeviceHelper enables
        // it.
        if (DeviceHelper.isGradientEnabled()) {
            DeviceHelper.applyGradient(rootView.findViewById(R.id.rootLayout), new int[] { 0xff800000, 0xffff0000 });
        }
    }

    /**
     * A FAIRY_NUMBER of 1 or 2 selects a drawable looked up by name, and any other value uses the
     * default frame; active picks the dark variant. For example, FAIRY_NUMBER 2 with active true
     * resolves "frame_dark_2".
     */
    private void updateFrame(boolean active) {
        int resId = 0;

        switch (prefs.getInt("FAIRY_NUMBER", 0)) {
            case 1: {
                resId = getFrameResId(active ? "frame_dark_1" : "frame_1");
                break;
            }
            case 2: {
                resId = getFrameResId(active ? "frame_dark_2" : "frame_2");
                break;
            }
            default: {
                resId = active ? R.drawable.frame_dark : R.drawable.frame;
                break;
            }
        }

        frameImage.setImageResource(resId);
    }

    private void showVolumeHint() {
        // Shown at most once per install, since the flag is saved right after the dialog is
        // created.
        if (!prefs.getBoolean("VOLUME_UP_SHOWN", false)) {
            new InfoDialog(requireActivity(), "If you cannot hear anything make sure your devices volume is turned up!");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("VOLUME_UP_SHOWN", true);
            edit.apply();
        }
    }

    /**
     * The player is stopped only if it is playing, then released and nulled, so a later call is a
     * no-op. The recorder is stopped only when the recording flag is set.
     */
    private void stopPlayback() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            if (recording && recorder != null) {
                recorder.stop();
                recorder.release();
                recording = false;
                recorder = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stops all media and tells the host to remove this fragment, identified by the tag
     * "FRAG_IN_CALL".
     */
    private void endCall() {
        if (!callEnded) {
            callEnded = true;
            stopPlayback();
            listener.endFragment("FRAG_IN_CALL");
        }
    }

    private String formatTime(Double value) {
        // Pads whole numbers to two digits and drops a zero fraction, so 5.0 becomes "05".
        DecimalFormat df = new DecimalFormat("#00.#");
        return df.format(value);
    }

    private int getFrameResId(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return requireActivity().getResources().getIdentifier(name, "drawable", requireActivity().getPackageName());
    }

    private boolean hasMicrophone() {
        PackageManager pm = requireActivity().getPackageManager();
        // Reports whether the device declares a microphone feature; it does not check the
        // permission.
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Implemented by the host activity to close this screen.
     */
    public interface NavigationListener {
        void endFragment(String callingFragment);
    }
}
