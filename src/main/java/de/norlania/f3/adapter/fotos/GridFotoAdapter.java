/*
 * Fills a grid with photo thumbnails for a list of photo ids. A null id shows a loading indicator.
 * Otherwise the id is looked up as a local wound photo or as an attachment photo, depending on
 * localOnly, and Glide loads its image data center-cropped and without animation. The view's tag
 * remembers which id it shows, so binding the same id again skips the lookup.
 */
package de.norlania.f3.adapter.fotos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.core.SessionService;
import app.resources.ViewIds;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.lib.view.CircularProgressIndicator;

public final class GridFotoAdapter extends ArrayAdapter<Long> {

    private final boolean localOnly;

    public GridFotoAdapter(Context context, boolean localOnly) {
        super(context, R.layout.list_item_grid_foto);
        this.localOnly = localOnly;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Long id = getItem(position);
        // A view without a tag is inflated anew; since the null-id branch never sets a tag, a view
        // that showed the loading indicator is always replaced on reuse.
        boolean recycled = view == null || view.getTag() == null;
        if (recycled) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_grid_foto, parent, false);
        }

        if (id == null) {
            view.findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);

            CircularProgressIndicator progressIndicator = view.findViewById(ViewIds.progressIndicator);
            progressIndicator.showLoading();
        } else {
            // load only when the view does not already show this item
            if (!id.equals(view.getTag())) {
                SessionService core = NorlaniaApp.getCoreIfReady();
                // Before the core is ready there is no DAO, so dataSource ends up null and the
                // image view is left as it was, with the indicator hidden.
                CupboardDao cupboardDao = core == null ? null : core.getMessageFactory();
                LoadFotoTask.ImageDataSource dataSource = localOnly
                        ? cupboardDao == null ? null : cupboardDao.findWundFotoByLong(id)
                        : cupboardDao == null ? null : cupboardDao.findSisAnhangFotoById(id);


                view.findViewById(ViewIds.progressIndicator).setVisibility(View.GONE);

                if (dataSource != null) {
                    Glide.with(getContext())
                            .asBitmap()
                            .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                            .dontAnimate()
                            .load(dataSource.bilddaten())
                            .into((ImageView) view.findViewById(ViewIds.fotoImage));
                }
            }
            view.setTag(id);
        }
        return view;
    }

}
