/*
 * Records the reason given for a service deviation on one Dienstauftrag and Tätigkeit. It also
 * records whether the customer was not found and an optional care report category.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

import app.util.Assertions;
import app.util.ValueUtils;

public class BegruendungLeistungsabweichung extends BaseFieldsIdTimestamp
{
	/**
	 * Sentinel meaning no care report category; it is also the value left by the no-arg
	 * constructor.
	 */
	public static final long KEIN_PFLEGEBERICHT = -1;
	private long m_pflegeberichtKategorie = KEIN_PFLEGEBERICHT;

	private BackendId m_dienstauftragID;
	private TaetigkeitsId m_tätigkeitsID;
	private String m_begründung;
	private boolean m_kundeNichtAngetroffen;

	public BegruendungLeistungsabweichung()
	{
	}

	/**
	 * Both IDs are asserted non-null, so only rows built by the no-arg constructor can hold null
	 * IDs.
	 */
	public BegruendungLeistungsabweichung(BackendId dienstauftragID, TaetigkeitsId tätigkeitsID, String begründung, boolean kundeNichtAngetroffen, long pflegeberichtKategorie)
	{
		Assertions.assertNotNull(dienstauftragID, "dienstauftragID == null");
		Assertions.assertNotNull(tätigkeitsID, "tätigkeitsID == null");

		m_dienstauftragID = dienstauftragID;
		m_tätigkeitsID = tätigkeitsID;
		m_begründung = ValueUtils.nullToEmpty(begründung);
		m_kundeNichtAngetroffen = kundeNichtAngetroffen;
		m_pflegeberichtKategorie = pflegeberichtKategorie;
	}

	public String begründung()
	{
		return m_begründung;
	}

	public BackendId dienstauftragID()
	{
		return m_dienstauftragID;
	}

	public boolean kundeNichtAngetroffen()
	{
		return m_kundeNichtAngetroffen;
	}

	public long pflegeberichtKategorie() { return m_pflegeberichtKategorie; }

	public TaetigkeitsId tätigkeitsID()
	{
		return m_tätigkeitsID;
	}
}
