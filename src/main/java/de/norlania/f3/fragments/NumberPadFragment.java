/*
 * Number entry screen: a GridView of keys backed by NumberPadAdapter works on m_numberTextView,
 * and a subclass decides in submitNumber what the entered number means. onCreateView inflates and
 * binds the layout and enables input. onViewCreated creates the adapter over the text view and
 * enables the keys. When the DONE key is tapped, onGridItemClicked locks input and hands the text
 * and the tapped key's ViewHolder to the subclass. CANCEL clears the text. onDestroyView clears
 * the adapter, so it depends on onViewCreated having run first.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnItemClick;

import de.norlania.chatlist.adapter.NumberPadAdapter;
import de.norlania.core.app.Config;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ui.Choice;

import app.core.AppSettings;

/** 
 * Aufgabenbereich:
 *  Eingabebildschirm mit Zahlentastatur zur Eingabe einer Nummer.
 *  Die Auswertung der eingegebenen Nummer übernimmt die Unterklasse.
*/
public abstract class NumberPadFragment extends BaseUnbindingScreen {
   @BindView(R.id.grid_view) protected GridView m_gridView;
   @BindView(R.id.loginNumber) protected TextView m_numberTextView;

   /**
    * Keeps DONE from being handled twice: it is set to true in onCreateView and to false on the
    * first DONE, and this class does not set it back to true anywhere else.
    */
   protected boolean inputEnabled;

   /**
    * Created in onViewCreated and cleared and set to null in onDestroyView, so it is null outside
    * that window.
    */
   private NumberPadAdapter adapter;

   public NumberPadFragment(final AppTask task) {
      super(task);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
         final Bundle savedInstanceState) {
      final View fragmentView = inflater.inflate(R.layout.fragment_number_pad, container,
            false);
      bindViews(fragmentView);

		 inputEnabled = true;
      return fragmentView;
   }

   @Override
   public void onDestroyView() {
      // The adapter is cleared before the superclass tears the view down.
      adapter.clear();
      adapter = null;
      super.onDestroyView();
   }

   @Override
   public final boolean isActionable() {
      return true;
   }

   @Override
   public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Im Vertriebsmodus die Eingabelänge auf die Länge des Hinweistexts begrenzen
      if (Config.getBooleanWithDefault(AppSettings.salesVersion)) {
      	// The hint text also sets the length limit: a hint of n characters lets the text view hold
      	// at most n characters.
      	String inputHint = getString(R.string.login_zugangsnummer_messe);
         m_numberTextView.setFilters(new InputFilter[] {
               new InputFilter.LengthFilter(inputHint.length()) });
         m_numberTextView.setHint(inputHint);
      }
		adapter = new NumberPadAdapter(getActivity(), m_numberTextView);
      m_gridView.setAdapter(adapter);
      setKeysEnabled(true);
   }

   // Wird bei jedem gedrückten Zeichen und Spezialzeichen ausgelöst
   @OnItemClick(R.id.grid_view)
   protected final void onGridItemClicked(final View view, final int pos) {

      // Only DONE is gated by inputEnabled; CANCEL clears the text even while input is locked, and
      // items of other types do nothing here.
      if (inputEnabled && adapter.getItem(pos).getType().equals(Choice.ChoiceKind.DONE)) { // Fertig-Taste
         inputEnabled = false;        // Mehrfacheingaben verhindern
         setKeysEnabled(false);
         final String pin = m_numberTextView.getText().toString(); // übernimmt bisher eingetragene Zeichen

         // The tapped view's tag is cast to NumberPadAdapter.ViewHolder and passed on with the
         // text, so the subclass gets both the number and the key that was pressed.
         submitNumber(pin, (NumberPadAdapter.ViewHolder) view.getTag());
      } else if (adapter.getItem(pos).getType().equals(Choice.ChoiceKind.CANCEL)) {
         m_numberTextView.setText(""); // löscht alle Zeichen
     }

   }

   protected abstract void submitNumber(String number, NumberPadAdapter.ViewHolder holder);

   protected final void setKeysEnabled(final boolean enabled) {
      // Only the key views the grid currently holds as children are changed; the adapter's items
      // themselves are not touched.
      for (int i = 0; i < m_gridView.getChildCount(); ++i) {
         final View keyButton = m_gridView.getChildAt(i);
         if (keyButton instanceof View) {
            // Keys are told apart by the child view they contain: a view with id number marks a
            // digit key, and otherwise a cancel view is looked for.
            View numberButton = keyButton.findViewById(R.id.number);
            if (numberButton != null) {
               numberButton.setEnabled(enabled); // Aktiv-/ Inaktivschalten einzelner Zahlentasten
            } else {
            	// beim Cancel-Button muss auch noch das Symbol angepasst werden
					View cancelButton = keyButton.findViewById(R.id.cancel);
					// A disabled cancel key shows the white icon and an enabled one the black
					// icon, besides having its enabled state switched.
					if (cancelButton != null && cancelButton instanceof ImageView) {
						((ImageView)cancelButton).setImageResource(enabled ? R.drawable.icon_x_black : R.drawable.icon_x_white);
						cancelButton.setEnabled(enabled);
					}
            }
         }
      }
   }
}
