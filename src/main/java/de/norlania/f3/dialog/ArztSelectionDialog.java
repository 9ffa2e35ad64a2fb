/*
 * Shows a full-screen list of the given doctor contacts and reports one choice to the listener,
 * then closes. Tapping a row passes that contact's Konid, and the no-doctor button passes null.
 * Back presses and outside taps do not close the dialog, so one of these two paths is how the user
 * leaves it.
 */
package de.norlania.f3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.ViewIds;
import de.norlania.chatlist.adapter.ContactAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Kontakt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Set;

/**
 * A dialog to select a doctor.
 */
public final class ArztSelectionDialog extends Dialog {
    private final Set<Kontakt> ärzte;

    private Function1<? super BackendId, Unit> onArztSelectedListener;

    public ArztSelectionDialog(Context context, Set<Kontakt> ärzte, Function1<? super BackendId, Unit> onArztSelectedListener) {
        super(context);
        this.ärzte = ärzte;
        this.onArztSelectedListener = onArztSelectedListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With cancel disabled, the listener is reached through the list or the no-doctor button,
        // not through back or an outside tap.
        setCancelable(false);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_arzt_auswaehlen);
        Window window = getWindow();
        // The layout is widened after the content is set so the dialog fills the screen instead of
        // wrapping its list.
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ContactAdapter adapter = new ContactAdapter(getContext());
        adapter.addAll(ärzte);
        ((ListView) findViewById(ViewIds.arztListView)).setAdapter(adapter);
        ((ListView) findViewById(ViewIds.arztListView)).setOnItemClickListener((parent, view, position, id) -> {
            // A null item yields a null id, which the listener cannot tell apart from the
            // no-doctor choice.
            Kontakt item = adapter.getItem(position);
            onArztSelectedListener.invoke(item == null ? null : item.getKonid());
            dismiss();
        });

        ((TextView) findViewById(ViewIds.noArztButton)).setOnClickListener(v -> {
            // Null here means the user chose no doctor.
            onArztSelectedListener.invoke(null);
            dismiss();
        });
    }
}
