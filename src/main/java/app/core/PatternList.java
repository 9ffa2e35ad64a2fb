/*
 * Vector of Pattern that resolves patterns containing an "@id" reference by trying each id listed
 * for that reference.
 */
package app.core;

import java.util.Vector;

class PatternList extends Vector<Pattern> {

  private Pattern findMatching(String id) {
    for (int i = 0; i < size(); i++) {
      Pattern pattern = elementAt(i);
      if (pattern.matches(id)) {
        return pattern;
      }
    }
    return null;
  }

  boolean matchPattern(String actual, String pattern, String[] wildcards) {
    if (!WildcardMatcher.matchWildcard(pattern, "*@* *", wildcards)) {
      return WildcardMatcher.matchWildcard(actual, pattern, wildcards);
    } else {
      String patternPre = wildcards[0];
      String patternId = wildcards[1];
      String patternPost = " " + wildcards[2];
      Vector<String> ids = findMatching(patternId);
      if (ids == null) {
        return false;
      } else {
        for (int i = 0; i < ids.size(); i++) {
          if (WildcardMatcher.matchWildcard(actual, patternPre + ids.elementAt(i) + patternPost, wildcards)) {
            int idx = WildcardMatcher.countChar(patternPre, '*');
            System.arraycopy(wildcards, idx, wildcards, idx + 1, wildcards.length - 2 + 1 - idx);
            wildcards[idx] = ids.elementAt(i);
            return true;
          }
        }
        return false;
      }
    }
  }
}
