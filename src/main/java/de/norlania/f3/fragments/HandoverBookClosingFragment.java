/*
 * Sets up a note-category step for closing the handover book. A single fragment argument under
 * "KEY_BIS" backs both getStatusText and setVerlaufsHinweis. The categories come from the
 * session's handover-book catalog. The floating button passes the fragment arguments to
 * NoteBundleHelper and then calls applyDialogArgs(null). resetState clears the selected categories
 * and writes the string bisStorage was built with back into that argument.
 */
package de.norlania.f3.fragments;

import android.view.View;

import app.core.SessionService;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.NoteBundleHelper;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

public final class HandoverBookClosingFragment extends NotizKategorieFragment {
    /**
     * The only property reference. bisStorage uses it as the key when reading and writing, so
     * properties[0] is the "bis" property.
     */
    static final KProperty<?>[] properties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(HandoverBookClosingFragment.class), "bis", "getBis()Ljava/lang/String;"))};
    public static final Factory factory = new Factory(null);
    /**
     * Stores the "bis" value under the fragment argument "KEY_BIS". The second constructor
     * argument is the same string that resetState writes back.
     */
    private final FragmentArgumentDelegate bisStorage = new FragmentArgumentDelegate("KEY_BIS", "ABZUSCHLIESSEN");

    public HandoverBookClosingFragment() {
    }

    @Override
    public String getStatusText() {
        return (String) this.bisStorage.getValue(this, properties[0]);
    }

    /**
     * Writes the same argument that getStatusText reads, so a value set here is what the status
     * text returns.
     */
    @Override
    public void setVerlaufsHinweis(String hinweis) {
        this.bisStorage.setValue(this, properties[0], hinweis);
    }

    @Override
    public Katalogeintrag[] getKategorien() {
        Kataloge catalogs;
        Katalogeintrag[] uebergabebuchKategorien;
        SessionService core = NorlaniaApp.getCoreIfReady();
        // Falls back to an empty array when the core is not core or the catalog is missing, so
        // callers never get null.
        if (core == null || (catalogs = core.getCatalogs()) == null || (uebergabebuchKategorien = catalogs.uebergabebuchKategorien()) == null) {
            uebergabebuchKategorien = new Katalogeintrag[0];
        }
        return uebergabebuchKategorien;
    }

    @Override
    public boolean isVerlaufsbeobachtungAktiv() {
        return false;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final HandoverBookClosingFragment create() {
            return new HandoverBookClosingFragment();
        }
    }

    private static final void onCloseClicked(HandoverBookClosingFragment handoverBookClosingFragment, View view) {
        // Saving happens before applyDialogArgs(null), so the entry is built from the arguments as
        // they are when the button is pressed.
        NoteBundleHelper.INSTANCE.saveHandoverEntry(handoverBookClosingFragment.getArguments());
        handoverBookClosingFragment.applyDialogArgs(null);
    }

    @Override
    public View.OnClickListener createFabClickListener() {
        return view -> onCloseClicked(this, view);
    }

    @Override
    public void resetState() {
        // An empty list clears the category selection, and the status goes back to bisStorage's
        // construction string.
        setSelectedKategorien(new ArrayList());
        setVerlaufsHinweis("ABZUSCHLIESSEN");
    }
}
