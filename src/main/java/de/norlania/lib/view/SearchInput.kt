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
import app.common.library.ColorIds
import app.common.library.DrawableIds
import app.resources.ViewIds
import app.resource.LayoutIds
import app.common.library.StyleIds
import app.common.library.StyleableIds
import app.common.library.extensions.setTextAppearanceCompat
import app.common.library.extensions.setVisible
import app.common.library.extensions.styledAttributes

/**
 * Closed, the field shows searchText and the search icon. Open, it is emptied, styled active,
 * focused and shows the close icon.
 */
class SearchInput(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

  private var textHidden = false
  private var open = false

  var textChangedListener: ((text: String?) -> Unit)? = null

  var onOpenedListener: (() -> Unit)? = null
  var onClosedListener: (() -> Unit)? = null

  private var searchText = ""

  private var showBackground = true

  // Suppresses the text listener while the text is reset from code
  private var textChangeEnabled = true

  init {
    LayoutInflater.from(context).inflate(LayoutIds.searchInput, this, true)

    context.styledAttributes(attrs, StyleableIds.SearchInput) {
      // Shown while closed and restored on every close.
      searchText = getString(StyleableIds.SearchInput_defaultText) ?: ""
      showBackground = getBoolean(StyleableIds.SearchInput_showBackground, true)
      textHidden = getBoolean(StyleableIds.SearchInput_hideText, false)
    }
    findViewById<EditText>(ViewIds.searchInput).setText(searchText)

    findViewById<ConstraintLayout>(ViewIds.searchContainer).background =
        if (showBackground) ContextCompat.getDrawable(context, DrawableIds.searchBackground) else null

    // With hideText the field is visible only while open.
    if (textHidden) {
      findViewById<EditText>(ViewIds.searchInput).setVisible(false)
    }

    findViewById<EditText>(ViewIds.searchInput).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus && !open) {
        findViewById<ImageView>(ViewIds.searchButton).setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.closeIcon))
        findViewById<ImageView>(ViewIds.searchButton).imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context, ColorIds.iconTintActive
            )
        )

        // Silenced so that opening does not report an empty query to textChangedListener.
        textChangeEnabled = false
        findViewById<EditText>(ViewIds.searchInput).setText(null)
        textChangeEnabled = true

        findViewById<EditText>(ViewIds.searchInput).setTextAppearanceCompat(StyleIds.searchTextAppearanceActive)

        open = true
        showKeyboard()

        onOpenedListener?.invoke()
      }
    }

    findViewById<EditText>(ViewIds.searchInput).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        if (textChangeEnabled) textChangedListener?.invoke(editable?.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    findViewById<ImageView>(ViewIds.searchButton).setOnClickListener {
      toggle()
    }
  }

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
      findViewById<EditText>(ViewIds.searchInput).setVisible(false)
    }

    findViewById<ImageView>(ViewIds.searchButton).setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.searchIcon))
    findViewById<ImageView>(ViewIds.searchButton).imageTintList = ColorStateList.valueOf(
        ContextCompat.getColor(
            context, ColorIds.iconTint
        )
    )

    // This clear is not silenced, so textChangedListener sees the emptied text before searchText
    // is put back without notice.
    findViewById<EditText>(ViewIds.searchInput).setText(null)
    textChangeEnabled = false
    findViewById<EditText>(ViewIds.searchInput).setText(searchText)
    textChangeEnabled = true
    findViewById<EditText>(ViewIds.searchInput).setTextAppearanceCompat(StyleIds.searchTextAppearance)

    open = false

    //clear focus
    findViewById<EditText>(ViewIds.searchInput).isFocusable = false
    findViewById<EditText>(ViewIds.searchInput).clearFocus()
    // Focusability is restored after the clear so that a later tap can focus the field and reopen
    // the search.
    findViewById<EditText>(ViewIds.searchInput).isFocusableInTouchMode = true
    findViewById<EditText>(ViewIds.searchInput).isFocusable = true

    onClosedListener?.invoke()
  }

  fun open() {
    if (textHidden) {
      findViewById<EditText>(ViewIds.searchInput).setVisible(true)
    }

    findViewById<ImageView>(ViewIds.searchButton).setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.closeIcon))
    findViewById<ImageView>(ViewIds.searchButton).imageTintList = ColorStateList.valueOf(
        ContextCompat.getColor(
            context, ColorIds.iconTintActive
        )
    )

    textChangeEnabled = false
    findViewById<EditText>(ViewIds.searchInput).setText(null)
    textChangeEnabled = true
    findViewById<EditText>(ViewIds.searchInput).setTextAppearanceCompat(StyleIds.searchTextAppearanceActive)

    // Must be true before requestFocus, or the focus listener would run the opening steps a second
    // time.
    open = true

    findViewById<EditText>(ViewIds.searchInput).isFocusableInTouchMode = true
    findViewById<EditText>(ViewIds.searchInput).isFocusable = true
    findViewById<EditText>(ViewIds.searchInput).requestFocus()
    showKeyboard()

    onOpenedListener?.invoke()
  }
}
