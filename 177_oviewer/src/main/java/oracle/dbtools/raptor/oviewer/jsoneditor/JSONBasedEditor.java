/*
 * Shows one viewer tab of a cloud object: the CloudViewerDetail named by the owning
 * BasicCloudEditorAddin's tab name is looked up in the object's viewers map and rendered through a
 * JSONComponent. createViewerUI builds the panel, component and toolbar once, and updateContent
 * later re-reads the node and pushes fresh details into that same component, so it depends on
 * createViewerUI having run first. The toolbar's refresh action comes back through handleEvent to
 * updateContent, and the margin and scrollbar queries defer to the component once it exists.
 */
package oracle.dbtools.raptor.oviewer.jsoneditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.cloud.navigator.CloudViewerDetail;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.cloud.BasicCloudEditorAddin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.javatools.icons.OracleIcons;

public class JSONBasedEditor extends ViewerEditor implements Controller {
    public static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_JSON_Editor");

    private JPanel _panel;
    private JSONComponent _comp;
    private CloudObject _co;

    private IdeAction _refreshAction;

    public JSONBasedEditor() {
        super();

        // The action is made local to this editor, with the editor as its controller, so pressing
        // refresh on this tab reaches this instance's handleEvent.
        this._refreshAction = IdeAction.get(REFRESH_EDITOR_CMD_ID, (Object)null, Messages.getString("XMLBasedEditor.2"), (String)null, (String)null,  OracleIcons.getIcon("refresh.png"), (String)null, true).newLocalAction(this);
        this._refreshAction.addController(this);
    }

    protected JComponent createViewerUI() {
        // The guard makes construction happen once; later calls return the same panel, and the
        // toolbar is not added twice.
        if (this._panel == null) {
            this._panel = new JPanel();
            this._panel.setLayout(new GridBagLayout());
            // The cast assumes the add-in is a BasicCloudEditorAddin; its tab name is the key into
            // the object's viewers map.
            String tabName = ((BasicCloudEditorAddin)getEditorAddin()).getTabName();
            this._co = (CloudObject)((ViewerNode)getContext().getNode()).getDBObject().getNode();
            CloudViewerDetail details = this._co.getViewers().get(tabName);
            this._comp = new JSONComponent(details, _co.getConnectionName());
            // The component fills the single grid cell, grows in both directions, and has a
            // 5-pixel inset on the top and left only.
            this._panel.add(this._comp.getDisplayUI(), new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
            buildToolbar();
        }

        return this._panel;
    }

    protected void updateContent(boolean refresh) {
        String tabName = ((BasicCloudEditorAddin)getEditorAddin()).getTabName();
        // The node is fetched again on every update, so the details shown follow the current cloud
        // object rather than the one seen at creation.
        this._co = (CloudObject)((ViewerNode)getContext().getNode()).getDBObject().getNode();
        CloudViewerDetail details = this._co.getViewers().get(tabName);
        this._comp.setDetails(details);
        this._comp.refresh();
    }

    /**
     * Adds the refresh button and sets the NO_REFRESH_CMD client property on the toolbar to the
     * string "true".
     */
    private void buildToolbar() {
        ((Toolbar)getFixedTopMargin()).add(this._refreshAction).setName(this._refreshAction.getValue("Name").toString());
        ((Toolbar)getFixedTopMargin()).putClientProperty("EditableGridControl.NO_REFRESH_CMD", Boolean.TRUE.toString());
    }

    protected void cleanUp() {

    }

    /**
     * Only the refresh command is handled here; every other command goes to the superclass.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == REFRESH_EDITOR_CMD_ID) {
            updateContent(true);
            return true;
        }
        return super.handleEvent(action, context);
    }

    public Object getPrintable() {
        return this._panel;
    }




    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_deplobjectviewer_html");
    }

    /**
     * Until the component exists, the superclass margins are used.
     */
    public Component getScrollableLeftMargin() {
        return this._comp != null?this._comp.getScrollableLeftMargin():super.getScrollableLeftMargin();
    }

    public Component getScrollableTopMargin() {
        return this._comp != null?this._comp.getScrollableTopMargin():super.getScrollableTopMargin();
    }

    /**
     * While the component is missing or scrollable, every key goes to the superclass; otherwise
     * both scrollbar policies are forced to Swing's NEVER values (31 horizontal, 21 vertical) and
     * "scrollable" reports false.
     */
    public Object getEditorAttribute(String key) {
        boolean scrollable = (this._comp == null || this._comp.isScrollable());
        if ("horizontal_scrollbar_policy".equals(key) && !scrollable) {
            return Integer.valueOf(31);
        } else {
            return "vertical_scrollbar_policy".equals(key) && !scrollable?Integer.valueOf(21):("scrollable".equals(key) && !scrollable?Boolean.FALSE:super.getEditorAttribute(key));
        }

    }

}
