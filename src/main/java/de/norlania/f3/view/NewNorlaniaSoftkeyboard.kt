/*
 * Pairs the system soft keyboard with a tab strip of text templates that are inserted into an
 * EditText in the host activity. KeyboardHeightPopup reports keyboard heights through
 * onKeyboardHeightChanged, which resizes a root view and updates atRest and lastOffset. The flags
 * keyboardShown, keyboardHidden and atRest are shared by showKeyboard, hideKeyboard,
 * shouldShowTabs and the input's focus listener, and they decide which of these acts. Layout
 * attributes are read in init, while the root and input views are looked up in the activity only
 * on first use, so they must exist by then; setTextTemplates builds the tabs and setEnabled turns
 * the focus handling and tab switching on.
 */
package de.norlania.f3.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import de.norlania.f3.app.BaseActivity
import de.norlania.f3.de.full.R
import app.helpers.ViewUtils
import de.norlania.f3.view.KeyboardHeightPopup.OnKeyboardHeightListener
import android.widget.ListView
import android.widget.RadioGroup

class NewNorlaniaSoftkeyboard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnKeyboardHeightListener {

    /**
     * keyboardShown is set by showKeyboard before any height arrives and cleared once a nonzero
     * height confirms the keyboard; keyboardHidden is set by hideKeyboard and cleared when the
     * height returns to zero; lastOffset holds the last reported keyboard height in pixels.
     */
    private var keyboardShown = false
    private var keyboardHidden = false
    private var lastOffset = 0

    /**
     * Mirrors setEnabled; while false, the focus listener does nothing and selectTab only recolors
     * the tabs.
     */
    private var enabled = false

    private var focusGainedCallback: Runnable? = null
    private var focusLostCallback: Runnable? = null

    /**
     * The tab buttons are inflated without fixed ids, so these tags are how the RadioGroup's two
     * tabs are found again.
     */
    private val keyboardTabTag = "TAB_TAG_KEYBOARD"
    private val templateTabTag = "TAB_TAG_TEMPLATES"
    /**
     * -1 is both the default for a missing id attribute and what RadioGroup reports when no button
     * is checked.
     */
    private val noId = -1

    private val selectedTextColor = ContextCompat.getColor(context, R.color.softkeyboard_tab_selected_text)
    private val deselectedTextColor = ContextCompat.getColor(context, R.color.softkeyboard_tab_deselected_text)

    // Construction throws a ClassCastException unless the context is a BaseActivity.
    private val controller = (context as BaseActivity).run {
        // The popup is created with the activity here, but its listener is only wired in
        // onAttachedToWindow.
        KeyboardHeightPopup(this)
    }

    /**
     * Layout root view, resized when the keyboard height changes.
     */
    private val layoutRoot: ViewGroup? by lazy {
        // lazy caches its first result, null included, so a root view absent at first access
        // leaves onKeyboardHeightChanged returning early for the rest of this view's life.
        findLayoutRoot()
    }

    private val connectedInput: EditText? by lazy {
        // Besides finding the EditText, the first access installs its focus and click listeners,
        // so those listeners exist only once something has touched connectedInput.
        findConnectedInput()
    }

    /**
     * Read from skb_default_tab_is_keyboard and used by setupTabs only when no tab is checked yet.
     */
    private var defaultTabIsKeyboard = true

    /**
     * List of text templates
     */
    private val templates = ArrayList<String>()
    /**
     * Filled from XML attributes; without attrs both stay noId and the lookups return null.
     */
    private var layoutRootId = noId
    private var connectedInputId = noId

    /**
     * True while no keyboard takes up space on screen.
     */
    private var atRest = true

    init {
        attrs?.let {
            // The typed array is recycled in finally so it is released even if reading an
            // attribute throws.
            val ta = context.obtainStyledAttributes(it, R.styleable.NewNorlaniaSoftkeyboard)
            try {
                layoutRootId = ta.getResourceId(R.styleable.NewNorlaniaSoftkeyboard_skb_rootView, noId)
                connectedInputId = ta.getResourceId(R.styleable.NewNorlaniaSoftkeyboard_skb_connectedInput, noId)
                defaultTabIsKeyboard = ta.getBoolean(R.styleable.NewNorlaniaSoftkeyboard_skb_default_tab_is_keyboard, true)
            } finally {
                ta.recycle()
            }
        }

        // Inflating with this as parent attaches the layout; init then sets ALWAYS_HIDDEN with
        // ADJUST_NOTHING so the window is never resized by the IME and only layoutRoot changes
        // height.
        ButterKnife.bind(this, inflate(context, R.layout.new_norlania_soft_keyboard, this))

        findViewById<ImageButton>(R.id.psfb_toggle).setOnClickListener {
            toggleKeyboard()
        }

        (context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    /**
     * Depending on the current state, show the keyboard or the last selected list.
     */
    private fun restoreTabSelection() {
        // Templates are only filled by setTextTemplates, which runs setupTabs and checks a
        // default, so here the checked id is a real tab id.
        if (templates.isNotEmpty()) {
            //templates exist, check the selected list (i.e. the currently selected tab)
            val selected = findViewById<RadioGroup>(R.id.psfb_tab_group).checkedRadioButtonId
            selectTab(selected)
        } else if (templates.isEmpty()) {
            //no templates, display keyboard
            showKeyboard()
        }
    }

    private fun showKeyboard() {
        // Proceeds when no keyboard takes space and none is pending, or when hideKeyboard last hid
        // it; e.g. atRest=true, keyboardShown=false shows it, and a second call returns until a
        // nonzero height clears keyboardShown.
        if (!(atRest && !keyboardShown || keyboardHidden)) {
            return
        }
        keyboardShown = true
        keyboardHidden = false
        (connectedInput)?.requestFocus()
        (context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        // The window mode switches to ALWAYS_VISIBLE, still with ADJUST_NOTHING, before asking the
        // input method to show for the connected input.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(connectedInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showTemplateList() {
        // The icon is refreshed only when the visibility actually changes.
        if (findViewById<ListView>(R.id.psfb_template_list).visibility != VISIBLE) {
            findViewById<ListView>(R.id.psfb_template_list).visibility = VISIBLE
            updateToggleIcon()
        }
    }

    private fun toggleKeyboard() {
        // When nothing is open, this opens the keyboard or the last selected tab; otherwise it
        // closes both.
        if (shouldShowTabs()) {
            restoreTabSelection()
        } else {
            dismissKeyboard()
        }
    }

    private fun selectTab(tabId: Int) {
        val keyboardTab =
            (findViewById<RadioGroup>(R.id.psfb_tab_group).findViewWithTag(keyboardTabTag) as RadioButton)

        val templatesTab =
            (findViewById<RadioGroup>(R.id.psfb_tab_group).findViewWithTag(templateTabTag) as RadioButton)

        // Any id other than the keyboard tab's, the templates tab included, selects the template
        // list.
        val selectKeyboard = tabId == keyboardTab.id
        if (enabled) {
            if (selectKeyboard) {
                showKeyboard()
            } else if (!selectKeyboard) {
                // The keyboard is hidden before the list is shown; the list's height comes from
                // onKeyboardHeightChanged.
                hideKeyboard()
                showTemplateList()
            }
        }
        // Text colors update even while disabled, so the tab strip always reflects the checked
        // tab.
        keyboardTab.setTextColor(if (selectKeyboard) selectedTextColor else deselectedTextColor)
        templatesTab.setTextColor(if (selectKeyboard) deselectedTextColor else selectedTextColor)


    }

    /**
     * Show open or closed icon and set focus depending on the current state
     */
    private fun updateToggleIcon() {
        if (enabled) {
            // With nothing open, the icon offers opening and focus leaves the input; otherwise the
            // icon offers hiding and focus returns to it.
            findViewById<ImageButton>(R.id.psfb_toggle).setImageResource(if (shouldShowTabs()) R.drawable.ic_keyboard_open_white else R.drawable.ic_keyboard_hide_white)
            if (shouldShowTabs()) {
                connectedInput?.clearFocus()
            } else {
                connectedInput?.requestFocus()
            }
        }
    }

    private fun createTab(text: String, tag: Any): RadioButton {
        val layoutInflater = LayoutInflater.from(context)
        // The RadioGroup is passed for layout params only; attachToRoot is false and setupTabs
        // adds the tab itself.
        val tab = layoutInflater.inflate(
            R.layout.tab_softkeyboard,
            findViewById<RadioGroup>(R.id.psfb_tab_group), false
        ) as RadioButton
        tab.tag = tag
        tab.text = text
        return tab
    }

    private fun findConnectedInput(): EditText? {
        val myContext = context
        if (connectedInputId != noId && myContext is BaseActivity) {
            val input = myContext.findViewById<View>(connectedInputId)
            if (input is EditText) {
                // Gaining focus restores the tab selection and losing it dismisses both keyboard
                // and list, each only when enabled and before the optional callback.
                input.setOnFocusChangeListener { _, hasFocus ->
                    if (enabled) {
                        if (hasFocus) {
                            restoreTabSelection()
                            if (focusGainedCallback != null) {
                                focusGainedCallback!!.run()
                            }
                        } else {
                            dismissKeyboard()
                            if (focusLostCallback != null) {
                                focusLostCallback!!.run()
                            }
                        }
                    }
                }
                input.setOnClickListener {
                    // When we have a list of templates, switch to the keyboard tab whenever the connected input is clicked.
                    if (!templates.isEmpty()) {
                        // Checking the keyboard tab routes through the group's listener to
                        // selectTab and so to showKeyboard.
                        findViewById<RadioGroup>(R.id.psfb_tab_group).check(findViewById<RadioGroup>(R.id.psfb_tab_group).findViewWithTag<View>(keyboardTabTag).id)
                    }
                }
                return input
            }
        }
        return null
    }

    private fun findLayoutRoot(): ViewGroup? {
        val myContext = context
        // The literal -1 here has the same value as noId.
        if (layoutRootId != -1 && myContext is BaseActivity) {
            val rootView = myContext.findViewById<View>(layoutRootId)
            if (rootView is ViewGroup) {
                return rootView
            }
        }
        return null
    }

    /**
     * Hide the keyboard and update the UI accordingly.
     */
    private fun hideKeyboard() {
        // Only hide the keyboard (and apply the corresponding UI changes) if a keyboard takes up space and is not hidden yet,
        // or if it was shown by showKeyboard().
        if (!atRest && !keyboardHidden || keyboardShown) {
            // Flags are swapped so a later showKeyboard passes its guard through keyboardHidden.
            keyboardHidden = true
            keyboardShown = false
            connectedInput?.run { ViewUtils.hideKeyboard(connectedInput!!) }
            (context as Activity).window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            )
        }
    }

    private fun hideTemplateList() {
        // Mirrors showTemplateList: only an actual change refreshes the icon.
        if (findViewById<ListView>(R.id.psfb_template_list).visibility != GONE) {
            findViewById<ListView>(R.id.psfb_template_list).visibility = GONE
            updateToggleIcon()
        }
    }

    private fun sizeTemplateList() {
        val c = context
        val newHeight: Int
        val metrics = DisplayMetrics()
        // Defaults are set first so metrics stay usable if windowManager or defaultDisplay is
        // null.
        metrics.setToDefaults()
        (c as Activity).windowManager?.run {
            this.defaultDisplay?.let {
                it.getMetrics(metrics)
            }
        }
        val screenHeight = metrics.heightPixels
        if (screenHeight != 0) {
            val lp = findViewById<ListView>(R.id.psfb_template_list).layoutParams
            // The list gets 40% of the display height, e.g. 2000 px gives 800;
            // onKeyboardHeightChanged later overwrites this with lastOffset.
            newHeight = (screenHeight * .4f).toInt()
            lp.height = newHeight
            findViewById<ListView>(R.id.psfb_template_list).layoutParams = lp
        }
    }

    /**
     * Check if neither the keyboard nor the template list is currently shown.
     */
    private fun shouldShowTabs(): Boolean {
        // True only when no keyboard takes space, none is pending, and the template list is gone.
        return atRest && (!keyboardShown) && findViewById<ListView>(R.id.psfb_template_list).visibility == GONE
    }

    private fun setupTabs() {
        // Tabs are created once; later setTextTemplates calls find the tagged tabs and reuse them.
        if (findViewById<RadioGroup>(R.id.psfb_tab_group).findViewWithTag<View>(keyboardTabTag) == null) {
            findViewById<RadioGroup>(R.id.psfb_tab_group).addView(createTab(context.getString(R.string.soft_keyboard_android_ime), keyboardTabTag))
            findViewById<RadioGroup>(R.id.psfb_tab_group).addView(createTab(context.getString(R.string.soft_keyboard_text_module), templateTabTag))
        }
        findViewById<RadioGroup>(R.id.psfb_tab_group).setOnCheckedChangeListener { _, checkedId -> selectTab(checkedId) }
        // Checking the default fires the listener set just above, so selectTab runs for it.
        if (findViewById<RadioGroup>(R.id.psfb_tab_group).checkedRadioButtonId == noId) {
            //select the default tab
            findViewById<RadioGroup>(R.id.psfb_tab_group).check(findViewById<RadioGroup>(R.id.psfb_tab_group).findViewWithTag<View>(if (defaultTabIsKeyboard) keyboardTabTag else templateTabTag).id)
        }
        // The adapter wraps the templates list itself, and a new adapter is set on every call.
        findViewById<ListView>(R.id.psfb_template_list).adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, templates)
        findViewById<ListView>(R.id.psfb_template_list).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val text = templates[position].trim { it <= ' ' }
            connectedInput?.run {
                val start: Int = selectionStart.coerceAtLeast(0)
                this.text.insert(start, "$text ")
            }
        }
        sizeTemplateList()
    }

    override fun onKeyboardHeightChanged(height: Int, rootHeight: Int) {
        // The root always takes rootHeight, even when the keyboard height is unchanged.
        val root = layoutRoot ?: return
        var parms = root.layoutParams
        parms?.run {
            this.height = rootHeight
        }
        root.layoutParams = parms

        // The list gets the previous offset before lastOffset is updated; e.g. 0→900 gives it 0,
        // then 900→0 gives it 900, so the closed keyboard's space goes to the list.
        if (lastOffset != height) {
            // the template list takes the height of the previous keyboard offset
            parms = findViewById<ListView>(R.id.psfb_template_list).layoutParams
            parms?.run {
                this.height = lastOffset
            }
            findViewById<ListView>(R.id.psfb_template_list).layoutParams = parms
            // Zero height clears keyboardHidden; a nonzero height clears keyboardShown because the
            // keyboard is now confirmed.
            atRest = height == 0
            lastOffset = height
            updateToggleIcon()
            if (atRest) {
                keyboardHidden = false
            }
            if (!atRest) {
                keyboardShown = false
            }
        }



    }

    fun refreshKeyboardHeight() {
        // Reports no keyboard with the content view's current height as the root height.
        onKeyboardHeightChanged(0, (context as Activity).window.findViewById<View>(android.R.id.content).height)
    }

    fun dismissKeyboard() {
        // The list is hidden first, then the keyboard.
        hideTemplateList()
        hideKeyboard()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is set at once, while showing the popup is posted to run after attachment
        // completes.
        post { controller.showPopup() }
        controller.setListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The popup is dismissed and its listener cleared so no heights reach a detached view.
        controller.dismiss()
        controller.setListener(null)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A view tagged "NorlaniaSoftKeyboard" in the same tree gets the opposite focusability of
        // this keyboard's enabled state.
        val psc = rootView?.findViewWithTag<View>("NorlaniaSoftKeyboard")
        if (psc is NorlaniaSoftKeyboard) {
            psc.focusView?.run {
                isFocusable = !enabled
            }
            psc.focusView?.run {
                isFocusableInTouchMode = !enabled
            }
        }
        // Touching connectedInput here also performs its lazy lookup and listener setup.
        connectedInput?.isFocusable = enabled
        connectedInput?.isFocusableInTouchMode = enabled
        this.enabled = enabled
    }

    /**
     * Set the focus-gained callback-action.
     */
    fun setOnFocusGainedCallback(runnable: Runnable) {
        this.focusGainedCallback = runnable
    }

    /**
     * Set the focus-lost callback action.
     */
    fun setOnFocusLostCallback(runnable: Runnable) {
        this.focusLostCallback = runnable
    }

    fun setTextTemplates(templates: List<String>) {
        this.templates.clear()
        this.templates.addAll(templates)
        // The header group with the tabs is visible only while templates exist.
        if (!this.templates.isEmpty()) {
            findViewById<View>(R.id.psfb_header_group).visibility = VISIBLE
            setupTabs()
        } else {
            findViewById<View>(R.id.psfb_header_group).visibility = GONE
        }
    }

    /**
     * Sets the icon alone, without changing any keyboard or list state.
     */
    fun showOpenIcon() {
        findViewById<ImageButton>(R.id.psfb_toggle).setImageResource(R.drawable.ic_keyboard_open_white)
    }

}
