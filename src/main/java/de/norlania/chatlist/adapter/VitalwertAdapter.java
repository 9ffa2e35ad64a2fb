/*
 * Backs a list of vital-sign entries: it turns measurement containers into list elements, keeps
 * them ordered, and builds one row per element. A parallel list holds one view-holder slot per
 * position, so add, insert and remove keep it the same length as the adapter's items, with
 * matching indexes. addVitalwerte chooses between single-value and blood-pressure elements,
 * pairing a blood-pressure reading with a diastolic recording taken at the same time in the
 * current activity. Each getView call rebinds the holder for that position, which refreshes the
 * element and inflates a fresh row. Tapping a done row reports the element to the selection
 * listener.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltVitalwerteFragment;
import de.norlania.f3.fragments.NorlaniaListeSelectionListener;
import de.norlania.f3.fragments.factisliste.BlutdruckListItem;
import de.norlania.f3.fragments.factisliste.BmiListItem;
import de.norlania.f3.fragments.factisliste.SingleVitalwertListItem;
import de.norlania.f3.fragments.factisliste.VitalwerterfassungElement;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

import app.helpers.BloodPressureHelper;
import app.helpers.VitalwertChecks;
import app.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Manages the ListView for Vitalwerte
 */

public class VitalwertAdapter extends ArrayAdapter<VitalwerterfassungElement> {

    /**
     * One slot per item, filled lazily in getView, where null means no holder yet. The slot at
     * index i belongs to the item at position i.
     */
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    /**
     * Shared by sortItems and, through it, by refreshItem.
     */
    private final ItemOrderComparator comparator = new ItemOrderComparator();
    /**
     * Handed to every holder; it receives the element when a done row is tapped.
     */
    private final NorlaniaListeSelectionListener listener;

    public VitalwertAdapter(Context context, NorlaniaListeSelectionListener listener) {
        // Layout resource 0, because each holder inflates its own layout.
        super(context, 0);
        this.listener = listener;
    }

    @Override
    public void add(VitalwerterfassungElement object) {
        // Adds an empty holder slot alongside each item, so that holders.get(position) in getView
        // stays in range.
        holders.add(null);
        super.add(object);
    }

    /**
     * Null containers are skipped. Blood pressure values are skipped as well unless the context is
     * a BildseiteTaetigkeitActivity that is also a TaetigkeitsIdProvider and a BadgeKundeProvider and
     * the core is initialized.
     */
    public final void addVitalwerte(Iterable<VitalwerterfassungContainer> vitalwerte) {
        for (VitalwerterfassungContainer container : vitalwerte) {
            if (container != null) {
                VitalwerterfassungElement element;
                // A container with blood-pressure values is never listed as a single value; it
                // becomes one or more blood-pressure elements, or is skipped.
                if (VitalwertChecks.hasBloodPressureValues(container.getVitalwert())) {
                    if (!(getContext() instanceof BildseiteTaetigkeitActivity)) {
                        continue;
                    }
                    BildseiteTaetigkeitActivity activity = (BildseiteTaetigkeitActivity) getContext();
                    if (!(activity instanceof TaetigkeitsIdProvider) || !(activity instanceof BadgeKundeProvider)
                            || !NorlaniaApp.getInstance().isCoreInitialized()) {
                        continue;
                    }
                    // Scans all recordings of the current activity for a diastolic recording taken
                    // at the same time as this container. Each match adds its own paired element,
                    // so two matches give two entries.
                    boolean foundReturnableElement = false;
                    TaetigkeitsId taetigkeitsId = ((TaetigkeitsIdProvider) activity).getTaetigkeitsId();
                    BackendId kundenId = ((BadgeKundeProvider) activity).getKunde().getKid();
                    for (Vitalwerterfassung norlaniaVitalwerterfassung : NorlaniaApp.getInstance().getCore().getMessageFactory()
                            .listVitalwerterfassungen(taetigkeitsId)) {
                        VitalwertAttribut attribut = norlaniaVitalwerterfassung.getVitalwertAttribut();
                        if (attribut != null &&
                                VitalwertChecks.isDiastolicAttribute(attribut) &&
                                norlaniaVitalwerterfassung.getZeitpunkt() == container.getVitalwerterfassung().getZeitpunkt()) {
                            // Second container for the diastolic half, built from the matching
                            // recording, the diastolic definition and the customer id.
                            VitalwerterfassungContainer container2 = new VitalwerterfassungContainer(
                                    norlaniaVitalwerterfassung,
                                    BloodPressureHelper.INSTANCE.findDiastolicVitalwert(),
                                    kundenId);
                            // getCount() before the add is the new element's index: with three
                            // items already listed, the element gets 3.
                            add(new BlutdruckListItem(getContext().getString(R.string.vitalwert_name_blutdruck), getCount(), container, container2));
                            foundReturnableElement = true;
                        }
                    }
                    // Once at least one paired element exists, the container is not added a second
                    // time.
                    if (foundReturnableElement) {
                        continue;
                    }
                    // Wenn kein zweiter Vitalwert zum ersten gefunden wird, wird das Blutdruck-Element
                    // nur aus Tätigkeit und Kunde erzeugt
                    element = new BlutdruckListItem(getCount(), taetigkeitsId, kundenId);
                } else {
                    // The element is named after the container's vital-sign definition.
                    element = new SingleVitalwertListItem(container.getVitalwert().name, getCount(), container);
                }
                add(element);
            }
        }
    }

    @Override
    public void insert(VitalwerterfassungElement object, int index) {
        // Puts the slot at the same index the item is inserted at, so later slots shift along with
        // their items.
        holders.add(index, null);
        super.insert(object, index);
    }

    @Override
    public void remove(VitalwerterfassungElement object) {
        // Finds the index before removing so the matching slot can be dropped too; an element that
        // is not in the adapter changes nothing.
        int pos = getPosition(object);
        if (pos >= 0) {
            holders.remove(pos);
            super.remove(object);
        }
    }

    public final void sortItems() {
        // Reorders the items; ArrayAdapter.sort also notifies the list when change notification is
        // on.
        sort(comparator);
    }

    @Override
    public final long getItemId(int position) {
        // A null item yields id 0 and a logged warning, instead of a NullPointerException.
        VitalwerterfassungElement item = getItem(position);
        if (item == null) {
            Logger.getLogger().warn(7, "VitalwertAdapter.getItemId", "Item war null");
        }
        return item != null ? item.getId() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VitalwerterfassungElement item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder comes from this position's slot, not from the recycled view's tag.
        ViewHolder holder = holders.get(position);
        View view = convertView;
        // A new holder is created when the position has none yet, or when the list passes no view
        // or an untagged view.
        if (view == null || view.getTag() == null || holder == null) {
            holder = new ViewHolder(inflater, parent, listener);
            holders.set(position, holder);
        }
        // bind inflates a new row on each call, so the returned view is the holder's current root
        // rather than convertView.
        holder.bind(item);
        view = holder.getRootView(inflater, parent);
        return view;
    }

    /**
     * Refreshes one element's data, then re-sorts because the refresh may change the element's
     * place; null is ignored.
     */
    public final void refreshItem(VitalwerterfassungElement item) {
        if (item != null) {
            item.refresh();
            sortItems();
        }
    }

    // =====================================================================
    //
    //                          S T A T I C S
    //
    // =====================================================================

    private static class ItemOrderComparator implements Comparator<VitalwerterfassungElement>, Serializable {

        @Override
        public int compare(VitalwerterfassungElement item1, VitalwerterfassungElement item2) {
            // BmiListItem steht immer ganz oben
            if (item1 instanceof BmiListItem) {
                return -1;
            }
            if (item2 instanceof BmiListItem) {
                return 1;
            }

            // After the BMI checks, null elements sort first: compare(null, x) is -1, compare(x,
            // null) is 1, and two nulls are equal. Two non-null elements are ordered by their
            // containers' sort comparator.
            if (item1 != null) {
                if (item2 != null) {
                    return VitalwerterfassungContainer.getSortComparator().compare(
                            item1.getContainer(), item2.getContainer());
                } else {
                    return 1;
                }
            } else {
                if (item2 != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Holds one element and the row built for it. The row is inflated anew on each bind because
     * its layout depends on the element's type.
     */
    public static class ViewHolder {

        /**
         * Info box owned by this holder; it is bound to the row only for done elements and toggled
         * by a click on the info container.
         */
        private final BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox infoBox = new BildseiteInhaltVitalwerteFragment.VitalwerteInfoBox();

        private final LayoutInflater inflater;
        private final ViewGroup parent;
        private final NorlaniaListeSelectionListener listener;
        @BindView(R.id.name)
        protected TextView m_name;
        @BindView(R.id.vitalwert_erfasst)
        TextView m_erfasst;
        @BindView(R.id.zeitpunkt)
        TextView m_zeitpunkt;
        @BindView(R.id.task_done_action_nodelete)
        TextView m_taskDoneButtonNoDelete;
        /**
         * Row built by the last inflateRow call; null until bind has run, and getRootView returns
         * it as is.
         */
        private View rootView;
        /**
         * Element from the last bind; the click handlers read it, so they always act on the
         * element currently shown.
         */
        private VitalwerterfassungElement item;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent, NorlaniaListeSelectionListener listener) {
            this.inflater = inflater;
            this.parent = parent;
            this.listener = listener;
        }

        private void inflateRow() {
            int listItemLayout = 0;
            // The layout follows the element type: done and open unplanned elements each have
            // their own layout, and any other type only logs a warning.
            switch (item.getType()) {
                case ELEMENT_ERLEDIGT_UNGEPLANT: {
                    listItemLayout = R.layout.list_item_vitalwert_erledigt;
                    break;
                }
                case ELEMENT_UNERLEDIGT_UNGEPLANT: {
                    listItemLayout = R.layout.list_item_vitalwert_unerledigt;
                    break;
                }
                default: {
                    Logger.getLogger().warn(1, "ViewHolder.erstelleView",
                            "Ungültiger View-Typ für NorlaniaListeVitalwertElement!");
                }
            }
            rootView = inflater.inflate(listItemLayout, parent, false);
            // Binding after every inflate points the fields at the new row's views; a field whose
            // id is not in that layout is set to null.
            ButterKnife.bind(this, rootView);
            // Only done elements show measurement details, filled from the primary and secondary
            // containers.
            if (item.getType().isDone()) {
                infoBox.bind(item.getContainer(), item.getSecondaryContainer(), rootView);
            }
            // The tag is what getView checks to tell a tagged row from an untagged one.
            rootView.setTag(this);
        }

        private void bindTexts() {
            // Each view is null-checked because the two layouts contain different subsets of these
            // views.
            if (m_name != null) {
                m_name.setText(item.getName());
            }
            if (m_zeitpunkt != null) {
                // An element without a container shows an empty time.
                m_zeitpunkt.setText((item.getContainer() != null) ? item.getContainer().formatierteZeit() : "");
            }
            if (m_taskDoneButtonNoDelete != null) {
                // The capture button's text is a format string filled with the element's name.
                String done = parent.getContext().getString(R.string.vitalwert_item_erfassen, item.getName());
                m_taskDoneButtonNoDelete.setText(done);
            }
            VitalwerterfassungContainer container = item.getContainer();
            // With a container present, the measurement line shows the text, or is hidden when the
            // text is null or empty. Without a container, the line is left unchanged.
            if (m_erfasst != null && container != null) {
                String text = item.getMeasurementText();
                if (text != null && !text.isEmpty()) {
                    m_erfasst.setVisibility(View.VISIBLE);
                    m_erfasst.setText(text);
                } else {
                    m_erfasst.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns the row from the last bind; the inflater and parent arguments do not affect the
         * result.
         */
        final View getRootView(LayoutInflater inflater, ViewGroup parent) {
            return rootView;
        }

        /**
         * Order matters: the refresh runs before inflateRow because the type it switches on may
         * change with fresh data. Texts are set after inflating so the fields point at the new
         * row.
         */
        public final void bind(VitalwerterfassungElement item) {
            this.item = item;
            item.refresh();
            inflateRow();
            bindTexts();
        }

        @OnClick({R.id.info_text_container})
        @Optional
        final void infoAnzeigen(View view) {
            // Shows or hides this row's measurement info box.
            infoBox.toggleInfoBox();
        }

        @OnClick({R.id.vitalwert_item_erledigt})
        @Optional
        final void messungBearbeiten(View view) {
            // Logs a short summary of the measurement before passing the element to the listener;
            // this needs the element to have a container.
            String infoMessage = item.getContainer().kurzeMessungsInfo();
            Logger.getLogger().verbose(7, "ViewHolder.messungBearbeiten", infoMessage);
            listener.onNorlaniaListeSelected(item);
        }

    }

}
