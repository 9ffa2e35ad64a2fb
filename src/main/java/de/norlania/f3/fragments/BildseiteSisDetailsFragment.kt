/*
 * Shows one structured information collection (the sis argument): a header block with title,
 * created/changed and evaluation info, plus eight category sections that expand and collapse.
 * onViewCreated binds the header, binds the sections, installs the scroll listener and then
 * attaches click handlers, and that order matters because the click and scroll code iterate
 * stickyHeaderMap, which bindSections fills. stickyHeaderMap is the shared state: its keys are the
 * eight sections, and each value is a pinned copy of that section's header while it is expanded,
 * otherwise null. Dialogs opened from here call reloadSis when they close without confirm, and
 * reloadSis fetches the sis again and rebinds the views.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.helpers.ActionBarStyler
import app.android.FragmentArgument
import app.android.setTextAppearanceCompat
import app.android.setVisible
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.f3.view.ObservableScrollView
import de.norlania.f3.view.SisCategoryResources
import de.norlania.f3.view.SisKategorieSection
import kotlin.math.min

class BildseiteSisDetailsFragment: BildseiteKundeBaseFragment(AppTask.BILDSEITE) {
    /**
     * Held as a fragment argument through the delegate, so newInstance must set it before the
     * fragment is used.
     */
    private var sis: StrukturierteInformationsSammlung by FragmentArgument()

    override fun getScreenName(): String = "BildseiteInhaltSisDetailsFragment"

    companion object {
        fun newInstance(sis: StrukturierteInformationsSammlung) = BildseiteSisDetailsFragment().apply {
            this.sis = sis
        }
    }

    /**
     * Tab strip of the hosting activity, assigned in onViewCreated and read by getHeaderHeight.
     */
    private lateinit var header: LinearLayout

    //Wir die Sis bearbeitbar?
    private val isEditable by lazy {
        // Lazy, so it is evaluated once on first access; a later reload that changes abgeschlossen
        // does not change it.
        !sis.abgeschlossen && getBildseiteActivity()?.isPaused() == true
    }

    /**
     * One listener shared by all sections, so every expand or collapse goes through
     * toggleStickyHeader.
     */
    private val expansionListener = { b:SisKategorieSection -> toggleStickyHeader(b) }

    //Map mit den Instanzen der Sis-Kategorien, wobei als value der mögliche künstliche Header gespeichert wird
    private val stickyHeaderMap = HashMap<SisKategorieSection,SisKategorieSection?>()

    /**
     * Gap below a section's text, used when the scroll listener works out where a pinned header
     * must start moving up.
     */
    private val sectionDistance by lazy {
        resources.getDimensionPixelSize(R.dimen.sis_kategorie_section_to_section_distance)
    }

    /**
     * Looks up the section for the type, then returns its contentText child, which carries the
     * content click handler and background.
     */
    private fun findContentView(type: SisKategorieSection.SectionType) = when(type) {
        SisKategorieSection.SectionType.FREIE_NOTIZEN -> requireView().findViewById<SisKategorieSection>(R.id.freieNotizenSection)
        SisKategorieSection.SectionType.EIGENWAHRNEHMUNG -> requireView().findViewById<SisKategorieSection>(R.id.eigenwahrnehmungSection)
        SisKategorieSection.SectionType.KOGNITIV_KOMMUNIKATIV -> requireView().findViewById<SisKategorieSection>(R.id.kognitivKommunikativSection)
        SisKategorieSection.SectionType.MOBILITAET -> requireView().findViewById<SisKategorieSection>(R.id.mobilitaetSection)
        SisKategorieSection.SectionType.KRANKHEITSBEZOGENES -> requireView().findViewById<SisKategorieSection>(R.id.krankheitsbezogenesSection)
        SisKategorieSection.SectionType.SELBSTVERSORUNG -> requireView().findViewById<SisKategorieSection>(R.id.selbstversorgungSection)
        SisKategorieSection.SectionType.SOZIALLEBEN -> requireView().findViewById<SisKategorieSection>(R.id.soziallebenSection)
        SisKategorieSection.SectionType.HAUSHALTSFUEHRUNG -> requireView().findViewById<SisKategorieSection>(R.id.haushaltsfuehrungSection)
    }.findViewById<View>(R.id.contentText)

    /**
     * On expand, the section first scrolls into view, then a pinned header from
     * ensureStickyHeader(true) is added to contentLayout and recorded in the map. On collapse, the
     * pinned header is removed, its map value is cleared to null, and the view scrolls back if the
     * section top is above the viewport.
     */
    private fun toggleStickyHeader(section: SisKategorieSection) {
        if(section.isExpanded) { //Sobald der Header aufgeklappt werden soll, wird ein künstlicher Header erzeugt
            scrollToSectionIfHidden(section)
            val stickyHeader = section.ensureStickyHeader(true).also {
                requireView().findViewById<ConstraintLayout>(R.id.contentLayout).addView(it)
                // Starts exactly over the section's own header; the scroll listener moves it from
                // there.
                it.y = section.top.toFloat()
                it.layoutParams = (it.layoutParams as ConstraintLayout.LayoutParams).apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
            }
            stickyHeaderMap[section] = stickyHeader
        } else { //Wenn der Header zugeklappt ist, wird der künstliche Header entfernt und ggf. die ScrollView an den Section-Anfang gescrollt
            section.ensureStickyHeader(false).also {
                requireView().findViewById<ConstraintLayout>(R.id.contentLayout).removeView(it)
            }
            stickyHeaderMap[section] = null
            // Example: with section.top 400 and scrollY 600 the distance is -200, so the view
            // scrolls to 400.
            if(distanceFromTop(section) < 0) {
                requireView().findViewById<ObservableScrollView>(R.id.scrollView).scrollTo(0, section.top)
            }
        }
    }

    /**
     * Runs only when the sis has an id. If the core is not ready or the fetch gives null, the old
     * sis is kept but the views are still rebound. The scroll listener is not installed again
     * because it reads the map on every scroll.
     */
    private fun reloadSis() {
        sis.id()?.also {
            val core = NorlaniaApp.getCoreIfReady()
            core?.messageFactory?.getStrukturierteInformationsSammlung(it)?.also {
                this.sis = it
            }
            // Sections are bound before clicks because bindSectionClicks decides by whether
            // section.content is blank.
            bindHeaderValues()
            bindSections()
            bindSectionClicks()
        }
    }

    private fun scrollToSectionIfHidden(section: SisKategorieSection) {
        val top = section.top
        val scrollView = requireView().findViewById<ObservableScrollView>(R.id.scrollView)
        // A negative value means the section's top lies above the visible area.
        if(top - scrollView.scrollY < 0) {
            scrollView.scrollTo(0, section.top)
        }
    }

    private fun distanceFromTop(section: SisKategorieSection): Int {
        val top = section.top
        val scrollView = requireView().findViewById<ObservableScrollView>(R.id.scrollView)
        return top - scrollView.scrollY
    }

    /**
     * Expands the given section and collapses every other key in the map; the given section is
     * only assigned when it is currently collapsed.
     */
    private fun expandOnly(section: SisKategorieSection) {
        for(s in stickyHeaderMap.keys) {
            if(s == section) {
                if(!s.isExpanded) {
                    s.isExpanded = true
                }
            } else {
                s.isExpanded = false
            }
        }
    }

    //Die künstlichen Header bleiben beim Scrollen oben stehen, bis das Ende ihrer Section erreicht ist
    private fun setupStickyHeaderScrolling() {
        // The listener moves each pinned header to the top edge of the viewport, then pushes it up
        // once the end of its section scrolls past. Example: top 400, textHeight 300,
        // sectionDistance 20. At scrollY 500, distance is -100 and remaining is 220, so y is 500.
        // At scrollY 800, distance is -400 and remaining is -80, so y is 720.
        requireView().findViewById<ObservableScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                for((section, stickyHeader) in stickyHeaderMap) {
                    // A null value means the section is collapsed and has no pinned header.
                    if(stickyHeader == null) continue
                    val distance = distanceFromTop(section)
                    stickyHeader.y = if(distance < 0) {
                        val remaining = section.textHeight + sectionDistance + distance
                        (section.top - distance).toFloat() + min(0, remaining)
                    } else {
                        section.top.toFloat()
                    }
                }
            })
    }

    private fun bindHeaderValues() {
        requireView().findViewById<TextView>(R.id.titelBezeichnungValue).text = sis.titel

        requireView().findViewById<View>(R.id.titelBezeichnungEditIcon).also { titelBezeichnungEditIcon ->
            titelBezeichnungEditIcon.setVisible(isEditable)
            // The edit click is attached only when editable, matching the visibility of the edit
            // icon.
            if(isEditable) {
                requireView().findViewById<View>(R.id.editTitelContainer).setOnClickListener {
                    getBildseiteActivity()?.showTabsDialog(
                        listOf(SisAnlegenFragment.factory.createForSis(sis)),
                        "SammlungTitelBearbeitenDialog",
                        true,
                        false,
                        true,
                        object : MultiStepDialogFragment.ResultListener {
                            override fun onResult(confirm: Boolean, result: Bundle?) {
                                // Only a result with confirm false reloads the sis and calls
                                // onAction, which puts the new title into the action bar.
                                if (!confirm) {
                                    reloadSis()
                                    onAction()
                                }
                            }
                        })
                }
            }
        }

        val erstelltInfo = sis.erstelltInfo(requireView().findViewById<TextView>(R.id.erstelltValue).context)
        val geändertInfo = sis.geändertInfo(requireView().findViewById<TextView>(R.id.geändertValue).context)
        requireView().findViewById<TextView>(R.id.erstelltValue).text = erstelltInfo
        requireView().findViewById<TextView>(R.id.geändertValue).text = geändertInfo
        listOf(
            requireView().findViewById<View>(R.id.geändertLabel),
            requireView().findViewById<View>(R.id.geändertValue),
            requireView().findViewById<View>(R.id.geändertDivider)
        ).forEach {
            // The changed row is hidden when the text is blank or equal to the created text, for
            // example when both read the same.
            it.setVisible(!geändertInfo.isBlank() && geändertInfo != erstelltInfo)
        }

        listOf(
            requireView().findViewById<View>(R.id.evaluationDivider),
            requireView().findViewById<View>(R.id.evaluationValue),
            requireView().findViewById<View>(R.id.evaluationLabel)
        ).forEach {
            // Without a context, or when the evaluation text is blank, all three evaluation views
            // are hidden.
            it.setVisible(context?.let { ctx -> !sis.evaluationAm(ctx).isBlank() } ?: false)
        }
        requireView().findViewById<TextView>(R.id.evaluationValue).also { evaluationValue ->
            evaluationValue.text = context?.let { ctx -> sis.evaluationAm(ctx) } ?: ""
            // Alert style when sis.evaluationFällig() is true.
            evaluationValue.setTextAppearanceCompat(if(sis.evaluationFällig()) R.style.Alert1 else R.style.Liste2Light)
        }
    }

    /**
     * Initiales Binding der SisKategorieSection
     */
    private fun bindSections() {
        // Filled only on the first call, so reloads keep the same keys and their current pinned
        // header values.
        if(stickyHeaderMap.isEmpty()) {
            stickyHeaderMap.putAll(listOf(
                requireView().findViewById<SisKategorieSection>(R.id.freieNotizenSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.eigenwahrnehmungSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.kognitivKommunikativSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.mobilitaetSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.krankheitsbezogenesSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.selbstversorgungSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.soziallebenSection) to null,
                requireView().findViewById<SisKategorieSection>(R.id.haushaltsfuehrungSection) to null
            ))
        }
        // Every call sets content, the listener, the editable flag and the counter again from the
        // current sis.
        stickyHeaderMap.keys.forEach { section ->
            section.content = SisCategoryResources.INSTANCE.getCategoryText(section.type, sis)
            section.onExpansionChangeListener = expansionListener
            section.editierbar = isEditable
            val themenfeld = sis.risikoMatrix.themenfeldFürKategorieTyp(section.type)
            // The counter is 0 when the risk matrix has no Themenfeld for this category type.
            section.risikoMatrixCounter = themenfeld?.anzahlAktiveKategorien() ?: 0
        }
    }

    /**
     * When editable, a section with content opens its dialog from the content text, and a blank
     * section opens it from the header click. When not editable, only the content background is
     * removed. The risk matrix click is wired in both cases and passes isEditable on.
     */
    private fun bindSectionClicks() {
        stickyHeaderMap.keys.forEach { section ->
            if(isEditable) {
                if(!section.content.isBlank()) {
                    findContentView(section.type)
                        .setOnClickListener {
                            openDetailsDialog(section)
                        }
                }
                section.setOnClickListener {
                    if(section.content.isBlank()) { //Bei Sections, die nicht leer sind, kann nicht über den Header-Click der Dialog geöffnet werden
                        openDetailsDialog(section)
                    }
                }
            } else {
                findContentView(section.type).background = null
            }
            section.setOnRisikoMatrixClickListener {
                getBildseiteActivity()?.showTabsDialog(
                    listOf(RisikoMatrixEditFragment.factory.newInstance(sis, section.type, isEditable)),
                    "RisikoMatrixBearbeitenDialog",
                    isEditable,
                    true,
                    false,
                    object: MultiStepDialogFragment.ResultListener {
                        override fun onResult(confirm: Boolean, result: Bundle?) {
                            if(!confirm) {
                                reloadSis()
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * The dialog title comes from SisCategoryResources and depends on sis.tagespflege. On a result
     * without confirm, the sis is reloaded and only this section stays expanded.
     */
    private fun openDetailsDialog(section: SisKategorieSection) {
        getBildseiteActivity()?.showTabsDialog(
            listOf(
                SisCategoryDetailsFragment.newInstance(
                    sis,
                    section.type,
                    SisCategoryResources.INSTANCE.getCategoryTitle(requireContext(), section.type, sis.tagespflege)
                )
            ),
            "SisKategorieDetailsDialog",
            true,
            true,
            true,
            object : MultiStepDialogFragment.ResultListener {
                override fun onResult(confirm: Boolean, result: Bundle?) {
                    if(!confirm) {
                        reloadSis()
                        expandOnly(section)
                    }
                }
            }
        )
    }

    protected fun hasScrollHeader(): Boolean {
        return true
    }

    override fun getTabTitle(ctx: Context): String {
        return ctx.getString(R.string.sis_details_fragment_tab_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bildseite_sis_details, container, false)
    }

    /**
     * Sets the customer's long name and the sis title in the action bar, and only when the
     * activity is a BadgeKundeProvider.
     */
    override fun onAction() {
        norlaniaActivity?.also { factivity ->
            val actionBar = factivity.getDefaultActionBar(true)
            (factivity as? BadgeKundeProvider)?.also {
                ActionBarStyler.setTitles(actionBar, TaetigkeitHelper.bezeichnerKundeLang(it.kunde), sis.titel, true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a BildseiteActivity nothing is bound and header stays unassigned.
        val bildseiteActivity = getBildseiteActivity() ?: return
        header = bildseiteActivity.findViewById(R.id.tab_strip_holder)

        wrapChildrenInLayout(requireView().findViewById<ObservableScrollView>(R.id.scrollView), true)

        bindHeaderValues()
        bindSections()
        setupStickyHeaderScrolling()
        bindSectionClicks()

        // The tagespflege flag is passed only to the household section.
        requireView().findViewById<SisKategorieSection>(R.id.haushaltsfuehrungSection).isTagespflege = sis.tagespflege
    }

    /**
     * Offset computed from the scroll view and the activity's tab strip.
     */
    override fun getHeaderHeight(): Float {
        val observableScrollView = requireView().findViewById<ObservableScrollView>(R.id.scrollView)
        return computeLayoutOffset(observableScrollView, header)
    }
}
