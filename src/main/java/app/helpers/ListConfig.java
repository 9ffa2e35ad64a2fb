/*
 * Holds the settings of a list-with-search screen and converts them to and from a Bundle with
 * fixed string keys. Enum values are stored as strings and read back with valueOf, so the round
 * trip relies on toString returning the constant name. listTitles is the list that was passed in,
 * not a copy, and addListTitle changes it.
 */
package app.helpers;

import android.os.Bundle;

import app.util.ValueUtils;

import de.norlania.f3.fragments.ListeMitSucheFragment;

import java.util.ArrayList;
import java.util.List;

public class ListConfig {

	public final ListeMitSucheFragment.SearchMode searchType;
	public final ListeMitSucheFragment.ContentType contentType;
	public final ListeMitSucheFragment.ElementType elementType;
	public final String title;
	public final ArrayList<String> listTitles;
	public final boolean showSideIndex;
	public final boolean showFastScroll;
	public final boolean allowInstantLoad;
	public final boolean whiteStyle;
	public final int backgroundResource;

	public ListConfig(final ListeMitSucheFragment.SearchMode searchType,
			final ListeMitSucheFragment.ContentType contentType,
			final ListeMitSucheFragment.ElementType elementType,
			final String title, final ArrayList<String> listTitles, final boolean showSideIndex,
			final boolean showFastScroll, final boolean allowInstantLoad,
			final boolean whiteStyle, final int backgroundResource) {

		this.searchType = searchType;
		this.contentType = contentType;
		this.elementType = elementType;
		this.title = title;
		this.listTitles = listTitles;
		this.showSideIndex = showSideIndex;
		this.showFastScroll = showFastScroll;
		this.allowInstantLoad = allowInstantLoad;
		this.whiteStyle = whiteStyle;
		this.backgroundResource = backgroundResource;
	}

	/**
	 * The result has the same size and order as the bundles list.
	 */
	public static ListConfig[] fromBundles(final List<Bundle> bundles) {
		final ListConfig[] result = new ListConfig[bundles.size()];
		for (int i = 0; i < bundles.size(); ++i) {
			result[i] = fromBundle(bundles.get(i));
		}
		return result;
	}

	public static ListConfig fromBundle(final Bundle args) {
		// A missing list gives an empty mutable list, so addListTitle can still add to it.
		ArrayList<String> titlesList = args.getStringArrayList("ARG_LIST_TITLE_KEY");
		if (titlesList == null) {
			titlesList = new ArrayList<>();
		}

		// Missing enum keys make valueOf throw. A missing title becomes "", missing flags become
		// false, and a missing background resource becomes 0.
		final ListConfig config = new ListConfig(
				ListeMitSucheFragment.SearchMode.valueOf(args.getString("LISTEN_SUCHE_TYPE_KEY")),
				ListeMitSucheFragment.ContentType.valueOf(args.getString("LISTEN_INHALT_TYPE_KEY")),
				ListeMitSucheFragment.ElementType.valueOf(args.getString("LISTEN_ELEMENT_TYPE_KEY")),
				args.getString("FRAGMENT_TITLE_KEY", ""),
				titlesList,
				args.getBoolean("MIT_SIDE_INDEX_KEY", false),
				args.getBoolean("MIT_FAST_SCROLL_KEY", false),
				args.getBoolean("ARG_ALLOW_INSTANT_LOAD_KEY", false),
				args.getBoolean("ARG_IS_WHITE_KEY", false),
				args.getInt("ARG_BACKGROUND_RESOURCE_KEY"));
		return config;
	}

	/**
	 * Adds only titles for which ValueUtils.nullIfEmpty returns non-null.
	 */
	public void addListTitle(final String title) {
		if (ValueUtils.nullIfEmpty(title) != null) {
			listTitles.add(title);
		}
	}

	public Bundle toBundle() {
		final Bundle result = new Bundle();
		result.putString("LISTEN_SUCHE_TYPE_KEY", this.searchType.toString());
		result.putString("LISTEN_INHALT_TYPE_KEY", this.contentType.toString());
		result.putString("LISTEN_ELEMENT_TYPE_KEY", this.elementType.toString());
		result.putString("FRAGMENT_TITLE_KEY", this.title);
		result.putStringArrayList("ARG_LIST_TITLE_KEY", this.listTitles);
		result.putBoolean("MIT_SIDE_INDEX_KEY", this.showSideIndex);
		result.putBoolean("MIT_FAST_SCROLL_KEY", this.showFastScroll);
		result.putBoolean("ARG_ALLOW_INSTANT_LOAD_KEY", this.allowInstantLoad);
		result.putBoolean("ARG_IS_WHITE_KEY", this.whiteStyle);
		result.putInt("ARG_BACKGROUND_RESOURCE_KEY", this.backgroundResource);
		return result;
	}
}
