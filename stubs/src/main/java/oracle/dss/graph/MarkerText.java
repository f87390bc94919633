/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) text of the data
   values: their number formats, by index (0 formats the values the graph shows). */
package oracle.dss.graph;

import java.util.HashMap;
import java.util.Map;

import oracle.dss.util.format.BaseViewFormat;

public class MarkerText {
  private final Map<Integer, BaseViewFormat> formats = new HashMap<Integer, BaseViewFormat>();

  public BaseViewFormat getViewFormat(int index) {
    return formats.computeIfAbsent(index, i -> new BaseViewFormat());
  }
}
