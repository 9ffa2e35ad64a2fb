/*
 * Turns one NorlaniaListeElement into an inflated row view and wires it to a
 * NorlaniaListeListener. The constructor chooses a layout from the element type, binds the
 * optional child views through ButterKnife, fills texts and visibilities, then attaches click
 * handlers that report taps back to the listener. The inflated view carries the holder as its tag,
 * and the info panel state is kept both in the holder and in the element's expanded flag.
 */
package de.norlania.f3.fragments.factisliste;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.AbstractSliderButton;
import de.norlania.f3.view.SliderButton;
import de.norlania.lib.view.InlineButton;

import app.helpers.EventLogger;
import app.log.Logger;
import app.util.ValueUtils;

public class NorlaniaListeElementHolder {

    /**
     * Views missing from the inflated layout are left null by the binding, which is why most uses
     * below check for null first.
     */
    @BindView(R.id.all_done_slider)
    public SliderButton m_allDoneSlider;

    @BindView(R.id.add_action_button)
    public InlineButton m_taskAddButton;

    @BindView(R.id.time)
    public TextView m_time;

    @BindView(R.id.name)
    public TextView m_name;

    @BindView(R.id.task_edit_action)
    public TextView m_taskEditButton;

    @BindView(R.id.task_done_action_nodelete)
    public TextView m_taskDoneButtonNoDelete;

    @BindView(R.id.task_edit_action_nodelete)
    public TextView m_taskEditButtonNoDelete;

    @BindView(R.id.infoText)
    public TextView m_infoText;

    @BindView(R.id.iconClose)
    public ImageView m_closeIcon;

    @BindView(R.id.info_text_container)
    public ImageView m_infoIcon;

    @BindView(R.id.expandable)
    protected ViewGroup m_infoWrap;

    private NorlaniaListeElement element;
    private View view;
    /**
     * Whether the info panel is open; it starts closed and changes only through setInfoShown.
     */
    private boolean infoShown = false;
    private final NorlaniaListeListener listener;
    /**
     * Whether the list is grouped; it decides whether time texts are shown and whether grouping
     * headlines react to row clicks.
     */
    private final boolean grouped;

    public NorlaniaListeElementHolder(NorlaniaListeElement element, NorlaniaListeListener listener,
                                    LayoutInflater inflater, ViewGroup parent, boolean grouped) {
        // The element must be set before createView, which switches on its type, and the view must
        // exist before ButterKnife.bind; listener and grouped are assigned before bindContent and
        // setupClickListeners because both read them.
        this.element = element;
        view = createView(inflater, parent);
        ButterKnife.bind(this, view);
        this.listener = listener;
        this.grouped = grouped;
        bindContent();
        setupClickListeners();
    }

    private View createView(LayoutInflater inflater, ViewGroup parent) {

        // Maps each element type to its own row layout; for example ELEMENT_ENTFERNT uses
        // list_item_removed and BUTTON uses list_item_button_add.
        int layoutId = 0;

        switch (element.getType()) {

            case ÜBERSCHRIFT_GRUPPIERUNG:
                layoutId = R.layout.list_item_catalogue;
                break;

            case ÜBERSCHRIFT_ALLGEMEIN:
                layoutId = R.layout.list_item_headline_removed;
                break;

            case ELEMENT_UNERLEDIGT_GEPLANT:
                layoutId = R.layout.list_item_planned;
                break;

            case ELEMENT_ERLEDIGT_GEPLANT:
                layoutId = R.layout.list_item_done;
                break;

            case ELEMENT_ERLEDIGT_UNGEPLANT:
                layoutId = R.layout.list_item_done_not_planned;
                break;

            case ELEMENT_UNERLEDIGT_UNGEPLANT:
                layoutId = R.layout.list_item_not_planned;
                break;

            case ELEMENT_ENTFERNT:
                layoutId = R.layout.list_item_removed;
                break;

            case SLIDERBUTTON:
                layoutId = R.layout.list_item_sliderbutton;
                break;

            case BUTTON:
                layoutId = R.layout.list_item_button_add;
                break;

            // Any other type only logs a warning and leaves the layout id at 0.
            default:
                Logger.getLogger().warn(1, "NorlaniaListeElementHolder.erstelleView", "Unbekannter View-Typ für Listenelement!");
                layoutId = 0;
        }

        View view = inflater.inflate(layoutId, parent, false);
        // Storing the holder as the tag lets code that has only the row view get back to this
        // holder.
        view.setTag(this);

        return view;
    }

    /**
     * Shows the panel and refreshes its text from element.getInfo() when it is open, hides it with
     * GONE otherwise, and does nothing if the layout has no panel.
     */
    private void updateInfo() {
        if (hasInfoWrap() && infoShown) {
            getInfoWrap().setVisibility(View.VISIBLE);
            m_infoText.setText(element.getInfo());
        } else if (hasInfoWrap()) {
            getInfoWrap().setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        // The whole row reports onItemDone only for finished entries, removed entries, and
        // grouping headlines in a grouped list; open entries and general headlines get no row
        // click.
        if (element.getType().isDone()
                || (element.getType() == NorlaniaListeElement.ElementType.ÜBERSCHRIFT_GRUPPIERUNG && grouped)
                || element.getType() == NorlaniaListeElement.ElementType.ELEMENT_ENTFERNT) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemDone(element);
                }
            });
        }

        if (m_taskAddButton != null) {
            m_taskAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRefresh();
                }
            });
        }

        if (m_allDoneSlider != null) {
            // The slider uses the element name as both labels; sliding through calls onItemEdit
            // and logs an ALLE_ERBRACHT event for this element, while the snap and arrow callbacks
            // do nothing.
            m_allDoneSlider.setupWithBackground(element.getName(),
                    element.getName(),
                    m_allDoneSlider
                            .getContext()
                            .getString(R.string.factisliste_wiegeplant_contentDescription),
                    R.drawable.positive_button_sharp_corners_selector,
                    AbstractSliderButton.ButtonColor.BLUE,
                    new SliderButton.SliderButtonListener() {
                        @Override
                        public void onSliderClick() {
                            listener.onItemEdit(element);
                            EventLogger.logEvent(EventLogger.EventType.ALLE_ERBRACHT, element);
                        }

                        @Override
                        public void onSnapped() {

                        }

                        @Override
                        public void onArrowShown() {

                        }
                    });
        }

        if(m_infoIcon != null) {
            m_infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the info panel also notifies the listener through onListEmpty.
                    setInfoShown(true);
                    updateInfo();
                    listener.onListEmpty();
                }
            });
        }

        if(m_closeIcon != null) {
            m_closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInfoShown(false);
                    updateInfo();
                }
            });
        }
    }

    private void bindContent() {

        // The info icon appears only when getInfo() is neither null nor empty, so elements
        // returning null or "" show no icon.
        if(m_infoIcon != null) {
            if (ValueUtils.nullIfEmpty(element.getInfo()) == null) {
                m_infoIcon.setVisibility(View.GONE);
            } else {
                m_infoIcon.setVisibility(View.VISIBLE);
            }
        }

        switch (element.getType()) {

            case ÜBERSCHRIFT_GRUPPIERUNG:
                m_name.setText(element.getName());
                if (grouped) {
                    m_time.setText(element.getTimeText());
                } else {
                    m_time.setVisibility(View.INVISIBLE);
                }
                break;

            case ÜBERSCHRIFT_ALLGEMEIN:
                m_name.setText(element.getName());
                break;

            // When getCount() exceeds 1, e.g. 3, the name is built from the resource format string
            // with 3 and the name as arguments; otherwise the plain name is shown.
            case ELEMENT_UNERLEDIGT_GEPLANT:
            case ELEMENT_UNERLEDIGT_UNGEPLANT:
                // spezielle Darstellung bei Anzahl > 1
                if (element.getCount() > 1) {
                    m_name.setText(String.format(m_name.getContext()
                            .getString(R.string.tätigkeit_hinzufügen_element_anzahl_name), element.getCount(), element.getName()));
                } else {
                    m_name.setText(element.getName());
                }
                updateInfo();
                break;

            case ELEMENT_ERLEDIGT_GEPLANT:
            case ELEMENT_ERLEDIGT_UNGEPLANT:
                m_name.setText(element.getName());
                if (element.getCount() > 1) {
                    m_name.setText(String.format(m_name.getContext()
                            .getString(R.string.tätigkeit_hinzufügen_element_anzahl_name), element.getCount(), element.getName()));
                } else {
                    m_name.setText(element.getName());
                }

                // In a grouped list the formatted time is shown; otherwise the time view is made
                // INVISIBLE, keeping its space in the row rather than collapsing as GONE would.
                if (grouped) {
                    m_time.setText(element.getTimeText());
                } else {
                    m_time.setVisibility(View.INVISIBLE);
                }
                updateInfo();
                break;

            case ELEMENT_ENTFERNT:
                if (element.getCount() > 1) {
                    m_name.setText(String.format(m_name.getContext()
                            .getString(R.string.tätigkeit_hinzufügen_element_anzahl_name), element.getCount(), element.getName()));
                } else {
                    m_name.setText(element.getName());
                }

                if (grouped) {
                    m_time.setText(element.getTimeText());
                } else {
                    m_time.setVisibility(View.INVISIBLE);
                }
                updateInfo();

                break;

            // SLIDERBUTTON has no case here because its slider is configured in
            // setupClickListeners.
            case BUTTON:
                m_taskAddButton.setText(element.getName());
                break;
        }
    }

    /**
     * @return Das Basis-View dieses Holders
     */
    public View getView() {
        return view;
    }

    /**
     * @return Der Info-Wrap (kann null sein)
     */
    public ViewGroup getInfoWrap() {
        return m_infoWrap;
    }

    /**
     * @return Ob ein Info-Wrap existiert
     */
    public boolean hasInfoWrap() {
        return m_infoWrap != null;
    }

    /**
     * Setzt, ob die Info angezeigt wird
     */
    public void setInfoShown(boolean infoShown) {
        // Mirrors the state into the element's expanded flag, which isExpanded later reports, then
        // redraws the panel immediately.
        this.infoShown = infoShown;
        element.setExpanded(infoShown);
        updateInfo();
    }
}
