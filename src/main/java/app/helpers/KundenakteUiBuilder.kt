/*
 * Builds a read-only customer file screen by inflating list-item layouts and appending them, one
 * after another, to the supplied LinearLayout. populate is the only entry point, and the order of
 * its calls fixes the order of sections on screen: phones, then optional details and approvals,
 * then contacts. The private add helpers each inflate one headline, text row, call row or contact
 * card and add it to rootView at once. The telefonOnly flag narrows every contact card to
 * telephone fields, and the companion picks singular or plural headings for each contact kind.
 */
package app.helpers

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.android.setVisible
import app.log.Logger
import app.util.DateHelper
import app.util.ValueUtils
import de.norlania.chatlist.adapter.KontaktfeldAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.Kundeninfo
import de.norlania.f3.models.cupboard.BewilligungsBudget
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.Kontaktfeld
import de.norlania.f3.view.AdaptableLinearLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * All output goes into rootView, which this builder never clears, so each populate call appends a
 * full new set of rows below whatever is already there.
 */
class KundenakteUiBuilder(
    private val context: Context,
    private val rootView: LinearLayout,
    private val kunde: Kunde,
    private val info: Kundeninfo,
    private val telefonOnly: Boolean
) {
    /**
     * Shared by every helper; inflating with rootView as parent but attachToRoot false lets layout
     * params come from rootView while the helpers add the view themselves.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private fun addHeadlineRes(@StringRes title: Int) {
        addHeadline(context.resources.getString(title))
    }

    private fun addHeadline(title: String) {
        val item = inflater.inflate(R.layout.list_item_generic_headline, rootView, false) as ViewGroup
        (item.findViewById(R.id.title_label) as TextView).text = title
        rootView.addView(item)
    }

    /**
     * asAnsprechpartner only changes the name format: the contact-person string when true,
     * otherwise the generic "name:" placeholder string. The description and field list stay hidden
     * unless they have content.
     */
    private fun addKontakt(k: Kontakt, asAnsprechpartner: Boolean) {
        val view = inflater.inflate(R.layout.list_item_kontakt, rootView, false) as ViewGroup
        val kontaktNameView = view.findViewById(R.id.kontakt_name) as TextView
        kontaktNameView.text = context.getString(
            if (asAnsprechpartner) R.string.kundeninfo_ansprechpartner_doppelpunkt else R.string.allgemein_platzhalter_doppelpunkt,
            k.name
        )

        if (!k.beschreibung.isBlank()) {
            val beschreibungView = view.findViewById(R.id.kontakt_beschreibung) as TextView
            setVisible(beschreibungView, true)
            beschreibungView.text = k.beschreibung
        }

        if (!k.kontaktfelder.isEmpty()) {
            val kontaktfelderView = view.findViewById(R.id.kontakt_kontaktfelder) as AdaptableLinearLayout
            setVisible(kontaktfelderView, true)
            // The adapter gets the customer as well as the context, and AdaptableLinearLayout
            // renders its items inline inside the card.
            val adapter = KontaktfeldAdapter(kunde, context)

            val source: Collection<Kontaktfeld>
            // With telefonOnly, only fields of art TELEFON are listed. A contact whose fields are
            // all e-mail still shows its name but an empty, visible field list.
            if (telefonOnly) {
                source = k.kontaktfelderMitArt(Kontaktfeld.Art.TELEFON)
            } else {
                source = k.kontaktfelder
            }
            adapter.addAll(source)

            kontaktfelderView.adapter = adapter
        }

        rootView.addView(view)
    }

    /**
     * Emits nothing, not even a headline, when the customer has no contacts of this art. Otherwise
     * it adds one heading whose wording depends on the count, then one card per contact.
     */
    private fun addKontakte(art: Kontakt.Art) {
        val kontakte = info.kontakte(art)
        if (!kontakte.isEmpty()) {
            addHeadline(KontaktArtLabels.getArtLabel(context, art, kontakte.size))

            for (k in kontakte) {
                addKontakt(k, false)
            }
        }
    }

    /**
     * Shows "title: number" with a phone icon next to it. Tapping the icon dials through the app
     * core.
     */
    private fun addCallRow( @StringRes titleRes: Int,  number: String) {
        val view = inflater.inflate(
            R.layout.list_item_generic_anrufen,
            rootView,
            false
        ) as ViewGroup
        val callIcon = view.findViewById(R.id.anrufen) as ImageView
        val titleLabel = view.findViewById(R.id.title_label) as TextView

        // Resolving the theme's selectableItemBackground gives the icon the platform touch
        // feedback for the current theme.
        var selectableItemBackground = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true)
        callIcon.setBackgroundResource(selectableItemBackground.resourceId)

        titleLabel.text =
            context.getString(
                R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
                context.resources.getString(titleRes), number
            )
        titleLabel.contentDescription = context.getString(R.string.nummer_kunde_content_description)

        callIcon.isClickable = true
        // If the core is not ready, getCoreIfReady yields null and the tap does nothing.
        callIcon.setOnClickListener { v ->
            NorlaniaApp.getCoreIfReady()?.callCustomer(kunde, number)
        }

        rootView.addView(view)
    }

    private fun addLabeledRow(@StringRes titleRes: Int, value: String) {
        val title = context.getString(titleRes)
        addRow(title, value)
    }

    /**
     * Blank title and blank value together produce no row. A blank title shows only the value. A
     * title with a blank value ends in a bare colon, e.g. "Nummer:", and with value "42" reads
     * "Nummer: 42".
     */
    private fun addRow(title: String, value: String) {
        if (title.isBlank() && value.isBlank()) return

        val view = inflater.inflate(R.layout.list_item_generic_text, rootView, false) as ViewGroup
        val titleLabel = view.findViewById(R.id.title_label) as TextView
        titleLabel.text =  if (!title.isBlank()){
                            var w = title
                            w += if (value.isBlank()){
                                ":"
                            } else {
                                ": $value"
                            }
                            w
                        } else{
                            value
                        }


        rootView.addView(view)
    }

    /**
     * reducedReadOutOverhead skips everything from birthday through approvals; phone numbers and
     * contacts are always built. Each section appears only when its source data is non-blank.
     */
    fun populate(reducedReadOutOverhead : Boolean) {
        val telefon = info.telefon
        // One shared telephone heading covers both numbers, so it is added once if either the
        // landline or the mobile number exists.
        if (!telefon.isBlank() || !info.mobil.isBlank()) {
            addHeadlineRes(R.string.telefon)

            if (!info.telefon.isBlank()) {
                addCallRow(R.string.telefon, info.telefon)
            }

            if (!info.mobil.isBlank()) {
                addCallRow(R.string.telefonieren_mobil_titel, info.mobil)
            }
        }

        if (!reducedReadOutOverhead) {
            if (!info.geburtstagDatum.isBlank()) {
                addHeadlineRes(R.string.allgemein_geburtstag)
                addRow("", info.geburtstagDatum!!)
            }

            if (!info.schluesselnummer.isBlank() || !info.schluesselhinweis.isBlank()) {
                addHeadlineRes(R.string.schlüssel)

                if (!info.schluesselnummer.isBlank()) {
                    addLabeledRow(R.string.allgemein_nummer, info.schluesselnummer!!)
                }

                if (!info.schluesselhinweis.isBlank()) {
                    addLabeledRow(R.string.allgemein_hinweis, info.schluesselhinweis!!)
                }
            }

            if (!info.notiz.isBlank()) {
                addHeadlineRes(R.string.meindienst_hinweise_zu_kunden)
                addRow("", info.notiz!!)
            }

            if (!info.anfahrtshinweis.isBlank()) {
                addHeadlineRes(R.string.meindienst_hinweise_zur_anfahrt)
                addRow("", info.anfahrtshinweis!!)
            }

            if (!info.krankenkasse.isBlank()) {
                addHeadlineRes(R.string.kundeninfo_krankenkasse)
                addRow("", info.krankenkasse!!)
            }

            // Only care levels 1 to 5 are shown; 0 or any out-of-range value leaves the section
            // out.
            if (info.pflegegrad in 1..5) {
                addHeadlineRes(R.string.kundeninfo_pflegegrad)
                addRow("", info.pflegegrad.toString())
            }

            // nullToEmpty lets a null number count as blank.
            if (!ValueUtils.nullToEmpty(info.pflegeversicherungsnummer).isBlank()) {
                addHeadlineRes(R.string.kundeninfo_pflegeversicherungsnummer)
                addRow("", info.pflegeversicherungsnummer)
            }

            // Approvals appear only in beta builds. Without a ready core or message factory, the
            // list falls back to empty and the whole block is skipped.
            if (NorlaniaApp.isBetaBuild()) {
                val messageFactory = NorlaniaApp.getCoreIfReady()?.messageFactory
                val bewilligungen =
                    messageFactory?.listBewilligungen(kunde.kid)
                        ?: emptyList()


                if (!bewilligungen.isEmpty()) {
                    // df reads ISO dates from the approval data, and df2 renders them as day and
                    // month only, so a value with day 5 and month 7 shows as "05.07.".
                    val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val df2 = SimpleDateFormat("dd.MM.", Locale.getDefault())

                    for (bew in bewilligungen) {
                        // Each approval is checked against today's date string. Only approvals
                        // that are currently valid or start in the future get rows.
                        val now = DateHelper.getInstance().dateString
                        if (!bew.istGültigOderZukunft(now)) continue;


                        val heading = bew.kostenträgerName
                        if (heading != null) {
                            addHeadline(heading)
                        }
                        val bis = bew.bis
                        if (bis != null) {
                            // An unparseable end date is logged and skipped, and the rest of the
                            // approval is still rendered.
                            try {
                                val date = df.parse(bis)
                                if (date != null) {
                                    val bistext = df2.format(date)
                                    addLabeledRow(R.string.bewilligung_bis, bistext)
                                }
                            } catch (e: ParseException) {
                                Logger.getLogger().info(
                                    14,
                                    "KundenakteUIBuilder.processKundenakte",
                                    "ParseException: " + e.message
                                )
                            }

                        }


                        // Collecting names in a set drops duplicate goals shared by several
                        // measures, so each goal shows once. The set's iteration order decides the
                        // row order.
                        val ziele = HashSet<String?>()
                        for (massnahmeZiel in bew.massnahmenZiele) {
                            val name = massnahmeZiel.component5()
                            if (name != null) {
                                ziele.add(name)
                            }
                        }

                        for (ziel in ziele) {
                            addLabeledRow(R.string.allgemein_ziel, ziel!!)
                        }
                        // Budgets are rendered in comparator order, and any budget not valid today
                        // is skipped entirely.
                        for (b in bew.budgets.sortedWith(BewilligungsBudget.sortComparator)) {
                            val str =  DateHelper.getInstance().dateString//get current date in ISO-Format
                            if(!b.istGültig(str)) continue

                            try {
                                val date1 = if(b.von==null) null else df.parse(b.von)
                                val date2 = if(b.bis==null) null else df.parse(b.bis)

                                // The period row appears only when both from and to dates are
                                // present and parse. A parse failure is logged, and the totals
                                // below are still shown.
                                if (date1 != null && date2 != null) {

                                    val btext = context.getString(
                                        R.string.bewilligung_budget_von_bis,
                                        df2.format(date1),
                                        df2.format(date2)
                                    )
                                    addRow("", btext)
                                }

                            } catch (e: ParseException) {
                                Logger.getLogger().info(
                                    14,
                                    "KundenakteUIBuilder.processKundenakte",
                                    "ParseException: " + e.message
                                )
                            }

                            val totalText = b.gesamt
                            // Totals appear only when both gesamt and rest are present. Both are
                            // treated as minute counts.
                            if(totalText != null) {
                                val total = totalText.toInt()
                                val restText = b.rest
                                if(restText != null) {
                                    val rest = restText.toInt()

                                    // Minutes are split into whole hours and leftover minutes: 135
                                    // gives 2 hours and 15 minutes, and 59 gives 0 hours and 59
                                    // minutes.
                                    val hoursTotal = TimeUnit.MINUTES.toHours(total.toLong())
                                    val minutesTotal =
                                        total.toLong() % TimeUnit.HOURS.toMinutes(1)
                                    val hoursRest = TimeUnit.MINUTES.toHours(rest.toLong())
                                    val minutesRest =
                                        rest.toLong() % TimeUnit.HOURS.toMinutes(1)



                                    val btext = context.getString(
                                        R.string.bewilligung_std,
                                        hoursTotal,
                                        minutesTotal
                                    )
                                    addLabeledRow(R.string.allgemein_budget_gesamt, btext)

                                    val rtext = context.getString(
                                        R.string.bewilligung_std,
                                        hoursRest,
                                        minutesRest
                                    )
                                    addLabeledRow(R.string.allgemein_budget_rest, rtext)
                                }
                            }

                        }
                        // The approval's contact person comes last in its block and uses the
                        // contact-person name format.
                        val ansprechpartner = bew.ansprechpartner

                        if (ansprechpartner != null) {
                            addKontakt(ansprechpartner, true)
                        }
                    }


                }
            }
        }

        // In legacy mode the family-doctor and doctor sections are left out, while contact persons
        // and others are always attempted.
        if (!NorlaniaApp.isLegacyMode()) {
            addKontakte(Kontakt.Art.HAUSARZT)
            addKontakte(Kontakt.Art.ARZT)
        }
        addKontakte(Kontakt.Art.KONTAKTPERSON)
        addKontakte(Kontakt.Art.SONSTIGE)
    }


    /**
     * Takes the count so Android plural rules can choose the singular or plural heading.
     */
    companion object KontaktArtLabels{
        fun getArtLabel(context: Context, art: Kontakt.Art, size: Int): String {
            return when(art){
                Kontakt.Art.HAUSARZT -> context.resources.getQuantityString(R.plurals.hausarzt, size)
                Kontakt.Art.ARZT -> context.resources.getQuantityString(R.plurals.arzt, size)
                Kontakt.Art.KONTAKTPERSON -> context.resources.getQuantityString(R.plurals.kontaktperson, size)
                else -> context.resources.getString(R.string.allgemein_sonstige)
            }
        }

    }
}
