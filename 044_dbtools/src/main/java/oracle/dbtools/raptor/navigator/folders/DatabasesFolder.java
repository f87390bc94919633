package oracle.dbtools.raptor.navigator.folders;

import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;

/**
 * A named folder of connections under the connections navigator's Databases node. Adding or
 * removing a connection tells no one: the Databases row moves the connections' rows itself.
 */
public class DatabasesFolder extends DefaultContainer {
    private String m_name;

    public DatabasesFolder(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Override
    public boolean add(Element e) {
        return !containsChild(e) && add(e, false);
    }

    @Override
    public boolean remove(Element e) {
        return remove(e, false);
    }

    @Override
    public String getShortLabel() {
        return m_name;
    }

    @Override
    public String getLongLabel() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
