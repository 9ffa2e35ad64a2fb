/*
 * Shows Vitalwert rows with checkboxes and collects the user's choices, refusing values that are
 * already recorded. For each row, getView checks the existing recording containers. A value found
 * there that does not allow multiple recordings gets a disabled text and checkbox, and its label
 * is wrapped in the vitalwerte_nur_eine_erfassung_möglich string. Checked values collect in a
 * selection that getSelectedVitalwerte returns as a copy; no change listener is called.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

import app.helpers.VitalwertChecks;

import java.util.ArrayList;
import java.util.List;

public final class VitalwertCheckBoxAdapter extends ArrayAdapter<Vitalwert> {

	@NotNull
	private final List<VitalwerterfassungContainer> existingContainers;

	@NotNull private final List<Vitalwert> selectedVitalwerte = new ArrayList<>();

	public VitalwertCheckBoxAdapter(@NotNull Context context, @NotNull List<? extends VitalwerterfassungContainer> bestehendeErfassungContainer) {
		super(context, R.layout.list_item_with_checkbox);
		existingContainers = (List<VitalwerterfassungContainer>) bestehendeErfassungContainer;
	}

	@Override
	public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {

		View view = convertView;

		if (convertView == null) {
			view = View.inflate(getContext(), R.layout.list_item_with_checkbox, null);
		}

		TextView tbText = view.findViewById(R.id.text);
		CheckBox checkbox = view.findViewById(R.id.checkbox);
		ConstraintLayout container = view.findViewById(R.id.container);

		Vitalwert vitalwert = getItem(position);
		if (vitalwert != null) {

			// Evaluated each time a row is bound, so a redrawn row reflects the current
			// existingContainers.
			boolean selectable = !isAlreadyRecorded(vitalwert);
			tbText.setEnabled(selectable);
			checkbox.setEnabled(selectable);
			tbText.setText(selectable ? getDisplayName(vitalwert) : getContext().getString(R.string.vitalwerte_nur_eine_erfassung_möglich, getDisplayName(vitalwert)));
			tbText.setOnClickListener(v -> checkbox.setChecked(!checkbox.isChecked()));
			// The container checks the checkbox's enabled state itself, so a tap on a refused row
			// does nothing.
			container.setOnClickListener(v -> {
				if (checkbox.isEnabled()) {
					checkbox.toggle();
				}
			});

			// Cleared before setChecked so the recycled checkbox's old listener does not alter the
			// previous row's selection.
			checkbox.setOnCheckedChangeListener(null);
			checkbox.setChecked(selectedVitalwerte.contains(vitalwert));

			// Only updates the selection; no listener is notified.
			checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					if (!selectedVitalwerte.contains(vitalwert)) {
						selectedVitalwerte.add(vitalwert);
					}
				} else {
					selectedVitalwerte.remove(vitalwert);
				}
			});
		}
		return view;
	}

	/**
	 * True only when the value appears among the recorded ones by equals and
	 * mehrfachErfassungErlaubt is false. For example, a value recorded once with that flag true
	 * stays selectable. The list of recorded values is rebuilt on every call, which happens once
	 * per bound row.
	 */
	private boolean isAlreadyRecorded(Vitalwert vitalwert) {
		List<Vitalwert> vitalwerte = new ArrayList<>();
		for (VitalwerterfassungContainer container : existingContainers) {
			vitalwerte.add(container.getVitalwert());
		}
		return vitalwerte.contains(vitalwert) && !vitalwert.mehrfachErfassungErlaubt;
	}

	@NotNull
	private String getDisplayName(Vitalwert vitalwert) {
		String title;
		// Values that carry blood pressure readings show one fixed string resource instead of
		// their own name.
		if (VitalwertChecks.hasBloodPressureValues(vitalwert)) {
			title = getContext().getString(R.string.vitalwert_name_blutdruck);
		} else {
			title = vitalwert.name;
		}
		return title;
	}

	@NotNull
	public final List<Vitalwert> getSelectedVitalwerte() {
		return CollectionsKt.toList(selectedVitalwerte);
	}
}
