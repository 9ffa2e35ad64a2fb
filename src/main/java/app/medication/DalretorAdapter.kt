/*
 * Renders Dalretor entries in two row layouts. Medication rows show the title, active ingredients,
 * a dosage summary and a hint area, while any other entry shows only its title. The view type of
 * each position drives inflation, so ListView hands back rows of the matching layout.
 * showEquivalents decides whether equivalent ingredients are listed.
 */
package app.medication

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.android.setVisible
import de.norlania.f3.de.full.R
import app.resources.ViewIds
import de.norlania.mediplan.models.dalretor.Dalretor
import de.norlania.mediplan.models.dalretor.Wirkstoff
import java.util.Calendar

class DalretorAdapter(context: Context, val showEquivalents: Boolean) : ArrayAdapter<Dalretor?>(context, 0) {
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Only a medication is type 0. A null item or any other entry is type 1, which matches the
        // two types counted below.
        return if (item?.istMedikament() == true) 0 else 1
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    private fun inflateItemView(viewType: Int, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (viewType == 0) {
            inflater.inflate(R.layout.listitem_dalretor, parent, false)
        } else {
            inflater.inflate(R.layout.listitem_dalretor_text, parent, false)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        val dalretor = getItem(position)
        var view = convertView
        // A recycled row is reused as it is, so each field below is set for every item, not only
        // when its value changes.
        if (view == null) {
            view = inflateItemView(type, parent)
        }
        if (dalretor != null) {
            val title = dalretor.title(context)
            when (type) {
                0 -> {
                    // Both branches set the style because a recycled row may still be italic from
                    // an archived item. The normal branch rebuilds the typeface to drop that
                    // style.
                    if (dalretor.istArchiviert()) {
                        view.findViewById<TextView>(ViewIds.dalretorTitel)
                                .setTypeface(view.findViewById<TextView>(ViewIds.dalretorTitel).getTypeface(), Typeface.ITALIC)
                    } else {
                        view.findViewById<TextView>(ViewIds.dalretorTitel)
                                .setTypeface(Typeface.create(view.findViewById<TextView>(ViewIds.dalretorTitel).getTypeface(), Typeface.NORMAL))
                    }
                    view.findViewById<TextView>(ViewIds.dalretorTitel).text = title
                    // Without ingredients the PZN is shown. Otherwise each ingredient gets its own
                    // line. Equivalents are removed unless showEquivalents is set, and kept ones
                    // are wrapped in the equivalent format string.
                    view.findViewById<TextView>(ViewIds.wirkstoffe).text =
                        if (dalretor.wirkstoffe.isEmpty())
                            dalretor.pzn
                        else
                            dalretor.wirkstoffe.filter { showEquivalents || !it.istÄquivalent }.joinToString("\n") {
                                if (it.istÄquivalent)
                                    String.format(context.getString(R.string.wirkstoff_äquivalent), formatWirkstoff(it))
                                else
                                    formatWirkstoff(it)
                        }

                    // The hint area is visible when there is an intermediate heading or a
                    // non-empty hint list.
                    view.findViewById<LinearLayout>(ViewIds.hinweiseZurEinnahme).setVisible(
                        dalretor.zwischenÜberschrift != null ||
                        !dalretor.hinweise.isNullOrEmpty()
                    )

                    // The dosage summary is computed for the current moment each time the row is
                    // bound.
                    view.findViewById<TextView>(ViewIds.dosierung).text = context.getString(
                        R.string.dosierung_summary,
                        dalretor.summaryDosierung(Calendar.getInstance(), context),
                        dalretor.summaryEinheit()
                    )
                }
                1 -> {
                    view.findViewById<TextView>(ViewIds.freitextTitel).text = title
                }
            }
        }
        return view
    }

    /**
     * Returns the bare name when the strength is null or empty. Otherwise it fills the name and
     * strength into the strength format string.
     */
    fun formatWirkstoff(wirkstoff: Wirkstoff): String {
        return if (wirkstoff.stärke.isNullOrEmpty())
            wirkstoff.name
        else
            String.format(context.getString(R.string.wirkstoff_stärke), wirkstoff.name, wirkstoff.stärke)
    }

    companion object

}
