/*
 * Draws spinner rows with a title taken from stringFromItem or from the fixed unassignedTitle.
 * getView serves the closed spinner and getDropDownView the open list; both go through buildView.
 * buildView chooses the layout, reuses convertView only if it came from that layout, and styles
 * rows that contain an underline. unassignedEnabled decides whether the closed spinner shows the
 * chosen item's text in the selected appearance, or unassignedTitle in the plain appearance.
 */
package app.ui.spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import de.norlania.f3.de.full.R
import app.android.setTextAppearanceCompat

class TitledSpinnerAdapter<T>(
    context: Context,
    objects: List<T>,
    private val selectedTextAppearance: Int,
    private val textAppearance: Int,
    private val backgroundColor: Int,
    private val dropDownColor: Int,
    private val unassignedTitle: String,
    private val stringFromItem: (T) -> String
) : ArrayAdapter<T>(context, 0, objects) {

    /**
     * While false, the closed spinner always shows unassignedTitle; set it before the spinner
     * draws.
     */
    var unassignedEnabled = false

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View = buildView(position, convertView, parent, false)

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View = buildView(position, convertView, parent, true)


    private fun buildView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        isDropDown: Boolean
    ): View {
        val item = getItem(position)
        // A dropdown row with a null item falls back to the closed-item layout.
        val layoutId = if (item != null && isDropDown) {
            R.layout.spinner_drop_down_item
        } else {
            R.layout.spinner_item
        }
        // Recycled views may come from either layout; matchesLayout tells them apart by whether an
        // underline view is present.
        val view = if (convertView == null || !convertView.matchesLayout(layoutId)) {
            LayoutInflater.from(context).inflate(layoutId, parent, false)
        } else {
            convertView
        }
        val textView = view.findViewById<TextView>(ViewIds.title)
        // Styling runs only for spinner_item views: the closed spinner, and dropdown rows whose
        // item is null.
        if (view.hasUnderline()) {
            val underlineView = view.findViewById<View>(ViewIds.underline)
            applyStyle(textView, underlineView, isDropDown)
        }
        // Example: with unassignedEnabled false and "X" selected, the closed spinner shows
        // unassignedTitle, while the dropdown row shows "X".
        textView.text = if (item != null && (isDropDown || unassignedEnabled)) {
            stringFromItem(item)
        } else {
            unassignedTitle
        }
        return view
    }

    private fun View.hasUnderline() = findViewById<View>(ViewIds.underline) != null

    // Only the closed spinner item layout contains the underline view.
    private fun View.matchesLayout(layout: Int) =
        if (hasUnderline()) layout == R.layout.spinner_item
        else layout == R.layout.spinner_drop_down_item

    private fun applyStyle(textView: TextView, underlineView: View, isDropDown: Boolean) {
        // dropDownColor and backgroundColor are resolved as color resource IDs through
        // ContextCompat.
        underlineView.setBackgroundColor(
            ContextCompat.getColor(
                underlineView.context,
                if (isDropDown) dropDownColor else backgroundColor
            )
        )
        val style = when {
            unassignedEnabled || isDropDown -> {
                selectedTextAppearance.also {
                    // In dropdown rows the underline is inset on both sides by this dimension; the
                    // cast requires the underline's parent to be a LinearLayout.
                    val dp12 =
                        context.resources.getDimensionPixelSize(R.dimen.underline_margin)
                    if (isDropDown) {
                        (underlineView.layoutParams as LinearLayout.LayoutParams).apply {
                            leftMargin = dp12
                            rightMargin = dp12
                        }
                    }
                }
            }
            else -> textAppearance
        }
        // Applies the selected appearance when unassignedEnabled is true or in dropdown rows, and
        // textAppearance otherwise.
        textView.setTextAppearanceCompat(style)
    }

}
