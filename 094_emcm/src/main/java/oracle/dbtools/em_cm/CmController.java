/*
 * Singleton controller behind the change-management panel in the IDE. It holds the shared
 * connection, the eight toolbar IdeActions and one dialog field that every modal dialog reuses.
 * Toolbar commands arrive through handleEvent, which dispatches on command id to edit pre/post
 * scripts, add, remove or refresh plans, and remove or refresh items; changes go through the plan
 * access object from CmAddin, are committed on the shared connection, and are then mirrored into
 * the panel models reached through CmUtil. Popup menu commands arrive through actionPerformed,
 * which routes on the CmPopupAction id to item update, sync, delete or DDL display. The actions
 * start disabled; a successful Login enables them and loads plans, and Logout reverses both.
 */
package oracle.dbtools.em_cm;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangeItem;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangeItemInfo;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlan;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanAccessException;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanInfo;

public class CmController implements Controller, ContextMenuListener, ActionListener {
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static CmController               _instance;
    /**
     * Command ids are resolved once, when the class loads; handleEvent compares each incoming
     * action's command id against these values.
     */
    public static int                         DISCONNECT_ACTION      = Ide.findOrCreateCmdID("cm_disconnect");
    public static int                         ADD_PLAN_ACTION        = Ide.findOrCreateCmdID("cm_plan_add");
    public static int                         REMOVE_PLAN_ACTION     = Ide.findOrCreateCmdID("cm_plan_remove");
    public static int                         REFRESH_PLAN_ACTION    = Ide.findOrCreateCmdID("cm_plan_refresh");
    public static int                         REMOVE_ITEM_ACTION     = Ide.findOrCreateCmdID("cm_item_remove");
    public static int                         REFRESH_ITEM_ACTION    = Ide.findOrCreateCmdID("cm_item_refresh");
    public static int                         PRE_ACTION             = Ide.findOrCreateCmdID("cm_pre");
    public static int                         POST_ACTION            = Ide.findOrCreateCmdID("cm_post");
    /**
     * Static action handles filled by createAction; handleEvent, the toolbar installers and
     * toggleToolar all work on these same eight objects.
     */
    private static IdeAction                  cmDisconnect;
    private static IdeAction                  cmPlanAdd;
    private static IdeAction                  cmPlanRemove;
    private static IdeAction                  cmPlanRefresh;
    private static IdeAction                  cmItemRemove;
    private static IdeAction                  cmItemRefresh;
    private static IdeAction                  cmPre;
    private static IdeAction                  cmPost;
    /**
     * The label and field are static and shared by every AddPlanDialog, so the field keeps the
     * last typed plan name between openings unless something else clears it; addPlan reads its
     * text.
     */
    private static JLabel                     lblPlan                = new JLabel();
    private static JTextField                 tfdPlan                = new JTextField(40);
    /**
     * Single slot for whichever dialog is open; each listener closes whatever this field refers to
     * when it fires, which relies on only one of these dialogs being open at a time.
     */
    private static JEWTDialog                 actionDialog;
    /**
     * Set by the Login task and set to null by Logout; every commit and rollback in this class
     * goes through it via getConnection.
     */
    private static Connection                 _conn;
    /**
     * Editor of the most recently opened script or DDL dialog; the pre and post apply listeners
     * read the edited text from this field, not from a local.
     */
    private static BasicEditorPane            _sql;
    /**
     * One-shot guard so the actions are fetched and disabled only the first time createAction
     * runs.
     */
    private static boolean                    createActions          = true;

    /**
     * Private so instances come only from getInstance.
     */
    private CmController() {
        createAction();
    }

    /**
     * Synchronized so two threads asking at once still end up sharing one instance.
     */
    public synchronized static CmController getInstance() {
        if (_instance == null)
            _instance = new CmController();
        return _instance;
    }

    /**
     * Returns null before Login has run its task and after Logout.
     */
    public Connection getConnection() {
        return _conn;
    }

    public IdeAction getPlanAddAction() {
        return (cmPlanAdd);
    }

    public IdeAction getPlanRemAction() {
        return (cmPlanRemove);
    }

    public IdeAction getPlanRefAction() {
        return (cmPlanRefresh);
    }

    /**
     * Fetches all eight actions by id, then disables them through toggleToolar, so none are usable
     * until Login enables them; later calls return at once because the guard is already cleared.
     */
    private void createAction() {
        if (!createActions)
            return;
        createActions = false;

        cmDisconnect = IdeAction.get(DISCONNECT_ACTION);
        cmPlanAdd = IdeAction.get(ADD_PLAN_ACTION);
        cmPlanRemove = IdeAction.get(REMOVE_PLAN_ACTION);
        cmPlanRefresh = IdeAction.get(REFRESH_PLAN_ACTION);
        cmItemRefresh = IdeAction.get(REFRESH_ITEM_ACTION);
        cmItemRemove = IdeAction.get(REMOVE_ITEM_ACTION);
        cmPre = IdeAction.get(PRE_ACTION);
        cmPost = IdeAction.get(POST_ACTION);
        toggleToolar(false);
    }

    /**
     * Uses cmItemRemove as a marker: if the toolbar already holds that exact action object,
     * nothing is added. A second call on the same toolbar finds it, sets flag to false and adds no
     * duplicates.
     */
    public void installTableToolbar(Toolbar toolbar) {

        boolean flag = true;
        Action[] a = toolbar.getActions();
        for (Action action : a) {
            if (action == cmItemRemove) {
                flag = false;
                break;
            }
        }
        if (flag) {
            toolbar.add(cmItemRemove);
            toolbar.add(cmItemRefresh);
        }

    }

    /**
     * Same duplicate check as installTableToolbar, with cmDisconnect as the marker; a fresh
     * toolbar gets disconnect, a separator, then the pre and post script buttons.
     */
    public void installToolbar(Toolbar toolbar) {

        boolean flag = true;
        Action[] a = toolbar.getActions();
        for (Action action : a) {
            if (action == cmDisconnect) {
                flag = false;
                break;
            }
        }
        if (flag) {
            toolbar.add(cmDisconnect);
            toolbar.addSeparator();
            toolbar.add(cmPre);
            toolbar.add(cmPost);
        }
    }

    @Override
    public boolean handleEvent(IdeAction action, Context arg1) {
        if (action.getCommandId() == DISCONNECT_ACTION) {
            // Passing true also clears the panel's connection display once the logout has run.
            Logout(true);
            return true;
        } else if (action.getCommandId() == ADD_PLAN_ACTION) {
            AddPlanDialog();
            return true;
        } else if (action.getCommandId() == PRE_ACTION) {
            // Reads the selected plan's pre-script first; any exception while reading it or
            // building the dialog is logged and no dialog is shown, but the command still counts
            // as handled.
            try {
                String pre = CmUtil.getPlan().getPreScript();
                _sql = EditorFactory.createIdeEditorPane();
                _sql.setDocument(new BasicDocument("foo.plsql"));
                _sql.setPreferredSize(new Dimension(300, 200));
                _sql.setText(pre);
                _sql.setEditable(true);
                // Both scroll bars stay visible, and the pane takes the editor's 300 by 200
                // preferred size.
                JScrollPane sp = new JScrollPane(_sql, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                sp.setPreferredSize(_sql.getPreferredSize());
                sp.setSize(sp.getPreferredSize());

                actionDialog =
                        OnePageWizardDialogFactory.createJEWTDialog(
                                sp,
                                null,
                                CmAddinArb.getString("PRE_SCRIPT"),
                                10);
                // Only the "apply" command (matched ignoring case) writes the editor text back as
                // the pre-script; any other command just closes. A failed save is logged and the
                // dialog still closes.
                ActionListener al = new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        if (ae.getActionCommand().equalsIgnoreCase("apply")) {
                            try {
                                CmUtil.getPlan().setPreScript(_sql.getText());
                            } catch (Exception e) {
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                            }
                        }
                        actionDialog.setVisible(false);
                        actionDialog.dispose();
                    }
                };
                actionDialog.addActionListener(al);
                // The dialog takes the same 300 by 200 size as the editor it wraps.
                actionDialog.setSize(_sql.getPreferredSize());
                actionDialog.setPreferredSize(_sql.getPreferredSize());
                IdeUtil.centerWindow(Ide.getMainWindow(), actionDialog);
                actionDialog.setVisible(true);
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            return true;
        } else if (action.getCommandId() == POST_ACTION) {
            try {
                // Mirrors the pre-script branch, reading and writing the plan's post-script
                // instead.
                String post = CmUtil.getPlan().getPostScript();
                _sql = EditorFactory.createIdeEditorPane();
                _sql.setDocument(new BasicDocument("foo.plsql"));
                _sql.setPreferredSize(new Dimension(300, 200));
                _sql.setText(post);
                _sql.setEditable(true);
                JScrollPane sp = new JScrollPane(_sql, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                sp.setPreferredSize(_sql.getPreferredSize());
                sp.setSize(sp.getPreferredSize());

                actionDialog =
                        OnePageWizardDialogFactory.createJEWTDialog(
                                sp,
                                null,
                                CmAddinArb.getString("POST_SCRIPT"),
                                10);
                ActionListener al = new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        if (ae.getActionCommand().equalsIgnoreCase("apply")) {
                            try {
                                // Looks the plan up again at apply time, so the text is saved to
                                // whichever plan is selected when the button is pressed.
                                CmUtil.getPlan().setPostScript(_sql.getText());
                            } catch (Exception e) {
                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                            }
                        }
                        actionDialog.setVisible(false);
                        actionDialog.dispose();
                    }
                };
                actionDialog.addActionListener(al);
                actionDialog.setSize(_sql.getPreferredSize());
                actionDialog.setPreferredSize(_sql.getPreferredSize());
                IdeUtil.centerWindow(Ide.getMainWindow(), actionDialog);
                actionDialog.setVisible(true);
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            return true;
        } else if (action.getCommandId() == REMOVE_PLAN_ACTION) {
            // With no plan selected the command ends quietly and no confirmation dialog opens.
            ChangePlanInfo cpi = CmUtil.getPlanInfo();
            if (cpi == null)
                return true;
            // The confirmation text is the localised message with the selected plan's name
            // appended directly after it.
            actionDialog =
                    OnePageWizardDialogFactory.createJEWTDialog(new JLabel(CmAddinArb.getString("DELETE_PLAN") + CmUtil.getPlanInfo().getPlanName()), null, CmAddinArb
                            .getString("DELETE_PLAN_TITLE"), 10);
            ActionListener alistener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (ae.getActionCommand().equalsIgnoreCase("apply")) {
                        try {
                            // Re-reads the selection when the user confirms rather than reusing
                            // the value captured before the dialog opened.
                            ChangePlanInfo cpi = CmUtil.getPlanInfo();
                            // Deletes on the server and commits before touching the UI; if either
                            // throws, the list and table stay as they were and the error is only
                            // logged.
                            CmAddin.getCpAccess().removeChangePlan(cpi.getPlanName(), cpi.getPlanOwner());
                            getConnection().commit();
                            // Clears the selection before removing the row, then fires a change
                            // from 0 to the list size so the combo redraws, and empties the item
                            // table that showed the deleted plan.
                            CmUtil.getPanel().getPlanModel().setSelectedItem(null);
                            CmUtil.getPanel().getPlanModel().removeRow(cpi);
                            CmUtil.getPanel().getPlanModel().fireContentsChanged(this, 0, CmUtil.getPanel().getPlanModel().getSize());
                            CmUtil.getPanel().getTableModel().clear();
                        } catch (Exception e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                        }
                    }
                    actionDialog.setVisible(false);
                    actionDialog.dispose();
                }
            };
            actionDialog.addActionListener(alistener);
            // Fixed 400 by 100 size, independent of how long the message is.
            actionDialog.setSize(400, 100);
            actionDialog.setPreferredSize(400, 100);
            IdeUtil.centerWindow(Ide.getMainWindow(), actionDialog);
            actionDialog.setVisible(true);
            return true;
        } else if (action.getCommandId() == REFRESH_PLAN_ACTION) {
            try {
                // Remembers the selection so it can be restored once the list is reloaded.
                ChangePlanInfo cpi = CmUtil.getPlanInfo();//figure out what is selected
                ChangePlanInfo[] cpia = CmAddin.getCpAccess().getChangePlans();
                // A null or empty result leaves the current list as it is.
                if (cpia != null && cpia.length > 0) {
                    CmUtil.getPanel().getPlanModel().addList(cpia);
                }
                if (cpi != null)
                    CmUtil.getPanel().getPlanModel().setSelectedItem(cpi);
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            return true;
        } else if (action.getCommandId() == REFRESH_ITEM_ACTION) {
            // Reloads the item table for whatever getPlanInfo returns at this moment.
            CmUtil.getPanel().loadItemTable(CmUtil.getPlanInfo());
            return true;
        } else if (action.getCommandId() == REMOVE_ITEM_ACTION) {
            try {
                ChangePlan cp = CmUtil.getPlan();
                // check on row selected
                int i;
                // getSelectedRow gives -1 when no row is selected; the command then ends with no
                // change.
                if ((i = CmUtil.getPanel().getTable().getSelectedRow()) == -1)
                    return true;
                ChangeItemInfo cii = CmUtil.getTableModel().getRow(i);
                // Removes the item from the plan first, commits, then removes it from the table
                // model. If any step throws, the rest is skipped, the failure is logged, pending
                // changes are rolled back and false is returned.
                cp.removeChangeItem(cii);
                getConnection().commit();
                CmUtil.getTableModel().removeRow(cii);
                return true;
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                // A rollback failure is logged on its own, so it does not replace the original
                // error or stop the false result.
                try {
                    getConnection().rollback();
                } catch (Exception re) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, re.getStackTrace()[0].toString(), re);
                }
                return false;
            }
        } else
            return false;
    }

    @Override
    public boolean update(IdeAction arg0, Context arg1) {
        return false;
    }

    @Override
    public void menuWillShow(ContextMenu arg0) {
    }

    @Override
    public void menuWillHide(ContextMenu arg0) {
    }

    @Override
    public boolean handleDefaultAction(Context arg0) {
        return false;
    }

    /**
     * Builds a one-row grid with the plan label in column 0 and the shared text field in column 1,
     * opens it as a modal dialog, and on "apply" calls addPlan before closing. The dialog is the
     * panel's preferred size plus 150 wide and 100 high; a 420 by 24 panel gives a 570 by 124
     * dialog.
     */
    public void AddPlanDialog() {
        final String title = CmAddinArb.getString("ADD_PLAN_TITLE");
        JPanel comp = new JPanel();
        comp.setLayout(new GridBagLayout());
        ResourceUtils.resLabel(lblPlan, tfdPlan, CmAddinArb.getString("PLAN_LABEL"));
        comp.add(lblPlan, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        comp.add(tfdPlan, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        comp.setBackground(UIManager.getColor("EWTDialog.background"));
        // Ties this panel to its help topic so help opened from it shows the add-plan page.
        HelpSystem.getHelpSystem().registerTopic(comp, "f1_cmAddPlan_html");
        actionDialog =
                OnePageWizardDialogFactory.createJEWTDialog(
                        comp,
                        null,
                        title,
                        14);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (ae.getActionCommand().equalsIgnoreCase("apply"))
                    addPlan();
                actionDialog.setVisible(false);
                actionDialog.dispose();
            }
        };
        actionDialog.addActionListener(al);
        Dimension size = comp.getPreferredSize();
        int height = (int) size.getHeight() + 100;
        int width = (int) size.getWidth() + 150;
        actionDialog.setSize(width, height);
        actionDialog.setPreferredSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), actionDialog);
        actionDialog.setVisible(true);
    }

    /**
     * Creates a plan named from the text field and owned by the connection's user name, commits,
     * then adds it to the list, selects it and loads its (new) item table. If creation or commit
     * throws, the model is not touched and the exception goes to ExceptionHandler instead of the
     * log.
     */
    private void addPlan() {
        try {
            ChangePlanInfo value = new ChangePlanInfo(tfdPlan.getText(), getConnection().getMetaData().getUserName());
            CmAddin.getCpAccess().createChangePlan(value);
            getConnection().commit();
            CmUtil.getPanel().getPlanModel().addRow(value);
            CmUtil.getPanel().getPlanModel().setSelectedItem(value);
            CmUtil.getPanel().loadItemTable(value);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Sets all eight actions to the same state; relies on createAction having fetched them first.
     * Login and Logout call it through invokeLater so it runs on the event thread.
     */
    private void toggleToolar(final boolean enable) {
        cmDisconnect.setEnabled(enable);
        cmPlanAdd.setEnabled(enable);
        cmPlanRemove.setEnabled(enable);
        cmPlanRefresh.setEnabled(enable);
        cmPre.setEnabled(enable);
        cmPost.setEnabled(enable);
        cmItemRefresh.setEnabled(enable);
        cmItemRemove.setEnabled(enable);
    }

    /**
     * Schedules the login as a background task shown in the IDE status bar and returns at once;
     * the connection is stored and checked on the worker thread, not the caller's.
     */
    public void Login(Connection conn) {
        RaptorTask<Void> task = null;
        final Connection new_conn = conn;
        task = new RaptorTask<Void>(CmAddinArb.getString("LOGIN_TASK_NAME"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Stored before login so getConnection and Logout can see it; on the
                    // invalid-connection path Logout closes it and sets it back to null.
                    _conn = new_conn;
                    CmAddin.getCpAccess().login(_conn);
                    if (CmAddin.getCpAccess().isValidConnection()) {
                        // Plans are fetched on the worker thread and captured in a final array for
                        // the event-thread runnable that enables the actions and fills the list.
                        final ChangePlanInfo cpia[] = CmAddin.getCpAccess().getChangePlans();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                toggleToolar(true);
                                if (cpia != null && cpia.length > 0) {
                                    CmUtil.getPanel().getPlanModel().addList(cpia);
                                }
                            }
                        });
                    } else {
                        // An invalid connection is logged out and closed first, then an
                        // information dialog is queued on the event thread.
                        Logout(true);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.information(Ide.getMainWindow(), CmAddinArb.getString("BAD_CONNECTION"), CmAddinArb.getString("BAD_CONNECTION_TITLE"), null);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    // Records the failure message on the task, then rethrows as TaskException so
                    // the task manager sees the task as failed.
                    setMessage(CmAddinArb.format("RUN_FAILED", e.getLocalizedMessage()));
                    throw new TaskException(e);
                }
                return null;
            }
        };
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Logs out of the plan access object and closes the named connection only when one is held.
     * Whatever happens there, the finally block nulls the connection and queues a UI reset that
     * disables the actions and empties the plan list and item table; clear decides whether the
     * panel's connection display is reset too.
     */
    protected void Logout(final boolean clear) {
        try {
            try {
                if (_conn != null) {
                    CmAddin.getCpAccess().logout();
                    Connections.getInstance().closeConnection(Connections.getInstance().getConnectionName(_conn));
                }
            } catch (ChangePlanAccessException irl) {
                // The early return still runs the finally block, so the connection is dropped and
                // the UI reset even when logout fails.
                return;
            } finally {
                _conn = null;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        toggleToolar(false);
                        CmUtil.getPanel().getPlanModel().clearList();
                        CmUtil.getPanel().getTableModel().clear();
                        if (clear)
                            CmUtil.getPanel().clearConnection();
                    }
                });
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Starting value that no branch below matches, so a source that is not a menu item holding
        // a CmPopupAction falls through to the final else and is only logged.
        int action = -666;
        Object o = ae.getSource();
        if (o instanceof JMenuItem) {
            Action a = ((JMenuItem) o).getAction();
            if (a instanceof CmPopupAction) {
                action = ((CmPopupAction) a).getId();
            }
        }

        // popup action ids: -95 delete, 1..4 item states, -90 show DDL, -99 sync
        if (action == -95)
            deleteItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction());
        else if (action == 2)
            updateItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction(), 2);
        else if (action == 1)
            updateItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction(), 1);
        else if (action == 3)
            updateItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction(), 3);
        else if (action == 4)
            updateItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction(), 4);
        else if (action == -90)
            showDDL((CmPopupAction) ((JMenuItem) ae.getSource()).getAction());
        else if (action == -99)
            syncItem((CmPopupAction) ((JMenuItem) ae.getSource()).getAction());
        else
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ae.getActionCommand(), ae);
    }

    /**
     * Shows the DDL of the ChangeItem stored under the "ChangeItem" key of the popup action in a
     * 600 by 400 editor. If getDDL throws, the exception message is shown in the editor instead.
     * Every dialog button simply closes it; the edited text is not read back.
     */
    private void showDDL(CmPopupAction a) {
        ChangeItem ci = (ChangeItem) a.getValue("ChangeItem");
        _sql = EditorFactory.createIdeEditorPane();
        _sql.setDocument(new BasicDocument("foo.plsql"));
        _sql.setPreferredSize(new Dimension(600, 400));
        String ddl;
        try {
            ddl = ci.getDDL(CmUtil.getAccessor());
        } catch (Exception e) {
            ddl = e.getLocalizedMessage();
        }
        _sql.setText(ddl);
        _sql.setEditable(true);
        JScrollPane sp = new JScrollPane(_sql, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setPreferredSize(_sql.getPreferredSize());
        sp.setSize(sp.getPreferredSize());

        actionDialog =
                OnePageWizardDialogFactory.createJEWTDialog(
                        sp,
                        null,
                        CmAddinArb.getString("SHOW_DDL_TITLE"),
                        16);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                actionDialog.setVisible(false);
                actionDialog.dispose();
            }
        };
        actionDialog.addActionListener(al);
        actionDialog.setSize(_sql.getPreferredSize());
        actionDialog.setPreferredSize(_sql.getPreferredSize());
        IdeUtil.centerWindow(Ide.getMainWindow(), actionDialog);
        actionDialog.setVisible(true);
    }

    /**
     * Hands the item and the chosen state from the popup id (1 to 4) to CmUtil.updateItem, with
     * null as the third argument; any failure is logged as severe and nothing else happens.
     */
    private void updateItem(CmPopupAction ctx, int state) {
        try {
            ChangeItem ci = (ChangeItem) ctx.getValue("ChangeItem");
            CmUtil.updateItem(ci, state, null);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }

    }

    /**
     * Reads the item from the popup action and passes it to CmUtil.syncItem with null; failures
     * are logged as severe.
     */
    private void syncItem(CmPopupAction ctx) {
        try {
            ChangeItem ci = (ChangeItem) ctx.getValue("ChangeItem");
            CmUtil.syncItem(ci, null);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Reads the "ChangeInfo" key, not "ChangeItem", and expects a ChangeItemInfo there, which it
     * passes to CmUtil.deleteItem; failures are logged as severe.
     */
    private void deleteItem(CmPopupAction ctx) {
        try {
            ChangeItemInfo ci = (ChangeItemInfo) ctx.getValue("ChangeInfo");
            CmUtil.deleteItem(ci);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
    }

}
