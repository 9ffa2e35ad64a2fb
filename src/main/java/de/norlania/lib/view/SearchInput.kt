/*
 * Provides a search field with a button that toggles it between two states. Closed, it shows a
 * default text; open, it has an empty field, an active icon, tint and text style, focus and the
 * soft keyboard. It opens through open(), the button or the field gaining focus, and closes
 * through close() or the button, and each state change fires its own listener. textChangeEnabled
 * is lowered around the text resets that the code makes, so most of those resets do not reach
 * textChangedListener.
 */
package de.norlania.lib.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.android.ViewUtilsKt
import app.android.obtainTypedArray
import app.android.setTextAppearanceCompat
import app.resources.ViewIds
import de.norlania.f3.de.full.R

class SearchInput(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

  /**
   * When set, the text field is hidden while closed and shown again by open().
   */
  private var textHidden = false
  /**
   * Guards the focus listener, so a focus gain while already open does not repeat the opening
   * steps.
   */
  private var open = false

  var textChangedListener: ((text: String?) -> Unit)? = null

  var onOpenedListener: (() -> Unit)? = null
  var onClosedListener: (() -> Unit)? = null

  /**
   * The default text from XML, written back into the field each time the search closes.
   */
  private var searchText = ""

  private var showBackground = true

  // Suppresses the text listener while the text is reset from code
  private var textChangeEnabled = true

  init {
    LayoutInflater.from(context).inflate(R.layout.search_input, this, true)

    obtainTypedArray(context, attrs, R.styleable.SearchInput) {
      searchText = getString(R.styleable.SearchInput_defaultText) ?: ""
      showBackground = getBoolean(R.styleable.SearchInput_showBackground, true)
      textHidden = getBoolean(R.styleable.SearchInput_hideText, false)
    }
    // The text watcher is added further down, so this initial text reaches no listener.
    findViewById<EditText>(ViewIds.searchInput)!!.setText(searchText)

    findViewById<ConstraintLayout>(ViewIds.searchContainer)!!.background =
        if (showBackground) ContextCompat.getDrawable(context, R.drawable.search_background) else null

    if (textHidden) {
      ViewUtilsKt.setVisible(findViewById<EditText>(ViewIds.searchInput), false)
    }

    // Focusing the field by touch opens it with the same steps as open(), except that the field is
    // not made visible when textHidden is set and focus is not requested again.
    findViewById<EditText>(ViewIds.searchInput)!!.setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus && !open) {
        findViewById<ImageView>(ViewIds.searchButton)!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_close_icon))
        findViewById<ImageView>(ViewIds.searchButton)!!.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context, R.color.search_icon_tint_active
            )
        )

        textChangeEnabled = false
        findViewById<EditText>(ViewIds.searchInput)!!.setText(null)
        textChangeEnabled = true

        findViewById<EditText>(ViewIds.searchInput)!!.setTextAppearanceCompat(R.style.SearchTextAppearanceActive)

        open = true
        showKeyboard()

        onOpenedListener?.invoke()
      }
    }

    findViewById<EditText>(ViewIds.searchInput)!!.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        // Passes null only when the editable is null; otherwise it passes the current text, even
        // when that text is empty.
        if (textChangeEnabled) textChangedListener?.invoke(editable?.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    findViewById<ImageView>(ViewIds.searchButton)!!.setOnClickListener {
      toggle()
    }
  }

  /**
   * Flag 0 requests the keyboard with no extra options; both opening paths call this after the
   * field gets or requests focus.
   */
  private fun showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
        findViewById<EditText>(
            ViewIds.searchInput
        ), 0
    )
  }

  private fun toggle() {
    if (open) {
      close()
    } else {
      open()
    }
  }

  fun close() {
    if (textHidden) {
      ViewUtilsKt.setVisible(findViewById<EditText>(ViewIds.searchInput), false)
    }

    findViewById<ImageView>(ViewIds.searchButton)!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_icon))
    findViewById<ImageView>(ViewIds.searchButton)!!.imageTintList = ColorStateList.valueOf(
        ContextCompat.getColor(
            context, R.color.search_icon_tint
        )
    )

    // This clear runs while textChangeEnabled is still true, so a field that held text reports an
    // empty string to textChangedListener; only the restore of searchText below is silent.
    findViewById<EditText>(ViewIds.searchInput)!!.setText(null)
    textChangeEnabled = false
    findViewById<EditText>(ViewIds.searchInput)!!.setText(searchText)
    textChangeEnabled = true
    findViewById<EditText>(ViewIds.searchInput)!!.setTextAppearanceCompat(R.style.SearchTextAppearance)

    // Set before focus is cleared, so any focus change that follows fails the !open check and
    // cannot reopen the field.
    open = false

    //clear focus
    findViewById<EditText>(ViewIds.searchInput)!!.isFocusable = false
    // Focusability is turned off just before this call so that clearFocus() cannot hand focus
    // straight back to this field; both flags are restored afterwards so a later tap can focus it
    // again.
    findViewById<EditText>(ViewIds.searchInput)!!.clearFocus()
    findViewById<EditText>(ViewIds.searchInput)!!.isFocusableInTouchMode = true
    findViewById<EditText>(ViewIds.searchInput)!!.isFocusable = true

    onClosedListener?.invoke()
  }

  fun open() {
    if (textHidden) {
      ViewUtilsKt.setVisible(findViewById<EditText>(ViewIds.searchInput), true)
    }

    findViewById<ImageView>(ViewIds.searchButton)!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_close_icon))
    findViewById<ImageView>(ViewIds.searchButton)!!.imageTintList = ColorStateList.valueOf(
        ContextCompat.getColor(
            context, R.color.search_icon_tint_active
        )
    )

    textChangeEnabled = false
    findViewById<EditText>(ViewIds.searchInput)!!.setText(null)
    textChangeEnabled = true
    findViewById<EditText>(ViewIds.searchInput)!!.setTextAppearanceCompat(R.style.SearchTextAppearanceActive)

    // Set before requestFocus(), so the focus listener sees open and skips its own copy of these
    // steps, and onOpenedListener fires only once.
    open = true

    // requestFocus() does nothing on a view that cannot take focus, so focusability is ensured
    // first.
    findViewById<EditText>(ViewIds.searchInput)!!.isFocusableInTouchMode = true
    findViewById<EditText>(ViewIds.searchInput)!!.isFocusable = true
    findViewById<EditText>(ViewIds.searchInput)!!.requestFocus()
    showKeyboard()

    onOpenedListener?.invoke()
  }
}
