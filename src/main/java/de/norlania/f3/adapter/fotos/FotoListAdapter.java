package de.norlania.f3.adapter.fotos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;

import app.helpers.PhotoHelper;

import java.lang.ref.WeakReference;

/**
 * Generischer ArrayAdapter, der Image Items an ein Grid oder eine Liste bindet, die
 * Fotos anzeigen können.
 */
public class FotoListAdapter<T> extends ArrayAdapter<T> {

    private final boolean showSubtitle;
    private final FotoViewHolder.ItemClickListener<T> listener;
    private final boolean showTitles;
    private final FotoImageLoader<T> loader;
    private final CupboardDao dataSource;
    private final WeakReference<Activity> activityRef;

    /**
     * Erstellt einen neuen {@link FotoListAdapter}, dessen Fotos über den übergebenen
     * Loader geladen werden.
     *
     * @param dataSource   Quelle um Bilddaten zu holen
     * @param showSubtitle Flag welches anzeigt, ob Titel und Untertitel angezeigt werden
     * @param showTitles   Flag, das an die Titelermittlung des geladenen Fotos weitergegeben wird
     * @param loader Loader, der die Fotos lädt
     * @param listener     Listener, der bei Klick auf ein Item aufgerufen wird
     */
    public FotoListAdapter(
            @NonNull Activity context,
            @NonNull CupboardDao dataSource,
            boolean showSubtitle,
            boolean showTitles,
            @NonNull FotoImageLoader<T> loader,
            @NonNull FotoViewHolder.ItemClickListener<T> listener
    ) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.activityRef = new WeakReference<>(context);
        this.dataSource = dataSource;
        this.showSubtitle = showSubtitle;
        this.listener = listener;
        this.loader = loader;
        this.showTitles = showTitles;
    }

    public final void cancelLoads() {
        this.loader.clearCache();
    }

    @NonNull
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);

        FotoViewHolder<T> holder;
        // A view without tag has no holder yet. The holder constructor tags the view it binds.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_foto, parent, false);
            // Every holder gets no image listener and always loads wound photos, whatever the item
            // type.
            holder = new FotoViewHolder<>(convertView, this.activityRef, this.listener, null, showTitles, PhotoHelper.PhotoKind.WUND_FOTO);
        } else {
            holder = (FotoViewHolder<T>) convertView.getTag();
        }
        // This must precede bind, because a cached photo is shown inside bind and reads the flag
        // immediately.
        holder.setShowTitle(showSubtitle);
        holder.bind(item, loader);
        return convertView;
    }

}
