/*
 * Lists the Risiko entries stored for one customer as a tab of the Bildseite screen, and starts a
 * three-step wizard to create new ones. The customer sits in a FragmentArgument delegate that
 * Factory.create fills, and loadEntries, onCreateEntry and openItem all read it from there. The
 * base list class pulls its text resources through the resource getters, the archived flag through
 * setArchivedVisible and showsArchived, and its rows through loadEntries. A finished wizard
 * refreshes the list and scrolls it to the top, while a tapped row opens its tiles in the
 * surrounding tab frame.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaskInfo;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.tiles.RisikoTiles;
import de.norlania.f3.view.MultiStepDialogFragment;

import app.android.FragmentArgument;
import app.core.SessionService;
import app.resources.ViewIds;

import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class BeratungProphylaxeFragment extends AbstractEntryListFragment {

    /**
     * Single factory instance; the private Factory constructor makes this the only way to reach
     * create.
     */
    public static final Factory Companion = new Factory();

    /**
     * Written by the base list through setArchivedVisible and reported back by showsArchived;
     * starts false.
     */
    private boolean archivedVisible;
    /**
     * Backs the kunde property; both get and set pass kundeProperties[0] as the property
     * reference.
     */
    private final FragmentArgument kundeDelegate = new FragmentArgument();
    private final int addButtonTextRes;
    private final int emptyHintRes;
    private final int showArchivedTitleRes;
    private final int archivedTitleRes;

    private final Kunde getKunde() {
        return (Kunde) this.kundeDelegate.getValue(this, kundeProperties[0]);
    }

    private final void setKunde(Kunde kunde) {
        this.kundeDelegate.setValue(this, kundeProperties[0], kunde);
    }

    @Override
    protected int getFooterTextResId() {
        // Returns the resource set from archivierte_ereignisse_einblenden_title in the
        // constructor.
        return this.showArchivedTitleRes;
    }

    @Override
    protected int getEmptyTextResId() {
        // Returns the resource set from archivierte_ereignisse in the constructor.
        return this.archivedTitleRes;
    }

    @Override
    protected int getCreateButtonTextResId() {
        return this.addButtonTextRes;
    }

    @Override
    protected int getCountTextResId() {
        // Returns the resource set from ereignisse_empty_state_hint in the constructor.
        return this.emptyHintRes;
    }

    @Override
    protected boolean showsArchived() {
        return this.archivedVisible;
    }

    // Sichtbar, wenn keine Einträge oder nur archivierte vorhanden sind
    @Override
    public boolean isCountVisible(Collection collection) {
        if (collection.isEmpty()) {
            return true;
        }
        // Each element is cast to Risiko, so the collection must hold only Risiko objects; a
        // single non-archived entry hides the count. Example: [archived, archived] gives true,
        // while [archived, open] returns false at the second item.
        for (Object item : collection) {
            if (!((Risiko) item).istArchiviert()) {
                return false;
            }
        }
        return true;
    }

    public BeratungProphylaxeFragment() {
        this.addButtonTextRes = R.string.allgemein_neues_ereignis;
        this.emptyHintRes = R.string.ereignisse_empty_state_hint;
        this.showArchivedTitleRes = R.string.archivierte_ereignisse_einblenden_title;
        this.archivedTitleRes = R.string.archivierte_ereignisse;
    }

    @Override
    public Collection<Risiko> loadEntries(boolean loadArchived) {
        CupboardDao messageFactory;
        // Returns every Risiko the DAO lists for the customer's kid. If the core is not ready, has
        // no message factory, or the DAO yields null, an empty immutable list is returned, so
        // callers never receive null.
        SessionService coreService = NorlaniaApp.getCoreIfReady();
        Collection<Risiko> collection = null;
        if (!(coreService == null || (messageFactory = coreService.getMessageFactory()) == null)) {
            collection = messageFactory.listRisikenByKunde(getKunde().getKid());
        }
        return collection == null ? Collections.emptyList() : collection;
    }

    @Override
    protected void setArchivedVisible(boolean loadArchived) {
        this.archivedVisible = loadArchived;
    }

    @Override
    public Katalogeintrag[] getCategories() {
        // No category or tournament filters are offered; both getters return empty arrays rather
        // than null.
        return new Katalogeintrag[0];
    }

    @Override
    public String[] getTournaments() {
        return new String[0];
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltBeratungProphylaxeFragment";
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.bildseite_beratung_prophylaxe_tab_titel);
    }

    @Override
    public void onCreateEntry() {
        // Step order is fixed: event type selection, then risk factor input, then the editor bound
        // to this customer. Arrays.asList makes the list fixed-size.
        List<WizardStepFragment> listOf = Arrays.asList(new WizardStepFragment[]{
                EreignisTypAuswahlFragment.Companion.create(),
                RiskFactorInputFragment.Companion.newInstance(),
                RisikoBearbeitenFragment.Factory.createForKunde(getKunde())});

        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity != null) {
            // The wizard opens under the tag RisikenAnlegenDialog; nothing happens when the
            // fragment is not attached to a BildseiteActivity.
            bildseiteActivity.showTabs(listOf, "RisikenAnlegenDialog", true, false, new MultiStepDialogFragment.ResultListener() {
                @Override
                public void onResult(boolean folgeFlussGesetzt, Bundle result) {
                    // After the wizard reports a result, the list is reloaded and scrolled back to
                    // the first row; the scroll is skipped when the fragment no longer has a view.
                    BeratungProphylaxeFragment.this.refreshList(true, false);
                    View view = BeratungProphylaxeFragment.this.getView();
                    if (view != null) {
                        ((ListView) view.findViewById(ViewIds.listview)).smoothScrollToPositionFromTop(0, 0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onEntryClicked(TaskInfo item, int index) {
        openItem((Risiko) item, index);
    }

    public void openItem(Risiko risiko, int index) {
        // Opens the risk's tiles as a second layer in the BildseiteRahmenTabFragment; does nothing
        // if either the activity or that tab fragment is missing.
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity != null) {
            BildseiteRahmenTabFragment bildseiteRahmenTabFragment = bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
            if (bildseiteRahmenTabFragment != null) {
                bildseiteRahmenTabFragment.openAsSecondLayer(new RisikoTiles(risiko, getKunde()));
            }
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public final BeratungProphylaxeFragment create(Kunde kunde) {
            BeratungProphylaxeFragment fragment = new BeratungProphylaxeFragment();
            // The customer is stored through the delegate right after construction, before the
            // fragment is shown.
            fragment.setKunde(kunde);
            return fragment;
        }
    }

    /**
     * Reflection reference for the kunde property with its getter signature; its single entry is
     * what the delegate receives on every access.
     */
    static final KProperty[] kundeProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeratungProphylaxeFragment.class), "kunde", "getKunde()Lde/norlania/f3/models/Kunde;"))};
}
