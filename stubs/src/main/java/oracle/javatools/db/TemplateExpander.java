/* Stand-in for the IDE platform's TemplateExpander: objects made from a named template. The
   stand-in has no templates, so no object is pending one. */
package oracle.javatools.db;

public final class TemplateExpander {
  private TemplateExpander() {
  }

  public static boolean isPendingObject(DBObject object) {
    return false;
  }

  public static String getTemplateObjectName(DBObject object) {
    return null;
  }
}
