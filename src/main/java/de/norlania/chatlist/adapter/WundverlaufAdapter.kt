/*
 * Binds wound-progress entries into list rows, showing creation info, a title, an unread badge, an
 * attachment icon, a grid of local photos and an edit button. Each row view keeps the id of the
 * entry it was last bound for in its tag. getView skips rebinding when a recycled view already
 * shows the same entry, unless addId has marked that id as pending. Clicks on the row, and single
 * taps on the photo grid of editable entries, are passed to the enclosing ListView as item clicks.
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

import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.adapter.fotos.GridFotoAdapter
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.view.ImageFullHeightGridView

import app.android.setVisible
import app.resources.ViewIds

class WundverlaufAdapter(context: Context) : ArrayAdapter<WundverlaufEintrag>(context, R.layout.list_item_foto_verlauf, R.id.title) {

    // IDs der Einträge, die beim nächsten getView neu gebunden werden sollen, auch wenn die View sie bereits zeigt.
    // Wird über addId(..) gefüllt und in getView nach dem Binden wieder entleert
    private val pending = ArrayList<Long?>()

    fun addId(id: Long) {
        pending.add(id)
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        val itemId = getItem(index)?.id()
        // A view whose tag is null is never reused, so a row last bound with a null item id is
        // inflated anew.
        val decorView = if (convertView != null && convertView.tag != null) convertView else View.inflate(context, R.layout.list_item_foto_verlauf, null)
        // Neu binden, wenn die View ein anderes Item zeigte oder das Item zum Neubinden vorgemerkt ist
        if (itemId != decorView.tag || itemId in pending) {
            val eintrag = getItem(index)
            if (eintrag != null) {
                val date = decorView.findViewById<TextView>(ViewIds.erstelltInfo)
                date.text = eintrag.erstelltInfo(context)
                val hasPdf = eintrag.pdfId != null
                val title = decorView.findViewById<TextView>(ViewIds.titel)
                val hasText = !eintrag.bemerkung.isNullOrBlank()
                // Example: a PDF with a blank remark gives the attachment string. A non-blank
                // remark is shown whenever present, even if a PDF exists.
                title.text = when {
                    hasPdf && !hasText -> context.getString(R.string.wunddoku_anhang)
                    hasText -> eintrag.bemerkung
                    else -> context.getString(R.string.wunddoku_wundverlauf)
                }
                val ungelesen = decorView.findViewById<View>(ViewIds.ungelesenBadge)
                ungelesen.setVisible(!eintrag.istGelesen())
                // A new grid adapter is made on every bind, so photos of the entry this view
                // showed before are not carried over.
                val adapter = GridFotoAdapter(context, true)
                val images = decorView.findViewById<ImageFullHeightGridView>(ViewIds.photoGrid)
                images.adapter = adapter
                adapter.addAll(eintrag.lokaleWundFotoIds.toList())
                // Backend photo ids count toward the icon, but only local ids are put into the
                // grid.
                val hasImages = eintrag.lokaleWundFotoIds.isNotEmpty() || eintrag.backendWundFotoIds.isNotEmpty()
                val photoIcon = decorView.findViewById<ImageView>(ViewIds.iconAnhangVorhanden)
                photoIcon.setVisible(hasImages || hasPdf)
                // When both photos and a PDF exist, the photo icon is shown.
                when {
                    hasImages -> photoIcon.setImageResource(R.drawable.icon_photo_library)
                    hasPdf -> photoIcon.setImageResource(R.drawable.icon_wundversorgung_pdf)
                }
                val editButton = decorView.findViewById<ImageView>(ViewIds.bearbeitenButton)
                val editable = eintrag.istEditierbar()
                // The button shows only if the context is a BildseiteActivity whose isPaused is
                // true; any other context hides it.
                val showEdit = editable && (context as? BildseiteActivity)?.isPaused == true
                editButton.setVisible(showEdit)
                val imageView: ImageFullHeightGridView = decorView.findViewById(ViewIds.photoGrid)
                imageView.setVisible(editable && eintrag.lokaleWundFotoIds.isNotEmpty())
                decorView.setOnClickListener {
                    decorView.performItemClick(index)
                }
                decorView.background = ContextCompat.getDrawable(context, selectableBackgroundId)
                if (editable) {
                    imageView.setOnSingleTapConfirmedListener { decorView.performItemClick(index) }
                } else {
                    imageView.setOnSingleTapConfirmedListener(null)
                }
                // remove drops a single occurrence, so an id added twice via addId stays pending
                // for one more bind.
                pending.remove(itemId)
            }
        }
        // Stored for the next getView on this view, which compares it with the entry's id to
        // decide whether to rebind.
        decorView.tag = itemId
        return decorView
    }

    private val selectableBackgroundId: Int
        get() {
            // Resolved from the theme each time it is read; nothing is cached.
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            return outValue.resourceId
        }

    // Leitet den Klick als Item-Klick an die umgebende ListView weiter
    private fun View.performItemClick(index: Int) {
        (parent as? ListView)?.run {
            performItemClick(this@performItemClick, index, getItemIdAtPosition(index))
        }
    }

}
