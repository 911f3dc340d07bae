/*
 * Runs a scripted text chat: five seconds after texting starts it posts the first entry of the
 * text_questions array, and five seconds after each message the user sends it adds the next
 * question, then a sign-off built from earlier answers. Sending works only once the isPurchaseMade
 * preference is set or a rewarded video has granted its reward; otherwise sending opens the
 * TextingSetup dialog. That dialog passes a purchase choice to the hosting activity and a video
 * choice to the rewarded-ad loader. Delayed steps check the visible flag kept by onResume and
 * onPause, and while paused they park in pendingStep. One reused MediaPlayer plays the send and
 * reply sounds.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolio.fart_sound_board.R;
import com.google.ads.mediation.admob.AdMobAdapter;

import rewarded.RewardItem;
import rewarded.RewardedAd;
import rewarded.RewardedAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ads.AdError;
import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;

import common.Message;
import common.MessageAdapter;
import util.DeviceHelper;
import util.NetworkUtils;

import dialogs.InfoDialog;
import dialogs.TextingSetup;

/**
 * Acts as the SetupListener for the TextingSetup dialog it opens, so the dialog's purchase and
 * video choices come back through onPurchase and onWatchVideo.
 */
public class TextingFragment extends Fragment implements TextingSetup.SetupListener {

    /**
     * Implemented by the hosting activity, which handles purchases and removal of this fragment;
     * endFragment receives the tag "FRAG_TEXT".
     */
    public interface TextingListener {
        void startPurchase();
        void endFragment(String callingFragment);
    }

    private SharedPreferences preferences;
    private TextingListener listener;

    private RecyclerView messageList;
    private MessageAdapter messageAdapter;

    private EditText inputField;
    private View titleImage;
    private MediaPlayer mediaPlayer;
    /**
     * questionIndex counts the messages the user has sent; after the nth send, questions[n] is the
     * next reply, or the sign-off when n equals the array length.
     */
    private String[] questions;
    private int questionIndex = 0;
    /**
     * Holds questions and user replies alternately, starting with questions[0], so user answers
     * sit at odd indices: index 1 answers questions[0], index 3 answers questions[1].
     */
    private final List<Message> messages = new ArrayList<>();

    private View rootView; // Store root view reference
    /**
     * setupStarted makes startTexting run once; visible is true from creation until the first
     * onPause.
     */
    private boolean endTextSent, visible = true, setupStarted;
    // A delayed step that came while paused, run on resume.
    private Runnable pendingStep;
    private RewardedAd rewardedAd;
    /**
     * adLoaded is set only when the user earns the video reward and unlocks sending for this
     * instance; adLoading blocks a second load while one is in flight.
     */
    private boolean adLoaded, adLoading;
    private TextingSetup textingSetup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        bindViews();

        // listener stays null unless the activity implements TextingListener, and onPurchase and
        // onEndTextClicked call it without a check.
        if (requireActivity() instanceof TextingListener) {
            listener = (TextingListener) requireActivity();
        }

        preferences = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        setupGradient();

        questions = getResources().getStringArray(R.array.text_questions);

        // A buyer skips the setup dialog; everyone else sees it first, or an offline message if
        // there is no connection.
        if (!preferences.getBoolean("isPurchaseMade", false)) {
            startSetup();
        } else {
            startTexting();
        }
    }

    @Override
    public void onDestroyView() {
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // Only one parked step is kept; it runs once here and is cleared so a later resume does
        // not repeat it.
        if (pendingStep != null) {
            pendingStep.run();
            pendingStep = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * Returns false so the action is not marked as consumed and the editor's default handling
     * still follows; any exception from onSend is swallowed.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                onSend();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPurchase() {
        listener.startPurchase();
    }

    @Override
    public void onWatchVideo() {
        loadRewardedAd();
    }

    public static TextingFragment newInstance() {
        return new TextingFragment();
    }

    private String currentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        return formatter.format(now);
    }

    private Message createMessage(String text) {
        Message message = new Message();
        message.setText(text);
        message.setTime(currentTime());
        return message;
    }

    private void bindViews() {
        messageList = rootView.findViewById(R.id.rvMessages);
        // Each relayout, such as the keyboard opening and shrinking the list, scrolls back to the
        // newest message.
        messageList.addOnLayoutChangeListener((view, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas) ->
                messageList.scrollToPosition(messages.size() - 1));

        titleImage = rootView.findViewById(R.id.imgTitle);
        setupMessageList();

        inputField = rootView.findViewById(R.id.edtTextInput);
        inputField.setEnabled(false);
        inputField.setKeepScreenOn(true);

        inputField.setOnTouchListener(this::onInputTouch);
        inputField.setOnEditorActionListener(this::onEditorAction);

        View sendButton = rootView.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this::onSendClicked);
        View endTextButton = rootView.findViewById(R.id.btnEndText);
        endTextButton.setOnClickListener(this::onEndTextClicked);
    }

    private void setupMessageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
    }

    private void setupGradient() {
        if (DeviceHelper.isGradientEnabled()) {
            View rootLayout = rootView.findViewById(R.id.rootLayout);
            DeviceHelper.applyGradient(rootLayout, new int[] {0xFF800000, 0xFFFF0000});
        }
    }

    /**
     * Hides the title image to make room while typing; returns false so the touch still reaches
     * the EditText for focus and the keyboard. hideKeyboard shows the image again.
     */
    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        titleImage.setVisibility(View.GONE);
        return false;
    }

    private void onSendClicked(View view) {
        onSend();
    }

    private void onEndTextClicked(View view) {
        // Guards against double taps so endFragment is called only once.
        if (!endTextSent) {
            endTextSent = true;
            listener.endFragment("FRAG_TEXT");
            hideKeyboard();
        }
    }

    private void onSend() {
        // With neither a purchase nor an earned reward, sending reopens setup instead of posting
        // the message.
        if (preferences.getBoolean("isPurchaseMade", false) ||
                adLoaded) {
            String text = inputField.getText().toString().trim();
            if (text.length() > 0) {
                // Counted before the reply is chosen, so the first send makes onReplyDelayed pick
                // questions[1], because questions[0] was already shown.
                questionIndex++;
                playSound("SEND");
                messages.add(createMessage(text));
                inputField.setText("");
                refreshMessages();
                // The typing hint appears only when a reply will follow: with 12 questions, sends
                // 1 to 12 get one, and the 13th and later get none.
                if(questionIndex <= questions.length) {
                    inputField.setHint(getString(R.string.is_typing_message));
                }
                inputField.setEnabled(false);
                try {
                    // Input stays disabled for the five seconds until the reply step re-enables
                    // it, so the user cannot send twice before a reply.
                    new Handler().postDelayed(this::onReplyDelayed, 5000);
                } catch (Exception ignored) {
                }
            } else {
                new InfoDialog(requireActivity(), "Please type a message.");
            }
        } else {
            startSetup();
        }
        hideKeyboard();
    }

    private void startSetup() {
        // The setup dialog is only created when online, since its video option needs to load an
        // ad.
        if (NetworkUtils.isConnected(requireActivity())) {
            textingSetup = new TextingSetup(this);
        } else {
            new InfoDialog(requireActivity(), "Please connect to the internet to setup texting");
        }
    }

    private void loadRewardedAd() {

        if (adLoading) {
            return;
        }
        adLoading = true;

        AdRequest.AdRequestBuilder adRequest;

        // When the non_personalized preference is set, an extras bundle is attached for the AdMob
        // adapter; otherwise a plain request is built.
        if (preferences.getBoolean("non_personalized", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.AdRequestBuilder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adRequest = new AdRequest.AdRequestBuilder();
        }

        AdRequest request = adRequest.build();

        RewardedAd.load(requireActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                adLoading = false;
                if (visible) {
                    new InfoDialog(requireActivity(), "There was a problem loading the video. " +
                            "Press the blue 'SEND' button to try again.");
                }
            }

            // Passed to show as the reward handler; earning the reward is what unlocks sending and
            // starts the chat.
            private void onUserEarnedReward(RewardItem rewardItem) {
                adLoaded = true;
                startTexting();
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;

                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissed() {
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShow(AdError adError) {
                        if (visible) {
                            new InfoDialog(requireActivity(), "There was a problem loading the video. " +
                                    "Press the blue 'SEND' button to try again.");
                        }
                        adLoading = false;
                    }

                    @Override
                    public void onAdShown() {
                    }
                });

                adLoading = false;

                // The ad is shown as soon as it loads, so load and display happen in one step from
                // the user's tap.
                rewardedAd.show(requireActivity(), this::onUserEarnedReward);

            }
        });
    }

    public void startTexting() {

        // Both the purchase path in onViewCreated and the reward callback call this, and the flag
        // keeps a second call from posting the first question twice.
        if (setupStarted) { return; }
        setupStarted = true;

        // textingSetup is null when texting starts straight from a purchase, since no dialog was
        // opened.
        if (textingSetup != null) {
            textingSetup.close();
        }

        inputField.setHint(getString(R.string.is_typing_message));

        try {
            // The handler runs addFirstQuestion on the thread that posted it after five seconds,
            // the same delay the reply step uses.
            new Handler().postDelayed(this::addFirstQuestion, 5000);
        } catch (Exception ignored) {
        }
    }

    private void addFirstQuestion() {
        // Posted 5 seconds earlier. If the fragment was paused in between, the question waits for
        // onResume.
        if (!visible) {
            pendingStep = this::addFirstQuestion;
        } else {
            messages.add(createMessage(questions[0]));
            inputField.setEnabled(true);
            inputField.setHint(getString(R.string.tap_to_text));
            playSound("REPLY");
            refreshMessages();
        }
    }

    private void sendNextReply() {
        String message = null;
        boolean endTextPrompt = false;
        // Example with 12 questions: questionIndex 1 to 11 pick the next question, 12 builds the
        // sign-off, and 13 or more add nothing.
        if(questionIndex < questions.length) {
            message = questions[questionIndex];
        } else if (questionIndex == questions.length) {
            // Fills the sign-off with the answers to questions[0], questions[4], questions[1] and
            // questions[5], so the array needs at least six entries for indices 9 and 11 to exist.
            message = String.format(getString(R.string.text_sign_off), messages.get(1).getText(),
                    messages.get(9).getText().toLowerCase(), messages.get(3).getText().toLowerCase(),
                    messages.get(11).getText().toLowerCase());
        } else {
            // All questions and the sign-off have been sent
            endTextPrompt = true;
        }
        // After the sign-off no message is added, but input is still re-enabled so the user can
        // keep typing or end the chat.
        if (!endTextPrompt) {
            playSound("REPLY");
            messages.add(createMessage(message));
            refreshMessages();
        }
        inputField.setEnabled(true);
        inputField.setHint(getString(R.string.tap_to_text));
    }

    private void onReplyDelayed() {
        // Held while paused, like the first question, so no message is added to a hidden
        // screen.
        if (!visible) {
            pendingStep = this::onReplyDelayed;
        } else {
            sendNextReply();
        }
    }

    private void playSound(String sound) {
        // Unknown names map to 0, which skips playback.
        int resId =
                switch (sound) {
                    case "SEND" -> R.raw.send;
                    case "REPLY" -> R.raw.text;
                    default -> 0;
                };
        if (resId > 0) {
            try {
                // The player is created on first use and reused; releasePlayer clears it when the
                // view is destroyed, and a later sound makes a new one.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(this::onSoundPrepared);
                    mediaPlayer.setOnCompletionListener(this::onSoundCompleted);
                }
                // Reset returns the player to the idle state, which setDataSource needs, including
                // when a previous sound is still playing.
                mediaPlayer.reset();
                AssetFileDescriptor afd = requireActivity().getResources().openRawResourceFd(resId);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The descriptor is closed as soon as the data source is set; preparation then
                // runs asynchronously and onSoundPrepared starts playback.
                afd.close();
                mediaPlayer.prepareAsync();
            } catch (Exception ignored) {
            }
        }
    }

    private void onSoundPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
    }

    /**
     * Resetting after each sound leaves the player idle for the next playSound call.
     */
    private void onSoundCompleted(MediaPlayer mediaPlayer) {
        this.mediaPlayer.reset();
    }

    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                // Stops an ongoing sound before releasing the player, then nulls the field so the
                // next playSound builds a fresh one.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void hideKeyboard() {
        try {
            View view =  requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored) { }
        // Runs even when nothing had focus, restoring the title image that onInputTouch hid.
        titleImage.setVisibility(View.VISIBLE);
    }

    private void refreshMessages() {
        // The adapter is handed the same list on every change, and the view then scrolls to the
        // last item.
        messageAdapter.setMessages(messages);
        messageList.scrollToPosition(messages.size() - 1);
    }
}
