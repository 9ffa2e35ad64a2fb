package de.norlania.f3.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;

import app.log.Logger;
import app.helpers.ViewUtils;

import java.util.List;

/**
 * Bottom panel with a tab strip (an optional text module tab and an Android keyboard tab), a list
 * of text modules and a toggle button. It tracks whether the list is standing in for the Android
 * keyboard, so the parent can reserve space for it.
 */
public class NorlaniaSoftKeyboard extends FrameLayout implements AdapterView.OnItemClickListener {
  private static final String FREITEXT_TAG = "ANDROID_KEYBOARD_TAB_TAG";
  private static final String FORMULIERUNGSHILFEN_TAG = "FORMULIERUNGSHILFEN_TAB_TAG";


  @BindView(R.id.soft_keyboard_text_module_list) protected ListView mListView;
  @BindView(R.id.tab_strip) protected RadioGroup mTabStrip;
  @BindView(R.id.soft_keyboard_top_row) protected ViewGroup mSoftKeyboardTopRow;
  @BindView(R.id.soft_keyboard_toggle) protected ImageButton mSoftKeyboardToggle;

  protected EditText focusView; // on this EditText a text module will insert its text
  protected List<String> textModuleItems;
  private int minWidth;
  private int topRowHeight;
  private boolean textModuleRequested; // true wenn das textmodul aufgepoppt werden soll, sobald das Android-Keyboard sichtbar ist (setCheckedRadioButtonId() aendert sich nicht, wenn der gleiche Tab nochmal angklickt wird)
  private boolean androidKeyboardVisible;
  private int androidKeyboardHeight = -1; // Flag at -1 kodiert "unknown"

  private boolean textModuleVisible; // true wenn das textmodul sichtbar ist, false sonst (anderes Keyboard oder closed/hidden)
  private boolean textModuleRestorable; // true wenn das textmodul durch Druecken des Umschalte-buttons direkt wieder angezeigt werden kann, ohne eine neue Tastatur zu oeffnen

  private long lastTabChangeTime; // value is system time at which a tab selection listener tries to show the SK for the last time
  private long lastHiddenTime;

  public NorlaniaSoftKeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);
    // inflate() attaches the layout to this view and returns this, so binding must run here,
    // before any bound field is used below.
    ButterKnife.bind(this, inflate(context, R.layout.norlania_soft_keyboard, this));
    setTag("NorlaniaSoftKeyboard");

    mListView.setVisibility(View.GONE);
    textModuleVisible = false;
    lastHiddenTime = 0;
    textModuleRestorable = false;
  }

  private RadioButton createTabButton(String title, Object tag) {
    RadioButton tabButton = (RadioButton) LayoutInflater.from(getContext())
        .inflate(R.layout.tab_softkeyboard, mTabStrip, false);
    tabButton.setTag(tag); // tag wird verwendet zum finden
    tabButton.setText(title);

    // a selected tab gets the dark text colour
    if (tabButton.isSelected())
      tabButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_1));

    return tabButton;
  }

  /**
   * The text module tab is added first, so it sits before the Android keyboard tab. The listener
   * is set before check() at the end, so the initial selection runs it and opens one of the two
   * keyboards.
   */
  private void setupTabs(Context context, final boolean showTextModule) {
    if (showTextModule) {
      RadioButton givenTextModuleTab = createTabButton(context.getString(R.string.soft_keyboard_text_module), FORMULIERUNGSHILFEN_TAG);
      mTabStrip.addView(givenTextModuleTab);
    }

    RadioButton androidSoftKeyboardTab = createTabButton(context.getString(R.string.soft_keyboard_android_ime), FREITEXT_TAG);
    mTabStrip.addView(androidSoftKeyboardTab);

    mTabStrip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                  Logger.getLogger().verbose(11, "NorlaniaSoftKeyboard.onCheckedChangeListener", "checkedId: " + checkedId);

                  // Taken for every tab except the text module tab, and for every tab when no text
                  // module exists.
                  if (!showTextModule || checkedId != mTabStrip.findViewWithTag(FORMULIERUNGSHILFEN_TAG).getId()) {

                    if (showTextModule)
                      ((RadioButton) mTabStrip.findViewWithTag(FORMULIERUNGSHILFEN_TAG)).setTextColor(ContextCompat.getColor(getContext(), R.color.white_1));
                    ((RadioButton) mTabStrip.findViewWithTag(FREITEXT_TAG)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_1));

                    if (textModuleVisible) {
                      mListView.setVisibility(View.GONE);
                      textModuleRestorable = false;
                      textModuleVisible = false;
                      // isTextModuleVisible() keeps reporting true for up to 100 ms after this, so
                      // the parent does not collapse the reserved space before the Android
                      // keyboard arrives.
                      lastHiddenTime = System.currentTimeMillis();
                    }
                    showSoftKeyboard();
                  } else {
                    // the android keyboard has to be shown first; the tab is checked again once it is visible
                    if (!androidKeyboardVisible && !textModuleRequested) {
                      // A second click while a request is pending skips this branch and shows the
                      // list at once.
                      textModuleRequested = true;
                      showSoftKeyboard();
                      return;
                    }

                    ((RadioButton) mTabStrip.findViewWithTag(FORMULIERUNGSHILFEN_TAG)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_1));
                    ((RadioButton) mTabStrip.findViewWithTag(FREITEXT_TAG)).setTextColor(ContextCompat.getColor(getContext(), R.color.white_1));

                    textModuleVisible = true;
                    textModuleRestorable = true;
                    mListView.setVisibility(View.VISIBLE);
                    // The timestamp is only set if hiding succeeded. onAndroidKeyboardVisible()
                    // ignores reports for 300 ms after it, so the hiding transition does not reset
                    // the list state.
                    if (prepareSoftInput())
                      lastTabChangeTime = System.currentTimeMillis();

                    requestLayout(); //NorlaniaSoftKeyboard without soft keyboard; only listview
                  }
                }
              }
    );

    // The listener fires here, so enabling or disabling the text module also opens a keyboard.
    mTabStrip.check((showTextModule ? mTabStrip.findViewWithTag(FORMULIERUNGSHILFEN_TAG) : mTabStrip.findViewWithTag(FREITEXT_TAG)).getId());
  }

  private void saveAndroidKeyboardHeight() {
    // Only positive heights other than the 320 fallback are stored, and only when they differ from
    // the stored value, so most detaches write nothing.
    if (androidKeyboardHeight > 0 && androidKeyboardHeight != 320 && new NorlaniaSimpleStorage(getContext()).getSoftkeyboardSize() != androidKeyboardHeight)
      new NorlaniaSimpleStorage(getContext()).setSoftkeyboardSize(androidKeyboardHeight);
  }

  public final int getHeightTopRow() {// falls noch nicht gemessen, aus den Dimensionen berechnet
    return topRowHeight > 0 ? topRowHeight : (getResources().getDimensionPixelSize(R.dimen.softkeyboard_tab_strip_height) + getResources().getDimensionPixelSize(R.dimen.softkeyboard_tab_strip_separator_height) + getResources().getDimensionPixelSize(R.dimen.softkeyboard_tab_strip_padding_top));
  }

  @Override
  protected final int getSuggestedMinimumWidth() {
    // Set by the parent from its width spec. It is 0 until setMinWidth() has been called.
    return minWidth;
  }

  /*initializes the Fsk without a TextModule*/
  public final boolean disableTextModule() { // initializes tabs
    if (textModuleItems != null) {
      Logger.getLogger().warn(7, "NorlaniaSoftKeyboard.disableTextModule", "text module was already initialized");
      return false;
    }
    setupTabs(getContext(), false);

    return true;
  }

  /**
   * The list must not be null. An empty list behaves like disableTextModule() but still returns
   * true. A non-empty list is stored as given, and both the adapter and onItemClick() read it.
   */
  public final boolean enableTextModule(List<String> textModuleItems) { // initializes a text module plus SoftKeyboard tabs
    if (this.textModuleItems != null) {
      Logger.getLogger().warn(7, "NorlaniaSoftKeyboard.enableTextModule", "text module already initialized");
      return false;
    } else {
      if (!textModuleItems.isEmpty()) {
        this.textModuleItems = textModuleItems;

        // Set adapter and click listener
        mListView.setAdapter(new ArrayAdapter(getContext(), R.layout.list_item_generic_titel, R.id.title_label, this.textModuleItems));
        mListView.setOnItemClickListener(this);

        setupTabs(getContext(), true);
      } else
        disableTextModule();

    }
    return true;
  }

  /**
   * Order: the live measurement, then the height stored from an earlier session, then 320. invoker
   * is only used in the log line.
   */
  public final int getAndroidKeyboardHeight(String invoker) { // obtains measured value of actual SK if given; otherwise the last measured value saved across multiple sessions; logs on return value 320 in invoker
    if (androidKeyboardHeight > 0) {
      return androidKeyboardHeight;
    } else {
      int lastMeasuredHeight = new NorlaniaSimpleStorage(getContext()).getSoftkeyboardSize();

      if (lastMeasuredHeight > 0) {
        return lastMeasuredHeight;
      } else {
        Logger.getLogger().info(2, invoker, "Size of the android soft keyboard is unknown; substituting fallback size 320");
        return 320;

      }
    }
  }

  /**
   * Tries to hide currently visible KBs.
   *
   * @return Returns true when the Android SK was hidden or no view is focused
   */
  public final boolean prepareSoftInput() {
    // The context must be an Activity, otherwise the cast throws.
    View currentFocus = ((Activity) getContext()).getWindow().getCurrentFocus();
    if (currentFocus != null) {
      // If the keyboard could not be hidden, the soft input mode is left unchanged and the caller
      // gets false.
      if (!ViewUtils.hideKeyboard(currentFocus)) {
        return false;
      }
    } else Logger.getLogger().warn(5, "NorlaniaSoftKeyboard", "EditView not focused");

    // keep the Android soft keyboard hidden
    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    return true;
  }


  public final void onAndroidKeyboardVisible() { // NOT user's UI tabs, but the device SKs are actually "seen"
    androidKeyboardVisible = true;

    // A pending text module request takes priority. Otherwise a report within 300 ms of the text
    // module tab hiding the keyboard changes nothing.
    if (textModuleRequested) {
      int checkedTabId = mTabStrip.getCheckedRadioButtonId();
      textModuleRequested = false;
      mTabStrip.clearCheck(); // check() on the already checked tab would not run the listener
      mTabStrip.check(checkedTabId); // re-triggers the listener of the checked tab
      return;
    } else if (System.currentTimeMillis() - lastTabChangeTime < 300)
      return; //ignores the SK; change of tab should be seamless

    Logger.getLogger().verbose(7, "NorlaniaSoftKeyboard.informAndroidSKVisible", "<<called>>");

    // The Android keyboard has replaced the list, so the toggle button can no longer bring the
    // list back.
    textModuleRestorable = false;
    textModuleVisible = false;
  }

  @Override
  protected final void onDetachedFromWindow() { // persist the measured keyboard height
    // Persisting the height here lets the next session start with a stored value instead of the
    // fallback.
    if (androidKeyboardHeight > 0) {
      saveAndroidKeyboardHeight();
    }

    super.onDetachedFromWindow();
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes the same list the adapter shows. The text is trimmed, and exactly one space
    // is appended on insert.
    String textBausteinText = textModuleItems.get(position).trim();

    Logger.getLogger().trace(7, "NorlaniaSoftKeyboard.onItemClick", textBausteinText);

    if (focusView != null) {
      // getSelectionStart() is -1 without a cursor, and max() turns that into 0. Example: no
      // cursor puts "abc " at the very start; cursor 5 inserts it at offset 5.
      focusView.getText().insert(Math.max(focusView.getSelectionStart(), 0), textBausteinText + " ");
    }
  }


  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // This cached height overrides the dimension-based estimate in getHeightTopRow() once it is
    // positive.
    topRowHeight = mSoftKeyboardTopRow.getMeasuredHeight();
  }

  public final boolean isTextModuleVisible() {
    // A grace period after a tab switch hid the list. Example: hidden at t, a query at t+80 ms
    // returns true and one at t+150 ms returns the flag. Resetting to 0 skips the clock check
    // afterwards.
    if (lastHiddenTime > 0) {
      if (System.currentTimeMillis() - lastHiddenTime <= 100) return true;
      lastHiddenTime = 0;
    }

    return textModuleVisible;
  }

  public final void showSoftKeyboard() {
    // opens correct Android IME on field focus
    View viewToFocus = focusView != null ? focusView : ((Activity) getContext()).getWindow().getCurrentFocus();
    if (viewToFocus != null) viewToFocus.requestFocus();
    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    if (viewToFocus != null)
      ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Three states: hide a shown list but keep it restorable, re-show a restorable list, or open the
   * Android keyboard.
   */
  public final void switchKeyboardMode() {
    if (textModuleVisible) {
      textModuleVisible = false;
      mListView.setVisibility(View.GONE);
      textModuleRestorable = true;
    } else if (textModuleRestorable) {// hack for restoring textmodul
      mListView.setVisibility(View.VISIBLE);
      textModuleVisible = true;
    } else {
      showSoftKeyboard(); // if the last displayed virtual keyboard cannot be retrieved
    }
  }

  /*Defines height of the android soft keyboard*/
  public final void setAndroidSoftKeyboardHeight(int androidKeyboardHeightGiven) {
    // 320 is the fallback returned when no height is known, so accepting it would store the
    // fallback as if it had been measured. Unlike saveAndroidKeyboardHeight(), this writes on
    // every accepted call.
    if (androidKeyboardHeightGiven > 0 && androidKeyboardHeightGiven != 320) { //ignore unknown keyboard heights
      Logger.getLogger().verbose(2, "NorlaniaSoftKeyboard.setAndroidSoftKeyboardHeight", "Update value from " + androidKeyboardHeight + " to " + androidKeyboardHeightGiven);
      androidKeyboardHeight = androidKeyboardHeightGiven;
      new NorlaniaSimpleStorage(getContext()).setSoftkeyboardSize(androidKeyboardHeightGiven);
    }
  }

  public final void setFocusView(EditText focusView) { // a click on the focus view selects the android keyboard tab
    this.focusView = focusView;
    if (focusView != null) {
      focusView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          mTabStrip.check(mTabStrip.findViewWithTag(FREITEXT_TAG).getId());
        }
      });
    }
  }

  public final void setMinWidth(int minWidth) {
    this.minWidth = minWidth;
  }


  /**
   * true selects the Android keyboard tab and false the text module tab. false requires an
   * enabled, non-empty text module, otherwise no tab is found and getId() throws.
   */
  public final void setTabFreitext(boolean withFilter) {// triggers the OnCheckedChangeListener of the tab strip
    mTabStrip.check(mTabStrip.findViewWithTag(withFilter ? FREITEXT_TAG : FORMULIERUNGSHILFEN_TAG).getId()); /*IMPORTANT: without RadioGroup.check() keyboard switch would never be triggered*/
  }


  /**
   * true shows the "hide" icon, false the "open" icon.
   */
  public final void setToggleIcon(boolean showHideButton) {
    mSoftKeyboardToggle.setImageResource(showHideButton ? R.drawable.ic_keyboard_hide_white : R.drawable.ic_keyboard_open_white);
  }

  /**
   * If the keyboard could be hidden (or nothing has focus), everything closes, including the list
   * and the 100 ms grace period. Otherwise the button switches between the list and the Android
   * keyboard.
   */
  @OnClick(R.id.soft_keyboard_toggle)
  protected final void softKeyboardToggle() {
    if (prepareSoftInput()) {
      textModuleVisible = false;
      textModuleRestorable = false;
      lastHiddenTime = 0;
      mListView.setVisibility(View.GONE);
    } else {
      switchKeyboardMode();
    }
  }

}
