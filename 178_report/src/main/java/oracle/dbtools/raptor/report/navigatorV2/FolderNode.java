package oracle.dbtools.raptor.report.navigatorV2;

import java.net.URL;
import java.util.Iterator;

import javax.swing.Icon;

import oracle.dbtools.raptor.report.addin.RepNav;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;

/**
 * A folder of the reports tree: holds folders and reports; written back as a {@code <folder>}
 * element.
 */
public class FolderNode extends DefaultContainer {
  private Folder _folder;
  private boolean _temp;
  private boolean _editable;

  /** For NodeFactory: the URL and folder are set afterwards. */
  public FolderNode() {
  }

  public FolderNode(URL url, Folder folder) {
    super(url);
    _folder = folder;
  }

  public Folder getFolder() {
    return _folder;
  }

  public void setFolder(Folder folder) {
    _folder = folder;
  }

  /** True while the folder is only a placeholder made for a path, not yet read from its element. */
  public boolean isTemp() {
    return _temp;
  }

  public void setTemp(boolean temp) {
    _temp = temp;
  }

  public boolean isEditable() {
    return _editable;
  }

  public void setEditable(boolean editable) {
    _editable = editable;
  }

  /** Sets editable on this folder and everything under it. */
  public void setEditableRecursive(boolean editable) {
    setEditable(editable);
    for (Iterator it = getChildren(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof FolderNode) {
        ((FolderNode) o).setEditableRecursive(editable);
      } else if (o instanceof ReportNode) {
        ((ReportNode) o).setEditable(editable);
      }
    }
  }

  /** A deep copy at url: the children are copied under it. */
  public FolderNode clone(URL url) {
    FolderNode copy = new FolderNode(url, new Folder(_folder.getName(), _folder.getDescription()));
    copy.getFolder().settooltip(_folder.gettooltip());
    copy.setEditable(_editable);
    for (Iterator it = getChildren(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof FolderNode) {
        FolderNode f = (FolderNode) o;
        copy.add(f.clone(oracle.ide.net.URLFactory.newURL(url, f.getShortLabel())), false);
      } else if (o instanceof ReportNode) {
        ReportNode r = (ReportNode) o;
        copy.add(r.clone(oracle.ide.net.URLFactory.newURL(url, r.getShortLabel())), false);
      }
    }
    return copy;
  }

  /** The folder as a {@code <folder>} element holding its folders and reports. */
  public String toXML(int indent) {
    String pad = "  ".repeat(indent);
    StringBuilder sb = new StringBuilder();
    sb.append(pad).append("<folder>\n");
    sb.append(pad).append("  <name><![CDATA[").append(String.valueOf(_folder.getName()).replace("]]>", "]]]]><![CDATA[>")).append("]]></name>\n");
    if (_folder.getDescription() != null) {
      sb.append(pad).append("  <description><![CDATA[").append(_folder.getDescription().replace("]]>", "]]]]><![CDATA[>")).append("]]></description>\n");
    }
    if (_folder.gettooltip() != null) {
      sb.append(pad).append("  <tooltip><![CDATA[").append(_folder.gettooltip().replace("]]>", "]]]]><![CDATA[>")).append("]]></tooltip>\n");
    }
    for (Iterator it = getChildren(); it.hasNext();) {
      Element e = (Element) it.next();
      if (e instanceof FolderNode) {
        sb.append(((FolderNode) e).toXML(indent + 1));
      } else if (e instanceof ReportNode) {
        sb.append(((ReportNode) e).getReport().toXML(indent + 1));
      }
    }
    sb.append(pad).append("</folder>\n");
    return sb.toString();
  }

  @Override
  public String getShortLabel() {
    return _folder != null && _folder.getName() != null ? _folder.getName() : super.getShortLabel();
  }

  @Override
  public String getToolTipText() {
    return _folder != null ? _folder.gettooltip() : super.getToolTipText(); // the Edit Folder dialog shows it as the folder's tooltip
  }

  @Override
  public Icon getIcon() {
    return RepNav.getIcon(RepNav.REPORT_FOLDER_ICON);
  }

  @Override
  public String toString() {
    return getShortLabel();
  }
}
