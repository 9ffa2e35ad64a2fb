package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resource.DimenIds
import app.resources.ViewIds
import app.resource.LayoutIds
import app.common.library.StyleableIds
import app.common.library.extensions.setVisible

class ExtendedFloatingActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
  init {
    inflate(context, LayoutIds.extendedFloatingActionButton, this)

    // A missing text attribute gives an empty, hidden label, and enabled defaults to true.
    context.theme.obtainStyledAttributes(attrs, StyleableIds.ExtendedFloatingActionButton, 0, 0).apply {
      setText(getString(StyleableIds.ExtendedFloatingActionButton_text) ?: "")
      findViewById<ImageView>(ViewIds.icon).setImageDrawable(getDrawable(StyleableIds.ExtendedFloatingActionButton_icon))
      findViewById<LinearLayout>(ViewIds.buttonContainer).isEnabled =
          getBoolean(StyleableIds.ExtendedFloatingActionButton_enabled, true)
      // The TypedArray must not be read after this.
      recycle()
    }
  }

  /**
   * The inner container carries the enabled state, so it is kept in step with this view.
   */
  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)

    findViewById<LinearLayout>(ViewIds.buttonContainer).isEnabled = enabled
  }

  fun setText(labelText: String) {
    findViewById<TextView>(ViewIds.label).text = labelText
    findViewById<TextView>(ViewIds.label).setVisible(labelText.isNotBlank())

    // With a blank label the icon stands alone, so its start margin drops to 0. Reassigning
    // layoutParams applies the change.
    findViewById<ImageView>(ViewIds.icon).let { icon ->
      icon.layoutParams = (icon.layoutParams as LinearLayout.LayoutParams).also {
        it.marginStart =
            if (labelText.isNotBlank()) resources.getDimensionPixelSize(DimenIds.iconMarginStart) else 0
      }
    }
  }
}
