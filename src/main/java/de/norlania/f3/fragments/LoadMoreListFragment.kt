/*
 * Abstract base for a fragment listing Notiz entries that manages how more entries are loaded and
 * how loading progress and errors are shown. When the view is created, setupFooter either adds a
 * load-more button footer (empty adapter) or shows a retry holder and calls loadAdditionalData
 * straight away. Subclasses implement loadAdditionalData and report back through
 * finishAdditionalLoad or showEmptyLoadIndicator. setLoadingState creates the holder footer when
 * needed and drops it again on SUCCESS. onStop and onDestroy each build a coroutine that marks
 * recently changed notes as read and hand it to the activity's job manager.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder.ActionListener
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.lib.view.CircularProgressIndicator
import app.helpers.FragmentArgumentDelegate
import app.resources.ViewIds
import net.dorraro.Services
import app.util.DateHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Gemeinsame Logik fuer Listen mit Mehr-Laden und Fehleranzeige.
 */
abstract class LoadMoreListFragment : AbstractEntryListFragment<Notiz>() {

    /**
     * Kept through FragmentArgumentDelegate under CLICKED_POSITION, with -1 meaning no position is
     * selected; onResume reads it and then resets it.
     */
    protected var clickedPosition: Int by FragmentArgumentDelegate<Int>(CLICKED_POSITION, NO_POSITION_SELECTED)
    protected var clickedPositionOffset: Int by FragmentArgumentDelegate<Int>(CLICKED_POSITION_OFFSET, 0)
    /**
     * Cleared by finishAdditionalLoad and showEmptyLoadIndicator; subclasses set and read it
     * through setLoadingMore and isLoadingMore.
     */
    private var loadingMore = false
    private lateinit var footer: View
    /**
     * Stays null until ensureLoadingHolder creates it, and is set back to null on SUCCESS, so the
     * next state change builds a new holder and adds it as a footer again.
     */
    private var loadingHolder: LadeDatenAnimationViewgroupHolder? = null
    private var loadingActive = false

    private val addEntryTextRes = R.string.allgemein_eintrag_hinzufuegen
    private val emptyStateHintRes = R.string.eintraege_empty_state_hint

    /**
     * Starts true; showsArchived reads it and setArchivedVisible overwrites it.
     */
    private var archivedVisible = true

    override val footerTextResId: Int get() = R.string.archivierte_eintraege_einblenden_title
    override val emptyTextResId: Int get() = R.string.archivierte_eintraege
    override val createButtonTextResId: Int get() = addEntryTextRes
    override val countTextResId: Int get() = emptyStateHintRes
    override fun showsArchived(): Boolean = archivedVisible
    override fun setArchivedVisible(visible: Boolean) {
        archivedVisible = visible
    }


    /** Hook fuer kinderspezifisches Nachladen. */
    abstract fun loadAdditionalData(button: Button?, progress: CircularProgressIndicator?)

    /**
     * Only setupFooter asks this, and only when the adapter already has entries.
     */
    abstract fun canLoadMore(): Boolean

    // Schliesst zusaetzlich geladene Seiten ab und stellt die Anzeige wieder her.
    fun finishAdditionalLoad(progress: CircularProgressIndicator?, button: Button?) {
        // A null button or progress means the load was started from the holder path (setupFooter
        // or onRetryLoad pass null), so the holder gets SUCCESS; otherwise the footer's own
        // widgets are hidden.
        loadingMore = false

        if (button == null || progress == null) {
            setLoadingState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS)
        } else {
            button.visibility = View.GONE
            progress.visibility = View.GONE
        }

        refreshList(false, true)
        updateFilterIcon()
    }

    // Beendet das Nachladen und zeigt den Indikator oder den Fehlerzustand.
    fun showEmptyLoadIndicator(progress: CircularProgressIndicator?) {
        loadingMore = false

        // The error is shown in the footer's progress indicator only when the button exists,
        // progress is given and the list is still empty; in every other case the holder shows
        // ERROR.
        val button = getView()?.findViewById<Button>(ViewIds.load_additional_data_button)
        if (button != null && progress != null && adapter.isEmpty()) {
            progress.visibility = View.VISIBLE
            progress.showError()
        } else {
            setLoadingState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR)
        }
    }

    // Richtet den Footer ein oder startet das Nachladen.
    private fun setupFooter() {
        // An empty adapter gets the load-more button footer in place of the cpb_container footer.
        // A non-empty list with canLoadMore() false leaves the footer alone. Otherwise the retry
        // holder is shown and loading starts without footer widgets.
        if (adapter.isEmpty()) {
            setLoadingState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS)
            val hostActivity = getActivity()
            if (hostActivity != null) {
                // The cpb_container view is looked up in the host activity and taken off the
                // list's footers; the !! throws if the fragment view has no list view.
                getView()?.findViewById<ListView>(ViewIds.listview)!!.removeFooterView(hostActivity.findViewById(R.id.cpb_container))
            }
            // The list view is passed only for layout params, and attachToRoot is false because
            // addFooterView attaches the footer.
            footer = LayoutInflater.from(getContext())
                .inflate(R.layout.list_footer_load_additional_data_button, getView()?.findViewById<ViewGroup>(ViewIds.listview), false)
            getView()?.findViewById<ListView>(ViewIds.listview)!!.addFooterView(footer)
            // footer is lateinit and is assigned only in this branch, so onFooterClicked can run
            // only after it.
            footer.findViewById<Button>(ViewIds.load_additional_data_button).setOnClickListener(footerClickListener)
        } else if (!canLoadMore()) {
            return
        } else {
            showLoadWithRetry()
            loadAdditionalData(null, null)
        }
    }

    // Laedt den Holder nach, falls er noch nicht vorhanden ist.
    private fun ensureLoadingHolder() {
        // A holder needs a context; its title starts hidden and is shown only on ERROR.
        if (loadingHolder == null && getContext() != null) {
            loadingHolder = LadeDatenAnimationViewgroupHolder(getContext(), getView()?.findViewById(ViewIds.listview))
            loadingHolder?.setLoadingTitleVisible(false)
            getView()?.findViewById<ListView>(ViewIds.listview)?.addFooterView(loadingHolder?.getRootView())
        }
    }

    /**
     * Hides the abort button and wires both listeners to the holder, creating it first if needed.
     */
    private fun showHolderStates(onLoadError: ActionListener, onRetryLoad: ActionListener) {
        if (getContext() != null) {
            ensureLoadingHolder()
            loadingHolder?.let { holder ->
                holder.setAbortListener(onLoadError)
                holder.setAbortVisibility(View.GONE)
                holder.setRetryListener(onRetryLoad)
            }
        }
    }

    private fun showLoadWithRetry() {
        showHolderStates(
            onLoadError = ActionListener { onLoadError() },
            onRetryLoad = ActionListener { onRetryLoad() }
        )
    }

    private fun onLoadError() {
        handleBackPress()
        setLoadingState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR)
    }

    /**
     * Sets LOADING, then loads with null widgets so that the result comes back through the holder
     * path of finishAdditionalLoad.
     */
    private fun onRetryLoad() {
        handleBackPress()
        setLoadingState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING)
        loadAdditionalData(null, null)
    }

    // Klick auf den "Mehr anzeigen"-Footer startet Nachladeanimation.
    private fun onFooterClicked(view: View) {
        // The progress indicator is shown and animated before the subclass load starts, and the
        // button and indicator are handed over so finishAdditionalLoad can hide them.
        footer.findViewById<CircularProgressIndicator>(ViewIds.load_additional_data_progress).visibility = View.VISIBLE
        footer.findViewById<CircularProgressIndicator>(ViewIds.load_additional_data_progress).showLoading()
        loadAdditionalData(getView()?.findViewById(ViewIds.load_additional_data_button), footer.findViewById(ViewIds.load_additional_data_progress))
    }

    private val footerClickListener = View.OnClickListener { view -> onFooterClicked(view) }

    protected fun setLoadingState(state: LadeDatenAnimationViewgroupHolder.LoadState) {
        // Without getContext() no holder can be created, so the state change is dropped.
        if (getContext() == null) return

        ensureLoadingHolder()

        // setState is always applied. Visibility and footer changes happen only while isVisible() is
        // true.
        loadingHolder?.let { holder ->
            holder.setState(state)

            // For example, SUCCESS arriving while the fragment is not visible still calls
            // setState, but it leaves the holder attached and non-null.
            if (isVisible()) {
                when (state) {
                    LadeDatenAnimationViewgroupHolder.LoadState.LOADING -> {
                        loadingActive = true
                        loadingHolder?.getRootView()?.visibility = View.VISIBLE
                        holder.setAbortVisibility(View.GONE)
                    }
                    LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS -> {
                        loadingActive = false
                        loadingHolder?.getRootView()?.visibility = View.GONE
                        // The !! throws if the view or list view is gone at this point.
                        getView()?.findViewById<ListView>(ViewIds.listview)!!.removeFooterView(loadingHolder?.getRootView())
                        loadingHolder = null
                    }
                    LadeDatenAnimationViewgroupHolder.LoadState.ERROR -> {
                        loadingActive = false
                        holder.setLoadingTitleVisible(true)
                        holder.setErrorTextRes(R.string.lade_daten_laden_fehlgeschlagen)
                        holder.setAbortVisibility(View.GONE)
                    }
                    LadeDatenAnimationViewgroupHolder.LoadState.IDLE -> {
                        loadingActive = false
                    }
                }
            }
        }
    }

    protected fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    /**
     * If the core isn't ready, the id is built from an empty string.
     */
    protected fun getMitarbeiterBackendId(): BackendId {
        val core = NorlaniaApp.getCoreIfReady()
        val mid = core?.employee?.mid.orEmpty()
        return BackendId(mid)
    }

    protected fun isLoadingMore(): Boolean {
        return loadingMore
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the list view can be looked up before footers are attached.
        setupFooter()
    }

    override fun onStop() {
        super.onStop()
        // Both onStop and onDestroy build a marking job, so one lifecycle can produce two of them.
        markNotesAsRead()
    }

    override fun onResume() {
        super.onResume()
        // Scrolls back to the saved entry with its pixel offset and zero duration, then resets the
        // position so this happens only once.
        if (clickedPosition != NO_POSITION_SELECTED) {
            getView()?.findViewById<ListView>(ViewIds.listview)!!.smoothScrollToPositionFromTop(clickedPosition, clickedPositionOffset, 0)
            clickedPosition = NO_POSITION_SELECTED
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        markNotesAsRead()
    }

    private fun markNotesAsRead() {
        // Markiert kuerzlich geaenderte Notizen im Hintergrund als gelesen.
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            val core = NorlaniaApp.getCoreIfReady() ?: return@launch
            val messageFactory = core.messageFactory ?: return@launch
            val now = Services.getClock().currentTimeMillis()
            // Keeps entries whose seit timestamp plus UNGELESEN_INTERVALL lies after now. For
            // example, a parsed seit of 1000 with an interval of 500 and now at 1400 gives 1500 >
            // 1400, so the entry is kept. Null items, entries or timestamps are skipped, and null
            // ntzid values are dropped.
            val unreadEntryIds = adapter.items
                .filter { item ->
                    item?.eintrag?.seit?.let { seit ->
                        DateHelper.parseTimestamp(seit) + Notiz.UNGELESEN_INTERVALL > now
                    } ?: false
                }
                .mapNotNull { item -> item?.eintrag?.ntzid }
            messageFactory.setNotizenGelesen(
                unreadEntryIds,
                BackendId(core.employee.mid),
                false
            )
        }.let { job ->
            getNorlaniaActivity()?.jobManager?.addJob(job, "SETZE_NOTIZEN_GELESEN")
        }
    }

    companion object {
        // Keine Listeposition ausgewaehlt.
        private const val NO_POSITION_SELECTED = -1

        /**
         * Argument keys used by FragmentArgumentDelegate for the clicked position and its offset.
         */
        private const val CLICKED_POSITION = "CLICKED_POSITION"
        private const val CLICKED_POSITION_OFFSET = "CLICKED_POSITION_OFFSET"
    }
}
