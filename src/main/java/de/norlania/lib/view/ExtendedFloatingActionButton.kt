/*
 * Builds a floating action button from an inflated layout holding an icon and a label, and reads
 * the label text, icon and enabled state from XML attributes. The enabled state is copied onto the
 * inner container, and setText() hides a blank label and removes the icon's start margin along
 * with it.
 */
package de.norlania.lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ViewUtilsKt
import app.resources.ViewIds
import de.norlania.f3.de.full.R

class ExtendedFloatingActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
  init {
    inflate(context, R.layout.extended_floating_action_button, this)

    // The typed array is recycled after all three attributes are read; a missing text attribute
    // becomes an empty label, which setText() hides.
    context.theme.obtainStyledAttributes(attrs, R.styleable.ExtendedFloatingActionButton, 0, 0).apply {
      setText(getString(R.styleable.ExtendedFloatingActionButton_text) ?: "")
      findViewById<ImageView>(ViewIds.icon)!!.setImageDrawable(getDrawable(R.styleable.ExtendedFloatingActionButton_icon))
      findViewById<LinearLayout>(ViewIds.buttonContainer)!!.isEnabled =
          getBoolean(R.styleable.ExtendedFloatingActionButton_enabled, true)
      recycle()
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)

    // Keeps the inner container's enabled state in step with this view's.
    findViewById<LinearLayout>(ViewIds.buttonContainer)!!.isEnabled = enabled
  }

  fun setText(labelText: String) {
    findViewById<TextView>(ViewIds.label)!!.text = labelText
    ViewUtilsKt.setVisible(findViewById<TextView>(ViewIds.label), labelText.isNotBlank())

    // For example, "Save" shows the label and gives the icon the extended_fab_icon_margin_start
    // margin, while "  " hides the label and sets the margin to 0.
    findViewById<ImageView>(ViewIds.icon).let { icon ->
      icon!!.layoutParams = (icon!!.layoutParams as LinearLayout.LayoutParams).also {
        it.marginStart =
            if (labelText.isNotBlank()) resources.getDimensionPixelSize(R.dimen.extended_fab_icon_margin_start) else 0
      }
    }
  }
}
