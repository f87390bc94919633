/*
 * Root folder element of the Files node. It carries the content set that FilesRootFilter reads its
 * directory roots from, takes its icon and short label from resources, and forwards observer
 * attach, detach and notify calls to its own IdeSubject.
 */
package oracle.dbtools.raptor.filenav;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.model.ContentSet;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

class FilesRootFolder extends DefaultFolder implements Subject {
    /**
     * Each folder has its own observer list, so its notifications reach only the observers
     * attached to it.
     */
    private IdeSubject m_subject = new IdeSubject();
    private ContentSet m_content;

    FilesRootFolder(ContentSet content) {
        m_content = content;
    }

    ContentSet getContentSet() {
        return m_content;
    }

    public Icon getIcon() {
        return RaptorImagesArb.getIcon("FILES");
    }

    public String getLongLabel() {
        return super.getLongLabel();
    }

    public String getShortLabel() {
        return FileNavigatorResources.getString(FileNavigatorResources.ROOT_NAME);
    }

    public String getToolTipText() {
        return super.getToolTipText();
    }

    public void attach(Observer observer) {
        m_subject.attach(observer);
    }

    public void detach(Observer observer) {
        m_subject.detach(observer);
    }

    public void notifyObservers(Object observed, UpdateMessage message) {
        m_subject.notifyObservers(observed, message);
    }
}
