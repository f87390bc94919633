/*
 * Builds the target worksheet used for SQL object editing, with a pin toggle and a save action in
 * place of the usual transaction controls. initActions registers a pin provider first and then
 * every provider from WorksheetHook; each action id is mapped to its provider in m_idMap and to
 * its IdeAction in m_actionMap. Each action is also sorted into the toolbar and context-menu lists
 * by its type. addButtons turns the pin group into a toggle button whose clicks flip m_isPinned
 * and pass the new state to the viewer node given through setViewerNode.
 */
package oracle.dbtools.migration.gui;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.extension.WorksheetHook;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.javatools.icons.OracleIcons;

public final class SQLObjTargetWorksheet extends TargetWorksheet {

    private static final Logger LOGGER = Logger.getLogger(Worksheet.class.getName());

    private ViewerNode m_viewerNode = null;
    private boolean m_isPinned = false;
    private ToggleToolButton m_pinToggle;

    public SQLObjTargetWorksheet(ParserSetting setting) {
        super(setting);

        // Attaches the inherited m_textListener to the document of the focused editor pane, so
        // that listener is told about edits from construction on.
        getFocusedEditorPane().getDocument().addDocumentListener(m_textListener);
    }

    @Override
    protected void initActions() {

        // Registered before the hook providers, so the pin actions come first in the toolbar and
        // context-menu lists.
        setToolBarAndMenuActions(new SQLObjPinProvider(this));

        // add toolbar and ctx menu actions
        Iterator<MetaClass> it = WorksheetHook.getProviders();

        while (it.hasNext()) {
            try {
                ActionProvider<?> p;
                MetaClass m = it.next();
                // Each hook provider is created by reflection; any of the three failures caught
                // below is logged and the loop moves on to the next provider.
                p = (ActionProvider<?>) m.newInstance();
                // replace TransactionControlProvider
                if (p.getClass().getName().equals("oracle.dbtools.worksheet.commands.TransactionControlProvider")) {
                    p = new SQLObjSaveProvider(this);
                } else if (p.getClass().getName().equals("oracle.dbtools.raptor.timesten.advisor.IndexAdvisorProvider")) {
                    // Skips the index advisor entirely: it is neither added to m_providers nor
                    // given any action ids.
                    continue;
                }
                m_providers.add(p);

                // Same registration as setToolBarAndMenuActions, except that this provider is also
                // kept in m_providers.
                int count = p.getActionsCount();
                for (int i = 0; i < count; i++) {
                    WorksheetAction action = p.getActionAt(i);
                    // An action can carry several ids, and each one maps to the same provider and
                    // gets its own IdeAction.
                    for (String id : action.getIds()) {
                        m_idMap.put(id, p);
                        IdeAction ideAction = action.getIdeAction(id);
                        m_actionMap.put(id, ideAction);
                    }

                    WorksheetAction.ActionType type = action.getType();
                    // The two type checks are independent, so an action that is both a toolbar and
                    // a context-menu action lands in both lists.
                    if (type.isToolbarAction()) {
                        m_toolbarActions.add(action);
                    }
                    if (type.isContextMenuAction()) {
                        m_ctxMenuActions.add(action);
                    }
                }
            } catch (InstantiationException e) {
                // Logs the top stack frame as the message, with the exception attached.
                LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } catch (IllegalAccessException e) {
                LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }

        // Hooks m_controller onto these commands only if they are already registered; find returns
        // null otherwise and the step is skipped.
        IdeAction ideAction = IdeAction.find(73);
        if (ideAction != null) {
            ideAction.addController(m_controller);
        }
        ideAction = IdeAction.find(74);
        if (ideAction != null) {
            ideAction.addController(m_controller);
        }
        IdeAction.get(81);
    }

    /**
     * Registers one provider's actions in the id, action, toolbar and context-menu tables without
     * adding the provider to m_providers.
     */
    public void setToolBarAndMenuActions(ActionProvider<?> p) {
        int count = p.getActionsCount();
        for (int i = 0; i < count; i++) {
            WorksheetAction action = p.getActionAt(i);
            for (String id : action.getIds()) {
                m_idMap.put(id, p);
                IdeAction ideAction = action.getIdeAction(id);
                m_actionMap.put(id, ideAction);
            }

            WorksheetAction.ActionType type = action.getType();
            if (type.isToolbarAction()) {
                m_toolbarActions.add(action);
            }
            if (type.isContextMenuAction()) {
                m_ctxMenuActions.add(action);
            }
        }
    }

    @Override
    protected void addButtons(String[] buttongroup) {
        //The pin group gets a toggle button, everything else goes to super.
        if ((buttongroup.length == 1) && (buttongroup[0].equals("ScratchEditor.PinSQLObj"))) {
            // The starting icon matches the current pin state.
            Icon target = m_isPinned ? RaptorImagesArb.getIcon("PINNED") : OracleIcons.getIcon("pin.png");

            ToggleAction ta = new ToggleAction(oracle.dbtools.worksheet.Messages.getString("AbstractWorksheetResultPanel.1"), target) {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    // The icon is picked before the flag flips, so it shows the state being
                    // switched to; the toggle state and the viewer node then receive the new
                    // value.
                    Icon target = m_isPinned ? OracleIcons.getIcon("pin.png") : RaptorImagesArb.getIcon("PINNED");
                    m_pinToggle.setIcon(target);
                    m_isPinned = !m_isPinned;
                    setState(isPinned());
                    m_viewerNode.setPinned(SQLObjTargetWorksheet.this.m_isPinned);
                }
            };
            ta.setName(ta.getValue(javax.swing.Action.NAME).toString());
            // m_pinToggle is set here, and actionPerformed relies on it to swap the icon.
            m_pinToggle = m_toolbar.addToggleButton(ta);
            ta.setState(isPinned());
            m_pinToggle.setIcon(target);
        } else {
            super.addButtons(buttongroup);
        }
    }

    public boolean isPinned() {
        return m_isPinned;
    }

    public ViewerNode getViewerNode() {
        return m_viewerNode;
    }

    /**
     * The node stored here is the one told about each pin change.
     */
    public void setViewerNode(ViewerNode m_viewerNode) {
        this.m_viewerNode = m_viewerNode;
    }

}
