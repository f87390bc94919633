/* Stand-in for the IDE platform's info tip styles: how an info tip is drawn (one style here). */
package oracle.javatools.ui.infotip;

public enum InfoTipStyles {
  DEFAULT
}
