/*
 * Describes one kind of navigator object: its type name, its path, and the resource keys for its
 * label and icons. Keys are turned into a label or icon only on first use and then cached. Label
 * lookups go through the bundle in getResource, and icon lookups go through XmlNavigatorUtils with
 * this object as the resource provider.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.xml.ResourceProvider;
import oracle.dbtools.raptor.navigator.db.xml.XmlNavigatorUtils;
import oracle.dbtools.util.Logger;

class OnsdObjectType implements ResourceProvider {
    private String m_type;
    private String m_path;
    private String m_label;
    private String m_folderIconKey;
    private String m_nodeIconKey;
    private String m_labelKey;

    private ResourceBundle m_bundle;
    private Icon m_folderIcon;
    private Icon m_nodeIcon;

    OnsdObjectType() {
    }

    /**
     * Sets up a type from its name alone: exactly TABLE gets the table label and icon keys, while
     * any other name serves as its own label key and gets the unknown-status icons. No path is set
     * here.
     */
    OnsdObjectType(String type) {
        setBundle(ResourceBundle.getBundle(OracleNavigatorResource.class.getName()));
        setType(type);
        if (type.equals("TABLE")) {
            setLabelKey("TABLE_LABEL");
            setFolderIconKey("TABLE_FOLDER_ICON");
            setNodeIconKey("OracleIcons.TABLE");
        } else {
            setLabelKey(type); // Unknown type is defaulted
            setFolderIconKey("OracleIcons.UNKNOWNSTATUS");
            setNodeIconKey("OracleIcons.UNKNOWNSTATUS");
        }
    }

    public void setFolderIconKey(String folderIconKey) {
        m_folderIconKey = folderIconKey;
    }

    public void setNodeIconKey(String nodeIconKey) {
        m_nodeIconKey = nodeIconKey;
    }

    public void setBundle(ResourceBundle bundle) {
        m_bundle = bundle;
    }

    public void setType(String type) {
        m_type = type;
    }

    public void setPath(String path)
    {
      m_path = path;
    }

    public void setLabelKey(String labelKey) {
        m_labelKey = labelKey;
    }
    
    public ResourceBundle getBundle() {
        return m_bundle;
    }

    public String getType() {
        return m_type;
    }

    public String getPath()
    {
      return m_path;
    }

    public String getLabel() {
        // the label key is resolved lazily on first use
        if (m_label == null && m_labelKey != null) {
            m_label = getResource(m_labelKey);
        }
        return m_label;
    }

    public Icon getFolderIcon() {
        // the icon key is resolved lazily on first use
        if (m_folderIcon == null && m_folderIconKey != null) {
            m_folderIcon = XmlNavigatorUtils.getIcon(m_folderIconKey, this); 
        }
        return m_folderIcon;
    }

    public Icon getNodeIcon() {
        // the icon key is resolved lazily on first use
        if (m_nodeIcon == null && m_nodeIconKey != null) {
            m_nodeIcon = XmlNavigatorUtils.getIcon(m_nodeIconKey, this); 
        }
        return m_nodeIcon;
    }

    /**
     * Returns the id itself when no bundle is set or the key is missing, so a type named WIDGET
     * with no bundle entry is labelled WIDGET; only the missing-key case is logged.
     */
    public String getResource(String id)
    {
        try
        {
            //
            // If no bundle is set, just return the id
            //
            if (m_bundle == null) return id;
            return m_bundle.getString(id);
        }
        catch (MissingResourceException e)
        {
            Logger.severe(OnsdObjectType.class, "No Value for key:" + id);
            return id; 
        }
    }

    public ClassLoader getDescriptorClassLoader() {
        return getClass().getClassLoader();
    }
 
}
