/*
 * Shows the photos for one attachment of a StrukturierteInformationsSammlung and saves them as a
 * new attachment. newInstance packs the collection, the attachment type's ordinal, an optional
 * photo id and the attachment id into arguments, and onCreate reads them back. The floating
 * button's click stores the current fotoIds as an attachment, updates the collection's counter and
 * last editor, and saves the collection. New photos come from a camera screen started inside
 * AppInAppActivity.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.View
import app.android.toList
import app.core.AppSettings
import app.helpers.PhotoHelper
import app.resources.ViewIds
import de.norlania.core.app.Config
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.f3.adapter.fotos.LongIdFotoLoadTask
import de.norlania.f3.adapter.fotos.PflegedokuFotoAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang.Type
import de.norlania.lib.view.ExtendedFloatingActionButton

class SisAnhangFotosFragment private constructor(title: String) : BaseFotoListFragment(title) {

	private lateinit var sis: StrukturierteInformationsSammlung
	private lateinit var anhangType: Type
	private var anhangId: Long? = null

	protected override fun getEmptyTextRes() = R.string.sis_anhang_fotos_fragment_keine_fotos
	protected override fun getNonEmptyTextRes() = R.string.sis_anhang_fotos_fragment_max_anzahl_fotos
	protected override fun getFabClickListener(): View.OnClickListener
		= View.OnClickListener {
			it.onSavePhotos()
		}

	@Suppress("UNUSED_PARAMETER")
	private fun View.onSavePhotos() {
		// Nothing is saved while the core is not ready. The collection must already have an id, or
		// the !! throws.
		NorlaniaApp.getCoreIfReady()?.run {
			val factory = messageFactory
			factory.insertSammlungAnhang(StrukturierteInformationsSammlungAnhang.neueFotos(
					fotoIds.toTypedArray(),
					anhangType,
					sis.id()!!,
					sis.sisid))
			// The attachment is inserted before the collection, whose counter grows by one per
			// save.
			sis.anzahlAnhänge = sis.anzahlAnhänge + 1
			sis.letzterBearbeiterMid = BackendId(employee.mid)
			factory.insertSammlung(sis)
			this@SisAnhangFotosFragment.applyDialogArgs(null)
		}
	}

	protected override fun createFotoAdapter(): PflegedokuFotoAdapter {
		val height = resources.getDimensionPixelSize(R.dimen.foto_listitem_height)
		// The loader is sized to the list row height.
		val loader = LongIdFotoLoadTask.createLoader(
				NorlaniaApp.getInstance().core.messageFactory,
				true,
				height)
		val adapter = PflegedokuFotoAdapter(
				requireActivity(), loader,
				null, PhotoHelper.PhotoKind.SIS_ANHANG_FOTO, false)
		adapter.setClickHandler { view, id -> onPhotoClick(adapter, view, id) }
		return adapter
	}

	private fun onPhotoClick(adapter: PflegedokuFotoAdapter, view: View, id: Long) {
		val title = resources.getString(R.string.pflegedoku_foto_prüfen)
		// The viewer receives every photo id in the adapter, not only the one tapped.
		startActivity(FotoAnhangFragment.Companion.create(requireContext(), id, adapter.toList().toList(), title))
	}

	override fun canAddMoreFotos(itemCount: Int): Boolean {
		val max = Config.getIntValue(AppSettings.woundPhotoMax)
		// A maximum of 0 means no limit. With a maximum of 5, 4 photos may still grow but 5 may
		// not.
		return max == 0 || itemCount < max
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			// Bundle.getLong gives 0 when the key is missing.
			anhangId = it.getLong(ARG_ANHANG_ID)
			// The lateinit collection is set only when the argument is present.
			it.getParcelable<StrukturierteInformationsSammlung>(ARG_SIS)?.let { parcelable -> sis = parcelable }
			val anhangTypeOrdinal = it.getInt(ARG_ANHANG_TYPE_ORDINAL)
			// Turns the stored ordinal back into the type written by newInstance.
			anhangType = Type.fromOrdinal(anhangTypeOrdinal)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.findViewById<ExtendedFloatingActionButton>(ViewIds.fotoFab).setText(
				getString(R.string.allgemein_speichern))
	}

	override fun launchAddFoto() {
		val activity = activity
		// Uses request code 2 and an empty argument bundle.
		startActivityForResult(AppInAppActivity.createIntent(activity, SisAnhangFotoKameraFragment::class.java.name, Bundle()), 2)
		activity?.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
	}

	companion object {
		private const val ARG_ANHANG_ID = "ARG_ANHANG_ID"
		private const val ARG_SIS = "ARG_SIS"
		private const val ARG_FOTO_IDS = "ARG_FOTO_IDS"
		private const val ARG_ANHANG_TYPE_ORDINAL = "ARG_ANHANG_TYPE_ORDINAL"

		/**
		 * @param fotoId if not specified, null is expected
		 */
		fun newInstance(sis: StrukturierteInformationsSammlung, anhangType: Type, fotoId: Long?, anhangId: Long): SisAnhangFotosFragment {
			val fragment = SisAnhangFotosFragment(anhangType.title)
			val args = Bundle()
			args.putParcelable(ARG_SIS, sis)
			args.putInt(ARG_ANHANG_TYPE_ORDINAL, anhangType.ordinal)
			if (fotoId != null) {
				// An optional photo id is stored as a one-element array.
				args.putLongArray(ARG_FOTO_IDS, longArrayOf(fotoId))
			}
			args.putLong(ARG_ANHANG_ID, anhangId)
			fragment.arguments = args
			return fragment
		}
	}
}
