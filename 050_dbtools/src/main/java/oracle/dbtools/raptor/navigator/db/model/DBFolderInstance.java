package oracle.dbtools.raptor.navigator.db.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;

/**
 * The contents of a navigator folder of database objects: each object the folder lists, with its
 * name ({@code NAME}).
 */
public class DBFolderInstance {
    private final DefaultContainer m_folder;

    public DBFolderInstance(DefaultContainer folder) {
        m_folder = folder;
    }

    /** Opens the folder when it is not open yet and lists its objects. */
    public List<DBChildInstance> listChildren() throws IOException {
        if (!m_folder.isOpen()) {
            m_folder.open();
        }
        List<DBChildInstance> children = new ArrayList<DBChildInstance>();
        for (Iterator<?> it = m_folder.getChildren(); it != null && it.hasNext();) {
            Element child = (Element) it.next();
            children.add(new DBObjectInstance(Collections.singletonMap("NAME", child.getShortLabel())));
        }
        return children;
    }
}
