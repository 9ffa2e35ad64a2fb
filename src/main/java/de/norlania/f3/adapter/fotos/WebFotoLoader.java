/*
 * Loads photos described by a URL item through a private FotoImageLoader subclass, which
 * createLoader returns and whose createTask builds a WebFotoLoader with the loader's decoder.
 * loadImageSource first returns a photo already stored in the DAO under the item's third id, if
 * the item has one. Otherwise it builds a WundFoto from the item, stores it for later lookups and
 * returns it.
 */
package de.norlania.f3.adapter.fotos;

import app.helpers.PhotoHelper;
import app.log.Logger;
import app.util.Assertions;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.ui.PhotoUrl;

public final class WebFotoLoader extends LoadFotoTask<PhotoUrl> {
    private static class WebFotoLoaderFactory extends FotoImageLoader<PhotoUrl> {
        WebFotoLoaderFactory(CupboardDao repository, boolean useCache, int mode) {
            super(repository, useCache, mode);
        }

        @Override
        protected LoadFotoTask<PhotoUrl> createTask(PhotoUrl item, FotoViewHolder<PhotoUrl> holder, PhotoHelper.PhotoKind callback) {
            return new WebFotoLoader(item, createOptions(), holder, this, callback);
        }
    }

    public static FotoImageLoader<PhotoUrl> createLoader(CupboardDao repository, boolean useCache, int mode) {
        return new WebFotoLoaderFactory(repository, useCache, mode);
    }

    private WebFotoLoader(PhotoUrl item, BitmapDecoder options, FotoViewHolder<PhotoUrl> holder, FotoImageLoader<PhotoUrl> loader, PhotoHelper.PhotoKind callback) {
        super(item, loader, holder, options, callback);
    }

    @Override
    protected WundFoto loadImageSource(PhotoHelper.PhotoKind callback) {
        CupboardDao cupboardDao = NorlaniaApp.getInstance().getCore().getMessageFactory();
        BackendId thirdId = item.getThirdId();

        if (thirdId != null) {
            //vorher im cache?
            WundFoto cached = cupboardDao.getWundFoto(thirdId);
            if (cached != null) {
                // A stored entry must carry image data; the assertion reports one that does not.
                Assertions.assertNotNull(cached.bilddaten(), "Keine Bilddaten in cupboard foto cache für " + thirdId + "!");
                return cached;
            }
        }
        // Any exception while building or storing the photo is logged with the URL and yields null
        // instead of propagating.
        try {
            WundFoto bitmap = new WundFoto(item);
            cupboardDao.insertWundFoto(bitmap);
            return bitmap;
        } catch (Exception e) {
            Logger.getLogger().warn(7, "WebLoadFotoTask.getImage", "Konnte URL " + item.getUrl() + " nicht lesen: " + e.getMessage());
            return null;
        }
    }
}
