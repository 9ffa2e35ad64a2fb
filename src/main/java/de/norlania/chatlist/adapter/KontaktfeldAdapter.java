/*
 * Shows a customer's contact fields, where each row uses one of six layouts chosen by the field's
 * kind and by whether it has a description. getItemViewType sorts each field into phone, address
 * or plain title, each with or without a subtitle. getView uses that same type to pick the layout,
 * fill a "kind: value" title and the subtitle, and wire the row's button. Phone buttons pass the
 * field value to the core's customer call for this adapter's Kunde, and address buttons start
 * navigation to the value. Address rows get their own layouts only while the navigation setting is
 * on; otherwise addresses fall back to title rows.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Kontaktfeld;

import app.helpers.KundeNavigation;
import app.core.AppSettings;
import app.resources.ViewIds;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KontaktfeldAdapter extends ArrayAdapter<Kontaktfeld> {
    public static final Companion Companion = new Companion(null);

    /**
     * These constants also serve as ListView view types, so they must stay within 0 to
     * getViewTypeCount()-1 for row recycling to work.
     */
    private static final int TYPE_ANRUFEN = 0;
    private static final int TYPE_ANRUFEN_UNTERTITEL = 1;
    private static final int TYPE_TITEL = 2;
    private static final int TYPE_TITEL_UNTERTITEL = 3;
    private static final int TYPE_ADRESSE = 4;
    private static final int TYPE_ADRESSE_UNTERTITEL = 5;

    private final Kunde kunde;

    public KontaktfeldAdapter(Kunde kunde, Context context) {
        // No items are given here; the caller fills the adapter through ArrayAdapter's add
        // methods.
        super(context, R.layout.list_item_generic_titel);

        Intrinsics.checkNotNullParameter(kunde, "kunde");
        Intrinsics.checkNotNullParameter(context, "context");

        this.kunde = kunde;
    }

    private static final void onSendClick(KontaktfeldAdapter adapter, Kontaktfeld item, View it) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(item, "$kontaktfeld");

        adapter.sendToKunde(item.getWert());
    }

    private static final void onSendDescriptionClick(KontaktfeldAdapter adapter, Kontaktfeld item, View it) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(item, "$kontaktfeld");

        adapter.sendToKunde(item.getWert());
    }

    private static final void onDialClick(View parent, Kontaktfeld item, View it) {
        Intrinsics.checkNotNullParameter(item, "$kontaktfeld");
        KundeNavigation.starte(parent.getContext(), item.getWert());
    }

    private static final void onDialDescriptionClick(View parent, Kontaktfeld item, View it) {
        Intrinsics.checkNotNullParameter(item, "$kontaktfeld");
        KundeNavigation.starte(parent.getContext(), item.getWert());
    }

    private final void sendToKunde(String message) {
        NorlaniaApp app = NorlaniaApp.getInstance();

        // Does nothing when the core is not initialised or cannot call offline, and gives no
        // feedback in either case.
        if (app.isCoreInitialized()) {
            if (app.getCore().canCallOffline()) {
                NorlaniaApp.getInstance().getCore().callCustomer(this.kunde, message);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Kontaktfeld field = getItem(position);
        Intrinsics.checkNotNull(field);
        // A whitespace-only description counts as no description.
        boolean hasDescription = !StringsKt.isBlank(field.getBeschreibung());

        if (field.getArt() == Kontaktfeld.Art.TELEFON) {
            return hasDescription
                    ? KontaktfeldAdapter.TYPE_ANRUFEN_UNTERTITEL
                    : KontaktfeldAdapter.TYPE_ANRUFEN;
        }

        // The navigation setting is read on every call, so an address only gets the
        // navigation-button layouts while that setting is true.
        if (field.getArt() == Kontaktfeld.Art.ADRESSE && Config.getBooleanWithDefault(AppSettings.navigation)) {
            return hasDescription
                    ? KontaktfeldAdapter.TYPE_ADRESSE_UNTERTITEL
                    : KontaktfeldAdapter.TYPE_ADRESSE;
        }

        return hasDescription
                ? KontaktfeldAdapter.TYPE_TITEL_UNTERTITEL
                : KontaktfeldAdapter.TYPE_TITEL;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the six TYPE constants; ListView keeps a separate recycle pool per type, so
        // convertView always has this type's layout.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        Kontaktfeld item = getItem(position);
        Intrinsics.checkNotNull(item);
        int type = getItemViewType(position);

        // Each view type maps to exactly one layout, and the final fallback covers
        // TYPE_TITEL_UNTERTITEL.
        int layout = type == TYPE_ANRUFEN
                ? R.layout.list_item_generic_anrufen
                : type == TYPE_ANRUFEN_UNTERTITEL
                ? R.layout.list_item_generic_anrufen_untertitel
                : type == TYPE_ADRESSE
                        ? R.layout.list_item_generic_adresse
                        : type == TYPE_ADRESSE_UNTERTITEL
                                ? R.layout.list_item_generic_adresse_untertitel
                                : type == TYPE_TITEL
                                        ? R.layout.list_item_generic_titel
                                        : R.layout.list_item_generic_titel_untertitel;

        // Reusing convertView is safe only because ListView passes back views of the same view
        // type.
        View view = convertView == null
                ? LayoutInflater.from(getContext()).inflate(layout, parent, false)
                : convertView;

        TextView titleLabel = view.findViewById(R.id.title_label);
        // May be null in layouts without a subtitle, and it is only used for the three subtitle
        // types.
        TextView subtitleLabel = view.findViewById(R.id.subtitle_label);

        Context context = view.getContext();
        Object[] formatArgs = new Object[2];
        Kontaktfeld.Art art = item.getArt();
        Intrinsics.checkNotNullExpressionValue(context, "context");

        // The two arguments fill the placeholders of the string resource: the kind's localised
        // name first, then the field value.
        formatArgs[0] = art.resourceString(context);
        formatArgs[1] = item.getWert();
        titleLabel.setText(context.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, formatArgs));

        // TYPE_TITEL needs nothing beyond the title, and TYPE_TITEL_UNTERTITEL adds only the
        // subtitle text, with no button.
        if (type == TYPE_TITEL_UNTERTITEL) {
            subtitleLabel.setText(item.getBeschreibung());
        } else if (type == TYPE_ANRUFEN) {
            ImageView sendButton = view.findViewById(R.id.anrufen);
            // The listener is set again on every bind, so a recycled row acts on the field it
            // currently shows.
            sendButton.setOnClickListener(it -> onSendClick(KontaktfeldAdapter.this, item, it));
        } else if (type == TYPE_ANRUFEN_UNTERTITEL) {
            subtitleLabel.setText(item.getBeschreibung());

            ImageView sendButton = view.findViewById(R.id.anrufen);
            sendButton.setOnClickListener(it -> onSendDescriptionClick(KontaktfeldAdapter.this, item, it));

        } else if (type == TYPE_ADRESSE) {
            ImageView navigateButton = view.findViewById(ViewIds.navigationButton);
            {
                // Navigation starts from the row view's context, with the field value as the
                // target.
                navigateButton.setOnClickListener(it -> KontaktfeldAdapter.onDialClick(view, item, it));
            }
        } else if (type == TYPE_ADRESSE_UNTERTITEL) {
            subtitleLabel.setText(item.getBeschreibung());

            ImageView navigateButton = view.findViewById(ViewIds.navigationButton);
            navigateButton.setOnClickListener(it -> KontaktfeldAdapter.onDialDescriptionClick(view, item, it));
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    /**
     * Has no members; the single instance lives in the Companion field.
     */
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
