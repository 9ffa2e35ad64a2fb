/*
 * Shows a static instruction screen made of one text and one image, both given as int resource
 * ids. The Factory creates the fragment and stores both ids through FragmentArgument delegates,
 * each keyed by its matching KProperty entry in PROPERTIES. onViewCreated reads them back and
 * binds them to the text view and image view of the inflated layout. The screen reports itself as
 * not actionable and runs under AppTask.KEIN_TASK.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;

import app.android.FragmentArgument;
import app.resources.ViewIds;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class EinrichtungAnleitungFragment extends NorlaniaFragment
{
    public static final EinrichtungAnleitungFragment.Factory FACTORY = new EinrichtungAnleitungFragment.Factory();
    /**
     * Index 0 describes anleitungText and index 1 describes image. The getters and setters pass
     * these entries to their FragmentArgument, so reordering the array would swap the two values.
     */
    static final KProperty<?>[] PROPERTIES = new KProperty<?>[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EinrichtungAnleitungFragment.class), "anleitungText", "getAnleitungText()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EinrichtungAnleitungFragment.class), "image", "getImage()I"))};
    private final FragmentArgument anleitungText = new FragmentArgument();
    private final FragmentArgument image = new FragmentArgument();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mein_norlania_anleitung, container, false);
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up through getView rather than the view parameter. setText(int) and
        // setImageResource(int) treat the stored numbers as string and drawable resource ids.
        View textRoot = this.getView();
        ((TextView)(textRoot == null ? null : textRoot.findViewById(ViewIds.anleitungText))).setText(this.getAnleitungText());
        View imageRoot = this.getView();
        ((ImageView)(imageRoot != null ? imageRoot.findViewById(ViewIds.anleitungImage) : null)).setImageResource(this.getImage());
    }

    @Override
    public String getScreenName() {
        return "MeinNorlaniaEinrichtungAnleitungFragment";
    }

    public EinrichtungAnleitungFragment() {
        super(AppTask.KEIN_TASK);
    }

    public final int getAnleitungText() {
        // The delegate returns a boxed value, which is read as a Number and narrowed to int.
        return ((Number)this.anleitungText.getValue(this, PROPERTIES[0])).intValue();
    }

    public final void setAnleitungText(int anleitungText) {
        this.anleitungText.setValue(this, PROPERTIES[0], anleitungText);
    }

    public final int getImage() {
        return ((Number)this.image.getValue(this, PROPERTIES[1])).intValue();
    }

    public final void setImage(int image) {
        this.image.setValue(this, PROPERTIES[1], image);
    }

    public static final class Factory {
        private Factory() {}

        /**
         * Both setters run before the fragment is handed out, because onViewCreated reads both
         * values unconditionally.
         */
        public final EinrichtungAnleitungFragment create(int anleitungText, int image) {
            EinrichtungAnleitungFragment fragment = new EinrichtungAnleitungFragment();
            fragment.setAnleitungText(anleitungText);
            fragment.setImage(image);
            return fragment;
        }
    }
}
