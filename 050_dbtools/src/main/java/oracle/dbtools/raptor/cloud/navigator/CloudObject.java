package oracle.dbtools.raptor.cloud.navigator;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.cloud.CloudEditorUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.model.DefaultContainer;

/**
 * An object a cloud service lists under a folder of its connection; its viewer tabs (name to
 * detail) are read from the service. The connection name and object name come from the URL.
 */
public class CloudObject extends DefaultContainer {
    private String m_name;
    private String m_cName;
    private String m_type;
    private LinkedHashMap<String, CloudViewerDetail> m_viewers;
    private boolean m_registered = false;

    public CloudObject(URL url) {
        setURL(url);
        m_cName = DBURLFormatHelper.getConnectionName(url);
        m_name = DBURLFormatHelper.getName(url);
    }

    public LinkedHashMap<String, CloudViewerDetail> getViewers() {
        return m_viewers;
    }

    public void setViewers(LinkedHashMap<String, CloudViewerDetail> viewers) {
        m_viewers = viewers;
    }

    public void setConnectionName(String cName) {
        m_cName = cName;
    }

    public void setObjectType(String type) {
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public String getConnectionName() {
        return m_cName;
    }

    public String getObjectType() {
        return m_type;
    }

    public String getShortLabel() {
        return m_name;
    }

    public boolean mayHaveChildren() {
        return false;
    }

    /**
     * Registers an editor tab for each viewer of the object's type, once, with falling weights in
     * the viewers' order.
     */
    public void register() {
        if (m_registered) return;
        m_registered = true;
        float rank = 10000;
        if (m_viewers != null) {
            for (Map.Entry<String, CloudViewerDetail> tab : m_viewers.entrySet()) {
                try {
                    CloudViewerDetail detail = tab.getValue();
                    CloudEditorUtils.getInstance().addTab(tab.getKey(), m_type, null, rank--, detail.getUriString(), detail.getStyle());
                } catch (Exception e) {
                    Logger.severe(CloudObject.class, e);
                }
            }
        }
    }
}
