package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.norlania.f3.de.full.R;

import app.log.Logger;

// Objects of this class sense when the soft keyboard is visible and resize a specific layout appropriately.
//
// The layout resource file must have a root of this type as well as these views:
//   - a toolbar (optional), placed at the top
//   - a LinearLayout whose height should be shrunken when the soft keyboard shows up, aka resizeContent,
//     tagged in the layout as @id/resize_content
// The NorlaniaSoftKeyboard is added below the resize content by this class.
public class NorlaniaSoftKeyboardViewRoot extends LinearLayout {
  protected Toolbar toolbar; // this is a fixed layout component that stays at its top.  it can be null if not found
  protected LinearLayout resizeContent; // the content below toolbar that should grow or shrink depending on whether the keyboard is visible
  protected NorlaniaSoftKeyboard softKeyboard;

  // Keep list of the Min/Max heights passed into onMeasure().
  private int minMeasuredHeight;
  private int maxMeasuredHeight;


  public NorlaniaSoftKeyboardViewRoot(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Built with the root's attributes, but only added as a child once the resize content arrives.
    softKeyboard = new NorlaniaSoftKeyboard(context, attrs);
    // look for our widgets
    toolbar = (Toolbar) findViewById(R.id.actionbar_okdonebar);
    minMeasuredHeight = -1; // -1: noch nicht gemessen
    maxMeasuredHeight = -1;
  }


  /*Remembers the toolbar and the resize content among the added children and adds the soft keyboard below the resize content*/
  private void findChildren(View child) {// not having enough children isn't our problem right now; can be inferred by null view references following this
    // If several toolbars are added, the last one wins.
    if (child instanceof Toolbar) {
      toolbar = (Toolbar) child;
    } else {
      if (child.getId() == R.id.resize_content && (child instanceof LinearLayout)) {
        if (this.resizeContent == null) {
          this.resizeContent = (LinearLayout) child;

          // here dynamically add softKeyboard for dynamically loaded content
          LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

          // super.addView() bypasses the overrides here, so findChildren() is not re-entered for
          // the keyboard. Its child order is irrelevant because onLayout() places it explicitly.
          super.addView(softKeyboard, newLayoutParams);
          // R.id.edit_text must already be inside the resize content when that is added, otherwise
          // null is stored as the focus view.
          softKeyboard.setFocusView((EditText) findViewById(R.id.edit_text)); //call sets onClick listener to editText
        } else if (resizeContent != child) {
          Logger.getLogger().warn(7, "NorlaniaSoftKeyboardViewRoot.findChildren", "View Root contains more than one distinct linear layout with the resize_content id => unclear which one should be resized. Ignoring latest and bravely continuing...");
        }

      }
    }
  }

  /**
   * Every addView overload funnels into findChildren(), whichever one the inflater uses.
   */
  @Override
  public final void addView(View child) {
    super.addView(child);
    findChildren(child);
  }

  @Override
  public final void addView(View child, int index) {
    super.addView(child, index);
    findChildren(child);
  }

  @Override
  public final void addView(View child, int width, int height) {
    super.addView(child, width, height);
    findChildren(child);
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    findChildren(child);
  }

  @Override
  public final void addView(View child, ViewGroup.LayoutParams params) {
    super.addView(child, params);
    findChildren(child);
  }

  /**
   * Only the toolbar, the resize content and the keyboard panel are positioned, stacked top to
   * bottom. The resize content must exist, otherwise layout throws.
   */
  @Override
  public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    Logger.getLogger().trace(7, "NorlaniaSoftKeyboardViewRoot.onLayout", "<<called>>");
    final int height = bottom - top;

    final int toolbarMeasuredHeight = toolbar == null ? 0 : toolbar.getMeasuredHeight();

    int heightResizeContent;
    int heightSoftKeyboard;
    if (height == maxMeasuredHeight) { // the android SK is not overlapping our view, so the entire height is available
      if (softKeyboard.isTextModuleVisible()) { // our text module is on display and takes the space of a soft keyboard
        softKeyboard.setToggleIcon(true);
        if (minMeasuredHeight == maxMeasuredHeight) { // means onMeasure(..) was always called with the same height, so we know nothing about the actual soft keyboard height
          // Example: height 1800, top row 120, toolbar 150, keyboard 700 gives content 830 and a
          // panel of 1800 - 830 - 150 = 820 (top row plus 700).
          heightResizeContent = height - softKeyboard.getHeightTopRow() - toolbarMeasuredHeight - softKeyboard.getAndroidKeyboardHeight("NorlaniaSoftKeyboardViewRoot.onLayout");
          if (heightResizeContent <= 0) { // check whether the estimate the SK returned fits into our smaller app window, discard estimate if it doesn't
            heightResizeContent = height - softKeyboard.getHeightTopRow() - toolbarMeasuredHeight;
            Logger.getLogger().info(2, "NorlaniaSoftKeyboardViewRoot.onLayout", "Stored android soft keyboard yields negative height of resize content. Ignoring android soft keyboard size.");
          }

        } else { // the minimum height leaves room for the soft keyboard, so the resize content gets the same height as with the android SK
          // Example: min 1100 gives content 1100 - 120 - 150 = 830, the same as while the Android
          // keyboard was open.
          heightResizeContent = minMeasuredHeight - softKeyboard.getHeightTopRow() - toolbarMeasuredHeight;
        }

        heightSoftKeyboard = height - heightResizeContent - toolbarMeasuredHeight;

      } else { // nothing but the top row displayed
        softKeyboard.setToggleIcon(false);
        heightResizeContent = height - softKeyboard.getHeightTopRow() - toolbarMeasuredHeight;
        heightSoftKeyboard = softKeyboard.getHeightTopRow();
      }

    } else { // the android SK shrinks our view
      softKeyboard.setToggleIcon(true);
      heightResizeContent = height - softKeyboard.getHeightTopRow() - toolbarMeasuredHeight;
      heightSoftKeyboard = softKeyboard.getHeightTopRow();
      softKeyboard.onAndroidKeyboardVisible();
    }

    if (minMeasuredHeight != maxMeasuredHeight) // passes the difference max-min (aka: the overlay used by the android soft keyboard) as a new estimate
      softKeyboard.setAndroidSoftKeyboardHeight(maxMeasuredHeight - minMeasuredHeight);


    // layout them top to bottom
    int nextChildTop = 0;

    if (toolbar != null)
      toolbar.layout(0, nextChildTop, right - left, nextChildTop + toolbarMeasuredHeight);

    nextChildTop += toolbarMeasuredHeight;
    resizeContent.layout(0, nextChildTop, right - left, nextChildTop + heightResizeContent);

    nextChildTop += heightResizeContent;
    softKeyboard.layout(0, nextChildTop, right - left, nextChildTop + heightSoftKeyboard);

  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Logger.getLogger().trace(7, "NorlaniaSoftKeyboardViewRoot.onMeasure", "<<called>>");

    // The width spec size becomes the panel's minimum width.
    softKeyboard.setMinWidth(MeasureSpec.getSize(widthMeasureSpec));// Set min width

    // Keep track of the min and max measured heights.  This information is needed in onLayout().
    final int height = MeasureSpec.getSize(heightMeasureSpec);
    // -1 means "not yet measured". The first pass sets both extremes to the same height.
    if (minMeasuredHeight == -1) {
      minMeasuredHeight = height; // Set initial min value
    }
    if (maxMeasuredHeight == -1) {
      maxMeasuredHeight = height; // Set initial max value
    }
    // The extremes only ever widen during this view's lifetime.
    minMeasuredHeight = Math.min(minMeasuredHeight, height); // Track minimum value
    maxMeasuredHeight = Math.max(maxMeasuredHeight, height); // Track maximum value

    // The first pass uses the parent spec only to get a measured height to compare against. The
    // toolbar is measured before its height is read.
    measureChildWithMargins(softKeyboard, widthMeasureSpec, 0, heightMeasureSpec, 0);
    if (toolbar != null)
      measureChildWithMargins(toolbar, widthMeasureSpec, 0, heightMeasureSpec, 0);

    final int toolbarMeasuredHeight = toolbar == null ? 0 : toolbar.getMeasuredHeight();// Toolbar is measured, if not null
    Logger.getLogger().verbose(2, "NorlaniaSoftKeyboardViewRoot.onMeasure", "mSoftKeyboard measured to height " + softKeyboard.getMeasuredHeight() + ", mToolbar measured to height " + toolbarMeasuredHeight);


    int reservedSpaceForObservableNorlaniaSoftKeyboardIfAny;
    if (softKeyboard.isTextModuleVisible()) {

      if (minMeasuredHeight == maxMeasuredHeight) {
        reservedSpaceForObservableNorlaniaSoftKeyboardIfAny = softKeyboard.getAndroidKeyboardHeight("NorlaniaSoftKeyboardViewRoot.onMeasure") + softKeyboard.getHeightTopRow();
        if (height - reservedSpaceForObservableNorlaniaSoftKeyboardIfAny - toolbarMeasuredHeight <= 0) // estimate does not fit into our window, discard it as onLayout does
          reservedSpaceForObservableNorlaniaSoftKeyboardIfAny = softKeyboard.getHeightTopRow();

      } else if (height != minMeasuredHeight) { // meaning we have a proper NEW estimate
        // The window is taller than the minimum, so max - min is taken as the Android keyboard
        // height.
        reservedSpaceForObservableNorlaniaSoftKeyboardIfAny = softKeyboard.getHeightTopRow() + (maxMeasuredHeight - minMeasuredHeight);
        // maxMeasuredHeight - minMeasuredHeight -->> approx as soft keyboard height

      } else { // height == minMeasuredHeight
        // At minimum height the Android keyboard already occupies that space, so only the top row
        // is reserved.
        reservedSpaceForObservableNorlaniaSoftKeyboardIfAny = softKeyboard.getHeightTopRow();

      }
    } else {
      reservedSpaceForObservableNorlaniaSoftKeyboardIfAny = softKeyboard.getHeightTopRow();
    }

    Logger.getLogger().verbose(2, "NorlaniaSoftKeyboardViewRoot.onMeasure", "Reserved height for NorlaniaSK " + reservedSpaceForObservableNorlaniaSoftKeyboardIfAny);


    // determine the state to be returned (with optional state bit flags)
    int resultStateBits = 0;
    if (toolbar != null)
      resultStateBits = LinearLayout.combineMeasuredStates(resultStateBits, toolbar.getMeasuredState());

    // re-measure the soft keyboard only if its height differs from the reserved height
    if (reservedSpaceForObservableNorlaniaSoftKeyboardIfAny != softKeyboard.getMeasuredHeight()) { // aka: mSoftKeyboard needs to be resized
      // EXACTLY forces the panel to the reserved height, whatever its content asks for.
      measureChildWithMargins(softKeyboard, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(reservedSpaceForObservableNorlaniaSoftKeyboardIfAny, MeasureSpec.EXACTLY), 0);

      Logger.getLogger().verbose(2, "NorlaniaSoftKeyboardViewRoot.onMeasure", "NorlaniaSK must match " + reservedSpaceForObservableNorlaniaSoftKeyboardIfAny + "; measured to " + softKeyboard.getMeasuredHeight());

    }
    resultStateBits = LinearLayout.combineMeasuredStates(resultStateBits, softKeyboard.getMeasuredState());


    // now we must define our height of resizeContent
    final int heightResize = MeasureSpec.getSize(heightMeasureSpec) - reservedSpaceForObservableNorlaniaSoftKeyboardIfAny - toolbarMeasuredHeight;
    measureChildWithMargins(resizeContent, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(heightResize, MeasureSpec.EXACTLY), 0);
    resultStateBits = LinearLayout.combineMeasuredStates(resultStateBits, resizeContent.getMeasuredState());

    Logger.getLogger().verbose(2, "NorlaniaSoftKeyboardViewRoot.onMeasure", "resizeContent measured to " + resizeContent.getMeasuredHeight());

    // only size remaining is the desired height of SoftKeyboardViewRoot
    final int desiredWidth = Math.max(Math.max(resizeContent.getMeasuredWidth(), softKeyboard.getMeasuredWidth()), getSuggestedMinimumWidth());// Measure desired width and height based on width resize content, width norlania sk, and minimum width
    final int desiredHeight = Math.max(
        resizeContent.getMeasuredHeight() + softKeyboard.getMeasuredHeight() + toolbarMeasuredHeight,
        getSuggestedMinimumHeight()
    );

    // getMeasuredState() keeps the height flag in the lower bits. The shift moves it to where
    // resolveSizeAndState() expects it for height.
    setMeasuredDimension(
        LinearLayout.resolveSizeAndState(desiredWidth, widthMeasureSpec, resultStateBits),
        LinearLayout.resolveSizeAndState(desiredHeight, heightMeasureSpec, resultStateBits << MEASURED_HEIGHT_STATE_SHIFT
        ));
  }
}
