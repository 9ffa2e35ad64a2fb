/*
 * Shows one customer's Massnahmenplanung: its comment, its created, changed and evaluation lines,
 * its Grundbotschaft, and one expandable section per measure category from the core catalog.
 * onViewCreated drives setup in a fixed order. It builds the category sections, then loads the
 * planning (creating an empty one if needed), then installs the scroll listener and the add
 * button. The set massnahmen holds the planning's measures, and updateSections hands each category
 * section its filtered share of it. sectionsAndStickyHeaders maps each section to the sticky
 * header shown in the overlay container while that section is expanded, or to null while it is
 * collapsed. Dialogs write their results back into massnahmen or the planning and then refresh the
 * views and the action bar title.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.helpers.ActionBarStyler
import app.resources.ViewIds
import app.android.FragmentArgument
import app.android.setTextAppearanceCompat
import app.android.setVisible
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.chatlist.adapter.MassnahmeListAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.KundenId
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.view.ExpandableSectionView
import de.norlania.f3.view.GrundbotschaftSection
import de.norlania.f3.view.MassnahmenSection
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.f3.view.ObservableScrollView
import de.norlania.lib.view.InlineButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Ansicht der Details einer Maßnahmenplanung.
 */
class MassnahmenplanungDetailsFragment : BildseiteKundeBaseFragment(AppTask.BILDSEITE) {

    /**
     * Customer whose planning is shown; it is backed by the FragmentArgument delegate and is
     * assigned only in Factory.create.
     */
    private var kundenId: KundenId by FragmentArgument()

    /**
     * Gap added below a section's content in repositionSectionHeaders, so a sticky header starts
     * being pushed up shortly before the section's end.
     */
    private val contentInsetDouble by lazy { resources.getDimensionPixelSize(R.dimen.content_inset_double) }

    /**
     * Offset between a section's top and the visible edge. It is the full desktop header height,
     * minus the small header height when editable; for example, 200 minus 80 gives 120. Because it
     * is lazy, the editable state at first access is fixed for the rest of the fragment's
     * lifetime.
     */
    private val headerOffset by lazy {
        resources.getDimensionPixelSize(R.dimen.desktop_header_height) -
                (if (isEditable()) resources.getDimensionPixelSize(R.dimen.desktop_header_height_small) else 0)
    }

    /**
     * Tab strip holder taken from the host BildseiteActivity in onViewCreated; getHeaderHeight
     * reads it, so it must be set first.
     */
    private lateinit var headerLayout: LinearLayout
    /**
     * Assigned only in loadPlanung; the dialogs, onAction and the bind methods read it and require
     * that assignment to have happened.
     */
    private lateinit var massnahmenplanung: Massnahmenplanung
    /**
     * All measures of the current planning, replaced by a new immutable set on each addition;
     * sections receive filtered copies of it.
     */
    private var massnahmen: Set<Massnahme> = setOf()
    /**
     * manids collected whenever a MassnahmenSection expands; onDestroyView marks them read again.
     * Repeated expansion adds the same ids again.
     */
    private val pendingAssignments = mutableListOf<BackendId>()
    /**
     * One listener instance shared by every category section and by the Grundbotschaft section, so
     * they all route to onSectionExpansionChange.
     */
    private val sectionExpansionListener: (ExpandableSectionView) -> Unit = {
        onSectionExpansionChange(it)
    }

    /**
     * Sektionen und ihre beim Scrollen fixierten Header.
     */
    private val sectionsAndStickyHeaders = hashMapOf<ExpandableSectionView, ExpandableSectionView?>()

    /**
     * Blendet die Sektionen je nach Status ein/aus.
     *
     * @param nureineSection Option: nur eine Sektion darf angepasst werden.
     */
    private fun updateSections(nureineSection: MassnahmenSection?) {
        // A null argument selects every section; otherwise only the matching one is refreshed.
        val sektionen = sectionsAndStickyHeaders.keys
            .filter { nureineSection == null || nureineSection == it }
        for (sektion in sektionen) {
            when (sektion) {
                is MassnahmenSection -> {
                    // A measure goes to the section whose category id equals its kategorieId; when
                    // both are null they also match, because null == null.
                    sektion.massnahmen = massnahmen.filter {
                        it.kategorieId?.get() == sektion.kategorie?.id
                    }
                    sektion.setEditierbar(isEditable())
                    // Sections without measures are hidden and collapsed.
                    setVisible(sektion, sektion.massnahmen.isNotEmpty())
                    if (sektion.massnahmen.isEmpty()) {
                        sektion.setExpanded(false)
                    }
                }
            }
        }
        // Null header values pass the filter, but the when below skips them because they are not
        // MassnahmenSection.
        val stickyHeaders = sectionsAndStickyHeaders.values
            .filter { nureineSection == null || nureineSection == it }
        for (stickyHeader in stickyHeaders) {
            when (stickyHeader) {
                is MassnahmenSection -> {
                    // The header copy carries its own unread badges, which need refreshing
                    // separately from the section.
                    stickyHeader.updateUngelesenBadges()
                }
            }
        }
    }

    /**
     * Fügt für jede Kategorie einen Headerbereich ein.
     */
    private fun addSections() {
        // Without a context the fragment is detached, so nothing is built.
        val ctx = context ?: return
        // Sections are built only once per view; onDestroyView clears the map so that a new view
        // rebuilds them.
        if (sectionsAndStickyHeaders.isNotEmpty()) {
            return
        }
        // With no ready core or no catalog, no category sections exist, and later updateSections
        // calls have nothing to iterate.
        val katalogeintraege = NorlaniaApp.getCoreIfReady()
            ?.catalogs?.massnahmenKategorien() ?: return
        for (massnahmenKategorie in katalogeintraege) {

            val sektion = MassnahmenSection(ctx, null, 0)
            // Dynamically created sections need unique ids of their own.
            sektion.id = View.generateViewId()

            val layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            )
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.content_inset_double)
            // Each section is inserted before the container's last child, so categories keep
            // catalog order ahead of that child. An empty container gives index -1, which
            // ViewGroup treats as appending.
            requireView().findViewById<LinearLayout>(ViewIds.sectionsContainer)
                .addView(sektion,
                    requireView().findViewById<LinearLayout>(ViewIds.sectionsContainer)
                        .childCount - 1, layoutParams)
            sektion.kategorie = massnahmenKategorie
            sektion.setOnExpansionChangeListener(
                sectionExpansionListener
            )
            // A measure moved into another category is added to the set. The old section and the
            // section of the measure's category are refreshed, then that section is expanded and
            // scrolled to the item. If no section matches, updateSections(null) refreshes all of
            // them.
            sektion.setItemMovedListener {
                massnahmen = massnahmen
                    .toMutableSet()
                    .apply {
                        add(it)
                    }.toSet()
                updateSections(sektion)
                updateSections(findSectionForMassnahme(it))
                attachMassnahme(it, false)
            }
            // A new section starts collapsed, which means no sticky header.
            sectionsAndStickyHeaders[sektion] = null
        }
    }

    /**
     * Sucht die Sektion zur Kategorie einer Maßnahme.
     */
    private fun findSectionForMassnahme(m: Massnahme) = sectionsAndStickyHeaders.keys
        .firstOrNull {
            // firstOrNull() gives null when no section has the Massnahme's category. The safe cast only
            // yields null for a match that is not a MassnahmenSection, which the filter already
            // excludes.
            it is MassnahmenSection &&
                    it.kategorie?.id == m.kategorieId?.get()
        } as? MassnahmenSection

    /**
     * Berechnet, ob die Ansicht editierbar ist.
     *
     * @return true, wenn die Ansicht editierbar ist.
     */
    private fun isEditable(): Boolean = bildseiteActivity?.isPaused == true

    /**
     * Lädt die Planung aus der Ebene darunter.
     */
    private fun loadPlanung() {
        // Without a core or message factory nothing loads, and massnahmenplanung stays
        // uninitialized.
        val core = NorlaniaApp.getCoreIfReady()
        core?.messageFactory?.let { f ->
            var mp = f.findMassnahmenplanungByKunde(kundenId)
            // On a first visit the lookup returns null, so an empty planning is saved for the
            // customer and read back. A planning still marked as new is handled the same way.
            if (mp == null || mp.istNeu()) {
                f.saveMassnahmenplanung(Massnahmenplanung.neueLeerePlanungFürKunde(kundenId.backendId,
                    kundenId.localId?.toString()))
                mp = f.findMassnahmenplanungByKunde(kundenId)
            }
            if (mp != null) {
                massnahmenplanung = mp
                bindPlanungViews()
                // Measures are listed by manplid when the planning has one, otherwise by uuid; the
                // !! requires uuid to be set in that case.
                massnahmen = (
                        if (massnahmenplanung.manplid != null)
                            f.listMassnahmen(massnahmenplanung.manplid!!)
                        else
                            f.listMassnahmenByUuid(massnahmenplanung.uuid!!)
                        ).toSet()
                // This runs after massnahmen is set and after addSections has filled the map keys;
                // otherwise no section would receive measures.
                updateSections(null)
                bindGrundbotschaft()
            }
        }
        // massnahmenplanung is lateinit and is only assigned above. If the core or the planning
        // was unavailable, it is not read here.
        val headline = requireView().findViewById<View>(ViewIds.headlineMassnahmenplanung)
        // The headline shows when the view is editable, when the planning has a non-blank
        // Grundbotschaft, or when any measures exist.
        setVisible(headline,
            isEditable() || (::massnahmenplanung.isInitialized && massnahmenplanung.grundbotschaft?.isNotBlank() == true) || (massnahmen.isNotEmpty())
        )
    }

    /**
     * Lädt die Inhalte einer Sektion, wenn sie aufgeklappt wird.
     *
     * @param section Sektion, die geöffnet wird.
     */
    private fun onSectionExpansionChange(section: ExpandableSectionView) {
        // Expanding adds a sticky header and marks measures read; collapsing removes the header
        // and may scroll back.
        val expanded = section.isExpanded()

        if (expanded) {
            // ein-/ausgeklappte Sektion muss sichtbar bleiben
            scrollToSectionIfNeeded(section)

            // Sektions-Header "absichern"
            val stickyHeader = section.getStickyHeader(true)
            // The header is placed in the overlay container at the section's top;
            // repositionSectionHeaders moves it on every later scroll.
            requireView()
                .findViewById<FrameLayout>(ViewIds.stickyHeaderContainer)
                .addView(stickyHeader)
            stickyHeader.y = section.top.toFloat()
            // Recording the header lets repositionSectionHeaders and updateSections reach it.
            sectionsAndStickyHeaders[section] = stickyHeader

            // Maßnahmen im Hintergrund als gelesen markieren,
            // danach die Ungelesen-Badges aktualisieren
            when (section) {
                is MassnahmenSection -> {
                    // Without a core, marking is skipped, but the sticky header stays added.
                    val core = NorlaniaApp.getCoreIfReady() ?: return

                    // The ids are recorded synchronously before the background marking, so
                    // onDestroyView can mark them again.
                    section.massnahmen.forEach { massnahme ->
                        val id = massnahme.manid ?: return@forEach
                        pendingAssignments.add(id)
                    }

                    val m = core.messageFactory

                    // Each expansion launches a new IO-dispatched coroutine. invokeOnCompletion
                    // also runs after failure or cancellation and may run off the main thread,
                    // hence the hop through section.post before the badges are touched.
                    CoroutineScope(Dispatchers.IO).launch {
                        section.massnahmen.forEach { massnahme ->
                            val id = massnahme.manid ?: return@forEach
                            m.setMassnahmeGelesen(id, BackendId(core.employee.mid), false)
                        }
                    }.invokeOnCompletion {
                        section.post { section.updateUngelesenBadges() }
                    }
                }
            }
        } else {
            // Collapsing detaches the header view and resets the map entry, so scrolling no longer
            // moves it.
            val headerView = section.getStickyHeader(false)
            requireView()
                .findViewById<FrameLayout>(ViewIds.stickyHeaderContainer)
                .removeView(headerView)
            sectionsAndStickyHeaders[section] = null
            // A negative offset means the collapsed section's top now lies above the visible area,
            // so the view scrolls back to it.
            val offset = measureSectionOffset(section)
            if (offset < 0) {
                requireView()
                    .findViewById<ObservableScrollView>(ViewIds.scrollView).scrollTo(0, section.top + headerOffset)
            }
        }
    }

    /**
     * Scrollt an die Stelle, wenn ein nicht-fixierter Header außerhalb des Bildschirms vorliegt.
     *
     * @param section geöffnete Sektion.
     */
    private fun scrollToSectionIfNeeded(section: ExpandableSectionView) {
        // Same formula as measureSectionOffset. For example, top 500, scrollY 800 and headerOffset
        // 120 give -180, which is below 0, so the view scrolls to 620.
        if (section.top - requireView().findViewById<ObservableScrollView>(ViewIds.scrollView).scrollY + headerOffset < 0) {
            requireView().findViewById<ObservableScrollView>(ViewIds.scrollView).scrollTo(0, section.top + headerOffset)
        }
    }

    /**
     * Ermittelt den Abstand einer Sektion zum oberen Rand des sichtbaren Bereichs.
     *
     * @param section Sektion, die berechnet werden soll.
     */
    private fun measureSectionOffset(section: ExpandableSectionView) =
        section.top - requireView().findViewById<ObservableScrollView>(ViewIds.scrollView).scrollY + headerOffset

    /**
     * Klappt die angegebene Sektion auf und alle anderen zu.
     *
     * @param section aufzuklappende Sektion.
     */
    private fun expandSection(section: ExpandableSectionView) {
        // The Grundbotschaft section is expanded only when it is the given section, and each
        // category section likewise, so at most one of them stays open.
        requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection).setExpanded(section == requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection))
        sectionsAndStickyHeaders.keys.forEach {
            it.setExpanded(it == section)
        }
    }

    /**
     * Richtet den Button zum Anlegen von neuen Maßnahmen ein.
     */
    private fun setupAddButton() {
        // The button shows only when editable, but the click listener is attached either way.
        setVisible(requireView().findViewById<View>(ViewIds.massnahmenHinzufügenButton), isEditable())
        requireView().findViewById<InlineButton>(ViewIds.massnahmenHinzufügenButton).setOnClickListener { onAddMassnahmeClicked(it) }
    }

    /**
     * Erfasst eine neue Maßnahme.
     *
     * @param view Button, der die Aktion ausgelöst hat.
     */
    private fun onAddMassnahmeClicked(view: View) {
        // A two-step dialog: a text step, then a time step that receives the current planning.
        val wizardTitle = getString(R.string.massnahme_hinzufügen)
        bildseiteActivity?.showTabsDialog(listOf(
            SingleTextFragment.newInstance(wizardTitle, null),
            MassnahmeZeitpunktFragment.newInstance(wizardTitle, null, massnahmenplanung)
        ), "MaßnahmeAnlegenDialog", true, false, true, object :
            MultiStepDialogFragment.ResultListener {

            override fun onResult(canceled: Boolean, result: Bundle?) {
                if (!canceled) {
                    // The new measure arrives as a parcelable under KEY_RESULT_MASSNAHME; a
                    // missing value changes nothing.
                    val massnahme = result?.getParcelable<Massnahme>(
                        "KEY_RESULT_MASSNAHME")
                    massnahme?.let { m ->
                        massnahmen = massnahmen
                            .toMutableSet()
                            .apply {
                                add(m)
                            }.toSet()
                        // When no section matches the category, null refreshes all sections.
                        // attachMassnahme with true then scrolls to the end of the section.
                        updateSections(findSectionForMassnahme(m))
                        attachMassnahme(m, true)
                    }
                }
            }
        })
    }

    /**
     * Richtet die Scroll-Position ein.
     */
    private fun setupScrollListener() {
        // Scroll changes are forwarded so that the sticky headers follow the content.
        requireView()
            .findViewById<ObservableScrollView>(ViewIds.scrollView).setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
                    repositionSectionHeaders(scrollView, scrollX, scrollY, oldScrollX, oldScrollY)
                })
    }

    /**
     * Verschiebt die beim Scrollen fixierten Header entweder mit oder stellt sie an den oberen Bildschirmrand.
     *
     * @param view View
     * @param scrollX Int
     * @param scrollY Int
     * @param oldScrollX Int
     * @param oldScrollY Int
     */
    private fun repositionSectionHeaders(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int,
                                         oldScrollY: Int) {
        // Only expanded sections have a header to move.
        for ((section, headerView) in sectionsAndStickyHeaders) {
            if (headerView == null) {
                continue
            }
            val sectionOffset = measureSectionOffset(section)
            // Example: top 400, headerOffset 120 and scrollY 600 give an offset of -80, so the
            // header sits at 480. With a contentHeight of 300 and a gap of 32, the extra value is
            // 252 and min keeps 480. With a contentHeight of 50 and a gap of 10, the extra value
            // is -20, so the header moves to 460.
            val pushedY = if (sectionOffset < 0) {
                // Sticky-Header mit dem Ende der Sektion nach oben schieben
                val additionalOffset = sectionOffset + section.contentHeight + contentInsetDouble
                section.top - sectionOffset + min(0, additionalOffset)
            } else {
                section.top
            }
            headerView.y = pushedY.toFloat()
        }
    }

    /**
     * Klappt die Sektion einer Maßnahme auf und scrollt nach dem Layout zu ihr.
     *
     * @param massnahme Maßnahme, zu der gescrollt wird.
     * @param offset true: ans Ende der Sektion scrollen, sonst zur Position der Maßnahme.
     */
    private fun attachMassnahme(massnahme: Massnahme, offset: Boolean) {
        // A measure whose category has no section is not shown.
        val sektion = findSectionForMassnahme(massnahme) ?: return
        // The scroll waits until the list has laid out the item. With offset true it targets the
        // section's bottom; otherwise it targets the measure's row via getChildY.
        sektion.setOnItemLaidOutListener(
            MassnahmeListAdapter.ItemSelection(massnahme) {
                requireView().findViewById<ObservableScrollView>(ViewIds.scrollView).scrollTo(0, sektion.top +
                    headerOffset + if (offset) sektion.height else sektion.getChildY(massnahme))
            }
        )
        // Expanding comes after the listener is registered, so the layout it causes can reach the
        // callback.
        expandSection(sektion)
    }


    /**
     * The layout is inflated without attaching it; the fragment manager adds it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_bildseite_massnahmenplanung_details, container, false)

    /**
     * Bindet Planung in die Standard-View-Felder ein.
     *
     */
    private fun bindPlanungViews() {
        // An edit icon and a click handler for the comment exist only while editable.
        requireView().findViewById<TextView>(ViewIds.kommentarText).text = massnahmenplanung.kommentar
        setVisible(requireView().findViewById<View>(ViewIds.kommentarEditIcon), isEditable())

        if (isEditable()) {
            requireView().findViewById<LinearLayout>(ViewIds.kommentarContainer)
                .setOnClickListener { onEditKommentarClicked(it) }
        }

        //Kommentar
        val erstelltInfo = massnahmenplanung.erstelltInfo(requireView()
            .findViewById<TextView>(ViewIds.erstelltValue).context)
        // Each info string is built by the planning from the view's context; a blank result hides
        // its row.
        val geaendertInfo = massnahmenplanung.geändertInfo(requireView()
            .findViewById<TextView>(ViewIds.geändertValue).context)
        val evaluationInfo = massnahmenplanung.evaluationAm(requireView()
            .findViewById<TextView>(ViewIds.evaluationValue).context)

        // Divider, label, value and icon of each row share one visibility rule, so the row appears
        // or vanishes as a whole.
        listOf(
            requireView().findViewById<View>(ViewIds.erstelltDivider),
            requireView().findViewById<View>(ViewIds.erstelltLabel),
            requireView().findViewById<View>(ViewIds.erstelltValue),
            requireView().findViewById<View>(ViewIds.erstelltIcon)
        ).forEach {
            setVisible(it, erstelltInfo.isNotBlank())
        }
        listOf(
            requireView().findViewById<View>(ViewIds.geändertDivider),
            requireView().findViewById<View>(ViewIds.geändertLabel),
            requireView().findViewById<View>(ViewIds.geändertValue),
            requireView().findViewById<View>(ViewIds.geändertIcon)
        ).forEach {
            // The changed row needs a manplid, non-blank text and text that differs from the
            // created row, so an unchanged planning does not show the same line twice.
            setVisible(it, massnahmenplanung.manplid != null && geaendertInfo.isNotBlank() && geaendertInfo != erstelltInfo)
        }
        listOf(
            requireView().findViewById<View>(ViewIds.evaluationDivider),
            requireView().findViewById<View>(ViewIds.evaluationLabel),
            requireView().findViewById<View>(ViewIds.evaluationValue),
            requireView().findViewById<View>(ViewIds.evaluationIcon)
        ).forEach {
            setVisible(it, evaluationInfo.isNotBlank())
        }

        requireView().findViewById<TextView>(ViewIds.erstelltValue).text = erstelltInfo
        requireView().findViewById<TextView>(ViewIds.geändertValue).text = geaendertInfo
        requireView().findViewById<TextView>(ViewIds.evaluationValue).text = evaluationInfo
        // When the evaluation is due, the Alert1 style is used instead of Liste2Light.
        requireView().findViewById<TextView>(ViewIds.evaluationValue).setTextAppearanceCompat(if (massnahmenplanung.evaluationFällig())
            R.style.Alert1 else R.style.Liste2Light)
    }

    /**
     * Erfasst einen Kommentar.
     *
     * @param view Button, der die Aktion ausgelöst hat.
     */
    private fun onEditKommentarClicked(view: View) {
        // A planning without an id opens no dialog; its title depends on whether the planning is
        // still new.
        massnahmenplanung.id()?.let { planungId ->
            val wizardTitle = if (massnahmenplanung.istNeu())
                getString(R.string.massnahmenplanung_neu)
            else
                getString(R.string.massnahmenplanung_kommentar_bearbeiten)
            bildseiteActivity?.showTabsDialog(
                listOf(KommentarFragment2.Companion.newInstance(planungId,
                    massnahmenplanung.kommentar.orEmpty(),
                    wizardTitle)),
                "KommentarBearbeitenDialog",
                true,
                false,
                true,
                object :
                    MultiStepDialogFragment.ResultListener {
                    override fun onResult(canceled: Boolean, result: Bundle?) {
                        // A result counts only when not canceled and carrying
                        // KEY_RESULT_KOMMENTAR. It then updates the planning in memory, the text,
                        // the action bar subtitle via onAction, and the metadata rows.
                        if (!canceled && result != null) {
                            result.getString("KEY_RESULT_KOMMENTAR")
                                ?.let { kommentar ->
                                    massnahmenplanung.kommentar = kommentar
                                    requireView()
                                        .findViewById<TextView>(ViewIds.kommentarText).text = kommentar
                                    onAction()
                                    bindPlanungViews()
                                }
                        }
                    }
                })
        }
    }

    /**
     * Erstellt die Bindungen der Grundbotschaft.
     *
     */
    private fun bindGrundbotschaft() {
        // A null Grundbotschaft is shown as empty text. The section shares the same expansion
        // listener as the categories.
        requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection)
            .setContent(massnahmenplanung.grundbotschaft.orEmpty())
        requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection)
            .setOnExpansionChangeListener(sectionExpansionListener)
        val editGrundbotschaft = View.OnClickListener { onEditGrundbotschaftClicked(it) }
        requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection).setEditierbar(isEditable())

        // While editable, tapping the text always edits, but tapping the section opens the editor
        // only when it has no content yet.
        if (isEditable()) {
            requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection)
                .findViewById<View>(R.id.contentText).setOnClickListener(editGrundbotschaft)
            requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection).setOnClickListener { view ->
                if (requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection).content.isNullOrEmpty()) {
                    editGrundbotschaft.onClick(view)
                }
            }
        } else {
            // In read-only mode the text loses its background, and an empty Grundbotschaft hides
            // the whole section.
            requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection)
                .findViewById<View>(R.id.contentText).background = ColorDrawable(Color
                    .TRANSPARENT)
            setVisible(requireView().findViewById<View>(ViewIds.grundbotschaftSection), !requireView()
                .findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection).content.isNullOrEmpty())
        }
    }

    /**
     * Erfasst eine Grundbotschaft.
     *
     * @param view Button, der die Aktion ausgelöst hat.
     */
    private fun onEditGrundbotschaftClicked(view: View) {
        // A planning without an id opens no dialog.
        massnahmenplanung.id()?.let { planungId ->
            bildseiteActivity?.showTabsDialog(listOf(
                MassnahmenplanungTextFragment.FACTORY.newInstance(planungId,
                    massnahmenplanung.grundbotschaft.orEmpty())
            ),
                "GrundbotschaftBearbeitenDialog",
                true,
                false,
                true,
                object :
                    MultiStepDialogFragment.ResultListener {
                    override fun onResult(canceled: Boolean, result: Bundle?) {
                        // The result under KEY_RESULT_GRUNDBOTSCHAFT updates the planning and the
                        // section. expandSection then opens the Grundbotschaft and collapses every
                        // category.
                        if (!canceled && result != null) {
                            result.getString("KEY_RESULT_GRUNDBOTSCHAFT")
                                ?.let { grundbotschaft ->
                                    massnahmenplanung.grundbotschaft = grundbotschaft
                                    requireView().findViewById<GrundbotschaftSection>(ViewIds.grundbotschaftSection)
                                        .setContent(grundbotschaft)
                                    onAction()
                                    expandSection(requireView().findViewById<View>(ViewIds.grundbotschaftSection) as ExpandableSectionView)
                                }
                        }
                    }
                })
        }
    }


    override fun onDestroyView() {
        // Recorded ids are marked read again synchronously on the calling thread, for the current
        // employee, but only when the core is ready.
        NorlaniaApp.getCoreIfReady()?.let {
            pendingAssignments.forEach { id ->
                it.messageFactory.setMassnahmeGelesen(id, BackendId(it.employee.mid), false)
            }
        }
        // Clearing lets addSections rebuild for the next view and drops references to views of the
        // destroyed one.
        sectionsAndStickyHeaders.clear()
        super.onDestroyView()
    }

    override fun onAction() {
        // The title is the customer's long name. The subtitle is the comment when one exists;
        // otherwise it is the new-planning text when there is neither a Grundbotschaft nor any
        // measures, and the general title in all other cases.
        norlaniaActivity?.let { factivity ->
            val a = factivity.getDefaultActionBar(true)
            (factivity as? BadgeKundeProvider)?.let { badgeKundeProvider ->
                ActionBarStyler.setTitles(a,
                    TaetigkeitHelper.bezeichnerKundeLang(badgeKundeProvider.kunde),
                    if (massnahmenplanung.kommentar.isNullOrEmpty())
                        getString(
                            if (massnahmenplanung.grundbotschaft.isNullOrBlank() && massnahmen.isEmpty())
                                R.string.massnahmenplanung_neu
                            else R.string.allgemein_massnahmenplanung
                        )
                    else
                        massnahmenplanung.kommentar
                    , true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Verschiebung an richtige Stelle
        (getHostAs(BildseiteActivity::class.java) ?: return).let {
            headerLayout = it.findViewById(R.id.tab_strip_holder)
        }

        wrapChildrenInLayout(requireView()
            .findViewById<ObservableScrollView>(ViewIds.scrollView), true)
        // addSections must come before loadPlanung, because updateSections only reaches sections
        // already in the map.
        addSections()
        loadPlanung()
        setupScrollListener()
        setupAddButton()
        // A new planning in read-only mode shows the empty state and makes the comment, metadata
        // and headline views INVISIBLE, which keeps their space in the layout.
        if (::massnahmenplanung.isInitialized && massnahmenplanung.istNeu() && !isEditable()) {
            setVisible(requireView().findViewById<View>(ViewIds.emptyStateText), true)

            listOf(requireView().findViewById<View>(ViewIds.headlineKommentar),
                requireView().findViewById<View>(ViewIds.kommentarContainer),
                requireView().findViewById<View>(ViewIds.kommentarLabel),
                requireView().findViewById<View>(ViewIds.kommentarText),
                requireView().findViewById<View>(ViewIds.kommentarEditIcon),
                requireView().findViewById<View>(ViewIds.kommentarDivider),

                requireView().findViewById<View>(ViewIds.erstelltLabel),
                requireView().findViewById<View>(ViewIds.erstelltValue),
                requireView().findViewById<View>(ViewIds.erstelltIcon),

                requireView().findViewById<View>(ViewIds.geändertLabel),
                requireView().findViewById<View>(ViewIds.geändertValue),
                requireView().findViewById<View>(ViewIds.geändertIcon),

                requireView().findViewById<View>(ViewIds.evaluationLabel),
                requireView().findViewById<View>(ViewIds.evaluationValue),
                requireView().findViewById<View>(ViewIds.evaluationIcon),

                requireView().findViewById<View>(ViewIds.headlineMassnahmenplanung)).forEach {
                it.visibility = View.INVISIBLE
            }
        }
    }

    override fun getScreenName(): String = "BildseiteInhaltMassnahmenplanungDetailsFragment"

    /**
     * The height is derived from the scroll view and the tab strip holder, so it needs
     * headerLayout, which is set in onViewCreated.
     */
    override fun getHeaderHeight(): Float = computeLayoutOffset(requireView().findViewById<ObservableScrollView>(ViewIds.scrollView), headerLayout)

    override fun getTabTitle(ctx: Context): String = ctx.getString(R.string.allgemein_massnahmenplanung)

    /** Erzeugt Instanzen dieser Klasse. */
    companion object Factory {

        /**
         * Erstellt Neue Instanz.
         *
         * @param kundenId Kunde, zu dem die Maßnahmenplanung gehört.
         */
        fun create(kundenId: KundenId): MassnahmenplanungDetailsFragment = MassnahmenplanungDetailsFragment().apply {
            // The customer is stored through the argument delegate before the fragment is added.
            this.kundenId = kundenId
        }

    }

}
