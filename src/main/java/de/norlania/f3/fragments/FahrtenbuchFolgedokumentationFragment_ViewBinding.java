/*
 * Binds the follow-up fragment's ten view fields from the inflated layout after the superclass
 * binding has run, and clears them again in unbind. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time with the field named in the message. unbind works only
 * once: a second call throws, and this class's fields are nulled before the superclass clears its
 * own.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FahrtenbuchFolgedokumentationFragment_ViewBinding extends AbstractFahrtenbuchFragment_ViewBinding {
	private FahrtenbuchFolgedokumentationFragment target;

	public FahrtenbuchFolgedokumentationFragment_ViewBinding(FahrtenbuchFolgedokumentationFragment target, View source) {
		// The superclass binds the inherited views first, so they are set before the fragment's
		// own fields.
		super(target, source);

		this.target = target;

		target.m_gewähltesFahrzeugTextView = Utils.findRequiredViewAsType(source, R.id.fahrzeug_text, "field 'm_gewähltesFahrzeugTextView'", TextView.class);
		target.m_fahrzeugNotiz = Utils.findRequiredViewAsType(source, R.id.fahrzeug_notiz, "field 'm_fahrzeugNotiz'", TextView.class);
		// These two are looked up as plain Views without a type check, matching their View field
		// types.
		target.m_anlassRadioGroupContainer = Utils.findRequiredView(source, R.id.anlass_radiogroup_container, "field 'm_anlassRadioGroupContainer'");
		target.m_anlassHeadlineTextView = Utils.findRequiredView(source, R.id.anlass_headline, "field 'm_anlassHeadlineTextView'");
		target.m_fahrzeugBehaltenAbgebenSeekBar = Utils.findRequiredViewAsType(source, R.id.fahrzeug_behalten_abgeben_seekbar, "field 'm_fahrzeugBehaltenAbgebenSeekBar'", SeekBar.class);
		target.m_fahrzeugBehaltenTextView = Utils.findRequiredViewAsType(source, R.id.fahrzeug_behalten, "field 'm_fahrzeugBehaltenTextView'", TextView.class);
		target.m_fahrzeugAbgebenTextView = Utils.findRequiredViewAsType(source, R.id.fahrzeug_abgeben, "field 'm_fahrzeugAbgebenTextView'", TextView.class);
		target.m_kilometerstandNichtPlausibelWarnung = Utils.findRequiredViewAsType(source, R.id.kilometerstand_nicht_plausibel_warnung, "field 'm_kilometerstandNichtPlausibelWarnung'", LinearLayout.class);
		target.m_kilometerstandDifferenzTextView = Utils.findRequiredViewAsType(source, R.id.kilometerstand_differenz, "field 'm_kilometerstandDifferenzTextView'", TextView.class);
		target.m_kilometerstandZuBeginnTextView = Utils.findRequiredViewAsType(source, R.id.kilometerstand_zu_beginn, "field 'm_kilometerstandZuBeginnTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		FahrtenbuchFolgedokumentationFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After this the fragment's null checks on these fields, such as in SeekBarListener, skip
		// their work.
		target.m_gewähltesFahrzeugTextView = null;
		target.m_fahrzeugNotiz = null;
		target.m_anlassRadioGroupContainer = null;
		target.m_anlassHeadlineTextView = null;
		target.m_fahrzeugBehaltenAbgebenSeekBar = null;
		target.m_fahrzeugBehaltenTextView = null;
		target.m_fahrzeugAbgebenTextView = null;
		target.m_kilometerstandNichtPlausibelWarnung = null;
		target.m_kilometerstandDifferenzTextView = null;
		target.m_kilometerstandZuBeginnTextView = null;

		// The superclass is unbound last, after this class's fields.
		super.unbind();
	}
}
