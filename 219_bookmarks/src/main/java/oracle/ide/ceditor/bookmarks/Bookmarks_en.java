/*
 * Supplies the English bundle by inheriting everything from Bookmarks.
 */
package oracle.ide.ceditor.bookmarks;

public class Bookmarks_en extends Bookmarks { }
