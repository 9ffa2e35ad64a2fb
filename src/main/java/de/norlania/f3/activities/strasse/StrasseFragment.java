/*
 * Drives the street start screen: reference coordinates are scaled to the measured background
 * image, static overlays and buttons are built over it, the duty order's activities go into a
 * carousel laid along the street, and two sliders start or end duty. onCreateView binds views and
 * posts a measurement; when updateScale accepts it, updateViews rebuilds all scaled elements and
 * refreshIfReady begins to work. Each refresh reads the duty state from the app core's settings to
 * pick list content, car state, slider texts and button positions. The carousel calls back for
 * taps, badge activation, position changes and scroll animations, and a handler loop ticks the
 * clock each second until onStop.
 */
package de.norlania.f3.activities.strasse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import de.norlania.f3.activities.DienstBeendenActivity;
import de.norlania.f3.activities.HeterogeneousExpandableOkDoneBarJobPlanAdapter;
import de.norlania.f3.activities.KioskActivity;
import de.norlania.f3.activities.MyJobActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.fragments.DienstZurueckgebenFragment;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.view.AbstractSliderButton;
import de.norlania.f3.view.SliderButton;

import app.helpers.ActionBarStyler;
import app.helpers.AudioPlayer;
import app.helpers.CinHelper;
import app.helpers.DauerCache;
import app.helpers.DienstaenderungHelper;
import app.helpers.EventLogger;
import app.seasonal.ResourceProvider;
import app.seasonal.SeasonalOverlays;
import app.seasonal.StaticOverlay;
import app.calendar.holidays.Season;
import app.core.SessionService;
import net.dorraro.Services;
import app.log.Logger;
import app.util.Assertions;
import app.util.DateHelper;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Implementation und Steuerung der Startseite
 */
public class StrasseFragment extends BaseUnbindingScreen implements ElementListener, AnimationFactory {
    /**
     * Clock rectangle corners in the reference coordinate system of the background image.
     * updateScale maps that system to the screen by dividing the measured width by 664 and the
     * height by 750. Every Point constant below uses the same system and passes through scalePoint
     * before use.
     */
    private static final Point clockTopLeft = new Point(52, 45);
    private static final Point clockBottomRight = new Point(150, 75);

    /**
     * Corners of the kiosk text button; like the Mein-Dienst rectangle below, it gets touchPadding
     * extra pixels on each side when laid out.
     */
    private static final Point kioskTopLeft = new Point(20, 40);
    private static final Point kioskBottomRight = new Point(250, 200);
    /**
     * Default rectangle of the Mein-Dienst button; animateMeinDienst keeps its size but moves it
     * near carPointC when the end slider is shown.
     */
    private static final Point meinDienstTopLeft = new Point(345, 5);
    private static final Point meinDienstBottomRight = new Point(480,120);

    /**
     * Area of the kiosk image button, which refreshStreet shows only while on duty with an empty
     * order outside Fahrtenbuch mode.
     */
    private static final Point kioskImageTopLeft = new Point(280,250);
    private static final Point kioskImageBottomRight = new Point(530,480);

    /**
     * Small hidden button near the bottom-left corner. layoutStaticElements makes it visible only
     * in demo mode, and then only on a random half of layouts.
     */
    private static final Point secretTopLeft = new Point(30,700);
    private static final Point secretBottomRight = new Point(80,730);



    /** Obere Ecke für Labels */
    private static final Point listPointA = new Point(560,0);
    /** Linke obere Ecke */
    private static final Point listPointB = new Point(420,90);
    /**
     * Remaining corners of the polyline along which the carousel places list items;
     * computeListPoints scales all seven, A to G, from top to bottom.
     */
    private static final Point listPointC = new Point(275,213);
    private static final Point listPointD = new Point(210,300);
    private static final Point listPointE = new Point(150,405);
    private static final Point listPointF = new Point(145,550);
    /** Untere Ecke */
    private static final Point listPointG = new Point(142,750);

    //Car Route
    /** Obere Ecke */
    private static final Point carPointA = new Point(555, 0);
    /**
     * Remaining points of the route used by StreetAnimation; carPointC also anchors the moved-down
     * Mein-Dienst button in animateMeinDienst.
     */
    private static final Point carPointB = new Point(408, 90);
    private static final Point carPointC = new Point(255, 213);
    private static final Point carPointD = new Point(160, 405);
    private static final Point carPointE = new Point(140,750);

    /**
     * Extra pixels added on every side of the touchable buttons. onCreateView replaces this
     * default with the additional_touch_area dimension before any layout params are built.
     */
    private int touchPadding = 1;

    @BindView(R.id.strasse_grauschicht)
    protected View m_strasseGrauschicht; //Die Grauschicht über der Straße
    @BindView(R.id.listen_container)
    protected ZoomingListViewGroup<StrasseListItem> m_listenContainer;
    @BindView(R.id.strasse_hintergrund)
    protected ImageView m_hintergrund;
    @BindView(R.id.strasse_statisch_hintergrund)
    protected RelativeLayout m_statischeElementeHintergrund;
    @BindView(R.id.strasse_statisch_vordergrund)
    protected RelativeLayout m_statischeElementeVordergrund;

    @BindView(R.id.strasse_dienst_starten_slider_container)
    protected ViewGroup m_dienstStartenContainer;
    @BindView(R.id.strasse_dienst_starten_slider)
    protected SliderButton m_dienstStartenSlider;

    @BindView(R.id.strasse_dienst_beenden_slider_container)
    protected ViewGroup m_dienstBeendenContainer;
    @BindView(R.id.strasse_dienst_beenden_slider)
    protected SliderButton m_dienstBeendenSlider;

    /**
     * Views created in code by updateViews. onDestroyView sets them back to null, which makes
     * animateMeinDienst and the clock tick skip them until the next rebuild.
     */
    private ClockView clockView;
    private ImageButton meinDienstButton;

    private Button kioskButton;
    private ImageButton kioskImageButton;
    private ImageButton secretButton;
    /**
     * Drives the once-per-second clock loop posted in onStart.
     */
    private final Handler handler = new Handler();
    private final Random random = new Random();
    /**
     * Seasonal resource set for backgrounds, overlays and button images, rebuilt on each
     * onCreateView.
     */
    private ResourceProvider resources;

    /**
     * scaleKnown turns true after the first accepted measurement. Until then the factors stay at 1
     * and screenWidth at 720, so any geometry built from them would use raw reference coordinates.
     */
    private boolean scaleKnown = false;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int screenWidth = 720;

    /**
     * Last value passed to applyGrayscale; list items receive it through setColored.
     */
    private boolean colored = true;
    private StreetAnimation streetAnimation;
    private CarouselScroller<StrasseListItem> carousel;

    /**
     * Gate for refreshIfReady: false until the scaled static elements exist for the current view,
     * and false again after onDestroyView.
     */
    private boolean viewsReady;

    /**
     * Static, so the secret-button click count survives re-creation of the fragment. It is reset
     * to 0 when the button is made visible or after the 15th click.
     */
    private static int clickCount;

    /**
     * Set by onStop and checked by the clock runnable, which stops re-posting itself once this is
     * true.
     */
    private boolean paused;

    /** Ob ein Dienststart läuft, den die Straße noch nicht zeigt. */
    private boolean startingDuty;

    /**
     * Kept so that each new secret-button click cancels the previous toast instead of queueing
     * another.
     */
    private Toast toast;

    public StrasseFragment() {
        // Registers the screen under the STRASSE task with the base class.
        super(AppTask.STRASSE);

    }

    /**
     * Update the position of the Mein-Dienst button from hardware to screen coordinates.
     * Animate if motion is imminent.
     *
     * @param movedDown Is the new end-of-service button going to be visible?
     */
    private void animateMeinDienst(boolean movedDown) {
        // Needed because refreshStreet and animator listeners can call this after onDestroyView
        // has nulled the button.
        if (meinDienstButton == null) {
            return;
        }

        Logger.getLogger().verbose(2, "StrasseFragment.animateMeinDienstPosition", "movedDown: " + String.valueOf(movedDown));

        // Size of the Mein-Dienst button rectangle
        int height = meinDienstBottomRight.y - meinDienstTopLeft.y;
        // Worked example at scale 1 with touchPadding 1: height 115 and width 135. Moved down,
        // topLeft becomes (235, 98) from carPointC (255, 213), bottomRight becomes (370, 213), and
        // the target top-left is (234, 97).
        int width = meinDienstBottomRight.x - meinDienstTopLeft.x;
        // Default position of Mein Dienst
        Point topLeft = meinDienstTopLeft;
        Point bottomRight = meinDienstBottomRight;
        if (movedDown) {
            // Place the button above and left of the third car route point
            topLeft = carPointC;
            topLeft = new Point(topLeft.x - 20, topLeft.y - height);
            bottomRight = new Point(topLeft.x + width, topLeft.y + height);
        }
        // Scaling the unscaled topLeft here gives the same values as the margins
        // layoutParamsWithPadding would compute, so comparing it with the view's x and y shows
        // whether the button already sits there.
        Point targetTopLeft = scalePoint(topLeft, scaleX, scaleY);
        // Move the button's position up-left by the touch padding.
        targetTopLeft.offset(-touchPadding, -touchPadding);
        // getX and getY include any running translation, so a half-finished animation counts as
        // the current position.
        Point currentTopLeft = new Point((int)meinDienstButton.getX(), (int)meinDienstButton.getY());
        // Only update if required
        if (!targetTopLeft.equals(currentTopLeft)) {
            // Special cases: no animation while the button is not laid out yet
            // or when the current position already maps to the target
            if (currentTopLeft.equals(new Point(0, 0)) || targetTopLeft.equals(scalePoint(currentTopLeft, scaleX, scaleY))) {
                // Setting layout params jumps straight to the target rectangle, including the
                // padded size.
                meinDienstButton.setLayoutParams(layoutParamsWithPadding(topLeft, bottomRight, touchPadding));
            } else {
                Logger.getLogger().verbose(2, "StrasseFragment.animateMeinDienstPosition", "animate from: " + String.valueOf(currentTopLeft) + " to " + targetTopLeft);
                // Only x and y are animated; the size stays as the last layout params set it, and
                // both positions are built from the same unscaled width and height.
                meinDienstButton.animate().x(targetTopLeft.x).y(targetTopLeft.y).setDuration(getResources().getInteger(R.integer.animation_duration));
            }
        } else {
            // Start animation from right now
            meinDienstButton.animate().xBy(0.0f).yBy(0.0f).setDuration(0L);
        }
    }

    private void addSecretButton() {
        // Built INVISIBLE; only layoutStaticElements can make it visible.
        secretButton = new ImageButton(m_statischeElementeHintergrund.getContext());

        secretButton.setVisibility(View.INVISIBLE);
        secretButton.setBackgroundColor(Color.TRANSPARENT);

        secretButton.setImageResource(R.drawable.katze);
        secretButton.setScaleType(ImageView.ScaleType.FIT_XY);
        secretButton.setPadding(0,0,0,0);
        secretButton.setMinimumHeight(1);
        secretButton.setMinimumWidth(1);
        // Secret Button is clickable.
        secretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the 7th click shows "Noch 8 Klicks bis zum " followed by the label
                // text. Clicks 1 to 5 show nothing.
                StrasseFragment.clickCount++;

                if (toast != null) {
                    toast.cancel();
                }

                // Counts 6 to 14 get a countdown toast. The 15th click resets the counter, closes
                // sliders and open items, and opens the next screen when the host activity exists
                // and handleBackPress returns true.
                if (5 < clickCount && clickCount < 15) {
                    String text = "Noch " + (15 - clickCount) + " Klicks bis zum " + getLabelText();

                    toast = Toast.makeText(getActivity(),
                            text,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (clickCount >= 15) {
                    clickCount = 0;
                    stopSliders();
                    final FragmentActivity activity = getActivity();

                    if (activity != null && handleBackPress()) {
                        startActivityWithFlags(new Intent(activity, HeterogeneousExpandableOkDoneBarJobPlanAdapter.class));
                        //Salat Feature wird benutzt
                        EventLogger.logEvent(EventLogger.EventSource.FEATURE_GENUTZT, EventLogger.EventType.SALAT);
                    }
                }
            }
        });
        // Laid out without touch padding, so the touch area matches the image rectangle.
        m_statischeElementeHintergrund.addView(secretButton, layoutParamsFor(secretTopLeft, secretBottomRight));
    }

    private void addKioskImageButton() {
        // The image comes from the seasonal resource set, so this needs resources to be assigned
        // in onCreateView first.
        kioskImageButton = new ImageButton(m_statischeElementeHintergrund.getContext());

        kioskImageButton.setBackgroundColor(Color.TRANSPARENT);
        kioskImageButton.setImageResource(resources.getBaustelleRes());
        kioskImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        kioskImageButton.setPadding(0,0,0,0);
        kioskImageButton.setMinimumHeight(1);
        kioskImageButton.setMinimumWidth(1);
        // Zum Kiosk wechseln
        kioskImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the kiosk only while the settings report travel time or a break;
                // taps in other states do nothing.
                Zustand settings = NorlaniaApp.getInstance().getCore().getSettings();
                if (settings.istWegezeit() || settings.istPause()) {
                    stopSliders();
                    final Activity activity = getActivity();
                    if (activity != null && handleBackPress()) {
                        startActivityWithFlags(new Intent(activity, KioskActivity.class));
                        // Replaces the default transition with the zoom-into-kiosk animation and
                        // dims the outgoing screen.
                        activity.overridePendingTransition(R.anim.zoom_auf_kiosk, R.anim.dim);
                    }
                }
            }
        });
        m_statischeElementeHintergrund.addView(kioskImageButton, layoutParamsFor(kioskImageTopLeft, kioskImageBottomRight));

        // Starts hidden; refreshStreet decides its visibility once the order is known.
        kioskImageButton.setVisibility(View.GONE);
    }

    private void addClockView() {
        // Invisible until layoutStaticElements positions and shows it, so it never appears at an
        // unscaled position.
        clockView = new ClockView(m_statischeElementeHintergrund.getContext());
        clockView.setVisibility(View.INVISIBLE);
        m_statischeElementeHintergrund.addView(clockView, layoutParamsFor(clockTopLeft, clockBottomRight));
    }

    private void addKioskTextButton() {
        Context context = m_statischeElementeHintergrund.getContext();
        kioskButton = new Button(context);
        kioskButton.setVisibility(View.VISIBLE);
        kioskButton.setContentDescription(getString(R.string.strasse_kiosk_contentDescription));
        kioskButton.setBackgroundResource(resources.getButtonBackgroundRes());
        kioskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one first checks the host activity's input block
                // and drops taps while it is set.
                BaseActivity activity = getNorlaniaActivity();
                if (activity != null && activity.isInputBlocked()) {
                    // Ignore taps while input is blocked
                    return;
                }

                Zustand settings = NorlaniaApp.getInstance().getCore().getSettings();
                if (settings.istWegezeit() || settings.istPause()) {
                    // Zum Kiosk wechseln
                    stopSliders();
                    final Activity hostActivity = getActivity();
                    if (hostActivity != null && handleBackPress()) {
                        startActivityWithFlags(new Intent(hostActivity, KioskActivity.class));
                        hostActivity.overridePendingTransition(R.anim.zoom_auf_kiosk, R.anim.dim);
                    }
                }
            }
        });
        // Uses the same padded rectangle that layoutStaticElements sets again later.
        m_statischeElementeHintergrund.addView(kioskButton, layoutParamsWithPadding(kioskTopLeft, kioskBottomRight, touchPadding));
    }

    private void createListController(ViewGroup view) {
        // Dauer measures this method's elapsed time; the result is recorded in DauerCache at the
        // end.
        Dauer dauer = new Dauer("StrasseFragment.createListController");

        final ClippingRelativeLayout list_elements = view.findViewById(R.id.strasse_listen_elemente);
        final ClippingRelativeLayout over_strasse = view.findViewById(R.id.strasse_dynamisch_ueber_strasse);
        final ClippingRelativeLayout badges = view.findViewById(R.id.street_dynamic_badges);
        // StreetRowList places the rows into the list layer and their badges into the separate
        // badge layer.
        final StreetRowList layoutManager = new StreetRowList(list_elements, badges);

        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display metrics; only the vertical density is handed on to the carousel.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        final float dpi = dm.ydpi;

        carousel = new CarouselScroller<StrasseListItem>(layoutManager, null, 500L, dpi);
        // Registering this fragment as animator provider lets the carousel request createAnimator
        // and createAnimatorAt.
        carousel.addAnimatorProvider(this);
        streetAnimation = new StreetAnimation(over_strasse);
        // StreetAnimation receives scroll progress as a listener on the layer above the street.
        carousel.addScrollListener(streetAnimation);

        carousel.addScrollListener(new ProgressListener() {
            @Override
            public void onProgress(float cumulatedSlide, float slideSinceUpdate) {
                // Slide dienst starten away after one list scroll
                if (m_dienstStartenContainer != null && m_dienstStartenContainer.getVisibility() == View.VISIBLE) {
                    // Any scroll progress while the start slider is visible retracts it.
                    m_dienstStartenSlider.slideBack();
                }
            }
        });

        // The container gets the carousel as its controller; the list geometry is set later in
        // initListController, once the scale is known.
        m_listenContainer.setController(carousel);

        DauerCache.update(dauer.fertig());
    }

    private void addMeinDienstButton() {
        // Created invisible and without layout params; layoutStaticElements gives it its default
        // rectangle and shows it.
        meinDienstButton = new ImageButton(m_statischeElementeHintergrund.getContext());
        meinDienstButton.setVisibility(View.INVISIBLE);
        meinDienstButton.setBackgroundResource(resources.getButtonBackgroundRes());
        meinDienstButton.setContentDescription(getString(R.string.strasse_meinDienstButton_contentDescription));
        meinDienstButton.setImageResource(resources.getMeinDienstRes());
        meinDienstButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Padding inside the view enlarges the touch area without enlarging the image, since the
        // layout params add 2 * touchPadding to each dimension.
        meinDienstButton.setPadding(touchPadding, touchPadding, touchPadding, touchPadding);
        meinDienstButton.setMinimumHeight(1);
        meinDienstButton.setMinimumWidth(1);
        // Mein Dienst is clickable.
        meinDienstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes sliders and open list items before leaving, so they are not still
                // extended on return.
                stopSliders();
                final Activity activity = getActivity();
                if (activity != null && handleBackPress()) {
                    startActivityWithFlags(new Intent(activity, MyJobActivity.class));
                    activity.overridePendingTransition(R.anim.zoom_auf_mein_dienst, R.anim.dim);
                }
            }
        });

        // Layout parameters are set in layoutStaticElements() and animateMeinDienst()
        m_statischeElementeVordergrund.addView(meinDienstButton);
    }

    /**
     * Gathers the ImageView children of both static layers. ImageButtons are included because they
     * extend ImageView; the kiosk text Button is not an ImageView and is left out.
     */
    private ImageView[] collectImageViews() {
        final List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < m_statischeElementeHintergrund.getChildCount(); i++) {
            View child = m_statischeElementeHintergrund.getChildAt(i);
            if (child instanceof ImageView) {
                imageViews.add((ImageView) child);
            }
        }
        for (int i = 0; i < m_statischeElementeVordergrund.getChildCount(); i++) {
            View child = m_statischeElementeVordergrund.getChildAt(i);
            if (child instanceof ImageView) {
                imageViews.add((ImageView) child);
            }
        }
        // The zero-length array only supplies the element type; toArray allocates an array of the
        // right size.
        return imageViews.toArray(new ImageView[]{});
    }

    /**
     * Assembles the label from character codes at run time; its only use is the secret-button
     * countdown toast.
     */
    private static String getLabelText() {
        Character[] wort1BuchstabenArray = {
                (char) 79,
                (char) 115,
                (char) 116,
                (char) 101,
                (char) 114,
                (char) 101,
                (char) 105};

        StringBuilder wort1BuchstabenStringBuilder = new StringBuilder();

        for (Character character : wort1BuchstabenArray) {
            wort1BuchstabenStringBuilder.append((char) character);
        }

        return wort1BuchstabenStringBuilder.toString();
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, and callers return
     * early in that case.
     */
    private StrasseActivity getStrasseActivity() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof StrasseActivity) {
            return (StrasseActivity) activity;
        } else {
            return null;
        }
    }

    /**
     * Calculate line end points scaled to the screens space (not resolution independent)
     * from hardware parameters
     *
     * @return Array with the seven list points
     */
    private static Point[] computeListPoints(float _scaleX, float _scaleY) {
        // Each point is scaled on its own with truncation toward zero, and the array keeps the
        // order A to G.
        return new Point[]{
                scalePoint(listPointA, _scaleX, _scaleY),
                scalePoint(listPointB, _scaleX, _scaleY),
                scalePoint(listPointC, _scaleX, _scaleY),
                scalePoint(listPointD, _scaleX, _scaleY),
                scalePoint(listPointE, _scaleX, _scaleY),
                scalePoint(listPointF, _scaleX, _scaleY),
                scalePoint(listPointG, _scaleX, _scaleY)};
    }

    /**
     * Synchronized like updateScale, so this method and updateScale never run at the same time on
     * this fragment.
     */
    private synchronized void initListController() {
        Dauer dauer = new Dauer("StrasseFragment.initListController");

        Point[] listePunkte = computeListPoints(scaleX, scaleY);

        // Example with scaleX 1.5 and scaleY 2: badge height 75, base width 157, above 840, below
        // -240, target 600. The badge and width use scaleX, while the three heights use scaleY.
        int badgeVisibleHeight = (int) (50 * scaleX);
        int baseWidth = (int) (105 * scaleX);

        int aboveHeight = (int) (420 * scaleY);
        int belowHeight = (int) (-120 * scaleY);
        int targetHeight = (int) (300 * scaleY);

        // screenWidth is the measured background width from updateScale, not the display width.
        carousel.setup(listePunkte, aboveHeight, belowHeight, targetHeight, badgeVisibleHeight, baseWidth, screenWidth, scaleY);

        DauerCache.update(dauer.fertig());
    }

    private void setupCarPath() {
        // Both car dimensions use scaleY, so the car keeps its proportions when the x and y scales
        // differ.
        Point[] carPoints = computeCarPoints(scaleX, scaleY);

        int carWidth = (int)(300 * scaleY);
        int carHeight = (int)(490 * scaleY);

        SessionService core = NorlaniaApp.getInstance().getCore();
        // While isStarted() is false no path is set and streetAnimation keeps its previous one.
        if (!core.isStarted()) {
            // When the core is not started, streetAnimation keeps its previous path.
            return;
        }
        // This applies only while on duty and before a Dienstauftrag is fetched. If the order has
        // entries but none is open, the car loses three quarters of its width in height: at scaleY
        // 1 that is 490 - 225 = 265.
        if (!core.getSettings().istAusserDienst() && !core.getSettings().istDienstauftragGeholt()) {
            Dienstauftrag order = core.getOrder();
            boolean activerDienst = false;
            for (GeplanteTaetigkeit aktivitaet : order.erbrachteUndOffene()) {
                if (aktivitaet.istOffen()) {
                    activerDienst = true;
                    break;
                }
            }
            if (!activerDienst && order.erbrachteUndOffene().length > 0) {
                carHeight -= carWidth * 3 / 4;
            }
        }
        // Reached in every started state; the height is shortened only in the case above.
        streetAnimation.setPath(carPoints, scaleX, carHeight, carWidth);
    }

    public static StrasseFragment newInstance() {
        // Plain factory; all state is built later in onCreateView.
        return new StrasseFragment();
    }

    private RelativeLayout.LayoutParams layoutParamsFor(Point topLeft, Point bottomRight) {
        // Same as layoutParamsWithPadding with no padding, used for elements without an enlarged
        // touch area.
        return layoutParamsWithPadding(topLeft, bottomRight, 0);
    }

    private RelativeLayout.LayoutParams layoutParamsWithPadding(Point topLeft, Point bottomRight, int padding) {
        // Example with scaleX 1.5, scaleY 1.2 and padding 3 on the kiosk rectangle: scaled corners
        // (30, 48) and (375, 240), width 375 - 30 + 1 + 6 = 352, height 240 - 48 + 1 + 6 = 199,
        // left margin 27 and top margin 45. The view grows by the padding on each side while its
        // content stays in place.
        Point scaledTopLeft = scalePoint(topLeft, scaleX, scaleY);
        Point scaledBottomRight = scalePoint(bottomRight, scaleX, scaleY);
        // +1 because point coordinates are inclusive:
        int paintHeight = scaledBottomRight.y - scaledTopLeft.y + 1 + (2 * padding);
        int paintWidth = scaledBottomRight.x - scaledTopLeft.x + 1 + (2 * padding);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(paintWidth, paintHeight);
        buttonLayout.leftMargin = scaledTopLeft.x - padding;
        buttonLayout.topMargin = scaledTopLeft.y - padding;
        return buttonLayout;
    }

    /**
     * Calculate car route points scaled to the screens space (not resolution independent)
     * from hardware parameters
     *
     * @return Array with the scaled car points A to E
     */
    private static Point[] computeCarPoints(float _scaleX, float _scaleY) {
        // Points A to E in route order, from the top of the street to the bottom.
        return new Point[]{
                scalePoint(carPointA, _scaleX, _scaleY),
                scalePoint(carPointB, _scaleX, _scaleY),
                scalePoint(carPointC, _scaleX, _scaleY),
                scalePoint(carPointD, _scaleX, _scaleY),
                scalePoint(carPointE, _scaleX, _scaleY)
        };
    }

    private static Point scalePoint(Point point, float scaleX, float scaleY) {
        // Truncates rather than rounds: 255 at scaleX 1.5 gives 382, not 383.
        return new Point((int) (point.x * scaleX), (int) (point.y * scaleY));
    }

    private static void applyFilterToBackgrounds(ColorMatrixColorFilter grayscaleColorFilter,
                                                 View... views) {
        // Null entries and views without a background drawable are skipped; all drawables share
        // the same filter instance.
        for (View view : views) {
            if (view == null) {
                continue;
            }
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.setColorFilter(grayscaleColorFilter);
            }
        }
    }

    private static void setClickCount(int newClickCountValue){
        // The one place where instance code writes the static counter.
        clickCount = newClickCountValue;
    }

    private static void applyFilterToImages(ColorMatrixColorFilter grayscaleColorFilter,
                                                 ImageView... views) {
        // Filters the image content, not the background as applyFilterToBackgrounds does.
        for (ImageView view : views) {
            if (view == null) {
                continue;
            }
            view.setColorFilter(grayscaleColorFilter);
        }
    }

    private void layoutStaticElements() {
        // Called after the add methods, with the current scale. The clock and Mein-Dienst become
        // visible here, the kiosk text button is already visible, and the kiosk image keeps its
        // GONE state until refreshStreet decides.
        clockView.setLayoutParams(layoutParamsFor(clockTopLeft, clockBottomRight));
        clockView.setVisibility(View.VISIBLE);

        meinDienstButton.setLayoutParams(layoutParamsWithPadding(meinDienstTopLeft, meinDienstBottomRight, touchPadding));
        meinDienstButton.setVisibility(View.VISIBLE);

        kioskButton.setLayoutParams(layoutParamsWithPadding(kioskTopLeft, kioskBottomRight, touchPadding));

        kioskImageButton.setLayoutParams(layoutParamsFor(kioskImageTopLeft, kioskImageBottomRight));

        SessionService core = NorlaniaApp.getInstance().getCore();

        // The secret button stays INVISIBLE unless the core is started in demo mode and the random
        // draw comes up true. Each rebuild creates a fresh button and draws again.
        if (core.isStarted() && core.isDemoMode()){
            if(random.nextBoolean()){
                secretButton.setVisibility(View.VISIBLE);
                setClickCount(0);
            }
        }

        secretButton.setLayoutParams(layoutParamsFor(secretTopLeft, secretBottomRight));
    }

    /**
     * Update screen scaling if its hardware size changed
     *
     * @return Is any value changed
     */
    private synchronized boolean updateScale() {
        // Before binding or after unbinding there is nothing to measure, so the scale stays
        // unchanged.
        if (m_hintergrund == null) {
            return false;
        }
        int width = m_hintergrund.getWidth();
        int height = m_hintergrund.getHeight();
        // Divides by the reference size 664 x 750 used by all Point constants. Example: a 1080 x
        // 1500 background gives scaleX of about 1.6265 and scaleY 2.0.
        final float _scaleX = (width / 664f);
        final float _scaleY = (height / 750f);

        boolean changed;
        // A zero size, for a view not yet laid out, or a width larger than the height is rejected,
        // so only portrait or square measurements update the scale.
        if (height != 0 && width != 0) {
            changed = height >= width;
            if (!changed) {
                Logger.getLogger().info(2, "StrasseFragment.setScale", "Measured rotated device");
            }
        } else {
            Logger.getLogger().warn(2, "StrasseFragment.setScale", "Read with or height with 0");
            changed = false;
        }

        if (!changed) {
            if (!scaleKnown) {
                Logger.getLogger().warn(2, "StrasseFragment.setScale", "Measured unreasonable size and no correct scaling factors were known");
            }
            return false;
        }

        // From here the measurement is accepted. scaleKnown is set even when nothing changed, and
        // the result is true only when a factor or the width differs from before.
        boolean scaleWasKnown = scaleKnown;
        boolean scaleChanged = true;
        scaleKnown = true;
        // The first accepted measurement always counts as a change: scaleX 1 would need a width of
        // 664, which differs from the initial screenWidth of 720.
        changed = this.scaleX != _scaleX || this.scaleY != _scaleY || screenWidth != width;
        if (!changed) {
            scaleChanged = false;
        }
        if (scaleChanged) {
            if (scaleWasKnown) {
                Logger.getLogger().info(2, "StrasseFragment.setScale", "Different scaling factors were known");
            }
            this.scaleX = _scaleX;
            this.scaleY = _scaleY;
            screenWidth = width;
        }
        return scaleChanged;
    }

    private void stopSliders() {
        // Retracts both sliders and closes every open list item; most navigation and tap paths
        // call this first.
        if (m_dienstBeendenSlider != null) {
            m_dienstBeendenSlider.slideBack();
        }
        if (m_dienstStartenSlider != null) {
            m_dienstStartenSlider.slideBack();
        }
        // Null-checked because touch handlers can call this before the carousel or its adapter
        // exists.
        if(carousel != null && carousel.getAdapter() != null) {
            for (StrasseListItem strasseListItem : carousel.getAdapter().getItems()) {
                if(strasseListItem.isOpen()) {
                    strasseListItem.close();
                }
            }
        }
    }

    private void startActivityWithFlags(final Intent i) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and removes
        // the activities above it, instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void addBackgroundImages() {
        // Clearing both layers first lets updateViews run repeatedly without duplicating the
        // overlays and the buttons added afterwards.
        m_statischeElementeHintergrund.removeAllViews();
        m_statischeElementeVordergrund.removeAllViews();
        final ArrayList<StaticOverlay> overlays = new ArrayList<>();
        // The default overlay goes in first, so seasonal overlays added later draw above it within
        // the same layer.
        overlays.add(resources.getDefaultOverlay());
        overlays.addAll(resources.getOverlays());
        for (final StaticOverlay overlay : overlays) {
            final Context c = getContext();
            // An overlay is skipped when the fragment has no context.
            if (c != null) {
                final ImageView imageView = new ImageView(c);
                final Drawable drawable = ContextCompat.getDrawable(c, overlay.getResourceId());
                imageView.setBackground(drawable);
                // Foreground overlays go into the upper layer, where the Mein-Dienst button is
                // added after them and so draws on top; the rest go into the background layer with
                // the clock and the other buttons.
                if (overlay.isForeground()) {
                    m_statischeElementeVordergrund.addView(imageView, layoutParamsWithPadding(new Point(overlay.getTopLeft()), new Point(overlay.getBottomRight()), 0));
                } else {
                    m_statischeElementeHintergrund.addView(imageView, layoutParamsWithPadding(new Point(overlay.getTopLeft()), new Point(overlay.getBottomRight()), 0));
                }
            }
        }
    }

    private void updateViews() {
        // Full rebuild of the scaled content, and the order matters. addBackgroundImages removes
        // all static children before the add methods recreate them, layoutStaticElements needs
        // every element to exist, and the list, car path and street steps need the carousel and
        // the scale.
        Logger.getLogger().verbose(2, "StrasseFragment.updateViewsScaleFactorKnown", "<<called>>");
        // The assertion states the precondition that updateScale has already accepted a
        // measurement.
        Assertions.assertTrue(this.scaleKnown, "StrasseFragment.initStrasse called before scale factors are known");
        Dauer dauer = new Dauer("StrasseFragment.updateViewsScaleFactorKnown");

        // Creates the static elements for the current scale factors

        addBackgroundImages();
        addClockView();
        addMeinDienstButton();
        addSecretButton();
        addKioskTextButton();
        addKioskImageButton();
        layoutStaticElements();
        initListController();
        setupCarPath();
        refreshStreet();
        // Grayscale is applied after refreshStreet, so the list items created there also get the
        // current setting.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            applyGrayscale(!NorlaniaApp.getInstance().getCore().getSettings().istDienstauftragGeholt());
        }

        DauerCache.update(dauer.fertig());
    }

    @Override
    public void onElementTapped(int row) {
        // A tap on a row other than the nearest one scrolls the carousel to that row and logs the
        // direction. A tap on the current row only closes sliders and items.
        Logger.getLogger().verbose(7, "StrasseActivity.onItemTap", "row=" + row);
        stopSliders();
        final int currentIndex = carousel.getNearestIndex();
        if (row != currentIndex) {
            //Wenn der tap nicht auf dem selektierten Item (also aktuellen Badge) ist
            String direction = null;
            // Example: with current index 3, tapping row 1 gives diff 2 and the previous-badge
            // label, and tapping row 5 gives -2 and the next-badge label.
            final int diff = currentIndex - row;
            if (diff > 0) {
                direction = getString(R.string.label_vorherige_badge);
            } else if (diff < 0) {
                direction = getString(R.string.label_nächste_badge);
            }

            EventLogger.logEventWithText(EventLogger.EventSource.STRASSE_BEWEGT, EventLogger.EventType.BADGE_SELEKTIERT, direction);
            carousel.scrollToIndex(row);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment contribute to the host activity's options menu.
        setHasOptionsMenu(true);
    }

    public void refreshIfReady() {
        // Does nothing until the initial posted build has run. After that it rebuilds everything
        // only when the measured scale changed, and always refreshes the car path, sliders and
        // street.
        if (!viewsReady) {
            return;
        }
        if (updateScale()) {
            updateViews();
        }
        setupCarPath();
        setupSliderButtons();
        refreshStreet();
    }

    public void setStartingDuty(boolean startingDuty) {
        // Set by the caller while a duty start is under way; refreshContent clears it.
        this.startingDuty = startingDuty;
    }

    /** Ob die Straße nach einem Dienststart noch aufgefrischt werden muss. */
    public boolean isPendingPage() {
        return startingDuty;
    }

    public void refreshContent() {
        // Clears the pending flag before refreshing, so isPendingPage reports false afterwards.
        startingDuty = false;
        refreshIfReady();
    }

    /** Schiebt die Slider zurück, schließt offene Listenelemente und frischt die Straße auf. */
    public void resetView() {
        stopSliders();
        refreshStreet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dauer dauer = new Dauer("StrasseFragment.onCreateView");

        // A new seasonal provider for each view, read by the add methods and by onViewCreated.
        resources = SeasonalOverlays.buildProvider();

        Dauer inflateDauer = new Dauer("StrasseFragment.onCreateView.inflate");
        // attachToRoot is false; the fragment framework attaches the returned view.
        ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.strasse_bildseite, container, false);
        DauerCache.update(inflateDauer.fertig());

        bindViews(view);

        // Read before any button is built, since every padded layout uses it.
        touchPadding = view.getResources().getDimensionPixelSize(R.dimen.additional_touch_area);

        // Hardware layers for the street images and the static elements
        m_hintergrund.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The street image is looked up here; applyGrayscale later finds it again by the same id
        // through the host activity.
        ImageView strasse = view.findViewById(R.id.strasse_strasse);
        strasse.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        m_statischeElementeHintergrund.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        m_statischeElementeVordergrund.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Touching the background slides the sliders back
        m_statischeElementeHintergrund.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the background layer retracts the sliders and closes open items,
                // including the first event of a gesture.
                stopSliders();

                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Reports the click on finger-up so click handling and accessibility see it.
                    // Other events return false and pass on to the views below.
                    return v.performClick();
                }

                return false;
            }
        });

        // The scale may still be unknown here; setupSliderButtons only needs the bound views and
        // the core state.
        setupSliderButtons();

        // The carousel must exist before updateViews, which calls initListController on it.
        createListController(view);

        // Update screen for new scaling factors
        if (this.scaleKnown) {
            // When an earlier view already measured the scale, the new views are built at once
            // with the old factors; the posted check below rebuilds again only if the size
            // changed.
            updateViews();
        }
        // Sizes are only known after the layout pass
        m_statischeElementeHintergrund.post(new Runnable() {
            @Override
            public void run() {
                // When updateScale reports a change, the views are built and refreshIfReady is
                // enabled.
                if (updateScale()) {
                    updateViews();
                    viewsReady = true;
                }
            }
        });
        // True only once the views above exist, so refreshIfReady does nothing before; otherwise
        // the posted build sets it. onDestroyView clears it again.
        viewsReady = scaleKnown;

        DauerCache.update(dauer.fertig());

        return view;
    }

    public void refreshStreet() {
        // Bails out before the views are bound or the core is started. Otherwise each call
        // recomputes slider visibility, list content, car state and the Mein-Dienst position from
        // the settings.
        Dauer dauer = new Dauer("StrasseFragment.aktualisiereStraße");
        Logger.getLogger().verbose(2, "StrasseFragment.aktualisiereStraße", "<<called>>");

        if (m_hintergrund == null) {
            Logger.getLogger().verbose(7, "StrasseFragment.aktualisiereStraße", "Abbruch, da Views noch nicht existieren");
            return;
        }

        SessionService core = NorlaniaApp.getInstance().getCore();
        if (!core.isStarted()) {
            return;
        }
        final Zustand settings = core.getSettings();

        // On duty without a fetched Dienstauftrag, both containers are hidden and the end slider
        // gets alpha 0 only during travel time. With a fetched Dienstauftrag, and also off duty,
        // the start slider is fully opaque.
        if (!settings.istAusserDienst()) {
            if (!settings.istDienstauftragGeholt()) {
                setupSliderButtons();
                m_dienstBeendenContainer.setVisibility(View.GONE);
                if (settings.istWegezeit()) {
                    m_dienstBeendenContainer.setAlpha(0);
                }
                m_dienstStartenContainer.setAlpha(0);
                m_dienstStartenContainer.setVisibility(View.GONE);
            } else {
                core.getOrder();
                m_dienstStartenContainer.setAlpha(1);
            }
        } else {
            m_dienstStartenContainer.setAlpha(1);
        }

        // Füllt die Liste mit allen Einträgen an Aktivitäten aus dem Dienstauftrag
        final StrasseDataModel listItems;
        if (!settings.istAusserDienst()) {
            final Dienstauftrag order = core.getOrder();
            // The row width is 415 reference units times scaleX, e.g. 830 at scaleX 2. Off duty
            // the model gets no entries.
            listItems = new StrasseDataModel(getActivity().getBaseContext(), (int) (415 * scaleX), this, settings, order.erbrachteUndOffene(), core.getTimestamp());
            if ((order.erbrachteUndOffene().length <= 0) && !NorlaniaApp.isFahrtenbuchMode()) {
                // Shows the kiosk image only for an empty order outside Fahrtenbuch mode.
                kioskImageButton.setVisibility(View.VISIBLE);
            } else {
                kioskImageButton.setVisibility(View.GONE);
            }

        } else {
            listItems = new StrasseDataModel(getActivity().getBaseContext(), (int) (415 * scaleX), this, settings, null, core.getTimestamp());
        }

        carousel.setModel(listItems);

        // A fetched Dienstauftrag shows the Fahrtenbuch car, travel time shows the travel car, and
        // every other state removes it. No animation factory is passed when the car is gone.
        StreetAnimation.CarState newState;
        // Setup car visibility
        if (settings.istDienstauftragGeholt()) {
            newState = StreetAnimation.CarState.ON_STREET_ONLY_FAHRTENBUCH;
        } else {
            if (settings.istWegezeit()) {
                newState = StreetAnimation.CarState.WEGEZEIT;
            } else {
                newState = StreetAnimation.CarState.GONE;
            }
        }

        if (newState != StreetAnimation.CarState.GONE) {
            // Car size from reference 122 x 170, e.g. 244 x 340 at scale 2.
            streetAnimation.setCarSize((int) (122 * scaleX), (int) (170 * scaleY));
        }

        final StrasseFragment animationFactory = newState == StreetAnimation.CarState.GONE ? null : this;
        streetAnimation.updateCar(newState, 0, animationFactory);

        if (m_listenContainer != null) {
            // The list accepts interaction only on duty and with at least one entry.
            m_listenContainer.setInteractive(!core.getSettings().istAusserDienst() && listItems.getCount() != 0);
        }

        final DienstauftragView view = new DienstauftragView(core);

        // The end slider becomes opaque when the list is empty or no activity is open. It is moved
        // down and made visible only when travel time is also active or a Dienstauftrag is
        // fetched; otherwise the Mein-Dienst button returns to its default spot.
        final boolean dienstBeendenSichtbar = listItems.getCount() == 0 || !view.hasOffeneTaetigkeit();
        if (dienstBeendenSichtbar) {
            m_dienstBeendenContainer.setAlpha(1);
        }

        if ((!settings.istWegezeit() && !settings.istDienstauftragGeholt()) || !dienstBeendenSichtbar) {
            animateMeinDienst(false);
        } else {
            animateMeinDienst(true);
            m_dienstBeendenContainer.setVisibility(View.VISIBLE);
        }

        DauerCache.update(dauer.fertig());
    }

    @Override
    public Animator createAnimatorAt(int index) {
        // Builds the animation for when the carousel settles at index: both static layers fade
        // back to full opacity, and the end slider fades out or in depending on whether the last
        // entry is selected.
        SessionService core = NorlaniaApp.getInstance().getCore();

        final Zustand settings = core.getSettings();
        Dienstauftrag order = core.getOrder();
        final boolean fahrtenBuch = settings.istDienstauftragGeholt();
        final boolean dienstVorbei = (!settings.istAusserDienst()) && (!fahrtenBuch);

        // Example: with four entries only index 3 qualifies, and then only with a fetched
        // Dienstauftrag, or on duty during travel time.
        boolean endOfDienstVisible = (index == order.anzahlErbrachteUndOffene() - 1) && ((dienstVorbei && settings.istWegezeit()) || fahrtenBuch);
        // Hiding is needed only when the end slider is currently visible with nonzero alpha.
        final boolean toHide = (!endOfDienstVisible) && (m_dienstBeendenContainer.getVisibility() == View.VISIBLE) && (m_dienstBeendenContainer.getAlpha() != 0);

        List<Animator> animators = new ArrayList<Animator>();

        // Statische Elemente wieder einblenden
        animators.add(ObjectAnimator.ofFloat(m_statischeElementeHintergrund, "alpha", 1));
        animators.add(ObjectAnimator.ofFloat(m_statischeElementeVordergrund, "alpha", 1));

        if (toHide) {
            ObjectAnimator hiding = ObjectAnimator.ofFloat(m_dienstBeendenContainer, "alpha", 0);
            hiding.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The slider is retracted when the fade starts, and the Mein-Dienst button
                    // moves back up when it ends.
                    m_dienstBeendenSlider.slideBack();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateMeinDienst(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animators.add(hiding);
        } else {
            if (endOfDienstVisible) {
                // Made visible before fading in from its current alpha. The Mein-Dienst button
                // moves down as the fade starts, so both run together.
                m_dienstBeendenContainer.setVisibility(View.VISIBLE);
                // Blendet "Dienst beenden" ein
                ObjectAnimator appearing = ObjectAnimator.ofFloat(m_dienstBeendenContainer, "alpha", 1);
                appearing.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        m_dienstBeendenSlider.slideBack();
                        animateMeinDienst(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                animators.add(appearing);
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);

        // 400 ms with an accelerating curve for the whole set.
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        return animatorSet;
    }

    @Override
    public void onDestroyView() {
        Logger.getLogger().trace(7, "StrasseFragment.onDestroyView", "<<called>>");
        // Cleared first, so refreshIfReady ignores calls during and after teardown.
        viewsReady = false;
        // Stops the view animations before the views go away.
        m_strasseGrauschicht.animate().cancel();
        if (meinDienstButton != null) {
            meinDienstButton.animate().cancel();
        }
        m_dienstStartenContainer.animate().cancel();
        m_dienstBeendenContainer.animate().cancel();
        super.onDestroyView();
        // The references are nulled after super, so posted or animator callbacks still running
        // find null where they check for it.
        clockView = null;
        meinDienstButton = null;
        kioskButton = null;
        secretButton = null;
        kioskImageButton = null;
        streetAnimation = null;
    }

    protected void endDutyOrReturn() {
        // With a fetched Dienstauftrag, the return screen is pushed onto the back stack inside the
        // current activity. Otherwise the end-duty activity opens when handleBackPress returns
        // true. In both cases the sliders are retracted last.
        final Zustand settings = NorlaniaApp.getInstance().getCore().getSettings();
        if (settings.istDienstauftragGeholt()) {
            final BaseActivity activity = getNorlaniaActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.container, new DienstZurueckgebenFragment()).
                        addToBackStack("DienstZurueckgebenFragment").
                        commit();
            }
        } else {
            final Activity activity = getActivity();
            if (activity != null && handleBackPress()) {
                startActivityWithFlags(new Intent(activity, DienstBeendenActivity.class));
            }
        }
        stopSliders();
    }

    @Override
    public void onAction() {
        // Sets the action bar title to the formatted employee and picks a subtitle from the duty
        // state. Skipped without a host activity, while leaving, or before the core is
        // initialized.
        final BaseActivity activity = getNorlaniaActivity();
        final ActionBar actionBar;
        if (activity != null && !this.isLeaving()) {
            actionBar = activity.getDefaultActionBar(false);
            if (NorlaniaApp.getInstance().isCoreInitialized()) {
                if (NorlaniaApp.getInstance().getCore().getSettings().istAusserDienst()) {
                    ActionBarStyler.setTitles(actionBar, CinHelper.format(NorlaniaApp.getInstance().getCore().getEmployee()), "Noch kein Dienst geholt", false);
                } else {
                    // Only the first planned Dienst is used for the subtitle.
                    final Dienst[] dienste = NorlaniaApp.getInstance().getCore().getPreview().dienste();
                    StringBuilder subtitleBuilder = new StringBuilder();
                    String subtitle;
                    // Fahrtenbuch mode shows the default title with the current long date instead
                    // of planned times.
                    if (NorlaniaApp.isFahrtenbuchMode()) {
                        subtitleBuilder.append(getString(R.string.toolbar_mein_dienst_titel));
                        subtitleBuilder.append(" - ");
                        subtitleBuilder.append(DateHelper.getInstance().formatLongDate(false));
                    } else if (dienste.length > 0) {
                        // Example: begin "06:00", end "14:00" and name N give "06:00 - 14:00 ",
                        // the time suffix string, ", " and N. Without both times only the name
                        // appears, and without a name the default title.
                        if (!ValueUtils.nullToEmpty(dienste[0].dienstbeginn).isEmpty() && !ValueUtils.nullToEmpty(dienste[0].dienstende).isEmpty()) {
                            subtitleBuilder.append(dienste[0].dienstbeginn);
                            subtitleBuilder.append(" - ");
                            subtitleBuilder.append(dienste[0].dienstende);
                            subtitleBuilder.append(" ");
                            subtitleBuilder.append(getString(R.string.allgemein_uhrzeitsuffix));
                            subtitleBuilder.append(", ");
                        }
                        if (!ValueUtils.nullToEmpty(dienste[0].name).isEmpty()) {
                            subtitleBuilder.append(dienste[0].name);
                        } else {
                            // Default
                            subtitleBuilder.append(getString(R.string.toolbar_mein_dienst_titel));
                        }
                    } else {
                        // Default
                        subtitleBuilder.append(getString(R.string.toolbar_mein_dienst_titel));
                    }
                    if (NorlaniaApp.isFahrtenbuchMode() && NorlaniaApp.getInstance().getCore().getSettings().istDienstauftragGeholt()) {
                        // Ohne Subtitle wird der Standardtext gesetzt
                        subtitle = null;
                    } else {
                        subtitle = subtitleBuilder.toString();
                    }
                    ActionBarStyler.setTitles(actionBar, CinHelper.format(NorlaniaApp.getInstance().getCore().getEmployee()), subtitle, false);
                }
            }
        }
    }

    @Override
    public final boolean isActionable() {
        // Always false for this screen.
        return false;
    }

    public boolean isScaleKnown() {
        // Reports whether a scale measurement has been accepted.
        return scaleKnown;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sound plays only when sound is enabled and the filter reports AdventsZeit.
        if (NorlaniaApp.isSoundEnabled() && SeasonalOverlays.getSeasonFilter().invoke(Season.AdventsZeit)) {
            AudioPlayer.play(R.raw.xmas, null);
        }

        Logger.getLogger().trace(15, "StrasseFragment.onResume", "<<called>>");

        final BaseActivity norlaniaActivity = getNorlaniaActivity();
        // Reapplies grayscale on every resume, so a change in the fetched state made elsewhere
        // shows up on return.
        if (NorlaniaApp.getInstance().isCoreInitialized() && !norlaniaActivity.isFinishing()) {
            norlaniaActivity.updateNewsBadge();
            boolean isColored = NorlaniaApp.getInstance().getCore().getSettings().istDienstauftragGeholt();
            applyGrayscale(!isColored);
        }
    }

    @Override
    public void onBadgeChanged(final ListItemBadgeView view, final int row) {
        // Activation of a badge other than the nearest one is ignored. For the nearest one, input
        // is blocked and the helper receives the entry at that row of the order together with the
        // current network time.
        Logger.getLogger().verbose(7, "StrasseFragment.onItemActivate", "row=" + row);
        final BaseActivity activity= getStrasseActivity();
        if (activity == null) {
            return;
        }
        // Nur das aktuell ausgewählte Badge wird aktiviert
        if (row == carousel.getNearestIndex()) {
            activity.blockUserInput(true);
            stopSliders();
            DienstaenderungHelper.onTaetigkeitSelected(NorlaniaApp.getInstance().getCore().getOrder().erbrachteUndOffene()[row], Services.getNetworkStatus().getCurrentTime(), activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.getLogger().trace(15, "StrasseFragment.onStart", "<<called>>");

        paused = false;

        // Starts a self-repeating tick. The outer runnable checks the fragment state, then runs
        // the update on the UI thread, which posts the outer runnable again after 1000 ms. The
        // loop ends at the first check that finds no activity or a detached, removing, hidden or
        // paused fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || isDetached() || isRemoving() || isHidden() || paused) {
                    Logger.getLogger().trace(2, "StrasseFragment.onStart", "Stop clockHandler");
                    return;
                }

                // Re-post this runnable so the checks above run on every tick
                final Runnable clockTick = this;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (clockView != null) {
                            clockView.refreshTime();
                        }
                        if (streetAnimation != null) {
                            final WegezeitBadge wegezeitBadge = streetAnimation.getBadge();
                            if (wegezeitBadge != null) {
                                wegezeitBadge.refreshElapsed();
                            }
                        }
                        handler.postDelayed(clockTick, 1000L);
                    }
                });
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.getLogger().trace(15, "StrasseFragment.onStop", "<<called>>");
        // Stops the clock loop at its next check.
        paused = true;
        if (m_listenContainer != null) {
            // Every item's badge is refreshed when the screen stops.
            for (StrasseListItem strasseListItem : carousel.getAdapter().getItems()) {
                strasseListItem.updateBadge();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the seasonal background image once the view exists; resources was assigned in
        // onCreateView.
        m_hintergrund.setImageDrawable(ContextCompat.getDrawable(view.getContext(), resources.getBackgroundRes()));
    }

    @Override
    public Animator createAnimator() {
        // Counterpart of createAnimatorAt: dims both static layers to 30 % over 200 ms. If the end
        // slider is shown, it fades out, then turns GONE and the Mein-Dienst button moves back.
        List<Animator> animators = new ArrayList<Animator>();


        // Dimm out statische Elemente
        animators.add(ObjectAnimator.ofFloat(m_statischeElementeHintergrund, "alpha", 0.3f));
        animators.add(ObjectAnimator.ofFloat(m_statischeElementeVordergrund, "alpha", 0.3f));

        // Blendet "Dienst beenden" aus.
        if (m_dienstBeendenContainer.getVisibility() == View.VISIBLE && m_dienstBeendenContainer.getAlpha() != 0) {
            ObjectAnimator disappearing = ObjectAnimator.ofFloat(m_dienstBeendenContainer, "alpha", 0);
            disappearing.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    m_dienstBeendenContainer.setVisibility(View.GONE);
                    animateMeinDienst(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animators.add(disappearing);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);

        animatorSet.setDuration(200);
        return animatorSet;
    }

    void applyGrayscale(boolean colored) {
        // True keeps full saturation and false sets saturation 0 for gray; callers pass false once
        // a Dienstauftrag is fetched. The filter covers the background image, the kiosk image, the
        // backgrounds of all image views in the static layers, the street image found by id in the
        // host activity, and each list item.
        this.colored = colored;
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(this.colored ? 1 : 0);

        ColorMatrixColorFilter grayscaleColorFilter = new ColorMatrixColorFilter(cm);

        applyFilterToImages(grayscaleColorFilter, m_hintergrund, kioskImageButton);
        applyFilterToBackgrounds(grayscaleColorFilter, collectImageViews());

        AppCompatActivity parent = getNorlaniaActivity();
        if(parent != null) {
            View strasse = parent.findViewById(R.id.strasse_strasse);
            if (strasse instanceof ImageView) {
                applyFilterToImages(grayscaleColorFilter, (ImageView) strasse);
            }
        }
        if (carousel != null && carousel.getAdapter() != null) {
            for (StrasseListItem listItem : carousel.getAdapter().getItems()) {
                listItem.setColored(this.colored);
            }
        }
    }

    @Override
    public void onListChanged() {
        // Closes sliders and opens the host's photo page; does nothing outside StrasseActivity.
        StrasseActivity activity = getStrasseActivity();
        if (activity == null) {
            return;
        }
        stopSliders();
        activity.openPhotoPage();
    }


    @Override
    public void onPositionChanged(final int index) {
        // Passes the new carousel index on to the host activity after closing sliders.
        StrasseActivity activity = getStrasseActivity();
        if (activity == null) {
            return;
        }
        stopSliders();
        activity.onRowSelected(index);
    }

    @Override
    public String getScreenName() {
        // Fixed screen name string.
        return "StrasseFragment";
    }

    /**
     * Aktualisiert die Slider Buttons am Rand
     */
    protected final void setupSliderButtons() {
        // Three states. Off duty shows only the start slider and keeps the end slider invisible in
        // red. With a fetched Dienstauftrag, the start slider shows and the red end slider is
        // hidden at alpha 0. On duty without one, the start slider is gone and the end slider is
        // blue while an activity is open, green otherwise. Both listeners are replaced on every
        // call.
        if (m_hintergrund == null) {
            Logger.getLogger().verbose(7, "StrasseFragment.setupTopBottomSliderButtons", "Abbruch, da Views noch nicht existieren");
            return;
        }

        final SessionService core = NorlaniaApp.getInstance().getCore();
        if (core.isStarted()) {
            String text;
            String description;
            String earlyText;
            AbstractSliderButton.ButtonColor buttonColor;
            // Default background for the green and blue states; the red states switch to the
            // danger drawable.
            int transitionRes = R.drawable.positive_button_sharp_corners_selector;
            int messageId;
            final Zustand settings = core.getSettings();
            if (settings.istAusserDienst()) {
                text = getString(R.string.startmenue_dienst_holen);
                description = earlyText = getString(R.string.strasse_slider_dienstbeenden);
                buttonColor = AbstractSliderButton.ButtonColor.RED;
                transitionRes = R.drawable.danger_button_sharp_corners_selector;
                m_dienstStartenContainer.setVisibility(View.VISIBLE);
                m_dienstBeendenContainer.setVisibility(View.INVISIBLE);
            } else {
                if (settings.istDienstauftragGeholt()) {
                    text = getString(R.string.strasse_slider_dienstbeginnen);
                    description = getString(R.string.strasse_slider_dienstverwerfen_slider);
                    earlyText = getString(R.string.strasse_slider_dienstverwerfen_button);
                    buttonColor = AbstractSliderButton.ButtonColor.RED;
                    transitionRes = R.drawable.danger_button_sharp_corners_selector;
                    m_dienstStartenContainer.setVisibility(View.VISIBLE);
                    m_dienstBeendenContainer.setAlpha(0);
                    m_dienstBeendenContainer.setVisibility(View.GONE);
                } else {
                    m_dienstStartenContainer.setVisibility(View.GONE);
                    text = getString(R.string.strasse_slider_dienstbeginnen);
                    final DienstauftragView view = new DienstauftragView(core);
                    if (view.hasOffeneTaetigkeit()) {
                        messageId = R.string.strasse_slider_dienstbeenden_vorziehen;
                        buttonColor = AbstractSliderButton.ButtonColor.BLUE;
                    } else {
                        messageId = R.string.strasse_slider_dienstbeenden;
                        buttonColor = AbstractSliderButton.ButtonColor.GREEN;
                    }
                    description = getString(messageId);
                    earlyText = getString(messageId);
                    m_dienstBeendenContainer.setVisibility(View.GONE);
                    if (settings.istWegezeit()) {
                        m_dienstBeendenContainer.setAlpha(0);
                    }
                }
            }
            // Start slider: ignored while the end slider is moving. Otherwise input is blocked and
            // the slider disabled before either path calls startDuty.
            m_dienstStartenSlider.setupBlue(text, text, "start service slider arrow", new SliderButton.SliderButtonListener() {
                @Override
                public void onSliderClick() {
                    final StrasseActivity activity = getStrasseActivity();
                    if (activity == null || m_dienstBeendenSlider.isSliding()) {
                        return;
                    }

                    stopSliders();
                    activity.blockUserInput(true);
                    m_dienstStartenSlider.setEnabled(false);

                    if (settings.istDienstauftragGeholt()) {
                        // With a fetched Dienstauftrag, the first open activity decides. If there
                        // is none, startDuty(false) runs at once; otherwise a dialog offers the
                        // planned start, false, or another start, true.
                        Taetigkeit ersteMoeglicheAktivitaet = null;
                        try {
                            ersteMoeglicheAktivitaet = new DienstauftragView(core).getOffeneTaetigkeit();
                        } catch (NoSuchElementException e) {
                            activity.startDuty(false);
                        }
                        // After the exception the variable stays null, so the dialog is skipped.
                        if (ersteMoeglicheAktivitaet != null) {
                            InfoDialogs.createDialogWithNeutralButton(getString(R.string.strasse_slider_dienstbeginnen),
                                    getString(R.string.strasse_dienst_beginn_wie_geplant),
                                    getString(R.string.dienst_beginn_abfrage_anderes),
                                    ersteMoeglicheAktivitaet.ttyp.abfrageErsteAktivitätString(getContext(), ersteMoeglicheAktivitaet),
                                    new InfoDialogFragment.ButtonCallback() {
                                        @Override
                                        public void onClick(androidx.fragment.app.DialogFragment data) {
                                            activity.startDuty(false);
                                            data.dismiss();
                                        }
                                    },
                                    new InfoDialogFragment.ButtonCallback() {
                                        @Override
                                        public void onClick(androidx.fragment.app.DialogFragment data) {
                                            activity.startDuty(true);
                                            data.dismiss();
                                        }
                                    }).show(getFragmentManager(), "DienstStartenDialog");

                        }
                     } else {
                        activity.startDuty(false);
                    }
                }

                @Override
                public void onSnapped() {
                    // Snapping one slider retracts the other, so at most one stays extended.
                    if (m_dienstBeendenSlider != null) {
                        m_dienstBeendenSlider.slideBack();
                    }
                }

                @Override
                public void onArrowShown() {
                }
            });
            m_dienstBeendenSlider.setupWithBackground(description, earlyText, "end service slider arrow", transitionRes, buttonColor, new SliderButton.SliderButtonListener() {
                @Override
                public void onSliderClick() {
                    // End slider: ignored while the start slider is moving; otherwise input is
                    // blocked and endDutyOrReturn decides where to go.
                    final BaseActivity activity = getStrasseActivity();
                    if (activity != null && !m_dienstStartenSlider.isSliding()) {
                        activity.blockUserInput(true);
                        endDutyOrReturn();
                    }
                }

                @Override
                public void onSnapped() {
                    if (m_dienstStartenSlider != null) {
                        m_dienstStartenSlider.slideBack();
                    }
                }

                @Override
                public void onArrowShown() {
                }
            });
        } else {
            // Without a started core, the sliders keep their previous texts and listeners.
            Logger.getLogger().info(7, "StrasseFragment.setupTopBottomSliderButtons", "Core nicht initialisiert!");
        }
    }
}
