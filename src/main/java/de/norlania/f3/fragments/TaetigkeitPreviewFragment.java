/*
 * Fills a scrollable picture-page view with details of an activity; the type of the host activity
 * decides what is shown. For BildseiteWegezeitActivity it hides the title and name fields, then
 * binds vehicle and next-task details plus notes without a task. For a BadgeTaetigkeitSource host
 * it binds the host's task: taken-over-from, planned services for care visits, approvals and
 * budgets in beta builds, then notes. A boolean zeigeHinweise, held in a FragmentArgument delegate
 * and set by Factory.create, is passed to the notes binding and picks the tab title. The header
 * offset comes from the host's tab strip.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteWegezeitActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.view.ObservableScrollView;

import app.android.FragmentArgument;
import app.android.ViewUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Vorschau-Fragment für Tätigkeiten.<br>
 * Inhalt: Hinweise und, bei Versorgungen, geplante Leistungen.<br>
 * Wird in {@link de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource}
 * und {@link de.norlania.f3.activities.BildseiteWegezeitActivity} als Bildseiten-Inhalt eingeblendet.
 */
public final class TaetigkeitPreviewFragment extends BildseiteKundeBaseFragment {

    /**
     * Filled in the static block. Entry 0 is the zeigeHinweise property, which the getter and
     * setter pass to the delegate.
     */
    static final KProperty<?>[] zeigeHinweisePropertyRefs;

    /**
     * The host's tab strip holder. It is set in onViewCreated and read by getHeaderHeight, which
     * throws if it is still unset.
     */
    private LinearLayout headerLayout;

    /**
     * Backing store for zeigeHinweise. Reads and writes go through getZeigeHinweise and
     * setZeigeHinweise.
     */
    private final FragmentArgument<Boolean> zeigeHinweiseDelegate = new FragmentArgument<>();

    public TaetigkeitPreviewFragment() {
        // Registers with the base class under AppTask.KEIN_TASK.
        super(AppTask.KEIN_TASK);
    }

    public static final TaetigkeitPreviewFragment.Factory Companion = new TaetigkeitPreviewFragment.Factory((DefaultConstructorMarker) null);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_bildseite_taetigkeit_info, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.fragment_bildseite_taetigkeit_info, container, false)");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        // Without a host activity the view stays unbound and headerLayout stays unset.
        if (bildseiteActivity == null) return;


        View tabstrip = bildseiteActivity.findViewById(R.id.tab_strip_holder);
        Intrinsics.checkNotNullExpressionValue(tabstrip, "bildseiteActivity.findViewById(R.id.tab_strip_holder)");
        headerLayout = (LinearLayout) tabstrip;

        View rootView = getView();
        // Wraps the scroll view's children for the header handling in the base class.
        wrapChildrenInLayout((ObservableScrollView) (rootView == null ? null : rootView.findViewById(R.id.scrollView)), true);


        LinearLayout header = headerLayout;
        if (header == null) {
            Intrinsics.throwUninitializedPropertyAccessException("header");
            throw null;
        } else {
            // Moves the tab strip down by the desktop header height dimension.
            header.setY(getResources().getDimensionPixelSize(R.dimen.desktop_header_height));
            // The sand texture is set only while a context is attached, because requireContext
            // would throw otherwise.
            if (getContext() != null) {
                rootView = getView();
                ((LinearLayout) ((ObservableScrollView) (rootView == null ? null : rootView.findViewById(R.id.scrollView))).findViewById(R.id.background))
                        .setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.texture_sand_1));
            }
            // The route-time check comes first, so a host that matches both types takes this
            // branch.
            if (bildseiteActivity instanceof BildseiteWegezeitActivity) {
                rootView = getView();
                View target;
                if (rootView == null) {
                    target = null;
                } else {
                    target = rootView.findViewById(R.id.titel);
                }

                Intrinsics.checkNotNullExpressionValue(target, "titel");
                ViewUtilsKt.setVisible(target, false);
                rootView = this.getView();
                if (rootView == null) {
                    target = null;
                } else {
                    target = rootView.findViewById(R.id.tätigkeitsName);
                }

                Intrinsics.checkNotNullExpressionValue(target, "tätigkeitsName");
                ViewUtilsKt.setVisible(target, false);
                TaetigkeitPreviewBinder binder = new TaetigkeitPreviewBinder();
                rootView = this.getView();
                if (rootView == null) {
                    target = null;
                } else {
                    target = rootView.findViewById(R.id.scrollView);
                }

                Intrinsics.checkNotNullExpressionValue(target, "scrollView");
                // The activity's paused state is passed to the vehicle and next-task binding.
                binder.bindFahrzeugUndNaechsteTaetigkeit(target, bildseiteActivity.isPaused());
                rootView = this.getView();
                if (rootView == null) {
                    target = null;
                } else {
                    target = rootView.findViewById(R.id.scrollView);
                }

                Intrinsics.checkNotNullExpressionValue(target, "scrollView");
                // Notes are bound with a null task, because this host supplies no task.
                binder.bindHinweise(target, (Taetigkeit) null, this.getZeigeHinweise());
            } else if (bildseiteActivity instanceof BadgeTaetigkeitSource) {
                showTaetigkeit((BadgeTaetigkeitSource) bildseiteActivity);
            }

        }
    }


    @Override
    public String getScreenName() {
        return "BildseiteInhaltTaetigkeitVorschauFragment";
    }

    /**
     * Reads the flag through the delegate, using property reference 0.
     */
    private final boolean getZeigeHinweise() {
        return (Boolean) zeigeHinweiseDelegate.getValue(this, zeigeHinweisePropertyRefs[0]);
    }

    private void setZeigeHinweise(boolean value) {
        zeigeHinweiseDelegate.setValue(this, zeigeHinweisePropertyRefs[0], value);
    }

    private void showTaetigkeit(BadgeTaetigkeitSource bildseiteActivity) {
        Taetigkeit taetigkeit = bildseiteActivity.getTaetigkeit();
        View rootView = getView();
        View titel = (rootView == null ? null : rootView.findViewById(R.id.titel));


        Intrinsics.checkNotNullExpressionValue(titel, "titel");
        ViewUtilsKt.setVisible(titel, false);
        rootView = getView();
        View tatigkeitsName = ((rootView) == null ? null : rootView.findViewById(R.id.tätigkeitsName));
        Intrinsics.checkNotNullExpressionValue(tatigkeitsName, "tätigkeitsName");
        ViewUtilsKt.setVisible(tatigkeitsName, false);
        TaetigkeitPreviewBinder binder = new TaetigkeitPreviewBinder();
        rootView = getView();
        View scrollView = (rootView == null ? null : rootView.findViewById(R.id.scrollView));
        Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
        // A null task from the host fails here, before anything is bound.
        Intrinsics.checkNotNullExpressionValue(taetigkeit, "tätigkeit");
        binder.bindUebernommenVon(scrollView, taetigkeit);
        // Planned services are bound only when the task is a care visit.
        if (taetigkeit.istVersorgung()) {
            rootView = getView();
            scrollView = (rootView == null ? null: rootView.findViewById(R.id.scrollView));
            Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
            binder.bindGeplanteLeistungen(scrollView, taetigkeit);
        }
        // Approvals and budgets appear only in beta builds.
        if (NorlaniaApp.isBetaBuild()) {
            rootView = getView();
            scrollView = (rootView == null ? null: rootView.findViewById(R.id.scrollView));
            Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
            binder.bindKundenBewilligungen(scrollView, taetigkeit);
            rootView = getView();
            scrollView = (rootView == null ? null: rootView.findViewById(R.id.scrollView));
            Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
            binder.bindBudgets(scrollView, taetigkeit);
        }
        rootView = getView();
        scrollView = (rootView == null ? null : rootView.findViewById(R.id.scrollView));
        Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
        boolean zeigeHinweise = this.getZeigeHinweise();
        // Notes are bound last, with the flag chosen at creation.
        binder.bindHinweise(scrollView, taetigkeit, zeigeHinweise);
    }

    static {
        // Builds the reference to the zeigeHinweise property. Its getter signature ends in Z, the
        // JVM descriptor for boolean.
        MutablePropertyReference1Impl zeigeHinweiseProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaetigkeitPreviewFragment.class), "zeigeHinweise", "getZeigeHinweise()Z");
        zeigeHinweisePropertyRefs = new KProperty[]{Reflection.mutableProperty1(zeigeHinweiseProperty)};
    }


    @Override
    public String getTabTitle(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // The title reads "Einsatzinfo" when notes are shown and "Leistungen" otherwise.
        String title = getZeigeHinweise() ? ctx.getString(R.string.allgemein_einsatzinfo) : ctx.getString(R.string.kachel_leistungen);
        Intrinsics.checkNotNullExpressionValue(title, "when {\n    zeigeHinweise -> ctx.getString(R.string.allgemein_einsatzinfo)\n    else -> ctx.getString(R.string.kachel_leistungen)\n  }");
        return title;
    }


    @Override
    protected float getHeaderHeight() {
        View rootView = getView();
        ObservableScrollView scrollView = (ObservableScrollView) (rootView == null ? null : rootView.findViewById(R.id.scrollView));
        LinearLayout header = this.headerLayout;
        if (header == null) {
            Intrinsics.throwUninitializedPropertyAccessException("header");
            throw null;
        } else {
            // The offset comes from the scroll view together with the tab strip header.
            return computeLayoutOffset(scrollView, header);
        }
    }

    public static final class Factory {

        /**
         * Sets the flag on the new fragment before it is attached, so it is already set when
         * onViewCreated and getTabTitle read it.
         */
        public final TaetigkeitPreviewFragment create(boolean zeigeHinweise) {
            TaetigkeitPreviewFragment fragment = new TaetigkeitPreviewFragment();

            fragment.setZeigeHinweise(zeigeHinweise);
            return fragment;
        }

        private Factory() {

        }

        /**
         * The public constructor takes only the marker; it backs the static Companion instance.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
