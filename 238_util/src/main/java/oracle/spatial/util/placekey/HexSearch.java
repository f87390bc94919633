/*
 * Package-visible holder of two zero-initialized counters and three empty Long sets, with no
 * methods.
 */
package oracle.spatial.util.placekey;

import java.util.HashSet;

public class HexSearch {
  int numSearchedHexes = 0;
  int numFoundHexes = 0;
  HashSet<Long> search = new HashSet<>();
  HashSet<Long> found = new HashSet<>();
  HashSet<Long> out = new HashSet<>();
}
