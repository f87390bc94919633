/*
 * A navigator folder for one object type on one connection. Its type name, labels, icon and path
 * all come from the OnsdObjectType given to setObjectType, which must be set before any of them is
 * read because each call dereferences it; the connection name is stored separately and only
 * returned.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.ObjectTypeFolder;
import oracle.ide.model.DefaultContainer;

public class OnsdFolder extends DefaultContainer implements ObjectTypeFolder {
    private String m_cName;
    private OnsdObjectType m_type;

    public OnsdFolder(URL url) {
        setURL(url);
    }

    void setObjectType(OnsdObjectType type) {
        m_type = type;
    }

    OnsdObjectType getObjectType() {
        return m_type;
    }

    @Override
    public void setURL(URL url) {
        super.setURL(url);
    }

    public void setConnectionName(String cName) {
        m_cName = cName;
    }

    public String getTypeName() {
        return m_type.getType();
    }

    public String getShortLabel() {
        return m_type.getLabel();
    }

    /**
     * The long label is the same as the short one: the type's resolved label.
     */
    public String getLongLabel() {
        return getShortLabel();
    }
    
    public String getConnectionName() {
        return m_cName;
    }

    public Icon getIcon() {
        return m_type.getFolderIcon();
    }

    public String getPath()
    {
      return m_type.getPath();
    }

    public String getFolderType()
    {
      return getTypeName();
    }
}
