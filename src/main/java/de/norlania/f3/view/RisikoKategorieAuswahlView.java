/*
 * A checkbox row bound to one risk category from the session catalogs, chosen by the auswahlType
 * layout attribute, with a folding panel that shows the contact linked to that category. The
 * constructor looks the category up once, and if none matches, the whole view hides itself. For
 * the doctor type, checking the box while the customer has doctors opens a selection dialog. The
 * chosen konid is written into the shared category object, and the details button is then
 * refreshed. setKunde must be called before any contact can be found, because contact lookups go
 * through the customer's info.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.dialog.ArztSelectionDialog;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.RisikoKategorie;

import app.log.Logger;
import de.norlania.f3.de.full.R;
import app.core.SessionService;

import kotlin.Unit;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import static app.android.ViewUtilsKt.setVisible;

public final class RisikoKategorieAuswahlView extends FrameLayout
{
	public enum AuswahlType
	{
		PDL, ARZT, WUNDMANAGEMENT;

		/**
		 * The attribute value is used as the ordinal: 0 gives PDL, 1 gives ARZT and 2 gives
		 * WUNDMANAGEMENT.
		 */
		public static AuswahlType fromIndex(int idx)
		{
			return AuswahlType.values()[idx];
		}
	}


	/**
	 * This is the catalog object itself, not a copy, so setKonid on it changes the category that
	 * every other holder of the catalog sees.
	 */
	private final RisikoKategorie data;

	private final AuswahlType type;

	private boolean detailsVisible = false;

	private Kunde kunde;


	public RisikoKategorieAuswahlView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RisikoKategorieAuswahlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		inflate(context, de.norlania.f3.de.full.R.layout.risiko_kategorie_auswahl_view, this);

		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RisikoKategorieAuswahlView, 0, 0);

		type = AuswahlType.fromIndex(ta.getInt(R.styleable.RisikoKategorieAuswahlView_auswahlType, -1));

		RisikoKategorie tmpData = null;

		// Each case takes the first catalog category whose token matches the type. If the core is
		// not ready or the catalogs are missing, tmpData stays null.
		switch (type)
		{
			case ARZT:
			{
				SessionService core = NorlaniaApp.getCoreIfReady();
				Kataloge katalog = core != null ? core.getCatalogs() : null;
				RisikoKategorie[] kategorienFromKatalog = katalog != null ? katalog.risikoKategorien() : null;

				if (kategorienFromKatalog != null)
				{
					for (RisikoKategorie r : kategorienFromKatalog)
					{
						if (Objects.equals(r.token, "arzt"))
						{
							tmpData = r;
							break;
						}
					}

				}

				break;
			}
			case PDL:
			{
				SessionService core = NorlaniaApp.getCoreIfReady();
				Kataloge katalog = core != null ? core.getCatalogs() : null;
				RisikoKategorie[] kategorienFromKatalog = katalog != null ? katalog.risikoKategorien() : null;

				if (kategorienFromKatalog != null)
				{
					for (RisikoKategorie r : kategorienFromKatalog)
					{
						if (Objects.equals(r.token, "pdl"))
						{
							tmpData = r;
							break;
						}
					}
				}

				break;
			}
			case WUNDMANAGEMENT:
			{
				SessionService core = NorlaniaApp.getCoreIfReady();
				Kataloge katalog = core != null ? core.getCatalogs() : null;
				RisikoKategorie[] kategorienFromKatalog = katalog != null ? katalog.risikoKategorien() : null;

				if (kategorienFromKatalog != null)
				{
					for (RisikoKategorie r : kategorienFromKatalog)
					{
						if (Objects.equals(r.token, "wundmanagement"))
						{
							tmpData = r;
							break;
						}
					}
				}

				break;
			}
		}

		data = tmpData;

		// The styled attributes are only needed for the type, so they are returned to the pool
		// once the type has been read.
		ta.recycle();

		((TextView)findViewById(R.id.text_view)).setText(data != null ? data.kurzbezeichner : "");

		((TextView)findViewById(R.id.text_view)).setOnClickListener(view -> {
			((CheckBox) findViewById(R.id.check_box)).toggle();
			// for doctors a checked box asks which of the customer's doctors is meant
			if (getType() == AuswahlType.ARZT)
			{
				// toggle has already run, so isChecked is the new state. Checking with no doctors,
				// or unchecking, clears the stored konid instead of asking.
				if (((CheckBox) findViewById(R.id.check_box)).isChecked() && !getAllArzte().isEmpty())
				{
					showKontaktDialog();
				}
				else
				{
					RisikoKategorie current = getData();
					if (current != null)
					{
						current.setKonid(null);
					}
					updateDetailsButton();
				}
			}
		});

		// A view with no category has nothing to show or select, so it is hidden instead of
		// showing an empty label.
		if (data == null)
		{
			setVisible(this, false);
			Logger.getLogger().warn(7, "RisikoKategorieAuswahlView.init", "Keine passende RisikoKategorie für Typ '" + type + "' in Katalogen gefunden");
		}
	}

	public void setChecked(boolean checked)
	{
		((CheckBox) findViewById(R.id.check_box)).setChecked(checked);
	}

	public void setOnCheckedChangedListener(@NonNull CompoundButton.OnCheckedChangeListener listener)
	{
		((CheckBox)findViewById(R.id.check_box)).setOnCheckedChangeListener(listener);
	}

	public void setKunde(Kunde kunde)
	{
		this.kunde = kunde;
		updateDetailsButton();
	}

	public RisikoKategorie getData()
	{
		return data;
	}

	public AuswahlType getType()
	{
		return type;
	}

	/**
	 * Static entry point for outside code, for example after the customer's contacts have changed,
	 * to re-evaluate the details button.
	 */
	public static void refresh(RisikoKategorieAuswahlView v)
	{
		v.updateDetailsButton();
	}

	/**
	 * Returns the customer's contact whose konid equals the category's konid, or null if there is
	 * no customer, no customer info, or no match.
	 */
	private Kontakt findSelectedKontakt()
	{
		if (kunde == null)
		{
			return null;
		}
		SessionService core = NorlaniaApp.getCoreIfReady();
		Kundeninfo info = core != null ? core.getCustomerInfo(kunde) : null;
		if (info != null && info.kontakte != null)
		{
			for (Kontakt kontakt : info.kontakte)
			{
				RisikoKategorie current = getData();
				// Objects.equals treats two nulls as equal, so while no konid is set, a contact
				// whose own konid is null would be returned here.
				if (Objects.equals(kontakt.getKonid(), current == null ? null : current.getKonid()))
				{
					return kontakt;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The details button is shown only while a matching contact exists. Each call re-resolves the
	 * contact, so it picks up a konid changed by the dialog or cleared by unchecking.
	 */
	private void updateDetailsButton()
	{
		boolean showDetails = findSelectedKontakt() != null;

		ImageView detailsButton = findViewById(R.id.details_button);

		setVisible(detailsButton, showDetails);

		if (showDetails)
		{
			findViewById(R.id.details_button).setOnClickListener(view -> {
				toggleDetails();
			});
		}
		else
		{
			findViewById(R.id.details_button).setOnClickListener(null);
			// If the panel is open when the contact disappears, it is folded, so the panel never
			// stays open without a contact behind it.
			if (detailsVisible)
				toggleDetails();
		}
	}

	/**
	 * Flips the panel state and shows or hides all eight detail views together. The contact and
	 * collapse buttons get click handlers only while the panel is open, and the info icon switches
	 * to its pressed image to show the state.
	 */
	private void toggleDetails()
	{
		detailsVisible = !detailsVisible;

		Arrays.<View>asList(findViewById(R.id.line),
		                    findViewById(R.id.stub_details_top),
		                    ((ImageView)findViewById(R.id.kontakte_button)),
		                    ((TextView)findViewById(R.id.kontakt_name_view)),
		                    ((TextView)findViewById(R.id.kontakt_beschreibung_view)),
		                    ((TextView)findViewById(R.id.kontakt_details_view)),
		                    ((ImageView)findViewById(R.id.collapse_details_button)),
		                    findViewById(R.id.stub_details_bottom)).forEach(it -> setVisible(it, detailsVisible));


		if (detailsVisible)
		{
			((ImageView)findViewById(R.id.kontakte_button)).setOnClickListener(view -> {
				showKontaktDialog();
			});

			((ImageView)findViewById(R.id.collapse_details_button)).setOnClickListener(view -> {
				toggleDetails();
			});

			// The texts are filled only when the panel opens, so a contact changed while it is
			// open appears after closing and reopening it.
			Kontakt kontakt = findSelectedKontakt();
			if (kontakt != null)
			{
				((TextView) findViewById(R.id.kontakt_name_view))
						.setText(kontakt.getName());
				((TextView) findViewById(R.id.kontakt_beschreibung_view))
						.setText(kontakt.getBeschreibung());
				((TextView) findViewById(R.id.kontakt_details_view))
						.setText(kontakt.kontaktFelderMultilineString());
			}
		}
		else
		{
			((ImageView)findViewById(R.id.kontakte_button)).setOnClickListener(null);
			((ImageView)findViewById(R.id.collapse_details_button)).setOnClickListener(null);
		}

		((ImageView)findViewById(R.id.details_button)).setImageResource(detailsVisible ?
		                                                                de.norlania.f3.de.full.R.drawable.icon_info_pressed : de.norlania.f3.de.full.R.drawable.icon_info);
	}

	/**
	 * The dialog callback stores the chosen konid on the category and then refreshes the details
	 * button. The callback returns Unit.INSTANCE because it is a Kotlin function type.
	 */
	private void showKontaktDialog()
	{
		new ArztSelectionDialog(
				getContext(),
				getAllArzte(),
				konId -> {
					if (data != null)
					{
						data.setKonid(konId);
					}

					refresh(this);
					return Unit.INSTANCE;
				}).show();
	}

	/**
	 * Family doctors come first, then other doctors. LinkedHashSet keeps that order and drops a
	 * contact that appears in both sets. Missing info or a null set simply adds nothing.
	 */
	private Set<Kontakt> getAllArzte()
	{
		SessionService core = NorlaniaApp.getCoreIfReady();
		Kundeninfo info = core != null ? core.getCustomerInfo(kunde) : null;

		Set<Kontakt> allArzte = new LinkedHashSet<>();

		Set<Kontakt> hausaerzte = info == null ? null : info.kontakte(Kontakt.Art.HAUSARZT);
		allArzte.addAll(hausaerzte == null ? Collections.<Kontakt>emptySet() : hausaerzte);
		Set<Kontakt> aerzte = info == null ? null : info.kontakte(Kontakt.Art.ARZT);
		allArzte.addAll(aerzte == null ? Collections.<Kontakt>emptySet() : aerzte);

		return allArzte;
	}
}
