/*
 * Note-category fragment for care reports whose status text is a delegated property stored in the
 * fragment arguments under KEY_BIS. Its default depends on the eventHistory setting: null when
 * history is active, otherwise a fixed marker string. Categories come from the session catalogs,
 * with an empty array when the core, the catalogs or the list is missing.
 */
package de.norlania.f3.fragments;

import android.view.View;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.NoteBundleHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

public final class PflegeberichtFragment extends NotizKategorieFragment {
    /**
     * Kotlin property metadata for "bis"; index 0 is passed to the delegate on every get and set.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberichtFragment.class), "bis", "getBis()Ljava/lang/String;"))};
    public static final PflegeberichtFragment.Companion Companion = new PflegeberichtFragment.Companion(null);
    private final FragmentArgumentDelegate bisPreference;

    @Override
    public View.OnClickListener createFabClickListener() {
        return view -> {
            // The note is saved from the current arguments before applyDialogArgs(null) runs.
            NoteBundleHelper.INSTANCE.handleSave(getArguments());
            applyDialogArgs(null);
        };
    }

    @Override
    public String getStatusText() {
        // getStatusText and setVerlaufsHinweis read and write the same delegated value, so a hint
        // set there is what this returns.
        return (String)this.bisPreference.getValue(this, delegatedProperties[0]);
    }

    @Override
    public void setVerlaufsHinweis(String value) {
        this.bisPreference.setValue(this, delegatedProperties[0], value);
    }

    @Override
    public Katalogeintrag[] getKategorien() {
        SessionService core = NorlaniaApp.getCoreIfReady();
        Katalogeintrag[] kategorien;
        if (core != null) {
            Kataloge kataloge = core.getCatalogs();
            if (kataloge != null) {
                kategorien = kataloge.pflegeberichtKategorien();
                return kategorien != null ? kategorien : new Katalogeintrag[0];
            }
        }

        // Reached only when the core or the catalogs are null, so this path always yields an empty
        // array.
        kategorien = null;
            return kategorien != null ? kategorien : new Katalogeintrag[0];

    }

    @Override
    public boolean isVerlaufsbeobachtungAktiv() {
        return Config.getBooleanWithDefault(AppSettings.eventHistory);
    }

    @Override
    public void resetState() {
        this.setSelectedKategorien(new ArrayList<>());
        this.setVerlaufsHinweis(null);
    }

    public PflegeberichtFragment() {
        // The default is decided once, at construction; a later change to eventHistory does not
        // alter this instance's default.
        this.bisPreference = new FragmentArgumentDelegate<>("KEY_BIS", Config.getBooleanWithDefault(AppSettings.eventHistory) ? null : "ABZUSCHLIESSEN");
    }

    public PflegeberichtFragment(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PflegeberichtFragment newInstance() {
            return new PflegeberichtFragment(null);
        }
    }
}
