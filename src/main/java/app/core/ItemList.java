package app.core;

import java.util.Vector;

/**
 * Eine Liste von ListItem-Elementen. Diese Klasse erbt von java.util.Vector und bietet noch
 * ein paar Methoden zum bequemen Hinzufügen von Elementen.
 */
@SuppressWarnings("serial")
class ItemList extends Vector<ListItem> {

  /**
   * Fügt der Liste ein Element hinzu.
   * @param label Der Text des Elements.
   * @param priority Die Priorität des Elements.
   */
  public void addItem(String label, int priority, RotatorList handler) {
    addElement(new ListItem(label, priority, handler));
  }


  /** Füllt die Queue mit den Elementen zu den durch Leerzeichen getrennten Texten. */
  void fillQueue(ItemQueue queue, String texte) {
    // Cleared first, so the queue reflects only this string.
    queue.clear();
    String rest = texte.trim();
    
    String merker[] = new String[2];
    
    // Each round takes the first word and continues with the rest. Words without a matching item
    // are ignored. Example: "a b c" handles a and b in the loop and c after it.
    while (WildcardMatcher.matchWildcard(rest, "* *", merker)) {
      ListItem item = findByText(merker[0]);      
      if (item != null) {
    	queue.insertSorted(item);
      }
      rest = merker[1];
    }
    
    ListItem item = findByText(rest);      
    if (item != null) {
  	  queue.insertSorted(item);
    }
  }


  /** Findet ein Element mit dem gesuchten Text. */
  ListItem findByText(String text) {
    for (int i = 0; i < size(); i++) {
      ListItem item = elementAt(i);
      // text must not be null. With duplicate texts the first item wins.
      if (text.equals(item.getText())) return item;
    }
    return null;
  }   
}
