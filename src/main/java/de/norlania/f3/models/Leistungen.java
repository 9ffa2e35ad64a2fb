/*
 * Holds an ordered Vector of Leistung entries and offers list operations on it. When counts are
 * merged (vereinigen) or subtracted (abziehen), entries are matched by id plus uhrzeit. enthält,
 * getIndex and removeLeistungWithId match by id alone. mitKommentaren pairs each entry with a
 * LeistungsKommentar fetched through the app core. equals and hashCode both derive from the
 * Vector's contents.
 */
package de.norlania.f3.models;

import android.util.Pair;

import app.util.TextFormat;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.cupboard.LeistungsKommentar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Additionally contains some useful methods for dealing with a lot of "Leistung" objects in contrast
 * to a Vector<Leistung>.
 */
public final class Leistungen implements Iterable<Leistung>, Serializable
{
	private static final long serialVersionUID = -2953636377833890902L;
	
	/**
	 * Keeps insertion order; merging and subtracting put the changed entry back at its own index,
	 * so the positions of the other entries stay the same.
	 */
	private final Vector<Leistung> m_leistungen;

	public Leistungen()
	{
		m_leistungen = new Vector<Leistung>();
	}
	
	public Leistungen(Collection<Leistung> collection)
	{
		m_leistungen = new Vector<Leistung>(collection);
	}
	
	/**
	 * Lowers the count of the first entry with the same id and uhrzeit. For example, a stored
	 * anzahl of 5 minus 2 puts kopieren(3) back at the same index, while minus 5 or more leaves
	 * the entry removed. Without a match nothing changes.
	 */
	public void abziehen(Leistung l)
	{
		for (int i = 0; i < m_leistungen.size(); i++)
		{
			Leistung l2 = getLeistung(i);
			if (l.id.equals(l2.id) && l.uhrzeit == l2.uhrzeit)
			{
				int neuAnzahl = l2.anzahl - l.anzahl;
				Leistung neuL = l2.kopieren(neuAnzahl);
				removeLeistung(i);
				if (neuAnzahl > 0)
				{
					m_leistungen.insertElementAt(neuL, i);
				}
				return;
			}
		}
	}
	
	public void add(Leistung l)
	{
		m_leistungen.addElement(l);
	}
	
	public boolean enthält(Leistung l)
	{
		for (Leistung l2 : m_leistungen)
		{
			if (l2.id.equals(l.id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o.getClass() == Leistungen.class)
		{
			return this.m_leistungen.equals((((Leistungen) o).m_leistungen));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Finds the first entry with this id, then returns its position through indexOf, which
	 * searches by the Vector's element equality rather than by id.
	 */
	public int getIndex(Leistung l)
	{
		for (Leistung leistung : m_leistungen)
		{
			if (leistung.id.equals(l.id))
			{
				return m_leistungen.indexOf(leistung);
			}
		}
		
		return -1;
	}
	
	public Leistung getLeistung(int i)
	{
		return m_leistungen.elementAt(i);
	}
	
	@Override
	public int hashCode()
	{
		return 527 + (m_leistungen == null ? 0 : m_leistungen.hashCode());
	}
	
	public boolean isEmpty()
	{
		return m_leistungen.isEmpty();
	}
	
	public Iterator<Leistung> iterator()
	{
		return m_leistungen.iterator();
	}
	

    /**
     * In a release build every entry is paired with null. In a beta build, an uninitialized core
     * or a null tid yields an empty list instead. Otherwise each entry gets the first comment
     * whose lid matches its id, or null if none does.
     */
    public ArrayList<Pair<Leistung, LeistungsKommentar>> mitKommentaren(BackendId tid)
	{
	    ArrayList<Pair<Leistung, LeistungsKommentar>> liste = new ArrayList<>();
	    
	    // Kommentare zu Leistungen werden keine angezeigt, wenn wir ein "Release" bauen
	    if (!NorlaniaApp.isBetaBuild()) {
	        for (Leistung l : m_leistungen) {
	            liste.add(new Pair<>(l, null));
	        }
	        
	        return liste;
	    }
	    
	    if (!NorlaniaApp.getInstance().isCoreInitialized() || tid == null) {
	        return liste;
	    }
	    
	    List<LeistungsKommentar> leistungsKommentare = 
            NorlaniaApp.getInstance().getCore().getMessageFactory().listLeistungsKommentare(tid);
	    
	    
	    for (Leistung l : m_leistungen) {
	        LeistungsKommentar kommentar = null;
	        for (LeistungsKommentar kommKandidat : leistungsKommentare) {
	            if (kommKandidat.getLid() != null && kommKandidat.getLid().get().equals(l.id)) {
	                kommentar = kommKandidat;
	                break;
	            }
	        }
        
	        liste.add(new Pair<>(l, kommentar));
        }
	    
		return liste;
	}
	
	public void removeLeistung(int i)
	{
		m_leistungen.removeElementAt(i);
	}
	
	/**
	 * Removes only the first entry with this id; the loop stops right after the removal.
	 */
	public void removeLeistungWithId(String leistungId){
		for (Leistung l : m_leistungen) {
			if(l.id.equals(leistungId)){
				m_leistungen.remove(l);
				break;
			}
		}
	}

	public void replaceLeistung(int i, Leistung l)
	{
		m_leistungen.setElementAt(l, i);
	}

	public int size()
	{
		return m_leistungen.size();
	}
	
	@Override
	public String toString()
	{
		return "[Leistungen: {lst}" + TextFormat.vectorToString(m_leistungen) + "]";
	}

	/**
	 * Adds l's count to the first entry with the same id and uhrzeit. For example, 2 plus 3 gives
	 * kopieren(5) at that index. Without a match, l.kopieren() is appended at the end.
	 */
	public void vereinigen(Leistung l)
	{
		boolean zusammengefasst = false;
		
		for (int i = 0; !zusammengefasst && (i < size()); i++)
		{
			Leistung l2  = getLeistung(i);
			
			if (l.id.equals(l2.id) && l.uhrzeit == l2.uhrzeit)
			{
				Leistung neuL = l2.kopieren(l2.anzahl + l.anzahl);
				removeLeistung(i);
				m_leistungen.insertElementAt(neuL, i);
				zusammengefasst = true;
			}
		}
		
		if (!zusammengefasst)
		{
			add(l.kopieren());
		}
	}

	/**
	 * Merges each entry of l in turn, so repeated id and uhrzeit pairs inside l also end up in one
	 * entry; a null argument is ignored.
	 */
	public void vereinigen(Leistungen l)
	{
		if (l == null)
		{
			return;
		}
		
		for (int i = 0; i < l.size(); i++)
		{
			vereinigen(l.getLeistung(i));
		}
	}
}
