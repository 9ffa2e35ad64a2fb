/*
 * Shows a task's comments in a RecyclerView after the picture-section rows handled by
 * BildseiteAdapter, with a list header that offers an add button and an empty-state hint. All rows
 * share one list, and getItemViewType derives each row's view type from it: picture-section
 * headers are left to the base class, the list header without a reference id becomes type 0, and
 * each comment with an id becomes type 1. setKommentare rebuilds the comment part,
 * appendKommentare adds to its end, and updateKommentar swaps one entry by id. Taps on a comment
 * forward its id to the callback from setOnItemClick, and the add button uses the listener from
 * setAddClickListener.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.view.BildseiteRecyclerView;
import de.norlania.lib.view.InlineButton;

import app.helpers.TaetigkeitKt;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class LeistungsKommentarAdapter extends BildseiteRecyclerView.BildseiteAdapter<LeistungsKommentarAdapter.Item> {

	/**
	 * One row: a comment carries its id and display text as DATA, while headers have neither.
	 * Equality and hash cover id, text and kind.
	 */
	public static final class Item extends BildseiteRecyclerView.BildseiteAdapter.Item {

		private final @Nullable BackendId refId;
		private final @Nullable String text;
		@NonNull
		private final Kind type;

		public Item(@Nullable final BackendId refId,
			 @Nullable final String text,
			 @NonNull final Kind type) {
			this.refId = refId;
			this.text = text;
			this.type = type;
		}

		@Override
		public BildseiteRecyclerView.BildseiteAdapter.Item.Kind getKind() {
			return type;
		}

		public @Nullable
		BackendId getRefId() {
			return refId;
		}

		@Override
		public boolean equals(@Nullable final Object o) {
			if (this == o) return true;
			if (!(o instanceof Item)) return false;

			final Item item = (Item) o;

			if (!Objects.equals(refId, item.refId)) return false;
			if (!Objects.equals(text, item.text)) return false;
			return type == item.type;
		}

		public @Nullable
		String getText() {
			return text;
		}

		@Override
		public int hashCode() {
			int result = refId != null ? refId.hashCode() : 0;
			result = 31 * result + (text != null ? text.hashCode() : 0);
			result = 31 * result + type.hashCode();
			return result;
		}


		@NonNull
		@Override
		public String toString() {
			return "Item(refid=" + refId + ", text=" + text + ", type=" + type + ')';
		}

		/**
		 * Builds a DATA row from the comment's lid and the text anzeigeText gives for the given
		 * context.
		 */
		public static Item fromKommentar(@NonNull final LeistungsKommentar leistungsKommentar, @NonNull final Context context) {
			return new Item(leistungsKommentar.getLid(), leistungsKommentar.anzeigeText(context), Kind.DATA);
		}

		public static Item createListHeader() {
			return new Item(null, null, Kind.LIST_HEADER);
		}
	}

	/**
	 * Holds the list header's add button and empty-state text, looked up once when the view is
	 * created.
	 */
	public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

		private final @NonNull
		InlineButton addButton;

		private final @NonNull
		TextView emptyStateText;

		public HeaderViewHolder(@NonNull final View view) {
			super(view);
			addButton = view.findViewById(R.id.kommentarHinzufügenButton);
			emptyStateText = view.findViewById(R.id.emptyStateText);
		}

		public @NonNull
		TextView getEmptyStateText() {
			return emptyStateText;
		}

		public @NonNull
		InlineButton getAddButton() {
			return addButton;
		}
	}

	/**
	 * Holds a comment row's clickable root, its title and its edit icon.
	 */
	public static final class ItemViewHolder extends RecyclerView.ViewHolder {

		private final @NonNull
		ConstraintLayout root;

		private final @NonNull
		TextView title;

		private final @NonNull
		ImageView icon;

		public ItemViewHolder(@NonNull final View view) {
			super(view);
			root = view.findViewById(R.id.root);
			title = view.findViewById(R.id.title);
			icon = view.findViewById(R.id.bearbeitenIcon);
		}

		public @NonNull
		ConstraintLayout getRoot() {
			return root;
		}

		public @NonNull
		TextView getTitle() {
			return title;
		}
	}

	private final @NonNull
	Context context;

	private final @NonNull
	LayoutInflater inflater;

	private final @NonNull
	List<Item> items = new ArrayList<>();

	private final @NonNull
	Taetigkeit taetigkeit;

	private @Nullable
	View.OnClickListener clickListener;

	private @Nullable
	Function1<? super BackendId, Unit> onItemClick;

	public LeistungsKommentarAdapter(@NonNull final Context context, @NonNull final Taetigkeit tätigkeit) {
		super();
		this.context = context;
		taetigkeit = tätigkeit;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Every item that is not a picture-section header counts here, including the list header, so
	 * setKommentare removes that too.
	 */
	private static boolean isComment(@NonNull final Item it) {
		return !it.isBildseiteHeader();
	}

	/**
	 * Reads the callback at tap time, so a callback set after binding still takes effect; a row
	 * without an id or a missing callback makes the tap do nothing.
	 */
	private static void onItemClick(@NonNull final Item item, @NonNull final LeistungsKommentarAdapter adapter, View v) {
		final BackendId refId = item.getRefId();
		if (refId != null) {
			final Function1<BackendId, Unit> f = adapter.getOnItemClick();
			if (f != null) {
				f.invoke(refId);
			}
		}
	}

	/**
	 * Finds the first list header and rebinds it, so its empty-state text and add button reflect
	 * the current items; nothing happens if no header exists.
	 */
	private void scrollToFirstNewItem() {
		// index of the first list header
		int idx = -1;
		int y = 0;
		for (Iterator localIterator = getItems().iterator(); localIterator.hasNext(); y++) {
			if (((Item) localIterator.next()).isListHeader()) {
				idx = y;
				break;
			}
		}
		if (idx != -1) {
			notifyItemChanged(idx);
		}
	}

	@Override
	public @NonNull
	List<Item> getItems() {
		return items;
	}

	public void setKommentare(@NonNull final List<LeistungsKommentar> kommentare) {
		// Dropping every non-picture-section item and then adding one new header leaves a single
		// list header, placed after whatever picture-section items remain and before the comments.
		getItems().removeIf(it -> isComment(it));
		getItems().add(Item.createListHeader());

		final List<Item> list = getItems();

		final Iterable<LeistungsKommentar> itr = kommentare;
		final Collection all = new ArrayList(CollectionsKt.collectionSizeOrDefault(itr, 10));
		for (LeistungsKommentar it : itr) {
			all.add(Item.fromKommentar(it, context));
		}
		list.addAll((Collection) all);
		// A full refresh, since the positions of all former rows may have shifted.
		notifyDataSetChanged();
	}

	/**
	 * Adds rows for more comments at the end without removing anything; when no list header exists
	 * yet, the rows are added without one.
	 */
	public void appendKommentare(@NonNull final List<LeistungsKommentar> leistungsKommentare) {
		final List<Item> list = getItems();

		final Iterable<LeistungsKommentar> itr = leistungsKommentare;
		final Collection all = new ArrayList(CollectionsKt.collectionSizeOrDefault(itr, 10));
		for (LeistungsKommentar it : itr) {
			all.add(Item.fromKommentar(it, context));
		}
		list.addAll((Collection) all);
		// With 5 items before and 3 comments added, getItemCount() is 8 and the range starts at 5,
		// the first new row.
		notifyItemRangeInserted(getItemCount() - leistungsKommentare.size(), leistungsKommentare.size());
		scrollToFirstNewItem();
	}

	public @Nullable
	Function1<BackendId, Unit> getOnItemClick() {
		// The cast is unchecked, but a function that accepts a supertype of BackendId also accepts
		// a BackendId, which is all it is invoked with.
		return (Function1<BackendId, Unit>) onItemClick;
	}

	public @Nullable
	View.OnClickListener getAddClickListener() {
		return clickListener;
	}

	@Override
	public Item createHeaderItem() {
		// Picture-section header rows carry no id or text; their kind alone sends them to the base
		// class in getItemViewType.
		return new Item(null, null, Item.Kind.BILDSEITE_HEADER);
	}

	public void setOnItemClick(@Nullable final Function1<? super BackendId, Unit> onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setAddClickListener(@Nullable View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Replaces the first row whose id equals the comment's lid with a freshly built row and
	 * rebinds only that position; an unknown id leaves the list unchanged.
	 */
	public void updateKommentar(@NonNull final LeistungsKommentar leistungsKommentar) {
		// index of the item with the comment's id
		int idx = -1;
		int y = 0;
		for (Iterator localIterator = getItems().iterator(); localIterator.hasNext(); y++) {
			if (Objects.equals(((Item) localIterator.next()).getRefId(), leistungsKommentar.getLid())) {
				idx = y;
				break;
			}
		}
		if (idx != -1) {
			getItems().set(idx, Item.fromKommentar(leistungsKommentar, context));
			notifyItemChanged(idx);
		}
	}

	/**
	 * Types 0 and 1 follow from refId rather than from the kind: any non-picture-section row
	 * without an id is bound as the list header. Picture-section headers keep the base class's
	 * type.
	 */
	@Override
	public int getItemViewType(int position) {
		final Item item = getItems().get(position);
		if (item.isBildseiteHeader()) return super.getItemViewType(position);
		if (item.getRefId() == null) return 0;
		return 1;
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
		final Item item = getItems().get(position);
		switch (holder.getItemViewType()) {
			case 0: {
				final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
				// The add button appears only when filterUncommented finds something for this
				// task, and the hint only when hasNoData is true; its wording depends on whether
				// getLeistungen for the task is empty.
				boolean kommentarMöglich = !TaetigkeitKt.filterUncommented(taetigkeit).isEmpty();
				ViewUtilsKt.setVisible(viewHolder.getAddButton(), kommentarMöglich);
				viewHolder.getAddButton().setOnClickListener(getAddClickListener());
				ViewUtilsKt.setVisible(viewHolder.getEmptyStateText(), this.hasNoData());
				viewHolder.getEmptyStateText().setText(TaetigkeitKt.getLeistungen(taetigkeit).isEmpty() ?
						context.getString(R.string.massnahme_kommentare_empty_state_hint_massnahmen) :
						context.getString(R.string.massnahme_kommentare_empty_state_hint_kommentare)
				);
				break;
			}
			case 1: {
				final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
				itemViewHolder.getTitle().setText(item.getText());

				// The listener captures this row's item, so rebinding a recycled holder replaces
				// it with the new item's.
				final View.OnClickListener f = v -> onItemClick(item, this, v);
				itemViewHolder.getRoot().setOnClickListener(f);
				break;
			}
			default: {
				super.onBindViewHolder(holder, position);
				break;
			}
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

		final RecyclerView.ViewHolder holder;

		// Types 0 and 1 inflate this adapter's layouts without attaching them to the parent; any
		// other type is created by the base class.
		switch (viewType) {
			case 0:
				final View headerView = inflater.inflate(R.layout.list_item_leistungskommentare_header, parent, false);
				return new HeaderViewHolder(headerView);
			case 1:
				final View view = inflater.inflate(R.layout.list_item_leistungskommentar, parent, false);
				return new ItemViewHolder(view);
			default:
				holder = super.onCreateViewHolder(parent, viewType);
				break;
		}

		return holder;
	}

}
