/*
 * Hosts a popup button bar that sits above the soft keyboard while one of the registered form
 * inputs is being edited in a multi-step dialog. `dialog` must be assigned before the view
 * attaches, because `onAttachedToWindow` builds the popup from it and wires its close,
 * bullet-point, reset and keyboard-hidden callbacks back into this host. `registerInputs` records
 * each input's starting text and installs focus and text listeners. Focus gain runs `showOverlay`,
 * which opens the keyboard, shrinks the scroll view to the space above the bar and scrolls the
 * input into view. Focus loss, back press or the close button run `hideOverlay`, which reverses
 * these steps, with `keyboardShown`, `focusedEditText` and `fixedScrollViewHeight` as the state
 * shared between them.
 */
package de.norlania.f3.view

import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.content.Context
import app.android.invokeAsSoonAs
import app.android.setBottomMargin
import app.helpers.ViewUtils
import app.helpers.getNavigationBarHeight
import de.norlania.f3.app.BaseActivity
import de.norlania.f3.de.full.R
import de.norlania.lib.view.FormEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SoftKeyboardOverlayHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must be set before the view is attached, since the popup is only built in onAttachedToWindow
     * when this is non-null.
     */
    var dialog: MultiStepDialogFragment? = null

    // region Öffentliche Konfigurationseigenschaften

    var overlayInitializedCallback: (() -> Unit)? = null
        set(value) {
            field = value
            // The predicate ignores the value: the new callback runs at once only if the popup
            // already exists; otherwise onAttachedToWindow invokes it after building the popup,
            // and a null value runs nothing.
            value.takeIf { ::softKeyboardOverlay.isInitialized && dialog != null }?.invoke()
        }

    var hasBulletPointButton: Boolean = true
        set(value) {
            field = value
            // Before the popup exists the value is only stored and reaches the popup through its
            // constructor arguments.
            if (::softKeyboardOverlay.isInitialized) {
                softKeyboardOverlay.setBulletPointVisible(value)
            }
        }

    var hasResetButton: Boolean = true
        set(value) {
            field = value
            if (::softKeyboardOverlay.isInitialized) {
                softKeyboardOverlay.setResetVisible(value)
            }
        }

    var useCheckmarkIcon: Boolean = false
        set(value) {
            field = value
            if (::softKeyboardOverlay.isInitialized) {
                softKeyboardOverlay.setPrimaryIcon(value)
            }
        }

    // endregion

    // region Interner Zustand

    private lateinit var softKeyboardOverlay: MultiStepOverlayPopup
    /**
     * Guards showOverlay and hideOverlay so that repeated focus events do not add listeners twice
     * or hide an already hidden keyboard.
     */
    private var keyboardShown = false

    private var focusedEditText: EditText? = null
    private var scrollView: MultiStepDialogFragmentRootScrollView? = null
    /**
     * Zero means the height above the bar has not been measured yet; registerInputs resets it so
     * the next show measures again.
     */
    private var fixedScrollViewHeight = 0

    /**
     * Values are stored trimmed, so an input that started as " abc" counts as changed while it
     * still reads " abc".
     */
    private val textInputs = HashMap<FormEditText, String>() // Eingabe und initialer Text
    /**
     * A set, so passing the same view more than once has no extra effect.
     */
    private val additionalFocusableViews = LinkedHashSet<View>() // Weitere nicht-EditTexts, deren Fokus kontrolliert werden muss

    // endregion

    private val layoutChangeListener = View.OnLayoutChangeListener { view, _, _, _, newBottom, _, _, _, oldBottom ->
        if (oldBottom != newBottom) {
            // The cast holds because this listener is only added to EditTexts, in showOverlay.
            val editText = view as EditText
            val cellFrame = IntArray(2)
            findFormEditText(editText)?.apply {
                getLocationOnScreen(cellFrame)
                val formEditTextBottom = bottom + cellFrame[1]
                // Example: input bottom on screen 1500, scrollY 0, visible frame bottom 1400, bar
                // height 100 gives 1500 - 1300 = 200, so the input is hidden behind the bar and
                // the view must be re-fixed and scrolled.
                val scrollDistance = formEditTextBottom + (scrollView?.scrollY ?: 0) - (getVisibleFrameBottom() - resources.getDimensionPixelSize(R.dimen.softkeyboard_overlay_bar_height))

                scrollView?.let {
                    if (scrollDistance > 0) {
                        // Forced, because the input's size has changed and the stored height may
                        // no longer match the visible frame.
                        setFixedScrollViewHeight(true)
                        scrollToInputWhenReady(editText)
                    } else {
                        // The input fits above the bar, so the scroll view returns to full height.
                        it.layoutParams = it.layoutParams.apply {
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                }
            }
        }
    }

    /**
     * The setters run here while the popup is not yet built, so they only store values; the XML
     * defaults of false replace the declared defaults of true when an attribute is absent.
     */
    init {
        // Indices within R.styleable.SoftKeyboardOverlayHost
        context.theme.obtainStyledAttributes(attrs, R.styleable.SoftKeyboardOverlayHost, 0, 0).apply {
            hasBulletPointButton = getBoolean(R.styleable.SoftKeyboardOverlayHost_hasBulletPointButton, false)
            hasResetButton = getBoolean(R.styleable.SoftKeyboardOverlayHost_hasResetButton, false)
            useCheckmarkIcon = getBoolean(R.styleable.SoftKeyboardOverlayHost_useCheckmarkIcon, false)

            // TypedArray must be recycled after reading.
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The popup is built once; a later reattach reuses it and keeps its listeners.
        if (!::softKeyboardOverlay.isInitialized && dialog != null) {
            // The host's context has to be a BaseActivity or this cast throws.
            softKeyboardOverlay = MultiStepOverlayPopup(dialog!!, context as BaseActivity, hasBulletPointButton, hasResetButton, useCheckmarkIcon).apply {
                setCloseListener {
                    toggleOverlay()
                }
                setBulletPointListener {
                    appendBulletPointToFocused()
                }
                setResetListener {
                    resetFocusedText()
                }
                // Handles the keyboard closing by other means: state and icon are updated while
                // focus is left on the input.
                setKeyboardHiddenListener {
                    if (keyboardShown && focusedEditText?.hasFocus() == true) {
                        keyboardShown = false
                        focusedEditText?.removeOnLayoutChangeListener(layoutChangeListener)
                        softKeyboardOverlay.setCloseIcon(R.drawable.ic_keyboard_open_white)
                    }
                }
            }

            overlayInitializedCallback?.invoke()
        }

        // Reserves the bar's height at the bottom of the dialog's overlayBar frame so the popup
        // does not cover it.
        dialog?.view?.findViewById<FrameLayout?>(R.id.overlayBar)?.setBottomMargin(resources.getDimensionPixelSize(R.dimen.softkeyboard_overlay_bar_height))

        // Deferred with post so the popup is shown after the attach pass has finished.
        post {
            softKeyboardOverlay.showPopup()
        }
    }

    /**
     * Undoes what attach and showOverlay set up: keyboard hidden, soft input mode forced hidden,
     * margin removed, popups dismissed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0, null)
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dialog?.view?.findViewById<FrameLayout?>(R.id.overlayBar)?.setBottomMargin(0)
        softKeyboardOverlay.dismissPopups()
    }

    /**
     * Inputs without an underlying EditText are skipped; registering the same input again
     * overwrites its stored initial text with the current text.
     */
    fun registerInputs(scrollView: MultiStepDialogFragmentRootScrollView, vararg inputs: FormEditText) {
        inputs.forEach {
            it.asEditText()?.apply {
                textInputs[it] = text.toString().trim()
            }
        }
        attachInputListeners()
        this.scrollView = scrollView
        fixedScrollViewHeight = 0
    }

    /**
     * Views are only added, never removed, and join the inputs in being made unfocusable during
     * hideOverlay.
     */
    fun setAdditionalFocusableViews(vararg views: View) {
        additionalFocusableViews.addAll(views)
    }

    /**
     * Has no effect before the popup is built; the wrapper closes the overlay before passing the
     * click on.
     */
    fun setContinueButtonClickListener(listener: View.OnClickListener) {
        if (::softKeyboardOverlay.isInitialized) {
            softKeyboardOverlay.setPrimaryButtonClickListener { view ->
                focusedEditText?.let { hideOverlay(it) }
                listener.onClick(view)
            }
        }
    }

    fun setContinueButtonEnabled(enabled: Boolean) {
        if (::softKeyboardOverlay.isInitialized) {
            softKeyboardOverlay.setPrimaryButtonEnabled(enabled)
        }
    }

    fun setToggleButtonEnabled(enabled: Boolean) {
        if (::softKeyboardOverlay.isInitialized) {
            softKeyboardOverlay.setCloseEnabled(enabled)
        }
    }

    /**
     * Sets the opposite value first and then the requested one, so the final state equals the
     * argument.
     */
    fun refreshContinueButton(isValidWithResetOnInvalid: Boolean) {
        setContinueButtonEnabled(!isValidWithResetOnInvalid)
        setContinueButtonEnabled(isValidWithResetOnInvalid)
    }

    private fun attachInputListeners() {
        textInputs.keys.forEach {
            it.asEditText()?.let { editText ->
                // Drop any focus the input currently holds
                editText.apply {
                    isFocusable = false
                    clearFocus()

                    // Focusability is restored right away so the input can still be focused by
                    // touch.
                    isFocusable = true
                    isFocusableInTouchMode = true
                }

                // Assigning replaces any focus listener the input had before.
                editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        showOverlay(editText)
                    } else {
                        hideOverlay(editText)
                    }
                }

                if (::softKeyboardOverlay.isInitialized) {
                    findFormEditText(editText)?.let { textInput ->
                        softKeyboardOverlay.setResetEnabled(editText.text.toString() != getInitialText(textInput))
                    }
                }

                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    // Example: initial text "abc"; typing "abcd" enables reset, deleting back to
                    // "abc" disables it again.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (::softKeyboardOverlay.isInitialized) {
                            findFormEditText(editText)?.let { textInput ->
                                softKeyboardOverlay.setResetEnabled(s.toString() != getInitialText(textInput))
                            }
                        }
                    }
                })
            }
        }
    }

    private fun showOverlay(editText: EditText) {
        if (keyboardShown) {
            return
        }

        // Cursor-driven scrolling is switched off while the layout changes; scrollToInputWhenReady
        // switches it back on.
        scrollView?.setOverrideCursorScroll(false)

        keyboardShown = true
        editText.addOnLayoutChangeListener(layoutChangeListener)

        softKeyboardOverlay.apply {
            setBulletPointEnabled(true)
            // If no FormEditText wraps the input, the lookup falls back to the EditText itself and
            // an unregistered view yields "".
            setResetEnabled(editText.text.toString() != getInitialText(findFormEditText(editText) ?: editText))
        }
        editText.requestFocus()
        focusedEditText = editText

        // A back press on the input closes the overlay instead of leaving it open over a hidden
        // keyboard.
        findFormEditText(editText)?.setOnBackPressedListener {
            hideOverlay(editText)
        }

        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)

        softKeyboardOverlay.setCloseIcon(R.drawable.ic_keyboard_hide_white)

        // On the first show the height is measured only after the keyboard has shrunk the visible
        // frame.
        if (fixedScrollViewHeight == 0) {
            val activity = (context as? Activity)
            // Without an Activity the limit is Int.MAX_VALUE, so the wait condition holds at once.
            val viewHeight = activity?.window?.decorView?.height ?: Int.MAX_VALUE
            val navigationBarHeight = activity?.getNavigationBarHeight() ?: 0

            // Wait until the keyboard has shrunk the visible frame
            {
                               setFixedScrollViewHeight()
                               scrollToInputWhenReady(editText)
                           }.invokeAsSoonAs({
                               // Example: decor height 2000 and navigation bar 100 wait for a
                               // visible bottom below 1900.
                               getVisibleFrameBottom() < viewHeight - navigationBarHeight
                           }, 10L, 1000L, CoroutineScope(Dispatchers.Main))
        } else {
            // Later shows reuse the measured height without waiting for the keyboard.
            setFixedScrollViewHeight()
            scrollToInputWhenReady(editText)
        }
    }

    private fun toggleOverlay() {
        if (!keyboardShown) {
            // With nothing focused yet, the first registered input is used, so at least one input
            // must be registered.
            val editText = (focusedEditText ?: textInputs.keys.first()).asEditText() ?: return
            showOverlay(editText)
        } else {
            hideOverlay(focusedEditText ?: return)
        }
    }

    /**
     * The visible display frame is the part of the window that the keyboard does not cover; its
     * bottom is read through the popup's button bar.
     */
    private fun getVisibleFrameBottom(): Int {
        val cellFrame = Rect()
        softKeyboardOverlay.contentView.findViewById<View>(R.id.buttonBar).getWindowVisibleDisplayFrame(cellFrame)
        return cellFrame.bottom
    }

    private fun appendBulletPointToFocused() {
        focusedEditText?.apply {
            if (hasFocus()) {
                // A newline is added only after existing text: "abc" becomes "abc\n• ", while an
                // empty field becomes "• ".
                if (!text.isNullOrBlank()) {
                    append("\n")
                }
                append("• ")

                setSelection(text.length)
            }
        }
    }

    /**
     * Without force the stored height is reused; it is computed only when still zero.
     */
    private fun setFixedScrollViewHeight(force: Boolean = false) {
        scrollView?.apply {
            val param = layoutParams

            if (fixedScrollViewHeight == 0 || force) {
                val cellFrame = IntArray(2)
                getLocationOnScreen(cellFrame)
                // Example: visible bottom 1200, bar height 100 and scroll view top 300 on screen
                // give a height of 800.
                fixedScrollViewHeight = getVisibleFrameBottom() - resources.getDimensionPixelSize(R.dimen.softkeyboard_overlay_bar_height) - cellFrame[1]
            }

            param.height = fixedScrollViewHeight
            layoutParams = param
        }
    }

    private fun disableFocusables() {
        textInputs.keys.forEach {
            it.asEditText()?.apply {
                isFocusable = false
            }
        }
        additionalFocusableViews.forEach {
            it.isFocusable = false
        }
    }

    private fun enableFocusables() {
        textInputs.keys.forEach {
            it.asEditText()?.apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
        }
        additionalFocusableViews.forEach {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
        }
    }

    private fun hideOverlay(editText: EditText) {
        if (!keyboardShown) {
            return
        }

        keyboardShown = false
        editText.removeOnLayoutChangeListener(layoutChangeListener)

        if (editText.hasFocus()) {
            // With every input and extra view unfocusable, clearing focus cannot pass it to
            // another input and start showOverlay again.
            disableFocusables()

            editText.clearFocus()

            enableFocusables()

            ViewUtils.hideKeyboard(editText)
            (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        // Puts the bar into its closed state: open-keyboard icon, bullet and reset buttons
        // disabled.
        softKeyboardOverlay.apply {
            setCloseIcon(R.drawable.ic_keyboard_open_white)
            setBulletPointEnabled(false)
            setResetEnabled(false)
        }

        // Full height again, undoing the fixed height from setFixedScrollViewHeight.
        scrollView?.let {
            it.layoutParams = it.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * Restores the stored trimmed starting text and places the cursor at its end, only while the
     * input still has focus.
     */
    private fun resetFocusedText() {
        focusedEditText?.apply {
            if (hasFocus()) {
                findFormEditText(this)?.also { textInput ->
                    setText(getInitialText(textInput))
                    setSelection(text.length)
                }
            }
        }
    }

    /**
     * Linear search by equality; any view that was never registered yields "".
     */
    private fun getInitialText(view: View): String {
        return textInputs.keys.firstOrNull { it == view }?.let {
            textInputs[it]
        } ?: ""
    }

    /**
     * Expects the EditText two levels below its FormEditText, EditText inside a ViewGroup inside
     * the FormEditText; any other nesting gives null.
     */
    private fun findFormEditText(editText: EditText) = (editText.parent as? ViewGroup)?.parent as? FormEditText

    /**
     * Accepts either a plain EditText or a FormEditText, which is unwrapped to its inner EditText.
     */
    private fun View.asEditText(): EditText? = this as? EditText ?: (this as? FormEditText)?.editText

    private fun isContentOverflowing(view: MultiStepDialogFragmentRootScrollView, requiredHeight: Int): Boolean {
        // Example: height 800, content 900 and padding 20 + 20 gives 800 < 940, so the content
        // overflows.
        return if (view.height < requiredHeight + view.paddingTop + view.paddingBottom) {
            // Not all contents are visible
            true
        } else {
            false
        }
    }

    private fun scrollToInputWhenReady(editText: EditText) {
        // Scroll once the scroll view has become smaller than its content
        scrollView?.apply {
            val scrollToInput = {
                findFormEditText(editText)?.let {
                    ensureCursorVisible(it)
                }

                setOverrideCursorScroll(true)
            }
            // The content height is read once here and compared against the scroll view's height
            // as it shrinks.
            val requiredHeight = getChildAt(0).height

            scrollToInput.invokeAsSoonAs({ isContentOverflowing(this, requiredHeight) }, 10L, 1000L, CoroutineScope(Dispatchers.Main))
        }
    }

    companion object
}
