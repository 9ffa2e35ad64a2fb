/*
 * Shows a wizard step's list of photos, kept as a list of photo ids that is mirrored into the
 * fragment arguments so onCreate can rebuild it when the fragment is recreated. The view is set up
 * in onViewCreated, which creates the adapter once and sizes the list. Each change to the ids
 * comes from an activity result (add) or onBeginnZeit (remove), and each change runs the same
 * sequence: write the ids back into the arguments, refill the adapter and resize the list, then
 * refresh the hint text and the add button. Subclasses supply the adapter, the FAB listener, the
 * photo limit, the texts and how a photo is added.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.norlania.f3.adapter.fotos.FotoViewHolder;
import de.norlania.f3.adapter.fotos.PflegedokuFotoAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.FullHeightListView;
import de.norlania.lib.view.InlineButton;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFotoListFragment extends WizardStepFragment implements BeginnZeitListener {
	/**
	 * Key under which the ids are saved as a long array in the arguments.
	 */
	private static final String ARG_FOTO_IDS = "ARG_FOTO_IDS";

	protected static final String BOTTOMSHEET_DIALOG_DELETE_FOTO = "BottomsheetDialogDeleteFoto";

	/**
	 * Null until onViewCreated creates it, and null again after onDestroyView, so every use checks
	 * for null first.
	 */
	private PflegedokuFotoAdapter fotoAdapter;
	private List<Long> fotoIds = new ArrayList<>();

	@Override
	public void resetState() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 2 with RESULT_OK counts as an added photo; other results are ignored.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Long fotoId = (data == null ? null : data.getLongExtra("EXTRA_FOTO_ID", 0));
			if (fotoId == null) {
				return;
			}

			// Id einfügen, die Liste wird neu berechnet
			fotoIds.add(fotoId);
			// Saving the ids here keeps the new photo in the arguments, so it survives recreation
			// through onCreate.
			Bundle arguments = getArguments();
			if (arguments != null) {
				arguments.putLongArray(ARG_FOTO_IDS, kotlin.collections.CollectionsKt.toLongArray(fotoIds));
			}

			updateListHeight();
			updateEmptyState();
		}
	}

	protected final List<Long> getFotoIds() {
		return fotoIds;
	}

	protected abstract PflegedokuFotoAdapter createFotoAdapter();
	protected abstract View.OnClickListener getFabClickListener();
	protected abstract boolean canAddMoreFotos(int numberOfFotos);
	protected abstract int getNonEmptyTextRes();
	protected abstract int getEmptyTextRes();
	protected abstract void launchAddFoto();

	/**
	 * Needs getView() to be non-null once an activity is present, because it looks up the list
	 * view.
	 */
	private void updateListHeight() {
		// Die Adapter-Daten müssen vor dem Aufruf von getCount() gesetzt sein
		if (fotoAdapter != null) {
			fotoAdapter.clear();
		}
		if (fotoAdapter != null) {
			// The adapter is emptied and then refilled, newest id first, so it always mirrors
			// fotoIds. For ids [3, 9, 5] it receives [9, 5, 3].
			fotoAdapter.addAll(kotlin.collections.CollectionsKt.sortedDescending(fotoIds));
		}

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final int imageSize = FotoViewHolder.getImageSize(activity);
		final int thumbnailWidth = FotoViewHolder.getThumbnailWidth(activity);
		// Die Liste bekommt die volle Höhe aller Einträge, damit sie nicht selbst scrollt
		FullHeightListView fotoListView = getView().findViewById(ViewIds.fotoListView);
		ViewGroup.LayoutParams layoutParams = fotoListView.getLayoutParams();
		// Example: 3 photos with imageSize 100 and thumbnailWidth 40 give a height of 3 × 140 =
		// 420 px. With no adapter the height becomes 0.
		layoutParams.height = (fotoAdapter == null ? 0 : fotoAdapter.getCount()) * (imageSize + thumbnailWidth);
		getView().<FullHeightListView> findViewById(ViewIds.fotoListView).setLayoutParams(layoutParams);
	}

	/**
	 * Reads the photo limit from the subclass through canAddMoreFotos, passing the current count.
	 */
	private void updateEmptyState() {
		boolean hasFotos = !fotoIds.isEmpty();
		boolean canAddMoreFotos = canAddMoreFotos(fotoIds.size());

		View hinweiseView = getView().findViewById(ViewIds.hinweiseView);
		// The hint is hidden only when photos exist and more can still be added. With no photos,
		// or once the limit is reached, it is shown.
		ViewUtilsKt.setVisible(hinweiseView, !(hasFotos && canAddMoreFotos));

		View fotoHinzufuegenButton = getView().findViewById(ViewIds.fotoHinzufuegenButton);
		ViewUtilsKt.setVisible(fotoHinzufuegenButton, canAddMoreFotos);

		((TextView) getView().findViewById(ViewIds.hinweiseView)).setText(hasFotos ? this.getNonEmptyTextRes() : this.getEmptyTextRes());

		// The listener is set again on every refresh. Each call replaces the previous one, so it
		// never stacks.
		getView().<InlineButton> findViewById(ViewIds.fotoHinzufuegenButton).setOnClickListener((View view) -> {
			final BaseFotoListFragment baseFotoListFragment = BaseFotoListFragment.this;
			baseFotoListFragment.launchAddFoto();
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle arguments = getArguments();
		if (arguments != null) {
			long[] ids = arguments.getLongArray(ARG_FOTO_IDS);
			if (ids != null) {
				// Replaces the default empty list with the saved ids, so the list survives
				// recreation.
				this.setFotoIds(kotlin.collections.ArraysKt.toMutableList(ids));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pflegedoku_fotos, container, false);
	}

	protected final void setFotoIds(List<Long> fotoIds) {
		this.fotoIds = fotoIds;
	}

	@Override
	public void onBeginnZeit(final long fotoId) {
		// Long.valueOf makes this remove(Object), which removes by value. A plain long would call
		// remove(int) and remove by index.
		fotoIds.remove(Long.valueOf(fotoId));
		Bundle arguments = getArguments();
		if (arguments != null) {
			arguments.putLongArray(ARG_FOTO_IDS, kotlin.collections.CollectionsKt.toLongArray(fotoIds));
		}

		updateListHeight();
		updateEmptyState();
	}

	@Override
	public void onDestroyView() {
		// Stops pending image loads before the adapter reference is dropped with the view.
		if (fotoAdapter != null) {
			fotoAdapter.cancelLoads();
		}
		fotoAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (fotoAdapter != null) {
			fotoAdapter.cancelLoads();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		updateEmptyState();

		getView().<ExtendedFloatingActionButton> findViewById(ViewIds.fotoFab).setOnClickListener(getFabClickListener());

		// An adapter is created only if the list view has none yet, so an adapter already attached
		// is kept.
		if (getView().<FullHeightListView> findViewById(ViewIds.fotoListView).getAdapter() == null) {
			fotoAdapter = createFotoAdapter();
			if (fotoAdapter != null) {
				fotoAdapter.setDeleteListener(new DeleteFotoCallback());
			}

			getView().<FullHeightListView> findViewById(ViewIds.fotoListView).setAdapter(fotoAdapter);
		}

		// Runs after the adapter is attached, so its count and the list height match fotoIds.
		updateListHeight();
	}

	/**
	 * A one-argument Kotlin function handed to the adapter as its delete listener; super(1)
	 * declares that arity.
	 */
	class DeleteFotoCallback extends Lambda implements Function1 {
		DeleteFotoCallback() {
			super(1);
		}

		@Override
		public Object invoke(Object fotoId) {
			// The argument arrives boxed as a Number and is unboxed to a long id.
			deleteFoto(((Number)fotoId).longValue());
			return Unit.INSTANCE;
		}

		public final void deleteFoto(long id) {
			FotoLoeschenDialog dialog = new FotoLoeschenDialog(id);
			dialog.setListener(BaseFotoListFragment.this);
			// The dialog reports back to this fragment as its listener, and is shown under the
			// shared delete tag.
			dialog.show(getParentFragmentManager(), BOTTOMSHEET_DIALOG_DELETE_FOTO);
		}
	}

	public static final Companion companion = new Companion(null);

	/**
	 * Has no members beyond its constructors.
	 */
	public static final class Companion {
		private Companion() {

		}

		/* synthetic */ public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	public BaseFotoListFragment(String title) {
		super(title);
	}
}
