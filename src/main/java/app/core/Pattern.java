package app.core;

import java.util.Vector;

/**
 * One group of words that stand for each other (an Eliza "synon:" line); matches tells whether a
 * word belongs to the group.
 */
class Pattern extends Vector<String> {

  boolean matches(String id) {
    for (int i = 0; i < size(); i++) {
      if (elementAt(i).equals(id)) {
        return true;
      }
    }
    return false;
  }
}
