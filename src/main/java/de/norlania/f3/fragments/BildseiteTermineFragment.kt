/*
 * Shows the appointment list on the picture-page tab, backed by TerminListAdapter and filled from
 * the shared AppointmentCalendarController. onViewCreated builds the adapter, wires the list and
 * its headers, registers this fragment with the controller and starts loading. Tapping the create
 * button or an editable entry first adds a screen-high footer, then opens a two-step dialog. When
 * that dialog returns, its listener removes the footer, reloads the data and scrolls back to the
 * top. The lateinit adapter and header exist only after onViewCreated, so the scroll helpers and
 * getHeaderHeight depend on that order.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.android.setVisible
import de.norlania.chatlist.adapter.TerminListAdapter
import de.norlania.state.app.AppTask
import de.norlania.f3.de.full.R
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.InlineButton
import java.lang.ref.WeakReference
import java.util.Calendar

class BildseiteTermineFragment : ListHeaderFragment(AppTask.BILDSEITE) {

	private lateinit var header: LinearLayout
	private lateinit var additionalHeightFooter: View
	private lateinit var adapter: TerminListAdapter

	private val list: ListView
		get() = view!!.findViewById(R.id.listview)

	private fun scrollToDate(calendar: Calendar) {
		// Posting defers the scroll until the list has been laid out, so the row positions it
		// needs exist.
		list.post { doScrollToDate(calendar) }
	}

	private fun doScrollToDate(selectedDate: Calendar) {
		with(list) {
			val positionTmp = this@BildseiteTermineFragment.adapter.findDatePosition(selectedDate)
			// List positions count header views, so the header count is added: adapter position 3
			// with 2 headers becomes list position 5. The row stops one day-heading height below
			// the top.
			smoothScrollToPositionFromTop(positionTmp + headerViewsCount, this@BildseiteTermineFragment.resources.getDimensionPixelSize(R.dimen.list_item_termine_tagesueberschrift_height))
		}
	}

	@Suppress("UNUSED_PARAMETER")
	private fun onTabStripClick(v: View) {
		AppointmentCalendarController.INSTANCE.loadAppointments()
	}

	// Adds a screen-high footer so the list can scroll the collapsed header out of view
	private fun addAdditionalFooter() {
		context?.let {
			// How far the header shrinks when it collapses, in pixels.
			val diff = (resources.getDimension(R.dimen.desktop_header_height) - resources.getDimension(R.dimen.desktop_header_height_small)).toInt()
			val inflater = LayoutInflater.from(it)
			val l = list
			additionalHeightFooter = inflater.inflate(R.layout.list_footer_empty_view, l, false)
			with(additionalHeightFooter) {
				// One full screen of extra height lets the list scroll even when it has few rows.
				val lp = layoutParams.apply { height = it.resources.displayMetrics.heightPixels }
				layoutParams = lp

			}
			l.isVerticalScrollBarEnabled = false
			l.addFooterView(additionalHeightFooter)
			val firstChild = l.getChildAt(0)
			// Estimates how far the list has already scrolled, assuming rows of equal height; the
			// code reads the first visible child here.
			val top = -firstChild.top + l.firstVisiblePosition * firstChild.height
			// Only the rest of the collapse distance is scrolled: with diff 200 and top 50 the
			// list moves 150, and with top 250 it does not move.
			val dif = Math.max(diff - top, 0)
			l.smoothScrollBy(dif, 0)
		}
	}

	private fun setupListView() {
		list.run {
			adapter = this@BildseiteTermineFragment.adapter

			// Header views are added after the adapter has been set; the termine header cannot be
			// selected as a list item.
			addListHeader(this, true)

			val header = LayoutInflater.from(this@BildseiteTermineFragment.context).inflate(R.layout.list_header_termine, this, false)
			addHeaderView(header, null, false)
			header.findViewById<InlineButton>(R.id.terminAnlegenButton).setOnClickListener(::onTerminAnlegenClick)

			setOnItemClickListener(::onItemClick)
			// Scrolls to the adapter's current position once the first layout has happened.
			post { scrollToLastItem() }
		}
	}

	@Suppress("UNUSED_PARAMETER")
	private fun onTerminAnlegenClick(v: View) {
		// Without a backend id no dialog opens, and no footer is added.
		AppointmentCalendarController.INSTANCE.backendId?.let { id ->
			addAdditionalFooter()
			openDialog(listOf(
					TerminInputFragment.Companion.newInstance(id),
					TerminUebertragenFragment.Companion.create()), "TerminAnlegenDialog")
		}
	}

	@Suppress("UNUSED_PARAMETER")
	private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		// Removes the header offset: list position 2 with 2 headers is adapter item 0. A null item
		// does nothing.
		adapter.getItem(position - list.headerViewsCount)?.let {
			val termin = it.getTermin()
			// Only editable appointments open the edit dialog, and only then is the footer added.
			if (termin != null && termin.istEditierbar()) {
				AppointmentCalendarController.INSTANCE.backendId?.let { backendId ->
					addAdditionalFooter()
					openDialog(listOf(
							TerminInputFragment.Companion.newInstanceForEdit(backendId, termin),
							TerminUebertragenFragment.Companion.create()), "TerminBearbeitenDialog")
				}
			}
		}
	}

	private fun scrollToLastItem() {
		with(list) {
			val positionTmp = this@BildseiteTermineFragment.adapter.findCurrentPosition()
			smoothScrollToPositionFromTop(positionTmp + headerViewsCount, this@BildseiteTermineFragment.resources.getDimensionPixelSize(R.dimen.list_item_termine_tagesueberschrift_height))
		}
	}

	private fun openDialog(steps: List<WizardStepFragment>, tag: String) {
		// Each dialog has two steps, entry first and then transfer.
		getBildseiteActivity()?.showTabs(
				steps, tag, true, false,
				object : MultiStepDialogFragment.ResultListener {
					override fun onResult(success: Boolean, resultData: Bundle?) {
						// This runs whatever the value of success. It finds the list again and
						// does nothing if the fragment has no view by then.
						view?.findViewById<ListView>(R.id.listview)?.let { l ->
							l.removeFooterView(additionalHeightFooter)
							updateEmptyState()
							l.smoothScrollToPositionFromTop(0, 0, 0)
						}
					}
				})
	}

	override fun onHeaderCreated() {
		with(AppointmentCalendarController.INSTANCE) {
			if (isReady) {
				// Clearing the flag uses up the ready signal, so the scroll to the current month
				// happens once per signal.
				isReady = false
				scrollToDate(currentMonth)
			}
		}
	}

	fun updateEmptyState() {
		// Loads from the database first, so the empty-state check and the adapter both see the
		// fresh list.
		AppointmentCalendarController.INSTANCE.loadFromDatabase()
		setVisible(view?.findViewById<View>(R.id.emptyStateText)!!, AppointmentCalendarController.INSTANCE.appointments.isEmpty())
		context?.let { adapter.setTermine(AppointmentCalendarController.INSTANCE.appointments) }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_bildseite_listview, container, false)
	}

	fun setTerminAnlegenButtonVisible(visible: Boolean) {
		// The button sits inside the list header, so the search starts at the list.
		view?.findViewById<ListView>(R.id.listview)?.findViewById<View>(R.id.terminAnlegenButton)?.let {
			setVisible(it, visible)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		getBildseiteActivity()?.apply {
			// The adapter must exist before setupListView, which assigns it to the list.
			adapter = TerminListAdapter(this)
			setupListView()
			header = findViewById(R.id.tab_strip_holder)
			// The controller holds only a weak reference, so it does not keep this fragment alive.
			AppointmentCalendarController.INSTANCE.setListFragmentRef(WeakReference(this@BildseiteTermineFragment))

			view.findViewById<TextView>(R.id.termineHeaderView).setOnClickListener(::onTabStripClick)

			AppointmentCalendarController.INSTANCE.loadAppointments()
		}
	}

	override fun getTabTitle(ctx: Context) = ctx.getString(R.string.bildseite_kachel_termine_titel)

	override fun getHeaderHeight() = syncHeaderAndGradient(view?.findViewById<ListView>(R.id.listview), header)

	override fun getScreenName(): String = "BildseiteInhaltTermineFragment"

	companion object {
		fun newInstance() = BildseiteTermineFragment()
	}
}
