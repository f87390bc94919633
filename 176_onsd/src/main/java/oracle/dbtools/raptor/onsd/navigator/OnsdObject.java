/*
 * A navigator leaf for one named object of a connection. setURL parses both the connection name
 * and the object name out of the URL, while the type arrives separately through setOnsdObjectType;
 * labels come from the name and icons from the type. register adds the object's viewer tabs to
 * OnsdEditorUtils under its type name, at most once per instance.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.ObjectElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.oviewer.OnsdEditorUtils;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.util.Logger;
import oracle.ide.model.DefaultContainer;
import oracle.javatools.icons.OracleIcons;

public class OnsdObject extends DefaultContainer implements ObjectElement {
    private String m_name;
    private String m_cName;
    private OnsdObjectType m_type;
	private LinkedHashMap<String, OnsdViewerDetail> m_viewers;
	private boolean m_registered = false;

	public LinkedHashMap<String, OnsdViewerDetail> getViewers() {
		return m_viewers;
	}

	public void setViewers(LinkedHashMap<String, OnsdViewerDetail> viewers) {
		m_viewers = viewers;
	}

    public OnsdObject() {
    }

    public OnsdObject(URL url) {
        this();
        setURL(url);
    }

    /**
     * Joins the type path and the name, so /tables/ with T1 gives /tables/T1; the type must be set
     * first.
     */
    public String getDetailsPath() {
        return m_type.getPath() + m_name;
    }
       
    @Override
    public void setURL(URL url) {
        super.setURL(url);
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_name = DBURLFormatHelper.getName(url);
    }

    public void setConnectionName(String cName) {
        m_cName = cName;
    }

    public void setName(String name) {
        m_name = name;
    }

    void setOnsdObjectType(OnsdObjectType type) {
        m_type = type;
    }
    
    public String getName() {
        return m_name;
    }

    public String getTypeName() {
        return m_type.getType();
    }
    
    public String getConnectionName() {
        return m_cName;
    }
 
    public OnsdObjectType getObjectType() {
        return m_type;
    }
    
    public String getToolTipText() {
        return getLongLabel();
    }

    /**
     * Keeps the text after the last dot: a long label a.b.c gives c, a label with no dot is
     * returned whole, and null stays null.
     */
    public String getShortLabel() {
        String shortLabel = getLongLabel();
        if (shortLabel != null) {
            int cut = shortLabel.lastIndexOf('.');
            if (cut != -1) {
                shortLabel = shortLabel.substring(cut + 1);
            }
        }
        return shortLabel;
    }
    
    public String getLongLabel() {
        return m_name;
    }

    public Icon getIcon() {
        // Falls back to a generic icon when no type has been set.
        return (m_type != null) ? m_type.getNodeIcon() : OracleIcons.getIcon("unknownstatus.png");
    }

    public boolean mayHaveChildren() {
        return false;
    }

    /**
     * The flag is set before the loop, so a tab that fails is logged and skipped and is not
     * retried on a later call. Tabs follow the map's insertion order with falling ranks: the first
     * gets 10000, the second 9999, and so on. With no viewers nothing is added, but the object
     * still counts as registered.
     */
    public void register() {
        if (m_registered) return;
        // tabs are registered only once per object
        m_registered = true;
    	LinkedHashMap<String, OnsdViewerDetail> viewers = getViewers();
    	OnsdEditorUtils editutl = OnsdEditorUtils.getInstance();
    	String type = this.getTypeName();
    	float rank = 10000;
    	if (viewers != null) {
    		for (Map.Entry<String, OnsdViewerDetail> tab : viewers.entrySet()) {
    			try {
	    			OnsdViewerDetail detail = tab.getValue();
	    			editutl.addTab(tab.getKey(), type, null, detail.getDisplayAdapterClass(), rank--,detail.getUriString(),detail.getStyle()); 
		    	} catch (Exception e) {
		            Logger.severe(NavSelectionListener.class, e);
		        }
    		}
    	}
    }
    
}
