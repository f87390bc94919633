/*
 * Input node for the start page editor, using the START_PAGE_LABEL resource as both its short and
 * long label and the ORACLE_ICON resource as its icon.
 */
package oracle.dbtools.raptor.startpage;

import javax.swing.Icon;

import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.ide.model.TextNode;

/**
 * A TextNode to load everything from;  don't need all the details 
 */
@SuppressWarnings({ "oracle.jdeveloper.deprecation", "serial" })
public class StartPageNode extends TextNode {

  public String getShortLabel() {
    return RaptorExtrasResources.get("START_PAGE_LABEL");
  }

  @Override
  public String getLongLabel() {
    return getShortLabel();
  }

  @Override
  public Icon getIcon() {
    return RaptorExtrasResources.getIcon("ORACLE_ICON");
  }

}
