/*
 * Growable array of ListItems kept in descending priority order; ItemList.fillQueue clears it,
 * then inserts each match.
 */
package app.core;

class ItemQueue {
  private ListItem[] queue = new ListItem[20];

  private int size = 0;


  public ListItem getItem(int index) {
    if (index >= 0 && index < size) {
      return queue[index];      
    }
    return null;
  }


  int getSize() {
    return size;
  }


  void insertSorted(ListItem item) {
    if (item == null) return;
    if (size == queue.length) queue = java.util.Arrays.copyOf(queue, queue.length * 2);
    int index = size;

    // Strict > keeps equal priorities in insertion order: inserting a 5 into [7,5] gives [7,5,new
    // 5].
    while (index > 0 && item.getPriority() > (queue[index - 1]).getPriority()) {
      queue[index] = queue[index - 1];
      index--;
    }

    queue[index] = item;
    size++;            
 }

  
  public void clear() {
    size = 0;
  }
}
