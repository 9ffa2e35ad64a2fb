/*
 * Lists the MassnahmeZiel entries of a Bewilligung while a Termin is being created, and hands the
 * Termin and kid back as a result bundle. The kid is taken from the Bewilligung, falling back to
 * the KEY_KID argument; without one, the list is empty. When shouldFilterByKid() is true, entries
 * that already have a Leistungskommentar for that kid are dropped; otherwise all entries are
 * returned in array order.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import app.core.SessionService;
import app.log.Logger;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Termin;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class TerminMassnahmenFragment extends MassnahmenAusPlanungFragment {

	public static final Factory FACTORY = new Factory();

	/**
	 * The private constructor means the only instance is FACTORY, whose create attaches the
	 * Bewilligung to a new fragment.
	 */
	public static final class Factory {
		private Factory() {
			super();
		}

		public TerminMassnahmenFragment create(final Bewilligung bewilligung) {
			final TerminMassnahmenFragment f = new TerminMassnahmenFragment();
			f.setBewilligung(bewilligung);
			return f;
		}
	}

	private boolean filterByKid;
	private final boolean isCreateMode;

	public TerminMassnahmenFragment() {
		super(R.string.termin_anlegen_title);
		// The only constructor sets this final field, so isEditable always returns true.
		this.isCreateMode = true;
	}

	@Override
	protected boolean isEditable() {
		return this.isCreateMode;
	}

	protected boolean shouldFilterByKid() {
		return filterByKid;
	}

	@Override
	public List<MassnahmeZiel> getMassnahmen() {
		final SessionService core = NorlaniaApp.getCoreIfReady();
		// getCoreIfReady may return null; dao is then null, and no entry can be matched to a
		// comment.
		CupboardDao dao = core == null ? null : core.getMessageFactory();

		BackendId kid = getBewilligung().getKid();
		if (kid == null) {
			final Bundle bdl = getArguments();
			kid = (bdl == null) ? null : (BackendId) bdl.getParcelable("KEY_KID");
		}

		if (kid == null) {
			Logger.getLogger().info(14, "MassnahmenZieleFuerTerminFragment.massnahmenZiele",
					"kid IS NULL!");
			return CollectionsKt.emptyList();
		}

		Logger.getLogger().verbose(14, "MassnahmenZieleFuerTerminFragment.massnahmenZiele",
				"#Tupel=" + getBewilligung().getMassnahmenZiele().length);
		if (!shouldFilterByKid()) {
			return ArraysKt.toList(getBewilligung().getMassnahmenZiele());
		}

		final ArrayList<MassnahmeZiel> filteredMassnahmen = new ArrayList<MassnahmeZiel>();
		for (final MassnahmeZiel mz : getBewilligung().getMassnahmenZiele()) {
			final String refid = mz.getRefid();
			BackendId refcode = (refid != null) ? new BackendId(refid) : null;
			// An entry is kept when the lookup yields null, which includes a missing refid or a
			// missing dao. Only entries with a stored comment for this kid are dropped.
			if (((refcode == null) || (dao == null) ? null
					: dao.findLeistungsKommentar(refcode, kid)) == null) {
				filteredMassnahmen.add(mz);
			}
		}
		return filteredMassnahmen;
	}

	@Override
	public Bundle createResultBundle() {
		final Bundle rc = new Bundle();
		final Bundle bdl1 = getArguments();
		// Both values are copied from the arguments and stay null when no arguments are set.
		final Termin t = (bdl1 == null) ? null : (Termin) bdl1.getParcelable("KEY_TERMIN");
		rc.putParcelable("KEY_TERMIN", t);

		final Bundle bdl2 = getArguments();
		final BackendId kid = (bdl2 == null) ? null : (BackendId) bdl2.getParcelable("KEY_KID");
		rc.putParcelable("KEY_KID", kid);

		return rc;
	}

}
