/*
 * Lets the user check categories and tournaments, then hands both selections to the filter
 * listener. A kind of option counts as present only when it has more than one entry. If both kinds
 * are present, two accordion headers with count badges open and close their lists. If only one is
 * present, its list is shown directly without a header. If neither is present, only Apply and
 * Cancel remain. Apply reports the adapters' current picks, and Cancel reports the initial sets.
 * Both buttons only close the dialog when no listener was set through setFilterListener.
 */
package de.norlania.f3.dialog;

import kotlin.collections.CollectionsKt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;
import de.norlania.chatlist.adapter.MultiSelectAdapter;
import de.norlania.chatlist.adapter.StringCheckBoxAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.AccordionButton;
import de.norlania.lib.view.FullHeightListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.Set;

/**
 * A dialog to filter <code>Katalogeintrag</code>s.
 */
public final class CatalogFilterDialog extends Dialog {
    private final Katalogeintrag[] categories;
    private final Set<Katalogeintrag> selectedCategories;
    private final String[] tournaments;
    private final Set<String> selectedTournaments;

    private Function2<? super Set<? extends Katalogeintrag>, ? super Set<String>, Unit> filterListener;

    public CatalogFilterDialog(final Context context,
                               final Katalogeintrag[] verfügbareKategorien,
                               final Set<? extends Katalogeintrag> initialAusgewählteKategorien,
                               final String[] verfügbareTournamen,
                               final Set<String> initialAusgewählteTournamen) {
        super(context);

        this.categories = verfügbareKategorien;
        // An unchecked cast. The caller's set is stored as given and read again by the initial
        // preselection and by Cancel.
        this.selectedCategories = (Set<Katalogeintrag>) initialAusgewählteKategorien;
        this.tournaments = verfügbareTournamen;
        this.selectedTournaments = initialAusgewählteTournamen;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final CatalogFilterDialog that = this;

        // One option gives nothing to filter on. For example, a tournaments array of length 1
        // makes hasTournaments false, and that list stays unfilled and hidden.
        boolean hasTournaments = this.tournaments.length > 1;
        // Both adapters are created even for an absent section, so Apply can always read them. A
        // section that was never filled contributes whatever its unfilled adapter holds.
        final StringCheckBoxAdapter tournamenAdapter = new StringCheckBoxAdapter(getContext());

        boolean hasCategories = this.categories.length > 1;
        final MultiSelectAdapter kategorienAdapter = new MultiSelectAdapter(getContext(), true);

        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_eintraege_filtern);

        AccordionButton tournamenButton = (AccordionButton) findViewById(ViewIds.tournamenButton);
        // Headers appear only when both sections exist. They let the user switch between two lists
        // on one screen.
        ViewUtilsKt.setVisible(tournamenButton, hasTournaments && hasCategories);
        AccordionButton kategorienButton = (AccordionButton) findViewById(ViewIds.kategorienButton);
        ViewUtilsKt.setVisible(kategorienButton, hasTournaments && hasCategories);
        FullHeightListView kategorienListView = findViewById(ViewIds.kategorienListView);
        // A lone section shows its list at once. With both sections the lists start hidden until
        // their header is expanded.
        ViewUtilsKt.setVisible(kategorienListView, hasCategories && !hasTournaments);
        FullHeightListView tournamenListView = findViewById(ViewIds.tournamenListView);
        ViewUtilsKt.setVisible(tournamenListView, hasTournaments && !hasCategories);

        Window window = getWindow();
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (hasCategories) {
            kategorienAdapter.addAll(categories);
            // Marks the initial selection so the dialog opens with the caller's current filter
            // checked.
            kategorienAdapter.updateEntries(selectedCategories);
            // Keeps the header badge count in step with every check or uncheck in the list.
            kategorienAdapter.setChangeListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    that.updateCategoryBadge(kategorienAdapter);
                    return Unit.INSTANCE;
                }
            });
            // Sets the badge once before any change, so preselected entries are counted from the
            // start.
            updateCategoryBadge(kategorienAdapter);
            ((AccordionButton) findViewById(ViewIds.kategorienButton))
                    .setOnClickListener(v -> {
                        updateCategoryBadge(kategorienAdapter);
                        // The list's visibility follows the header's expanded state as read during
                        // this click.
                        boolean kategorienListViewVisible = ((AccordionButton) that.findViewById(ViewIds.kategorienButton)).isExpanded();
                        FullHeightListView kategorienListView1 = that.findViewById(ViewIds.kategorienListView);
                        ViewUtilsKt.setVisible(kategorienListView1, kategorienListViewVisible);
                    });
            ((FullHeightListView) findViewById(ViewIds.kategorienListView)).setAdapter(kategorienAdapter);
        }
        if (hasTournaments) {
            tournamenAdapter.addAll(tournaments);
            // Preselects the caller's tournaments, the same way as updateEntries does for
            // categories.
            tournamenAdapter.addItems(selectedTournaments);
            tournamenAdapter.setOnChangeListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    that.updateTournamentBadge(tournamenAdapter);
                    return Unit.INSTANCE;

                }
            });
            // Shows the initial tournament count before the user changes anything.
            updateTournamentBadge(tournamenAdapter);
            ((AccordionButton) findViewById(ViewIds.tournamenButton))
                    .setOnClickListener(v -> {
                        updateTournamentBadge(tournamenAdapter);
                        boolean tournamenListViewVisible = ((AccordionButton) that.findViewById(ViewIds.tournamenButton)).isExpanded();
                        ViewUtilsKt.setVisible((FullHeightListView) that.findViewById(ViewIds.tournamenListView), tournamenListViewVisible);

                    });
            ((FullHeightListView) findViewById(ViewIds.tournamenListView)).setAdapter(tournamenAdapter);
        }

        ((TextView) findViewById(ViewIds.applyButton))
                .setOnClickListener(v -> {
                    if (filterListener != null) {
                        // toSet copies the adapters' live collections into new sets. Later adapter
                        // changes then do not reach what the listener holds.
                        filterListener.invoke(CollectionsKt.toSet(kategorienAdapter.getEntries()), CollectionsKt.toSet(tournamenAdapter.getItems()));
                    }
                    dismiss();
                });

        ((TextView) findViewById(ViewIds.cancelButton))
                .setOnClickListener(v -> {
                    if (filterListener != null) {
                        // Cancel still calls the listener, but with the initial selections, so the
                        // caller can keep its previous filter.
                        filterListener.invoke(CollectionsKt.toSet(selectedCategories), CollectionsKt.toSet(selectedTournaments));
                    }
                    dismiss();
                });
    }

    /**
     * Hides the badge when nothing is selected and otherwise shows the count. For example, three
     * checked categories give a visible badge reading "3".
     */
    private void updateCategoryBadge(final MultiSelectAdapter kategorienAdapter) {
        ((AccordionButton) findViewById(ViewIds.kategorienButton)).setBadgeVisibility(!kategorienAdapter.getEntries().isEmpty());
        ((AccordionButton) findViewById(ViewIds.kategorienButton)).setBadgetText(String.valueOf(kategorienAdapter.getEntries().size()));
    }

    private void updateTournamentBadge(final StringCheckBoxAdapter tournamenAdapter) {
        ((AccordionButton) findViewById(ViewIds.tournamenButton)).setBadgeVisibility(!tournamenAdapter.getItems().isEmpty());
        ((AccordionButton) findViewById(ViewIds.tournamenButton)).setBadgetText(String.valueOf(tournamenAdapter.getItems().size()));
    }

    /**
     * Must be called before the user presses Apply or Cancel for either button to report anything.
     */
    public final void setFilterListener(final Function2<? super Set<? extends Katalogeintrag>, ? super Set<String>, Unit> listener) {
        this.filterListener = listener;
    }
}
