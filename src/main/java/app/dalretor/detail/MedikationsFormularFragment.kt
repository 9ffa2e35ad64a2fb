/*
 * Edits or shows one medication entry as a form, with two editable lists: active ingredients and
 * intake times. create stores the Dalretor in the fragment arguments, and onCreate reads it back;
 * onViewCreated then wires both lists to their adapters, starts loading dropdown suggestions, and
 * hides the structured fields for free-text rows. Subclasses fill the form through showDalretor
 * and may then call hideEmptyFields or disableEditing. Every list change made through a dialog
 * callback or through binding ends in a refresh method, which picks the empty-state or
 * filled-state layout for that section.
 */
package app.dalretor.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.norlania.f3.de.full.R
import app.android.isVisible
import app.android.setTextAppearanceCompat
import app.android.setVisible
import app.android.toList
import app.data.medication.DarreichungsformRepository
import app.data.medication.SchluesselTabellenItemRepository
import app.dialog.EditEinnahmezeitDialog
import app.dialog.WirkstoffDialog
import app.medication.EinnahmezeitAdapter
import app.medication.WirkstoffAdapter
import app.text.SampleData
import de.norlania.lib.view.FullHeightListView
import de.norlania.mediplan.models.dalretor.BesondererHinweis
import de.norlania.mediplan.models.dalretor.Einnahmezeit
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo
import de.norlania.mediplan.models.dalretor.Form
import de.norlania.mediplan.models.dalretor.Dalretor
import de.norlania.mediplan.models.dalretor.Wirkstoff
import de.norlania.mediplan.views.BesondererHinweisDropDownAutoCompleteEditText
import de.norlania.mediplan.views.DateTimePickerEditText
import de.norlania.mediplan.views.FlyoutEditText
import de.norlania.mediplan.views.FormDropDownAutoCompleteEditText
import de.norlania.mediplan.views.MedikamentDropDownAutoCompleteEditText
import de.norlania.mediplan.views.VerordnenderArztEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class MedikationsFormularFragment : Fragment() {
    /**
     * Set only in onCreate from the arguments written by create. An instance built without them
     * has no dalretor, and onViewCreated then throws when it reads it.
     */
    protected lateinit var dalretor: Dalretor
    private var onWirkstoffListChanged: (() -> Unit)? = null
    private var onEinnahmezeitListChanged: (() -> Unit)? = null
    /**
     * Runs just before any of the four edit dialogs opens: the ingredient row, the add-ingredient
     * button, the intake-time row and the add-intake-time button. Subclasses can set it to react
     * before the user starts editing.
     */
    protected var preActionCallback: (() -> Unit)? = null

    /**
     * The adapter is built on first access, and requireContext then throws if the fragment is not
     * attached. It belongs to the fragment rather than the view, so its items survive a destroyed
     * and recreated view.
     */
    protected val wirkstoffAdapter: WirkstoffAdapter by lazy {
        WirkstoffAdapter(requireContext(), ArrayList<Wirkstoff>())
    }
    protected val einnahmezeitAdapter: EinnahmezeitAdapter by lazy {
        EinnahmezeitAdapter(requireContext(), ArrayList<Einnahmezeit>())
    }

    companion object {
        @JvmStatic
        protected fun <T : MedikationsFormularFragment> create(dalretor: Dalretor, fragment: T): T {
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_DALRETOR, dalretor)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dalretor travels as a Parcelable in the arguments, so it is read back again when the
        // fragment is recreated.
        arguments?.getParcelable<Dalretor>(ARG_DALRETOR)?.let {
            this.dalretor = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_medikations_formular, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The trade-name suggestions come from SampleData and are set synchronously. The other two
        // dropdowns are filled by the coroutines below.
        requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.handelsname)
            .setSuggestions(SampleData.INSTANCE.medikamente)

        // Vorschläge für die Darreichungsform asynchron laden
        CoroutineScope(Dispatchers.Main).launch {
            // The view is fetched again after the load suspends, because it may have been
            // destroyed by then. A null view skips setting the suggestions.
            getView()?.findViewById<FormDropDownAutoCompleteEditText>(R.id.darreichungsForm)
                ?.setSuggestions(loadDarreichungsformen())
        }

        // Vorschläge für den besonderen Hinweis asynchron laden
        CoroutineScope(Dispatchers.Main).launch {
            getView()?.findViewById<BesondererHinweisDropDownAutoCompleteEditText>(R.id.besondererHinweis)
                ?.setSuggestions(loadZwischenueberschriften())
        }

        // Both lists are wired before the free-text check, so their refresh logic has already run
        // once when the structured fields get hidden.
        initEinnahmezeitList()
        initWirkstoffList()
        if (dalretor.istFreitextZeile()) {
            hideStructuredFields()
        }
    }

    private suspend fun loadDarreichungsformen(): List<Form> {
        // With no attached context, the dropdown receives an empty list and offers no suggestions.
        val ctx = context ?: return emptyList()
        // await suspends until the repository result is available. Each Darreichungsform is then
        // turned into a Form for the dropdown.
        return DarreichungsformRepository(ctx).getAll().await().map {
            Form.ausDarreichungsform(it)
        }
    }

    private suspend fun loadZwischenueberschriften(): List<BesondererHinweis> {
        val ctx = context ?: return emptyList()
        // Works the same way as loadDarreichungsformen, but turns key-table items into
        // BesondererHinweis suggestions.
        return SchluesselTabellenItemRepository(ctx).getAll().await().map {
            BesondererHinweis.ausZwischenüberschrift(it)
        }
    }

    private fun initWirkstoffList() {
        requireView().findViewById<FullHeightListView>(R.id.wirkstoffListe).adapter = wirkstoffAdapter
        requireView().findViewById<FullHeightListView>(R.id.wirkstoffListe).setOnItemClickListener { adapterView, view, i, l ->
            onWirkstoffItemClick(adapterView, view, i, l)
        }
        // Sets the button label and headline for the adapter's current content, which is empty on
        // first creation.
        refreshWirkstoffSection()
    }

    private fun onWirkstoffItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        preActionCallback?.invoke()
        // The tapped row is handed to the dialog. Its callback uses the same index i, so the row
        // at that position is the one replaced or removed.
        WirkstoffDialog(requireContext(), wirkstoffAdapter.getItem(i)).apply {
            setCallback {
                // A null result removes the row. For example, deleting the only ingredient leaves
                // the list empty, and the refresh then switches to the add-ingredient layout.
                wirkstoff -> if (wirkstoff == null) {
                    wirkstoffAdapter.removeItem(i)
                } else {
                    wirkstoffAdapter.setItem(i, wirkstoff)
                }
                refreshWirkstoffSection()
            }
            show()
        }

    }

    private fun initWeitererWirkstoffButton() {
        // setOnClickListener replaces any earlier listener, so this can be called again on every
        // refresh without stacking handlers.
        requireView().findViewById<TextView>(R.id.weitererWirkstoffButton).setOnClickListener {  view ->
            onAddWirkstoffClick(view)
        }
    }

    private fun onAddWirkstoffClick(view: View) {
        preActionCallback?.invoke()
        WirkstoffDialog(requireContext(), null).apply {
            setCallback {
                // A null result, such as a cancelled dialog, adds nothing, but the section is
                // still refreshed.
                if (it != null) {
                    wirkstoffAdapter.add(it)
                    // notifyDataSetChanged is called after add so the list view redraws with the
                    // new row.
                    wirkstoffAdapter.notifyDataSetChanged()
                }
                refreshWirkstoffSection()
            }
            show()
        }

    }

    /**
     * Chooses the layout from the adapter content each time: with no rows, the button reads as
     * "add" in the primary style; with rows, it reads as "edit" in the secondary style.
     */
    private fun refreshWirkstoffSection() {
        onWirkstoffListChanged?.invoke()
        val listIsEmpty = wirkstoffAdapter.toList().isEmpty()
        if (listIsEmpty) {
            showAddWirkstoffButton()
        } else {
            showWirkstoffSectionVisible()
        }
    }

    private fun hideStructuredFields() {
        // Only the free-text container is shown. Every structured field and its section header is
        // hidden, while datum and arzt keep whatever visibility they already had.
        setVisible(requireView().findViewById<View>(R.id.unstrukturierteEinnahmeTextContainer), true)

        setVisible(requireView().findViewById<View>(R.id.headline), false)
        setVisible(requireView().findViewById<View>(R.id.handelsname), false)
        setVisible(requireView().findViewById<View>(R.id.wirkstoffeContainer), false)
        setVisible(requireView().findViewById<View>(R.id.darreichungsForm), false)
        setVisible(requireView().findViewById<View>(R.id.titleMedikament), false)
        setVisible(requireView().findViewById<View>(R.id.medikamentHeaderSeparator), false)

        setVisible(requireView().findViewById<View>(R.id.einnahmezeitContainer), false)
        setVisible(requireView().findViewById<View>(R.id.besondererHinweis), false)
        setVisible(requireView().findViewById<View>(R.id.weitereHinweise), false)
        setVisible(requireView().findViewById<View>(R.id.titleDosierung), false)
        setVisible(requireView().findViewById<View>(R.id.dosierungHeaderSeparator), false)

        setVisible(requireView().findViewById<View>(R.id.grund), false)
    }

    /**
     * Hides the divider and the strength headline, which only make sense above existing rows. The
     * listener is then bound again.
     */
    private fun showAddWirkstoffButton() {
        setVisible(requireView().findViewById<View>(R.id.wirkstoffListeBottomDivider), false)
        setVisible(requireView().findViewById<View>(R.id.wirkstoffStaerkeHeadline), false)
        requireView().findViewById<TextView>(R.id.weitererWirkstoffButton).text = getString(R.string.addWirkstoffLabel)
        requireView().findViewById<TextView>(R.id.weitererWirkstoffButton).setTextAppearanceCompat(R.style.primaryTextAppearance)
        initWeitererWirkstoffButton()
    }

    /**
     * Reverses showAddWirkstoffButton: the divider and headline come back and the label switches
     * to edit.
     */
    private fun showWirkstoffSectionVisible() {
        setVisible(requireView().findViewById<View>(R.id.wirkstoffListeBottomDivider), true)
        setVisible(requireView().findViewById<View>(R.id.wirkstoffStaerkeHeadline), true)
        requireView().findViewById<TextView>(R.id.weitererWirkstoffButton).text = getString(R.string.editWirkstoffLabel)
        requireView().findViewById<TextView>(R.id.weitererWirkstoffButton).setTextAppearanceCompat(R.style.secondaryTextAppearance)
        initWeitererWirkstoffButton()
    }

    private fun initEinnahmezeitList() {
        requireView().findViewById<FullHeightListView>(R.id.einnahmezeitListe).adapter = einnahmezeitAdapter
        requireView().findViewById<FullHeightListView>(R.id.einnahmezeitListe).setOnItemClickListener { adapterView, view, i, l ->
            onEinnahmezeitItemClick(adapterView, view, i, l)
        }
        // Sets the empty or filled layout for the intake-time section from the adapter's current
        // content.
        refreshEinnahmezeitSection()
    }

    /**
     * Protected so that subclasses overriding the state methods can rebind the add button
     * themselves.
     */
    protected fun initWeitereEinnahmezeitButton() {
        requireView().findViewById<TextView>(R.id.weitereEinnahmezeitButton).setOnClickListener { view ->
            onEinnahmezeitButtonClick(view)
        }
    }

    private fun onEinnahmezeitButtonClick(view: View) {
        preActionCallback?.invoke()
        // Collects the time info of every existing row, skipping null rows and null infos. The
        // dialog receives these as the times already taken.
        val einnahmezeitpunkte = einnahmezeitAdapter
            .toList()
            .mapNotNull { it?.zeitInfo }

        // The unit of the first row becomes the default for a new entry. It is null when the list
        // is empty or the first row is null.
        val einheitDerDalretor = einnahmezeitAdapter.toList()
            .firstOrNull()
            ?.einheit

        EditEinnahmezeitDialog(
            requireContext(),
            null,
            einheitDerDalretor,
            einnahmezeitpunkte,
            getTitleText(),
            isUnstrukturiert(),
        )
            .apply {
                setCallback {
                    // Passing null as the index marks the result as a new entry, while the row
                    // click passes its position. The trailing lambda refreshes the section.
                    einnahmezeitAdapter.updateItem(it, null) {
                        refreshEinnahmezeitSection()
                    }
                }
                show()
            }
    }

    private fun onEinnahmezeitItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        preActionCallback?.invoke()
        val selected = einnahmezeitAdapter.getItem(i)
        // Zeitpunkte aller übrigen Einnahmezeiten
        val rest = einnahmezeitAdapter
            .toList()
            .filter { it != selected }
            .mapNotNull { it?.zeitInfo }

        EditEinnahmezeitDialog(
            requireContext(),
            selected,
            null,
            rest,
            getTitleText(),
            isUnstrukturiert(),
        )
            .apply {
                setCallback {
                    einnahmezeitAdapter.updateItem(it, i) {
                        refreshEinnahmezeitSection()
                    }
                }
                show()
            }
    }

    /**
     * Works like refreshWirkstoffSection, but both layouts are open methods that subclasses may
     * replace.
     */
    private fun refreshEinnahmezeitSection() {
        onEinnahmezeitListChanged?.invoke()
        val listIsEmpty = einnahmezeitAdapter.toList().isEmpty()
        if (listIsEmpty) {
            showEinnahmezeitEmptyState()
        } else {
            showEinnahmezeitFilledState()
        }
    }

    /**
     * With no rows, the add button and icon are shown in the primary style and the divider below
     * the list is hidden.
     */
    protected open fun showEinnahmezeitEmptyState() {
        setVisible(requireView().findViewById<View>(R.id.einnahmezeitListeBottomDivider), false)
        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitButton), true)
        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitIcon), true)
        requireView().findViewById<TextView>(R.id.weitereEinnahmezeitButton).setTextAppearanceCompat(R.style.primaryTextAppearance)
        initWeitereEinnahmezeitButton()
    }

    protected open fun showEinnahmezeitFilledState() {
        // Only the first row is checked. If it is free text, the divider, button and icon are
        // hidden, so no further intake times can be added. If only a later row is free text, they
        // stay shown.
        val einnahmezeitIsFreitext = einnahmezeitAdapter.getItem(0)?.zeitInfo?.istFreitext() == true
        setVisible(requireView().findViewById<View>(R.id.einnahmezeitListeBottomDivider), !einnahmezeitIsFreitext)
        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitButton), !einnahmezeitIsFreitext)
        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitIcon), !einnahmezeitIsFreitext)
        requireView().findViewById<TextView>(R.id.weitereEinnahmezeitButton).setTextAppearanceCompat(R.style.secondaryTextAppearance)

        initWeitereEinnahmezeitButton()
    }

    // Blendet leere Felder und Abschnitte ohne sichtbaren Inhalt aus
    protected fun hideEmptyFields() {
        // Free-text rows hide every structured field regardless of content. datum and arzt below
        // ignore this flag and depend only on their text.
        val istFreitextZeile = dalretor.istFreitextZeile()

        setVisible(
            requireView().findViewById<View>(R.id.handelsname),
            !istFreitextZeile && requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.handelsname).text.isNotBlank()
        )
        setVisible(
            requireView().findViewById<View>(R.id.wirkstoffeContainer),
            !istFreitextZeile && !wirkstoffAdapter.isEmpty
        )
        setVisible(
            requireView().findViewById<View>(R.id.darreichungsForm),
            !istFreitextZeile && requireView().findViewById<FormDropDownAutoCompleteEditText>(R.id.darreichungsForm).text.isNotBlank()
        )
        // This check reads the visibility that was just set above, so each group's setVisible
        // calls must stay ahead of its check. Headers are only ever hidden here, never shown
        // again.
        if (!isVisible(requireView().findViewById<View>(R.id.handelsname))
            && !isVisible(requireView().findViewById<View>(R.id.wirkstoffeContainer))
            && !isVisible(requireView().findViewById<View>(R.id.darreichungsForm))
        ) {
            setVisible(requireView().findViewById<View>(R.id.titleMedikament), false)
            setVisible(requireView().findViewById<View>(R.id.medikamentHeaderSeparator), false)
        }

        // Sichtbar, solange nicht alle Einnahmezeiten ungültig sind
        setVisible(
            requireView().findViewById<View>(R.id.einnahmezeitContainer),
            !istFreitextZeile && einnahmezeitAdapter.toList().filterNotNull()
                .count { it.zeitInfo.istUngültig() } != einnahmezeitAdapter.count
        )
        setVisible(
            requireView().findViewById<View>(R.id.besondererHinweis),
            !istFreitextZeile && requireView().findViewById<BesondererHinweisDropDownAutoCompleteEditText>(R.id.besondererHinweis).text.isNotBlank()
        )
        setVisible(
            requireView().findViewById<View>(R.id.weitereHinweise),
            !istFreitextZeile && requireView().findViewById<FlyoutEditText>(R.id.weitereHinweise).text.isNotBlank()
        )
        if (!isVisible(requireView().findViewById<View>(R.id.einnahmezeitContainer))
            && !isVisible(requireView().findViewById<View>(R.id.besondererHinweis))
            && !isVisible(requireView().findViewById<View>(R.id.weitereHinweise))
        ) {
            setVisible(requireView().findViewById<View>(R.id.titleDosierung), false)
            setVisible(requireView().findViewById<View>(R.id.dosierungHeaderSeparator), false)
        }

        setVisible(
            requireView().findViewById<View>(R.id.grund),
            !istFreitextZeile && requireView().findViewById<FlyoutEditText>(R.id.grund).text.isNotBlank()
        )
        setVisible(
            requireView().findViewById<View>(R.id.datum),
            requireView().findViewById<DateTimePickerEditText>(R.id.datum).text.isNotBlank()
        )
        setVisible(
            requireView().findViewById<View>(R.id.arzt),
            requireView().findViewById<VerordnenderArztEditText>(R.id.arzt).text.isNotBlank()
        )
        if (!isVisible(requireView().findViewById<View>(R.id.grund))
            && !isVisible(requireView().findViewById<View>(R.id.datum))
            && !isVisible(requireView().findViewById<View>(R.id.arzt))
        ) {
            setVisible(requireView().findViewById<View>(R.id.titleVerordnung), false)
            setVisible(requireView().findViewById<View>(R.id.verordnungHeaderSeparator), false)
        }
    }

    protected fun disableEditing() {
        // The free-text field and its hint are locked as well, not just the structured fields.
        requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.unstrukturierteEinnahmeText).isEnabled = false
        setVisible(requireView().findViewById<View>(R.id.unstrukturierteEinnahmeHinweis), false)

        // Gives the whole form the disabled background colour and makes it focusable in touch
        // mode.
        requireView().findViewById<ConstraintLayout>(R.id.medikamentFormular).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.disabledBackground))
        requireView().findViewById<ConstraintLayout>(R.id.medikamentFormular).isFocusableInTouchMode = true

        requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.handelsname).isEnabled = false

        // Rows are disabled in the adapter as well as made unclickable below.
        wirkstoffAdapter.setItemsEnabled(false)
        // No-op listeners replace the item clicks so no edit dialog can open. Since the refresh
        // methods run only from dialog callbacks and binding, the add buttons stay hidden. A later
        // showDalretor would show them again.
        requireView().findViewById<FullHeightListView>(R.id.wirkstoffListe).setOnItemClickListener { adapterView, view, i, l -> }

        requireView().findViewById<TextView>(R.id.wirkstoffStaerkeHeadline).isEnabled = false
        setVisible(requireView().findViewById<View>(R.id.wirkstoffListeBottomDivider), false)
        setVisible(requireView().findViewById<View>(R.id.weitererWirkstoffButton), false)
        setVisible(requireView().findViewById<View>(R.id.weitererWirkstoffIcon), false)

        requireView().findViewById<FormDropDownAutoCompleteEditText>(R.id.darreichungsForm).isEnabled = false

        setVisible(requireView().findViewById<View>(R.id.einnahmezeitListeBottomDivider), false)
        // einnahmezeitAdapter.enabled is a property, while the Wirkstoff adapter uses
        // setItemsEnabled; both are switched off.
        einnahmezeitAdapter.enabled = false
        requireView().findViewById<FullHeightListView>(R.id.einnahmezeitListe).setOnItemClickListener { adapterView, view, i, l -> }

        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitButton), false)
        setVisible(requireView().findViewById<View>(R.id.weitereEinnahmezeitIcon), false)

        requireView().findViewById<BesondererHinweisDropDownAutoCompleteEditText>(R.id.besondererHinweis).isEnabled = false

        requireView().findViewById<FlyoutEditText>(R.id.weitereHinweise).isEnabled = false

        requireView().findViewById<FlyoutEditText>(R.id.grund).isEnabled = false

        requireView().findViewById<DateTimePickerEditText>(R.id.datum).isEnabled = false

        requireView().findViewById<VerordnenderArztEditText>(R.id.arzt).isEnabled = false

        // The duplicate and archive actions are hidden along with the edit controls.
        setVisible(requireView().findViewById<View>(R.id.duplizierenButton), false)
        setVisible(requireView().findViewById<View>(R.id.archivierenButton), false)
    }

    /**
     * The entry point subclasses use to fill the form. It always binds the stored intake times.
     */
    protected fun showDalretor(dalretor: Dalretor) {
        bindDalretor(dalretor, null)
    }

    /**
     * neueEinnahmezeit replaces the stored Einnahmezeiten with a single entry. showDalretor
     * always passes null, so the stored list is used.
     */
    private fun bindDalretor(dalretor: Dalretor, neueEinnahmezeit: Einnahmezeit?) {
        val freitextDalretor = dalretor.istFreitextZeile()

        if (freitextDalretor) {
            // The free-text field is filled only for free-text rows, using the first part of
            // freitext().
            requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.unstrukturierteEinnahmeText).setText(dalretor.freitext().first)
        }

        requireView().findViewById<MedikamentDropDownAutoCompleteEditText>(R.id.handelsname).setText(dalretor.handelsname)
        // Rows are added to whatever the adapter already holds; nothing here clears it first.
        wirkstoffAdapter.addAll(dalretor.wirkstoffe)
        // The refresh follows the adds so the button label matches the new content.
        refreshWirkstoffSection()

        requireView().findViewById<FormDropDownAutoCompleteEditText>(R.id.darreichungsForm).setText(dalretor.darreichung?.bezeichnung)

        if (neueEinnahmezeit != null) {
            einnahmezeitAdapter.add(neueEinnahmezeit)
        } else {
            einnahmezeitAdapter.addAll(dalretor.einnahmezeiten)
        }
        // The extra line is appended as a free-text Einnahmezeit after the stored ones. It only
        // becomes row 0, and so only hides the add button, when no other rows precede it.
        dalretor.zusatzzeile?.let {
            einnahmezeitAdapter.add(Einnahmezeit(EinnahmezeitpunktInfo.ausFreitext(it), null, null))
        }
        // Runs after the extra line is appended, so the filled-state check sees the final list.
        refreshEinnahmezeitSection()

        requireView().findViewById<BesondererHinweisDropDownAutoCompleteEditText>(R.id.besondererHinweis).setText(dalretor.zwischenÜberschrift?.text)
        requireView().findViewById<FlyoutEditText>(R.id.weitereHinweise).setText(dalretor.hinweise)
        requireView().findViewById<FlyoutEditText>(R.id.grund).setText(dalretor.behandlungsgrund)
        // Date and author go through setItem rather than setText.
        requireView().findViewById<DateTimePickerEditText>(R.id.datum).setItem(dalretor.verordnungsDatum)
        requireView().findViewById<VerordnenderArztEditText>(R.id.arzt).setItem(dalretor.autor)
    }

    /**
     * Both values are passed to every EditEinnahmezeitDialog, whether it opens for a new intake
     * time or an existing one.
     */
    abstract fun getTitleText(): String
    abstract fun isUnstrukturiert(): Boolean
}

/**
 * The key is shared by create, which writes the Dalretor, and onCreate, which reads it back.
 */
private const val ARG_DALRETOR: String = "ARG_DALRETOR"
