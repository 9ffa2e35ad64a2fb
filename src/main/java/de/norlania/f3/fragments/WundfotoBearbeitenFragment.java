/*
 * Shows a captured wound photo and saves it when the save button is clicked. PhotoHelper draws the
 * photo from the byte array in the arguments, using the rotation and the customer data.
 * newInstance packs photo, customer and rotation into the arguments. onCreateView binds the views
 * before loading the photo, because m_photoView is set by the binding. A save stores the bitmap
 * for the customer, marks the action bar as saved in simple storage and finishes the activity.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Kunde;

import app.log.Logger;
import app.helpers.ActionBarStyler;
import app.helpers.PhotoHelper;

public class WundfotoBearbeitenFragment extends BaseUnbindingScreen {
   /**
    * Null until the photo is drawn, and null again after a successful save.
    */
   private Bitmap photoBitmap;
   private Kunde customer;
   @BindView(R.id.wundfoto_bearbeiten)
   protected ImageView m_photoView;

   public WundfotoBearbeitenFragment() {
      super(AppTask.KEIN_TASK);
   }

   private void loadPhotoFromArguments() {
      Bundle args = this.getArguments();
      if (args != null) {
         byte[] bytes = args.getByteArray("ARG_IMAGE");
         // getInt yields 0 when the key is absent.
         int rotation = args.getInt("ARG_ROTATION");
         this.customer = (Kunde)args.getParcelable("ARG_KUNDE");
         if (bytes != null) {
            this.photoBitmap = PhotoHelper.createInscribedBitmap(bytes, rotation, this.customer);
            // If no bitmap can be drawn the view stays empty, and a save only logs a warning.
            if (this.photoBitmap != null) {
               this.m_photoView.setImageBitmap(this.photoBitmap);
            }
         }
      }

   }

   public static WundfotoBearbeitenFragment newInstance(Kunde customer, byte[] photo, int rotation) {
      WundfotoBearbeitenFragment fragment = new WundfotoBearbeitenFragment();
      Bundle args = new Bundle();
      args.putByteArray("ARG_IMAGE", photo);
      args.putParcelable("ARG_KUNDE", customer);
      args.putInt("ARG_ROTATION", rotation);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View fragmentView = inflater.inflate(R.layout.fragment_wundfoto_bearbeiten, container, false);
      this.bindViews(fragmentView);
      this.loadPhotoFromArguments();
      return fragmentView;
   }

   @Override
   public void onAction() {
      Activity activity = this.getNorlaniaActivity();
      if (activity != null) {
         ActionBar actionBar = ((BaseActivity)activity).getDefaultActionBar(true);
         View imageView = activity.findViewById(R.id.actionbar_news_badge);
         imageView.setVisibility(View.GONE);
         imageView = activity.findViewById(R.id.actionbar_swing_button);
         imageView.setVisibility(View.GONE);
         ActionBarStyler.setTitle(actionBar, this.getString(R.string.wundfoto_bearbeiten_titel));
         ActionBarStyler.setSubtitle(actionBar, null);
         actionBar.setHomeButtonEnabled(true);
         actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple);
      }

   }

   @Override
   public boolean isActionable() {
      return false;
   }

   @OnClick(R.id.button_wundfoto_speichern)
   protected void onSpeichernClicked() {
      // A save needs a bitmap, an initialized core, an attached activity and a known customer.
      // Each failed check logs and returns, leaving the screen open.
      if (this.photoBitmap == null) {
         Logger.getLogger().warn(7, "WundfotoBearbeiten.onSpeichernClicked", "keine Bilddaten erhalten.");
      } else if (!NorlaniaApp.getInstance().isCoreInitialized()) {
         Logger.getLogger().warn(7, "WundfotoBearbeiten.onSpeichernClicked", "core nicht initialisiert.");
      } else {
         Activity activity = this.getNorlaniaActivity();
         if (activity != null) {
            if (this.customer == null) {
               Logger.getLogger().info(7, "WundfotoBearbeiten.onSpeichernClicked", "Kunde unbekannt: Bild nicht gespeichert!");
               return;
            }

            // A PhotoException is logged and stops the save without finishing the activity.
            try {
               PhotoHelper.saveWundPhoto(this.photoBitmap, this.customer, false);
            } catch (PhotoHelper.PhotoException exception) {
               Logger.getLogger().warn(7, "WundfotoBearbeiten.onSpeichernClicked", exception.getMessage());
               return;
            }

            // With the bitmap cleared, a repeated click logs a warning instead of saving again.
            this.photoBitmap = null;
            (new NorlaniaSimpleStorage(activity)).setActionBarSaved(true);
            activity.finish();
         }

      }
   }

   @Override
   public String getScreenName() {
      return "WundfotoBearbeiten";
   }
}
