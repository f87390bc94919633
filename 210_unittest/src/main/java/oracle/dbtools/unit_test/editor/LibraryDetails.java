package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * The Details tab of the library editor: the entry's name and its code hook, edited in the hook's
 * own component while the editor holds its edit lock; an edit of it offers Commit Changes (the editor's
 * tool bar, above), which saves the hook's XML as the entry.
 */
public class LibraryDetails extends JPanel {
    private static final long serialVersionUID = 1L;

    private final UtLibraryEditor _editor;
    private UtLibraryItem _item;
    private ICodeHook _hook;
    private final JLabel _name = new JLabel();
    private final Toolbar _toolbar = new Toolbar();

    public LibraryDetails(UtLibraryEditor editor) {
        super(new BorderLayout());
        _editor = editor;
        _toolbar.addToggleButton(editor.getPinToggleAction());
        _toolbar.add(editor.getRefreshAction());
        _toolbar.addSeparator();
        _toolbar.add(editor.getEditAction());
        _toolbar.add(editor.getCommitAction());
        _toolbar.add(editor.getRollbackAction());
        JPanel top = new JPanel(new BorderLayout());
        top.add(_toolbar, BorderLayout.NORTH);
        top.add(_name, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
    }

    public void updateUI(UtLibraryItem item) {
        _item = item;
        _name.setText(item.getRef().getName());
        if (_hook != null) {
            remove(((java.awt.BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER));
        }
        _hook = item.createCodeHook();
        if (_hook != null) {
            add(_hook.getComponent(new CodeHookDefaults()), BorderLayout.CENTER);
            _hook.addChangeListener(e -> {
                if (_editor.haveEditLock()) {
                    _editor.markDirty(true);
                    View.updateToolbarActions(_toolbar);
                }
            });
        }
        toggleButtons();
        revalidate();
        repaint();
    }

    public void commit() throws ObjectUpdateException {
        if (_hook != null) {
            _item = new UtLibraryItem(_item.getRef(), _item.getImplClass(), _hook.getXml());
            _item.save();
        }
    }

    public void rollback() {
        updateUI(new UtLibraryItem(_item.getKind(), _item.getRef().getLibId()));
    }

    /** The hook is editable while the editor holds its edit lock. */
    public void toggleButtons() {
        if (_hook != null) {
            _hook.setEditable(_editor.haveEditLock());
        }
        View.updateToolbarActions(_toolbar);
    }
}
