/*
 * Shows the notes (Notiz) of one client, whose BackendId the Factory stores in the arguments under
 * "KEY_KID", and pages further notes in from the backend. loadEntries reads local notes through
 * the session's CupboardDao and uses the showsArchived flag to choose between the full event-note
 * list and only current events. loadAdditionalData sets the loading flag and asks
 * EntryService.loadNotes for more; ActionCallback then shows the header again, and canLoadMore
 * stays true only while that header is visible. onCreateEntry opens a multi-step creation dialog
 * with a copy of the arguments and, on result, refreshes the list and scrolls it to the top.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.tiles.PflegeberichtKachelInhalt;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.CircularProgressIndicator;

import app.core.EntryService;
import app.core.SessionService;
import app.helpers.ViewUtils;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class EreignisseFragment extends LoadMoreListFragment {
    /**
     * The marker constructor lets this static field build the holder with a null argument.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Starts true in the constructor and changes only through setArchivedVisible; showsArchived
     * returns it.
     */
    private boolean archivedVisible;
    private final int addEntryTitleRes = R.string.allgemein_eintrag_hinzufuegen;
    private final int emptyHintRes = R.string.eintraege_empty_state_hint;
    private final int showHistoryTitleRes = R.string.verlauf_einblenden_title;
    private final int historyTitleRes = R.string.verlauf;

    public EreignisseFragment() {
        this.archivedVisible = true;
    }

    /**
     * Does nothing when there is no "KEY_KID" id, no BildseiteActivity, or a load already running.
     * Otherwise it marks loading before the request, so a second call made while the request runs
     * stops at the isLoadingMore check.
     */
    @Override
    public void loadAdditionalData(final Button button, final CircularProgressIndicator circularProgressIndicator) {
        BackendId backendId;
        Bundle arguments = getArguments();
        // The id is read and null-checked in one condition, so a missing Bundle and a missing key
        // end the same way.
        if (arguments == null || (backendId = (BackendId) arguments.getParcelable("KEY_KID")) == null) {
            return;
        }
        final BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null || isLoadingMore()) {
            return;
        }
        setLoadingMore(true);
        EntryService fragmentHelper = NorlaniaApp.getFragmentHelper(this);
        if (fragmentHelper == null) {
            return;
        }
        // Second callback to loadNotes. It only switches the indicator to its empty state;
        // ActionCallback also shows the header again and finishes the load.
        final class EmptyResultCallback extends Lambda<Unit> implements Function0<Unit> {
            EmptyResultCallback() {
                super(0);
            }

            public final void showEmpty() {
                EreignisseFragment.this.showEmptyLoadIndicator(circularProgressIndicator);
            }

            @Override
            public Unit invoke() {
                showEmpty();
                return Unit.INSTANCE;
            }
        }
        // loadNotes gets two callbacks: ActionCallback shows the header and hands the indicator
        // and button to finishAdditionalLoad, while EmptyResultCallback only puts the indicator
        // into its empty state. EntryService decides which one runs and when.
        fragmentHelper.loadNotes(getMitarbeiterBackendId(), backendId, new ActionCallback(bildseiteActivity, this, circularProgressIndicator, button), new EmptyResultCallback());
    }

    /**
     * Never returns null. Without a client id it returns the immutable Collections.emptyList().
     * With an id but no ready core, no DAO, or a null result from the DAO, it returns a new empty
     * ArrayList. For example, showsArchived true with a ready core calls listEreignisNotizen(id),
     * and false calls listAktuelleEreignisse(id).
     */
    @Override
    public List<Notiz> loadEntries(boolean showsArchived) {
        BackendId backendId;
        Bundle arguments = getArguments();
        if (arguments == null) {
            backendId = null;
        } else {
            backendId = (BackendId) arguments.getParcelable("KEY_KID");
        }
        List<Notiz> list = null;
        if (backendId == null) {
            list = Collections.emptyList();
        } else if (showsArchived) {
            SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
            if (coreIfReady != null) {
                CupboardDao messageFactory = coreIfReady.getMessageFactory();
                if (messageFactory != null) {
                    list = messageFactory.listEreignisNotizen(backendId);
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        } else {
            SessionService coreIfReady2 = NorlaniaApp.getCoreIfReady();
            if (coreIfReady2 != null) {
                CupboardDao messageFactory2 = coreIfReady2.getMessageFactory();
                if (messageFactory2 != null) {
                    list = messageFactory2.listAktuelleEreignisse(backendId);
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * Stores the clicked index and the top pixel offset of its row (0 when no row view is found)
     * before opening the note. These values are kept even when the activity or
     * BildseiteRahmenTabFragment is missing and nothing opens.
     */
    @Override
    public void onEntryClicked(Notiz notiz, int i) {
        setClickedPosition(i);
        View view = getView();
        View at = ViewUtils.findViewAtPosition((ListView) (view == null ? null : view.findViewById(ViewIds.listview)), i);
        setClickedPositionOffset(at == null ? 0 : at.getTop());
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null) {
            return;
        }
        BildseiteRahmenTabFragment bildseiteRahmenTabFragment = (BildseiteRahmenTabFragment) bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
        if (bildseiteRahmenTabFragment == null) {
            return;
        }
        // The note opens wrapped in a PflegeberichtKachelInhalt as a second layer of the
        // surrounding tab fragment.
        bildseiteRahmenTabFragment.openAsSecondLayer(new PflegeberichtKachelInhalt(notiz));
    }

    @Override
    protected int getFooterTextResId() {
        return this.showHistoryTitleRes;
    }

    @Override
    protected int getEmptyTextResId() {
        return this.historyTitleRes;
    }

    @Override
    protected int getCreateButtonTextResId() {
        return this.addEntryTitleRes;
    }

    @Override
    protected int getCountTextResId() {
        return this.emptyHintRes;
    }

    @Override
    protected boolean showsArchived() {
        return this.archivedVisible;
    }

    /**
     * For example, with [archived, not archived] the loop returns false at the second entry; with
     * [archived, archived] it runs to the end and returns true.
     */
    @Override
    public boolean isCountVisible(Collection<? extends Notiz> collection) {
        // true when there are no entries or every entry is archived
        if (collection.isEmpty()) {
            return true;
        }
        for (Notiz notiz : collection) {
            if (!notiz.istArchiviert()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setArchivedVisible(boolean visible) {
        this.archivedVisible = visible;
    }

    /**
     * The four argument values are copied one by one into a fresh Bundle for the dialog; a missing
     * key, or missing arguments, is passed on as null.
     */
    @Override
    public void onCreateEntry() {
        final ArrayList arrayList = new ArrayList();
        Bundle bundle = new Bundle();
        Bundle arguments = getArguments();
        bundle.putParcelable("KEY_KID", arguments == null ? null : arguments.getParcelable("KEY_KID"));
        Bundle arguments2 = getArguments();
        bundle.putString("KEY_NEUKUNDE_UUID", arguments2 == null ? null : arguments2.getString("KEY_NEUKUNDE_UUID"));
        Bundle arguments3 = getArguments();
        bundle.putParcelable("KEY_TID", arguments3 == null ? null : arguments3.getParcelable("KEY_TID"));
        Bundle arguments4 = getArguments();
        bundle.putString("KEY_REFTIME", arguments4 == null ? null : arguments4.getString("KEY_REFTIME"));
        // Categories count only when the core is ready, catalogs exist and pflegeberichtKategorien
        // is a non-empty array; every other case, including a null array, gives mitKategorien
        // false.
        SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
        Kataloge kataloge = coreIfReady == null ? null : coreIfReady.getCatalogs();
        Boolean hatKategorien = null;
        if (kataloge != null) {
            Katalogeintrag[] pflegeberichtKategorien = kataloge.pflegeberichtKategorien();
            hatKategorien = pflegeberichtKategorien != null ? Boolean.valueOf(!(pflegeberichtKategorien.length == 0)) : null;
        }
        boolean mitKategorien = Boolean.TRUE.equals(hatKategorien);
        // The steps run in this order: type selection, then remark, then the maintenance report
        // only when there are categories. That makes 3 steps with categories and 2 without, and in
        // the 2-step case BemerkungFragment receives true as its second argument.
        arrayList.add(EreignisTypAuswahlFragment2.companion.create());
        arrayList.add(BemerkungFragment.Companion.newInstance(false, !mitKategorien));
        if (mitKategorien) {
            arrayList.add(MaintenanceReportFragment.Companion.createInstance());
        }
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null) {
            return;
        }
        bildseiteActivity.showTabsFull(arrayList, "EreignisAnlegenDialog", true, false, true, bundle, new MultiStepDialogFragment.ResultListener() {
            // Runs for any result and ignores both parameters. If the list view is present, it
            // reloads the list, scrolls to position 0 and removes the activity's
            // nachladenButtonContainer from the list footer. In every case it then shows or hides
            // the create button according to isCreationAllowed.
            @Override
            public void onResult(boolean z, Bundle bundle2) {
                View view = EreignisseFragment.this.getView();
                View button = null;
                if ((view == null ? null : view.findViewById(ViewIds.listview)) != null) {
                    EreignisseFragment.this.refreshList(true, true);
                    View view2 = EreignisseFragment.this.getView();
                    ((ListView) (view2 == null ? null : view2.findViewById(ViewIds.listview))).smoothScrollToPositionFromTop(0, 0, 0);
                    Activity activity = EreignisseFragment.this.getActivity();
                    View findViewById = activity == null ? null : activity.findViewById(R.id.nachladenButtonContainer);
                    if (findViewById != null) {
                        View view3 = EreignisseFragment.this.getView();
                        ((ListView) (view3 == null ? null : view3.findViewById(ViewIds.listview))).removeFooterView(findViewById);
                    }
                }
                View view4 = EreignisseFragment.this.getView();
                if (view4 != null) {
                    button = view4.findViewById(ViewIds.eintragAnlegenButton);
                }
                ViewUtilsKt.setVisible(button, EreignisseFragment.this.isCreationAllowed());
            }
        });
    }

    /**
     * Never null: returns an empty array when the core is not ready, no catalogs are loaded, or
     * pflegeberichtKategorien returns null.
     */
    @Override
    public Katalogeintrag[] getCategories() {
        Kataloge kataloge;
        Katalogeintrag[] pflegeberichtKategorien;
        SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
        Katalogeintrag[] katalogeintragArr = null;
        if (coreIfReady != null && (kataloge = coreIfReady.getCatalogs()) != null && (pflegeberichtKategorien = kataloge.pflegeberichtKategorien()) != null) {
            katalogeintragArr = pflegeberichtKategorien;
        }
        return katalogeintragArr == null ? new Katalogeintrag[0] : katalogeintragArr;
    }

    @Override
    public String[] getTournaments() {
        return new String[0];
    }

    /**
     * Returns false without a BildseiteActivity; otherwise it mirrors isHeaderVisible, which
     * ActionCallback sets back to true after a page load.
     */
    @Override
    public boolean canLoadMore() {
        Boolean headerVisible;
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null) {
            headerVisible = null;
        } else {
            headerVisible = Boolean.valueOf(bildseiteActivity.isHeaderVisible());
        }
        return Boolean.TRUE.equals(headerVisible);
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltEreignisseFragment";
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.bildseite_kachel_ereignisse_titel);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * "KEY_KID" is always put, even when null, and loadEntries then returns an empty list. The
         * other three keys are present only when their value is non-null; onCreateEntry reads an
         * absent key back as null.
         */
        public final EreignisseFragment create(BackendId backendId, String neukundeUuid, TaetigkeitsId taetigkeitsId, String refTime) {
            EreignisseFragment ereignisseFragment = new EreignisseFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_KID", backendId);
            if (neukundeUuid != null) {
                bundle.putString("KEY_NEUKUNDE_UUID", neukundeUuid);
            }
            if (taetigkeitsId != null) {
                bundle.putParcelable("KEY_TID", taetigkeitsId);
            }
            if (refTime != null) {
                bundle.putString("KEY_REFTIME", refTime);
            }
            ereignisseFragment.setArguments(bundle);
            return ereignisseFragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
