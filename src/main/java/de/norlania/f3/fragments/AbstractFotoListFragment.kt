/*
 * Shows the photos whose ids arrive in the fragment arguments in an AbsListView backed by a
 * PflegedokuFotoAdapter, with optional info label and text above the list. onViewCreated reads the
 * local ids and the backend ids, and hides the whole photo section when both are empty. It then
 * builds the adapter and calls refreshFotoList, which fills the adapter and sizes the list.
 * Subclasses choose the photo kind, which decides the ordering, and the intent that opens when an
 * item is clicked. refreshFotoList reads fotoView, so it must not run before onViewCreated has
 * assigned it.
 */
package de.norlania.f3.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import app.helpers.PhotoHelper.PhotoKind
import de.norlania.f3.adapter.fotos.FotoImageLoader
import de.norlania.f3.adapter.fotos.FotoViewHolder
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask
import de.norlania.f3.adapter.fotos.PflegedokuFotoAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId

/** Base fragment that lists the fotos given in its arguments. */
abstract class AbstractFotoListFragment protected constructor(title: String) : WizardStepFragment(title) {

    /**
     * Filled from the arguments, then extended by local ids resolved from backend ids; resolved
     * ids that are already present are skipped, so duplicates do not come from that step.
     */
    protected var fotoIds: MutableList<Long> = mutableListOf()
    private var backendIds: List<BackendId> = arrayListOf()

    private lateinit var fotoView: AbsListView
    private var fotoAdapter: PflegedokuFotoAdapter? = null

    protected abstract fun getFotoSourceType(): PhotoKind

    protected abstract fun buildDetailIntent(id: Long): Intent

    /**
     * Returns null when the core is not ready or has no message factory; the list then has no
     * adapter and refreshFotoList gives it a height of 0.
     */
    fun createFotoAdapter(): PflegedokuFotoAdapter? {
        val itemSize = resources.getDimensionPixelSize(R.dimen.foto_listitem_height)
        return NorlaniaApp.getCoreIfReady()?.getMessageFactory()?.let { messageFactory ->
            val loader: FotoImageLoader<Long> = LongIdFotoLoadTask.createLoader(messageFactory, true, itemSize)
            PflegedokuFotoAdapter(requireActivity(), loader, { view, id -> startActivity(buildDetailIntent(id)) }, getFotoSourceType(), true)
        }
    }

    /**
     * Returns early while detached; otherwise the adapter is cleared and refilled from fotoIds, so
     * repeated calls do not stack entries.
     */
    protected fun refreshFotoList() {
        val context = activity ?: return
        fotoAdapter?.clear()
        // MEDIPLAN fotos are added as given. Other kinds are sorted descending first.
        if (getFotoSourceType() == PhotoKind.MEDIPLAN_FOTO) {
            fotoAdapter?.addAll(fotoIds)
        } else {
            fotoAdapter?.addAll(fotoIds.sortedDescending())
        }

        val imageSize = FotoViewHolder.getImageSize(context)
        val thumbnailWidth = FotoViewHolder.getThumbnailWidth(context)
        val layoutParams = fotoView.layoutParams
        // The list gets a fixed height for all rows so it shows every photo without scrolling
        // itself, e.g. 3 photos, image size 100 and thumbnail width 40 give 3 × 140 = 420 px.
        layoutParams.height = (fotoAdapter?.count ?: 0) * (imageSize + thumbnailWidth)
        fotoView.layoutParams = layoutParams
    }

    override fun resetState() {
        // Nothing to do
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getLongArray(ARG_FOTO_LOKALE_IDS)?.let {
            fotoIds = it.toMutableList()
        }
        arguments?.getParcelableArray(ARG_FOTO_BACKEND_IDS)?.let {
            @Suppress("UNCHECKED_CAST")
            backendIds = it.toMutableList() as List<BackendId>
        }

        arguments?.getString(ARG_INFO_LABEL_TEXT)?.let {
            view.findViewById<TextView>(R.id.infoLabel).text = it
        }

        arguments?.getString(ARG_INFO_TEXT)?.let {
            view.findViewById<TextView>(R.id.infoText).text = it
        }

        fotoView = view.findViewById(R.id.fotoList)

        // Hide the foto views when there are no fotos to show.
        if (fotoIds.isEmpty() && backendIds.isEmpty()) {
            view.findViewById<View>(R.id.fotoDivider).visibility = View.GONE
            view.findViewById<TextView>(R.id.fotoTitle).visibility = View.GONE
            view.findViewById<View>(R.id.fotoSpacer).visibility = View.GONE
            fotoView.visibility = View.GONE
        }

        // If the backend ids don't match the local ids, resolve their local foto ids as well.
        if (fotoIds.size != backendIds.size) {
            for (backendId in backendIds) {
                NorlaniaApp.getCoreIfReady()?.getMessageFactory()?.getWundFoto(backendId)?.id()?.let {
                    if (!fotoIds.contains(it)) {
                        fotoIds.add(it)
                    }
                }
            }
        }

        // The adapter is created only after fotoIds is complete, because refreshFotoList reads the
        // final list.
        fotoAdapter = createFotoAdapter()
        fotoView.adapter = fotoAdapter

        refreshFotoList()
    }

    companion object {
        private const val ARG_FOTO_LOKALE_IDS = "ARG_FOTO_LOKALE_IDS"
        private const val ARG_FOTO_BACKEND_IDS = "ARG_FOTO_BACKEND_IDS"
        private const val ARG_INFO_LABEL_TEXT = "ARG_INFO_LABEL_TEXT"
        private const val ARG_INFO_TEXT = "ARG_INFO_TEXT"
    }
}
