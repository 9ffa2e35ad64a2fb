/*
 * Shows a list of TaskInfo entries in a ListView on a Bildseite screen, and leaves loading,
 * creating and click handling to subclasses through abstract members. onViewCreated builds the
 * adapter, the list header, an optional archived footer and the click listener, then calls
 * refreshList. refreshList loads entries through loadEntries and rebuilds the adapter in
 * updateAdapterItems. The category and tournament selections live in two sets that the filter
 * dialog and the adapter share, and each dialog confirmation replaces them and refreshes the list.
 * Pressing the create button adds a screen-high footer and scrolls before onCreateEntry runs, and
 * refreshList(true) removes that footer again.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.resources.ViewIds
import app.android.setVisible
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.chatlist.adapter.PflegedokuAdapter
import de.norlania.state.app.AppTask
import de.norlania.f3.app.BaseActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.CatalogFilterDialog
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.TaskInfo
import de.norlania.lib.view.InlineButton
import kotlin.math.max

/**
 * The type parameter T ties adapter items, loaded entries and click callbacks to one TaskInfo
 * subtype.
 */
abstract class AbstractEntryListFragment<T : TaskInfo> :
  ListHeaderFragment(AppTask.BILDSEITE) {
  protected lateinit var adapter: PflegedokuAdapter<T>
  private lateinit var additionalHeightFooter: View
  private lateinit var tabStrip: LinearLayout

  /**
   * Holds the current filter choices, and HashSet drops duplicates. The same set instances are
   * handed to the filter dialog and to the adapter's filters.
   */
  private val selectedCategories = HashSet<Katalogeintrag>()
  private val selectedTournaments = HashSet<String>()

  /**
   * Rebuilds the adapter from scratch and keeps an entry when showsArchived() is true or the entry
   * is not archived. For example, with three entries of which one is archived, showsArchived false
   * gives two rows, while true gives three rows plus the label row.
   */
  private fun updateAdapterItems(collection: Collection<T>) {
    val items = ArrayList<PflegedokuAdapter.Item<T>>()
    val keep = ArrayList<T>()

    for (entry in collection) {
      var existingItem: PflegedokuAdapter.Item<T>? = null
      for (item in items) {
        if (item.eintrag == entry) {
          existingItem = item
          break
        }
      }

      if ((existingItem == null && showsArchived()) || !entry.istArchiviert()) {
        keep.add(entry)
      }
    }

    // Entry rows carry a null label, and only the trailing label row has a null entry.
    val newItems = keep.map { entry -> PflegedokuAdapter.Item(entry, null) }

    // Clearing first means items from an earlier load never linger.
    adapter.clear()
    adapter.addAll(newItems)

    var counter = 0;
    // counter only decides whether the label row is appended, and its value is not shown.
    if (showsArchived()) {
      for (entry in collection) {
        if (entry.istArchiviert()) {
          counter++
        }
      }

      // Label entry shown when archived entries are present
      if (counter > 0 && emptyTextResId != 0) {
        adapter.add(PflegedokuAdapter.Item(null, getContext()?.getString(emptyTextResId)))
      }

    }

    // Filters are reapplied after each rebuild, so the current selection survives a refresh.
    adapter.setKategorienFilter(selectedCategories)
    adapter.setTournamentFilter(selectedTournaments)
    adapter.notifyDataSetChanged()
  }

  abstract fun loadEntries(showsArchived: Boolean): Collection<T>

  protected abstract fun setArchivedVisible(visible: Boolean)

  /**
   * Receives the whole loaded collection, not the filtered adapter rows.
   */
  abstract fun isCountVisible(entries: Collection<T>): Boolean

  abstract fun onCreateEntry()

  abstract fun onEntryClicked(entry: T, position: Int)

  abstract val categories: Array<Katalogeintrag>

  abstract val tournaments: Array<String>

  protected abstract val countTextResId: Int

  protected abstract val footerTextResId: Int

  /**
   * Zero means no label row is appended.
   */
  protected abstract val emptyTextResId: Int

  protected abstract val createButtonTextResId: Int

  protected abstract fun showsArchived(): Boolean

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.fragment_bildseite_listview_with_gradient, container, false)
  }

  override fun getHeaderHeight(): Float {
    val listView = getView()?.findViewById<ListView>(ViewIds.listview)
    // tabStrip is set in onResume() only when the holder is a LinearLayout; until then this access
    // throws.
    return syncHeaderAndGradient(listView, tabStrip)
  }

  /**
   * Caches the activity's tab strip holder for getHeaderHeight, and a holder of another type
   * leaves the field unset.
   */
  override fun onResume() {
    super.onResume()

    val bildseite = getBildseiteActivity()
    val view = (bildseite?.findViewById<View>(R.id.tab_strip_holder))

    if (view is LinearLayout) {
      tabStrip = view
    }
  }

  /**
   * The order matters here: the adapter must exist before the click listener and refreshList use
   * it, and header and footer views are added before setAdapter.
   */
  override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
    super.onViewCreated(container, savedInstanceState)

    adapter = PflegedokuAdapter(container.context)

    addListHeader(getView()?.findViewById(ViewIds.listview), true)

    val inflater = LayoutInflater.from(getContext())
    val header: View =
      inflater.inflate(
        R.layout.list_header_pflegedoku_eintraege,
        getView()?.findViewById(ViewIds.listview),
        false,
      )
    // Because isSelectable is false, this header cannot be selected as a list item.
    getView()?.findViewById<ListView>(ViewIds.listview)!!.addHeaderView(header, null, false)

    // The archived footer appears only in lists that do not already show archived entries.
    if (!showsArchived()) {
      val footer =
        inflater.inflate(
          R.layout.list_footer_pflegedoku_archivierte_eintraege,
          getView()?.findViewById(ViewIds.listview),
          false,
        ) as ConstraintLayout
      getView()?.findViewById<ListView>(ViewIds.listview)!!.addFooterView(footer)
      (footer.findViewById<View>(ViewIds.archivedFooterText) as TextView).setText(this.footerTextResId)
      val showArchivedButton = footer.findViewById<View>(ViewIds.archivedFooterButton)
      // Clicking removes the footer so it cannot be pressed twice, marks archived entries visible
      // and then reloads with showArchived true.
      showArchivedButton.setOnClickListener {
        getView()?.findViewById<ListView>(ViewIds.listview)!!.removeFooterView(footer)

        setArchivedVisible(true)

        this.refreshList(false, true)
      }
    }

    val listView = getView()?.findViewById<ListView>(ViewIds.listview)!!

    listView.onItemClickListener =
      AdapterView.OnItemClickListener { adapterView, view, i, l ->
        val count = adapter.count
        val headerCount = getView()?.findViewById<ListView>(ViewIds.listview)!!.headerViewsCount
        // Maps list positions to adapter indices by subtracting the header rows, and ignores taps
        // on headers (negative) or footers (at or past count). For example, with two headers, list
        // position 5 is adapter item 3.
        val position = i - headerCount

        if (position < 0 || position >= count) {}
        else {
          val item = this.adapter.getItem(i - headerCount)

          if (item != null) {
            val entry = item.eintrag
            if (entry != null) {
              // The callback receives the raw list position i with the header rows included, not
              // the adapter index.
              this.onEntryClicked(entry, i)
            }
          }
        }
      }

    listView.setAdapter(this.adapter)

    // The first load passes showArchived true to loadEntries.
    this.refreshList(false, true)

    getView()?.findViewById<ListView>(ViewIds.listview)!!.smoothScrollToPositionFromTop(0, 0, 0)

    // The button's visibility follows isCreationAllowed, and its click handler is attached only
    // when creation is allowed.
    val creationAllowed = isCreationAllowed()

    getView()?.findViewById<View>(ViewIds.eintragAnlegenButton)!!.let { fab: View ->
      setVisible(fab, creationAllowed)
    }
    getView()?.findViewById<InlineButton>(ViewIds.eintragAnlegenButton)!!.setText(getString(this.createButtonTextResId))

    if (creationAllowed) {
      setupCreateButton()
    }

    updateFilterIcon()
  }

  // Adds a screen-high footer and scrolls by the difference between the full and the small header height
  private fun addHeightFooter() {
    val context = getContext() ?: return

    // Gives the distance in pixels that the list must scroll for the header to shrink from its
    // full height to its small height.
    val desiredOffset = (getResources().getDimension(R.dimen.desktop_header_height) -
      getResources().getDimension(R.dimen.desktop_header_height_small)).toInt()

    val inflater = LayoutInflater.from(getContext())

    val listView = getView()?.findViewById<ListView>(ViewIds.listview)

    val container = inflater.inflate(R.layout.list_footer_empty_view, listView, false)
    additionalHeightFooter = container

    val params = container.layoutParams
    // The footer is as tall as the screen, so the list has room to scroll even when it has few
    // rows.
    params.height = context.resources.displayMetrics.heightPixels
    container.layoutParams = params

    listView!!.setVerticalScrollBarEnabled(false)

    listView.addFooterView(additionalHeightFooter)

    val coordinatorLayout = listView.getChildAt(0)
    // Estimates the current scroll as the hidden part of the first visible child plus the rows
    // above it times that child's height. For example, with desiredOffset 120 and a first child at
    // top -30 in position 0, 30 is already scrolled, so the list scrolls 90 more. If it has
    // already scrolled past 120, the clamp gives 0.
    var distance = -coordinatorLayout.top + listView.firstVisiblePosition * coordinatorLayout.height

    distance = desiredOffset - distance
    distance = max(distance, 0)

    listView.smoothScrollBy(distance, 0)
  }

  private fun setupCreateButton() {
    getView()?.findViewById<InlineButton>(ViewIds.eintragAnlegenButton)!!.let { fab: InlineButton ->
      fab.setOnClickListener {
        // The footer and scroll happen before onCreateEntry, and refreshList(true) later removes
        // the footer and turns the scroll bar back on.
        this.addHeightFooter()
        this.onCreateEntry()
      }
    }
  }

  private fun showFilterDialog() {
    // Does nothing when there is no Bildseite activity or the core is not ready.
    val activity = getBildseiteActivity() ?: return
    if (NorlaniaApp.getCoreIfReady() == null) return

    // The dialog receives all options together with the current selections.
    val dialog =
      CatalogFilterDialog(
        activity,
        this.categories,
        this.selectedCategories,
        this.tournaments,
        this.selectedTournaments,
      )

    // Confirming replaces both sets wholesale instead of merging into them.
    dialog.setFilterListener { kategorien, tournamen ->
      selectedCategories.clear()
      selectedCategories.addAll(kategorien)

      selectedTournaments.clear()
      selectedTournaments.addAll(tournamen)

      val filterActive = (this.selectedCategories.isNotEmpty() || this.selectedTournaments.isNotEmpty())

      activity.findViewById<TextView?>(R.id.filterButtonBadge)?.let { filterCount ->
        filterCount.text = (this.selectedCategories.size + this.selectedTournaments.size).toString()
        filterCount.visibility = if (filterActive) View.VISIBLE else View.GONE
      }

      this.refreshList(false, true)

      // Removes the activity's nachladenButtonContainer view from the list footers, if the
      // activity has one.
      activity.findViewById<View?>(R.id.nachladenButtonContainer)?.let { footer ->
        getView()?.findViewById<ListView>(ViewIds.listview)!!.removeFooterView(footer)
      }
    }

    dialog.show()
  }

  /**
   * Passing removeFooter true expects addHeightFooter to have run, because additionalHeightFooter
   * is a lateinit field that only that method sets. showArchived is passed to loadEntries and
   * defaults to false.
   */
  protected fun refreshList(removeFooter: Boolean, showArchived: Boolean = false) {
    val listView = getView()?.findViewById<ListView>(ViewIds.listview)

    if (listView == null) {
      return
    }

    if (removeFooter) {
      listView.removeFooterView(additionalHeightFooter)

      listView.setVerticalScrollBarEnabled(true)
    }

    val entries = this.loadEntries(showArchived)

    // An empty result clears the adapter's previous items.
    updateAdapterItems(entries.toList())

    val countLabel = getView()?.findViewById<TextView>(ViewIds.countLabel)

    if (countLabel != null) {
      setVisible(countLabel, this.isCountVisible(entries))
      countLabel.setText(this.countTextResId)

      countLabel.parent.requestLayout()
    }
  }

  /**
   * Creation is allowed only when the customer is not reported as unknown and the Bildseite
   * activity reports isPaused true. The customer check also passes when the activity is not a
   * BadgeKundeProvider or has no kunde.
   */
  protected open fun isCreationAllowed(): Boolean {
    val baseActivity = this.getActivity() as? BadgeKundeProvider

    return baseActivity?.kunde?.istUnbekannterKunde() != true &&
      getBildseiteActivity()?.isPaused == true
  }

  protected fun updateFilterIcon() {
    // Returns early when the activity is not a BaseActivity or reports itself unavailable.
    if ((this.getActivity() as? BaseActivity)?.isUnavailable() != false) {
      return
    }

    // Filtering needs a real choice, meaning more than one category or more than one tournament.
    // One category with three tournaments enables it, while one of each does not.
    val hasFilter = this.categories.size > 1 || this.tournaments.size > 1

    getView()?.findViewById<ImageView?>(ViewIds.filterButton)?.let { filterButton ->
      setVisible(filterButton, hasFilter)
    }

    // Without a filter the badge is hidden, and with one it keeps its current state.
    if (!hasFilter) {
      getView()?.findViewById<View>(ViewIds.filterBadge)?.let { badge: View ->
        setVisible(badge, false)
      }
    }

    getView()?.findViewById<ImageView>(ViewIds.filterButton)?.setOnClickListener {
      showFilterDialog()
    }

    val createButton = getView()?.findViewById<InlineButton>(ViewIds.eintragAnlegenButton)

    // Cloning the layout keeps its other constraints. With a filter, the create button's end
    // constraint is cleared, and without one it is pinned to the parent's end.
    if (createButton != null) {
      val parent = createButton.parent as ConstraintLayout
      parent.let { constraintLayout: ConstraintLayout? ->
        val set = ConstraintSet()
        set.clone(constraintLayout)
        if (hasFilter) {
          set.clear(createButton.id, ConstraintSet.END)
        } else {
          set.connect(
            createButton.id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END,
          )
        }
        set.applyTo(constraintLayout)
      }
    }
  }
}
