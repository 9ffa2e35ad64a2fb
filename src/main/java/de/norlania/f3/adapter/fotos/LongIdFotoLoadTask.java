/*
 * Specialises photo loading for items identified by long ids. createLoader returns a
 * FotoImageLoader whose createTask builds a new LongIdFotoLoadTask per request, using the loader's
 * repository and createOptions() as decoder. The task fetches its record from CupboardDao with
 * findWundFotoByLong, findMediplanFotoById or, for any other kind, findSisAnhangFotoById.
 */
package de.norlania.f3.adapter.fotos;

import app.helpers.PhotoHelper;

import de.norlania.f3.io.CupboardDao;

/**
 * {@link LoadFotoTask} implementierung die mit Long ids arbeitet
 */
public final class LongIdFotoLoadTask extends LoadFotoTask<Long> {

	private final CupboardDao dataSource;

	private LongIdFotoLoadTask(
			long id,
			CupboardDao dataSource,
			BitmapDecoder decoder,
			FotoViewHolder<Long> holder,
			FotoImageLoader<Long> loader, PhotoHelper.PhotoKind photoType) {
		// The primitive id is boxed to a Long as the task's item, so item is never null in
		// loadImageSource.
		super(id, loader, holder, decoder, photoType);
		this.dataSource = dataSource;
	}

	public static FotoImageLoader<Long> createLoader(CupboardDao f3Repository, boolean allowWundFotoUrl, int maxPixels) {
		return new LongIdTaskLoader(f3Repository, allowWundFotoUrl, maxPixels);
	}

	@Override
	protected ImageDataSource loadImageSource(PhotoHelper.PhotoKind photoType) {
		if (photoType == PhotoHelper.PhotoKind.WUND_FOTO) {
			return dataSource.findWundFotoByLong(item);
		} else if (photoType == PhotoHelper.PhotoKind.MEDIPLAN_FOTO) {
			return dataSource.findMediplanFotoById(item);
		} else {
			return dataSource.findSisAnhangFotoById(item);
		}
	}

	private static class LongIdTaskLoader extends FotoImageLoader<Long> {

		LongIdTaskLoader(CupboardDao dataSource, boolean allowWundFotoUrl, int maxPixels) {
			super(dataSource, allowWundFotoUrl, maxPixels);
		}

		@Override
		protected LoadFotoTask<Long> createTask(Long item, FotoViewHolder<Long> holder, PhotoHelper.PhotoKind photoType) {
			return new LongIdFotoLoadTask(item, repository, createOptions(), holder, this, photoType);
		}
	}
}
