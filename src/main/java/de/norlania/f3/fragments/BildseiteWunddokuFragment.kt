/*
 * Lists one customer's wounds on a tab page and lets the user start documenting a new wound.
 * onViewCreated builds the list with its headers, the adapter and an optional footer for archived
 * wounds. onResume shows the add button and attaches AddWundeClickListener, which scrolls the list
 * and launches the photo camera with request code 1. When that result comes back, onActivityResult
 * opens a wizard dialog and refreshes the list once it closes. The archivedShown flag is shared by
 * these paths and decides whether archived wounds appear in the list.
 */
package de.norlania.f3.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.android.FragmentArgument
import app.android.setVisible
import app.android.toList
import app.helpers.WundeChecks
import app.resources.ViewIds
import app.core.AppSettings
import de.norlania.core.app.Config
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.chatlist.adapter.WundeListAdapter
import de.norlania.state.app.AppTask
import de.norlania.f3.app.BaseActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.tiles.CustomerWoundTile
import de.norlania.lib.view.InlineButton
import java.lang.ref.WeakReference
import kotlin.math.max

class BildseiteWunddokuFragment : ListHeaderFragment(AppTask.BILDSEITE) {

    private var kunde: Kunde by FragmentArgument()

    /**
     * Once true, it stays true for the fragment's lifetime; it is set by the footer click or by
     * any archived wound that has unread entries.
     */
    private var archivedShown = false
    /**
     * Assigned only in onResume, so getHeaderHeight must not run before the first onResume.
     */
    private lateinit var header: LinearLayout

    private lateinit var adapter: WundeListAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is used by AddWundeClickListener to take a wound photo.
        when (requestCode) {
            // Results with RESULT_OK and a non-null intent open the wizard; any other result only
            // undoes the list padding that scrollToBottom added.
            1 -> when (resultCode) {
                Activity.RESULT_OK -> data?.let { intent ->
                    val fotoId = intent.getLongExtra("EXTRA_FOTO_ID", 0L)
                    // The five base steps always come first: photo, wound type, body region,
                    // position and size.
                    val fragments = arrayListOf<WizardStepFragment>(
                            FotoListFragment.Companion.newInstance(fotoId, kunde),
                            WundartWaehlenFragment.Companion.create(),
                            WunddokuKoerperregionWaehlenFragment.Companion.create(),
                            WunddokuWundpositionWaehlenFragment.Companion.create(),
                            WundgroesseEingabeFragment.newInstance(kunde.kundenId)
                    )
                    // The expert setting appends five more steps, and the woundCare setting adds a
                    // sixth. That gives 5, 10 or 11 steps in total.
                    val expertPrefsEnabled = Config.getBooleanWithDefault(AppSettings.woundDocExpertStandard)
                    if (expertPrefsEnabled) {
                        val kid = kunde.kid
                        // This is non-null only when the customer is a NeuErfassterKunde;
                        // otherwise the last steps receive null.
                        val wundIdStr = (kunde as? NeuErfassterKunde)?.kundenId?.localId?.toString()
                        fragments.addAll(listOf(
                                WundgrundFragment.newInstance(),
                                ExsudatFragment.newInstance(),
                                WoundEdgeFragment.create(),
                                WundumgebungFragment.create(),
                                WundbeschreibungFragment.newInstance(kid, wundIdStr)))
                        if (NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.woundCare)) {
                            fragments.add(
                                WundversorgungFragment.newInstance(null, kid, wundIdStr))
                        }
                    }
                    // The callback runs when the dialog closes. It removes the padding footer,
                    // scrolls back to the top and reloads the wounds, so a newly saved wound
                    // appears.
                    getBildseiteActivity()?.showTabsDialog(fragments, "WundeAnlegenDialog", true, false, true) { _, _ ->
                        view?.findViewById<ListView>(ViewIds.listview)?.removeFooterView(activity?.findViewById<View>(R.id.footerRoot))
                        view?.findViewById<ListView>(ViewIds.listview)?.smoothScrollToPositionFromTop(0,0,0)
                        updateList()
                    }
                }

                else -> {
                    view!!.findViewById<ListView>(ViewIds.listview).removeFooterView(activity?.findViewById<View>(R.id.footerRoot))
                    view!!.findViewById<ListView>(ViewIds.listview).smoothScrollToPositionFromTop(0,0,0)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bildseite_listview_with_gradient, container, false)
    }

    override fun onResume() {
        super.onResume()
        getBildseiteActivity()?.let { bildseite ->
            val anlegenMoeglich = bildseite.isPaused

            view?.findViewById<View>(ViewIds.wundfoto_aufnehmen)!!.setVisible(anlegenMoeglich)
            header = bildseite.findViewById(R.id.tab_strip_holder)

            updateList()

            view?.findViewById<InlineButton>(ViewIds.wundfoto_aufnehmen)?.setVisible(WundeChecks.INSTANCE.hasWundarten() && anlegenMoeglich)

            // Only the wording is chosen here; whether the empty text is visible is decided at the
            // end of updateList.
            if (adapter.isEmpty) {
                view?.findViewById<TextView>(ViewIds.keine_wunden_text)?.apply {
                    if (anlegenMoeglich) {
                        setText(R.string.wunddoku_bildseite_keine_wunden_laufend)
                    } else {
                        setText(R.string.wunddoku_bildseite_keine_wunden_nicht_laufend)
                    }
                }
            }

            if (anlegenMoeglich) {
                view?.findViewById<InlineButton>(ViewIds.wundfoto_aufnehmen)!!.apply {
                    setText(getString(R.string.wunddoku_neue_wunde))
                    // The listener gets the list itself so that it can add a footer and scroll
                    // before the camera opens.
                    setOnClickListener(AddWundeClickListener(bildseite, kunde, this@BildseiteWunddokuFragment.view?.findViewById<ListView>(ViewIds.listview)!!, this@BildseiteWunddokuFragment.context))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before updateList or onResume use it.
        adapter = WundeListAdapter(view.context)

        addListHeader(view.findViewById<ListView>(ViewIds.listview), true)

        val inflater = LayoutInflater.from(context)
        // This second header is added as not selectable, so tapping it does not go through
        // onWundeItemClick's item lookup.
        val headerView = LayoutInflater.from(inflater.context).inflate(R.layout.list_header_wundfotos, view.findViewById<ViewGroup>(ViewIds.listview), false)
        view.findViewById<ListView>(ViewIds.listview).addHeaderView(headerView, null, false)

        val footerLayoutResource = R.layout.list_footer_pflegedoku_archivierte_eintraege
        if (NorlaniaApp.getInstance().isCoreInitialized) {
            val wunden = NorlaniaApp.getInstance().getCore().getMessageFactory().listWundenByKunde(kunde.kundenId)
            // If any archived wound has unread entries, archived wounds are shown at once and no
            // footer is needed.
            archivedShown = wunden.any { it.istArchiviert() && it.hatUngeleseneEinträge() }
            // The "show archived" footer appears only when archived wounds exist but are still
            // hidden.
            if (wunden.count { it.istArchiviert() } > 0 && !archivedShown) {
                val footerView = inflater.inflate(footerLayoutResource, view.findViewById<ViewGroup>(ViewIds.listview), false) as ConstraintLayout
                view.findViewById<ListView>(ViewIds.listview).let { listView ->
                    listView.addFooterView(footerView)
                    footerView.findViewById<TextView>(ViewIds.archivierte_eintraege_text).setText(R.string.wunddoku_archivierte_wunden_einblenden)
                    footerView.findViewById<ConstraintLayout>(ViewIds.archivierte_eintraege_button).setOnClickListener { v -> showArchivedWunden(footerView, v) }
                }
            }
        }

        view.findViewById<ListView>(ViewIds.listview).adapter = adapter
        view.findViewById<ListView>(ViewIds.listview).onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id -> onWundeItemClick(parent, v, position, id) }

        updateList()
    }

    private fun showArchivedWunden(footerView: ConstraintLayout, v: View) {
        // After the footer is removed, it is not added again for this view, because archivedShown
        // stays true.
        view!!.findViewById<ListView>(ViewIds.listview).removeFooterView(footerView)
        archivedShown = true
        updateList()
    }

    private fun onWundeItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        // List positions include header rows. For example, with 2 headers a tap at position 3 maps
        // to adapter item 1. Caption rows have a null wunde and are ignored.
        val headerCount = view!!.findViewById<ListView>(ViewIds.listview).headerViewsCount
        adapter.getItem(position - headerCount)?.wunde?.let { wunde ->
            getBildseiteActivity()?.findFragment(BildseiteRahmenTabFragment::class.java)?.openAsSecondLayer(CustomerWoundTile(kunde, wunde))
        }
    }

    private fun updateList() {
        if (NorlaniaApp.getInstance().isCoreInitialized) {
            val wunden = NorlaniaApp.getInstance().getCore().getMessageFactory().listWundenByKunde(kunde.kundenId)
            // This check only ever switches the flag on; it never hides archived wounds that are
            // already shown.
            if (!archivedShown) {
                archivedShown = wunden.any { it.istArchiviert() && it.hatUngeleseneEinträge() }
            }
            if (!archivedShown) {
                // This mutates the list returned by listWundenByKunde, so that list must be
                // mutable.
                wunden.removeAll { it.istArchiviert() }
            }
            val menuItems = ArrayList<WundeListAdapter.Item>(wunden.size)
            for (wunde in wunden) {
                menuItems.add(WundeListAdapter.Item(wunde, null))
            }
            if (adapter.toList() != wunden) {
                // Notifications are paused so that clear, add, sort and insert cause one redraw
                // via notifyDataSetChanged.
                adapter.setNotifyOnChange(false)
                adapter.clear()
                adapter.addAll(menuItems)
                if (archivedShown) {
                    // The archive caption is added before sorting, so
                    // WundeListAdapter.WundeComparator decides where it goes.
                    if (menuItems.count { it.wunde?.istArchiviert() ?: false } > 0) {
                        adapter.add(WundeListAdapter.Item(null, adapter.context.getString(R.string.wunddoku_archivierte_wunden)))
                    }
                }
                adapter.sort(WundeListAdapter.WundeComparator())
                // The caption for wounds still under observation is inserted after sorting, so it
                // is always row 0. For example, 2 active and 1 shown archived wound give 5 rows:
                // caption, then the 3 wounds and the archive caption in comparator order.
                if (menuItems.count { (it.wunde?.istArchiviert() == false) } > 0) {
                    adapter.insert(WundeListAdapter.Item(null, adapter.context.getString(R.string.wunddoku_zu_beobachtende_Wunden)), 0)
                }
                adapter.notifyDataSetChanged()
            }
        }
        // This runs even when the core is not initialized, so the empty text then reflects
        // whatever the adapter already held.
        view?.findViewById<TextView>(ViewIds.keine_wunden_text)?.setVisible(adapter.isEmpty)
    }

    override fun getScreenName() = "BildseiteInhaltWunddokuFragment"

    override fun getHeaderHeight(): Float {
        // This depends on header having been assigned in onResume.
        return syncHeaderAndGradient(view?.findViewById<ListView>(ViewIds.listview), header)
    }

    override fun getTabTitle(ctx: Context): String = ctx.getString(R.string.bildseite_kachel_wunddoku_titel)

    private class AddWundeClickListener(norlaniaActivity: BaseActivity, private val kunde: Kunde, private val listView: ListView, private val context: Context?) : View.OnClickListener {

        // The activity is held weakly; if it is gone, onClick still scrolls but launches nothing.
        private val activityRef: WeakReference<BaseActivity> = WeakReference(norlaniaActivity)

        private fun scrollToBottom() {
            context?.let {
                val headerHeight = (it.resources.getDimension(R.dimen.desktop_header_height) - it.resources.getDimension(R.dimen.desktop_header_height_small)).toInt()
                val view = LayoutInflater.from(it).inflate(R.layout.list_footer_empty_view, listView, false)
                // The footer is one screen tall, so the list can scroll its first rows under the
                // tab bar even when it has few items.
                view.layoutParams = (view.layoutParams.apply { height = it.resources.displayMetrics.heightPixels })
                listView.apply {
                    isVerticalScrollBarEnabled = false
                    addFooterView(view)
                    val firstListItem = getChildAt(0)
                    // This estimates the pixels already scrolled, assuming every row is as tall as
                    // the first visible one. For example, top -30 at position 0 gives 30.
                    val scrollUnderTabbar = -firstListItem.top + firstVisiblePosition * firstListItem.height
                    // The list scrolls only the rest of the header difference. With headerHeight
                    // 120 and 30 already scrolled, it moves 90; if the list has already scrolled
                    // past that, max clamps the distance to 0.
                    smoothScrollBy(max(headerHeight - scrollUnderTabbar, 0), 0)
                }
            }
        }

        override fun onClick(v: View) {
            scrollToBottom()
            activityRef.get()?.let { norlaniaActivity ->
                norlaniaActivity.startActivityForResult(
                        AppInAppActivity.createIntent(norlaniaActivity, WundfotoKameraFragment::class.java.name, Bundle().apply {
                            putParcelable("ARG_KUNDE", kunde)
                        }),
                        1)
                norlaniaActivity.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
            }
        }
    }

    companion object {
        fun newInstance(kunde: Kunde): BildseiteWunddokuFragment {
            val fragment = BildseiteWunddokuFragment()
            // The customer is set through the FragmentArgument delegate right after construction,
            // before any lifecycle method reads it.
            fragment.kunde = kunde
            return fragment
        }
    }

}
