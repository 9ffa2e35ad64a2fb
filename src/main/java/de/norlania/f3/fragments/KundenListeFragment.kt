/*
 * Shows a searchable list of customers (Kunde) and sends each item action to another screen: a
 * phone submenu fragment, the customer file activity, planning edit or an immediate start on the
 * kiosk host, or a time-for-customer fragment. setKundenList turns a raw list into search result
 * items and records whether a list was given at all. The ZEIT_FÜR_KUNDEN action sets a flag that
 * is saved with the instance state and consumed in onResume, which then pops one back stack entry.
 * Subclasses create instances through createWithArgs, which stores the list config and the
 * override flag in the arguments that onCreate and onAction read back.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import app.helpers.ActionBarStyler
import app.helpers.DienstaenderungHelper
import app.helpers.ListConfig
import de.norlania.f3.activities.BildseiteKundenakteActivity
import de.norlania.f3.activities.KioskActivity
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.chatlist.adapter.SearchResultItem
import de.norlania.chatlist.adapter.SearchableListAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.ListeMitSucheFragment.ActionType.*
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Taetigkeit

abstract class KundenListeFragment : ListeMitSucheFragment<Kunde>(AppTask.KEIN_TASK) {

    // ================
    // | Data & UI    |
    // ================

    override fun getEmptyText(): String = getString(R.string.allgemein_keine_kunden_vorhanden)

    // ===================
    // | Data Management |
    // ===================

    override fun isDataLoaded() = _hasList

    /**
     * An empty list still counts as loaded; only a null list leaves this false.
     */
    private var _hasList = false

    protected open fun setKundenList(list: ArrayList<Kunde>?, elementTyp: ListeMitSucheFragment.ElementType, inhaltTyp: ListeMitSucheFragment.ContentType) {
        _hasList = list != null
        // _hasList is set before this check, so it reflects the list passed in even when no
        // context is attached and setData is skipped.
        context?.let { ctx ->
            val items = SearchResultItem.buildItems(list, elementTyp, inhaltTyp, ctx, this)
            setData(items, false, true)
        }
    }

    // ==================
    // | Lifecycle / UI |
    // ==================

    private var _allowOverride = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give false, so the title override stays off
        // unless createWithArgs set it.
        _allowOverride = arguments?.getBoolean(ARG_ALLOW_OVERRIDE) == true
        // Restores a pop that was still pending when the state was saved.
        _popBackstackOnResume = savedInstanceState?.getBoolean(BUNDLE_POP_BACKSTACK_ON_RESUME) ?: false
    }

    override fun onAction() {
        // With the override on, the title comes from the ListConfig kept in the arguments and any
        // subtitle is cleared; otherwise the action bar is left as it is.
        if (_allowOverride) {
            norlaniaActivity?.getDefaultActionBar(true)?.also { ab ->
                ActionBarStyler.setTitle(ab, arguments?.let { ListConfig.fromBundle(it).title })
                ActionBarStyler.setSubtitle(ab, null)
            }
        }
    }

    override fun onItemAction(action: ListeMitSucheFragment.ActionType, item: SearchResultItem<Kunde>, viewHolder: SearchableListAdapter.ViewHolder) {
        // Items that carry no Kunde are ignored for every action.
        item.item?.also { kunde ->
            val core = NorlaniaApp.getInstance().getCore()
            val fmt = activity?.supportFragmentManager
            when (action) {
                TELEFONIESUBMENÜ -> {
                    val ci = core.getCustomerInfo(kunde)
                    val df = TelefonieSubmenuKundeFragment.newInstance(kunde, ci)

                    // The tabbed list fragment, if one is registered under its tag, becomes the
                    // primary navigation fragment for this transaction; otherwise this fragment is
                    // used.
                    val navigationFragment = fmt?.findFragmentByTag(GetabbteListenMitSucheFragment.TAG) as GetabbteListenMitSucheFragment<*>? ?: this
                    // add keeps the list in the container beneath the submenu, and the back stack
                    // entry lets Back remove only the submenu.
                    fmt?.beginTransaction()
                        ?.setPrimaryNavigationFragment(navigationFragment)
                        ?.add(R.id.container, df, TelefonieSubmenuKundeFragment.TAG)
                        ?.addToBackStack(TelefonieSubmenuKundeFragment.TAG)
                        ?.commit()
                }
                KUNDENAKTE -> {
                    startActivity(BildseiteKundenakteActivity.createIntent(activity, kunde))
                    activity?.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out)
                }
                PLANUNG_BEARBEITEN -> {
                    val ci = core.getCustomerInfo(kunde)
                    (norlaniaActivity as KioskActivity).apply {
                        // The unplanned activity is stored on the host as a one-element array
                        // before openPlanningEdit is called.
                        tasks = listOf(Taetigkeit.versorgungUngeplant(kunde, ci)).toTypedArray()
                        openPlanningEdit()
                    }
                }
                SOFORT_BEGINNEN -> {
                    (norlaniaActivity as KioskActivity).also { dienstController ->
                        val taetigkeit = Taetigkeit.versorgungUngeplant(kunde, core.getCustomerInfo(kunde))
                        // Confirmation and opening are left to the helper, with the host passed as
                        // the controller.
                        DienstaenderungHelper.confirmAndOpen(taetigkeit, dienstController)
                    }
                }
                ZEIT_FÜR_KUNDEN -> {
                    // A host that is not a BadgeTaetigkeitSource, or one that has no taetigkeit,
                    // counts as not WG.
                    val istWG = (activity as? BadgeTaetigkeitSource)?.taetigkeit?.istWg() ?: false
                    val df =
                        if (istWG) KundeTaetigkeitFragment.Companion.newInstance(kunde, istWG)
                        else ZeitfuerKundeFragment.Companion.newInstance(kunde, istWG)
                    // Pop this fragment off the back stack once it is resumed again.
                    _popBackstackOnResume = true
                    // Example: with the list on top, replace shows df and adds an entry; when Back
                    // reverses it, this fragment resumes with the flag set and onResume pops the
                    // next entry, so the user also leaves the list.
                    val transaction = fmt?.beginTransaction()
                        ?.replace(R.id.container, df, "BildseiteRahmenFragment")
                        ?.addToBackStack("BildseiteRahmenFragment")
                    transaction?.commit()
                }
                else -> {
                }//no-op
            }
        }
    }

    /**
     * Saved in onSaveInstanceState, so a pending pop survives recreation while the detail fragment
     * is shown.
     */
    private var _popBackstackOnResume = false
    override fun onResume() {
        super.onResume()
        if (_popBackstackOnResume) {
            // Pops the current top entry once, on the first resume after the flag is set, once the running transaction is done.
            _popBackstackOnResume = false
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that onCreate reads back.
        outState.putBoolean(BUNDLE_POP_BACKSTACK_ON_RESUME, _popBackstackOnResume)
        super.onSaveInstanceState(outState)
    }

    companion object {

        // |
        // | Factory
        // |
        @JvmStatic
        protected fun <T : KundenListeFragment> createWithArgs(fragment: T, infos: ListConfig, allowOverride: Boolean): T {
            // The arguments hold the ListConfig bundle plus the override flag, which onCreate and
            // onAction read.
            fragment.arguments = infos.toBundle().apply {
                putBoolean(ARG_ALLOW_OVERRIDE, allowOverride)
            }
            // applyState receives the same ListConfig directly, in addition to the copy in the
            // arguments.
            fragment.applyState(infos)
            return fragment
        }

        private const val ARG_ALLOW_OVERRIDE = "ARG_ALLOW_OVERRIDE"
        private const val BUNDLE_POP_BACKSTACK_ON_RESUME = "POP_BACKSTACK_ON_RESUME"
    }
}
