/*
 * Base of the selection list rows: each row has an ItemType, which picks the layout resource that
 * renders it, and a title. Only SEPARATOR rows are not selectable. Equality looks at title and
 * type, not at the concrete class.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.de.full.R;

import app.util.ValueUtils;

import java.io.Serializable;

/**
 * An item shown in a selection list; separators are not selectable.
 */

public abstract class ListItem2 implements Serializable {

	/**
	 * Each type maps to the layout resource id that getLayoutRes returns.
	 */
	public enum ItemType {
		CATEGORY(R.layout.list_item_add_task_category),
		TÄTIGKEIT_BADGE(R.layout.list_item_mini_taetigkeit_badge),
		KUNDE(R.layout.list_item_add_task_kunde),
		SEPARATOR(R.layout.list_item_add_task_separator);

		private int layoutRes;

		ItemType(final int layoutRes) {
			this.layoutRes = layoutRes;
		}

		public int getLayoutRes() {
			return layoutRes;
		}
	}

	private ItemType type;
	private String title;

	protected ListItem2(final ItemType type, final String title) {
		this.type = type;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ItemType getType() {
		return type;
	}

	public boolean isSelectable() {
		return type != ItemType.SEPARATOR;
	}

	@Override
	public boolean equals(final Object o) {
		// Accepts any ListItem2, so a CategoryItem and an EmptyItem both titled "A" are equal,
		// since both are CATEGORY with the same title.
		if (!(o instanceof ListItem2)) {
			return false;
		}

		final ListItem2 other = (ListItem2)o;

		return ValueUtils.equalsNullSafe(title, other.title) && ValueUtils.equalsNullSafe(type, other.type);
	}

	@Override
	public int hashCode() {
		// Rows cannot serve as keys in hash-based collections.
		throw new RuntimeException("hashCode not implemented");
	}

}
