/*
 * Shows a QR code fetched through the presenter, with a loading and error holder placed in the
 * loading container and a warning text naming the current employee. onViewCreated builds the
 * holder, adds its root view to the container, starts loadQrCode and fills the warning; the
 * holder's retry listener runs loadQrCode again. loadQrCode puts the holder into LOADING and
 * requests data: onOpen is handled as the failure path and shows an error, while onData hides the
 * holder and decodes the bytes into the image view.
 */
package de.norlania.f3.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.norlania.f3.de.full.R;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.core.DataCallback;
import app.helpers.CinHelper;
import app.log.Logger;
import app.resources.ViewIds;

/**
 * Loads and shows the QR code in an {@link ImageView}.
 */
public final class EinrichtungQrCodeFragment extends NorlaniaFragment {

    /**
     * Null until onViewCreated, and loadQrCode does nothing while it is.
     */
    private LadeDatenAnimationViewgroupHolder holder;

    public EinrichtungQrCodeFragment() {
        super(AppTask.KEIN_TASK);
    }

    // --------------------------
    // Overwritten super methods
    // --------------------------

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.fragment_mein_norlania_einrichtung_qr_code, container, false
        );
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        holder = new LadeDatenAnimationViewgroupHolder(
            this.getContext(),
            getView().findViewById(ViewIds.loadingContainer)
        );
        if (this.holder != null) {
            holder.setLoadingTitleVisible(false);
            // Retrying repeats the whole request through the static helper.
            holder.setRetryListener(() -> reloadQrCode(this));
            ((FrameLayout) getView().findViewById(ViewIds.loadingContainer)).addView(holder.getRootView());
        }

        loadQrCode();

        // The formatted employee value becomes the bold part of the warning.
        String name = CinHelper.format(NorlaniaApp.getInstance().getCore().getEmployee());

        // The name is wrapped in b tags before formatting, so the HTML parse below renders it bold
        // inside the resource text.
        String qrCodeWarning =
            String.format(
                getString(R.string.candyshop_app_settings_warning),
                "<b>" + name + "</b>"
            );

        final TextView warningText = getView().findViewById(ViewIds.warningText);
        warningText.setText(Html.fromHtml(qrCodeWarning, Html.FROM_HTML_MODE_LEGACY));
    }

    private void loadQrCode() {
        // The callbacks use this local copy, so they act on the holder that was current when the
        // request started.
        final LadeDatenAnimationViewgroupHolder holder = this.holder;
        if (holder != null) {
            // Reset on every call, so a retry after an error shows the loading state again.
            holder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
            holder.getRootView().setVisibility(View.VISIBLE);

            getPresenter().requestData(new DataCallback() {
                @Override public void onOpen() {
                    // This callback logs a failed load and switches the holder to its error
                    // display.
                    Logger.getLogger().debug(7, "MeineNorlaniaAppsMeinNorlaniaSettingsFragment.ladeQrCode", "QR-Code konnte nicht geladen werden!");

                    holder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);

                    // The loading title hidden in onViewCreated is shown again together with the
                    // error text.
                    holder.setLoadingTitleVisible(true);
                    holder.setErrorTextRes(R.string.lade_daten_laden_fehlgeschlagen);
                }

                @Override public void onData(final byte[] qrcode) {
                    Logger.getLogger().debug(7, "MeineNorlaniaAppsMeinNorlaniaSettingsFragment.ladeQrCode", "#qrcode=" + qrcode.length);

                    holder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                    // The holder is hidden before decoding, so it stays hidden even if decoding
                    // yields nothing.
                    holder.getRootView().setVisibility(View.GONE);

                    // decodeByteArray returns null for bytes it can't decode; an empty array gives
                    // null too, and then neither image nor holder is shown.
                    Bitmap qrCodeBitmap = BitmapFactory.decodeByteArray(qrcode, 0, qrcode.length);

                    if (qrCodeBitmap != null) {
                        Logger.getLogger().debug(7,
                            "MeineNorlaniaAppsMeinNorlaniaSettingsFragment.ladeQrCode",
                            "qrcode.height=" + qrCodeBitmap.getHeight() + ", qrcode.width=" + qrCodeBitmap.getWidth()
                        );

                        final View view = getView();
                        // The response can arrive after the view is gone; the bitmap is then
                        // dropped.
                        if (view == null) {
                            return;
                        }
                        ImageView foto = view.findViewById(ViewIds.qrCodeImage);
                        foto.setImageBitmap(qrCodeBitmap);
                        // The image view is only made visible once it has a bitmap.
                        foto.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "MeinNorlaniaEinrichtungQRCodeFragment";
    }

    private static void reloadQrCode(EinrichtungQrCodeFragment fragment) {
        fragment.loadQrCode();
    }
}
