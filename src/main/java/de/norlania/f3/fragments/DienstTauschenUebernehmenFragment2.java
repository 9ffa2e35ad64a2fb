/*
 * Shows a searchable list of foreign services that can be taken over, started for the ANMELDUNG
 * task. Its two factory methods fill the arguments either with an area id and already loaded
 * services or with a list of areas still to load. ladeBereich asks the presenter for the swap
 * overview of one area and turns each callback outcome into loaded data, an info dialog or a load
 * error, and choosing a list item opens the colleague's job screen.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.cupboard.Bereich;

import app.core.ActionCallback;
import app.core.ModeSettings;
import app.helpers.CinHelper;
import app.helpers.ListConfig;
import app.helpers.ServerContactDialogs;

import java.util.ArrayList;

public class DienstTauschenUebernehmenFragment2 extends AbstractDienstListeMitSucheFragment {

	public DienstTauschenUebernehmenFragment2() {
		super(AppTask.ANMELDUNG);
	}

	/**
	 * Starts from the list configuration's bundle and adds the area id and the preloaded services;
	 * applyState then applies the same configuration to the fragment itself.
	 */
	public static DienstTauschenUebernehmenFragment2 createWithBereichsId(final ListConfig config, final String bereichsId, final ArrayList<ForeignService> daten) {

		final DienstTauschenUebernehmenFragment2 f = new DienstTauschenUebernehmenFragment2();

		final Bundle args = config.toBundle();
		args.putString("ARG_BEREICHS_ID_KEY", bereichsId);
		args.putParcelableArrayList("ARG_DATEN_KEY", daten);
		f.setArguments(args);
		f.applyState(config);
		return f;
	}

	/**
	 * Variant without preloaded data: only the areas still to be loaded are added to the
	 * configuration bundle.
	 */
	public static DienstTauschenUebernehmenFragment2 createWithZuLadendeBereiche(final ListConfig config, final ArrayList<Bereich> zuLadendeBereiche) {

		final DienstTauschenUebernehmenFragment2 f = new DienstTauschenUebernehmenFragment2();

		final Bundle b = config.toBundle();
		b.putParcelableArrayList("ARG_ZU_LADENDE_BEREICHE_KEY", zuLadendeBereiche);
		f.setArguments(b);
		f.applyState(config);
		return f;
	}

	@Override
	protected final String getEmptyText() {
		return getString(R.string.dienst_holen_keine_übernehmbaren_dienste_beschreibung);
	}

	@Override
	protected final void ladeBereich(final String bereichsId, final ArrayList<Bereich> bereiche) {

		final ModeSettings service = getPresenter();

		// The preview flag is derived from the presenter's preview services, and the request is
		// made for the current employee's cin and the given area.
		service.holeDienstTauschenUebersicht(DienstVorschauHelper.istVorschauFreigegeben(service.getPreview().dienste()), service.getEmployee().getCin(), bereichsId, new ActionCallback() {

			// Every outcome except finish resets the retry attempts for DIENST_HOLEN, load doing
			// so through confirm; finish instead shows the server contact dialog and the load
			// error.
			@Override
			public void onResult(ActivationResult result) {
				// The areas passed to ladeBereich are handed on together with the result.
				onDiensteGeladen(result, bereiche);
				ServerContactDialogs.resetAttempts(getActivity(),ServerContactDialogs.ServerAction.DIENST_HOLEN);
			}

			@Override
			public void show(final String cin) {
				// The cin reported by the callback is inserted into the description text.
				InfoDialogs.createOkDialog(getActivity(), getString(R.string.dialog_titel_cinUnbekannt), String.format(getString(R.string.dialog_description_cinUnbekannt), cin)).show(getFragmentManager(), "dialog");
				ServerContactDialogs.resetAttempts(getActivity(),ServerContactDialogs.ServerAction.DIENST_HOLEN);
			}

			@Override
			public void reset() {
				InfoDialogs.createOkDialog(getActivity(),getString(R.string.dialog_titel_imeiUnbekannt),getString(R.string.dialog_description_imeiUnbekannt)).show(getFragmentManager(),"dialog");
				ServerContactDialogs.resetAttempts(getActivity(),ServerContactDialogs.ServerAction.DIENST_HOLEN);
			}

			@Override
			public void confirm() {
				InfoDialogs.createOkDialog(
						getActivity(),
						String.format(getString(R.string.dialog_titel_schwaches_netz_default), "B4"),
						getString(R.string.dialog_description_schwaches_netz_default)
				).show(getFragmentManager(), "dialog");
				ServerContactDialogs.resetAttempts(getActivity(),ServerContactDialogs.ServerAction.DIENST_HOLEN);
			}

			@Override
			public void load() {
				// not allowed (weak network): same dialog as confirm
				confirm();
			}

			@Override
			public void finish() {
				ServerContactDialogs.serverContactDialog(getActivity(),ServerContactDialogs.ServerAction.DIENST_HOLEN, null);
				showLoadError();
			}
		});
	}

	@Override
	public final void onItemAction(final ListeMitSucheFragment.ActionType actionType, final SearchResultItem<ForeignService> item, final SearchableListAdapter.ViewHolder vh) {

		// Items without a service are ignored, and the action type plays no part in what happens.
		if (item.item != null) {

			// The colleague screen is opened with the service's location and the employee's
			// name.
			final String name = CinHelper.formatName(item.item.employee);

			// The job screen replaces the container and is added to the back stack as
			// LoadColleague, so going back returns to this list.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, JobFragment.newInstance(item.item.location, name))
					.addToBackStack("LoadColleague")
					.commit();
		}
	}

	@Override
	public final String getScreenName() {
		return "DienstTauschenUebernehmenListeMitSucheFragment";
	}
}
