/*
 * Renders one activity row of a tour list and its expandable comment details. Each bind variant
 * first calls applyStateVisibility, which resets every indicator and container to a default so a
 * reused holder carries nothing over, then fills the texts, then calls applyStateColors, whose
 * dimming depends on the visibility just set; bind and bindOpen finish with setupDetails. bind
 * draws a full ActivityEntry, bindInterruption an interruption line from plain strings, and
 * bindOpen an open entry. The item field and its detailsExpanded flag let restoreDetailsVisibility
 * and onCloseDetailsClicked keep the details panel in step with the data.
 */
package de.norlania.f3.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.DateFormatter;
import app.util.ValueUtils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand;
import de.norlania.f3.models.ui.ActivityEntry;

public class TaetigkeitsHolder {
    @BindView(R.id.toggle_details_icon) protected ImageView detailsIcon;
    @BindView(R.id.details_container) protected View detailsContainer;
    @BindView(R.id.subheadline_unterbrechungen) protected TextView headlineUnterbrechungen;
    @BindView(R.id.indicator_birthday) protected View indicatorBirthday;
    @BindView(R.id.time_label) protected TextView indicatorTime;
    @BindView(R.id.indicator_fixeinsatz) protected View indicatorFixeinsatz;
    @BindView(R.id.indicator_unterbrechungstaetigkeit) protected View indicatorUnterbrechungstaetigkeit;
    @BindView(R.id.indicator_delete) protected View indicatorDelete;
    @BindView(R.id.indicator_insert) protected View indicatorInsert;
    @BindView(R.id.übernommen_container) protected LinearLayout übernommenContainer;
    @BindView(R.id.indicator_sort) protected View indicatorSort;
    @BindView(R.id.counter_label) protected TextView counter;
    @BindView(R.id.status_side_bar) protected View statusSideBar;
    @BindView(R.id.start_time_label) protected TextView startTime;
    @BindView(R.id.start_time_label_horizontal_spacing) protected View startTimeHorizontalSpacing;
    @BindView(R.id.title_label) protected TextView title;
    @BindView(R.id.container_deleted) protected View containerDeleted;
    @BindView(R.id.container_item) protected View containerItem;
    @BindView(R.id.übernommen_aus_tour) protected TextView übernommenAusTour;
    @BindView(R.id.divider_delete) protected View dividerDelete;

    /**
     * Entry last passed to bind; bindInterruption and bindOpen leave it unchanged.
     * restoreDetailsVisibility and onCloseDetailsClicked read its detailsExpanded flag.
     */
    private ActivityEntry item;

    public TaetigkeitsHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * Reapplies the stored expanded state to the details panel after a row is rebound; does
     * nothing until bind has set an item.
     */
    public void restoreDetailsVisibility() {
        if (detailsContainer != null && item != null) {
            detailsContainer.setVisibility(item.detailsExpanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets every view to a known visibility before any state-specific change, since the holder may
     * be reused for another row; alpha is reset to 1 because applyStateColors dims indicators for
     * visited entries.
     */
    private void applyStateVisibility(final Taetigkeitsprotokoll.TaetigkeitZustand state, final boolean hasÜbernommenAbgeschlossen, final boolean fixeinsatzsperre, final boolean istVersorgung, final boolean hatUnterbrechungen, final boolean allReadonly, final boolean hasDetails, final boolean geloescht) {
        counter.setVisibility(View.VISIBLE);
        containerItem.setVisibility(View.VISIBLE);
        containerDeleted.setVisibility(View.GONE);
        indicatorInsert.setVisibility(View.GONE);

        indicatorBirthday.setAlpha(1);
        indicatorBirthday.setVisibility(fixeinsatzsperre ? View.VISIBLE : View.GONE);

        indicatorFixeinsatz.setAlpha(1);
        indicatorFixeinsatz.setVisibility(istVersorgung ? View.VISIBLE : View.GONE);

        indicatorUnterbrechungstaetigkeit.setAlpha(1);
        indicatorUnterbrechungstaetigkeit.setVisibility(hatUnterbrechungen && !geloescht ? View.VISIBLE : View.GONE);

        dividerDelete.setVisibility(View.GONE);
        statusSideBar.setVisibility(View.VISIBLE);
        startTime.setVisibility(View.VISIBLE);
        startTimeHorizontalSpacing.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        übernommenContainer.setVisibility(View.GONE);

        indicatorDelete.setVisibility(View.GONE);
        indicatorSort.setVisibility(View.GONE);
        indicatorTime.setVisibility(View.VISIBLE);
        if (hasÜbernommenAbgeschlossen) {
            übernommenContainer.setVisibility(View.VISIBLE);
        }

        // setupDetails later sets the icon again from the comment itself, which matters for
        // bindOpen, because bindOpen passes false here.
        detailsIcon.setVisibility(hasDetails ? View.VISIBLE : View.GONE);

        // Only HERAUSGENOMMEN changes the layout: when editing is allowed, the normal row is
        // swapped for the deleted-row container; with allReadonly true, a removed entry still
        // shows as a normal row. All other states keep the defaults set above.
        switch (state) {
            case HERAUSGENOMMEN: {
                if (!allReadonly) {
                    containerDeleted.setVisibility(View.VISIBLE);
                    containerItem.setVisibility(View.GONE);
                    indicatorInsert.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fills the details panel from the entry's comment. A null or empty comment hides the toggle
     * icon. Otherwise the hint text is set and the icon gets a listener that either closes the
     * panel or opens it and marks the entry expanded. Panel visibility itself is not changed here;
     * restoreDetailsVisibility applies it from detailsExpanded.
     */
    private void setupDetails(final ActivityEntry item) {
        if (ValueUtils.nullToEmpty(item.kommentar).isEmpty()) {
            detailsIcon.setVisibility(View.GONE);
        } else {
            TextView hinweis = detailsContainer.findViewById(R.id.hinweis);
            hinweis.setText(item.kommentar);

            detailsIcon.setVisibility(View.VISIBLE);
            // The listener captures the entry passed in, not the item field, so opening marks that
            // entry expanded.
            detailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (detailsContainer != null) {
                        if (detailsContainer.getVisibility() == View.VISIBLE) {
                            onCloseDetailsClicked();
                        } else {
                            // The subheadline shows only for interruption activities and switches
                            // to the involved-clients text when beteiligteKlienten is set.
                            headlineUnterbrechungen.setVisibility(item.unterbrechungstaetigkeit ? View.VISIBLE : View.GONE);
                            if (item.beteiligteKlienten) {
                                headlineUnterbrechungen.setText(headlineUnterbrechungen.getContext().getString(R.string.beteiligte_klienten));
                            }
                            detailsIcon.setImageResource(R.drawable.icon_info_pressed);
                            detailsContainer.setVisibility(View.VISIBLE);
                            detailsContainer.findViewById(R.id.details_content).setVisibility(View.VISIBLE);
                            item.detailsExpanded = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * The generated binder attaches this to the close_details_icon view, and the toggle listener
     * also calls it when the panel is open. It restores the plain icon, clears the entry's
     * expanded flag and hides the panel; the flag is skipped when no item has been bound.
     */
    @OnClick
    protected final void onCloseDetailsClicked() {
        detailsIcon.setImageResource(R.drawable.icon_info);
        if (detailsContainer != null) {
            if (item != null) {
                item.detailsExpanded = false;
            }
            detailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the side bar, row background and labels per state. HERAUSGENOMMEN, LAUFENDE_TÄTIGKEIT
     * and OFFEN break out of the switch and then get a light gray start time. BESUCHT returns
     * early to keep its done color and dims visible birthday and fixed-job indicators to 30
     * percent. Any other state returns without changing anything.
     */
    private void applyStateColors(final Resources resources, final Taetigkeitsprotokoll.TaetigkeitZustand state) {
        switch (state) {
            case HERAUSGENOMMEN:
                statusSideBar.setBackgroundResource(R.color.red);
                containerItem.setBackgroundResource(R.color.white);

                counter.setTextColor(resources.getColor(R.color.status_done_title_light));
                title.setTextColor(resources.getColor(R.color.gray_dark));
                break;
            case BESUCHT:
                statusSideBar.setBackgroundResource(R.drawable.ic_job_status_done);
                containerItem.setBackgroundResource(R.color.status_done_bg);

                counter.setTextColor(resources.getColor(R.color.status_done_title_light));
                title.setTextColor(resources.getColor(R.color.status_done_title));
                startTime.setTextColor(resources.getColor(R.color.status_done_title_light));

                // Reads the visibility set by applyStateVisibility, so that method must run first.
                if (indicatorBirthday.getVisibility() == View.VISIBLE) {
                    indicatorBirthday.setAlpha(0.3f);
                }
                if (indicatorFixeinsatz.getVisibility() == View.VISIBLE) {
                    indicatorFixeinsatz.setAlpha(0.3f);
                }
                // keeps the done color of the start time
                return;
            case LAUFENDE_TÄTIGKEIT:
                statusSideBar.setBackgroundResource(R.color.green);
                containerItem.setBackgroundResource(R.color.white);

                counter.setTextColor(resources.getColor(R.color.light_gray));
                title.setTextColor(resources.getColor(R.color.gray_dark));
                indicatorTime.setTextColor(resources.getColor(R.color.green));
                break;
            case OFFEN:
                statusSideBar.setBackgroundResource(R.color.blue);
                containerItem.setBackgroundResource(R.color.white);

                title.setTextColor(resources.getColor(R.color.gray_dark));
                counter.setTextColor(resources.getColor(R.color.light_gray));
                break;
            default:
                return;
        }
        startTime.setTextColor(resources.getColor(R.color.light_gray));
    }

    /**
     * Draws a full entry. allReadOnly keeps removed entries shown as normal rows instead of the
     * deleted container.
     */
    public void bind(Context context, ActivityEntry item, boolean allReadOnly) {
        this.item = item;

        // Arguments are positional: geburtstag drives indicatorBirthday, fixeinsatz drives
        // indicatorFixeinsatz, beteiligteKlienten fills the geloescht slot and so hides the
        // interruption indicator, and a non-empty comment shows the details icon.
        applyStateVisibility(item.zustand, item.übernommen, item.geburtstag, item.fixeinsatz, item.unterbrechungstaetigkeit, allReadOnly, !ValueUtils.nullToEmpty(item.kommentar).isEmpty(), item.beteiligteKlienten);

        counter.setText(item.counterText);

        // Visited and running entries always show their start time, even if it is empty. Others
        // with no time hide it with INVISIBLE, keeping its space, and drop the spacing with GONE.
        // The time is used as given, not formatted.
        if (TaetigkeitZustand.BESUCHT.equals(item.zustand) || TaetigkeitZustand.LAUFENDE_TÄTIGKEIT.equals(item.zustand)) {
            startTime.setText(item.startTime);
            startTime.setVisibility(View.VISIBLE);
        } else {
            if (!item.startTime.isEmpty()) {
                startTime.setText(item.startTime);
                startTime.setVisibility(View.VISIBLE);
                startTimeHorizontalSpacing.setVisibility(View.VISIBLE);
            } else {
                startTime.setText("");
                startTime.setVisibility(View.INVISIBLE);
                startTimeHorizontalSpacing.setVisibility(View.GONE);
            }
        }
        title.setText(item.title);

        Resources resources = context.getResources();

        // Reset to the positive color on each bind because the holder is reused. Only visited
        // entries with a duration show the label, in the negative color when dauerNegativ is set;
        // all others leave it INVISIBLE so the row keeps its width.
        indicatorTime.setTextColor(resources.getColor(R.color.status_done_duration_positive));
        if (TaetigkeitZustand.BESUCHT.equals(item.zustand) && !item.dauer.isEmpty()) {
            indicatorTime.setText(item.dauer);

            if (item.dauerNegativ) {
                indicatorTime.setTextColor(resources.getColor(R.color.status_done_duration_negative));
            }
        } else {
            indicatorTime.setVisibility(View.INVISIBLE);
        }

        // The container's visibility already follows item.übernommen; this only puts the tour name
        // into the localized format string.
        if (item.übernommen && !item.übernommenAusTour.isEmpty()) {
            übernommenAusTour.setText(String.format(resources.getString(R.string.meindienst_übernommen_aus), item.übernommenAusTour));
        }

        // Runs after applyStateVisibility so the BESUCHT branch can dim indicators that are
        // visible. It also runs after the duration color reset, so LAUFENDE_TÄTIGKEIT's green time
        // color is not overwritten.
        applyStateColors(resources, item.zustand);

        setupDetails(item);
    }

    /**
     * Draws an interruption line in BESUCHT layout with every flag false, so no indicators or
     * details icon appear. Counter and duration are INVISIBLE, and the start is formatted with the
     * localized time suffix. done chooses visited or open colors; setupDetails is not called and
     * the item field is left as is.
     */
    public void bindInterruption(Context context, String start, String text, Boolean done) {
        applyStateVisibility(TaetigkeitZustand.BESUCHT, false, false, false, false, false, false, false);

        String uhrzeitSuffix = context.getString(R.string.allgemein_uhrzeitsuffix);

        indicatorTime.setVisibility(View.INVISIBLE);
        startTime.setText(DateFormatter.formatWithSuffix(start, uhrzeitSuffix));
        title.setText(text);
        counter.setVisibility(View.INVISIBLE);

        Resources resources = context.getResources();
        if (done == true) {
            applyStateColors(resources, TaetigkeitZustand.BESUCHT);
        } else {
            applyStateColors(resources, TaetigkeitZustand.OFFEN);
        }
    }

    /**
     * Draws an open entry in OFFEN layout and colors, keeping only the birthday and fixed-job
     * indicators. An empty counter text becomes INVISIBLE, an empty start time hides time and
     * spacing, and a present one is formatted with the time suffix. The duration label is GONE
     * here rather than INVISIBLE, so it frees its space.
     */
    public void bindOpen(Context context, ActivityEntry item) {
        applyStateVisibility(TaetigkeitZustand.OFFEN, false, item.geburtstag, item.fixeinsatz, false, false, false, false);

        String uhrzeitSuffix = context.getString(R.string.allgemein_uhrzeitsuffix);
        counter.setText(item.counterText);
        if (item.counterText.isEmpty()) {
            counter.setVisibility(View.INVISIBLE);
        }
        if (item.startTime.isEmpty()) {
            startTime.setText("");
            startTime.setVisibility(View.INVISIBLE);
            startTimeHorizontalSpacing.setVisibility(View.GONE);
        } else {
            startTime.setText(DateFormatter.formatWithSuffix(item.startTime, uhrzeitSuffix));
            startTime.setVisibility(View.VISIBLE);
        }
        title.setText(item.title);

        übernommenContainer.setVisibility(View.GONE);

        indicatorTime.setVisibility(View.GONE);

        Resources resources = context.getResources();
        applyStateColors(resources, TaetigkeitZustand.OFFEN);

        setupDetails(item);
    }
}
