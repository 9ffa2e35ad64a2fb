/*
 * Common base for desktop tiles: it keeps a title, passes the icon and optional background
 * resources on to Kachel, and turns the fragments a subclass builds in createFragments into a
 * screen change. open leads to showInActivity, which uses only the first fragment. A dialog is
 * shown as a dialog, a header fragment is swapped for a frame fragment that receives this
 * provider, and anything else replaces the container. By default a tile reports itself not
 * enabled, and requestOpen answers false at once.
 */
package de.norlania.f3.models.tiles;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteRahmenTabFragment;
import de.norlania.f3.fragments.HeaderSpaceFragment;

import java.util.List;

public abstract class BaseTile extends Kachel implements TileProvider {

	protected final String title;

	protected BaseTile(int iconRes, String title) {
		super(iconRes);
		this.title = title;
	}

	protected BaseTile(int iconRes, String title, int backgroundRes) {
		super(iconRes, backgroundRes);
		this.title = title;
	}

	@Override
	public abstract List<Fragment> createFragments(BildseiteActivity bildseiteActivity);

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String getTitle(final Context context) {
		return title;
	}

	@Override
	public void open(BildseiteActivity bildseiteActivity) {
		openTile(bildseiteActivity);
	}

	private void openTile(BildseiteActivity bildseiteActivity) {
		showInActivity(bildseiteActivity, false);
	}

	@Override
	public void requestOpen(BildseiteActivity bildseiteActivity, Callback callback) {
		// Answers synchronously with false; WoundDocTile overrides this to compute its answer from
		// a count.
		callback.onResult(false);
	}

	protected final void showInActivity(BildseiteActivity bildseiteActivity, boolean headerHolder) {
		List<Fragment> fragments = createFragments(bildseiteActivity);
		// An empty list means the screen has nothing to show for this tile, so the call changes
		// nothing.
		if (fragments.isEmpty()) {
			return;
		}
		// No fragment transaction or dialog is started while the activity reports itself
		// unavailable.
		if (!bildseiteActivity.isUnavailable()) {
			Fragment content = fragments.get(0);
			if (content instanceof DialogFragment) {
				DialogFragment dialogFragment = (DialogFragment) content;
				dialogFragment.show(bildseiteActivity.getSupportFragmentManager(), "dialog");
			} else {
				final String tag;
				if (content instanceof HeaderSpaceFragment) {
					// Header fragments are shown inside a frame fragment that gets this provider
					BildseiteRahmenTabFragment rahmenFragment = BildseiteRahmenTabFragment.newInstance();
					content = rahmenFragment;
					tag = "BildseiteRahmenFragment";
					bildseiteActivity.putHeaderImage(rahmenFragment);
					// The frame fragment's existing arguments are extended rather than replaced;
					// this tile goes in as a Serializable value, which TileProvider requires.
					Bundle contentArgs = content.getArguments();
					contentArgs.putSerializable("ARG_FRAGMENT_PROVIDER", this);
					contentArgs.putBoolean("ARG_USE_HEADERHOLDER_LAYOUT", headerHolder);
					content.setArguments(contentArgs);
				} else {
					tag = "DESKTOP_ITEM";
				}
				// Putting the transaction on the back stack under the same tag lets Back return to
				// the previous container content.
				bildseiteActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, content, tag).addToBackStack(tag).commit();
			}
		}
	}

}
