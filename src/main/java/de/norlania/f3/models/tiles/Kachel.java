/*
 * Abstract, Serializable base of the home-screen tiles. It stores an icon resource, a background
 * resource and an optional subtitle, and leaves title, enablement, opening and the open request to
 * subclasses. Subclasses report the outcome of an open request through Callback.
 */
package de.norlania.f3.models.tiles;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;

import java.io.Serializable;

public abstract class Kachel implements Serializable {
    /**
     * Public and final, so it is read directly and fixed at construction.
     */
    public final int backgroundRes;
    private final int iconRes;
    /**
     * Null until setSubtitle is called; nothing here sets a default.
     */
    private String subtitle;

    public abstract String getTitle(Context context);

    public abstract boolean isEnabled();

    public abstract void open(BildseiteActivity bildseiteActivity);

    public abstract void requestOpen(BildseiteActivity bildseiteActivity, Callback callback);

    protected Kachel(int iconRes) {
        // Subclasses that omit a background get the standard selector drawable.
        this(iconRes, R.drawable.desktop_grid_item_bg_selector);
    }

    protected Kachel(int iconRes, int backgroundRes) {
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean showsEmptyBadge() {
        // Default: no empty badge; subclasses may override it.
        return false;
    }

    public void applyIcon(ImageView imageView) {
        // Applies the stored icon resource to the given view.
        imageView.setImageResource(this.iconRes);
    }

    public interface Callback {
        void onResult(boolean result);
    }

    /**
     * Button callback that only dismisses the dialog it is attached to.
     */
    public static class DismissListener implements InfoDialogFragment.ButtonCallback {
        @Override // de.norlania.f3.dialog.InfoDialogFragment.ButtonCallback
        public final void onClick(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    }
}
