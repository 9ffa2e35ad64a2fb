package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;

/**
 * Bildseiten-Rahmen mit einer okDone-Bar.
 * Es hat im Wesentlichen die Aufgabe eine okDone-Bar einzublenden.
 */
public abstract class BildseiteRahmenOkDoneBarFragment extends BildseiteRahmenFragment {

    @BindView(R.id.actionbar_okdonebar) protected Toolbar m_okDoneBar;

    /** Wrapper fuer die Views der okDone-Bar. */
    protected OkDoneBarHolder okDoneHolder;

    /**
     * Die String-Resource fuer die Ok-Bezeichnung des aktuellen Screens.
     * @return String-Resource fuer den Ok-Button
     */
    protected abstract int getOkLabelRes();

    /**
     * Die String-Resource fuer die Done-Bezeichnung des aktuellen Screens.
     * @return String-Resource fuer den Done-Button
     */
    protected abstract int getDoneLabelRes();

    /**
     * Liefert die Transaction, die nach dem Erstellen der View ausgefuehrt wird.
     * @return die auszufuehrende Transaction oder null.
     */
    protected abstract FragmentTransaction getHeaderTransaction();

    /**
     * Aktiviert oder deaktiviert beide Buttons der okDone-Bar.
     * Ist die okDone-Bar noch nicht erstellt, passiert nichts.
     * @param enabled true wenn enabled, sonst false.
     */
    protected final void setOkDoneEnabled(boolean enabled) {
        if (okDoneHolder != null) {
            if (okDoneHolder.getNegBtn() != null) {
                // Each button is checked separately because a bar may have only one of the two.
                okDoneHolder.getNegBtn().setEnabled(enabled);
            }
            if (okDoneHolder.getPosBtn() != null) {
                okDoneHolder.getPosBtn().setEnabled(enabled);
            }
        }
    }

    /**
     * Aktiviert oder deaktiviert den Ok-Button innerhalb der okDone-Bar.
     * Wenn kein Ok-Button existiert, passiert nichts.
     * @param enabled true wenn enabled, sonst false.
     */
    final void setOkEnabled(boolean enabled) {
        if (okDoneHolder != null) {
            if (okDoneHolder.getPosBtn()!= null) {
                okDoneHolder.getPosBtn().setEnabled(enabled);
            }
        }
    }

    /**
     * Setzt den Click-Listener auf den Ok-Button und blendet diesen ein.
     *
     * @param listener Der auf dem Ok-Button zu aktivierende Listener.
     */
    protected final void setOkDoneListener(View.OnClickListener listener) {
        if (okDoneHolder != null) {
            // The ok container and the ok button are shown and enabled together. Before
            // onCreateView has built the holder, this does nothing.
            okDoneHolder.getPosBtn().setOnClickListener(listener);
            m_okDoneBar.setVisibility(View.VISIBLE);
            okDoneHolder.getPosBtn().setVisibility(View.VISIBLE);
            okDoneHolder.getPosBtn().setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bildseite_okdonebar, container, false);
        // Binding must come before the holder is built, because the holder needs m_okDoneBar.
        bindViews(view);

        okDoneHolder = new OkDoneBarHolder(m_okDoneBar, getOkLabelRes(), getDoneLabelRes());

        return view;
    }

    @Override
    public final void onAction() {
        // This override is final. It replaces the base frame's action, so the menu reset and the
        // action bar style are not applied here; the action goes to the activity instead.
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            activity.switchToDummyToolbar();
        }
    }

    @Override
    public final boolean isActionable() {
        // Frames with an okDone bar are always actionable, unlike the time frame.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup must run first, because header heights and the header image are set there
        // before the header transaction and the offset reset.
        super.onViewCreated(view, savedInstanceState);

        FragmentTransaction transaction = getHeaderTransaction();
        if (transaction != null) {
            // A null transaction means this screen has no extra header content.
            transaction.commit();
        }

        // Starts the header at its resting position. The call only has an effect if this fragment
        // passes the foreground check.
        updateHeaderOffset(0, this);
    }
}
