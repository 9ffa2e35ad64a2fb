/*
 * Shows the details of one CandyShopApp, looked up in the main cupboard database by the id stored
 * under ARG_APP_ID: icon, key visual, name, description, slogans and tutorial buttons that open a
 * video player or a full-screen image. After the first layout of the container, a description
 * longer than five lines is cut to five, and the more link expands it. While resumed the screen
 * installs the candyshop toolbar and hides the default bar; onPause makes the default toolbar the
 * action bar again. A settings button, shown only under several session and configuration
 * conditions, opens the settings screen for the app.
 */
package de.norlania.f3.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.VideoPlayerActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.ImageFromUrl;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.AudioPlayer;
import app.helpers.CupboardOpener;
import app.log.Logger;

public class MeineNorlaniaAppsDetailFragment extends BaseUnbindingScreen implements View.OnLayoutChangeListener {
    @BindView(R.id.candy_shop_app_detail_button_icon)
    protected ImageView m_icon;
    @BindView(R.id.candy_shop_app_detail_heading)
    protected TextView m_heading;
    @BindView(R.id.candy_shop_app_detail_key_visual)
    protected ImageView m_keyVisual;
    @BindView(R.id.candy_shop_app_details_beschreibung_text)
    protected TextView m_beschreibung;
    @BindView(R.id.candyshop_details_slogan1)
    protected TextView m_slogan1;
    @BindView(R.id.candyshop_details_slogan2)
    protected TextView m_slogan2;
    @BindView(R.id.candyshop_details_slogan2_container)
    protected View m_slogan2Container;
    @BindView(R.id.candy_shop_app_detail_button_bar)
    protected LinearLayout m_buttonBar;
    @BindView(R.id.candyshop_settings)
    protected View m_settingsButton;
    @BindView(R.id.candy_shop_app_details_content_link)
    protected TextView m_mehrButton;
    @BindView(R.id.candyshop_tempbutton_schulung)
    protected ImageButton m_likeButton;
    @BindView(R.id.candyshop_tutorial_container)
    protected ViewGroup m_tutorialContainer;
    @BindView(R.id.tutorials_insertpoint)
    protected LinearLayout m_insertPoint;

    /**
     * Null until onCreateView finds the app; it stays null when the arguments or the id are
     * missing or no app matches, and onAction and onSettingsClicked check for that.
     */
    protected CandyShopApp app;
    /**
     * The container passed to onCreateView, kept so that onLayoutChange can remove the listener
     * from it again.
     */
    private ViewGroup layoutRoot;

    /**
     * Use newInstance factory method to create a new {@link MeineNorlaniaAppsDetailFragment}
     */
    public MeineNorlaniaAppsDetailFragment() {
        super(AppTask.KEIN_TASK);
    }

    /**
     * Undoes the five-line limit from onLayoutChange and removes the ellipsis, so the full text
     * shows.
     */
    private void expandDescription() {
        m_beschreibung.setMaxLines(Integer.MAX_VALUE);
        m_beschreibung.setEllipsize(null);
    }

    /**
     * Adds one inflated button per tutorial to m_insertPoint, or hides the whole tutorial
     * container when the list is empty. Entries with a video use the video layout and the others
     * the image layout.
     */
    private void loadTutorials() {

        if (app.tutorials().isEmpty()) {
            m_tutorialContainer.setVisibility(View.GONE);
            return;
        }

        for (final CandyShopApp.ImgVidRessource url : app.tutorials()) {

            final ImageFromUrl tutButtonImage
                    = CupboardOpener
                    .open(NorlaniaCupboard.Database.NORLANIA3_MAIN)
                    .findImageFromUrl(url.bildUri);


            View tutorialButton = LayoutInflater
                    .from(getContext())
                    .inflate(
                            (url.vidUri != null)
                                    ? R.layout.list_item_candyshop_tutorial
                                    : R.layout.list_item_candyshop_tutorial_bild,
                            m_insertPoint,
                            false);
            final ImageView vorschau = (ImageView) tutorialButton.findViewById(R.id.tutorial_preview_image);
            final View clicker = tutorialButton.findViewById(R.id.clicker);

            // Preview and click action are set only when the layout has a preview view and an
            // image is stored for bildUri, so a tutorial without a stored image shows a button
            // that does nothing.
            if (vorschau != null && tutButtonImage != null) {
                vorschau.setImageBitmap(BitmapFactory.decodeByteArray(tutButtonImage.bilddaten(), 0, tutButtonImage.bilddaten().length));

                // The play overlay becomes visible only for video tutorials and only when the
                // layout contains it.
                if ((url.vidUri != null)) {
                    View playOverlay = tutorialButton.findViewById(R.id.tutorial_play_overlay);
                    if (playOverlay != null) {
                        playOverlay.setVisibility(View.VISIBLE);
                    }
                }
                clicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (url.vidUri != null) {
                                startActivity(VideoPlayerActivity.createIntent(getContext(), url.vidUri, app.name()));
                        } else {
                            // Image tutorials replace the container with a full-screen view of the
                            // stored image, found by its url key, and add it to the back stack, so
                            // Back returns to this screen.
                            getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, FullscreenImageFragment.Companion.newInstance(tutButtonImage.urlkey(), app.name()))
                                .addToBackStack("ImageFullscreenFragment")
                                .commit();
                        }
                    }
                });
            }

            // Each button is added in list order, whether or not an image was found for it.
            m_insertPoint.addView(tutorialButton);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param app die anzuzeigende App
     * @return A new instance of fragment MeineNorlaniaAppsDetailFragment.
     */
    public static MeineNorlaniaAppsDetailFragment newInstance(CandyShopApp app) {
        // Only the app id goes into the arguments; onCreateView looks the app up again in the
        // database each time the view is created.
        MeineNorlaniaAppsDetailFragment fragment = new MeineNorlaniaAppsDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_APP_ID", app.appId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the view as it is when no image is stored for the resource's bildUri; otherwise it
     * decodes the whole stored byte array.
     */
    private void loadImage(ImageView imageView, CandyShopApp.ImgVidRessource ressource, CupboardDao dao) {
        ImageFromUrl image = dao.findImageFromUrl(ressource.bildUri);
        if (image == null) {
            return;
        }

        imageView.setImageBitmap(BitmapFactory.decodeByteArray(image.bilddaten(), 0, image.bilddaten().length));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meine_norlania_apps_details, container, false);
        bindViews(view);
        // The like button shows only when the core is initialized and in training mode; the button
        // bar is always hidden here.
        m_likeButton.setVisibility(NorlaniaApp.getInstance().isCoreInitialized() && NorlaniaApp.getInstance().getCore().isTraining() ? View.VISIBLE : View.GONE);
        m_buttonBar.setVisibility(View.GONE);

        // nach dem Layout wird die Beschreibung ggf. gekürzt
        layoutRoot = container;
        // The listener goes on the container, not on the inflated view, and onLayoutChange removes
        // it after its first call.
        layoutRoot.addOnLayoutChangeListener(this);

        // Missing arguments, a missing id or an unknown app return the inflated view without
        // content and leave app null.
        Bundle args = getArguments();
        if (args == null) {
            return view;
        }
        String appId = args.getString("ARG_APP_ID");
        if (appId == null) {
            return view;
        }

        CupboardDao dao = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        app = dao.findCandyShopApp(appId);
        if (app == null) {
            return view;
        }

        // Settings nur anzeigen, wenn der Status es zulässt, die App der passende Mobilschalter ist und die Konfiguration es erlaubt
        SessionService core = NorlaniaApp.getInstance().isCoreInitialized() ? NorlaniaApp.getInstance().getCore() : null;
        // Settings need all of these: dirty and not synced, writable settings, the app's
        // mobilschalter equal to the myNorlania key, and the myNorlania setting switched on.
        boolean showSettings = core != null && (core.isStarted() && !core.isTraining() && core.getSettings().istAusserDienst()) &&
                AppSettings.myNorlania.key.equals(app.mobilschalter()) && Config.getBooleanWithDefault(AppSettings.myNorlania);
        m_settingsButton.setVisibility(showSettings ? View.VISIBLE : View.GONE);

        Logger.getLogger().debug(7, getScreenName(), app.iconUrl().bildUri);
        // get(0) on keyVisuals and slogans expects each list to hold at least one element.
        Logger.getLogger().debug(7, getScreenName(), app.keyVisuals().get(0).bildUri);
        loadImage(m_icon, app.iconUrl(), dao);
        loadImage(m_keyVisual, app.keyVisuals().get(0), dao);
        m_heading.setText(app.name());
        m_beschreibung.setText(app.beschreibung());
        m_slogan1.setText(app.slogans().get(0));
        // The second slogan and its container are shown only when there are at least two slogans.
        if (app.slogans().size() > 1) {
            m_slogan2.setText(app.slogans().get(1));
            m_slogan2Container.setVisibility(View.VISIBLE);
        }
        loadTutorials();

        return view;
    }

    @Override
    public final void onAction() {
        // use another actionbar layout for the candyshop
        BaseActivity activity = getNorlaniaActivity();
        if (activity == null) {
            return;
        }

        // The candyshop toolbar is looked up in the activity layout, and its title becomes the app
        // name when the app was found.
        Toolbar toolbar = activity.findViewById(R.id.actionbar_candyshop);
        if (app != null) {
            toolbar.setTitle(app.name());
        }
        // The candyshop toolbar replaces the default one, and the default bar and its separator
        // are hidden. onPause installs the default toolbar again.
        activity.setSupportActionBar(toolbar);

        activity.getDefaultActionBar(true)
                .setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gradient_candyshop_actionbar));
        activity.findViewById(R.id.actionbar_default).setVisibility(View.GONE);
        activity.findViewById(R.id.actionbar_hseparator).setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Restoring the default toolbar here pairs with onResume, which calls onAction to install
        // the candyshop toolbar again.
        androidx.appcompat.app.AppCompatActivity activity = getNorlaniaActivity();
        if (activity != null) {
            activity.setSupportActionBar(activity.findViewById(R.id.actionbar_default));
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Titel und Toolbar neu setzen
        onAction();
    }

    /**
     * Kürzt eine lange Beschreibung auf fünf Zeilen und zeigt den Mehr-Link.
     */
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the first layout is checked: for example, eight lines are cut to five and the link
        // appears, while five lines or fewer stay as they are. A description that grows past five
        // lines later is not cut.
        if (m_beschreibung != null && m_mehrButton != null && m_beschreibung.getLineCount() > 5) {
            m_beschreibung.setMaxLines(5);
            m_mehrButton.setVisibility(View.VISIBLE);
        }
        //wir kümmern uns drum, dass der Layout-Change-Listener nicht mehrfach aufgerufen wird.
        layoutRoot.removeOnLayoutChangeListener(this);
    }

    @Override
    public String getScreenName() {
        return "MeineNorlaniaAppsDetailFragment";
    }

    @OnClick(R.id.candyshop_tempbutton_schulung)
    protected void onLikeClicked() {

        Logger.getLogger().verbose(7, getScreenName() + ".onLikeClicked", "clicked.");
        // The sound plays only in offline mode; otherwise the click is just logged.
        if (NorlaniaApp.isOfflineMode()) {
            AudioPlayer.play(R.raw.candyman, null);
        }
    }

    @OnClick(R.id.candy_shop_app_details_content_link)
    protected void onMehrLinkClicked() {
        expandDescription();
        m_mehrButton.setVisibility(View.INVISIBLE);  // unsichtbar, der Platz bleibt erhalten
    }

    @OnClick(R.id.candyshop_settings)
    protected void onSettingsClicked() {
        Logger.getLogger().verbose(7, getScreenName() + ".onSettingsClicked", "<<called>>");

        // Without a loaded app there is nothing to pass to the settings screen, so the click is
        // ignored.
        if (app == null) {
            return;
        }

        androidx.fragment.app.FragmentActivity host = getActivity();
        // Only a BaseActivity host can block input and show the settings screen. Any other
        // host leaves the click without effect.
        if (!(host instanceof BaseActivity)) {
            return;
        }

        BaseActivity fa = (BaseActivity) host;

        // Input is blocked before the settings screen is added; this fragment does not unblock it
        // itself.
        fa.blockUserInput(true);

        // Tag and back stack name are the same string, so the screen can be found by that tag and
        // popped by that name.
        fa.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, MeinNorlaniaSettingsFragment.Companion.newInstance(app), "MFAMeinNorlaniaSettingsFragment")
                .addToBackStack("MFAMeinNorlaniaSettingsFragment")
                .commit();
    }

    @OnClick(R.id.candy_shop_app_detail_button_support)
    protected void onSupportClicked() {
        // Only logs the click and does nothing else.
        Logger.getLogger().verbose(7, getScreenName() + ".onSupportClicked", "clicked.");
    }

}
