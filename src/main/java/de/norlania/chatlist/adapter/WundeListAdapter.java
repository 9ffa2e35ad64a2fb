/*
 * Backs an Android list that mixes wound entries with plain headline rows. An Item holding a Wunde
 * is view type 0 and only headline items are type 1; only wound rows are enabled. getView inflates
 * the layout for the row's type when no recycled view is given. It fills wound rows with type,
 * location plus optional remark, creation info and an unread badge, and headline rows with their
 * text. WundeComparator supplies an ordering of such items: editable, open and recent wounds come
 * first, and headlines are placed relative to closed, non-editable wounds.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Wunde;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class WundeListAdapter extends ArrayAdapter<WundeListAdapter.Item> {
	/**
	 * A row is either a wound or a headline; a non-null wunde wins, so an item with both is
	 * treated as a wound row.
	 */
	public static final class Item {
		private final Wunde wunde;
		private String headline;

		public Item(Wunde wunde, String headline) {
			this.wunde = wunde;
			this.headline = headline;
		}

		public final String getHeadline() {
			return headline;
		}

		public final Wunde getWunde() {
			return wunde;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof Item)) return false;

			final Item item = (Item) other;

			if (!Intrinsics.areEqual(wunde, item.wunde)) return false;
			if (!Intrinsics.areEqual(headline, item.headline)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = wunde != null ? wunde.hashCode() : 0;
			result = 31 * result + (headline != null ? headline.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "Item(wunde=" + wunde + ", headline=" + headline + ")";
		}

	}

	/**
	 * Two headline-only items sort by headline text. A headline sorts before any wound that is
	 * closed and not editable, and after every other wound, from whichever side it is compared.
	 */
	public static final class WundeComparator implements Comparator<Item> {
		@Override
		public int compare(Item leftObj, Item rightObj) {
			Wunde left = leftObj == null ? null : leftObj.getWunde();
			if (left == null) {
				Wunde right = rightObj == null ? null : rightObj.getWunde();
				if (right == null) {
					String leftHeadline = leftObj == null ? null : leftObj.getHeadline();
					String rightHeadline = rightObj == null ? null : rightObj.getHeadline();
					return ComparisonsKt.compareValues(leftHeadline, rightHeadline);
				} else {
					return right.istAbgeschlossen() && !right.istEditierbar()
							? -1
							: +1;
				}
			} else {
				Wunde right = rightObj == null ? null : rightObj.getWunde();
				if (right == null) {
					return left.istAbgeschlossen() && !left.istEditierbar()
							? +1
							: -1;
				} else {
					// Arguments are swapped so editable wounds come first: left editable and right
					// not gives compareValues(false, true), which is negative.
					int result = ComparisonsKt.compareValues(right.istEditierbar(), left.istEditierbar());
					if (result != 0) {
						return result;
					} else if (left.istAbgeschlossen() == right.istAbgeschlossen()) {
						// reverse for recently started above the rest
						// (printing newer date as "smaller than" older date)
						return ComparisonsKt.compareValues(right.getSeit(), left.getSeit());
					} else {
						// open entries before closed ones
						return ComparisonsKt.compareValues(left.istAbgeschlossen(), right.istAbgeschlossen());
					}
				}
			}
		}
	}

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion Companion = new Companion();

	/**
	 * The layout passed here is only the default; getView inflates its own layout per view type.
	 */
	public WundeListAdapter(Context context) {
		super(context, R.layout.list_item_wunde);
	}

	/**
	 * A null item fails the not-null check, and an item with neither wound nor headline throws, so
	 * every added Item must carry one of the two.
	 */
	@Override
	public int getItemViewType(int position) {
		Item item = getItem(position);
		Intrinsics.checkNotNull(item);
		if (item.getWunde() != null) return 0;
		if (item.getHeadline() != null) return 1;
		throw new IllegalArgumentException("ViewType must be RISIKO or HEADLINE_ARCHIVIERTE_RISIKEN");
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	/**
	 * Only wound rows are enabled, so headline rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused without checking its layout; this relies on the list recycling
		// per view type, which getViewTypeCount of 2 makes possible.
		View view = convertView;
		// load the correct layout if not given before
		if (view == null) {
			final int itemViewType = getItemViewType(position);
			switch (itemViewType) {
				case 0:
					view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_wunde, parent, false);
					break;
				case 1:
					view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_pflegedoku_archivierte_eintraege_headline, parent, false);
					break;
				default:
					throw new IllegalArgumentException("ViewType must be WUNDE or HEADLINE_ARCHIVIERTE_WUNDEN");
			}

		}
		// The type is read again because a recycled view skips the inflate branch above.
		if (getItemViewType(position) == 0) {
			//fill the view
			Item item = getItem(position);
			Wunde wunde = item == null ? null : item.getWunde();
			if (wunde == null) return view;
			((TextView) view.findViewById(ViewIds.art)).setText(wunde.getArt());
			// The location line shows the location alone when the remark is null or empty,
			// otherwise location and remark through the comma template.
			CharSequence anmerkung = wunde.getAnmerkung();
			((TextView) view.findViewById(ViewIds.ort)).setText(anmerkung == null || anmerkung.length() == 0 ? wunde.getOrt() : String.format(getContext().getString(R.string.allgemein_parameter_komma_parameter), wunde.getOrt(), wunde.getAnmerkung()));
			((TextView) view.findViewById(ViewIds.erstellt)).setText(String.format(getContext().getString(R.string.allgemein_erstellt_platzhalter), wunde.erstelltInfo(getContext())));
			// The badge is shown only while the wound has unread entries.
			TextView ungelesenBadge = (TextView) view.findViewById(ViewIds.ungelesenBadge);
			ViewUtilsKt.setVisible(ungelesenBadge, wunde.hatUngeleseneEinträge());
		} else {
			((TextView) view.findViewById(ViewIds.headline)).setText(((Item) getItem(position)) != null ? ((Item) getItem(position)).getHeadline() : "");
		}

		return view;
	}

}
