/*
 * Shows a dialog for editing one list element's count and, when time tracking is on, the minutes
 * assigned to it, then hands both to an AcceptListener. newInstance stores an ElementData in the
 * arguments, onCreate copies it into count and initialMinutes, onCreateView picks one of two
 * layouts, and onViewCreated fills the views. The assigned time is always initialMinutes plus
 * recordedMinutes plus the minutes of a running timer. While the timer runs, a Handler loop
 * refreshes it every second; a ClockTicker registered in onResume refreshes the labels.
 * onAcceptClicked stops the timer, reports count and initialMinutes plus recordedMinutes, and
 * dismisses the dialog.
 */
package de.norlania.f3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

import app.ticker.ClockTicker;
import app.log.Logger;
import app.util.TimeUtils;
import app.util.ValueUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ListenElementDialogFragment extends DialogFragment implements Observer, ClockTicker.TickListener {
	/**
	 * Callback interface for receiving the accepted information.
	 */
	public interface AcceptListener {
		/**
		 * Receives the final count and recorded time.
		 *
		 * @param count The current count.
		 * @param time  The amount of time assigned in minutes.
		 */
		void onAccept(int count, int time);
	}

	/**
	 * Stores information about an activity list element entry.
	 */
	public static class ElementData implements Serializable {
		/**
		 * Serializable, so the whole entry travels in the argument Bundle; assignedMinutes may be
		 * null and is then read as 0.
		 */
		private final String name;
		private final int count;
		private final Integer assignedMinutes;
		private final String info;
		private final boolean timeTracking;
		private final boolean counterEnabled;
		private final int visitingTime;
		/**
		 * Minutes available to assign: it is the seek bar maximum and the base of the unassigned
		 * label.
		 */
		private final int totalTime;
		/**
		 * Digits allowed in the count field; longer input is cut to this length in
		 * afterTextChanged.
		 */
		public final int maxLength;

		public ElementData(
			String name, int count, Integer assignedMinutes, String info, boolean timeTracking,
			boolean counterEnabled, int visitingTime, int totalTime, int maxLength
		) {
			this.name = name;
			this.count = count;
			this.assignedMinutes = assignedMinutes;
			this.info = info;
			this.timeTracking = timeTracking;
			this.counterEnabled = counterEnabled;
			this.visitingTime = visitingTime;
			this.totalTime = totalTime;
			this.maxLength = maxLength;
		}
	}

	static private final String ARG_DATEN = "ARG_DATEN";
	
	@BindView(R.id.name_label)
	protected TextView mNameLabel;
	@BindView(R.id.info_button)
	protected ImageView m_infoButton;
	@BindView(R.id.additional_info_container)
	protected View mAdditionalInfoContainer;
	@BindView(R.id.additional_info_label)
	protected TextView mAdditionalInfoLabel;
	@BindView(R.id.anzahl_container)
	protected LinearLayout m_anzahlContainer;
	@BindView(R.id.counter_separator)
	protected View mCounterSeparator;
	@BindView(R.id.anzahl_feld)
	protected EditText m_anzahlFeld;
	@BindView(R.id.decrease_counter_button)
	protected Button mDecreaseCounterButton;
	@BindView(R.id.anzahl_reset)
	protected View m_anzahlReset;
	@BindView(R.id.visiting_time_label)
	protected TextView mVisitingTimeLabel;
	@BindView(R.id.unassigned_time_label)
	protected TextView mUnassignedTimeLabel;
	@BindView(R.id.besuchszeit_kopf)
	protected ViewGroup mBesuchszeitKopf;
	@BindView(R.id.assign_time_input)
	protected SeekBar mAssignTimeInput;
	@BindView(R.id.time_hours_label)
	protected TextView mAssignedTimeHoursLabel;
	@BindView(R.id.time_separator_label)
	protected TextView mAssignedTimeSeparator;
	@BindView(R.id.time_minutes_label)
	protected TextView mAssignedTimeMinutesLabel;
	@BindView(R.id.start_timer_button)
	protected ImageButton mStartTimerButton;
	@BindView(R.id.start_timer_top)
	protected View mStartTimerTop;
	@BindView(R.id.stop_timer_button)
	protected ImageButton mStopTimerButton;
	@BindView(R.id.stop_timer_top)
	protected View mStopTimerTop;
	@BindView(R.id.assign_unassigned_time_label)
	protected TextView mAssignUnassignedTimeLabel;

	protected AcceptListener listener;
	protected Handler handler;
	/**
	 * Working count, seeded from ElementData, changed by the buttons or by typing, and reported on
	 * accept.
	 */
	private Integer count;
	/**
	 * Text length before the latest edit; afterTextChanged compares against it to recognise a
	 * backspace on the first keystroke.
	 */
	private int previousLength;
	/**
	 * Minutes set directly (initial value or seek bar), separate from recordedMinutes, which sums
	 * finished timer runs.
	 */
	private int initialMinutes;
	private int recordedMinutes;
	private char lastChar;
	/**
	 * Epoch seconds at which the running timer started; 0 means no timer is running.
	 */
	private long timerStart;
	private ElementData elementData;
	/**
	 * While true, the next keystroke replaces the field's content instead of appending to it.
	 */
	private boolean initialInput = true;

	/**
	 * Runs once a second while the timer is on and reschedules itself, so it loops until
	 * removeCallbacks in stopTimer or onDestroyView.
	 */
	protected Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			long count = new Date().getTime() / 1000 - timerStart;
			// Blinks the separator: visible on even seconds since start and hidden on odd ones,
			// e.g. 7 s after start it is hidden.
			int visibility = (count % 2 == 0) ? View.VISIBLE : View.INVISIBLE;
			mAssignedTimeSeparator.setVisibility(visibility);

			updateAssignedTime();
			scheduleTick();
		}
	};
	
	static public ListenElementDialogFragment newInstance(ElementData data) {
		ListenElementDialogFragment f = new ListenElementDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_DATEN, data);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments set through newInstance; without them getArguments() is null and this
		// line throws.
		elementData = (ElementData) getArguments().getSerializable(ARG_DATEN);

		count = elementData.count;
		// A null assignedMinutes starts the dialog at 0 minutes.
		initialMinutes = elementData.assignedMinutes == null ? 0 : elementData.assignedMinutes;
		timerStart = 0;
		recordedMinutes = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(elementData.timeTracking
			? R.layout.dialog_leistungen_mit_zeiterfassung
			: R.layout.dialog_leistungen_ohne_zeiterfassung, container, false);
		ButterKnife.bind(this, dialogView);
		
		return dialogView;
	}
	
	@Override
	public void onDestroyView() {
		// Stops the tick loop so it cannot touch views after they are destroyed.
		if (handler != null) {
			handler.removeCallbacks(tickRunnable);
		}
		ClockTicker clock = ClockTicker.forFragment(this);
		if (clock != null) {
			clock.removeListener(this);
		}

		super.onDestroyView();
	}

	/**
	 * Sets the maximum before updateAssignedTime sets the progress, so the progress is not clamped
	 * to a stale maximum.
	 */
	private void updateLabels() {
		if (mVisitingTimeLabel != null) {
			mVisitingTimeLabel.setText(TimeUtils.formatMinutes(
				elementData.visitingTime,
				getString(R.string.allgemein_keinedauer)
			));
		}

		if (mUnassignedTimeLabel != null) {
			mUnassignedTimeLabel.setText(TimeUtils.formatMinutes(
				elementData.totalTime,
				getString(R.string.allgemein_keinedauer)
			));
		}

		if (mAssignTimeInput != null) {
			mAssignTimeInput.setMax(elementData.totalTime);
		}

		updateAssignedTime();
	}

	private void updateAssignedTime() {
		// Example: initialMinutes 30, recordedMinutes 15, timer running 125 s (2 minutes) gives
		// 47, shown as "00" and "47"; with totalTime 120 the unassigned label shows 73 minutes.
		int minutesCount = initialMinutes + recordedMinutes + elapsedMinutes();
		int hourCount = minutesCount / 60;

		if (mAssignTimeInput != null) {
			mAssignTimeInput.setProgress(minutesCount);
		}

		if (mAssignUnassignedTimeLabel != null) {
			mAssignUnassignedTimeLabel.setText(String.format(
				getString(R.string.leistung_aendern_zeit_unzugeordnet),
				TimeUtils.formatMinutes(
					elementData.totalTime - minutesCount,
					getString(R.string.allgemein_keinedauer)
				)
			));
		}

		if (mAssignedTimeHoursLabel != null) {
			// A null Locale applies no localization, so the digits stay plain ASCII.
			mAssignedTimeHoursLabel.setText(String.format((Locale) null, "%02d", hourCount));
		}

		if (mAssignedTimeMinutesLabel != null) {
			mAssignedTimeMinutesLabel.setText(String.format((Locale) null, "%02d", minutesCount - hourCount * 60));
		}
	}

	private void scheduleTick() {
		// The handler exists only after startTimer, so nothing is posted before the timer first
		// starts.
		if (handler != null) {
			handler.postDelayed(tickRunnable, 1000);
		}
	}

	/**
	 * Die verstrichenen Minuten aufgrund des Timers
	 *
	 * @return verstrichene Minuten seit Timer-Start
	 */
	private int elapsedMinutes() {
		// Timer nicht gestartet
		if (timerStart == 0) {
			return 0;
		}
		// Whole minutes are truncated, e.g. 119 s gives 1.
		long count = new Date().getTime() / 1000 - timerStart;

		return (int) (count / 60f);
	}

	protected void updateCounter() {
		Logger.getLogger().verbose(11, "ListenElementDialogFragment.displayTask", "<<called>>");
		// Anzahl
		initialInput = false;
		m_anzahlFeld.setText(String.format(Locale.getDefault(), "%d", count));
		if (elementData.timeTracking) {
			updateAssignedTime();
		} else {
			// Re-armed once the field holds the current count, so the next typed digit replaces
			// it.
			initialInput = true;

			if (m_anzahlReset != null) {
				m_anzahlReset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the last character; an empty field stays empty.
						String eingabe = m_anzahlFeld.getText().toString();
						if (eingabe.length() > 0) eingabe = eingabe.subSequence(0, eingabe.length() - 1).toString();
						else eingabe = "";
						m_anzahlFeld.setText(eingabe);
					}
				});
			}

			m_anzahlFeld.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					//setText*  triggert wieder den Listener -> Endlosschleife

					//Wenn es der initiale Tastendruck war
					if (initialInput) {
						// Cleared before the setText calls below, so the nested afterTextChanged
						// they trigger skips this block. Example: the field shows "12" and the
						// user types 5, giving "125", so the field is set to "5"; pressing
						// backspace instead ("12" to "1", previous length 2) empties it.
						initialInput = false;
						//Ist Backspace gedrückt wurden -> komplett löschen
						if (m_anzahlFeld.length() == previousLength - 1)
							m_anzahlFeld.setText("");
							//sonst - Ziffer als Text hinzu
						else
							m_anzahlFeld.setText(String.valueOf(lastChar));
					}


					try {
						//Länge prüfen
						String inputString = m_anzahlFeld.getText().toString();
						// Example: with maxLength 3, "1234" becomes "123". Empty or non-numeric
						// text makes the count 0.
						if (inputString.length() > elementData.maxLength) {
							inputString = inputString.subSequence(0, elementData.maxLength).toString();
							m_anzahlFeld.setText(inputString);
						}
						count = Integer.parseInt(inputString);

						// Beta builds cap the count at 1.
						if (NorlaniaApp.isBetaBuild()) {
							if (count > 1)
								count = 1;
						}
					} catch (NumberFormatException ex) {
						count = 0;
					}
					//Cursor ans Ende setzen
					m_anzahlFeld.setSelection(m_anzahlFeld.length());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// The count parameter here shadows the field; in onTextChanged it is the
					// number of characters inserted.
					previousLength = s.length();
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Logger.getLogger().verbose(11, "ListenElementDialogFragment.TextWatcher.onTextChanged",
						"m_initialeEingabe=" + initialInput);
					//Wenn eine Zahl eingegeben und die EINinitiale Eingabe -> Merken für afterTextChanged
					if (count > 0) {
						String inputText = m_anzahlFeld.getText().toString();
						// The typed character is remembered only during the first input, for
						// afterTextChanged to keep.
						if (initialInput) {
							if (inputText.length() > 0)
								lastChar = inputText.charAt(inputText.length() - 1);
						}
					}
				}
			});

			m_anzahlFeld.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The keyboard's Done action accepts the dialog just like the accept
						// button.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onAcceptClicked();
							return true;
						}

						return false;
					}
				});

			if (m_anzahlContainer.getVisibility() == View.VISIBLE) {
				m_anzahlFeld.requestFocus();
			}

			// Posted so the keyboard request runs after the current focus change; it is skipped if
			// the fragment is no longer attached.
			m_anzahlFeld.post(new Runnable() {
				@Override
				public void run() {
					Activity activity = getActivity();
					if (activity != null) {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(m_anzahlFeld, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});
		}
	}

	@Override
	public void onTick(int secondsTotal) {
		Activity activity = getActivity();
		if (activity != null) {
			// The label refresh is posted to the UI thread, whichever thread ClockTicker calls
			// from.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateLabels();
				}
			});
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Solves for initialMinutes so that the total equals progress, e.g. progress 60, recorded 15,
	 * elapsed 5 gives 40; the result is negative if progress is below recorded plus elapsed.
	 */
	protected void setAssignedFromProgress(int progress) {
		initialMinutes = progress - recordedMinutes - elapsedMinutes();
		updateAssignedTime();
	}

	public void setListener(AcceptListener listener) {
		this.listener = listener;
	}
	
	public void startTimer() {
		// Calling it while the timer runs does nothing. The Handler binds to the calling thread's
		// Looper.
		if (timerStart == 0) {
			timerStart = new Date().getTime() / 1000;
			handler = new Handler();
			scheduleTick();
		}
	}

	public void stopTimer() {
		if (timerStart > 0) {
			if (handler != null) {
				handler.removeCallbacks(tickRunnable);
			}

			long count = new Date().getTime() / 1000 - timerStart;
			// Only whole minutes are kept; 150 s adds 2 and the 30 s remainder is dropped.
			recordedMinutes += (int) (count / 60);

			timerStart = 0;

			// Refreshes the count field and the assigned time now that the elapsed part is zero.
			updateCounter();

			// The blink may have left the separator hidden, so it is shown again.
			if (mAssignedTimeSeparator != null) {
				mAssignedTimeSeparator.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ClockTicker clock = ClockTicker.forFragment(this);
		if (clock != null) {
			clock.removeListener(this);
		}
	}

	protected void toggleAdditionalInfo() {
		boolean open = mAdditionalInfoContainer.getVisibility() == View.VISIBLE;
		mAdditionalInfoContainer.setVisibility(open ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		ClockTicker clock = ClockTicker.forFragment(this);
		if (clock != null) {
			// Paired with the removals in onPause and onDestroyView.
			clock.addListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a dialog there is no window to size; otherwise the window spans the full width.
		if (getDialog() == null) {
			return;
		}
		getDialog().getWindow().setLayout(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);

		// Felder vorbereiten
		m_anzahlContainer.setVisibility(elementData.counterEnabled && count != null ? View.VISIBLE : View.GONE);

		if (elementData.timeTracking) {
			mCounterSeparator.setVisibility(elementData.counterEnabled && count != null ? View.VISIBLE : View.GONE);
		} else {
			mBesuchszeitKopf.setVisibility(View.GONE);
		}

		// A missing or empty info text shows "-".
		mAdditionalInfoLabel.setText(!ValueUtils.nullToEmpty(elementData.info).isEmpty()
			? elementData.info : "-");
		
		mNameLabel.setText(elementData.name);

		if (ValueUtils.nullToEmpty(elementData.info).isEmpty()) { // If empty Info-Button bleibt erhalten aber unsichtbar
			m_infoButton.setVisibility(View.INVISIBLE);
		} else {
			m_infoButton.setVisibility(View.VISIBLE);
		}
		
		updateCounter();

		if (elementData.timeTracking) {
			updateLabels();

			// Dragging Behavior
			mAssignTimeInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setAssignedFromProgress(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// With no title and no cancel by back key or outside touch, onAcceptClicked is this code's
		// only way to close the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@OnClick
	@Optional
	protected void onDecCounterClicked() {
		count--;
		updateCounter();
		// The decrease button is disabled once the count reaches 0, e.g. 1 becomes 0.
		mDecreaseCounterButton.setEnabled(count > 0);
	}

	@OnClick
	@Optional
	protected void onIncCounterClicked() {
		count++;
		updateCounter();
		mDecreaseCounterButton.setEnabled(count > 0);
	}
	
	@OnClick
	protected void onAcceptClicked() {
		// Stops the timer first so a running period is folded into recordedMinutes before the
		// total is reported.
		stopTimer();

		if (listener != null) {
			listener.onAccept(count, initialMinutes + recordedMinutes);
		}
		
		dismiss();
	}

	@OnClick
	@Optional
	protected void onStartTimerClicked() {
		startTimer();

		// Swaps the start controls for the stop controls; onStopTimerClicked swaps them back.
		mStartTimerButton.setVisibility(View.GONE);
		mStopTimerButton.setVisibility(View.VISIBLE);

		mStartTimerTop.setVisibility(View.GONE);
		mStopTimerTop.setVisibility(View.VISIBLE);
	}

	@OnClick
	@Optional
	protected void onStopTimerClicked() {
		stopTimer();

		mStopTimerButton.setVisibility(View.GONE);
		mStartTimerButton.setVisibility(View.VISIBLE);

		mStopTimerTop.setVisibility(View.GONE);
		mStartTimerTop.setVisibility(View.VISIBLE);
	}

	@OnClick
	protected void onInfoClicked() {
		// The info and close buttons both toggle the same container.
		toggleAdditionalInfo();
	}

	@OnClick
	protected void onCloseInfoClicked() {
		toggleAdditionalInfo();
	}
}
