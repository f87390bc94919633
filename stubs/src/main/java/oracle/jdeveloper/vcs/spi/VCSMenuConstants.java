/* Stand-in for the IDE platform's versioning API: the names its menus and actions share. */
package oracle.jdeveloper.vcs.spi;

public interface VCSMenuConstants {
  /** The category of the versioning actions (in the shortcut keys' list). */
  String ACTION_CATEGORY_VERSIONING = "Versioning";
}
