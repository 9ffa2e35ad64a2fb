/*
 * Carries the result of a Dienstauftrag request on top of the status and message recipients held
 * by AntwortStatus. The three assignment constructors pass status 0 along with the assignment
 * data. The int constructor carries only a status code. The DienstauftragGesperrtInfo constructor
 * fixes the status at 3 and keeps the lock info. getPreview and getSperrinfo assert the matching
 * inherited state before returning.
 */
package de.norlania.f3.models;

import app.util.Assertions;

import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;

public class Dienstauftrag2 extends AntwortStatus{
	public Mitarbeiter mitarbeiter;
	public Mitternacht mitternacht;
	/**
	 * Never null: the status-only constructors keep this empty array, and the full constructor
	 * replaces a null argument with a new empty one.
	 */
	private FirebaseKey[] keys = new FirebaseKey[0];
	private String reference;
	private Vorschau preview;
	public final boolean flag;
	public final String label;
	private DienstauftragGesperrtInfo sperrinfo;
	
	public Dienstauftrag2(Vorschau vorschau, Nachrichtenempfaenger[] nachrichten) {
		this(null, false, Mitternacht.LEER, null, null, vorschau, nachrichten, null);
	}

	public Dienstauftrag2(Mitarbeiter mitarbeiter, Vorschau vorschau, Nachrichtenempfaenger[] nachrichten) {
		this(mitarbeiter, false, Mitternacht.LEER, null, null, vorschau, nachrichten, null);
	}

	public Dienstauftrag2(Mitarbeiter mitarbeiter, boolean flag, Mitternacht mitternacht,
						  String reference, FirebaseKey[] keys, Vorschau preview, Nachrichtenempfaenger[] nachrichtenempfaenger, String label) {
		super(0, nachrichtenempfaenger);
		this.mitarbeiter = mitarbeiter;
		this.mitternacht = mitternacht;
		this.reference = reference;
		this.keys = keys == null ? new FirebaseKey[0] : keys;
		this.preview = preview;
		this.flag = flag;
		this.label = label;
	}

	/**
	 * Leaves mitarbeiter, mitternacht, reference, preview and sperrinfo null, whereas the
	 * convenience constructors set mitternacht to Mitternacht.LEER.
	 */
	public Dienstauftrag2(int status, Nachrichtenempfaenger[] nachrichtenempfaenger) {
		super(status, nachrichtenempfaenger);
		this.flag = false;
		this.label = null;
	}

	public Dienstauftrag2(DienstauftragGesperrtInfo info, Nachrichtenempfaenger[] nachrichtenempfaenger) {
		super(3, nachrichtenempfaenger);
		this.sperrinfo = info;
		this.flag = false;
		this.label = null;
	}

	public FirebaseKey[] getKeys(){
		return keys;
	}
	
	public String getReference(){
		return this.reference;
	}
	
	public Vorschau getPreview() {
		Assertions.assertTrue(istAutorisiert(), "Preview nur nach erfolgreicher Authorisierung auslesbar.");
		return preview;
	}

	@Override
	public DienstauftragGesperrtInfo getSperrinfo() {
		Assertions.assertTrue(istGesperrt(), "Sperrinfo nur bei gesperrtem Dienstauftrag.");
		return this.sperrinfo;
	}
}
