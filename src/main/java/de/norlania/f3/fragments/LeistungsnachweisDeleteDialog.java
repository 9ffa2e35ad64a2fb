package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Leistungsnachweis;

import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A custom dialog used to confirm future deletion of {@link Leistungsnachweis} entries.
 */
public final class LeistungsnachweisDeleteDialog extends BottomSheetDialogFragment {
    private @Nullable Function0<Unit> onDismiss;

    /**
     * Used when the framework recreates the dialog; the entry comes back from the arguments.
     */
    public LeistungsnachweisDeleteDialog() {
    }

    /**
     * @param id the entry to delete upon confirming
     */
    public LeistungsnachweisDeleteDialog(final Leistungsnachweis id) {
        final Bundle args = new Bundle();
        args.putParcelable("ARG_LEISTUNGSNACHWEIS", id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is discarded; this layout is used instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_leistungsnachweis_loeschen, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) (view.findViewById(ViewIds.loeschen))).setOnClickListener(v -> {
            var core = NorlaniaApp.getCoreIfReady();
            if (core != null) {
                var dao = core.getMessageFactory();
                if (dao != null) {
                    final Leistungsnachweis leistungsnachweis = requireArguments().getParcelable("ARG_LEISTUNGSNACHWEIS");
                    dao.deleteById(Leistungsnachweis.class, leistungsnachweis.id());
                }
            }
            final var callback = this.onDismiss;
            if (callback != null) {
                callback.invoke();
            }
            dismiss();
        });
        ((TextView) (view.findViewById(ViewIds.abbrechen))).setOnClickListener(v -> dismiss());
    }

    /**
     * A function which will be invoked
     * when this dialog is dismissed due to the user
     * pressing the action button.
     */
    public @Nullable Function0<Unit> getOnDismiss() {
        return onDismiss;
    }

    /**
     * A function which will be invoked
     * when this dialog is dismissed due to the user
     * pressing the action button.
     */
    public void setOnDismiss(@Nullable Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
    }
}
