package oracle.dbtools.raptor.plsql.structure;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.view.View;

/**
 * The outline of the PL/SQL unit in the active editor: the members it declares, in the order of
 * its text. A double click (or the menu's Go To) moves the editor's caret to the member.
 */
public class OutlineWindow extends View {
    private static OutlineWindow s_instance;

    private final DefaultListModel<Member> m_members = new DefaultListModel<Member>();
    private final JList<Member> m_list = new JList<Member>(m_members);
    private final JScrollPane m_gui = new JScrollPane(m_list);
    private CodeEditor m_editor;

    private OutlineWindow() {
        super("PlSqlOutline"); //$NON-NLS-1$
        m_list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    goToSelected();
                }
            }
        });
    }

    public static synchronized OutlineWindow getInstance() {
        if (s_instance == null) {
            s_instance = new OutlineWindow();
        }
        return s_instance;
    }

    /** Shows the members of the editor's unit (nothing for an editor of anything else). */
    public void refresh(Editor editor) {
        Node node = editor == null || editor.getContext() == null ? null : editor.getContext().getNode();
        List<Member> members = new ArrayList<Member>();
        if (node instanceof PlSqlNode) {
            ((PlSqlNode) node).initMembers();
            ((PlSqlNode) node).addMembersTo(members);
        }
        m_editor = editor instanceof CodeEditor && node instanceof PlSqlNode ? (CodeEditor) editor : null;
        m_members.clear();
        for (Member m : members) {
            m_members.addElement(m);
        }
    }

    /** Moves the caret of the unit's editor to the selected member's declaration. */
    public void goToSelected() {
        Member m = m_list.getSelectedValue();
        if (m != null && m_editor != null) {
            m_editor.setCaretPosition(m.codeOffset);
        }
    }

    public JList<Member> getList() {
        return m_list;
    }

    @Override
    public Component getGUI() {
        return m_gui;
    }

    @Override
    public String getTabName() {
        return "Outline"; //$NON-NLS-1$
    }
}
