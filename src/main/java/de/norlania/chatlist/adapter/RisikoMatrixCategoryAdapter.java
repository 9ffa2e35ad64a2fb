/*
 * Shows six risk-matrix categories taken from a Themenfeld as rows with yes/no checkboxes and a
 * further-assessment radio group. It writes each user change back into that row's category object
 * and reports it through onCategoryChanged. buildThemenfeld turns the adapter contents back into a
 * Themenfeld. The constructor fills the items once in a fixed order, and getView binds each row.
 * The enabled flag, fixed at construction, decides whether rows react to input at all.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld;

import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter zur Auswahl der Daten für eine Risiko-Matrix-Kategorie
 */
public final class RisikoMatrixCategoryAdapter extends ArrayAdapter<RisikoMatrixKategorie> {
    /**
     * Optional callback run after each change made through a row; while null, changes are only
     * stored in the category objects.
     */
    private Function1<? super RisikoMatrixKategorie, Unit> onCategoryChanged;
    /**
     * When false, no listeners are attached and every row reports itself disabled, so the list is
     * read-only.
     */
    private final boolean enabled;

    public RisikoMatrixCategoryAdapter(Context context, RisikoMatrixThemenfeld themenfeld, boolean enabled) {
        super(context, R.layout.list_item_with_checkbox, R.id.title_label);
        this.enabled = enabled;

        // Each category copies selection, further assessment and counselling from the matching
        // part of themenfeld, or gets nulls when themenfeld or that part is null. Only SONSTIGES
        // also takes the free text; the other five pass null for it.
        RisikoMatrixKategorie[] kategorien = {
            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.DEKUBITUS,
                    themenfeld == null || themenfeld.getDekubitus() == null ? null : themenfeld.getDekubitus().getAuswahl(),
                    themenfeld == null || themenfeld.getDekubitus() == null ? null : themenfeld.getDekubitus().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getDekubitus() == null ? null : themenfeld.getDekubitus().getBeratung(),
                    null
            ),

            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.STURZ,
                    themenfeld == null || themenfeld.getSturz() == null ? null : themenfeld.getSturz().getAuswahl(),
                    themenfeld == null || themenfeld.getSturz() == null ? null : themenfeld.getSturz().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getSturz() == null ? null : themenfeld.getSturz().getBeratung(),
                    null
            ),

            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.INKONTINENZ,
                    themenfeld == null || themenfeld.getInkontinenz() == null ? null : themenfeld.getInkontinenz().getAuswahl(),
                    themenfeld == null || themenfeld.getInkontinenz() == null ? null : themenfeld.getInkontinenz().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getInkontinenz() == null ? null : themenfeld.getInkontinenz().getBeratung(),
                    null
            ),

            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.SCHMERZ,
                    themenfeld == null || themenfeld.getSchmerz() == null ? null : themenfeld.getSchmerz().getAuswahl(),
                    themenfeld == null || themenfeld.getSchmerz() == null ? null : themenfeld.getSchmerz().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getSchmerz() == null ? null : themenfeld.getSchmerz().getBeratung(),
                    null
            ),

            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.ERNAEHRUNG,
                    themenfeld == null || themenfeld.getErnaehrung() == null ? null : themenfeld.getErnaehrung().getAuswahl(),
                    themenfeld == null || themenfeld.getErnaehrung() == null ? null : themenfeld.getErnaehrung().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getErnaehrung() == null ? null : themenfeld.getErnaehrung().getBeratung(),
                    null
            ),

            new RisikoMatrixKategorie(
                    RisikoMatrixKategorie.Type.SONSTIGES,
                    themenfeld == null || themenfeld.getSonstiges() == null ? null : themenfeld.getSonstiges().getAuswahl(),
                    themenfeld == null || themenfeld.getSonstiges() == null ? null : themenfeld.getSonstiges().getWeitereEinschätzung(),
                    themenfeld == null || themenfeld.getSonstiges() == null ? null : themenfeld.getSonstiges().getBeratung(),
                    themenfeld == null || themenfeld.getSonstiges() == null ? null : themenfeld.getSonstiges().getFreitext()
            )
        };

        // Items are added once, in this order; buildThemenfeld finds categories by type, not by
        // position.
        addAll(kategorien);
    }

    public final Function1<RisikoMatrixKategorie, Unit> getOnCategoryChanged() {
        // The cast only narrows the declared parameter type of the stored callback; callers always
        // pass a RisikoMatrixKategorie to it.
        return (Function1<RisikoMatrixKategorie, Unit>) this.onCategoryChanged;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Matches isEnabled, which returns the same flag for every position.
        return this.enabled;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are; new rows are inflated from the category layout
        // without a parent, not from the layout given to super.
        if ((view == null)) {
            view = View.inflate(this.getContext(), R.layout.list_item_risiko_matrix_kategorie_auswahl, null);
        }

        TextView titleView = view.findViewById(R.id.title);
        CheckBox jaBox = view.findViewById(R.id.checkboxJa);
        CheckBox neinBox = view.findViewById(R.id.checkboxNein);
        LinearLayout weitereFeld = view.findViewById(R.id.weitereEinschätzungFeld);
        RadioGroup weitereGroup = view.findViewById(R.id.weitereEinschätzungRadioGroup);
        RadioButton jaButton = view.findViewById(R.id.radioButtonJa);
        RadioButton neinButton = view.findViewById(R.id.radioButtonNein);

        // checkNotNull throws if the position has no item.
        RisikoMatrixKategorie kategorie = this.getItem(position);
        Intrinsics.checkNotNull(kategorie);

        titleView.setText(kategorie.getType().getTitle());

        // A recycled row still carries listeners bound to the category it showed before. Clearing
        // them first stops the setChecked and check calls below from writing this row's state into
        // that other category and from firing onCategoryChanged.
        jaBox.setOnCheckedChangeListener(null);
        neinBox.setOnCheckedChangeListener(null);
        weitereGroup.setOnCheckedChangeListener(null);
        // Auswahl true checks Ja, false checks Nein, and null leaves both unchecked. The
        // further-assessment field is visible only while Ja is checked.
        jaBox.setChecked(Intrinsics.areEqual(kategorie.getAuswahl(), true));
        neinBox.setChecked(Intrinsics.areEqual(kategorie.getAuswahl(), false));
        ViewUtilsKt.setVisible(weitereFeld, jaBox.isChecked());

        // Same three-way mapping for the radio group: true selects Ja, false selects Nein, and
        // null clears it.
        Boolean weitereEinschätzung = kategorie.getWeitereEinschätzung();
        if ((Intrinsics.areEqual(weitereEinschätzung, true))) {
            weitereGroup.check(R.id.radioButtonJa);
        } else if ((Intrinsics.areEqual(weitereEinschätzung, false))) {
            weitereGroup.check(R.id.radioButtonNein);
        } else {
            weitereGroup.clearCheck();
        }

        // In disabled mode the listeners stay cleared from above, so the widgets only display
        // state.
        if (enabled) {
            jaBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Visibility follows the Ja box directly. Unchecking Ja hides the field, and the
                // handler then clears the radio group.
                ViewUtilsKt.setVisible(weitereFeld, isChecked);
                RisikoMatrixCategoryAdapter.onJaCheckedChanged(neinBox, weitereGroup, kategorie, this, jaBox, compoundButton, isChecked);
            });
            neinBox.setOnCheckedChangeListener((compoundButton, isChecked) -> RisikoMatrixCategoryAdapter.onNeinCheckedChanged(jaBox, kategorie, this, neinBox, compoundButton, isChecked));
            weitereGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> RisikoMatrixCategoryAdapter.onRadioGroupChecked(kategorie, this, radioGroup, checkedId));
        }

        jaBox.setEnabled(this.enabled);
        neinBox.setEnabled(this.enabled);

        // Radio buttons are switched only while visible; a hidden button keeps whatever enabled
        // state it had.
        if (ViewUtilsKt.isVisible(jaButton)) {
            jaButton.setEnabled(this.enabled);
        }

        if (ViewUtilsKt.isVisible(neinButton)) {
            neinButton.setEnabled(this.enabled);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.enabled;
    }

    /**
     * Replaces any previous callback; passing null stops reporting.
     */
    public final void setOnCategoryChanged(Function1<? super RisikoMatrixKategorie, Unit> listener) {
        this.onCategoryChanged = listener;
    }

    public final RisikoMatrixThemenfeld buildThemenfeld() {
        // Works on a snapshot of the adapter items with null entries dropped.
        List<RisikoMatrixKategorie> kategorien = CollectionsKt.filterNotNull(ExtensionsKt.toList(this));

        // Ohne jede Auswahl gibt es kein Themenfeld
        boolean keineAuswahl = true;
        for (RisikoMatrixKategorie kategorie : kategorien) {
            if (kategorie.getAuswahl() != null) {
                keineAuswahl = false;
                break;
            }
        }
        if (keineAuswahl) {
            return null;
        }

        // Each of the six loops picks the first category of one type whose Auswahl is set. A type
        // with a null Auswahl stays null in the result, even if its further assessment or free
        // text is filled. Example: if only Sturz is answered with Nein, the result has sturz set
        // and the other five null.
        RisikoMatrixKategorie dekubitus = null;
        Iterator<RisikoMatrixKategorie> iterator = kategorien.iterator();
        while (iterator.hasNext()) {
            RisikoMatrixKategorie kategorie = iterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.DEKUBITUS && kategorie.getAuswahl() != null) {
                dekubitus = kategorie;
                break;
            }
        }

        RisikoMatrixKategorie sturz = null;
        Iterator<RisikoMatrixKategorie> sturzIterator = kategorien.iterator();
        while (sturzIterator.hasNext()) {
            RisikoMatrixKategorie kategorie = sturzIterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.STURZ && kategorie.getAuswahl() != null) {
                sturz = kategorie;
                break;
            }
        }

        RisikoMatrixKategorie inkontinenz = null;
        Iterator<RisikoMatrixKategorie> inkontinenzIterator = kategorien.iterator();
        while (inkontinenzIterator.hasNext()) {
            RisikoMatrixKategorie kategorie = inkontinenzIterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.INKONTINENZ && kategorie.getAuswahl() != null) {
                inkontinenz = kategorie;
                break;
            }
        }

        RisikoMatrixKategorie schmerz = null;
        Iterator<RisikoMatrixKategorie> schmerzIterator = kategorien.iterator();
        while (schmerzIterator.hasNext()) {
            RisikoMatrixKategorie kategorie = schmerzIterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.SCHMERZ && kategorie.getAuswahl() != null) {
                schmerz = kategorie;
                break;
            }
        }

        RisikoMatrixKategorie ernaehrung = null;
        Iterator<RisikoMatrixKategorie> ernaehrungIterator = kategorien.iterator();
        while (ernaehrungIterator.hasNext()) {
            RisikoMatrixKategorie kategorie = ernaehrungIterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.ERNAEHRUNG && kategorie.getAuswahl() != null) {
                ernaehrung = kategorie;
                break;
            }
        }

        RisikoMatrixKategorie sonstiges = null;
        Iterator<RisikoMatrixKategorie> sonstigesIterator = kategorien.iterator();
        while (sonstigesIterator.hasNext()) {
            RisikoMatrixKategorie kategorie = sonstigesIterator.next();
            if (kategorie.getType() == RisikoMatrixKategorie.Type.SONSTIGES && kategorie.getAuswahl() != null) {
                sonstiges = kategorie;
                break;
            }
        }

        // The adapter's own category objects are passed, so later edits through the rows change
        // the same objects.
        return new RisikoMatrixThemenfeld(dekubitus, sturz, inkontinenz, schmerz, ernaehrung, sonstiges);
    }

    private static final Boolean checkedToBoolean(CheckBox checkBox, CheckBox checkBox2) {
        // Returns TRUE if the first box is checked, otherwise FALSE if the second is checked,
        // otherwise null. The first box wins if both are checked.
        return checkBox.isChecked() ? Boolean.TRUE : (checkBox2.isChecked() ? Boolean.FALSE : null);
    }

    /**
     * Per the call site, checkBox is the Nein box and checkBox2 the Ja box. Ja and Nein exclude
     * each other: checking Ja unchecks Nein, which runs the Nein listener first, so the category
     * is reported from there too before this handler reports it.
     */
    private static final void onJaCheckedChanged(CheckBox checkBox, RadioGroup radioGroup, RisikoMatrixKategorie kategorie, RisikoMatrixCategoryAdapter adapter, CheckBox checkBox2, CompoundButton button, boolean checked) {
        if (checked && checkBox.isChecked()) {
            checkBox.setChecked(false);
        }

        if (!checked) {
            // Unchecking Ja drops the further assessment. clearCheck makes the group listener run
            // with no checked id, which stores null and reports the category.
            radioGroup.clearCheck();
        }

        // Ja is passed first, so a checked Ja yields TRUE, a checked Nein yields FALSE, and
        // neither yields null.
        kategorie.setAuswahl(RisikoMatrixCategoryAdapter.checkedToBoolean(checkBox2, checkBox));
        Function1<RisikoMatrixKategorie, Unit> changeListener = adapter.getOnCategoryChanged();
        if (changeListener != null) {
            changeListener.invoke(kategorie);
        }
    }

    /**
     * Here checkBox is the Ja box and checkBox2 the Nein box. Unchecking Ja from here also runs
     * Ja's listener, which hides the field and clears the radio group before this handler stores
     * its value.
     */
    private static final void onNeinCheckedChanged(CheckBox checkBox, RisikoMatrixKategorie kategorie, RisikoMatrixCategoryAdapter adapter, CheckBox checkBox2, CompoundButton button, boolean checked) {
        if (checked && checkBox.isChecked()) {
            checkBox.setChecked(false);
        }

        // Ja first again, so checking Nein stores FALSE and unchecking it with Ja unchecked stores
        // null.
        kategorie.setAuswahl(RisikoMatrixCategoryAdapter.checkedToBoolean(checkBox, checkBox2));
        Function1<RisikoMatrixKategorie, Unit> changeListener = adapter.getOnCategoryChanged();
        if (changeListener != null) {
            changeListener.invoke(kategorie);
        }
    }

    private static final void onRadioGroupChecked(RisikoMatrixKategorie kategorie, RisikoMatrixCategoryAdapter adapter, RadioGroup radioGroup, int checkedId) {
        // Any id other than the two buttons, including the no-selection id sent by clearCheck,
        // leaves the value null.
        Boolean selection = null;
        switch (checkedId) {
            case R.id.radioButtonJa:
            selection = true;
            break;
            case R.id.radioButtonNein:
                selection = false;
                break;
        }

        kategorie.setWeitereEinschätzung(selection);
        Function1<RisikoMatrixKategorie, Unit> changeListener = adapter.getOnCategoryChanged();
        if (changeListener != null) {
            changeListener.invoke(kategorie);
        }
    }
}
