/*
 * Shows the info tab of a Bildseite for the Taetigkeit that the host activity supplies: a title, a
 * customer subtitle, and sections that TaetigkeitPreviewBinder binds into the scroll view. The
 * boolean passed to Factory.newInstance is stored in the arguments and read again by both
 * onViewCreated and getTabTitle, so one flag picks both the tab label and which sections appear.
 * onViewCreated also fetches the activity's tab strip as header, which getHeaderHeight then hands
 * to computeLayoutOffset together with the scroll view.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.view.ObservableScrollView;

import app.core.SessionService;
import app.resources.ViewIds;

import kotlin.text.StringsKt;

public final class BildseiteInhaltTermininfoFragment
       extends BildseiteKundeBaseFragment {

    /**
     * Single Factory instance, which is the only way to reach newInstance because the Factory
     * constructor is private.
     */
    public static final Factory Companion = new Factory();

    @Override
    protected float getHeaderHeight() {
        final View root = this.getView();
        // this.header stays null until onViewCreated has run with a non-null host activity.
        return this.computeLayoutOffset(
                (ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.scrollView)),
                this.header);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the view is returned unattached and the fragment
        // manager adds it to container.
        return inflater.inflate(R.layout.fragment_bildseite_termininfo, container, false);
    }

    private void showTitel(final Taetigkeit taetigkeit) {
        // A title that is null, empty or only whitespace falls back to getDisplayTitel; any other
        // text is shown exactly as stored.
        final String titel = taetigkeit.titel != null && !StringsKt.isBlank(taetigkeit.titel) ?
                taetigkeit.titel :
                this.getDisplayTitel(taetigkeit);

        ((TextView) this.getView().findViewById(ViewIds.titelText)).setText(titel);
    }

    private String getDisplayTitel(final Taetigkeit taetigkeit) {
        // Interruptions within a group session are labelled as group member
        if (taetigkeit.tid.istUnterbrechung()) {
            final SessionService sessionService = NorlaniaApp.getInstance().getCore();
            // A missing core or missing settings leaves zustand null, so the group label is
            // skipped and the generic label below is used.
            final Zustand zustand = sessionService == null ? null : sessionService.getSettings();

            if (zustand != null && zustand.getTaetigkeitsTyp() == TaetigkeitsTyp.WG) {
                return this.getString(R.string.allgemein_gruppenmitglied);
            }
        }

        // Reached for every non-interruption and for interruptions outside a WG session; here the
        // label depends only on ttyp.
        return TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
    }

    private void showKundeSubtitle(final Taetigkeit taetigkeit) {
        ((TextView) this.getView().findViewById(ViewIds.subtitleText)).setText(TaetigkeitHelper.bezeichnerTaetigkeitSubtypKunde(taetigkeit));
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltSocisTermininfoFragment";
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no host activity nothing below runs: header stays unset and no content is bound.
        final AppCompatActivity activity = this.getNorlaniaActivity();

        if (activity != null) {
            // Looked up in the activity's view hierarchy rather than in this fragment's own view.
            this.header = (LinearLayout) activity.findViewById(R.id.tab_strip_holder);

            final View root = this.getView();
            this.wrapChildrenInLayout(
                    (ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.scrollView)),
                    true);

            // Places the header at a fixed vertical position equal to the desktop_header_height
            // dimension in pixels.
            this.header.setY(this.getResources().getDimensionPixelSize(R.dimen.desktop_header_height));

            final Bundle arguments = this.getArguments();
            // Boolean.TRUE.equals tolerates null arguments, and a missing key reads as false, so
            // the default is the Leistungen variant without budgets.
            final boolean zeigeHinweise = Boolean.TRUE.equals(
                    arguments == null ? null : arguments.getBoolean("ZEIGEHINWEISE_KEY"));

            // An activity that does not implement BadgeTaetigkeitSource leaves the tab with only
            // the inflated layout.
            final BadgeTaetigkeitSource taetigkeitSource = activity instanceof BadgeTaetigkeitSource ?
                    (BadgeTaetigkeitSource) activity :
                    null;

            if (taetigkeitSource != null) {
                final Taetigkeit taetigkeit = taetigkeitSource.getTaetigkeit();

                if (taetigkeit != null) {

                    this.showTitel(taetigkeit);

                    this.showKundeSubtitle(taetigkeit);

                    final TaetigkeitPreviewBinder taetigkeitPreviewBinder = new TaetigkeitPreviewBinder();

                    // WG activities skip Massnahmen/Ziele and budgets. For example, flag true and
                    // non-WG binds Massnahmen/Ziele, budgets and Hinweise, while flag true and WG
                    // binds only Hinweise.
                    if (!taetigkeit.istWg()) {
                        taetigkeitPreviewBinder.bindMassnahmenZiele(this.getView()
                                .findViewById(ViewIds.scrollView),
                                taetigkeit);

                        if (zeigeHinweise) {
                            taetigkeitPreviewBinder.bindBudgets(this.getView()
                                    .findViewById(ViewIds.scrollView),
                                    taetigkeit);
                        }
                    }

                    // Hinweise are bound for every Taetigkeit found; the flag is passed on so the
                    // binder decides how it uses it.
                    taetigkeitPreviewBinder.bindHinweise(this.getView()
                            .findViewById(ViewIds.scrollView),
                            taetigkeit,
                            zeigeHinweise);
                }
            }
        }
    }

    @Override
    public String getTabTitle(final Context ctx) {
        final Bundle arguments = this.getArguments();
        // Same flag as in onViewCreated: true gives Einsatzinfo, false or missing gives Leistungen.
        final boolean zeigeHinweise = Boolean.TRUE.equals(
                arguments == null ? null : arguments.getBoolean("ZEIGEHINWEISE_KEY"));

        return zeigeHinweise ?
                ctx.getString(R.string.allgemein_einsatzinfo) :
                ctx.getString(R.string.kachel_leistungen);
    }

    private LinearLayout header;

    public static final class Factory {
        public final BildseiteInhaltTermininfoFragment newInstance(final boolean zeigeHinweise) {
            final Bundle arguments = new Bundle();
            // The key must match the one read in onViewCreated and getTabTitle.
            arguments.putBoolean("ZEIGEHINWEISE_KEY", zeigeHinweise);
            final BildseiteInhaltTermininfoFragment result = new BildseiteInhaltTermininfoFragment();
            result.setArguments(arguments);
            return result;
        }

        private Factory() {

        }
    }

    public BildseiteInhaltTermininfoFragment() {
        // Passes AppTask.BILDSEITE to the base fragment constructor.
        super(AppTask.BILDSEITE);
    }
}
