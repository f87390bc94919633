/* Stand-in for the IDE platform's Debugger: holds the smart data and tooltip providers the
   extensions add; the host debugs nothing itself. */
package oracle.ide.runner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Debugger {
  private static final Debugger INSTANCE = new Debugger();
  private final List<SmartDataProvider> smart = new CopyOnWriteArrayList<>();
  private final List<ToolTipExpressionProvider> tips = new CopyOnWriteArrayList<>();

  public static Debugger getDebugger() {
    return INSTANCE;
  }

  public void addSmartDataProvider(SmartDataProvider p) {
    smart.add(p);
  }

  public void addToolTipExpressionProvider(ToolTipExpressionProvider p) {
    tips.add(p);
  }

  public List<SmartDataProvider> getSmartDataProviders() {
    return smart;
  }

  public List<ToolTipExpressionProvider> getToolTipExpressionProviders() {
    return tips;
  }
}
