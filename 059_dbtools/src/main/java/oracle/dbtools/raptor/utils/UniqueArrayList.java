/*
 * Makes list entries unique in place by appending a delimiter and a counter to repeats, and can
 * also drop repeats. Each alias method walks the list from the end. For a value that occurs k
 * times, it renames the last k-1 occurrences, and the first occurrence keeps its text. When a
 * generated name is already taken, the delimiter is doubled until the name is free.
 */
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @Description : Convert duplicates to unique by attaching alias numbers
*/

public class UniqueArrayList {


  public static  ArrayList aliasWithDelim(ArrayList arr, java.lang.String delim) 
  {
    if (delim == null || delim.equals("")) {
      delim = "_";
    }
    AliasedName temp;
    int i=0;
      // Entries must be AliasedName; each renamed position receives a clone that carries the new
      // alias while its original text stays.
      for (int n = arr.size() - 1; n >= 0; n--) {
        i=n;
      temp = (AliasedName) arr.get(i);
      for (int j = Collections.frequency(arr, temp) - 1; j >= 1; j--) {
        int t = arr.lastIndexOf(temp); // position of duplicate
        java.lang.String appender = delim;
        java.lang.String attempt = ((AliasedName)arr.get(t)).getOriginal();
        attempt += appender + Integer.toString(j);
        boolean containsAttempt = true;

        while (containsAttempt) {

          if (arr.contains(new AliasedName(attempt)))  {

            // repeat the delimiter until the alias is unused
            appender += delim;
            attempt = arr.get(t) + appender + Integer.toString(j);

          } else {
            containsAttempt = false;
          }

        }
        // A clone is stored instead of changing temp, because the same object may sit at other
        // positions.
        try {
          AliasedName nm = temp.clone();
          nm.setAlias(attempt);
          arr.set(t, nm);
        } catch (CloneNotSupportedException e) {
        }
      }
    }
    return arr;
  }
  /**
   * @Description : Convert duplicates to unique by attaching alias numbers
   * @param arr : ArrayList<java.lang.String>
   * @param delim : java.lang.String
   */
  public static  ArrayList<java.lang.String> aliasStringWithDelim(ArrayList<java.lang.String> arr, java.lang.String delim) 
  {
    if (delim == null || delim.equals("")) {
      delim = "_";
    }
    java.lang.String temp;
    for (int i = arr.size() - 1; i >= 0; i--) {
      temp = arr.get(i);
      // Example: [A, A, A] gives j=2 at index 2, producing A_2, then j=1 at index 1, producing
      // A_1, so the result is [A, A_1, A_2].
      for (int j = Collections.frequency(arr, temp) - 1; j >= 1; j--) {
        int t = arr.lastIndexOf(temp); // position of duplicate
        java.lang.String appender = delim;
        java.lang.String attempt = arr.get(t);
        attempt += appender + Integer.toString(j);
        boolean containsAttempt = true;

        while (containsAttempt) {

          // Example: for [A, A, A_1], A_1 is taken, so the delimiter doubles and the list becomes
          // [A, A__1, A_1].
          if (arr.contains(attempt))  {

            // repeat the delimiter until the alias is unused
            appender += delim;
            attempt = arr.get(t);
            attempt += appender + Integer.toString(j);

          } else {
            containsAttempt = false;
          }

        }
        arr.set(t, attempt);
      }
    }
    return arr;
  }

  /**
   * @return arraylist with duplicate elements removed
   * @param arr lots of elements with duplicates
   */
  public static ArrayList<?> removeDuplicate(ArrayList<?> arr) 
  {
    Object temp;
    // remove(Object) drops the first match, so each value keeps its last occurrence: [A, B, A]
    // becomes [B, A].
    for (int i = 0; i < arr.size(); i++) {
      temp = arr.get(i);
      int initialCount = Collections.frequency(arr, temp);//number of duplicates
      for (int j = 1; j < initialCount; j++) {
        arr.remove(temp);//remove the duplicate
      }
    }
    return arr;
  }

    /**
     * Demonstration that prints four A entries and a D before and after aliasing.
     */
    public static void main(java.lang.String[] args) {
    java.lang.String attempt = "A";

    ArrayList a = new ArrayList();
    a.add( new AliasedName(attempt));
    a.add(new AliasedName(attempt));
    a.add(new AliasedName(attempt));
    a.add(new AliasedName(attempt));
    a.add(new AliasedName("D"));

    ArrayList<java.lang.String> stringList = new ArrayList<java.lang.String>();
    for(Object obj:a)
    {
      AliasedName an = (AliasedName)obj;
      stringList.add(an.getOriginal());
    }

    System.out.println( "Before declaring unique:" + stringList);
    a = aliasWithDelim(a, "_");
    System.out.println( "after aliasWithDelim: " + a);
   }
}
