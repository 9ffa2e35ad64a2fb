package de.norlania.f3.models.cupboard;

import app.util.ValueUtils;

/**
 * Holds a key id, an active flag and a key as a hex string. Equality and hashing use all three.
 */
public class FirebaseKey extends BaseFieldsIdTimestamp {
	private long m_keyId;
	private boolean m_aktiv;
	private String m_keyhex;
	
	public FirebaseKey() {		
	}

	public FirebaseKey(long keyId, boolean aktiv, String keyhex) {
		super();
		m_keyId = keyId;
		m_aktiv= aktiv;
		m_keyhex = keyhex;
	}
	
	public static String fieldNameIstAktiv() {
		return "m_aktiv";
	}
	
	public static String fieldNameKeyId() {
		return "m_keyId";
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FirebaseKey)) return false;

        final FirebaseKey that = (FirebaseKey) o;

				// True only when keyId, keyhex (null-safe) and aktiv all match.
				return !((m_keyId != that.m_keyId)
						|| !ValueUtils.equalsNullSafe(m_keyhex, that.m_keyhex)
						|| (m_aktiv != that.m_aktiv));
    }

    @Override
    public int hashCode() {
        int result = 41;
			  result = 23 * result + (m_keyhex != null ? m_keyhex.hashCode(): 0);
			  // The cast keeps only the low 32 bits of keyId, so ids that differ only above bit 31
			  // hash the same.
			  result = 23 * result + (int)m_keyId;
			  // Adds 23 for an active key instead of multiplying, so the active and inactive
			  // versions of a key differ by exactly 23.
			  result = result + 23 * (m_aktiv ? 1:0);
        return result;
    }

    public long keyId() {
		return m_keyId;
	}

    public String keyhex() {
		return m_keyhex;
	}
	
	@Override
    public String toString() {
		return "[FirebaseKey keyid="+m_keyId+", keyhex="+m_keyhex+", aktiv="+m_aktiv+"]";
    }
}
