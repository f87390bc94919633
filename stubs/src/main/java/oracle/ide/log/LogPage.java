/* Stand-in for the IDE platform's LogPage: one page of the Log window. */
package oracle.ide.log;

public interface LogPage {
  String getTitle();

  void show();
}
