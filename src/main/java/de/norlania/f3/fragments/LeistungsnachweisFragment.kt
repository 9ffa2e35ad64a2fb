/*
 * Shows a customer's monthly service overview as a list and lets the user load it, step between
 * months, and sign or delete the month's signature. A Calendar field holds the selected month. The
 * load button (and retry after a failure) calls showLoading, which asks the presenter for that
 * month and, on success, stores the entries and the confirmer name before calling refreshViews.
 * refreshViews re-reads the locally stored signature record, rebuilds the list header and footer
 * views, and then applies visibility from the loaded state; it runs on every onResume. Switching
 * months clears entries, signature and adapter, so the header offers loading again.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.android.FragmentArgument
import app.android.setVisible
import app.core.ModelCallback
import app.helpers.BitmapEditor
import app.calendar.holidays.CalendarKt
import app.resources.ViewIds
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.chatlist.adapter.LeistungsnachweisAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.ParseLeistungssuebersichtResult
import de.norlania.f3.models.ServiceOverview
import de.norlania.f3.models.cupboard.Leistungsnachweis
import de.norlania.lib.view.CircularProgressIndicator
import java.util.Calendar
import java.util.Locale

class LeistungsnachweisFragment : ListHeaderFragment(AppTask.BILDSEITE) {

    companion object {
        /**
         * kunde is set only through this factory, and every lookup, remote load and signing bundle
         * reads kunde.kid.
         */
        fun newInstance(kunde: Kunde) = LeistungsnachweisFragment().also { it.kunde = kunde }
    }

    private var kunde by FragmentArgument<Kunde>()
    /**
     * Locally stored signature record for the selected month; it is null when none exists or the
     * app core is not ready, because the lookup chain uses safe calls.
     */
    private var leistungsnachweis: Leistungsnachweis? = null
    /**
     * Selected month; it starts at the current month and moves one month at a time through the
     * header arrows.
     */
    private var calendar = Calendar.getInstance()

    private lateinit var header: LinearLayout
    private lateinit var listHeader: View
    private lateinit var listFooter: View
    private lateinit var adapter: LeistungsnachweisAdapter
    /**
     * Confirmer name from the last load; a non-empty value means the month is already confirmed,
     * and the footer then shows only the info text.
     */
    private var signature: String? = null
    /**
     * Loaded overview for the selected month: null means not loaded yet (load button shown,
     * empty-state text hidden), while an empty set means it loaded with no entries.
     */
    private var entries: Set<ServiceOverview>? = null

    private fun updateListState() {
        // A null set counts as not empty, so the empty-state text appears only after a load
        // returned nothing.
        val isEmpty = entries?.isEmpty() ?: false
        listHeader.findViewById<TextView>(ViewIds.emptyStateText).setVisible(isEmpty)

        // Signing is only offered for loaded, not yet confirmed entries
        val showFooter = !entries.isNullOrEmpty() && signature.isNullOrEmpty()
        // The signature image needs a local record with a signature; the delete button also needs
        // that record to be editable.
        listFooter.findViewById<ImageView>(ViewIds.unterschriftImage).setVisible(showFooter && leistungsnachweis?.unterschrift != null)
        listFooter.findViewById<ImageView>(ViewIds.deleteButton).setVisible(
            showFooter && leistungsnachweis?.unterschrift != null && leistungsnachweis?.istEditierbar() == true
        )
        listFooter.findViewById<TextView>(ViewIds.unterschreibenButton).setVisible(showFooter)

        // A missing or empty set leaves the adapter as it is; month changes clear the adapter
        // themselves before refreshing.
        entries?.takeIf { it.isNotEmpty() }?.also {
            adapter.setLeistungsUebersicht(it)
        }
    }

    private fun loadLeistungsnachweis() {
        // Looks up the record by customer id, month and year, with the month given as
        // CalendarKt.getMonth plus one, the same form used for the remote load and the signing
        // bundle.
        leistungsnachweis = NorlaniaApp.getCoreIfReady()?.messageFactory?.findLeistungsnachweisByPage(
            kunde.kid,
            CalendarKt.getMonth(calendar) + 1,
            CalendarKt.getYear(calendar)
        )
    }

    private fun refreshViews() {
        // Order matters: setupFooter reads the record loaded here, and updateListState runs last
        // because it looks up views in the freshly inflated header and footer.
        loadLeistungsnachweis()
        setupFooter()
        setupHeader()
        updateListState()
    }

    /**
     * Puts the header into a loading state, hides the footer controls and starts the remote load;
     * the load and retry buttons both call this.
     */
    private fun showLoading() {
        // The month arrows stay disabled until a callback runs, so the selected month stays the
        // one being loaded.
        listHeader.findViewById<ImageView>(ViewIds.previousMonthButton).setMonthButtonEnabled(false)
        listHeader.findViewById<ImageView>(ViewIds.nextMonthButton).setMonthButtonEnabled(false)

        listHeader.findViewById<TextView>(ViewIds.loadButton).setVisible(false)
        listHeader.findViewById<CircularProgressIndicator>(ViewIds.cpi).setVisible(true)
        listHeader.findViewById<TextView>(ViewIds.cpiMessage).setVisible(true)

        listHeader.findViewById<TextView>(ViewIds.retryButton).setVisible(false)
        listHeader.findViewById<TextView>(ViewIds.fehlendeFreigabeWarnung).setVisible(false)
        listHeader.findViewById<TextView>(ViewIds.emptyStateText).setVisible(false)

        listHeader.findViewById<CircularProgressIndicator>(ViewIds.cpi).showLoading()
        listHeader.findViewById<TextView>(ViewIds.cpiMessage).apply {
            setText(R.string.leistungsuebersicht_laden_hint)
        }

        listFooter.findViewById<ImageView>(ViewIds.unterschriftImage).setVisible(false)
        listFooter.findViewById<ImageView>(ViewIds.deleteButton).setVisible(false)
        listFooter.findViewById<TextView>(ViewIds.unterschreibenButton).setVisible(false)

        // The argument order here is year then month, the reverse of findLeistungsnachweisByPage.
        getPresenter().loadRange(kunde.kid, CalendarKt.getYear(calendar), CalendarKt.getMonth(calendar) + 1, object : ModelCallback {
            override fun onModelLoaded(result: ParseLeistungssuebersichtResult) {
                listHeader.findViewById<CircularProgressIndicator>(ViewIds.cpi).apply {
                    showSuccess()
                    setVisible(false)
                }
                listHeader.findViewById<TextView>(ViewIds.cpiMessage).setVisible(false)
                // Previous is always re-enabled; next stays disabled on the current month, so no
                // future month can be selected.
                listHeader.findViewById<ImageView>(ViewIds.previousMonthButton).setMonthButtonEnabled(true)
                listHeader.findViewById<ImageView>(ViewIds.nextMonthButton)
                    .setMonthButtonEnabled(!isCurrentMonth())

                // Duplicates collapse in the set. refreshViews then rebuilds header and footer,
                // which hides the load button because entries is no longer null.
                entries = result.leistungsuebersichten.toSet()
                signature = result?.bestaetigtVon
                refreshViews()
            }

            // On failure, entries stay unchanged, the indicator shows an error, and the retry
            // button restarts showLoading.
            override fun fehler() {
                listHeader.findViewById<ImageView>(ViewIds.previousMonthButton).setMonthButtonEnabled(true)
                listHeader.findViewById<ImageView>(ViewIds.nextMonthButton)
                    .setMonthButtonEnabled(!isCurrentMonth())

                listHeader.findViewById<CircularProgressIndicator>(ViewIds.cpi).showError()
                listHeader.findViewById<TextView>(ViewIds.cpiMessage).apply {
                    setText(R.string.leistungsuebersicht_laden_error_hint)
                }

                listHeader.findViewById<TextView>(ViewIds.retryButton).apply {
                    setVisible(true)
                    setOnClickListener {
                        showLoading()
                    }
                }
            }
        })
    }

    /**
     * Enables or disables an arrow and tints it black or grey to match; the tint reads isEnabled
     * after it has been set.
     */
    private fun ImageView.setMonthButtonEnabled(enabled: Boolean) {
        isEnabled = enabled
        imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                if (isEnabled) R.color.black_1 else R.color.gradient_grey_1_disabled_end
            )
        )
    }

    /**
     * True when the selected year and month equal today's; the current date is read fresh on each
     * call.
     */
    private fun isCurrentMonth(): Boolean {
        val now = Calendar.getInstance()
        return CalendarKt.getYear(calendar) == CalendarKt.getYear(now) &&
            CalendarKt.getMonth(calendar) == CalendarKt.getMonth(now)
    }

    /**
     * Rebuilds the footer from scratch: the old view is removed from the ListView before a new one
     * is added, so repeated refreshes do not stack footers.
     */
    private fun setupFooter() {
        val layoutInflater = LayoutInflater.from(getContext())

        if (::listFooter.isInitialized) {
            getView()?.findViewById<ListView>(ViewIds.listview)!!.apply {
                removeFooterView(listFooter)
            }
        }

        // The ListView is passed only for layout params, and attachToRoot is false because
        // addFooterView attaches the footer as a non-selectable item.
        listFooter =  layoutInflater.inflate(
            R.layout.list_footer_leistungsnachweis,
            getView()?.findViewById<ViewGroup>(ViewIds.listview),
            false
        ).also {
            getView()?.findViewById<ListView>(ViewIds.listview)!!.apply {
                addFooterView(it, null, false)
            }
        }

        // With an existing local record the button reads as editing; without one it reads as
        // signing.
        val buttonText = if (leistungsnachweis != null) {
            R.string.leistungsnachweis_unterschreiben_button_bearbeiten_titel
        } else {
            R.string.allgemein_unterschreiben
        }

        listFooter.findViewById<TextView>(ViewIds.bereitsUnterschriebenInfo).setVisible(!signature.isNullOrEmpty())

        if (signature.isNullOrEmpty()) {
            // Without a local record the month counts as editable; a non-editable record hides the
            // whole footer.
            val isEditable = leistungsnachweis?.istEditierbar() ?: true

            listFooter.setVisible(isEditable)
            if (isEditable) {
                listFooter.findViewById<TextView>(ViewIds.unterschreibenButton).apply {
                    setText(buttonText)
                    setOnClickListener {
                        // The signing screen receives customer id, month and year for the selected
                        // month; when it closes, onResume refreshes the footer.
                        val bundle = Bundle().apply {
                            putParcelable("ARG_KID", kunde.kid)
                            putInt("ARG_MONAT", CalendarKt.getMonth(calendar) + 1)
                            putInt("ARG_JAHR", CalendarKt.getYear(calendar))
                        }
                        getActivity()?.apply {
                            startActivity(
                                AppInAppActivity.launcher.createIntent(
                                    this,
                                    UnterschriftFragment::class.java.name,
                                    bundle
                                )
                            )
                            overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
                        }
                    }
                }
            }

            val unterschrift = leistungsnachweis?.unterschrift
            val imgUnterschrift = listFooter.findViewById<ImageView>(ViewIds.unterschriftImage).also {
                it.setVisible(unterschrift != null)
            }

            val imgDevilsWaste = listFooter.findViewById<ImageView>(ViewIds.deleteButton).also {
                it.setVisible(unterschrift != null)
            }

            unterschrift?.also {
                // The signature bytes are decoded as a whole, from offset 0 to their full length.
                imgUnterschrift.setImageBitmap(BitmapEditor.decodeOrThrow(it, 0, it.size).bitmap)
            }

            // The delete icon needs both a stored signature and an editable record.
            imgDevilsWaste.setVisible(unterschrift != null && isEditable)
            imgDevilsWaste.setOnClickListener {
                val dialog = LeistungsnachweisDeleteDialog(leistungsnachweis!!)
                dialog.onDismiss = {
                    refreshViews()
                }
                // The tag check keeps a second tap from opening another delete dialog; dismissing
                // the dialog re-reads the record through refreshViews.
                getFragmentManager()?.takeIf { it.findFragmentByTag("LeistungsnachweisLoeschenDialog") == null }?.also { dialog.show(it, "LeistungsnachweisLoeschenDialog") }
            }
        } else {
            // A confirmed month shows only the info text naming the confirmer, with signing and
            // deleting hidden.
            listFooter.setVisible(true)
            listFooter.findViewById<TextView>(ViewIds.unterschreibenButton).setVisible(false)
            listFooter.findViewById<ImageView>(ViewIds.deleteButton).setVisible(false)
            listFooter.findViewById<ImageView>(ViewIds.unterschriftImage).setVisible(false)

            listFooter.findViewById<TextView>(ViewIds.bereitsUnterschriebenInfo).text = getString(
                R.string.leistungsnachweis_bereits_unterschrieben_info,
                signature,
            )
        }

        listFooter.requestLayout()
    }

    /**
     * Like setupFooter, it removes any previous header view so each refresh attaches exactly one.
     */
    private fun setupHeader() {
        val layoutInflater = LayoutInflater.from(getContext())

        if (::listHeader.isInitialized) {
            getView()?.findViewById<ListView>(ViewIds.listview)!!.apply {
                removeHeaderView(listHeader)
            }
        }

        listHeader =  layoutInflater.inflate(
            R.layout.list_header_leistungsnachweis,
            getView()?.findViewById<ViewGroup>(ViewIds.listview),
            false
        ).also {
            getView()?.findViewById<ListView>(ViewIds.listview)!!.apply {
                addHeaderView(it, null, false)
            }
        }

        listHeader.findViewById<ImageView>(ViewIds.previousMonthButton).setOnClickListener {
            // Calendar.add rolls the year, so stepping back from January lands on December of the
            // previous year; entries and signature are reset so the new month must be loaded
            // again.
            calendar.add(Calendar.MONTH, -1)
            entries = null
            signature = null
            adapter.clear()
            refreshViews()
        }

        listHeader.findViewById<ImageView>(ViewIds.nextMonthButton).apply {
            setMonthButtonEnabled(!isCurrentMonth())
            setOnClickListener {
                calendar.add(Calendar.MONTH, +1)
                entries = null
                signature = null
                adapter.clear()
                refreshViews()
            }
        }

        // The title is the long month name in the default locale followed by the year, joined by
        // the concat-space template.
        listHeader.findViewById<TextView>(ViewIds.monthTitle).apply {
            text = layoutInflater.context?.resources?.getString(
                R.string.allgemein_template_concat_space,
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                calendar.get(Calendar.YEAR).toString()
            )
        }

        listHeader.findViewById<TextView>(ViewIds.loadButton).apply {
            // The load button shows only while nothing is loaded for the selected month.
            setVisible(entries == null)
            setOnClickListener {
                showLoading()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bildseite_listview, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: it builds header and footer the first time, and re-reads the local
        // record after returning from signing.
        refreshViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadLeistungsnachweis()

        // The adapter must exist before onResume, because refreshViews and the month arrows use
        // it.
        adapter = LeistungsnachweisAdapter(view.context)

        addListHeader(getView()?.findViewById<ListView>(ViewIds.listview), true)
        // The activity's tab strip is kept for getHeaderHeight.
        header = getNorlaniaActivity()?.findViewById<View>(R.id.tab_strip_holder) as LinearLayout

        getView()?.findViewById<ListView>(ViewIds.listview)!!.adapter = adapter
    }

    override fun getScreenName() = "BildseiteInhaltLeistungsnachweisFragment"

    override fun getHeaderHeight(): Float =
        syncHeaderAndGradient(getView()?.findViewById<ListView>(ViewIds.listview), header)

    override fun getTabTitle(context: Context): String =
        context.getString(R.string.bildseite_kachel_leistungsnachweis_titel)
}
