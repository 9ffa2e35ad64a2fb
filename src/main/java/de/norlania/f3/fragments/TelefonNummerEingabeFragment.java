/*
 * Provides a dial pad for typing a phone number, showing the matching name when one is known, and
 * dialing the number. onCreate starts a background task that builds a map from number to name out
 * of the session data, and its result is stored in lookup on the main thread. onCreateView binds
 * the views and builds the pad in code: four rows of three digit buttons, then a last row with a
 * call button and a delete button. Digit and delete presses rewrite the number text and call
 * showName. The call button passes the text to the core's dial, and onDestroy cancels the task.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;

import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.util.ValueUtils;
import app.log.Logger;

import java.util.HashMap;

public class TelefonNummerEingabeFragment
		extends BaseUnbindingScreen
{
	public static final String TAG = TelefonNummerEingabeFragment.class.getSimpleName();

	@BindView(R.id.nummer_eingabe_table_layout)
	protected TableLayout mTable;

	@BindView(R.id.number_view)
	protected TextView m_Nummer;

	@BindView(R.id.name_view)
	protected TextView m_Name;

	private AsyncTask<Void, Void, HashMap<String, String>> lookupTask;
	/**
	 * Maps a number string, exactly as it is stored in the session data, to a display name. It
	 * stays null until the task's onPostExecute runs, and while it is null showName does nothing.
	 */
	private HashMap<String, String> lookup;

	public TelefonNummerEingabeFragment() {
		super(AppTask.KEIN_TASK);
	}

	public static TelefonNummerEingabeFragment newInstance() {
		TelefonNummerEingabeFragment fragment = new TelefonNummerEingabeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Zeigt den zu einer Telefonnummer gehörigen Namen, sofern dieser bereits bekannt ist
	 * @param number Die Nummer
	 */
	private void showName(String number) {
		// showName is only called from the digit and delete listeners, so if the names arrive
		// after the last key press, a name appears only at the next press.
		if (lookup == null || m_Name == null) {
			return;
		}
		// The lookup is an exact string match with no normalising: typing "0301" finds only a key
		// stored as "0301".
		String name = lookup.get(number);
		if (name != null) {
			m_Name.setText(name);
			m_Name.setVisibility(View.VISIBLE);
		} else {
			m_Name.setText(getString(R.string.loading));
			// INVISIBLE rather than GONE keeps the space of the name line, so the layout does not
			// shift as names come and go.
			m_Name.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Appends five rows to mTable on each call, so it needs the views bound by bindViews. It must
	 * run only once per created view.
	 */
	private void buildKeypad(LayoutInflater _inflater) {

		// Resource und Parameter für die TableRows im keypad
		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rowParams.weight = 1f;

		TableRow.LayoutParams rowContentParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		rowContentParams.weight = 1f;

		// The call button spans two columns with double weight, so together with the one-weight
		// delete button the last row lines up with the three columns above it.
		TableRow.LayoutParams rowLongContentParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		rowLongContentParams.weight = 2f;
		rowLongContentParams.span = 2;

		TableRow mRow;
		// Running digit counter shared across rows 0 to 2: row 0 gets 1 to 3, row 1 gets 4 to 6,
		// and row 2 gets 7 to 9.
		int buttText = 0;

		// for-Schleife zur Erzeugen der einzelnen Tastenfelder
		for (int anzahlRow = 0; anzahlRow < 5; anzahlRow++) {
			mRow = new TableRow(getActivity());
			mRow.setLayoutParams(rowParams);
			mTable.addView(mRow);
			if (anzahlRow < 4) {
				for (int anzahlButts = 0; anzahlButts < 3; anzahlButts++) {
					LinearLayout buttContainer =
							(LinearLayout) _inflater.inflate(R.layout.telefon_nummer_eingabe_button_text, mRow, false);
					final Button number_button = (Button) buttContainer.findViewById(R.id.telefonie_number_button);
					buttContainer.setLayoutParams(rowContentParams);
					mRow.addView(buttContainer);
					if (anzahlRow == 3) {
						if (anzahlButts == 1) {
							number_button.setText("0");
						} else {
							//Kein Button an dieser Stelle im Tastenfeld vorgesehen; entsprechend wird ein leerer, deaktivierter Button erstellt
							number_button.setText("");
							number_button.setEnabled(false);
						}
					} else {
						buttText++;
						number_button.setText(String.valueOf(buttText));
					}
					number_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Appends the pressed button's label to the shown number, e.g. "01"
							// plus "5" gives "015", and looks up the new text at once.
							String no = m_Nummer.getText().toString() + number_button.getText().toString();
							m_Nummer.setText(no);
							showName(no);
						}
					});
				}
			} else {
				LinearLayout callButtContainer =
						(LinearLayout) _inflater.inflate(R.layout.telefon_nummer_eingabe_button_phone_call, mRow, false);
				final ImageButton call_image_button =
						(ImageButton) callButtContainer.findViewById(R.id.telefonie_image_button);
				call_image_button.setImageResource(R.drawable.navdrawer_telefonieren);
				callButtContainer.setLayoutParams(rowLongContentParams);
				mRow.addView(callButtContainer);

				call_image_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = m_Nummer.getText().toString();
						// An empty number is not dialed, and nothing happens while the core is not
						// initialized.
						if (!ValueUtils.nullToEmpty(m_Nummer.getText().toString()).isEmpty()) {
							if (NorlaniaApp.getInstance().isCoreInitialized()) {
								NorlaniaApp.getInstance().getCore().dial(number);
							}
						}
					}
				});

				// Button um einzelne Ziffern zu löschen
				LinearLayout deleteButtContainer =
						(LinearLayout) _inflater.inflate(R.layout.telefon_nummer_eingabe_button_back, mRow, false);
				final ImageButton delete_image_button =
						(ImageButton) deleteButtContainer.findViewById(R.id.telefonie_image_button);
				delete_image_button.setImageResource(R.drawable.arrow_delete_1);
				deleteButtContainer.setLayoutParams(rowContentParams);
				mRow.addView(deleteButtContainer);

				delete_image_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String nummer = m_Nummer.getText().toString();
						if (!ValueUtils.nullToEmpty(m_Nummer.getText().toString()).isEmpty()) {
							// Drops the last character, e.g. "015" becomes "01". The empty check
							// above keeps substring from being called with end index -1.
							String gekuerzt = nummer.substring(0, nummer.length() - 1);
							m_Nummer.setText(gekuerzt);
							showName(gekuerzt);
						}
					}
				});
				delete_image_button.setContentDescription(getString(R.string.telefonie_number_pad_delete_button_contentDescription));
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the map on a background thread in one pass over the session data. A later put for
		// the same number overwrites the earlier name.
		lookupTask = new AsyncTask<Void, Void, HashMap<String, String>>() {

			// A contact with an empty name adds nothing. Otherwise each field of kind TELEFON maps
			// its value to the contact's name, and fields of other kinds are skipped.
			private void addContactNames(Kontakt contact, HashMap<String, String> out) {
				if (!contact.getName().isEmpty()) {
					for (Kontaktfeld contactField : contact.getKontaktfelder()) {
						if (contactField.getArt() == Kontaktfeld.Art.TELEFON) {
							out.put(contactField.getWert(), contact.getName());
						}
					}
				}

			}

			// Adds the customer's own landline and mobile when they are non-empty, then the
			// numbers of its contacts. A contact sharing a customer number therefore replaces the
			// customer's name for that number.
			private void addCustomerNumbers(String name, Kundeninfo info, HashMap<String, String> out) {
				if (ValueUtils.nullIfEmpty(info.telefon) != null) {
					out.put(info.telefon, name);
				}
				if (ValueUtils.nullIfEmpty(info.mobil) != null) {
					out.put(info.mobil, name);
				}
				for (Kontakt kontakt : info.kontakte) {
					addContactNames(kontakt, out);
				}
			}

			private void addCustomer(Kunde customer, Kundeninfo info, HashMap<String, String> out) {
				if (customer == null || info == null) {
					return;
				}
				String name = TaetigkeitHelper.bezeichnerKundeLang(customer);
				// Without a long label, none of this customer's numbers enter the map, including
				// its contacts' numbers.
				if (ValueUtils.nullIfEmpty(name) == null) {
					// Als Name wird der Bezeichner benötigt.
					return;
				}
				addCustomerNumbers(name, info, out);
			}

			private void addCustomers(SessionService service, HashMap<String, String> out) {
				for (Kunde kunde : service.getCustomers()) {
					Kundeninfo info = service.getCustomerInfo(kunde);
					addCustomer(kunde, info, out);
				}
			}

			// Info items use the long label as the number key and the short label as the name, and
			// are added only when both are non-empty.
			private void addEntryNumbers(SessionService service, HashMap<String, String> out) {
				for (PhoneContact entry : service.getInfoItems()) {
					if (ValueUtils.nullIfEmpty(entry.getLangbezeichner()) != null
							&& ValueUtils.nullIfEmpty(entry.kurzbezeichner) != null) {
						out.put(entry.getLangbezeichner(), entry.kurzbezeichner);
					}
				}
			}

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				// Info items are added before customers, so a customer or contact name replaces an
				// info item's name for the same number.
				HashMap<String, String> out = new HashMap<String, String>();
				if (NorlaniaApp.getInstance().isCoreInitialized()) {
					// Session?
					SessionService service = NorlaniaApp.getInstance().getCore();
					// When this check fails, the returned map is empty and no name is ever shown.
					if (service.canCallOffline()) {
						// Online?
						addEntryNumbers(service, out);
						addCustomers(service, out);
					}
				}
				Logger.getLogger().verbose(7, TAG + ".m_loadPhoneNumbers", "Built lookup with " + out.size() + " entries");
				return out;
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				// Runs on the main thread, the same thread on which the key listeners read lookup.
				// It is not called once the task has been cancelled.
				lookup = result;
			}
		};
		lookupTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_telefon_nummer_eingabe, container, false);

		bindViews(root);
		m_Name.setVisibility(View.INVISIBLE);
		m_Nummer.setText("");
		buildKeypad(inflater);

		return root;
	}

	@Override
	public void onDestroy() {
		if (lookupTask != null) {
			lookupTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public final boolean isActionable() {
		return false;
	}

	@Override
	public String getScreenName() {
		return "TelefonNummerEingabeFragment";
	}

	@Override
	public void onAction() {
		BaseActivity activity = getNorlaniaActivity();

		if (activity != null) {
			ActionBar ab = activity.getDefaultActionBar(true);
			ActionBarStyler.setTitle(ab, getString(R.string.telefonieren_nummer_eingeben_titel));
			ActionBarStyler.setSubtitle(ab, null);
		}
	}

}
