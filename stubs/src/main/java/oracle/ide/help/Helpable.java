/* Stand-in for the IDE platform's Helpable: a component that names its help topic. */
package oracle.ide.help;

public interface Helpable {
  HelpInfo getHelpInfo();
}
