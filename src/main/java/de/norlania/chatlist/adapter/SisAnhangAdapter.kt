/*
 * Shows attachment rows of two kinds in a ListView: mediplan rows with a page grid and photo rows
 * with a photo grid. The kind comes from each item's content type. Each row's grid is filled by a
 * nested adapter, and taps on the row or its grid are forwarded to the ListView as item clicks.
 * Photo rows are rebuilt only when a recycled view was last bound to another item, or when the
 * item's id was queued through addSelectedId. That call triggers a redraw, and the request is
 * consumed when the row is rebound.
 */
package de.norlania.chatlist.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.android.setVisible
import de.norlania.f3.adapter.fotos.GridFotoAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.view.ImageFullHeightGridView

class SisAnhangAdapter(context: Context) : ArrayAdapter<StrukturierteInformationsSammlungAnhang>(context, R.layout.list_item_sis_anhang_mediplan) {

    /**
     * Ids whose photo row must be rebuilt on the next bind, even if the view already shows that
     * item; each rebuild removes one occurrence.
     */
    private val selectedIds: MutableList<Long> = ArrayList()

    /**
     * The ListView requires getItemViewType to return a value below this count, so only content
     * types with ordinal 0 or 1 can be shown.
     */
    override fun getViewTypeCount() = 2

    fun addSelectedId(id: Long) {
        selectedIds += id
        notifyDataSetChanged()
    }

    /**
     * The item and its type must be non-null; the enum ordinal is used as the view type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)!!
        return item.run {
            type!!.contentType.ordinal
        }
    }

    /**
     * Resolves the theme attribute to a drawable resource id, which serves as the tap-feedback
     * background of clickable rows.
     */
    private fun getSelectableBackgroundId(): Int {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        return outValue.resourceId
    }

    /**
     * Passes the adapter position unchanged, with no header offset, and does nothing if the row is
     * not directly inside a ListView.
     */
    private fun performItemClickAt(view: View, position: Int) {
        (view.parent as? ListView)?.run {
            performItemClick(view, position, getItemIdAtPosition(position))
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewType = getItemViewType(position)
        val isMediPlan = viewType == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN.ordinal
        val listItemLayout = if (isMediPlan) R.layout.list_item_sis_anhang_mediplan else R.layout.list_item_foto_verlauf

        val item = getItem(position)

        // Inflated without a parent; both layouts must contain erstelltInfoLabel and titelLabel
        // for the lookups below.
        val mediPlanContainer = convertView ?: View.inflate(context, listItemLayout, null)

        item?.also { sisAnhang ->
            mediPlanContainer.findViewById<TextView>(R.id.erstelltInfoLabel).text = sisAnhang.erstelltInfo(context)
            mediPlanContainer.findViewById<TextView>(R.id.titelLabel).text = item.type?.title

            if (isMediPlan) {
                // The mediplan is looked up by the first local data id
                val mediPlan =
                        sisAnhang
                                .datenLokaleIds
                                .firstOrNull()
                                ?.let {
                                    // Null when the core is not ready, the item has no local ids,
                                    // or no entry matches; in that case the else branch below
                                    // clears the row.
                                    NorlaniaApp.getCoreIfReady()
                                            ?.getMessageFactory()
                                            ?.findMediPlanErfassungByLong(it)
                                            ?.mediplan()
                                }

                if (mediPlan != null) {
                    // A fresh adapter is created on every bind of a mediplan row.
                    val mediPlanAdapter = MediPlanAdapter(context)

                    // One entry per page, each holding the whole mediplan
                    repeat(mediPlan.seiten.size) { mediPlanAdapter.add(mediPlan) }

                    mediPlanContainer.findViewById<ImageFullHeightGridView>(R.id.mediPlanGridView).adapter = mediPlanAdapter

                    mediPlanContainer.setOnClickListener {
                        performItemClickAt(mediPlanContainer, position)
                    }

                    mediPlanContainer.findViewById<ImageFullHeightGridView>(R.id.mediPlanGridView).setOnSingleTapConfirmedListener {
                        performItemClickAt(mediPlanContainer, position)
                    }
                    mediPlanContainer.background = ContextCompat.getDrawable(context, getSelectableBackgroundId())
                } else {
                    // A recycled view may still hold a previous row's adapter, listeners and
                    // background, so all of them are reset.
                    mediPlanContainer.findViewById<ImageFullHeightGridView>(R.id.mediPlanGridView).apply {
                        adapter = null
                    }

                    mediPlanContainer.apply {
                        setOnClickListener(null)
                        findViewById<ImageFullHeightGridView>(R.id.mediPlanGridView).setOnSingleTapConfirmedListener(null)
                        background = null
                    }
                }
            } else {
                // Compared below with the view's tag, which holds the id of the item the view was
                // last bound to.
                val itemId = sisAnhang.id()

                // the view is recycled, only update the FotoVerlauf if we are on a different entry or if one has been selected to be refreshed
                if (itemId != mediPlanContainer.tag || selectedIds.contains(itemId)) {
                    val fotoVerlaufAdapter = GridFotoAdapter(context, false)
                    mediPlanContainer.findViewById<ImageFullHeightGridView>(R.id.fotoGridView).apply {
                        adapter = fotoVerlaufAdapter
                    }

                    fotoVerlaufAdapter.addAll(sisAnhang.datenLokaleIds.toList())
                    // Backend ids without a local copy become empty slots: 5 backend ids and 3
                    // local ids give 3 photos and 2 null placeholders, and a negative difference
                    // adds none.
                    val numberOfEmptyFotoViews = sisAnhang.datenBackendIds.size - sisAnhang.datenLokaleIds.size

                    repeat(numberOfEmptyFotoViews) {
                        fotoVerlaufAdapter.add(null)
                    }

                    mediPlanContainer.findViewById<ImageView>(R.id.iconAnhangVorhanden).setVisible(false)
                    mediPlanContainer.findViewById<ImageView>(R.id.bearbeitenButton).setVisible(false)

                    mediPlanContainer.setOnClickListener {
                        performItemClickAt(mediPlanContainer, position)
                    }

                    mediPlanContainer.findViewById<ImageFullHeightGridView>(R.id.fotoGridView).setOnSingleTapConfirmedListener {
                        performItemClickAt(mediPlanContainer, position)
                    }
                    mediPlanContainer.background = ContextCompat.getDrawable(context, getSelectableBackgroundId())
                    // Consumes the refresh request, so the next bind of this view to the same item
                    // skips the rebuild.
                    selectedIds.remove(itemId)
                }
                // remember which item the view was filled for
                mediPlanContainer.tag = itemId
            }
        }

        return mediPlanContainer
    }
}
