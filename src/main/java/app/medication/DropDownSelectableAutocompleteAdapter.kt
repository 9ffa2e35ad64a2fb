/*
 * Serves an autocomplete field from a fixed list of options. The filter keeps the options whose
 * text contains the typed text, ignoring case, and replaces the adapter's items with those
 * matches. getView then highlights the typed text in each row. The last constraint is stored in
 * filterText by performFiltering, which runs on the Filter's worker thread, and is read when rows
 * are drawn.
 */
package app.medication

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.text.highlight
import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import java.util.Locale

class DropDownSelectableAutocompleteAdapter<T : DropDownSelectable>(
    context: Context,
    val selectionOptions: List<T>
) : ArrayAdapter<T>(
    context,
    android.R.layout.simple_dropdown_item_1line
),
    Filterable {
    private val filter = SelectableFilter()
    private var filterText: CharSequence? = null

    override fun getFilter(): Filter = filter

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Reuses a recycled row if one is given; otherwise inflates the platform one-line layout
        // with no parent.
        return (convertView ?: View.inflate(
            context,
            android.R.layout.simple_dropdown_item_1line,
            null
        )).apply {
            // Highlights the most recent constraint, turned into a string, inside the item's text.
            findViewById<TextView>(android.R.id.text1).text =
                getItem(position)?.text()?.highlight("$filterText")
        }
    }

    inner class SelectableFilter : Filter() {
        /**
         * Returns the item's text, which is what the field shows once an option is picked; any
         * other value gives an empty string.
         */
        override fun convertResultToString(resultValue: Any?) =
            (resultValue as? DropDownSelectable)?.text() ?: ""

        override fun performFiltering(constraint: CharSequence?) =
            FilterResults().apply {
                filterText = constraint
                // A null constraint leaves values unset and count at 0, so publishResults empties
                // the list.
                if (constraint != null) {
                    selectionOptions.filter(TextMatchPredicate(constraint)::matches).apply {
                        values = this
                        count = size
                    }
                }
            }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The matches replace the adapter's current items as a whole, not merged into them.
            clear()
            @Suppress("UNCHECKED_CAST")
            if (results?.count ?: 0 > 0) addAll(results?.values as List<T>)
            notifyDataSetChanged()
        }

        inner class TextMatchPredicate(private val textToMatch: CharSequence) {
            fun matches(dropDownSelectable: DropDownSelectable) = with(
                Locale.getDefault().let {
                    Pair(
                        dropDownSelectable.text().lowercase(it),
                        textToMatch.toString().lowercase(it)
                    )
                }
            ) {
                // Both strings are lowercased in the default locale before the substring test, so
                // typing "asp" matches "Aspirin 100".
                first.contains(second, false)
            }
        }
    }
}
