/*
 * Shows a mutable list of Einnahmezeit entries as rows with time info, an optional amount/unit and
 * an icon. updateItem edits the list (replace, remove or add), converts the other entries to the
 * edited entry's unit, then runs the private filter. When the filter finishes, the callback
 * converts every item again, sorts the list and calls back. While any free-text entry exists, the
 * filter shows only the free-text entries and parks the rest in pendingItems. The parked entries
 * come back on a later pass that finds no free-text entries.
 */
package app.medication

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import app.android.setVisible
import app.android.toList
import de.norlania.f3.de.full.R
import app.resources.ViewIds
import de.norlania.mediplan.models.dalretor.Einnahmezeit
import java.util.Calendar

class EinnahmezeitAdapter(
    context: Context,
    private val list: MutableList<Einnahmezeit>
) : ArrayAdapter<Einnahmezeit>(context, R.layout.einnahmezeit_item, list) {
    private val filter = EinnahmezeitFilter()
    /**
     * Holds the non-free-text entries hidden while a free-text entry is present; performFiltering
     * fills it and clears it.
     */
    private var pendingItems = mutableListOf<Einnahmezeit>()
    /**
     * Affects only drawing: enabled state of the texts and visibility of the icon in getView.
     */
    var enabled: Boolean = true

    private fun removeAt(index: Int) {
        list.removeAt(index)
        notifyDataSetChanged()
    }

    private fun replaceAt(index: Int, replace: Einnahmezeit) {
        list[index] = replace
        notifyDataSetChanged()
    }

    private fun applyUnitChange(
        completion: () -> Unit,
        einnahmezeit: Einnahmezeit?,
        count: Int
    ) {
        // A snapshot keeps the indices stable while replaceAt edits the list. When einnahmezeit is
        // null, nothing is converted and only the sort runs; count is not used.
        val toChange = toList().toMutableList()
        toChange.indices.forEach { index ->
            einnahmezeit?.let { last ->
                replaceAt(
                    index,
                    toChange[index].mitAndererEinheit(last.einheit)
                )
            }

        }
        // Sorts by a comparator built from the current Calendar, after all unit conversions.
        sort(Einnahmezeit.Companion.SortComparator(Calendar.getInstance()))
        completion()
    }

    fun updateItem(
        einnahmezeit: Einnahmezeit?,
        index: Int?,
        callback: () -> Unit
    ) {
        // toChange is taken before the edit. Example: adding to a list of three entries converts
        // old positions 0 to 2, and the new entry at 3 is left as given.
        toList().toMutableList().let { toChange ->
            if (index != null) {
                if (einnahmezeit != null) {
                    replaceAt(index, einnahmezeit)
                } else {
                    removeAt(index)
                }
            } else {
                add(einnahmezeit)
            }
            toChange.indices.forEach { otherIndex ->
                if (index == null || otherIndex != index) {
                    einnahmezeit?.let { zeit ->
                        replaceAt(
                            otherIndex,
                            toChange[otherIndex].mitAndererEinheit(zeit.einheit)
                        )
                    }
                }
            }
            // Filtering runs on a worker thread; the listener receives the count only after
            // publishResults has replaced the items.
            filter.filter(null) { count ->
                applyUnitChange(
                    callback,
                    einnahmezeit,
                    count
                )
            }
        }
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View =
        (convertView ?: View.inflate(
            context,
            R.layout.einnahmezeit_item,
            null
        )).apply {
            // If the item is null, the recycled row keeps its old content.
            getItem(position)?.let { einnahmezeit ->
                findViewById<TextView>(ViewIds.zeitInfo).text =
                    einnahmezeit.zeitInfo.formatiert(this@EinnahmezeitAdapter.context)
                findViewById<TextView>(ViewIds.zeitInfo).isEnabled = enabled
                findViewById<TextView>(ViewIds.mengeEinheit).apply {
                    // Hides the amount/unit field when the formatted amount/unit text is empty.
                    this.setVisible(visible = einnahmezeit.mengeEinheitFormatiert().isNotEmpty())
                    text = einnahmezeit.mengeEinheitFormatiert()
                    isEnabled = enabled
                }
                findViewById<ImageView>(ViewIds.icon).setVisible(visible = enabled)
            }
        }

    private inner class EinnahmezeitFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?) =
            FilterResults().apply {
                // Example: for [free A, fixed B, fixed C], only A is shown and B and C are parked.
                // If A is later edited into fixed D, the next pass shows B, C and D and clears
                // pendingItems.
                val freitext = list.filter { item ->
                    item.zeitInfo.istFreitext()
                }
                mutableListOf<Einnahmezeit>().apply {
                    if (freitext.isEmpty()) {
                        if (pendingItems.isEmpty()) {
                            addAll(list)
                        } else {
                            pendingItems.addAll(list)
                            addAll(pendingItems)
                            pendingItems.clear()
                        }
                    } else {
                        addAll(freitext)
                        pendingItems.addAll(list.filter { item ->
                            !item.zeitInfo.istFreitext()
                        })
                        // Removes duplicates (by equals) that build up when entries are parked
                        // across several passes.
                        pendingItems = pendingItems.distinct().toMutableList()
                    }
                    values = this
                    count = size
                }
            }

        override fun publishResults(
            constraint: CharSequence?,
            results: FilterResults?
        ) {
            // clear and addAll change list itself, so parked entries stay out of the backing list
            // until a pass restores them.
            clear()
            @Suppress("UNCHECKED_CAST")
            if (results?.count ?: 0 > 0) addAll(results?.values as List<Einnahmezeit>)
            notifyDataSetChanged()
        }
    }
}
