/*
 * Shows the expense and travel record stored for one customer and one activity on the detail page,
 * and opens dialogs to add or edit it. onViewCreated takes the activity from the hosting activity
 * and calls bindTaetigkeit. bindTaetigkeit looks up the billing rules and the record through the
 * message factory. It then sets each row's visibility and value, the label colours and the expense
 * list. Each dialog opener first adds a tall footer and scrolls, then on close removes that footer
 * and calls bindTaetigkeit again, so the screen is rebuilt from stored data after every edit.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.resources.ViewIds
import app.android.setVisible
import app.util.Assertions

import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.chatlist.adapter.AuslageAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Auslage
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Taetigkeit
import de.norlania.f3.models.cupboard.AuslagenProtokoll
import de.norlania.f3.view.ObservableScrollView
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.FullHeightListView
import de.norlania.lib.view.InlineButton

import kotlin.math.max

/**
 * The layout must contain every ViewIds element looked up below, because each lookup result is
 * force-unwrapped with !!.
 */
class BildseiteAuslagenFragment : BildseiteKundeBaseFragment(
    AppTask.BILDSEITE
){
    /**
     * The tab strip of the hosting activity, not a view of this fragment. It is positioned in
     * onViewCreated and handed to computeLayoutOffset for the header height.
     */
    private lateinit var header: LinearLayout
    /**
     * Set by addAdditionalHeightFooter and removed again in each dialog's result callback. Only
     * the most recently added footer is held here.
     */
    private lateinit var additionalHeightFooter: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bildseite_auslagen_inhalt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the expected activity, nothing is wrapped or bound.
        val bildseiteActivity = getNorlaniaActivity() ?: return
        Assertions.assertTrue(activity is BadgeTaetigkeitSource, "${getScreenName()} in Activity ohne Taetigkeitbezug verwendet")

        // The header is read from the activity's view tree, so the activity must already have
        // inflated tab_strip_holder.
        this.header = bildseiteActivity.findViewById(R.id.tab_strip_holder)
        wrapChildrenInLayout(this.view?.findViewById<ObservableScrollView>(ViewIds.scrollView), true)
        // The strip starts at the full desktop header height. Opening a dialog later scrolls it
        // toward the small height.
        this.header.y = resources.getDimensionPixelSize(R.dimen.desktop_header_height).toFloat()
        // This cast is unchecked, so a host that is not a BadgeTaetigkeitSource raises
        // ClassCastException here.
        val taetigkeit = (bildseiteActivity as BadgeTaetigkeitSource).taetigkeit
        bindTaetigkeit(taetigkeit)
    }

    override fun getScreenName() = "BildseiteInhaltAuslagenFragment"

    /**
     * Measures the offset between the scroll view and the activity's tab strip through
     * computeLayoutOffset. Returns whatever that helper computes for the current view, which may
     * be absent.
     */
    override fun getHeaderHeight(): Float =
        computeLayoutOffset(
            view?.findViewById<ObservableScrollView>(ViewIds.scrollView),
            this@BildseiteAuslagenFragment.header
        )

    override fun getTabTitle(ctx: Context): String =
        ctx.getString(R.string.bildseite_kontaktinfo_tab_titel)

    /**
     * Rebuilds every row from stored data and may run several times per view: once from
     * onViewCreated and again after each dialog closes. It returns early, leaving the layout's
     * default visibilities, if the activity has no Bewilligung with a Massnahmenziel, or if the
     * customer or its kid is missing.
     */
    private fun bindTaetigkeit(taetigkeit: Taetigkeit) {
        val core = NorlaniaApp.getCoreIfReady()
        val dao = core?.messageFactory

        Assertions.assertFalse(taetigkeit.istWg(), "Gruppentermin/WG an dieser Stelle nicht erlaubt.")
        // At most one non-null Bewilligung is expected. Null entries are filtered out before
        // counting, so [null, b] passes with a size of 1.
        Assertions.assertLessThan(
            taetigkeit.kundenBewilligungen.filterNotNull().size, 2,
            "Es darf nur keine oder eine TerminKundenBewilligung pro Tätigkeit und Kunde geben. Gruppentermin an dieser Stelle nicht möglich."
        )
        // Only the first goal of the first non-null Bewilligung is used to find the billing rules.
        val ziel =
            taetigkeit.kundenBewilligungen.filterNotNull().firstOrNull()?.massnahmenZiele?.firstOrNull()
        val kbid = ziel?.kbid ?: return
        // Null when the core is not ready or no Bewilligung matches kbid. In that case every `==
        // true` check below is false, so all rule-driven rows stay hidden.
        val abrechnungsregeln = dao?.findBewilligungByBackend(kbid)?.abrechnungsregeln
        val badgeKundeProvider = getNorlaniaActivity() as? BadgeKundeProvider
        val kunde = badgeKundeProvider?.getKunde() ?: return
        val kid = kunde.kid ?: return
        // A null record is allowed. Values then show as empty text and every label is coloured
        // red.
        val findAuslagenProtokoll: AuslagenProtokoll? = dao?.findAuslagenProtokoll(taetigkeit.tid, kid)

        listOf(
            view?.findViewById<View>(ViewIds.ortLabel),
            view?.findViewById<View>(ViewIds.ortValue),
            view?.findViewById<View>(ViewIds.ortDivider)
        ).forEach { view ->
            val setVisibleTaetigkeit = !(taetigkeit.tid.istUnterbrechung())
            val setVisibleAbrechnungsregelOrt = abrechnungsregeln?.ort == true
            // The location row needs two conditions: the activity is not an interruption, and the
            // rules enable the location field.
            val setVisible = setVisibleTaetigkeit && setVisibleAbrechnungsregelOrt
            setVisible(view!!, setVisible)
        }
        // Empty text when there is no record or no location.
        view?.findViewById<TextView>(ViewIds.ortValue)!!.text = findAuslagenProtokoll?.ort?.kurzbezeichner ?: ""

        listOf(
            view?.findViewById<View>(ViewIds.fahrtKilometerLabel),
            view?.findViewById<View>(ViewIds.fahrtKilometerValue),
            view?.findViewById<View>(ViewIds.fahrtKilometerDivider)
        ).forEach { view ->
            val setVisibleAbrechnungsregelFahrtKilometer =
                abrechnungsregeln?.fahrtKilometer == true
            setVisible(view!!, setVisibleAbrechnungsregelFahrtKilometer)
        }
        // Null kilometres give empty text. Otherwise the value is passed as the single argument of
        // the km format string.
        view?.findViewById<TextView>(ViewIds.fahrtKilometerValue)!!.text = formatKilometers(
            R.string.allgemein_platzhalter_km,
            findAuslagenProtokoll?.fahrtKilometer
        )

        listOf(
            view?.findViewById<View>(ViewIds.fahrzeitLabel),
            view?.findViewById<View>(ViewIds.fahrzeitValue),
            view?.findViewById<View>(ViewIds.fahrzeitDivider)
        ).forEach { view ->
            val setVisibleAbrechnungsregelFahrzeitMinuten =
                abrechnungsregeln?.fahrzeitMinuten == true
            setVisible(view!!, setVisibleAbrechnungsregelFahrzeitMinuten)
        }
        view?.findViewById<TextView>(ViewIds.fahrzeitValue)!!.text = formatMinutes(
            R.string.allgemein_platzhalter_min,
            findAuslagenProtokoll?.fahrzeitMinuten
        )

        listOf(
            view?.findViewById<View>(ViewIds.direktLabel),
            view?.findViewById<View>(ViewIds.direktValue),
            view?.findViewById<View>(ViewIds.direktDivider)
        ).forEach { view ->
            val setVisibleAbrechnungsregelDirektIndirekt =
                abrechnungsregeln?.direktIndirekt == true
            setVisible(view!!, setVisibleAbrechnungsregelDirektIndirekt)
        }
        // When direkt is null the text is set to null, which shows as empty. true selects the
        // direct string and false the indirect one.
        view?.findViewById<TextView>(ViewIds.direktValue)!!.text = findAuslagenProtokoll?.direkt?.let {
            getString(
                if (it) R.string.auslagen_terminzeit_direkt else R.string.auslagen_terminzeit_indirekt
            )
        }

        listOf(
            view?.findViewById<View>(ViewIds.indirekteZeitLabel),
            view?.findViewById<View>(ViewIds.indirekteZeitValue),
            view?.findViewById<View>(ViewIds.indirekteZeitDivider)
        ).forEach { view ->
            val setVisibleAbrechnungsregelIndirekteZeitMinuten =
                abrechnungsregeln?.indirekteZeitMinuten == true
            setVisible(view!!, setVisibleAbrechnungsregelIndirekteZeitMinuten)
        }
        view?.findViewById<TextView>(ViewIds.indirekteZeitValue)!!.text = formatMinutes(
            R.string.allgemein_platzhalter_min,
            findAuslagenProtokoll?.indirekteZeitMinuten
        )

        val auslagenHinzufuegenButton = view?.findViewById<View>(ViewIds.auslagenHinzufügenButton)!!
        // The add-expense button needs both editing permission and the auslagenEuro rule.
        // setupAuslagenList later reads this visibility, so this must run before it.
        val setVisibleIsEditingAllowedAbrechnungsregelAuslagenEuro =
            isEditingAllowed() && abrechnungsregeln?.auslagenEuro == true
        setVisible(
            auslagenHinzufuegenButton,
            setVisibleIsEditingAllowedAbrechnungsregelAuslagenEuro
        )

        val nochKeineAuslagenText = view?.findViewById<View>(ViewIds.nochKeineAuslagenText)!!
        // The "no expenses yet" hint and the list with its sum below are exact opposites. With
        // auslagenEuro enabled, an empty or missing expense collection shows the hint, and a
        // non-empty one shows the list.
        val setVisibleAuslagenHint =
            abrechnungsregeln?.auslagenEuro == true &&
                    findAuslagenProtokoll?.auslagenMitBezeichnung.isNullOrEmpty()
        setVisible(nochKeineAuslagenText, setVisibleAuslagenHint)

        listOf(
            view?.findViewById<View>(ViewIds.auslagenListe),
            view?.findViewById<View>(ViewIds.auslagenSummeWert)
        ).forEach { view ->
            val setVisibleAuslagen =
                abrechnungsregeln?.auslagenEuro == true &&
                        !findAuslagenProtokoll?.auslagenMitBezeichnung.isNullOrEmpty()
            setVisible(view!!, setVisibleAuslagen)
        }

        val emptyStateText = view?.findViewById<View>(ViewIds.emptyStateText)!!
        // The empty-state text appears whenever recording is not required, including when the
        // rules are null. Example: a null abrechnungsregeln makes the safe call null, and null !=
        // true is true, so the text is visible.
        val setVisibleVerguetungsfrei =
            abrechnungsregeln?.erfassungNotwendig(
                !taetigkeit.tid.istUnterbrechung(),
                true
            ) != true
        setVisible(emptyStateText, setVisibleVerguetungsfrei)

        // Runs after the values are set. It colours labels even for rows that were hidden above.
        updateFieldColors(findAuslagenProtokoll)

        // A single listener is shared by the add-documentation button and the edit icon, and both
        // open the same dialog.
        val openEditBouncer = View.OnClickListener {
            openTerminDokuDialog(
                this@BildseiteAuslagenFragment,
                kid,
                taetigkeit
            )
        }
        val headline = view?.findViewById<View>(ViewIds.headline)!!
        // The headline needs recording to be required and something to be recorded already. A null
        // record gives null == false, which is false, so the headline stays hidden.
        val setVisibleCreateAuslage =
            abrechnungsregeln?.erfassungNotwendig(
                !taetigkeit.tid.istUnterbrechung(),
                false
            ) == true &&
                    findAuslagenProtokoll?.nichtsErfasst() == false
        setVisible(headline, setVisibleCreateAuslage)

        val terminDokuHinzufuegenButton = view?.findViewById<View>(ViewIds.terminDokuHinzufügenButton)!!
        // This is the opposite of the headline's record condition: nichtsErfasst() != false is
        // true for a null record or an empty one. Given the same rules and permission, this button
        // and the edit icon are never visible together.
        val setVisibleAbrechnungsregelErfassungNotwendigUndIsEditingAllowed =
            isEditingAllowed() && abrechnungsregeln?.erfassungNotwendig(
                !taetigkeit.tid.istUnterbrechung(),
                false
            ) == true &&
                    findAuslagenProtokoll?.nichtsErfasst() != false
        setVisible(terminDokuHinzufuegenButton, setVisibleAbrechnungsregelErfassungNotwendigUndIsEditingAllowed)
        view?.findViewById<InlineButton>(ViewIds.terminDokuHinzufügenButton)!!.setOnClickListener(openEditBouncer)

        // Must follow the visibility setup above, because it attaches the add listener only when
        // the add button is visible.
        setupAuslagenList(
            kid,
            taetigkeit,
            findAuslagenProtokoll
        )

        val editIcon = view?.findViewById<View>(ViewIds.editIcon)!!
        // Shown only when editing is allowed, recording is required and the record already holds
        // data, the same record condition as the headline.
        val setVisibleAbrechnungsregelErfassungNotwendigUndIsEditingAllowedUndUberschreiben =
            isEditingAllowed() && abrechnungsregeln?.erfassungNotwendig(
                !taetigkeit.tid.istUnterbrechung(),
                false
            ) == true &&
                    findAuslagenProtokoll?.nichtsErfasst() == false
        setVisible(editIcon, setVisibleAbrechnungsregelErfassungNotwendigUndIsEditingAllowedUndUberschreiben)
        view?.findViewById<ImageView>(ViewIds.editIcon)!!.setOnClickListener(openEditBouncer)
    }

    /**
     * Opens the documentation dialog for the whole record. After it closes, with any result, the
     * temporary footer is removed and the screen is rebound from storage.
     */
    private fun openTerminDokuDialog(
        fragment: BildseiteAuslagenFragment, kid: BackendId, taetigkeit: Taetigkeit
    ) {
        // The footer is added before showTabs, so the scroll view can move the header before the
        // dialog appears.
        fragment.addAdditionalHeightFooter()
        val tabs = listOf(AuslagenDokumentierenFragment.create(kid))
        fragment.getBildseiteActivity()
            ?.showTabs(
                tabs, "TerminDokuDialog", true, false,
                object : MultiStepDialogFragment.ResultListener {
                    override fun onResult(result: Boolean, data: Bundle?) {
                        val constraintLayout =
                            fragment.view?.findViewById<ConstraintLayout>(ViewIds.contentLayout)
                        // Removes the footer this call added. If the fragment's view is gone when
                        // the result arrives, the !! throws.
                        constraintLayout!!.removeView(fragment.additionalHeightFooter)
                        fragment.bindTaetigkeit(taetigkeit)
                    }
                }
            )
    }

    /**
     * Builds a new adapter on each bind, so earlier list contents are replaced, not appended to.
     */
    private fun setupAuslagenList(
        kid: BackendId,
        taetigkeit: Taetigkeit,
        findAuslagenProtokoll: AuslagenProtokoll?
    ) {
        val addNewButton = this.view?.findViewById<View>(ViewIds.auslagenHinzufügenButton)!!
        // If the button is hidden, no click listener is set, and a listener from an earlier bind
        // can remain.
        if (addNewButton.visibility == View.VISIBLE)
            this.view?.findViewById<InlineButton>(ViewIds.auslagenHinzufügenButton)!!.setOnClickListener {
                openAuslagenDialog(
                    this, kid,
                    taetigkeit
                )
            }
        // Without a context the list keeps its previous adapter.
        val ctx = this.context ?: return
        val adapter = AuslageAdapter(ctx)
        this.view?.findViewById<FullHeightListView>(ViewIds.auslagenListe)!!.adapter = adapter
        // Example: expenses with ids 3, 9 and 5 are listed as 9, 5, 3. The position passed to
        // onAuslagenItemClick therefore counts in this sorted order.
        adapter.addAll(
            findAuslagenProtokoll?.auslagenMitBezeichnung?.toList()?.sortedWith(
                AuslagenComparator()
            ) ?: emptyList()
        )
        // Item taps only open the edit dialog while editing is allowed at bind time. The state is
        // not checked again at tap time.
        if (isEditingAllowed()) {
            this.view?.findViewById<FullHeightListView>(ViewIds.auslagenListe)!!
                .setOnItemClickListener { _, _, position, _ ->
                    onAuslagenItemClick(
                        this, kid,
                        adapter, taetigkeit, position
                    )
                }
        }
    }

    private fun isEditingAllowed(): Boolean {
        // False when the host is not a BildseiteActivity, so every edit control stays hidden
        // there.
        return (activity as? BildseiteActivity)?.isPaused() == true
    }

    /**
     * Opens the dialog for a new expense. The flow is the same as openTerminDokuDialog, but with
     * the new-instance tab.
     */
    private fun openAuslagenDialog(
        fragment: BildseiteAuslagenFragment,
        kid: BackendId,
        taetigkeit: Taetigkeit
    ) {
        fragment.addAdditionalHeightFooter()
        val tabs = listOf(AuslagenDokumentierenFragment2.createNewInstance(kid))
        fragment.getBildseiteActivity()
            ?.showTabs(
                tabs, "AusgabeDokumentierenDialog", true, false,
                object : MultiStepDialogFragment.ResultListener {
                    override fun onResult(result: Boolean, data: Bundle?) {
                        val constraintLayout =
                            fragment.view?.findViewById<ConstraintLayout>(
                                ViewIds.contentLayout
                            )
                        constraintLayout!!.removeView(fragment.additionalHeightFooter)
                        fragment.bindTaetigkeit(taetigkeit)
                    }
                }
            )
    }

    // Adds a footer of screen height so the scroll view can scroll the header into its small state.
    private fun addAdditionalHeightFooter() {
        // Without a context, no footer is created and additionalHeightFooter keeps its previous
        // value.
        val ctx = context ?: return

        // The scroll distance from the full header height to the small one. Example: with a 200 px
        // full header and an 80 px small one, this is 120.
        val parentViewHeight =
            (resources.getDimension(R.dimen.desktop_header_height) - resources.getDimension(R.dimen.desktop_header_height_small)).toInt()

        val inflater = LayoutInflater.from(context)
        val scrollView = view?.findViewById<ObservableScrollView>(ViewIds.scrollView)
        // Inflating with the scroll view as parent but not attaching it gives the footer layout
        // params that can be resized before it is added to the content layout.
        additionalHeightFooter = inflater.inflate(R.layout.list_footer_empty_view, scrollView, false)
        val layoutParams = additionalHeightFooter.layoutParams
        layoutParams.height = ctx.resources.displayMetrics.heightPixels
        additionalHeightFooter.layoutParams = layoutParams

        view?.findViewById<ConstraintLayout>(ViewIds.contentLayout)!!.addView(additionalHeightFooter)
        // Scrolls only as far as needed to reach that distance, never backwards. With a distance
        // of 120, scrollY 50 scrolls by 70, and scrollY 150 scrolls by max(-30, 0) = 0.
        this.view?.findViewById<ObservableScrollView>(ViewIds.scrollView)!!
            .scrollBy(0, max(parentViewHeight - view?.findViewById<ObservableScrollView>(ViewIds.scrollView)!!.scrollY, 0))
    }

    /**
     * Opens the edit dialog for the tapped expense. The adapter position must be valid, because
     * getItem's result is force-unwrapped.
     */
    private fun onAuslagenItemClick(
        fragment: BildseiteAuslagenFragment,
        kid: BackendId,
        adapter: AuslageAdapter,
        taetigkeit: Taetigkeit,
        position: Int
    ) {
        fragment.addAdditionalHeightFooter()
        // The tapped item is taken from the adapter when the tap happens, so it matches the sorted
        // list as it is shown.
        val tabs = listOf(
            AuslagenDokumentierenFragment2.createEditInstance(
                kid,
                adapter.getItem(position)!!
            )
        )
        fragment.getBildseiteActivity()
            ?.showTabs(
                tabs, "AusgabeDokumentierenDialog", true, false,
                object : MultiStepDialogFragment.ResultListener {
                    override fun onResult(result: Boolean, data: Bundle?) {
                        val constraintLayout =
                            fragment.view?.findViewById<ConstraintLayout>(
                                ViewIds.contentLayout
                            )
                        constraintLayout!!.removeView(fragment.additionalHeightFooter)
                        fragment.bindTaetigkeit(taetigkeit)
                    }
                }
            )
    }

    /**
     * Each label is red when its value is missing and grey when present. A null record makes all
     * five labels red.
     */
    private fun updateFieldColors(findAuslagenProtokoll: AuslagenProtokoll?) {
        val ctx = context ?: return
        view?.findViewById<TextView>(ViewIds.ortLabel)!!.setTextColor(
            ctx.getColor(
                if (findAuslagenProtokoll?.ort == null) {
                    R.color.red_1
                } else {
                    R.color.grey_2
                }
            )
        )
        view?.findViewById<TextView>(ViewIds.fahrtKilometerLabel)!!.setTextColor(
            ctx.getColor(
                if (findAuslagenProtokoll?.fahrtKilometer == null) {
                    R.color.red_1
                } else {
                    R.color.grey_2
                }
            )
        )
        view?.findViewById<TextView>(ViewIds.fahrzeitLabel)!!.setTextColor(
            ctx.getColor(
                if (findAuslagenProtokoll?.fahrzeitMinuten == null) {
                    R.color.red_1
                } else {
                    R.color.grey_2
                }
            )
        )
        view?.findViewById<TextView>(ViewIds.direktLabel)!!.setTextColor(
            ctx.getColor(
                if (findAuslagenProtokoll?.direkt == null) {
                    R.color.red_1
                } else {
                    R.color.grey_2
                }
            )
        )
        view?.findViewById<TextView>(ViewIds.indirekteZeitLabel)!!.setTextColor(
            ctx.getColor(
                if (findAuslagenProtokoll?.indirekteZeitMinuten == null) {
                    R.color.red_1
                } else {
                    R.color.grey_2
                }
            )
        )
    }

    /**
     * Null gives empty text, so a missing value never shows the unit alone.
     */
    private fun formatKilometers(template: Int, value: Float?): String {
        return if (value == null) "" else getString(template, value)
    }

    /**
     * Works the same as formatKilometers, but for integer minutes.
     */
    private fun formatMinutes(template: Int, value: Int?): String {
        return if (value == null) "" else getString(template, value)
    }

    // Sorts Auslagen by id, descending.
    private class AuslagenComparator<T> : Comparator<T> {
        /**
         * The unchecked casts throw ClassCastException for elements that are not Auslage. With
         * compareValues, a null id counts as smallest, so reversing the arguments puts items with
         * null ids last.
         */
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as Auslage).id, (o1 as Auslage).id)
        }
    }

}
