/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) drawing surface of
   a graph on the desktop: the component the graph draws on, whose mouse events are the graph's. */
package oracle.dss.graph.pfj;

import javax.swing.JComponent;

public class ThickPFJ extends JComponent {
  private static final long serialVersionUID = 1L;
}
