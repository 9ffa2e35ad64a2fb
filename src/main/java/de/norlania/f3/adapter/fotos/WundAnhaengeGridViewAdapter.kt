/*
 * Shows a wound's attachments in a RecyclerView as a status row, headlines, PDF links and photo
 * tiles, built on the BildseiteAdapter base. Callers append rows with addHeadline, addPdfs and
 * addPhotos to one list, which starts with an all-null row created at construction.
 * getItemViewType picks each row's view type from whichever of photo, pdf or headline is set, and
 * getSpanSize sizes rows from that type. Binding a photo or PDF row starts an asynchronous load
 * through the fragment helper, and its callbacks fill the recycled holder. Setting loadingState
 * rebinds the status row, which shows a spinner, an error with a retry button wired to
 * setOnRetryListener, or an empty-state text.
 */
package de.norlania.f3.adapter.fotos

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.android.setVisible
import app.text.DateFormatKt
import com.bumptech.glide.Glide
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.PhotoListFragment
import de.norlania.f3.fragments.WundversorgungPdfFragment
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.ui.PhotoUrl
import de.norlania.f3.view.BildseiteRecyclerView
import de.norlania.f3.view.BildseiteRecyclerView.BildseiteAdapter.Item.Kind
import de.norlania.lib.view.CircularProgressIndicator
import java.util.Date

/**
 * Adapter whose rows all come from the single items list; the fragment supplies strings, the
 * hosting activity and the fragment helper used for loading.
 */
@Suppress("UNNECESSARY_SAFE_CALL", "UncheckedCast")
class WundAnhaengeGridViewAdapter(
    private val fragment: Fragment,
    context: Context
) : BildseiteRecyclerView.BildseiteAdapter<WundAnhaengeGridViewAdapter.Item>() {

    /**
     * Drives what the status row shows; it is read only when that row is bound.
     */
    enum class LoadingState {
        LOADING,
        ERROR,
        SUCCESS
    }

    /**
     * One row of the list; at most one of photo, pdf or headline is expected to be set, and if
     * several are, getItemViewType takes the first in that order.
     */
    class Item(
        val photo: PhotoUrl?,
        val pdf: PdfEntry?,
        val headline: String?,
        private val type: Kind = Kind.DATA
    ) : BildseiteRecyclerView.BildseiteAdapter.Item() {
        override fun getKind(): Kind = type

        /**
         * Two items are equal only when all three payload fields and the kind match, so rows with
         * all-null fields but different kinds stay distinct.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Item

            if (photo != other.photo) return false
            if (pdf != other.pdf) return false
            if (headline != other.headline) return false
            return getKind() == other.getKind()
        }

        override fun hashCode(): Int {
            // Combines the same four fields that equals compares, with null fields counted as 0,
            // so equal items always hash alike.
            var result = photo?.hashCode() ?: 0
            result = 31 * result + (pdf?.hashCode() ?: 0)
            result = 31 * result + (headline?.hashCode() ?: 0)
            result = 31 * result + getKind().hashCode()
            return result
        }

        override fun toString(): String =
            "Item(wundFotoURL=$photo, pdf=$pdf, headline=$headline, type=${getKind()})"
    }

    /**
     * A PDF row's payload; time is a millisecond timestamp passed to Date when bound, and a null
     * time hides the subtitle.
     */
    data class PdfEntry(
        val pdfId: BackendId,
        val title: String?,
        val time: Long?
    ) {
        override fun toString(): String = "PdfIdWithTitleAndTime(id=$pdfId, titel=$title, zeit=$time)"
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Backing list for every row, which the base class also reaches through getItems().
     */
    private val items = ArrayList<Item>()

    override fun getItems(): MutableList<Item> = items

    /**
     * Supplies the Bildseite header row that the base class renders itself in the else branches
     * below.
     */
    override fun createHeaderItem(): Item =
        Item(null, null, null, type = Kind.BILDSEITE_HEADER)

    /**
     * All-null status row that is always at index 0 because init adds it before any add call.
     */
    private val headerItem = Item(null, null, null, type = Kind.LIST_HEADER)

    // Refreshes the row that shows the loading state
    var loadingState = LoadingState.LOADING
        set(value) {
            field = value
            // Locates the status row as the first non-Bildseite-header item with no payload, for
            // example the item added in init, and rebinds only that position; if none matches,
            // nothing is refreshed.
            items.firstOrNull { !it.isBildseiteHeader && it.photo == null && it.headline == null && it.pdf == null }
                ?.let { notifyItemChanged(items.indexOf(it)) }
        }

    private var onRetryListener: (() -> Unit)? = null

    init {
        items.add(headerItem)
    }

    /**
     * Appends without notifying the RecyclerView, as do addPdfs and addPhotos; the new rows appear
     * once the adapter is refreshed.
     */
    fun addHeadline(headline: String) {
        items.add(Item(null, null, headline))
    }

    fun addPdfs(pdfIdsMitTitel: HashMap<BackendId, String>) {
        // Newest PDFs first
        val pdfItem = pdfIdsMitTitel.map {
            // Each PDF's time comes from the matching wound history entry; if the core isn't ready
            // or no entry is found, time is null.
            Item(null, PdfEntry(it.key, it.value, NorlaniaApp.getCoreIfReady()?.messageFactory?.findWundverlaufByPdf(it.key)?.zeit), null)
        }.sortedByDescending { it.pdf?.time }
        // sortedByDescending places null times last, e.g. times 100, null and 300 become 300, 100,
        // null; equal times keep the map's iteration order.
        items.addAll(pdfItem)
    }

    fun addPhotos(urls: List<PhotoUrl>) {
        items.addAll(urls.map { Item(it, null, null) })
    }

    /**
     * Photos take one span and every other row takes three, so a headline or PDF row is as wide as
     * three photo tiles side by side.
     */
    fun getSpanSize(position: Int): Int = when (getItemViewType(position)) {
        PHOTO_ITEM_VIEW_TYPE -> 1
        else -> 3
    }

    fun setOnRetryListener(listener: () -> Unit) {
        onRetryListener = listener
    }

    /**
     * Checks are ordered so that a payload field wins over the header flag; an item with nothing
     * set and no header flag becomes the status row.
     */
    override fun getItemViewType(position: Int): Int = items[position].run {
        when {
            photo != null -> PHOTO_ITEM_VIEW_TYPE
            pdf != null -> PDF_ITEM_VIEW_TYPE
            headline != null -> SUBHEADLINE_ITEM_VIEW_TYPE
            isBildseiteHeader -> super.getItemViewType(position)
            else -> LOADING_STATE_VIEW_TYPE
        }
    }


    /**
     * Holders are reused across positions, so each branch first resets every view it may have
     * changed during an earlier bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder.itemViewType) {
            PHOTO_ITEM_VIEW_TYPE -> {
                holder as PhotoViewHolder
                holder.progressIndicator.setVisible(true)
                holder.progressIndicator.showLoading()
                // Cancels any Glide request and click listener left from the holder's previous
                // item, so a late image or a stale click can't reach this row.
                Glide.with(holder.imageView.context).clear(holder.imageView)
                holder.imageView.setOnClickListener(null)

                val fragmentHelper = NorlaniaApp.getFragmentHelper(fragment)
                // Both callbacks may run after the holder has been recycled; isBoundTo drops the
                // result if the holder now shows a different item.
                fragmentHelper?.loadWoundPhoto(
                    item.photo!!,
                    { wundFoto ->
                        if (!isBoundTo(holder, item)) return@loadWoundPhoto
                        holder.progressIndicator.setVisible(false)
                        Glide
                            .with(holder.progressIndicator.context)
                            .asBitmap()
                            .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                            .dontAnimate()
                            .load(wundFoto.bilddaten())
                            .into(holder.imageView)

                        // The click opens the detail list only for photos with an id; without one
                        // the tile stays inert.
                        holder.imageView.setOnClickListener {
                            val id = wundFoto.id()
                            if (id != null) {
                                fragment.activity?.let { activity ->
                                    activity.startActivity(
                                        PhotoListFragment.Companion.createIntent(
                                            holder.progressIndicator.context,
                                            id,
                                            wundFoto.kid(),
                                            fragment.getString(R.string.wunddoku_verlauf_detailansicht),
                                            false
                                        )
                                    )
                                }
                            }
                        }
                    },
                    {
                        if (!isBoundTo(holder, item)) return@loadWoundPhoto
                        holder.progressIndicator.setVisible(true)
                        holder.progressIndicator.showError()
                    }
                )
            }
            PDF_ITEM_VIEW_TYPE -> {
                holder as PdfViewHolder
                // Undoes the hiding done by an earlier failure callback on this recycled holder.
                holder.subtitleView.setVisible(true)
                holder.divider.setVisible(true)
                holder.pdfButton.setVisible(true)

                item.pdf?.let { pdf ->
                    holder.titleView.text = if (pdf.title.isNullOrBlank()) fragment.getString(R.string.wundversorgung_verordnung) else pdf.title
                    if (pdf.time != null)
                        holder.subtitleView.text = fragment.getString(R.string.wundversorgung_hochgeladen_am, DateFormatKt.formatDate(Date(pdf.time)))
                    else
                        holder.subtitleView.setVisible(false)

                    val fragmentHelper = NorlaniaApp.getFragmentHelper(fragment)
                    // The open-PDF click handler is installed only after the PDF loads; on failure
                    // the row shows an error text instead of the subtitle, divider and button.
                    fragmentHelper?.loadWoundSupplyPdf(
                        pdfId = pdf.pdfId,
                        successCallback = {
                            holder.pdfButton.setOnClickListener {
                                // The PDF fragment receives the id under ARG_PDF_ID inside an
                                // in-app activity, and the transition animation is applied right
                                // after startActivity.
                                val bundle = Bundle().apply {
                                    putParcelable("ARG_PDF_ID", pdf.pdfId)
                                }
                                fragment.activity?.let {
                                    it.startActivity(
                                        AppInAppActivity.createIntent(
                                            it,
                                            WundversorgungPdfFragment::class.java.name,
                                            bundle
                                        )
                                    )
                                    it.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
                                }
                            }
                        },
                        failureCallback = {
                            holder.titleView.text = fragment.getString(R.string.lade_daten_laden_fehlgeschlagen)
                            holder.subtitleView.setVisible(false)
                            holder.divider.setVisible(false)
                            holder.pdfButton.setVisible(false)
                        }
                    )
                }
            }
            SUBHEADLINE_ITEM_VIEW_TYPE -> {
                holder as SubheadlineViewHolder
                holder.headlineView.text = item.headline
            }
            LOADING_STATE_VIEW_TYPE -> {
                holder as HeaderViewHolder

                // LOADING and ERROR fall through to hiding the empty-state text below; SUCCESS
                // returns early because it sets that text's visibility itself.
                when (loadingState) {
                    LoadingState.LOADING -> {
                        holder.progressIndicator.showLoading()
                        holder.progressIndicator.setVisible(true)
                        holder.messageView.setVisible(true)
                        holder.messageView.text = fragment.getString(R.string.wunddoku_anhaenge_laden)
                        holder.retryButton.setVisible(false)
                    }
                    LoadingState.ERROR -> {
                        holder.progressIndicator.showError()
                        holder.progressIndicator.setVisible(true)
                        holder.messageView.setVisible(true)
                        holder.messageView.text = fragment.getString(R.string.lade_daten_laden_fehlgeschlagen)
                        holder.retryButton.setVisible(true)
                        // Retry only calls the listener; moving back to LOADING and reloading is
                        // up to that listener.
                        holder.retryButton.setOnClickListener { onRetryListener?.invoke() }
                    }
                    LoadingState.SUCCESS -> {
                        holder.progressIndicator.showSuccess()
                        holder.progressIndicator.setVisible(false)
                        holder.messageView.setVisible(false)
                        holder.retryButton.setVisible(false)
                        // Once loading succeeded, the empty-state text is shown only when
                        // hasNoData() reports no attachment rows.
                        holder.emptyStateText.setVisible(hasNoData())
                        return
                    }
                }

                holder.emptyStateText.setVisible(false)
            }
            else -> {
                // Types not handled here, such as the Bildseite header, are bound by the base
                // class.
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Compares by identity with the item at the holder's current position; a holder that has been
     * removed yields an invalid position, getOrNull returns null and the check fails.
     */
    private fun isBoundTo(holder: RecyclerView.ViewHolder, item: Item): Boolean =
        items.getOrNull(holder.adapterPosition) === item

    /**
     * Each custom view type gets its own layout; any other type goes to the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PHOTO_ITEM_VIEW_TYPE -> PhotoViewHolder(inflater.inflate(R.layout.list_item_grid_photo_with_spacing, parent, false))
            PDF_ITEM_VIEW_TYPE -> PdfViewHolder(inflater.inflate(R.layout.list_item_pdf_link, parent, false))
            SUBHEADLINE_ITEM_VIEW_TYPE -> SubheadlineViewHolder(inflater.inflate(R.layout.list_item_subheadline, parent, false))
            LOADING_STATE_VIEW_TYPE -> HeaderViewHolder(inflater.inflate(R.layout.list_item_wunden_anhaenge_header, parent, false))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Square photo tile with a progress indicator over it, used while loading and on error.
     */
    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressIndicator = view.findViewById<CircularProgressIndicator>(R.id.progress)
        val imageView = view.findViewById<ImageView>(R.id.photo)
    }

    /**
     * Row with title, upload date, divider and open button for one PDF.
     */
    class PdfViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.title)
        val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        val divider = view.findViewById<View>(R.id.divider)
        val pdfButton = view.findViewById<ImageView>(R.id.pdfButton)
    }

    class SubheadlineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headlineView = view.findViewById<TextView>(R.id.subheadline)
    }

    /**
     * Holder for the status row, despite its name; it carries the spinner, message, retry button
     * and empty-state text.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val progressIndicator = view.findViewById<CircularProgressIndicator>(R.id.cpi)
        val messageView = view.findViewById<TextView>(R.id.cpiMessage)
        val retryButton = view.findViewById<TextView>(R.id.retryButton)
        val emptyStateText = view.findViewById<TextView>(R.id.emptyStateText)
    }

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders;
     * only PHOTO_ITEM_VIEW_TYPE gets a span of one.
     */
    companion object {
        private const val PHOTO_ITEM_VIEW_TYPE = 0
        private const val PDF_ITEM_VIEW_TYPE = 1
        private const val SUBHEADLINE_ITEM_VIEW_TYPE = 2
        private const val LOADING_STATE_VIEW_TYPE = 3
    }
}
