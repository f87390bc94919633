/*
 * Provides the wizard page where a new database definition is entered for the grid currently
 * selected in the navigator. It builds a DatabaseObject around the panel's definition, with a
 * distribution map holding an element for each data instance of every host whose hasDSG is true.
 * Leaving the page waits for the panel's asynchronous validation before moving on. The exit
 * transition then hands the filled object to the next step under a context key.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.LatestModelChangesPanel;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.Element;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;

public class WizardAttributesDefinition extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;

	private GridObject currentGrid;
	private TraversableContext dataContext;
	private NewDBDefinitionPanel newDBDefPanel = null;
	private DatabaseObject db;

	public WizardAttributesDefinition()
	{
		// The grid is resolved once, when the page is built, from the root node's current grid
		// name.
		currentGrid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
		initGUI();
	}

	private void initGUI()
	{
		setLayout(new GridBagLayout());
		newDBDefPanel = new NewDBDefinitionPanel(currentGrid);
		db = new DatabaseObject(currentGrid, newDBDefPanel.getNewDBDef(), null);
		// The map is emptied first, so it holds only the elements added below.
		db.getDistributionMap().clear();
		for (HostObject host : currentGrid.getHosts()) 
		{
			if (!host.hasDSG()) 
			{
				continue;
			} 
			else
			{
				for (InstanceObject instance : host
						.getDataInstances()) 
				{
					Element element = new Element();
					element.setInstance(instance);
					db.getDistributionMap().save(
							element);
				}
			}
		}
		add(newDBDefPanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	}

	@Override
	public void onEntry(TraversableContext data)
	{
		data.remove("Ready");
		data.getWizardCallbacks().wizardEnableButtons(true, true, false);
		this.dataContext = data;

		// The changes dialog is prepared only while ShowDiff is absent, and getExitTransition sets
		// ShowDiff, so coming back to this page skips it.
		if(data.get("ShowDiff") == null) 
		{
			LatestModelChangesPanel lmPanel = new LatestModelChangesPanel(currentGrid, true,true,true);
			JEWTDialog dialog = UIUtils.createPanelDialog(lmPanel, Messages.getString("TimesTenGrid.MCWarningTitle"), lmPanel);
			lmPanel.setDialog(dialog);
			dialog.setButtonMask(7);
			dialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
			dialog.setSize(400, 300);
			HelpSystem.getHelpSystem().registerTopic(lmPanel, TimesTenHelpID.GRID_APPLY_CHANGES.toString());
			dialog.getComponent(dialog.getCancelButtonMnemonic()).setFocusable(true);
			IdeUtil.centerWindow(Ide.getMainWindow(), 
					dialog);

		}
	}

	@Override
	public void onExit(TraversableContext data) throws TraversalException 
	{
		final WizardAttributesDefinition thisPanel = this;
		if (data.get("Ready") == null)
		{
			newDBDefPanel.areValuesValid(new Runnable(){
				@Override
				public void run()
				{
					data.put("Ready", true);
					try 
					{
						thisPanel.onExit(data);
						data.getWizardCallbacks().nextPage();
					} 
					catch (TraversalException e) 
					{
					}
				}
			});
			throw new TraversalException(null);
		}

	}

	@Override
	public Object getExitTransition()
	{
		// Copies the definition into the database object, whose name follows the definition's, and
		// stores it under DF_DEF_ATTRIBUTES for the page named by the returned "Distribute".
		db.setDBDef(newDBDefPanel.getNewDBDef());
		db.setName(newDBDefPanel.getNewDBDef().getName());
		dataContext.put("DF_DEF_ATTRIBUTES", db);
		dataContext.put("ShowDiff", false);
		return "Distribute";
	}
}
