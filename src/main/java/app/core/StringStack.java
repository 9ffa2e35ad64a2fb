/*
 * Bounded buffer of 30 strings; pop returns the earliest pushed string, shifting the rest forward,
 * and push drops strings once the buffer is full.
 */
package app.core;

class StringStack {

  private String[] elements = new String[30];

  private int size = 0;
 
  
  public String pop() {
    if (size == 0) return null;
    
    String out = elements[0];
    System.arraycopy(elements, 1, elements, 0, size - 1);
    size--;
    
    return out;
  }

  
  public void push(String item) {
    if (size < elements.length) {
      elements[size++] = item;
    }
  }

}
