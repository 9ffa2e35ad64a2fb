/*
 * Shows a filterable, sorted list of task entries and headline rows in a ListView. The full,
 * unfiltered list lives in items, while the ArrayAdapter base holds only the rows that pass the
 * category and tournament filters. add, addAll, remove and clear update both lists. The filter
 * setters rebuild the shown rows from items and sort them with ItemComparator. Entry rows show the
 * title, creation info, edit icons, unread badge and category tags, and a tap on the tag strip is
 * forwarded to the ListView as a row click with a ripple.
 */
package de.norlania.chatlist.adapter

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.setVisible
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.TaskInfo
import de.norlania.f3.view.TagView

/**
 * T is the TaskInfo type of the entries; getView inflates its own layout per view type instead of
 * relying on the layout passed to super.
 */
class PflegedokuAdapter<T : TaskInfo>(context: Context) :
        ArrayAdapter<PflegedokuAdapter.Item<T>?>(context, R.layout.list_item_pflegedoku_eintrag) {

    /**
     * Matched against an entry's kategorien() by id, not by object equality, so a Katalogeintrag
     * instance with the same id selects the same entries.
     */
    private val selectedKategorien = HashSet<Katalogeintrag>()
    /**
     * Matched against eintrag.tourname(); headline rows have no eintrag and never match while this
     * filter is set.
     */
    private val selectedTournaments = HashSet<String>()

    /**
     * Master list holding every added item regardless of filters; the base adapter's list is the
     * filtered view rebuilt from it in refreshItems.
     */
    val items = ArrayList<Item<T>?>()

    /**
     * With exactly one filter set, only that filter's result is used. Otherwise both results are
     * joined: with no filter, each returns the whole input; with both set, the result is their
     * union. Example: with both set, entry A matching only a category and entry B matching only a
     * tournament both pass. Category matches come first, then tournament-only matches.
     */
    private fun applyFilters(vararg items: Item<T>?): Array<Item<T>?> {
        var filteredKategorien = filterByKategorien(*items)
        var filteredTournament = filterByTournament(*items)
        val filteredItems = ArrayList<Item<T>?>()

        if (selectedKategorien.isEmpty() xor selectedTournaments.isEmpty()) {
            if (selectedKategorien.isNotEmpty()) {
                filteredItems.addAll(filteredKategorien)
            }
            if (selectedTournaments.isNotEmpty()) {
                filteredItems.addAll(filteredTournament)
            }
        } else {
            filteredItems.addAll(filteredKategorien)
            filteredItems.addAll(filteredTournament)
        }
        // items matching both filters (or all items if no filter is set) were added twice
        return filteredItems.distinct().toTypedArray()
    }


    /**
     * Keeps items whose eintrag has at least one category whose id is among the selected ones;
     * null items, headline rows and entries without categories are dropped. With nothing selected,
     * the input array is returned unchanged.
     */
    private fun filterByKategorien(vararg items: Item<T>?): Array<out Item<T>?> {
        if (!selectedKategorien.isEmpty()) {
            val filtered = ArrayList<Item<T>?>()
            for (kategorie in items) {
                kategorie?.eintrag?.kategorien()?.any { kategorie ->
                        selectedKategorien.any { it.id == kategorie.id }
                }?.let {
                    if (it) {
                        filtered.add(kategorie)
                    }
                }
            }
            return filtered.toTypedArray()

        } else {
            return items
        }
    }

    /**
     * A null item or null eintrag yields a null tourname, which the set of Strings does not
     * contain, so such rows are dropped while a filter is set.
     */
    private fun filterByTournament(vararg items: Item<T>?): Array<out Item<T>?> {
        if (!selectedTournaments.isEmpty()) {
            val filtered = ArrayList<Item<T>?>()
            for (tournament in items) {
                if (tournament?.eintrag?.tourname() in selectedTournaments) {
                    filtered.add(tournament)
                }
            }
            return filtered.toTypedArray()

        } else {
            return items
        }
    }

    /**
     * Uses super.clear so the overridden clear, which would also empty items, is bypassed, then
     * re-adds the filtered master list and sorts. Only this path sorts: add and addAll append rows
     * in arrival order.
     */
    private fun refreshItems() {
        super.clear()
        super.addAll(*applyFilters(*items.toTypedArray()))
        sort(ItemComparator())
    }

    /**
     * Replaces rather than extends the selection; an empty set turns the category filter off.
     */
    fun setKategorienFilter(kategorien: Set<Katalogeintrag>) {
        selectedKategorien.clear()
        selectedKategorien.addAll(kategorien)
        refreshItems()
    }

    fun setTournamentFilter(tournamen: Set<String>) {
        selectedTournaments.clear()
        selectedTournaments.addAll(tournamen)
        refreshItems()
    }

    /**
     * Always stored in items but shown only if it passes the current filters, so a hidden item can
     * appear after a later filter change.
     */
    override fun add(item: Item<T>?) {
        items.add(item)
        super.addAll(*applyFilters(item))
    }

    override fun addAll(collection: Collection<Item<T>?>) {
        items.addAll(collection)
        super.addAll(*applyFilters(*collection.toTypedArray()))
    }



    override fun clear() {
        items.clear()
        super.clear()
    }

    override fun addAll(vararg items: Item<T>?) {
        this.items.addAll(items)
        super.addAll(*applyFilters(*items))
    }

    /**
     * Entry and headline rows use different layouts; declaring two types makes the ListView
     * recycle each kind separately and pass only a convertView of the matching type.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Headline rows are neither clickable nor selectable.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 0
    }

    /**
     * An item with an eintrag counts as an entry even if headline is also set; a null item fails
     * on !!, and an item with neither field throws.
     */
    override fun getItemViewType(position: Int): Int {
        val current = getItem(position)!!
        if (current.eintrag != null) {
            return 0
        } else if (current.headline != null) {
            return 1
        } else {
            throw IllegalArgumentException("ViewType must be EINTRAG or HEADLINE_ARCHIVIERTE_EINTRAEGE")
        }
    }


    /**
     * convertView is reused without checking its layout, relying on the ListView to pass only
     * views of the same view type.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: when (getItemViewType(position)) {
            0 -> LayoutInflater.from(context).inflate(R.layout.list_item_pflegedoku_eintrag, parent, false)
            1 -> LayoutInflater.from(context).inflate(R.layout.list_item_pflegedoku_archivierte_eintraege_headline, parent, false)
            else -> throw IllegalArgumentException("ViewType must be EINTRAG or HEADLINE_ARCHIVIERTE_EINTRAEGE")
        }
        val item = getItem(position)!!
        if (getItemViewType(position) == 0) {
            (item.eintrag!!).run {
                // A new holder is created on each call and stored as the view's tag.
                val holder = EintragViewHolder(view)
                view.tag = holder

                view.findViewById<TextView>(R.id.titelLabel).text = item.title
                // The creation label and the edit and info controls are mutually exclusive: a
                // non-editable entry shows erstelltLabel, while an editable one shows the icons
                // and the info text.
                view.findViewById<TextView>(R.id.erstelltLabel).setVisible(!istEditierbar())
                view.findViewById<TextView>(R.id.erstelltLabel).text = String.format(erstelltInfo(context))

                view.findViewById<ImageView>(R.id.bearbeitenIcon).setVisible(istEditierbar())
                view.findViewById<ImageView>(R.id.infoIcon).setVisible(istEditierbar())
                view.findViewById<TextView>(R.id.infoEinsatzTextView).setVisible(istEditierbar())

                // A null badge text hides the badge.
                ungelesenBadgeText().also { unreadNumber ->
                    view.findViewById<TextView>(R.id.ungelesenBadge).apply {
                        setVisible(unreadNumber != null)
                        text = unreadNumber
                    }
                }

                val kategorien = kategorien()
                // Entries without categories hide the tag strip.
                if (kategorien.isEmpty()) {
                    holder.tagView.setVisible(false)
                } else {
                    if (!kategorien.contentEquals(holder.tags)) {
                        holder.tagView.setTags(kategorien.toList())
                        holder.tags = kategorien
                    }
                    holder.tagView.setVisible(true)

                    // this will prevent the TagView from stealing some eventing
                    holder.tagView.isFocusable = false
                    holder.tagView.isFocusableInTouchMode = false
                    // The listener receives the tap coordinates within the TagView, which become
                    // the ripple hotspot.
                    holder.tagView.setOnItemClickListener { coordinates: PointF ->
                        performItemClickWithRipple(view, position, coordinates)
                    }
                }
            }
        } else {
            view.findViewById<TextView>(R.id.headlineLabel).text = item.headline
        }

        view.requestLayout()
        return view
    }

    /**
     * Removes from both lists, because an item hidden by the filters is present only in items.
     */
    override fun remove(item: Item<T>?) {
        items.remove(item)
        super.remove(item)
    }

    /**
     * Exactly one of eintrag (entry row) or headline (headline row) is expected. Data-class
     * equality covers only these two properties, not title.
     */
    data class Item<T : TaskInfo>(
            val eintrag: T?,
            val headline: String?
    ) {
        /**
         * Computed once per Item on first access from the application context; it is null for
         * headline rows.
         */
        val title by lazy {
            eintrag?.title(NorlaniaApp.getInstance().applicationContext)
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold views; tags records the categories last given
     * to tagView.
     */
    class EintragViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView = view.findViewById<TagView>(R.id.tagView)
        var tags = arrayOf<Katalogeintrag>()
            internal set
    }

    /**
     * Resulting order: editable entries, then non-editable open entries, then headlines, then
     * non-editable closed entries. Entries with the same editable and closed state sort by seit,
     * descending. Headlines sort among themselves by text, with null first.
     */
    class ItemComparator<T : TaskInfo> : Comparator<Item<T>?> {

        override fun compare(left: Item<T>?, right: Item<T>?): Int {
            val leftEintrag = left?.eintrag
            val rightEintrag = right?.eintrag

            return when {
                leftEintrag == null -> {
                    // compareValues places a null headline before a non-null one.
                    if (rightEintrag == null) compareValues(left?.headline, right?.headline)
                    else if (!rightEintrag.abgeschlossen() || rightEintrag.istEditierbar()) 1
                    else -1
                }
                rightEintrag == null -> if (leftEintrag.abgeschlossen() && !leftEintrag.istEditierbar()) 1 else -1
                else -> {
                    // The arguments are swapped so editable entries come first: an editable left
                    // and a non-editable right give compareValues(false, true) = -1.
                    compareValues(rightEintrag.istEditierbar(), leftEintrag.istEditierbar()).let {
                        if (it == 0)
                            if (leftEintrag.abgeschlossen() == rightEintrag.abgeschlossen())
                                // Swapped again, so the larger seit comes first.
                                compareValues(rightEintrag.seit(), leftEintrag.seit())
                            else
                                compareValues(leftEintrag.abgeschlossen(), rightEintrag.abgeschlossen())
                        else it
                    }
                }
            }
        }
    }

    companion object

    /**
     * Wird aufgerufen, wenn auf den TagView getippt wird: löst den Klick auf die Listenzeile aus und zeigt den Ripple
     * an der Tap-Position
     */
    private fun performItemClickWithRipple(view: View, position: Int, coordinates: PointF) {
        // Does nothing when the row is not directly inside a ListView.
        val listView = view.parent as? ListView
        listView?.also {
            // ListView positions count header views but adapter positions do not; with one header,
            // adapter position 3 is list position 4.
            val pos = position + it.headerViewsCount
            it.performItemClick(view, pos, it.getItemIdAtPosition(pos))
            (view.background as? RippleDrawable)?.also { ripple ->
                ripple.setHotspot(coordinates.x, coordinates.y)
                // Forces the pressed look; after 200 ms the state is reset to the view's current
                // drawable state so the ripple fades out.
                ripple.state = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
                // Handler() binds to the calling thread's Looper, so this call needs a thread that
                // has one.
                Handler().postDelayed({
                    ripple.state = view.drawableState
                }, 200)
            }
        }
    }
}
