/*
 * Plays a simulated phone call inside a fragment, in one of two modes chosen by
 * DeviceHelper.isDirectCallMode(). In direct mode a recorded call clip starts as soon as the view
 * is created, and stopwatchHandler ticks once a second to show elapsed time. Otherwise
 * countdownHandler counts down from ten behind a black layout, then shows answer and decline
 * controls with a looping ringtone; answering plays the clip, and the same handler then counts
 * elapsed time. Both handlers share the active flag, the minute and second fields and timeText,
 * and tick only between onResume and onPause. Hanging up releases both MediaPlayers and asks the
 * hosting CallEventListener to end the fragment.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synolio.fart_sound_board.R;

import java.text.DecimalFormat;

import util.DeviceHelper;

import dialogs.InfoDialog;

public class MakeCallFragment extends Fragment {
	private ImageView endCallButton;
	private ImageView frameImage;
	/**
	 * Set once by hangUp. It stops countdownHandler from posting further ticks and makes later
	 * hangUp calls do nothing.
	 */
	private boolean callEnded;
	/**
	 * True once the countdown reaches zero. From then on countdownHandler skips the countdown
	 * branch, and taps on the black layout no longer reveal the timer.
	 */
	private boolean ringing;
	private boolean darkFrameShown;
	/**
	 * Counts ticks since the countdown was last revealed; at 5 the countdown text and group are
	 * hidden again.
	 */
	private int hideCounter;
	/**
	 * Each handler checks this flag before ticking or rescheduling.
	 */
	private boolean active;
	private int beepIndex;
	private boolean callConnected;
	private View rootView;
	private View blackLayout;
	private View countdownGroup;
	private View answerGroup;
	private SharedPreferences prefs;
	private MediaPlayer tonePlayer;
	private TextView timeText;
	private MediaPlayer beepPlayer;
	private double tickCount;
	/**
	 * Holds the countdown value before the call connects and the seconds of elapsed call time
	 * afterwards; onViewCreated and onAnswerClicked set its starting value.
	 */
	private double secondsPart;
	private double minutesPart;
	private CallEventListener listener;

	/**
	 * Direct-mode timer: each message adds a second and, while active, posts the next message one
	 * second later. The first ten seconds pass with timeText invisible; on reaching 10 the dark
	 * frame is shown and seconds restart at 0, so the display reads 00:00 then and 00:01 one tick
	 * later.
	 */
	Handler stopwatchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (active) {
				tickCount += 1;
				secondsPart += 1;
			}
			if (active && secondsPart == 10 && !darkFrameShown) {
				darkFrameShown = true;
				secondsPart = 0;
				timeText.setVisibility(View.VISIBLE);
				frameImage.setImageResource(R.drawable.frame_dark);
			}

			if (active) {
				if (tickCount > 100) {
					tickCount = 0;
				}
				// Rolls 60 seconds into a minute, and minutes wrap from 59 back to 0, so the
				// display never goes past 59:59.
				if (secondsPart >= 60) {
					secondsPart = 0;
					minutesPart += 1;
					if (minutesPart >= 60) {
						minutesPart = 0;
					}
				}

				timeText.setText(String.format("%s%s%s", formatTime(minutesPart), ":", formatTime(secondsPart)));
				stopwatchHandler.sendMessageDelayed(new Message(), 1000);
			}
			return false;
		}
	});

	/**
	 * The body runs at most once: callEnded is set first, then the players are released and the
	 * listener is told to end the fragment.
	 */
	private void hangUp() {
		if (!callEnded) {
			callEnded = true;
			releasePlayers();
			listener.endFragment("FRAG_GET_CALL");
		}
	}

	/**
	 * The pattern forces at least two integer digits and at most one fraction digit, so 5.0
	 * becomes "05" and 12.0 becomes "12"; the whole-number values passed here never show a
	 * fraction.
	 */
	private String formatTime(Double time) {
		DecimalFormat df = new DecimalFormat("#00.#");
		return df.format(time);
	}

	/**
	 * Resources.getIdentifier returns 0 when no raw resource has this name in the activity's
	 * package.
	 */
	private int getRawId(String filename) {
		return getResources().getIdentifier(filename, "raw", getActivity().getPackageName());
	}

	public static MakeCallFragment newInstance() {
		return new MakeCallFragment();
	}

	/**
	 * Reads views from rootView, so rootView must be set first. In direct mode the countdown
	 * overlay is removed and the end button shown at once, with the timer left invisible until
	 * stopwatchHandler reaches its tenth second.
	 */
	private void bindViews() {
		blackLayout = rootView.findViewById(R.id.layoutBlack);
		countdownGroup = rootView.findViewById(R.id.groupCountdown);

		endCallButton = rootView.findViewById(R.id.btnEndCall);
		endCallButton.setOnClickListener(view -> onEndCallClicked(view));

		answerGroup = rootView.findViewById(R.id.groupAnswerDecline);

		timeText = rootView.findViewById(R.id.txtTime);
		timeText.setKeepScreenOn(true);
		frameImage = rootView.findViewById(R.id.imgFrame);

		rootView.findViewById(R.id.btnCancel).setOnClickListener(view -> onCancelClicked(view));
		rootView.findViewById(R.id.layoutBlack).setOnClickListener(view -> onBlackLayoutClicked(view));
		rootView.findViewById(R.id.btnAnswer).setOnClickListener(view -> onAnswerClicked(view));
		rootView.findViewById(R.id.btnDecline).setOnClickListener(view -> onDeclineClicked(view));

		bindKeypadButton(rootView.findViewById(R.id.btnZero));
		bindKeypadButton(rootView.findViewById(R.id.btnOne));
		bindKeypadButton(rootView.findViewById(R.id.btnTwo));
		bindKeypadButton(rootView.findViewById(R.id.btnThree));
		bindKeypadButton(rootView.findViewById(R.id.btnFour));
		bindKeypadButton(rootView.findViewById(R.id.btnFive));
		bindKeypadButton(rootView.findViewById(R.id.btnSix));
		bindKeypadButton(rootView.findViewById(R.id.btnSeven));
		bindKeypadButton(rootView.findViewById(R.id.btnEight));
		bindKeypadButton(rootView.findViewById(R.id.btnNine));
		bindKeypadButton(rootView.findViewById(R.id.btnHash));
		bindKeypadButton(rootView.findViewById(R.id.btnStar));

		if (DeviceHelper.isDirectCallMode()) {
			blackLayout.setVisibility(View.GONE);
			countdownGroup.setVisibility(View.GONE);
			endCallButton.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.INVISIBLE);
			frameImage.setImageResource(R.drawable.frame);
		}
	}

	private void onEndCallClicked(View v) {
		hangUp();
	}

	/**
	 * Unlike hangUp, this neither sets callEnded nor releases the players; onDestroyView releases
	 * them.
	 */
	private void onCancelClicked(View v) {
		listener.endFragment("FRAG_GET_CALL");
	}

	/**
	 * While still counting down, a tap reveals the countdown again and restarts hideCounter,
	 * giving five more ticks before it hides.
	 */
	private void onBlackLayoutClicked(View v) {
		if (!ringing) {
			timeText.setVisibility(View.VISIBLE);
			countdownGroup.setVisibility(View.VISIBLE);
			hideCounter = 0;
		}
	}

	/**
	 * Starting secondsPart at 0 lets countdownHandler reuse it as the call timer, and the CALL
	 * clip replaces the ringtone on the shared tonePlayer.
	 */
	private void onAnswerClicked(View v) {
		answerGroup.setVisibility(View.GONE);
		endCallButton.setVisibility(View.VISIBLE);

		secondsPart = 0;
		callConnected = true;
		playTone("CALL");
	}

	private void onDeclineClicked(View v) {
		hangUp();
	}

	private void onBeepCompleted(MediaPlayer mp) {
		beepPlayer.reset();
	}

	private void onBeepPrepared(MediaPlayer mp) {
		beepPlayer.start();
	}

	private void onTonePrepared(MediaPlayer mp) {
		tonePlayer.start();
	}

	/**
	 * Once the call clip ends, the looping engaged tone takes its place.
	 */
	private void onEngagedToneCompleted(MediaPlayer mp) {
		tonePlayer.reset();
		playTone("ENGAGED_TONE");
	}

	private void onToneCompleted(MediaPlayer mp) {
		tonePlayer.reset();
	}

	private void onKeypadClicked(View v) {
		playBeep();
	}

	// Cycles through the three keypad beep sounds
	private void playBeep() {
		int res;
		if (beepIndex == 0) {res = R.raw.beep1; beepIndex += 1;}
		else if (beepIndex == 1) {res = R.raw.beep2; beepIndex += 1;}
		else {res = R.raw.beep3; beepIndex = 0;}

		// One player is reused: reset returns it to the idle state that setDataSource needs, and
		// onBeepPrepared starts it when prepareAsync completes, so a tap during a beep cuts that
		// beep off.
		try {
			if(beepPlayer == null) {
				beepPlayer = new MediaPlayer();
				beepPlayer.setOnPreparedListener(this::onBeepPrepared);
			}

			beepPlayer.setOnCompletionListener(this::onBeepCompleted);

			beepPlayer.reset();
			AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(res);
			beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			beepPlayer.prepareAsync();
		} catch(Exception e) {}
	}

	// A finished call clip is followed by the engaged tone
	private void playTone(String type) {
		// res stays 0 for an unknown type or a missing resource, and the res > 0 check below then
		// plays nothing.
		int res = 0;
		boolean loop = false;
		boolean engaged = false;

		switch(type) {
			case "RINGTONE":
				res = getRawId("ringtone");
				loop = true;
				break;
			case "ENGAGED_TONE":
				res = getRawId("engaged_tone");
				loop = true;
				break;
			case "CALL":
				// CALL_COUNT selects clip "s" + callCount and then advances. It wraps to 1 in
				// direct-call mode and to 0 otherwise once it reaches max, so clips s0..s3 or s1..s17
				// (s1..s5 when limited) are played in rotation.
				int callCount = prefs.getInt("CALL_COUNT", 0);
				int max;
				if(DeviceHelper.isDirectCallMode()) {
					if(DeviceHelper.isLimited(getActivity())) max = 5;
					else max = 17;
				} else max = 3;
				res = getResources().getIdentifier("s" + callCount, "raw", getActivity().getPackageName());
				// Example: outside direct mode a stored count of 3 plays s3 and stores 0; in
				// direct mode a count of 17 plays s17 and stores 1.
				if(callCount >= max) {
					if(DeviceHelper.isDirectCallMode()) callCount = 1;
					else callCount = 0;
				} else callCount += 1;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("CALL_COUNT", callCount);
				editor.apply();
				// Only the call clip gets the engaged-tone completion handler; the ringtone and
				// engaged tone both loop.
				engaged = true;
				break;
		}

		if(res > 0) {
			try {
				if (tonePlayer == null) {
					tonePlayer = new MediaPlayer();
					tonePlayer.setOnPreparedListener(this::onTonePrepared);
				}
				// Looping and the completion listener are set on every call because one player
				// serves all three tone types.
				tonePlayer.setLooping(loop);
				tonePlayer.setOnCompletionListener(null);
				if (engaged)
					tonePlayer.setOnCompletionListener(this::onEngagedToneCompleted);

				else tonePlayer.setOnCompletionListener(this::onToneCompleted);

				tonePlayer.reset();
				AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(res);
				tonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				tonePlayer.prepareAsync();
			} catch (Exception e) {}
		}
	}

	private void applyBackground() {
		// Applies the two-entry colour array to the root layout only when DeviceHelper enables
		// gradients.
		if (DeviceHelper.isGradientEnabled()) {
			View rootLayout = rootView.findViewById(R.id.rootLayout);
			int[] colors = new int[]{0xFF800000, 0xFFFF0000};
			DeviceHelper.applyGradient(rootLayout, colors);
		}
	}

	private void bindKeypadButton(View keypadButton) {
		keypadButton.setOnClickListener(view -> onKeypadClicked(view));
	}

	private void showVolumeHint() {
		// VOLUME_UP_SHOWN is written right after the dialog is built, so the hint appears only
		// until that flag is stored.
		if (!prefs.getBoolean("VOLUME_UP_SHOWN", false)) {
			new InfoDialog(getActivity(), "If you cannot hear anything make sure your devices volume is turned up!");

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("VOLUME_UP_SHOWN", true);
			editor.apply();
		}
	}

	/**
	 * Stops, releases and nulls each player, so playBeep and playTone build new ones on their next
	 * use.
	 */
	private void releasePlayers() {
		try {
			if(tonePlayer != null) {
				if(tonePlayer.isPlaying()) tonePlayer.stop();
				tonePlayer.release();
				tonePlayer = null;
			}

			if(beepPlayer != null) {
				if(beepPlayer.isPlaying()) beepPlayer.stop();
				beepPlayer.release();
				beepPlayer = null;
			}
		} catch(Exception e) {}
	}

	@Override
	public void onPause() {
		super.onPause();
		active = false;
		if(DeviceHelper.isDirectCallMode()) stopwatchHandler.removeCallbacksAndMessages(null);
		else countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
		// The first tick arrives one second after resuming; each tick then schedules the next
		// itself.
		if(DeviceHelper.isDirectCallMode()) stopwatchHandler.sendMessageDelayed(new Message(), 1000);
		else countdownHandler.sendMessageDelayed(new Message(), 1000);
	}

	@Override
	public void onDestroyView() {
		// hangUp may already have released and nulled the players, which the null checks in
		// releasePlayers allow.
		releasePlayers();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootView = view;
		bindViews();
		if(getActivity() instanceof CallEventListener) listener = (CallEventListener) getActivity();
		prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

		applyBackground();

		if(DeviceHelper.isDirectCallMode()) {
			playTone("CALL");
			secondsPart = 0;
			showVolumeHint();
		} else {
			secondsPart = 11;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_make_call, container, false);
	}

	/**
	 * Countdown and call timer for the non-direct mode. A tick while inactive returns without
	 * rescheduling, leaving onResume to restart the chain; otherwise ticks continue until
	 * callEnded is set.
	 */
	private final Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!active) return false;
			tickCount += 1;
			if(!ringing) {
				hideCounter += 1;
				secondsPart -= 1;
				timeText.setText(formatTime(secondsPart));

				if(hideCounter == 5) {
					timeText.setVisibility(View.INVISIBLE);
					countdownGroup.setVisibility(View.INVISIBLE);
				}
				if(secondsPart < 1) {
					blackLayout.setVisibility(View.GONE);
					countdownGroup.setVisibility(View.GONE);
					answerGroup.setVisibility(View.VISIBLE);
					playTone("RINGTONE");
					timeText.setText("Incoming\ncall...");
					timeText.setVisibility(View.VISIBLE);
					ringing = true;
				}
			}

			if(!callEnded) countdownHandler.sendMessageDelayed(new Message(), 1000);

			// After answering, secondsPart counts up from 0, so the first tick shows 00:01.
			if(callConnected) {
				secondsPart += 1;
				if (tickCount > 100) {
					tickCount = 0;
				}
				if (secondsPart >= 60) {
					secondsPart = 0;
					minutesPart += 1;
					if (minutesPart >= 60) {
						minutesPart = 0;
					}
				}
				timeText.setText(formatTime(minutesPart) + ":" + formatTime(secondsPart));
			}

			return false;
		}
	});

	/**
	 * Both hangUp and the cancel button pass "FRAG_GET_CALL"; the hosting activity must implement
	 * this for listener to be set.
	 */
	public interface CallEventListener {
		void endFragment(String callingFragment);
	}
}
