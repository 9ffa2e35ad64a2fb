/*
 * Wraps an autocomplete text field from the flyout_edit layout in a frame that adds a floating
 * hint, an optional subline, a clear button and an icon that depends on the mode. XML attributes
 * are read once in init and fix the mode, styles, icon and touch behavior. Later focus changes,
 * enabling and the subclass hooks all go back through updateIcon to redraw the icon. Losing focus
 * fires the input-finished callback. Touches are handled at two levels: onInterceptTouchEvent
 * decides whether the children see a gesture at all, and the field's own touch listener keeps the
 * parent from intercepting while the field is pressed.
 */
package de.norlania.mediplan.views

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.android.setTextAppearanceCompat
import app.android.ViewUtilsKt
import com.google.android.material.textfield.TextInputLayout
import de.norlania.f3.de.full.R

/**
 * FlyoutThemeOverlay is applied to the theme of the passed context before FrameLayout is
 * constructed, so the inflated layout and the styled attributes resolve against it.
 */
open class FlyoutEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context.apply { theme.applyStyle(R.style.FlyoutThemeOverlay, true) }, attrs, defStyleAttr) {
    protected enum class Mode {DEFAULT, SEARCH, DROPDOWN}

    protected var mode = Mode.DEFAULT
    // When true, touches are intercepted by this frame unless they land on the clear button.
    private var touchPassThrough = false
    private var clearButtonEnabled = true
    private var iconDrawable: Drawable? = null
    private var hintColorRes : Int = R.color.flyout_hint
    private var inputFinishedCallback: (() -> Unit)? = null
    // These are style resource ids passed to setTextAppearanceCompat, picked by the enabled state.
    private var enabledColorRes : Int = R.style.FlyoutTextEnabled
    private var disabledColorRes : Int = R.style.FlyoutTextDisabled
    private var iconTintRes : Int = R.color.flyout_icon_tint

    init {
        // The layout is inflated without a parent and then added, so lookups here go through v and
        // later ones through this frame's findViewById.
        val v = View.inflate(context, R.layout.flyout_edit, null)
        addView(v)

        context.theme.obtainStyledAttributes(attrs, R.styleable.FlyoutAttrs, 0, 0).apply {
            setHint(getString(R.styleable.FlyoutAttrs_flyoutHint))
            // The attribute value indexes the enum order: 0 is DEFAULT, 1 is SEARCH, 2 is
            // DROPDOWN, and any larger value throws ArrayIndexOutOfBoundsException.
            mode = Mode.values()[getInt(R.styleable.FlyoutAttrs_flyoutMode, 0)]
            touchPassThrough = getBoolean(R.styleable.FlyoutAttrs_flyoutTouchPassThrough, false)
            clearButtonEnabled = getBoolean(R.styleable.FlyoutAttrs_clearButtonEnabled, true)
            iconDrawable = getDrawable(R.styleable.FlyoutAttrs_flyoutIcon)
            // Each resource attribute falls back to the field's current default when it is absent.
            enabledColorRes = getResourceId(R.styleable.FlyoutAttrs_flyoutEnabledColorRes, enabledColorRes)
            disabledColorRes = getResourceId(R.styleable.FlyoutAttrs_flyoutDisabledColorRes, disabledColorRes)
            iconTintRes = getResourceId(R.styleable.FlyoutAttrs_flyoutIconTintRes, iconTintRes)
            hintColorRes = getResourceId(R.styleable.FlyoutAttrs_flyoutHintColorRes, hintColorRes)

            v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.maxLines =  getInt(R.styleable.FlyoutAttrs_flyoutMaxLines, 1)
            v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.inputType = getInt(R.styleable.FlyoutAttrs_autoCompleteInputType, InputType.TYPE_CLASS_TEXT)
            // This uses the enabled state at construction time; setEnabled applies the style again
            // later.
            v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setTextAppearanceCompat(if (isEnabled) enabledColorRes else disabledColorRes)

            val subline = getString(R.styleable.FlyoutAttrs_flyoutSubline)
            // The subline view is made visible only when the attribute is present; otherwise it
            // keeps its layout visibility.
            if (subline != null) {
                ViewUtilsKt.setVisible(v.findViewById<TextView>(R.id.additionalHintSubline), true)
                v.findViewById<TextView>(R.id.additionalHintSubline)!!.text = subline
            }

            v.findViewById<ConstraintLayout>(R.id.flyoutContainer)!!.background = getDrawable(R.styleable.FlyoutAttrs_flyoutContainerBackground)

            recycle()
        }

        // This must run after the attributes are read, because the icon depends on mode and
        // iconDrawable.
        updateIcon()

        v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setOnFocusChangeListener { _, hasFocus ->
            onFocusChanged(hasFocus)
        }
        // The suggestion dropdown is allowed only in the SEARCH and DROPDOWN modes.
        v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setDropDownAllowed(mode != Mode.DEFAULT)
        v.findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setOnTouchListener { v, event ->
            onDropdownTouch(v, event)
        }
        // When the attribute turns the button off, it is hidden and gets no listener; setEnabled
        // keeps it hidden because it also checks clearButtonEnabled.
        if (clearButtonEnabled) {
            v.findViewById<ImageView>(R.id.clearButton)!!.setOnClickListener {
                clearText()
            }
        } else {
            ViewUtilsKt.setVisible(v.findViewById<ImageView>(R.id.clearButton), false)
        }

        v.findViewById<ImageView>(R.id.icon)!!.imageTintList = ContextCompat.getColorStateList(context, iconTintRes)

        v.findViewById<TextInputLayout>(R.id.textInputLayout)!!.setDefaultHintTextColor(ContextCompat.getColorStateList(context, hintColorRes))
    }

    // Losing focus counts as finishing input: the callback runs first, then the icon is
    // recomputed, which in SEARCH mode brings back the search or clear icon.
    private fun onFocusChanged(hasFocus: Boolean) {
        if (!hasFocus)
            inputFinishedCallback?.invoke()
        updateIcon()
    }

    // Clearing focus on this frame also clears it from the focused field, which in turn triggers
    // onFocusChanged and the input-finished callback.
    protected fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        this.clearFocus()
    }

    // Focus is requested first because the input method only shows for the focused view.
    protected fun showKeyboard() {
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText), 0)
    }

    companion object {
        // Keeps the parent from stealing touches while the text field is being touched
        private fun onDropdownTouch(v: View?, event: MotionEvent?): Boolean {
            // This returns false in every case, so the field still handles the event normally; the
            // parent is released again on ACTION_UP.
            if (v != null && v.id == R.id.autoCompleteText) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event!!.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    // The hit rect is in the coordinates of the view's parent and is compared directly with the
    // event's coordinates; a null event counts as outside.
    protected fun isTouchInside(view: View, event: MotionEvent?): Boolean {
        if (event == null)
            return false

        val hitRect = Rect()
        view.getHitRect(hitRect)
        return hitRect.contains(event.x.toInt(), event.y.toInt())
    }

    // This is an empty string when the field holds no text.
    val text : String
        get() = findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.text?.toString() ?: ""

    // The text is cleared and any open suggestion list is closed; subclasses may override this.
    protected open fun clearText() {
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setText(null)
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.dismissDropDown()
    }

    // Both hooks only recompute the icon, so subclasses can refresh it after changing mode or
    // state.
    protected fun refreshIconForMode() {
        updateIcon()
    }

    protected fun refreshIconForState() {
        updateIcon()
    }

    // The icon depends on the mode. DEFAULT shows the attribute drawable, which may be none.
    // DROPDOWN shows an up arrow while the popup is open and a down arrow otherwise. SEARCH shows
    // nothing while focused; otherwise it shows ic_search when the field is empty and ic_clear
    // when it holds text. For example, SEARCH mode, unfocused, with the text "abc": isEmpty is
    // false, so ic_clear is shown.
    private fun updateIcon() {
        val hasFocus = findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.hasFocus()
        val isDropdownShowing = findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.isPopupShowing
        val hasText = findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.text?.isEmpty() ?: false
        val iv = findViewById<ImageView>(R.id.icon)
        iv!!.setImageDrawable(when (mode) {
            Mode.DEFAULT -> iconDrawable
            Mode.DROPDOWN -> ContextCompat.getDrawable(
                context, if (isDropdownShowing) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
            )
            Mode.SEARCH -> if (hasFocus) null
                            else if (hasText) ContextCompat.getDrawable(context, R.drawable.ic_search)
                            else ContextCompat.getDrawable(context, R.drawable.ic_clear)
        })
    }

    // Because super runs first, isEnabled below equals enabled. Disabling hides the keyboard and
    // closes the dropdown before the style changes. The clear button shows only when the frame is
    // enabled and the attribute allows it, and the icon hides while the frame is disabled.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (!enabled) {
            hideKeyboard()
            findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.dismissDropDown()
        }

        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setTextAppearanceCompat(if (enabled) enabledColorRes else disabledColorRes)

        ViewUtilsKt.setVisible(findViewById<ImageView>(R.id.clearButton), isEnabled && clearButtonEnabled)
        ViewUtilsKt.setVisible(findViewById<ImageView>(R.id.icon), isEnabled)

        findViewById<TextInputLayout>(R.id.textInputLayout)!!.isEnabled = enabled
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.isEnabled = enabled
    }

    override fun setFocusable(focusable: Int) {
        super.setFocusable(focusable)
        // The int focusable property exists only from API 26, so on older devices only the frame
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.focusable = focusable
        }
    }

    override fun setFocusable(focusable: Boolean) {
        super.setFocusable(focusable)
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.isFocusable = focusable
    }

    // When disabled or in pass-through mode, all touches are intercepted except those on the clear button
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Returning true sends the gesture to this frame's own onTouchEvent, so the children, the
        // field included, never see it. When the frame is enabled and pass-through is off, super
        // decides. When pass-through is on and the touch misses the clear button, the result is
        // true.
        return if (isEnabled && (isTouchInside(findViewById<ImageView>(R.id.clearButton)!!, event) || !touchPassThrough)) super.onInterceptTouchEvent(event) else true
    }

    fun setCursorVisible(visible: Boolean) {
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.isCursorVisible = visible
    }

    // The hint is set on the TextInputLayout, so it floats above the field rather than sitting
    // inside it.
    fun setHint(text: String?) {
        findViewById<TextInputLayout>(R.id.textInputLayout)!!.hint = text
    }

    fun setInputFinishedCallback(callback: () -> Unit) {
        inputFinishedCallback = callback
    }

    fun setText(text: String?) {
        findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)!!.setText(text)
    }
}
