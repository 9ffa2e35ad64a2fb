/*
 * Shows one info tile defined by a DynamischeKachel, which is kept and read on every later call.
 * Its fragment list holds one DynamischeKachelFragment for that DynamischeKachel. Its icon is
 * replaced only when stored image bytes are found for the tile's icon URL.
 */
package de.norlania.f3.models.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.DynamischeKachelFragment;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;

import java.util.ArrayList;
import java.util.List;

public final class DynamischeInfoKachel extends BaseTile {

    public static final Companion Companion = new Companion();

    private final DynamischeKachel dynamischeKachel;

    public DynamischeInfoKachel(DynamischeKachel dynamischeKachel) {
        // The title comes from the DynamischeKachel and the info drawable is passed to BaseTile.
        // applyIcon leaves the view untouched unless stored image bytes are found.
        super(R.drawable.icon_desktop_info, dynamischeKachel.getTitel());

        this.dynamischeKachel = dynamischeKachel;
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(DynamischeKachelFragment.FACTORY.newInstance(dynamischeKachel));
        return fragments;
    }

    @Override
    public final void applyIcon(ImageView imageView) {
        ImageFromUrl cupboardImageFromUrl;

        final String iconUrl = dynamischeKachel.getIconUrl();
        // A null URL, a lookup that finds nothing, or an entry without bytes all leave the image
        // view as it was.
        if (iconUrl != null) {
            cupboardImageFromUrl = NorlaniaApp.getInstance().getCore().getMessageFactory().findImageFromUrl(iconUrl);
        }
        else {
            cupboardImageFromUrl = null;
        }

        if(cupboardImageFromUrl != null) {
            byte[] image = cupboardImageFromUrl.bilddaten();
            if(image != null) {
                // decodeByteArray returns null for bytes it cannot decode, and that null is set on
                // the view as is.
                Bitmap icon = BitmapFactory.decodeByteArray(image, 0, image.length);
                imageView.setImageBitmap(icon);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
