package oracle.dbtools.raptor.report.navigatorV2;

import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;

/**
 * A folder of the reports tree: its name and description, given or read from a
 * {@code <folder>} element ({@code <name>}, {@code <description>}).
 */
public class Folder implements Cloneable {
  private String _name;
  private String _description;
  private String _tooltip;

  public Folder(String name, String description) {
    _name = name;
    _description = description;
  }

  /** The folder of a {@code <folder>} element; texts are translated through xliff when given. */
  public Folder(Node n, XLIFFHelper xliff) {
    this(text(XMLHelper.getNodeValue(n, "name"), xliff), text(XMLHelper.getNodeValue(n, "description"), xliff));
    _tooltip = text(XMLHelper.getNodeValue(n, "tooltip"), xliff);
  }

  private static String text(String s, XLIFFHelper xliff) {
    return s == null || xliff == null ? s : xliff.getTranslation(s);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String gettooltip() {
    return _tooltip;
  }

  public void settooltip(String tooltip) {
    _tooltip = tooltip;
  }

  @Override
  public String toString() {
    return _name;
  }
}
