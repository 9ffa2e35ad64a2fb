/*
 * Shows one customer's Sammlungen in a ListView, with header rows on top, a footer that can reveal
 * closed (abgeschlossen) Sammlungen, and a button for starting a new one while the Bildseite
 * activity is paused. onViewCreated adds the headers, the optional archive footer, the adapter and
 * the item click handling, then fills the list through updateList. updateList rebuilds the adapter
 * from messageFactory.listSammlungenByKunde and leaves out closed entries until showArchived is
 * set. The start button first adds a screen-tall footer and scrolls, then opens a dialog. That
 * dialog's result calls updateList(true), which removes the footer again, so
 * addHeightFooterAndScroll must run before it.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import app.android.FragmentArgument
import app.android.setVisible
import app.android.toList
import app.resources.ViewIds
import de.norlania.chatlist.adapter.StrukturierteInformationsSammlungAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.KundenId
import de.norlania.f3.models.tiles.InformationsSammlungTiles
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.InlineButton

/**
 * Instances come from create, which sets kundenId; every list query in the fragment is keyed on
 * that id.
 */
class BildseiteInhaltSisFragment : ListHeaderFragment(AppTask.BILDSEITE) {

    private var kundenId: KundenId by FragmentArgument()

    /**
     * Assigned in onResume from the activity's tab strip, so getHeaderHeight only works once
     * onResume has run with a Bildseite activity present.
     */
    private lateinit var header: LinearLayout
    private lateinit var adapter: StrukturierteInformationsSammlungAdapter
    // we add a footer to the list that fills the complete screen height to allow smooth scrolling of the header
    private lateinit var additionalHeightFooter: View
    // footer to show the archived sammlungen, only added if there are any
    private var archiveFooter: View? = null
    // flag is set after user whants to show all archived sammlungen
    private var showArchived: Boolean = false

    override fun getScreenName(): String = "BildseiteInhaltSisFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bildseite_listview_with_gradient, container, false)
    }

    override fun getHeaderHeight(): Float = syncHeaderAndGradient(requireView().findViewById(ViewIds.listview), header)

    override fun getTabTitle(ctx: Context) = ctx.getString(R.string.bildseite_kachel_sis_titel)

    override fun onResume() {
        super.onResume()

        // If showArchived is already true, the footer is removed here again, because onViewCreated
        // adds it whenever closed Sammlungen exist, including when the view is rebuilt after the
        // user has already expanded the archive.
        if (showArchived) {
            requireView().findViewById<ListView>(ViewIds.listview).removeFooterView(archiveFooter)
        }

        getBildseiteActivity()?.let { activity ->
            val isBildseiteInsPause = activity.isPaused

            header = activity.findViewById(R.id.tab_strip_holder)

            // The start button is shown only while the activity reports isPaused, and its click
            // listener is attached only in that case.
            requireView().findViewById<View>(ViewIds.sammlungBeginnenButton).setVisible(isBildseiteInsPause)
            if (isBildseiteInsPause) {
                requireView().findViewById<InlineButton>(ViewIds.sammlungBeginnenButton).setOnClickListener {
                    // The tall footer is added before the dialog opens, so the header can scroll
                    // to its small height; the dialog result later removes this footer through
                    // updateList(true).
                    addHeightFooterAndScroll()

                    getBildseiteActivity()?.let {
                        val tileList = listOf(SisAnlegenFragment.factory.createForKunde(kundenId))
                        it.showTabsDialog(tileList, "SammlungAnlegenDialog", true, false, true, object : MultiStepDialogFragment.ResultListener {
                            override fun onResult(success: Boolean, bundle: Bundle?) {
                                // Runs for both success and failure: the footer is dropped, the
                                // list is reloaded and scrolled back to the top.
                                updateList(true)
                                requireView().findViewById<ListView>(ViewIds.listview).smoothScrollToPositionFromTop(0, 0, 0)
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = StrukturierteInformationsSammlungAdapter(view.context)

        // Two kinds of header go on the list, this one and list_header_sis; headerViewsCount
        // counts them all when clicks are mapped to adapter items.
        addListHeader(requireView().findViewById(ViewIds.listview), true)
        val inflater = LayoutInflater.from(context)

        requireView().findViewById<ListView>(ViewIds.listview).addHeaderView(
                inflater.inflate(R.layout.list_header_sis, requireView().findViewById(ViewIds.listview), false), null, false
        )

        // add footer if there are old sammlungen
        val core = NorlaniaApp.getCoreIfReady()
        core?.messageFactory?.run {
            val sammlungen = listSammlungenByKunde(kundenId)
            // count archived elemtents
            var archivedSis = 0
            if (!sammlungen.isEmpty()) {
                sammlungen.forEach { if (it.abgeschlossen) archivedSis++ }
            }

            // The footer is added only when at least one Sammlung is closed. Clicking it removes
            // the footer, sets showArchived and rebuilds the list with closed entries included.
            if (archivedSis > 0) {
                archiveFooter = inflater.inflate(R.layout.list_footer_sis_archivierte_sammlungen, requireView().findViewById(ViewIds.listview), false)
                requireView().findViewById<ListView>(ViewIds.listview).addFooterView(archiveFooter, null, false)
                archiveFooter?.findViewById<ConstraintLayout>(ViewIds.archivedSammlungenLayout)?.setOnClickListener {
                    requireView().findViewById<ListView>(ViewIds.listview).removeFooterView(archiveFooter)
                    showArchived = true
                    updateList(false)
                }
            }
        }

        requireView().findViewById<ListView>(ViewIds.listview).adapter = adapter
        requireView().findViewById<ListView>(ViewIds.listview).setOnItemClickListener { _, _, position, _ ->
            // the headers do not count as index
            val item = adapter.getItem(position - requireView().findViewById<ListView>(ViewIds.listview).headerViewsCount)
            item?.sammlung?.let { sammlung ->
                getBildseiteActivity()?.findFragment(BildseiteRahmenTabFragment::class.java)?.openAsSecondLayer(InformationsSammlungTiles(sammlung))
            }
        }

        updateList(false)
        requireView().findViewById<ListView>(ViewIds.listview).smoothScrollToPositionFromTop(0, 0, 0)
    }

    /**
     * Example: a header difference of 200 px with 50 px already scrolled gives a 150 px scroll,
     * while 250 px already scrolled gives max(-50, 0) = 0, so no scroll.
     */
    private fun addHeightFooterAndScroll() {
        // Returns without doing anything if the fragment has no context.
        val activity = context ?: return

        val headerDifferenceHeight = (resources.getDimension(R.dimen.desktop_header_height)
                - resources.getDimension(R.dimen.desktop_header_height_small)).toInt()

        val inflater = LayoutInflater.from(activity)
        additionalHeightFooter = inflater.inflate(R.layout.list_footer_empty_view, requireView().findViewById(ViewIds.listview), false)
        val params = additionalHeightFooter.layoutParams
        // A footer as tall as the display guarantees there is enough content below for the header
        // to collapse, even when the list is short.
        params.height = activity.resources.displayMetrics.heightPixels
        additionalHeightFooter.layoutParams = params

        requireView().findViewById<ListView>(ViewIds.listview).isVerticalScrollBarEnabled = false
        requireView().findViewById<ListView>(ViewIds.listview).addFooterView(additionalHeightFooter)
        // use scrollby to have an animation effect
        val firstChild = requireView().findViewById<ListView>(ViewIds.listview).getChildAt(0)
        // Estimates the scroll offset by treating every row as tall as the first visible child.
        // Example: height 100, firstVisiblePosition 3 and top -20 give 300 - (-20) = 320.
        val firstChildScrollAmountYAxis = firstChild.height * requireView().findViewById<ListView>(ViewIds.listview).firstVisiblePosition
        val currentScrollAmount = firstChildScrollAmountYAxis - firstChild.top

        requireView().findViewById<ListView>(ViewIds.listview).smoothScrollBy(Math.max(headerDifferenceHeight - currentScrollAmount, 0), 0)
    }

    private fun updateList(removeBottomSpace: Boolean) {
        if (removeBottomSpace) {
            requireView().findViewById<ListView>(ViewIds.listview).removeFooterView(additionalHeightFooter)
            requireView().findViewById<ListView>(ViewIds.listview).isVerticalScrollBarEnabled = true
        }

        NorlaniaApp.getCoreIfReady()?.messageFactory?.run {
            var itemsToAdd = listSammlungenByKunde(kundenId).map { StrukturierteInformationsSammlungAdapter.Item(it, null) }

            if (!showArchived) {
                // The !! holds because every item built just above carries a sammlung.
                itemsToAdd = itemsToAdd.filter { !it.sammlung!!.abgeschlossen }
            }

            // check if the items changed
            val existingAdapterItems = adapter.toList()
            // The adapter is left alone when the new item list equals the current one, so an
            // unchanged list is not redrawn.
            if (existingAdapterItems != itemsToAdd) {
                // Change notifications are held back during clear, addAll, add and sort, and a
                // single notifyDataSetChanged goes out at the end.
                adapter.setNotifyOnChange(false)
                adapter.clear()
                adapter.addAll(itemsToAdd)
                if (showArchived) {
                    // count archived elements
                    var archivedSis = 0
                    if (!itemsToAdd.isEmpty()) {
                        itemsToAdd.forEach {
                            if (it.sammlung?.abgeschlossen == true) {
                                archivedSis++
                            }
                        }
                    }

                    // only add the archive headline if needed
                    if (archivedSis > 0) {
                        // The headline is an item with a null sammlung. Its place among the
                        // entries comes from ItemComparator in the sort below.
                        adapter.add(StrukturierteInformationsSammlungAdapter.Item(null, getString(R.string.bildseite_sis_archive_headline)))
                    }
                }

                adapter.sort(StrukturierteInformationsSammlungAdapter.ItemComparator())
                adapter.notifyDataSetChanged()
            }
        }

        // Show/hide text 'no content'
        requireView().findViewById<View>(ViewIds.emptyStateText).setVisible(requireView().findViewById<ListView>(ViewIds.listview).adapter.isEmpty)
    }

    companion object {

        /**
         * The only place kundenId is set; a fragment built any other way has no customer id.
         */
        fun create(kid: KundenId): BildseiteInhaltSisFragment {
            val fragment = BildseiteInhaltSisFragment()
            fragment.kundenId = kid
            return fragment
        }

    }
}
