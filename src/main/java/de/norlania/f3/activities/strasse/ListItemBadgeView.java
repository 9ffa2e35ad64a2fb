/*
 * Builds a list badge for one row: it inflates its layout, binds child views through ButterKnife
 * and configures them once from the constructor arguments according to the row's ItemState
 * (STARTEN, VORZIEHEN, BESUCHT or FORTSETZEN). A tap on the badge, the continue or look-up
 * buttons, or a slider callback is forwarded to every registered ElementListener together with
 * rowIndex. Placement comes from outside through setXPos and setYPos, which become RelativeLayout
 * margins so the badge is vertically centred on yPos. For STARTEN a gradient pulse animates the
 * stripe while the view is attached. For FORTSETZEN a handler updates the running time every
 * second until stopPulse removes it.
 */
package de.norlania.f3.activities.strasse;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.AbstractSliderButton;
import de.norlania.f3.view.SliderButton;

import app.helpers.EventLogger;
import app.core.AppSettings;
import app.log.Logger;
import net.dorraro.Services;
import app.util.DateFormatter;

import java.util.ArrayList;

/**
 * Das polymorphe BadgeView für laufende, unterbrochene und erledigte Tätigkeiten.
 */
public class ListItemBadgeView extends FrameLayout implements SliderButton.SliderButtonListener {

    @BindView(R.id.taetigkeit_badge_upperLeftText)
    protected TextView m_upperLeftText;

    @BindView(R.id.taetigkeit_badge_upperRightInfo)
    protected LinearLayout m_upperRightView;

    @BindView(R.id.taetigkeit_badge_upperRightText1)
    protected TextView m_upperRightText1;

    @BindView(R.id.taetigkeit_badge_upperRightText2)
    protected TextView m_upperRightText2;

    @BindView(R.id.taetigkeit_badge_upperRightTextSeparator)
    protected TextView m_upperRightTextSeparator;

    @BindView(R.id.taetigkeit_badge_mainLabel)
    protected TextView m_mainLabel;

    @BindView(R.id.taetigkeit_badge_subLabel)
    protected TextView m_subLabel;

    @BindView(R.id.taetigkeit_badge_warningText)
    protected TextView m_warningText;

    @BindView(R.id.taetigkeit_badge_content)
    protected LinearLayout m_badgeContent;

    @BindView(R.id.taetigkeit_badge_mainContainer)
    protected LinearLayout m_mainContainer;

    @BindView(R.id.taetigkeit_badge_stripe)
    protected FrameLayout m_stripe;

    @BindView(R.id.taetigkeit_badge_gruppenkontakt)
    protected ListView m_wgListe;

    @BindView(R.id.taetigkeit_badge_slider)
    protected SliderButton m_slider;

    @BindView(R.id.taetigkeit_fortsetzen)
    protected Button m_fortsetzen;

    @BindView(R.id.nachschauen_knopf)
    protected ImageButton m_nachschauen;

    @BindView(R.id.unterbrechungstaetigkeit_icon)
    protected View m_unterbrechungsTätigkeitIcon;

    @BindView(R.id.übernommen_container)
    protected LinearLayout m_übernommenContainer;

    @BindView(R.id.fixeinsatz_container)
    protected View m_fixeinsatz_container;

    @BindView(R.id.birthday_container)
    protected View m_birthday_container;

    /**
     * Receivers of tap, continue and slider events. addListener appends without a duplicate check,
     * so a listener added twice is notified twice.
     */
    private final ArrayList<ElementListener> listeners;

    private final String mainText;
    private final String upperLeftText;
    private final String subText;

    /**
     * Start of the time span that onSnapped shows, measured up to the current network time.
     */
    private final long startTimeMillis;
    private final int rowIndex;
    /**
     * Start point of the running-time clock shown for FORTSETZEN, in epoch milliseconds.
     */
    private final long startedAtMillis;
    private final boolean hasSlider;
    /**
     * Created lazily on the first successful startPulse and reused on later starts.
     */
    private ObjectAnimator pulseAnimator;
    private final StrasseListItem.ItemState badgeType;
    private final boolean showNachschauen;
    private final boolean isUebernommen;
    private final boolean isBirthday;
    private final boolean isFixeinsatz;
    private final boolean isUnterbrechung;
    private final long lastTimestamp;
    /**
     * Pixel width given to the inflated layout and used as the EXACTLY width when updatePosition
     * measures before the first layout.
     */
    private final int width;
    private final boolean isVersorgung;
    private final boolean isWg;

    /**
     * Must not be null, because initView calls isEmpty on it.
     */
    private final ArrayList<String> wgNames;


    /**
     * startPulse returns early when the animator is already running, so a pulse started earlier is
     * not restarted here. After a detach, which cancels it in stopPulse, this call starts it
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPulseIfStarting();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPulse();
    }

    /**
     * Every field is assigned before initView runs, because initView reads them. sliderVisible is
     * used only in initView and is not stored.
     */
    public ListItemBadgeView(Context context, int width, int rowIndex, long startTimeMillis,
                             String mainText, String upperLeftText, String subText, long lastTimestamp, long startedAtMillis,
                             boolean sliderVisible, boolean hasSlider, boolean showNachschauen, boolean isUebernommen, boolean isBirthday,
                             boolean isFixeinsatz, boolean isUnterbrechung, boolean isVersorgung, boolean isWg, ArrayList<String> wgNames,
                             StrasseListItem.ItemState type) {
        super(context);

        listeners = new ArrayList<>();
        this.rowIndex = rowIndex;
        this.mainText = mainText;
        this.upperLeftText = upperLeftText;
        this.subText = subText;
        this.startTimeMillis = startTimeMillis;
        this.startedAtMillis = startedAtMillis;
        this.lastTimestamp = lastTimestamp;
        this.hasSlider = hasSlider;
        this.showNachschauen = showNachschauen;
        this.badgeType = type;
        this.isUebernommen = isUebernommen;
        this.isBirthday = isBirthday;
        this.isFixeinsatz = isFixeinsatz;
        this.isUnterbrechung = isUnterbrechung;
        this.width = width;
        this.isVersorgung = isVersorgung;
        this.isWg = isWg;
        this.wgNames = wgNames;
        initView(sliderVisible);
    }

    /**
     * Returns without animating when the app setting is off, the stripe is unbound or its
     * background is not a GradientDrawable. updateStripe must therefore have set the background
     * first.
     */
    private void startPulse() {
        if (!Config.getBooleanWithDefault(AppSettings.activeTaskBadgeAnimation)) {
            return;
        }
        if (m_stripe == null) {
            return;
        }
        if (!(m_stripe.getBackground() instanceof GradientDrawable)) {
            return;
        }

        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            return;
        }

        // mutate gives this view its own drawable state, so animating the gradient does not change
        // other drawables loaded from the same resource.
        if (pulseAnimator == null) {
            GradientDrawable gradientDrawable = (GradientDrawable)m_stripe.getBackground();
            gradientDrawable.mutate();
            pulseAnimator = ObjectAnimator.ofFloat(gradientDrawable, new Property<GradientDrawable, Float>(Float.class, "GradientCenterY") {
                @Override
                public Float get(GradientDrawable object) {
                    return object.getGradientRadius();
                }

                @Override
                public void set(GradientDrawable object, Float value) {
                    // Once bounds are known, the gradient radius is set to the drawable's pixel
                    // height on every frame, while the animated value moves the centre vertically
                    // between 0 and 1. For example, a 120 px stripe gets radius 120. With zero
                    // height only the centre changes.
                    int height = object.getBounds().bottom - object.getBounds().top;
                    if(height > 0) {
                        // Ansonsten hat das ganze keinen Effekt - wir machen also einfach sicher, dass das gradient radius
                        // groß genung ist.
                        Float gradientRadius = (float) height;
                        object.setGradientRadius(gradientRadius);
                    }
                    object.setGradientCenter(0f, value);
                }
            }, 0.f, 1.f);
        }
        // REVERSE with INFINITE makes the centre sweep 0 to 1 and back continuously until
        // stopPulse cancels it. The duration of one sweep comes from an integer resource.
        pulseAnimator.setDuration(getResources().getInteger(R.integer.info_badge_pulse_msec));
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    /**
     * Both the continue button and the look-up button end here and report onPositionChanged with
     * this row's index.
     */
    private void notifyContinue() {
        for (ElementListener listener : listeners) {
            listener.onPositionChanged(rowIndex);
        }
    }

    /**
     * Returns the installed params when the parent gave RelativeLayout params. Otherwise it
     * returns a new WRAP_CONTENT instance, which only takes effect once passed to setLayoutParams,
     * as updatePosition does.
     */
    private RelativeLayout.LayoutParams getRelativeLayoutParams() {
        ViewGroup.LayoutParams parentParams = super.getLayoutParams();
        if (parentParams != null && parentParams instanceof RelativeLayout.LayoutParams) {
            return (RelativeLayout.LayoutParams)parentParams;
        } else {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Overridden so that anything reading this view's layout params always gets
     * RelativeLayout.LayoutParams, never null.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return getRelativeLayoutParams();
    }

    /**
     * Requested left edge and vertical centre in the parent, in pixels. updatePosition turns them
     * into margins.
     */
    private int xPos = 0;
    private int yPos = 0;

    public int getYPos(){
        return yPos;
    }

    /**
     * Before the first layout the height is 0, so the view measures itself at the exact width with
     * unbounded height to get one. Example: with yPos 400 and height 90, the offset is 45 and
     * topMargin is 355, so the badge's centre lies at 400. onSizeChanged calls this again with the
     * real height.
     */
    private void updatePosition(){
        RelativeLayout.LayoutParams params = getRelativeLayoutParams();
        params.leftMargin = xPos;
        int height = this.getHeight();
        if(height == 0){
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = this.getMeasuredHeight();
        }

        int offset = height / 2;
        params.topMargin = yPos - offset;
        setLayoutParams(params);
    }

    public void addListener(ElementListener listener){
        listeners.add(listener);
    }

    @OnClick(R.id.taetigkeit_fortsetzen)
    public void tätigkeitFortsetzen(View view) {
        notifyContinue();
    }

    @OnClick(R.id.nachschauen_knopf)
    public void tätigkeitNachschauen(View view) {
        EventLogger.logEvent(EventLogger.EventSource.FEATURE_GENUTZT, EventLogger.EventType.NACHSCHAUEN);
        notifyContinue();
    }

    /**
     * The view binding routes taps on the main container here, and each listener gets
     * onElementTapped with the row index.
     */
    @OnClick
    public void badgeClicked(View view) {
        for (ElementListener listener : listeners) {
            listener.onElementTapped(rowIndex);
        }
    }

    /**
     * Passes this view along with the row index so listeners can act on the badge whose slider was
     * used.
     */
    @Override
    public void onSliderClick() {
        for (ElementListener listener : listeners) {
            listener.onBadgeChanged(this, rowIndex);
        }
    }

    public boolean hasSlider(){
        return hasSlider;
    }

    /**
     * Called on every position change, so moving a badge always resets its slider and hides any
     * warning.
     */
    public void hideSliderAndWarning(){
        stopSlider();
        m_warningText.setVisibility(GONE);
    }

    /**
     * These are three independent checks. VORZIEHEN and BESUCHT each show their own warning text,
     * and every state except FORTSETZEN writes the span from startTimeMillis to the current
     * network time plus the fixed text "00.01" into the upper-right labels.
     */
    @Override
    public void onSnapped() {
        if (badgeType == StrasseListItem.ItemState.VORZIEHEN) {
            String warningText = getResources().getString(R.string.strasse_badge_warnung_vorziehen);
            m_warningText.setText(warningText);
            m_warningText.setVisibility(VISIBLE);
        }
        if (badgeType == StrasseListItem.ItemState.BESUCHT) {
            String warningText = getResources().getString(R.string.strasse_badge_warnung_erneut);
            m_warningText.setText(warningText);
            m_warningText.setVisibility(VISIBLE);
        }
        if (badgeType != StrasseListItem.ItemState.FORTSETZEN) {
            String startTimeText = DateFormatter.formatTimeSpan(startTimeMillis, Services.getNetworkStatus().getCurrentTimeMillis(), true);
            m_upperRightText1.setText(startTimeText);
            m_upperRightText2.setText("00.01");
        }
    }

    /**
     * Hides the warning that onSnapped may have shown.
     */
    @Override
    public void onArrowShown() {
        m_warningText.setVisibility(GONE);
    }

    /**
     * Reads the fields set by the constructor, so it runs at the end of the constructor. Each
     * further call would add another inflated copy of the layout and rebind the fields to that
     * copy.
     */
    @SuppressLint("StringFormatInvalid")
    public void initView(boolean sliderVisible) {
        Logger.getLogger().verbose(1, "ListItemBadgeView.initView", "<<called>>");
        Context context = getContext();

        // The layout is inflated without a parent and then added with the fixed pixel width and
        // WRAP_CONTENT height, so the badge's width always equals width.
        View rootView = FrameLayout.inflate(context, R.layout.fragment_taetigkeit_badge, null);
        this.addView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Binding must come before any m_ field is touched below.
        ButterKnife.bind(this, rootView);

        if(upperLeftText != null){
            m_upperLeftText.setText(upperLeftText);
        }else{
            m_upperLeftText.setVisibility(GONE);
        }

        m_nachschauen.setVisibility(GONE);

        // Zweiter Text rechts oben nur, wenn ein Zusatztext vorhanden ist
        final boolean showUpperRightTime = subText != null;

        if (badgeType == StrasseListItem.ItemState.FORTSETZEN) {
            m_upperRightView.setVisibility(VISIBLE);

            m_upperRightText1.setVisibility(VISIBLE);

            // Elapsed seconds since startedAtMillis, using network time. For example, now 1 000
            // 000 ms and start 925 000 ms give 75 s for formatSeconds.
            long runningTime = (Services.getNetworkStatus().getCurrentTimeMillis() - startedAtMillis) / 1000L;

            String startTimeText = DateFormatter.formatSeconds((int) (runningTime));
            m_upperRightText1.setText(startTimeText);

            // The first tick runs on the next message loop pass, and updateTimeTask then reposts
            // itself every second.
            handler.post(updateTimeTask);

            // Trenner und zweiter Text nur mit Zusatztext
            m_upperRightTextSeparator.setVisibility(showUpperRightTime ? VISIBLE : GONE);
            if (showUpperRightTime) {
                m_upperRightText2.setText(subText);
                m_upperRightText2.setVisibility(VISIBLE);
                if (badgeType == StrasseListItem.ItemState.BESUCHT) {
                    m_upperRightText2.setTextColor(getResources().getColor(R.color.list_item_text_color_light));
                }
            }
            else{
                m_upperRightText2.setVisibility(GONE);
            }
        }
        else{
            m_upperRightView.setVisibility(GONE);
        }

        m_mainLabel.setText(mainText);

        m_warningText.setVisibility(GONE);

        // One LayoutTransition is used for the content, the main container and the root. With
        // CHANGE_DISAPPEARING disabled, siblings jump into place when a child disappears, while
        // appearing children still animate.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        m_badgeContent.setLayoutTransition(layoutTransition);
        m_mainContainer.setLayoutTransition(layoutTransition);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup)rootView).setLayoutTransition(layoutTransition);
        }

        // The slider is configured only when hasSlider is true, and it is shown only when
        // sliderVisible is also true.
        if (hasSlider) {
            setupSlider(rootView);
        }
        if (hasSlider && sliderVisible) {
            m_slider.setVisibility(VISIBLE);
        } else {
            m_slider.setVisibility(GONE);
        }

        // Must run before startPulseIfStarting, because startPulse checks the stripe background
        // that this sets.
        updateStripe();

        // FORTSETZEN always shows the continue button and never the look-up button. Other states
        // show the look-up button only when showNachschauen is true.
        if (badgeType == StrasseListItem.ItemState.FORTSETZEN) {
            m_fortsetzen.setVisibility(VISIBLE);
            m_fortsetzen.setText(getResources().getString(R.string.allgemein_fortsetzen));
            m_nachschauen.setVisibility(GONE);
        } else {
            m_fortsetzen.setVisibility(GONE);
            if(showNachschauen){
                m_nachschauen.setVisibility(VISIBLE);
            }else{
                m_nachschauen.setVisibility(GONE);
            }
        }

        if(isUebernommen){
            if(m_übernommenContainer.getVisibility() != VISIBLE){
                m_übernommenContainer.setVisibility(VISIBLE);
            }
        }else{
            if(m_übernommenContainer.getVisibility() != GONE){
                m_übernommenContainer.setVisibility(GONE);
            }
        }

        m_birthday_container.setVisibility(this.isBirthday?VISIBLE:GONE);

        m_fixeinsatz_container.setVisibility(this.isFixeinsatz?VISIBLE:GONE);

        // WG rows never show the interruption icon, even when isUnterbrechung is true.
        m_unterbrechungsTätigkeitIcon.setVisibility(this.isUnterbrechung && !this.isWg?VISIBLE:GONE);

        m_subLabel.setVisibility(GONE);

        // At most five rows are shown. With 7 names, names 0 to 3 are added, then at i = 4 the
        // template line gets 7 − 4 = 3 and the loop stops. With exactly 5 names, all five are
        // listed.
        if (!wgNames.isEmpty()) {
            m_wgListe.setVisibility(VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_strasse_badge_wg);
            for (int i = 0; i < wgNames.size(); i++) {
                String name = wgNames.get(i);
                if(i == 4 && wgNames.size() > 5){
                    adapter.add(getResources().getString(R.string.list_item_badge_view_wg_klienten_weitere_schablone, wgNames.size()-4));
                    break;
                }
                adapter.add(name);
            }
            m_wgListe.setAdapter(adapter);
        }

        // During construction the view is not attached yet. onAttachedToWindow calls this again,
        // and the running check in startPulse prevents a double start.
        startPulseIfStarting();
    }

    /**
     * When the real size differs, the badge is re-centred on yPos with its actual height. Raising
     * it to the front and requesting layout are posted so they run after the current layout pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            updatePosition();
            post(new Runnable() {
                @Override
                public void run() {
                    bringToFront();
                    requestLayout();
                }
            });
        }
    }

    public void startSlider() {
        if (m_slider != null) {
            m_slider.slideBack();
        }
    }

    public void stopSlider() {
        if (m_slider != null) {
            m_slider.reset();
        }
    }

    /**
     * Picks the stripe background by state. Any state other than STARTEN, VORZIEHEN, BESUCHT and
     * FORTSETZEN keeps the layout's own background.
     */
    public void updateStripe() {
        FrameLayout stripe;
        int backgroundResourceId;
        if (badgeType == StrasseListItem.ItemState.STARTEN) {
            stripe = m_stripe;
            backgroundResourceId = R.drawable.info_badge_gradient_laufend;
        } else if (badgeType == StrasseListItem.ItemState.VORZIEHEN) {
            stripe = m_stripe;
            backgroundResourceId = R.color.info_badge_vorziehen;
        } else if (badgeType == StrasseListItem.ItemState.BESUCHT) {
            stripe = m_stripe;
            backgroundResourceId = R.drawable.info_badge_gradient_beendet;
        } else {
            if (badgeType != StrasseListItem.ItemState.FORTSETZEN) {
                return;
            }
            stripe = m_stripe;
            backgroundResourceId = R.color.info_badge_beenden;
        }

        stripe.setBackgroundResource(backgroundResourceId);
    }

    public void startPulseIfStarting() {
        if (badgeType == StrasseListItem.ItemState.STARTEN) {
            startPulse();
        }
    }

    /**
     * Does nothing without a slider, so a badge built with hasSlider false keeps its slider GONE.
     * The visibility checks skip setting a value the slider already has.
     */
    public void setShowSlider(boolean show) {
        if (show) {
            if (!hasSlider || m_slider.getVisibility() == VISIBLE) {
                return;
            }
            m_slider.setVisibility(VISIBLE);
        } else {
            if (!hasSlider || m_slider.getVisibility() == GONE) {
                return;
            }
            m_slider.setVisibility(GONE);
        }
    }

    /**
     * Each move re-applies the margins and resets the slider and warning.
     */
    public void setXPos(int xPos){
        this.xPos = xPos;
        updatePosition();
        hideSliderAndWarning();
    }

    public void setYPos(int yPos){
        this.yPos = yPos;
        updatePosition();
        hideSliderAndWarning();
    }

    /**
     * The defaults match STARTEN. Because FORTSETZEN has no case, it keeps the STARTEN labels and
     * BLUE. The slider reports back to this view through SliderButtonListener.
     */
    public final void setupSlider(View rootView) {
        Context context = rootView.getContext();
        String buttonName = context.getString(R.string.allgemein_starten);
        String arrowName = context.getString(R.string.allgemein_start);
        AbstractSliderButton.ButtonColor buttonColor = AbstractSliderButton.ButtonColor.BLUE;
        switch(badgeType){
            case STARTEN:
                buttonName = context.getString(R.string.allgemein_starten);
                arrowName = context.getString(R.string.allgemein_start);
                buttonColor = AbstractSliderButton.ButtonColor.BLUE;
                break;
            case VORZIEHEN:
                buttonName = context.getString(R.string.allgemein_starten);
                arrowName = context.getString(R.string.allgemein_vorziehen);
                buttonColor = AbstractSliderButton.ButtonColor.BLUE;
                break;
            case BESUCHT:
                buttonName = context.getString(R.string.allgemein_erneut_starten);
                arrowName = context.getString(R.string.allgemein_erneut_starten);
                buttonColor = AbstractSliderButton.ButtonColor.GRAY;
                break;
        }
        m_slider.setup(arrowName, buttonName, buttonColor, this);
    }


    /**
     * Cancels the pulse and also removes the running-time ticks. Re-attaching does not re-post the
     * ticks; only initView does.
     */
    public void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.setRepeatCount(1);
            pulseAnimator.setDuration(0);
            pulseAnimator.cancel();
        }
        handler.removeCallbacks(updateTimeTask);
    }

    /**
     * A Handler created without a Looper argument uses the Looper of the thread that builds the
     * view, so construction must happen on a thread with a Looper, normally the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * The text is rewritten only when the formatted seconds change. The task then reschedules
     * itself every 1000 ms until stopPulse removes it.
     */
    private final Runnable updateTimeTask = new Runnable(){
        public void run() {
            long runningTime = (Services.getNetworkStatus().getCurrentTimeMillis() - startedAtMillis) / 1000L;
            String startTimeText = DateFormatter.formatSeconds((int)(runningTime));
            if (!m_upperRightText1.getText().toString().equals(startTimeText)) {
                m_upperRightText1.setText(startTimeText);
            }
            handler.postDelayed(this, 1_000);
        }
    };
}
