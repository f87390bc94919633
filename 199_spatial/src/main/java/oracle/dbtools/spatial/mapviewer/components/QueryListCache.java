/*
 * Keeps one table from query titles to QueryObject records, reached through getInstance, which
 * builds the table on its first call. Every addQuery overload makes a QueryObject from its
 * arguments and stores it under the title; an empty or null title is refused with a console
 * warning instead. Lookups, removal and the console dump all read this same table.
 */
package oracle.dbtools.spatial.mapviewer.components;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A cache representation of the query objects displayed in the sql history window.
 * <p>
 * This is a singleton map implementation that holds primarily unique query names, and their
 * associated <code>QueryObject</code> instances.
 *
 */
public class QueryListCache {

  /**
   * Created in the private constructor, so it stays null until getInstance has run once; Hashtable
   * also rejects null keys, so getQuery or containsKey with a null title throws.
   */
  private static Hashtable<String, QueryObject> cache = null;
  private static QueryListCache qlc;

  private QueryListCache() {
    cache = new Hashtable<String, QueryObject>();
  }

  public static QueryListCache getInstance() {

    if (qlc == null) {
      qlc = new QueryListCache();
    }
    return qlc;
  }

  public void addQuery(String strQueryTitle, String strQueryText) {
    if (strQueryTitle != null && strQueryTitle.length() > 0) {
      QueryObject qo = new QueryObject(strQueryText);
      // A second add with the same title overwrites the earlier record, e.g. adding "Roads" twice
      // keeps only the second query text.
      cache.put(strQueryTitle, qo);
    }
    else {
      System.out.println("QueryListCache.addQueryToCache. WARNING: Unable to add a queryTitle; it is not valid.");
    }
  }

  public void addQuery(String strQueryTitle, String strQueryText, Color lineColor, Color fillColor) {
    if (strQueryTitle != null && strQueryTitle.length() > 0) {
      QueryObject qo = new QueryObject(strQueryText, lineColor, fillColor);
      cache.put(strQueryTitle, qo);
    }
    else {
      System.out.println("QueryListCache.addQueryToCache. WARNING: Unable to add a queryTitle; it is not valid.");
    }
  }

  public void addQuery(String strQueryTitle, String strQueryText, Color lineColor, Color fillColor,
      String annotatedColumn) {
    if (strQueryTitle != null && strQueryTitle.length() > 0) {
      QueryObject qo = new QueryObject(strQueryText, lineColor, fillColor, annotatedColumn);
      cache.put(strQueryTitle, qo);
    }
    else {
      System.out.println("QueryListCache.addQueryToCache. WARNING: Unable to add a queryTitle; it is not valid.");
    }
  }

  public void addQuery(String strQueryTitle, String strQueryText, Color lineColor, Color fillColor,
      String annotatedColumn, int layerNumber) {
    if (strQueryTitle != null && strQueryTitle.length() > 0) {
      QueryObject qo = new QueryObject(strQueryText, lineColor, fillColor, annotatedColumn, layerNumber);
      cache.put(strQueryTitle, qo);
    }
    else {
      System.out.println("QueryListCache.addQueryToCache. WARNING: Unable to add a queryTitle; it is not valid.");
    }
  }

  /**
   * Removing a title that is not in the table does nothing; only a null or empty title reaches the
   * warning branch.
   */
  public void removeQuery(String strQueryTitle) {
    if (strQueryTitle != null && strQueryTitle.length() > 0) {
      cache.remove(strQueryTitle);
    }
    else {
      System.out.println("QueryListCache.addQueryToCache. WARNING: Unable to remove a queryTitle; it is not valid.");
    }
  }

  public QueryObject getQuery(String strQueryTitle) {
    return cache.get(strQueryTitle);
  }

  public boolean containsKey(String strQueryTitle) {
    return cache.containsKey(strQueryTitle);
  }

  public void showCache() {
    System.out.println("** Query Cache (Begin)====================================");
    Set s = cache.keySet();
    Object[] query = s.toArray();
    Vector v = new Vector();
    // Walks the key set a second time; the table is not changed between the two passes, so the
    // values come out in the same order as the keys in query, and index i pairs each title with
    // its own record.
    for (String key : (Set<String>) s) {
      v.add(this.getQuery(key));
    }
    QueryObject[] oQueryArray = new QueryObject[v.size()];
    v.copyInto(oQueryArray);
    for (int i = 0; i < query.length; i++) {
      System.out.println("(" + i + ") <" + (String) query[i] + "> <" + oQueryArray[i].toString() + ">");
    }
    System.out.println("** Query Cache (End)====================================");
  }

}
