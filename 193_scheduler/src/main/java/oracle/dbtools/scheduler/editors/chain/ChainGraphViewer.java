/*
 * Draws a database scheduler chain as a JGraphX graph and lets the user inspect and edit it.
 * setTopology reads steps and rules from the ChainGraphModel and turns each step into a vertex. It
 * adds a BEGIN vertex for start rules and one END vertex per distinct trimmed rule action for
 * rules without target steps, joins them with rule edges, then runs a hierarchical layout. Three
 * maps tie cells back to StepData and RuleData; the mouse handler, popup menu, delete action and
 * details grids all resolve clicked cells through them. Structural edits launch create or delete
 * actions and then ask the owning ChainEditor to reload, while value edits in the details grid are
 * saved through statements generated from scheduler templates.
 */
package oracle.dbtools.scheduler.editors.chain;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.RowModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;

/**
 * Holds one mxGraph, its Swing component and a vertical split pane; the graph fills the top and a
 * details grid is put in the bottom on demand. The lookup maps are null until setTopology() first
 * builds the graph, which is why getNodefromGuiMap and getRuleFromGuiMap test for null.
 */
public class ChainGraphViewer implements IJGraphViewer{
	public static final String CHAIN_EDITOR_IS_EDITABLE = "CHAIN_EDITOR_IS_EDITABLE";
	public static final Float CHAIN_EDITOR_MENU_SECTION_ID = 11.0F;
	public static final Float CHAIN_EDITOR_TOOLBAR_SECTION_ID = 10.0F;
	/**
	 * Property names handed to RowModel when a step's details grid is saved; the CHAIN_STEP_UPDATE
	 * template then receives that model together with its changes and null flags.
	 */
	private String[] STEP_PROPERTIES = new String[]
			{ 
				"owner",
				"name",
				"step_type",
				"program_owner",
				"program_name",
				"event_schedule_name",
				"chain_name",
				"skip",
				"pause",
				"restart_on_recovery",
				"restart_on_failure"
			};
			
	
	/**
	 * Rule counterpart of STEP_PROPERTIES, passed to RowModel by ChainGraphRuleRaptorGridUpdater
	 * before the CHAIN_RULE_UPDATE template is generated.
	 */
	static final String[] RULE_PROPERTIES = new String[]
			{
				"owner",
				"chain_name",
				"rule_owner",
				"rule_name",
				"condition",
				"action",
				"comments"
			};

	/**
	 * Shared by every viewer: the static block below registers it once, when the class is
	 * initialized, and at menu time it finds the right viewer through the ChainEditor held in the
	 * menu context.
	 */
	static IDEContextMenuListener contextMenuListener = new IDEContextMenuListener();
	/**
	 * Marker step for the BEGIN vertex; start-rule edges leave from it, and getNodeStyle and
	 * createStepTable recognise it by class. It is one object per viewer, reused across rebuilds.
	 */
	private final BeginNode beginNode = new BeginNode();

	static {
		EditorManager.getEditorManager().getContextMenu().addContextMenuListener(contextMenuListener);
	}
	
	/**
	 * Every cell shows this same text, because the graph's getToolTipForCell override ignores
	 * which cell is asked about.
	 */
	private static final String CELL_TOOL_TIP = 
			Messages.getString("ChainGraphViewer.7");
	private static final String ADD_END_RULE = 
			Messages.getString("ChainGraphViewer.6");
	private static final String DELETE = 
			Messages.getString("ChainGraphViewer.0");
	private static final String DETAILS = 
			Messages.getString("ChainGraphViewer.3");
	public static final String CREATE_START_RULE = 
			Messages.getString("ChainGraphViewer.4");
	public static final String CHAIN_EDIT_HELP = 
			Messages.getString("ChainGraphViewer.5");
	
	
    /**
     * Image resources for each vertex kind; their URL strings are concatenated into the style
     * strings below when the class is initialized.
     */
    private static final URL stepURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_step_lg.png");
    private static final URL stepProgramURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/program_lg.png");
    private static final URL stepChainURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/sched_chain_lg.png");
    private static final URL stepEventScheduleURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/schedule_lg.png");
	    
    private static final URL startURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_start_lg.png");
    private static final URL endURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_end_lg.png");

    /**
     * The six default vertex styles are identical except for the image: an image shape on white
     * fill, gradient and stroke, 13-point label placed below the icon. getNodeStyle picks one by
     * step kind and type.
     */
    private static final String defaultStepStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + stepURL.toString();

    private static final String defaultProgramStepStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + stepProgramURL.toString();
    
    private static final String defaultChainStepStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + stepChainURL.toString();

    private static final String defaultEventScheduleStepStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + stepEventScheduleURL.toString();

    private static final String defaultStartStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + startURL.toString();

    private static final String defaultEndStyle = 
    		mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants .STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=" + endURL.toString();

    /**
     * Edges carry a RuleData object as their value; noLabel=1 keeps that object from being drawn
     * as text on the edge.
     */
    private String defaultEdgeStyle = "noLabel=1";

    /**
     * Same settings as the default vertex styles plus green label text; it ends with "image=" so
     * getSelectedNodeStyle can append the image URL of the selected step's kind.
     */
    private String stepStyleForSelection = mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" +
            mxConstants.STYLE_FONTCOLOR + "=green;" + 
            mxConstants.STYLE_FILLCOLOR + "=white;" + 
            mxConstants.STYLE_GRADIENTCOLOR+ "=white;" + 
            mxConstants.STYLE_STROKECOLOR+ "=white;" + 
            mxConstants.STYLE_VERTICAL_ALIGN + "=bottom;" + 
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + 
            mxConstants.STYLE_FONTSIZE + "=13;spacingTop=10;perimeterSpacing=10;" +
            mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" +
            mxConstants.STYLE_IMAGE_ALIGN + "=center;" +
            mxConstants.STYLE_IMAGE + "=";

    /**
     * Highlight for a selected rule edge: green stroke, label still hidden.
     */
    private String edgeStyleForSelection = mxConstants.STYLE_STROKECOLOR+"=green;noLabel=1";
    
    private mxGraph graph;
    private mxGraphComponent graphComponent;
    private mxHierarchicalLayout jGraphXLayout;
    private mxEventSource.mxIEventListener eventListener;
    
    private ChainGraphModel model;

    /**
     * guiFromNodeMap maps each step to its vertex and lets createEdge find terminals;
     * nodefromGuiMap maps vertices to their steps and also edges to their target steps;
     * ruleFromGuiMap maps edges to rules; endStepMap holds one END node per trimmed rule action.
     * All four are cleared and refilled on every setTopology().
     */
    private Map<StepData, Object> guiFromNodeMap;
    private Map<Object,StepData> nodefromGuiMap;
    private Map<Object,RuleData> ruleFromGuiMap;
    private Map<String, EndNode> endStepMap;
    
    private JSplitPane mainPanel;
    private JPanel editPanel;
    private JToolBar editToolBar = null;
    /**
     * One instance per viewer, handed out by getDropAction(); it deletes the single selected step
     * or rule.
     */
    private Action dropAction = new DropAction();

    /**
     * The grid currently shown below the graph; each details request closes this one's model and
     * replaces it.
     */
    private EditableResultSetTable editableTable;
    private EditableResultSetTable editableTable1;
    private JScrollPane editableTableScroll;
    private String connName;
    private DBObject object;
    /**
     * Placement values set by the setTopology overloads; Xsize and Ysize give the 32 by 32 vertex
     * size used at insertion, and the final positions come from layout().
     */
    private int xIncr;
	private int yIncr;
	private int Xstart;
	private int Ystart;
	private int Xsize;
	private int Ysize;
	/**
	 * Proportion of the split pane given to the graph when a step grid opens; 0.5 splits it
	 * evenly.
	 */
	private double dividerLocationDouble = 0.5;
	
	private View parentView;


	/**
	 * Owning editor: its updateContent(true) reloads the chain after every create or delete
	 * launched here, and its isEditable() decides which popup entries appear.
	 */
	private ChainEditor mainEditorInstance;


	/**
	 * Builds the graph and its component but no cells; setTopology must be called before anything
	 * is drawn. The graph allows selection but not moving or in-place editing, and refuses
	 * dangling edges, so every edge must end on a cell.
	 */
	public ChainGraphViewer( ChainGraphModel chainModel, DBObject object, View parentView, ChainEditor mainEditorInstance) {
		// These are static fields of mxConstants, so the larger connection hotspot applies to
		// every JGraphX graph in the process, not only to this one.
		mxConstants.DEFAULT_HOTSPOT = 0.5;
		mxConstants.MIN_HOTSPOT_SIZE = 16;

		graph = new mxGraph() {
			@Override
			public String getToolTipForCell(Object cell) {
				return CELL_TOOL_TIP;
			}
		};
		// WEST orientation places the roots on the left, so ranks run left to right starting at
		// BEGIN; spacing values are set in layout().
		jGraphXLayout = new mxHierarchicalLayout(graph, SwingConstants.WEST);
		this.mainEditorInstance = mainEditorInstance;
		graph.setAllowDanglingEdges(false);
		graph.setCellsLocked(false);
		graph.setCellsSelectable(true);
		graph.setCellsMovable(false);
		graph.setCellsEditable(false);
		graphComponent = new mxGraphComponent(graph);
		new ChainMxKeyboardHandler(this, graphComponent);		

		graphComponent.getViewport().setOpaque(false);
		graphComponent.setBackground(Color.WHITE);
		// Tooltips must be switched on for the getToolTipForCell override above to show.
		graphComponent.setToolTips(true);
		model = chainModel;
		this.parentView = parentView;
		// Taken once here and refreshed by setTopology(DBObject); both details grids query through
		// this connection name.
		this.connName = object.getConnectionName();
		this.object = object;
		editableTableScroll = new JScrollPane();
		mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		graphComponent.setHorizontalScrollBarPolicy(mxGraphComponent.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		graphComponent.setVerticalScrollBarPolicy(mxGraphComponent.VERTICAL_SCROLLBAR_AS_NEEDED);
		mainPanel.setTopComponent(graphComponent);
		mainPanel.setOneTouchExpandable(true);
		// Extra height is shared evenly between the graph and the details panel whenever the split
		// pane is resized.
		mainPanel.setResizeWeight(0.5);
		addMouseClickHandler();
	}


	@Override
	public JComponent getGui() {
		// Drag is turned off each time the component is fetched, before the editor places it.
		graphComponent.setDragEnabled(false);
		return mainPanel;
	}

	/**
	 * Returns false without touching the graph when the model has no steps, so any previous cells
	 * stay in place. Otherwise stores the increments, fixes the origin at (60,40) and the vertex
	 * size at 32, and rebuilds.
	 */
	public boolean setTopology(int xIncr, int yIncr){
		Map<String,StepData> map = model.getStepDataMap();
		if(map.isEmpty()){
			return false;
		}
		this.xIncr = xIncr;
		this.yIncr = yIncr;
		Xstart = 60;
		Ystart = 40;
		Xsize = 32;
		Ysize = 32;
		return setTopology();
	}

	@Override
    public boolean setTopology(DBObject object) {
		this.object = object;
		connName = this.object.getConnectionName();
		Map<String,StepData> map = model.getStepDataMap();
		if(map.isEmpty()){
			return false;
		}
		xIncr = 64;
		yIncr = 64;
		Xstart = 60;
		Ystart = 40;
		Xsize = 32;
		Ysize = 32;
		return setTopology();
	}
	
	/**
	 * Rebuilds everything from the model. Old cells and the CELL_CONNECTED listener go first and
	 * the listener is attached again only after all edges exist, so edges inserted here do not
	 * launch a rule-creation dialog; any open grid is closed because its cell is about to vanish.
	 */
	public boolean setTopology(){
		removeCells();
		removeListeners();
		clearTables();
		if(guiFromNodeMap != null){
			guiFromNodeMap.clear();
		}
		else{
			guiFromNodeMap = new HashMap<StepData,Object>();
		}
		if(nodefromGuiMap != null){
			nodefromGuiMap.clear();
		}
		else{
			nodefromGuiMap = new HashMap<Object,StepData>();
		}
		if(ruleFromGuiMap != null){
			ruleFromGuiMap.clear();
		}
		else{
			ruleFromGuiMap = new HashMap<Object,RuleData>();
		}
		if(endStepMap != null){
			endStepMap.clear();
		}
		else{
			endStepMap = new HashMap<String,EndNode>();
		}
		// All insertions run inside one model update so the view is refreshed once; endUpdate sits
		// in the finally block below.
		graph.getModel().beginUpdate();
		Object parent = graph.getDefaultParent();


		// The BEGIN vertex is created on every rebuild, even when no rule is a start rule; its
		// coordinates only matter until layout() runs.
		createBeginNode(parent,32,128,32,32);
		
		Map<String, StepData> stepDataMap = model.getStepDataMap();
		List<RuleData> ruleDataList = model.getRuleDataList();
		
		// Initial positions step diagonally by 32 from (10,10): the first step lands at (42,42),
		// the second at (74,74). They only keep vertices apart until the layout moves them.
		int xx = 0;
		int yy = 0;
		xx += 10;
		yy += 10;

		try
		{
			// Every step becomes a vertex before any rule is read, because createEdge finds both
			// terminals in guiFromNodeMap.
			for(String stepName:stepDataMap.keySet()){
				StepData stepData = stepDataMap.get(stepName);
				xx+= 32;
				yy+= 32;
				insertNode(parent,stepData,xx,yy,Xsize,Ysize);
			}
			for(RuleData rule: ruleDataList){
				if(rule == null){
					continue;
				}
				List<StepData> stepsFromRule = model.getStepForRule(rule);
				// Example: two rules with no target steps whose trimmed action is the same text
				// share one END vertex, keyed by that text in endStepMap; a rule with a different
				// action gets a vertex of its own.
				if(stepsFromRule.size() == 0){
					// A rule without target steps ends the chain
					String action = rule.getRuleAction().trim();
					EndNode endStep = endStepMap.get(action);
					if(endStep == null){
						endStep = new EndNode(action);
						endStepMap.put(action,endStep);
						xx+= 32;
						yy+= 32;
						insertEndNode(parent, endStep, xx, yy, Xsize, Ysize);
					}
					// The END node becomes the single target, so the loop below draws edges to it
					// exactly as to a real step.
					stepsFromRule = new Vector<StepData>();
					stepsFromRule.add(endStep);
				}
				for(StepData targetStep:stepsFromRule){
					// Start rules get one edge from BEGIN to each target and ignore their
					// condition list.
					if(rule.isStartRule()){
						if(targetStep != null){
							createEdge(parent,beginNode,rule,targetStep);
						}
						continue;
					}
					// Other rules get one edge from each step named in the condition list; for a
					// target C and conditions A and B this draws A to C and B to C. Names that are
					// not steps of this chain are skipped, so a rule whose conditions name no step
					// gets no edge.
					for (String conditionName:rule.getRuleConditionList()){
						StepData sourceStep = stepDataMap.get(conditionName);
						if(sourceStep == null){
							continue;
						}
						createEdge(parent,sourceStep,rule,targetStep);
					}
				}
			}
		}
		finally
		{
			// Updates the display
			graph.getModel().endUpdate();
		}

		// Layout runs after endUpdate so it sees the finished graph, and the listener is attached
		// last so the edges built above never reach it.
		layout();
		addListeners();
		return true;

	}
	
	private void addListeners() {
		// Reacts to the user connecting an edge in the component. The event's "source" flag is
		// true when the source end was connected, so only events for the target end, when both
		// ends are known, go on to create a rule.
		eventListener = new mxEventSource.mxIEventListener() {
			public void invoke(Object sender, mxEventObject object) {
				// The flag is parsed from its string form; any text other than "true", ignoring
				// case, counts as the target end.
				if(!new Boolean(object.getProperties().get("source").toString())){
					// Example: dragging from step A to step B launches rule creation from A to B;
					// dragging from BEGIN to B marks it a start rule, and dragging into an END
					// vertex marks it an end rule.
					mxCell e = (mxCell) object.getProperties().get("edge");

					mxICell o1 = e.getSource();
					mxICell o2 = e.getTarget();
					StepData stepData = nodefromGuiMap.get(o1);
					String sourceStepName =  "";
					boolean isStartRule = false;
					if(stepData instanceof BeginNode)
					{
						isStartRule=true;
					}
					// An edge leaving an END vertex creates no rule; the handler only reloads the
					// editor.
					if(stepData instanceof EndNode)
					{
						mainEditorInstance.updateContent(true);
						return;
					}
					else
					{
						// The source name is the cell's value, which insertNode set to the step
						// name.
						sourceStepName =  o1.getValue().toString();
					}
					

					String targetStepName;
					boolean isEndRule = false;
					StepData stepData2 = nodefromGuiMap.get(o2);
					// An edge into BEGIN is handled the same way: no rule, only a reload.
					if(stepData2 instanceof BeginNode)
					{
						mainEditorInstance.updateContent(true);
						return;
					}
					if(stepData2 instanceof EndNode)
					{
						isEndRule = true;
					}
					// For an END target this is the END node's name, the trimmed rule action or
					// "END 0".
					targetStepName = o2.getValue().toString();
					
					String chainName = ChainGraphViewer.this.object.getObjectName();
					
					// The launched action does the rule creation with the names and flags set
					// here; the editor is reloaded right after launch.
					ChainRuleCreateAction ruleCreateAction = new ChainRuleCreateAction();
					ruleCreateAction.setDBObject(ChainGraphViewer.this.object);
					ruleCreateAction.setChainName(chainName);
					ruleCreateAction.setSourceStep(sourceStepName);
					ruleCreateAction.setTargetStep(targetStepName);
					ruleCreateAction.setIsStartRule(isStartRule);
					ruleCreateAction.setIsEndRule(isEndRule);
					ruleCreateAction.launch();

					mainEditorInstance.updateContent(true);
				}
				// Every CELL_CONNECTED event's properties, source-end events included, are printed
				// to standard output.
				System.out.println(object.getProperties());
			}
		};
        graph.addListener(mxEvent.CELL_CONNECTED, eventListener );
    }

	private void removeListeners() {
		// The field keeps the removed listener object; addListeners replaces it on the next
		// rebuild.
		if(eventListener != null)
			graph.removeListener(eventListener);
    }


	private void removeCells() {
        // Only direct children of the default parent are removed, which covers every vertex and
        // edge here since all are inserted under it.
        Object[] cells = graph.getChildCells(graph.getDefaultParent());
        graph.removeCells(cells);
	}


	/**
	 * Closes the current grid's model and detaches the details panel; the fields keep their
	 * objects until the next details request replaces them.
	 */
	private void clearTables() {
		if(editableTable != null){
			editableTable.closeModel();
		}
		if(editPanel != null){
			mainPanel.remove(editPanel);
		}
		
	}


	private void addMouseClickHandler() {
	       // Listens on the graph control, the component JGraphX uses to receive mouse events over
	       // cells.
	       graphComponent.getGraphControl().addMouseListener(new MouseAdapter()
	       {

	               // Checked on both press and release because Swing platforms differ in which of
	               // the two events reports the popup trigger. A null cell, meaning empty space,
	               // produces the menu with the create entries.
	               public boolean checkPopup(MouseEvent e)
	               {
	                       if (e.isPopupTrigger())
	                       {
	                               Object cell = graphComponent.getCellAt(e.getX(), e.getY());
	                               ChainEditorAreaMenu menu = new ChainEditorAreaMenu(cell);
	                               menu.show(
	                                               graphComponent,
	                                               e.getX(), e.getY());
	                               return true;
	                       }
	                       return false;
	               }

	            @Override
	            public void mousePressed(MouseEvent e)
	            {
	               checkPopup(e);
	            }

	            @Override
	            public void mouseReleased(MouseEvent e)
	            {
	        		if(checkPopup(e)){
	        			return;
	        		}
	               Object cell = graphComponent.getCellAt(e.getX(), e.getY());
	               // A left double-click opens the step grid for a vertex and the rule grid for an
	               // edge; createStepTable does nothing for BEGIN, END or an unmapped cell.
	               if (cell != null && e.getButton() == MouseEvent.BUTTON1 
	            	&& e.getClickCount() == 2)
	            {
	        		if(graph.getModel().isVertex(cell)){
	        			createStepTable(nodefromGuiMap.get(cell),cell);
	        		}
	        		else if(graph.getModel().isEdge(cell)){
	        			createRuleTable(ruleFromGuiMap.get(cell),cell);
	        		}
	            }
	               else if (cell == null && e.getButton() == MouseEvent.BUTTON1)
	            {
	        		// Clicking on empty space closes the details and resets the selection styles
	        		clearTables();
	        		// Only cells inside the visible viewport are reset, so a highlighted cell
	        		// scrolled out of view keeps its selection style.
	        		Object[] visibleCells = 
	        				graphComponent.getCells(
	        						graphComponent.getViewportBorderBounds()
	        						);
					Object[] cells = Arrays.asList(visibleCells).toArray();
	        		for (Object cellx: cells){
	        			if(graph.getModel().isVertex(cellx)){
							StepData step = nodefromGuiMap.get(cellx);
		        			String nodeStyle = getNodeStyle(step);
							graph.getModel().setStyle(cellx, nodeStyle);
	        			}
	        			if(graph.getModel().isEdge(cellx)){
							graph.getModel().setStyle(cellx, defaultEdgeStyle);
	        			}
	        		}
	            }
	            }
	               
	       });
		
	}
	
	
	/**
	 * BEGIN and END markers are tested by class first; among real steps PROGRAM, SUBCHAIN and
	 * EVENT_SCHEDULE get their own images, and any other type keeps the generic step image.
	 */
	protected String getNodeStyle(StepData step) {
		String nodeStyle = defaultStepStyle;
		if(step instanceof BeginNode){
			nodeStyle= defaultStartStyle;
		}
        else if(step instanceof EndNode){
			nodeStyle= defaultEndStyle;
		}
        else if (step.getType().equals("PROGRAM")){
			nodeStyle= defaultProgramStepStyle;
		}
        else if (step.getType().equals("SUBCHAIN")){
			nodeStyle= defaultChainStepStyle;
        }
        else if (step.getType().equals("EVENT_SCHEDULE")){
			nodeStyle= defaultEventScheduleStepStyle;
        }
		return nodeStyle;
	}

	/**
	 * Appends the image URL to the green selection prefix, choosing the image the same way as
	 * getNodeStyle, so a selected vertex keeps its icon and only its label colour changes.
	 */
	protected String getSelectedNodeStyle(StepData step) {
		String nodeStyle = stepStyleForSelection;
		if(step instanceof BeginNode){
			nodeStyle += startURL.toString();
		}
        else if(step instanceof EndNode){
			nodeStyle += endURL.toString();
		}
        else if (step.getType().equals("PROGRAM")){
			nodeStyle += stepProgramURL.toString();
		}
        else if (step.getType().equals("SUBCHAIN")){
			nodeStyle += stepChainURL.toString();
        }
        else if (step.getType().equals("EVENT_SCHEDULE")){
			nodeStyle += stepEventScheduleURL.toString();
        }
        else {
			nodeStyle += stepURL.toString();
        }
		return nodeStyle;
	}
	
	
	/**
	 * Replaces the details area with an editable NAME/VALUE grid for one rule and highlights its
	 * edge. Rows come from the SELECT_RULE query and saves go through
	 * ChainGraphRuleRaptorGridUpdater; inserting, deleting, filtering and sorting are turned off,
	 * so only values can change.
	 */
	protected void createRuleTable(RuleData rule, Object cell) {

		if(editableTable != null){
			editableTable.closeModel();
		}
		// A fresh toolbar for each grid; the check below adds refresh, rollback and commit unless
		// it already holds three actions.
		Toolbar editToolbar  = new Toolbar();
		// create the table
		editableTable = new EditableResultSetTable(new IActionUpdater() {
			public void updateActions() {
				View.updateToolbarActions(editToolbar);
			}
		});
		// get a reference to the controller
		EditableGridController controller = editableTable.getController();
		controller.setView(parentView);
		
		if(editToolbar.getActions()==null||editToolbar.getActions().length<3){
			controller.addToToolbar(controller.getRefreshAction(),editToolbar);
			controller.addToToolbar(controller.getRollbackAction(),editToolbar);
			controller.addToToolbar(controller.getCommitAction(),editToolbar);
			View.updateToolbarActions(editToolbar);
		}
		editPanel = new JPanel();
		editPanel.setLayout(new BorderLayout());

		// set the view
		editableTable.setView(parentView);

		editableTable.setInsertAllowed(false);
		editableTable.setDeleteAllowed(false);
		editableTable.setFilterFieldAllowed(false);
		editableTable.setEditable(true);
		editableTable.setRefreshAllowed(true);
		editableTable.canSortColumns(false);
		// OWNER_NAME, CHAIN_NAME and RULE_NAME pick out the single rule whose properties fill the
		// grid.
		HashMap<String,Object> namedBindMap = new HashMap<String, Object>();
		namedBindMap.put("OWNER_NAME", object.getSchemaName());
		namedBindMap.put("CHAIN_NAME", object.getObjectName());
		namedBindMap.put("RULE_NAME", rule.getRuleName());
		namedBindMap.put("NO_DATA_INTEGRITY_COLS", "NO_DATA_INTEGRITY_COLS");
		
		
		editableTable.setQuery(connName, createSqlForRule(), null, namedBindMap, 
				null, null, null);
				
		// Commit and rollback actions are handed to the updater so it can disable them after a
		// successful save.
		editableTable.registerGridUpdater(
				new ChainGraphRuleRaptorGridUpdater(
						object.getSchemaName(), 
						object.getObjectName(), 
						rule.getRuleName(),
						editableTable.getController().getCommitAction(),
						editableTable.getController().getRollbackAction()));
		// When the model is the editable result-set model, its query object is replaced by one
		// declaring NAME read-only, VALUE editable through the rule cell renderer and editor
		// (loaded with this class's class loader), and POPUP_TEXT hidden.
		if(editableTable.getModel() instanceof EditableResultSetTableModel model){
			List<Column> cols = new Vector<Column>();
			Column col = new Column();
		    col.setName("NAME");
		    col.setEditable(false);
			cols.add(col);
			col = new Column();
		    col.setName("VALUE");
		    col.setEditable(true);
		    col.setCellRenderer("oracle.dbtools.scheduler.editors.chain.ChainRuleCellRenderer");
		    col.setCellEditor("oracle.dbtools.scheduler.editors.chain.ChainRuleCellEditor");
		    col.setClassLoader(this.getClass().getClassLoader());
			cols.add(col);
			col = new Column();
		    col.setName("POPUP_TEXT");
		    col.setHidden(true);
			cols.add(col);
		    Query q = new Query();
		    q.setCols(cols);
			String sqlForRule = createSqlForRule();
			q.setSql(sqlForRule);
		    List<Bind> binds = null;
		    binds = new ArrayList<Bind>();
		    binds.add(new Bind("CHAIN_NAME",null,null,object.getObjectName(),null));
		    binds.add(new Bind("RULE_NAME",null,null,rule.getRuleName(),null));
		    q.setBinds(binds);
			q.setSkipCols(new ArrayList<String>());
			// The table name joins the QualifiedIdentifier ids of schema, chain and rule with
			// dots, in that order.
			model.setTableName(new QualifiedIdentifier(object.getSchemaName()).getId() + "." + new QualifiedIdentifier(object.getObjectName()).getId() + "." + new QualifiedIdentifier(rule.getRuleName()).getId());
			model.setQueryObject(q);
		}

	       try
	       {
	               // Opens the grid as a background task reported in the IDE status bar; an
	               // ExecutionException is shown in a dialog, and the panel is still installed
	               // below.
	               editableTable.open(
	                       new RaptorEditableGridTaskWrapper(
	                                       Messages.getString("ChainGraphViewer.1"),
	                                       IRaptorTaskRunMode.IDE_STATUSBAR,
	                                       false,
	                                       null,
	                                       null,
	                                       null,
	                                       null));
	       }
	       catch (ExecutionException e)
	       {
	    	   JOptionPane.showMessageDialog(graphComponent, e.getMessage(), Messages.getString("ChainGraphViewer.1"), JOptionPane.ERROR_MESSAGE);
	       }

	       editableTableScroll.setViewportView(editableTable);
	       editPanel.add(editToolbar,BorderLayout.NORTH);
	       editPanel.add(editableTableScroll,BorderLayout.CENTER);
	       mainPanel.setBottomComponent(editPanel);
	       // Resets every visible cell to its default style and then gives the chosen edge the
	       // green style, all in one model update so only the final state is painted.
	       graph.getModel().beginUpdate();
			try
			{
		        Object[] visibleCells = 
		        		graphComponent.getCells(
		        				graphComponent.getViewportBorderBounds()
		        				);
		        Object[] cells = Arrays.asList(visibleCells).toArray();
		        for (Object cellx: cells){
		        	if(graph.getModel().isVertex(cellx)){
						StepData step = nodefromGuiMap.get(cellx);
		    			String nodeStyle = getNodeStyle(step);
						graph.getModel().setStyle(cellx, nodeStyle);
		        	}
		        	if(graph.getModel().isEdge(cellx)){
						graph.getModel().setStyle(cellx, defaultEdgeStyle);
		        	}
		        }
				graph.getModel().setStyle(cell, edgeStyleForSelection);
			}
			finally
			{
				// Updates the display
				graph.getModel().endUpdate();
			}
	}

	/**
	 * Picks the SELECT_RULE template for the chain's database version, then passes it through
	 * QueryUtils.promoteToDba with the chain's connection.
	 */
	private String createSqlForRule(){
        String sql = DBMSSchedulerCodeGenerator.getInstance().generate(object.getDBVersion(), "SELECT_RULE", null);
		return QueryUtils.promoteToDba(sql, object.getConnection());
	}

	/**
	 * Same flow as createRuleTable but for a step: SELECT_STEP query, step cell renderer and
	 * editor, ChainGraphStepRaptorGridUpdater. It also moves the divider to dividerLocationDouble
	 * and gives the vertex the selection style for its kind.
	 */
	protected void createStepTable(StepData step, Object cell) {

		// BEGIN and END markers have no row to show, and a cell missing from nodefromGuiMap has no
		// step, so nothing opens for them.
		if(step == null || step instanceof BeginNode || step instanceof EndNode){
			return;
		}
		if(editableTable != null){
			editableTable.closeModel();
		}
		Toolbar editToolbar  = new Toolbar();
		// create the table
		editableTable = new EditableResultSetTable(new IActionUpdater() {
			public void updateActions() {
				View.updateToolbarActions(editToolbar);
			}
		});
		// get a reference to the controller
		EditableGridController controller = editableTable.getController();
		controller.setView(parentView);
		if(editToolbar.getActions()==null||editToolbar.getActions().length<3){
			controller.addToToolbar(controller.getRefreshAction(),editToolbar);
			controller.addToToolbar(controller.getRollbackAction(),editToolbar);
			controller.addToToolbar(controller.getCommitAction(),editToolbar);
			View.updateToolbarActions(editToolbar);
		}
		editPanel = new JPanel();
		editPanel.setLayout(new BorderLayout());

		// set the view
		editableTable.setView(parentView);

		editableTable.setInsertAllowed(false);
		editableTable.setDeleteAllowed(false);
		editableTable.setFilterFieldAllowed(false);
		editableTable.setEditable(true);
		editableTable.setRefreshAllowed(true);
		editableTable.canSortColumns(false);
		HashMap<String,Object> namedBindMap = new HashMap<String, Object>();
		namedBindMap.put("OWNER_NAME", object.getSchemaName());
		namedBindMap.put("CHAIN_NAME", object.getObjectName());
		namedBindMap.put("STEP_NAME", step.getName());
		namedBindMap.put("NO_DATA_INTEGRITY_COLS", "NO_DATA_INTEGRITY_COLS");
		// Unlike the rule grid, setQuery here also receives the column lists ["NAME"] and
		// ["VALUE"].
		editableTable.setQuery(connName, createSqlForStep(), null, namedBindMap, null, Arrays.asList(new String[]{"NAME"}), Arrays.asList(new String[]{"VALUE"}));
		editableTable.registerGridUpdater(new ChainGraphStepRaptorGridUpdater(
				object.getSchemaName(), 
				object.getObjectName(), 
				step.getName(),
				editableTable.getController().getCommitAction(),
				editableTable.getController().getRollbackAction()));
		if(editableTable.getModel() instanceof EditableResultSetTableModel model){
			List<Column> cols = new Vector<Column>();
			Column col = new Column();
		    col.setName("NAME");
		    col.setEditable(false);
			cols.add(col);
			col = new Column();
		    col.setName("VALUE");
		    col.setEditable(true);
		    col.setCellRenderer("oracle.dbtools.scheduler.editors.chain.ChainStepCellRenderer");
		    col.setCellEditor("oracle.dbtools.scheduler.editors.chain.ChainStepCellEditor");
		    col.setClassLoader(this.getClass().getClassLoader());
			cols.add(col);
			col = new Column();
		    col.setName("POPUP_TEXT");
		    col.setHidden(true);
			cols.add(col);
		    Query q = new Query();
		    q.setCols(cols);
			String sqlForStep = createSqlForStep();
			q.setSql(sqlForStep);
		    List<Bind> binds = null;
		    binds = new ArrayList<Bind>();
		    binds.add(new Bind("CHAIN_NAME",null,null,object.getObjectName(),null));
		    binds.add(new Bind("STEP_NAME",null,null,step.getName(),null));
		    q.setBinds(binds);
			q.setSkipCols(new ArrayList<String>());
			// Table name is schema, chain and step ids joined with dots, mirroring the rule grid.
			model.setTableName(new QualifiedIdentifier(object.getSchemaName()).getId() + "." + new QualifiedIdentifier(object.getObjectName()).getId() + "." + new QualifiedIdentifier(step.getName()).getId());
			model.setQueryObject(q);
		}

	       try
	       {
	               editableTable.open(
	                       new RaptorEditableGridTaskWrapper(
	                                       Messages.getString("ChainGraphViewer.2"),
	                                       IRaptorTaskRunMode.IDE_STATUSBAR,
	                                       false,
	                                       null,
	                                       null,
	                                       null,
	                                       null));
	       }
	       catch (ExecutionException e)
	       {
	    	   JOptionPane.showMessageDialog(graphComponent, e.getMessage(), Messages.getString("ChainGraphViewer.2"), JOptionPane.ERROR_MESSAGE);
	       }

	       editableTableScroll.setViewportView(editableTable);
	       editPanel.add(editToolbar,BorderLayout.NORTH);
	       editPanel.add(editableTableScroll,BorderLayout.CENTER);
	       mainPanel.setBottomComponent(editPanel);
		   // With 0.5 the graph and the step grid each get half the pane every time a step grid
		   // opens.
		   mainPanel.setDividerLocation(dividerLocationDouble);
	       graph.getModel().beginUpdate();
			try
			{
		        Object[] visibleCells = 
		        		graphComponent.getCells(
		        				graphComponent.getViewportBorderBounds()
		        				);
		        Object[] cells = Arrays.asList(visibleCells).toArray();
		        for (Object cellx: cells){
		        	if(graph.getModel().isVertex(cellx)){
						StepData stepx = nodefromGuiMap.get(cellx);
		    			String nodeStyle = getNodeStyle(stepx);
						graph.getModel().setStyle(cellx, nodeStyle);
		        	}
		        	if(graph.getModel().isEdge(cellx)){
						graph.getModel().setStyle(cellx, defaultEdgeStyle);
		        	}
		        }
				// Selected style is chosen by the step's kind, so the vertex keeps its own icon
				// while its label turns green.
				graph.getModel().setStyle(cell, getSelectedNodeStyle(step));
			}
			finally
			{
				// Updates the display
				graph.getModel().endUpdate();
			}
	}
	
	private String createSqlForStep()
	{
		String sqlForStep = DBMSSchedulerCodeGenerator.getInstance().generate(object.getDBVersion(), "SELECT_STEP", null);
		return QueryUtils.promoteToDba(sqlForStep, object.getConnection());
	}

	/**
	 * The vertex value is the step name, which the CELL_CONNECTED handler and the end-rule popup
	 * later read back as a string. Both maps are filled so lookups work in each direction.
	 */
	private void insertNode(Object parent, StepData stepName, int xx, int yy, int xsize, int ysize){
		Object node = graph.insertVertex(parent, null, stepName.getName(), xx, yy, xsize, ysize, getNodeStyle(stepName));
		guiFromNodeMap.put(stepName, node);
		nodefromGuiMap.put(node, stepName);
	}
	
	/**
	 * END vertices bypass getNodeStyle and always use the END image.
	 */
	private void insertEndNode(Object parent, StepData stepName, int xx, int yy, int xsize, int ysize){
		Object node = graph.insertVertex(parent, null, stepName.getName(), xx, yy, xsize, ysize, defaultEndStyle);
		guiFromNodeMap.put(stepName, node);
		nodefromGuiMap.put(node, stepName);
	}
	
	/**
	 * Terminals come from guiFromNodeMap, so both steps must already be inserted. The edge maps to
	 * its target step in nodefromGuiMap and to its rule in ruleFromGuiMap; a rule with several
	 * conditions yields several edges sharing one RuleData.
	 */
	private void createEdge(Object parent, StepData sourceStep, RuleData rule, StepData targetStep){
		Object nodeTo = guiFromNodeMap.get(targetStep);
		Object nodeFrom = guiFromNodeMap.get(sourceStep);
		Object edge = graph.insertEdge(parent, null, rule, nodeFrom, nodeTo, defaultEdgeStyle);
		nodefromGuiMap.put(edge, targetStep);
		ruleFromGuiMap.put(edge, rule);
	}
	
	/**
	 * Vertex labelled "BEGIN", registered under the viewer's single beginNode so start-rule edges
	 * can find it.
	 */
	private void createBeginNode(Object parent, int xx, int yy, int xsize, int ysize){
		Object node = graph.insertVertex(parent, null, "BEGIN", xx, yy, xsize, ysize, defaultStartStyle);
		guiFromNodeMap.put(beginNode, node);
		nodefromGuiMap.put(node, beginNode);
	}

    /**
     * Spacing is 40 pixels between separate hierarchies and 35 between ranks. Any Throwable is
     * printed and swallowed, leaving vertices at their insertion positions.
     */
    public void layout() {
    	try
        {
    		jGraphXLayout.setInterHierarchySpacing(40);
    		jGraphXLayout.setInterRankCellSpacing(35);
    		Object parent = graph.getDefaultParent();
        	jGraphXLayout.execute(parent,findTreeRoots(parent, false, false));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the visible vertices without incoming edges (or without outgoing
     * edges if inverted); falls back to the vertex with the largest edge
     * difference when there is none.
     */
    public List<Object> findTreeRoots(Object parent, boolean isolate, boolean invert)
	{
    	List<Object> roots = new ArrayList<Object>();

		if (parent != null)
		{
			mxIGraphModel model = graph.getModel();
			// Each visible vertex's edges are counted: an edge whose visible source is the vertex
			// counts as fan-out, any other as fan-in. With isolate true only connections inside
			// parent are considered.
			int n = model.getChildCount(parent);
			Object tmp = null;
			int maxDiff = 0;

			for (int i = 0; i < n; i++)
			{
				Object cell = model.getChildAt(parent, i);

				if (model.isVertex(cell)
						&& graph.isCellVisible(cell))
				{
					Object[] conns = graph.getConnections(
							cell,
							(isolate) ? parent : null);

					int fanOut = 0;
					int fanIn = 0;

					for (int j = 0; j < conns.length; j++)
					{
						Object src = graph.getView().getVisibleTerminal(
								conns[j], true);

						if (src == cell)
						{
							fanOut++;
						}
						else
						{
							fanIn++;
						}
					}
					if (invert && fanOut == 0)
					{
						roots.add(cell);
					}
					else if (!invert && fanIn == 0)
					{
						roots.add(cell);
					}
					// maxDiff starts at 0, so the fallback vertex needs strictly more outgoing
					// than incoming edges (incoming than outgoing when inverted); when no vertex
					// has that, an empty list is returned.
					int diff = (invert) ? fanIn - fanOut : fanOut
							- fanIn;

					if (diff > maxDiff)
					{
						maxDiff = diff;
						tmp = cell;
					}
				}
			}

			if (roots.isEmpty())
			{
				if (tmp != null)
				{
					roots.add(tmp);
				}
			}

		}

		return roots;
	}

	@Override
	public mxGraph getGraph() {
		return this.graph;
	}


	@Override
	public IJGraphModel getGraphModel() {
		return this.model;
	}
	
	/**
	 * Null before the first rebuild or for an unknown cell; for an edge it gives the edge's target
	 * step.
	 */
	public StepData getNodefromGuiMap(Object cell) {
		StepData step = null;
		if(nodefromGuiMap != null){
			step = nodefromGuiMap.get(cell);
		}
		return step;
	}


	/**
	 * Null before the first rebuild and for any vertex, since only edges are keys in this map.
	 */
	public RuleData getRuleFromGuiMap(Object cell) {
		RuleData rule = null;
		if(ruleFromGuiMap != null){
			rule = ruleFromGuiMap.get(cell);
		}
		return rule;
	}

	public Action getDropAction() {
		return dropAction;
	}	
	

	/**
	 * Acts only when exactly one cell is selected. A vertex deletes its step and an edge its rule,
	 * both by name through ChainNodeDeleteAction, after which the editor is reloaded.
	 */
	private class DropAction extends AbstractAction {
		public DropAction(){
			super(StringUtils.stripMnemonic(DELETE));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(graph!= null ){
				Object[] cells = graph.getSelectionCells();
				if (cells == null || cells.length != 1){
					return;
				}
				Object cell = cells[0];
				String chainName = object.getObjectName();
				ChainNodeDeleteAction nodeDeleteAction = new ChainNodeDeleteAction();
				nodeDeleteAction.setDBObject(object);
				nodeDeleteAction.setChainName(chainName);
				if(graph.getModel().isVertex(cell)){
					nodeDeleteAction.setIsRule(false);
					StepData step = nodefromGuiMap.get(cell);
					nodeDeleteAction.setObjectName(step.getName());
				}
				else if(graph.getModel().isEdge(cell)){
					nodeDeleteAction.setIsRule(true);
					RuleData rule = ruleFromGuiMap.get(cell);
					nodeDeleteAction.setObjectName(rule.getRuleName());
				}
				nodeDeleteAction.launch();
				mainEditorInstance.updateContent(true);
			}
		}
	}
	
	/**
	 * Delegates to the owning editor; the popup adds create, delete and details entries only when
	 * this is true.
	 */
	public boolean isEditable() {
		return mainEditorInstance.isEditable();
	}
	
	public class ChainEditorAreaMenu extends JPopupMenu
	{
	       /**
		 * Builds the popup menu for the given cell, or for the empty
		 * graph area when the cell is null.
		 */
	       public ChainEditorAreaMenu(final Object cell){
	    	   
	    	   // The edit action is always the first entry, editable chain or not.
	    	   this.add(mainEditorInstance._editAction);
	    	    	// This separator comes before the editing entries; IDEContextMenuListener
	    	    	// reads it as the start of a new menu section.
	    	    	if(isEditable()){
		    	    	this.addSeparator();
		    	    	if(cell == null)
		    	    	{
		    	    		String localizedString = SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP");
		                    String stripMnemonic = StringUtils.stripMnemonic(localizedString);
		                    ImageIcon icon = new ImageIcon(ChainGraphViewer.class.getResource(SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP_ICON")));
							// Creates a step of type PROGRAM in this chain, then reloads the
							// editor.
							AbstractAction createProgramAction = new AbstractAction(stripMnemonic, icon){

		 						@Override
								public void actionPerformed(ActionEvent e) {
									String chainName = object.getObjectName();
		 							ChainStepCreateAction chainStepCreateAction = new ChainStepCreateAction();
		 							chainStepCreateAction.setDBObject(object);
		 							chainStepCreateAction.setChainName(chainName);
		 							chainStepCreateAction.setStepType("PROGRAM");
									chainStepCreateAction.launch();
									mainEditorInstance.updateContent(true);
								}
		                   	
		                   };
		                   JMenuItem createProgramMenuItem = new JMenuItem(createProgramAction);
		                   this.add(createProgramMenuItem);
		                   createProgramMenuItem.setMnemonic(StringUtils.getMnemonicKeyCode(localizedString));
		               	
		                   stripMnemonic = StringUtils.stripMnemonic(CREATE_START_RULE);
		                   icon = new ImageIcon(ChainGraphViewer.class.getResource(SchedulerArb.getString("CHAIN_ADD_RULE_ICON")));
							// Launches rule creation with null source and target and both start
							// and end flags false, then reloads.
							AbstractAction createStartRuleAction = 
									new AbstractAction(stripMnemonic, icon){

		 						@Override
								public void actionPerformed(ActionEvent e) {
									String chainName = object.getObjectName();
		 							ChainStepCreateAction chainStepCreateAction = new ChainStepCreateAction();
		 							chainStepCreateAction.setDBObject(object);
		 							chainStepCreateAction.setChainName(chainName);
		 							
				                    ChainRuleCreateAction chainRuleCreateAction = new ChainRuleCreateAction();
		 							chainRuleCreateAction.setDBObject(object);
		 							chainRuleCreateAction.setChainName(chainName);
		 							chainRuleCreateAction.setSourceStep(null);
									chainRuleCreateAction.setTargetStep(null);
									chainRuleCreateAction.setIsStartRule(false);
									chainRuleCreateAction.setIsEndRule(false);
									chainRuleCreateAction.launch();
									mainEditorInstance.updateContent(true);
								}
		                   	
		                   };
		                   JMenuItem createRuleMenuItem = new JMenuItem(createStartRuleAction);
		                   this.add(createRuleMenuItem);
		                   createRuleMenuItem.setMnemonic(StringUtils.getMnemonicKeyCode(CREATE_START_RULE));
		               }else{
		            	   // Only vertices get the end-rule entry: its source is the vertex value,
		            	   // the step name, and its target the literal "END".
		            	   if(graph.getModel().isVertex(cell)){
			            		String stripMnemonic = StringUtils.stripMnemonic(ADD_END_RULE);
								AbstractAction addEndRuleAction = 
										new AbstractAction(stripMnemonic){
				                    	public void actionPerformed(ActionEvent e){
			 								
				 							String chainName = object.getObjectName();
				 							ChainRuleCreateAction chainRuleCreateAction = new ChainRuleCreateAction();
				 							chainRuleCreateAction.setDBObject(object);
				 							chainRuleCreateAction.setChainName(chainName);
											chainRuleCreateAction.setIsEndRule(true);
				 							graph.getModel().getValue(cell);
				 							chainRuleCreateAction.setSourceStep(graph.getModel().getValue(cell).toString());
											chainRuleCreateAction.setTargetStep("END");
											chainRuleCreateAction.launch();
											mainEditorInstance.updateContent(true);

				                    	}
				                    };
			                    JMenuItem createEndRuleMenuItem = new JMenuItem(addEndRuleAction);
			                    this.add(createEndRuleMenuItem);
			                    createEndRuleMenuItem.setMnemonic(StringUtils.getMnemonicKeyCode(ADD_END_RULE));
		            	   }

			               	// Delete and Details appear for any non-null cell, vertex or edge, and
			               	// look the cell up in the maps when clicked, not when the menu is
			               	// built.
			               	String stripMnemonic = StringUtils.stripMnemonic(DELETE);
							AbstractAction deleteAction = 
									new AbstractAction(stripMnemonic){
                            	public void actionPerformed(ActionEvent e){
	 								String chainName = object.getObjectName();

	 								ChainNodeDeleteAction nodeDeleteAction = new ChainNodeDeleteAction();
	 								nodeDeleteAction.setDBObject(object);
	 								nodeDeleteAction.setChainName(chainName);
									if(graph.getModel().isVertex(cell)){
										nodeDeleteAction.setIsRule(false);
										StepData step = nodefromGuiMap.get(cell);
										nodeDeleteAction.setObjectName(step.getName());
									}
									else if(graph.getModel().isEdge(cell)){
										nodeDeleteAction.setIsRule(true);
										RuleData rule = ruleFromGuiMap.get(cell);
										nodeDeleteAction.setObjectName(rule.getRuleName());
									}
									nodeDeleteAction.launch();
									mainEditorInstance.updateContent(true);

                            	}
                            };
		                    JMenuItem deleteMenuItem = new JMenuItem(deleteAction);
		                    this.add(deleteMenuItem);
		                    deleteMenuItem.setMnemonic(StringUtils.getMnemonicKeyCode(DELETE));

			               	stripMnemonic = StringUtils.stripMnemonic(DETAILS);
							AbstractAction detailsAction = 
									new AbstractAction(stripMnemonic){
                            	// Same dispatch as a double-click: a vertex opens the step grid,
                            	// an edge the rule grid.
                            	public void actionPerformed(ActionEvent e){
    		            	   		if(graph.getModel().isVertex(cell)){
    		            	   			createStepTable(nodefromGuiMap.get(cell),cell);
    	    		            	}
    	    		            	else if(graph.getModel().isEdge(cell)){
    	    		            	   	createRuleTable(ruleFromGuiMap.get(cell),cell);
    	    		            	}
                            	}
                            };
		                    JMenuItem detailsMenuItem = new JMenuItem(detailsAction);
		                    this.add(detailsMenuItem);
		                    detailsMenuItem.setMnemonic(StringUtils.getMnemonicKeyCode(DETAILS));
		    	    	}
	    	    	}

	        }

	}
	/**
	 * Inner class, so each viewer owns its own BEGIN marker.
	 */
	private class BeginNode extends StepData
	{	
	    public BeginNode()
	    {
	    	super("BEGIN", "","", "BEGIN", "", "", "", "FALSE", "FALSE", "");
	    }

	    /**
	     * The marker prints as its name, "BEGIN".
	     */
	    public String toString()
	    {
	            return getName();
	    }
	}

	/**
	 * END marker named after the rule action that ends the chain, or "END 0" when given null;
	 * static because it uses no viewer state.
	 */
	private static class EndNode extends StepData
	{	
	    public EndNode(String name)
	    {
	            super((name == null ? "END 0" : name), "", "","END", "", "", "", "FALSE", "FALSE", "");
	    }

	    public String toString()
	    {
	            return getName();
	    }
	}
	/**
	 * Adds chain editor entries to the IDE context menu when it opens over a ChainEditor. Toolbar
	 * actions go into section 10; actions taken from an empty-area ChainEditorAreaMenu go into
	 * section 11 and up.
	 */
	private static class IDEContextMenuListener implements ContextMenuListener{
		
		public  void 	menuWillHide(ContextMenu menu) {}

		//
		// ContextMenuListener
		//
		@Override
		public  void menuWillShow(ContextMenu menu){
               Context context = menu.getContext();
               // Only contexts whose "Context.VIEW" property is a ChainEditor are handled; other
               // menus stay unchanged.
               Object ctxObj = context.getProperty("Context.VIEW");
               if(ctxObj == null){
            	   return ;
               }
               if (ctxObj instanceof ChainEditor)
               {
                       Float toolbarId = CHAIN_EDITOR_TOOLBAR_SECTION_ID;
                       
                       ChainEditor ccp = (ChainEditor)ctxObj;
                       ChainGraphViewer jgraphViewer = ccp.getChainGraphViewer();
                       if(jgraphViewer != null)
                       {
                    	   try{
                               Toolbar toolbar = ccp.getToolbar();
                               if(toolbar != null && toolbar.getActions() != null && toolbar.getActions().length > 0){
	                               Action[] changeActions = toolbar.getActions();
	                               // Toolbar actions are added from last to first, each tagged
	                               // with section id 10.0, and followed by one separator.
	                               for(int i=changeActions.length-1;i>=0;i--){
	                            	   Action action = changeActions[i];
		                               JMenuItem menuItem = new JMenuItem(action);
	                                   menuItem.putClientProperty("menu-section-id",toolbarId);
	                                   menu.add(menuItem);
	                                   
	                               }
	                               menu.addSeparator();
                               }
                    	   }
                    	   catch(Exception e){
                    		   
                    	   }
                    	   // Failures while copying toolbar actions are swallowed by the catch
                    	   // above, so the area actions here are still tried.
                    	   try{
                               Float areaId = CHAIN_EDITOR_MENU_SECTION_ID;
                               // An area menu built for a null cell supplies the same actions the
                               // empty-area popup shows; separators become null markers in the
                               // list.
                               ChainEditorAreaMenu chainEditorAreaMenu = jgraphViewer.new ChainEditorAreaMenu(null);
                               Vector<Action> actions = new Vector<Action>();
                               for (Component component : chainEditorAreaMenu.getComponents())
                               {
                                       if(component instanceof JMenuItem){
	                                       Action action = ((JMenuItem)component).getAction();
	                                       actions.add(action);
                                       }
                                       else if(component instanceof JSeparator){
                                    	   actions.add(null);
                                       }
                               }
                               if(actions.size() > 0){
                                   // Separators start a new menu section
                                   boolean nextSection = false;
                                   for(Action action:actions){
                                	   if(action == null){
                                		   if(nextSection){
	                                		   menu.addSeparator();
	                                		   areaId += 1.0F;
	                                		   nextSection = false;
                                		   }
                                	   }
                                	   else{
	                                       JMenuItem menuItem = new JMenuItem(action);
	                                       menuItem.putClientProperty("menu-section-id",areaId);
	                                       menu.add(menuItem);
	                                       nextSection = true;
                                	   }
                                   }
                               }
                    	   }
                    	   catch(Exception e){
                    		   
                    	   }
                       }
                   }
    	}

		@Override
		public boolean handleDefaultAction(Context context) {
			return false;
		}
		
	}

	/**
	 * Removes cells only; the maps, the listener and any open details grid stay until the next
	 * setTopology().
	 */
	@Override
	public void clear() {
		removeCells();
	}
	/**
	 * Refresh is always enabled; commit and rollback are enabled only once a table has been set
	 * and reports changes, so before setEditableTable both stay disabled.
	 */
	private static class ChainGraphActionUpdater implements IActionUpdater {
		EditableResultSetTable editableTable = null;
		IdeAction refreshAction;
		IdeAction commitAction;
		IdeAction rollbackAction;

		public ChainGraphActionUpdater(IdeAction refreshAction, IdeAction commitAction, IdeAction rollbackAction){
			this.refreshAction = refreshAction;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}
		public void updateActions() {
			this.refreshAction.setEnabled(true);
			this.commitAction.setEnabled(editableTable == null ? false :  editableTable.isChanged());
			this.rollbackAction.setEnabled(editableTable == null ? false :  editableTable.isChanged());
		}
		public void setEditableTable(EditableResultSetTable editableTable) {
			this.editableTable = editableTable;
		}

		
	}
	/**
	 * Saves the step details grid. The grid calls updateRows with its changed rows; the remaining
	 * callbacks do nothing and return null or 0.
	 */
	private class ChainGraphStepRaptorGridUpdater implements IRaptorGridUpdater {
		String owner;
		String chain_name;
		String step_name;
		IdeAction commitAction;
		IdeAction rollbackAction;

		public ChainGraphStepRaptorGridUpdater(String owner, String chain_name, String step_name, IdeAction commitAction, IdeAction rollbackAction){
			this.owner = owner;
			this.chain_name = chain_name;
			this.step_name = step_name;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}
		
		public int updateRows(String connectionName,
				List<RaptorGridRowModel> rows,
				IRaptorTaskProgressUpdater taskMessageUpdater, 
				List<String> skipColumns)
				throws SQLException, DBException, ExecutionException
		{
				// Connection, database version and DBUtil all come from the connection name the
				// grid passes in, not from this viewer's fields.
				DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
				Connection jbdcConn = Connections.getInstance().getConnection(connectionName);
				String version = RaptorVersionTracker.getDbVersion(jbdcConn).toCanonicalString();
				int lastErrorCode = 0;
				DBUtil dbutil = DBUtil.getInstance(jbdcConn);
				// The connection stays locked for the whole query, generate and execute sequence
				// and is unlocked in finally, even when an exception escapes.
				LockManager.lock(jbdcConn);
				try{
					// The CURRENT_SCHEMA query supplies the session's schema in its USER column;
					// with no row nothing is generated and 0 is returned.
					String script = codeGen.generate(version, "CURRENT_SCHEMA", null);

					HashMap bindMap = new HashMap();
					dbutil.setRaiseError(true);
					ResultSet rs = dbutil.executeQuery(script,bindMap);
		            if(rs!=null)
		            {
			            try
						{
							if(rs.next())
							{
								// RowModel is built from the grid rows with STEP_PROPERTIES, then
								// given the chain, schema, owner and step names directly so the
								// template can address the step.
								RowModel rowModel = new RowModel(rows, 0, 1, STEP_PROPERTIES);
								Map changes = rowModel.getChanges();
								Map isNull = rowModel.getIsNull();
								String schema = rs.getString("USER");
								rowModel.put("chain_name",chain_name);
								rowModel.put("schema",schema);
								rowModel.put("owner",owner);
								rowModel.put("step_name",step_name);
				                // TreeMap of template arguments: schema, row model, changes and
				                // null flags; CHAIN_STEP_UPDATE turns them into one statement, and
				                // nothing runs when it returns null.
				                Map generatorArgs =  new TreeMap();
				                generatorArgs.put("schema", schema);
								generatorArgs.put("model", rowModel);
				                generatorArgs.put("changes", changes);
				                generatorArgs.put("isnull", isNull);
				                String updateStatement = codeGen.generate(version, "CHAIN_STEP_UPDATE",generatorArgs);
								// The task's checkCanProceed is consulted after generation and
								// before the statement is executed.
								taskMessageUpdater.checkCanProceed();
								if(updateStatement != null)
								{
									PreparedStatement callSt = null;
									// Run as a callable statement; on success the grid's commit
									// and rollback actions are switched off.
									callSt = jbdcConn.prepareCall(updateStatement);
									try
									{
										callSt.execute();
										if(commitAction != null) commitAction.setEnabled(false);
										if(rollbackAction != null) rollbackAction.setEnabled(false);
									}
									catch (SQLException e)
									{
										// A SQL failure is shown in an error dialog and reported
										// as return code 1 instead of being thrown; the statement
										// is closed either way.
										SQLErrorDialog.showErrorDialog(
												connectionName, 
												Ide.getMainWindow(), 
												SchedulerArb
												.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);
										
										lastErrorCode = 1;
									}
									finally{
										if(callSt != null)
											callSt.close();
									}
								}
							}
		
						}
						finally
						{
							// Closed even when generation or execution throws.
							dbutil.closeResultSet(rs);
						}
					}
				}
			finally{
				LockManager.unlock(jbdcConn);
			}
		   return lastErrorCode;
		}

		@Override
		public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int row, int column, Object value) {
			return null;
		}

		@Override
		public int insertRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
				List<String> columns) throws SQLException, DBException, ExecutionException {
			return 0;
		}

		@Override
		public int deleteRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
				List<String> columns) throws SQLException, DBException, ExecutionException {
			return 0;
		}

		@Override
		public void setGridInfo(EditableGridInfo info) {
		}

	}
	/**
	 * Rule counterpart of the step updater: same locked sequence, with RULE_PROPERTIES, the rule
	 * name and the CHAIN_RULE_UPDATE template; other callbacks do nothing.
	 */
	private class ChainGraphRuleRaptorGridUpdater implements IRaptorGridUpdater {
		String owner;
		String chain_name;
		String rule_name;
		IdeAction commitAction;
		IdeAction rollbackAction;

		public ChainGraphRuleRaptorGridUpdater(String owner, String chain_name, String rule_name, IdeAction commitAction, IdeAction rollbackAction){
			this.owner = owner;
			this.chain_name = chain_name;
			this.rule_name = rule_name;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}
		
		public int updateRows(String connectionName,
				List<RaptorGridRowModel> rows,
				IRaptorTaskProgressUpdater taskMessageUpdater, 
				List<String> skipColumns)
				throws SQLException, DBException, ExecutionException
		{
				DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
				Connection jbdcConn = Connections.getInstance().getConnection(connectionName);
				String version = RaptorVersionTracker.getDbVersion(jbdcConn).toCanonicalString();
				int lastErrorCode = 0;
				DBUtil dbutil = DBUtil.getInstance(jbdcConn);
				LockManager.lock(jbdcConn);
				try{
					String script = codeGen.generate(version, "CURRENT_SCHEMA", null);

					HashMap bindMap = new HashMap();
					dbutil.setRaiseError(true);
					ResultSet rs = dbutil.executeQuery(script,bindMap);
		            if(rs!=null)
		            {
			            try
						{
							if(rs.next())
							{
								RowModel rowModel = new RowModel(rows, 0, 1, RULE_PROPERTIES );
								Map changes = rowModel.getChanges();
								Map isNull = rowModel.getIsNull();
								String schema = rs.getString("USER");
								rowModel.put("chain_name",chain_name);
								rowModel.put("schema",schema);
								rowModel.put("owner",owner);
								rowModel.put("rule_name",rule_name);
				                Map generatorArgs =  new TreeMap();
				                generatorArgs.put("schema", schema);
								generatorArgs.put("model", rowModel);
				                generatorArgs.put("changes", changes);
				                generatorArgs.put("isnull", isNull);
				                // Returns null when there is nothing to run, in which case no
				                // statement is prepared and 0 is returned.
				                String updateStatement = codeGen.generate(version, "CHAIN_RULE_UPDATE",generatorArgs);
								taskMessageUpdater.checkCanProceed();
								if(updateStatement != null)
								{
									PreparedStatement callSt = null;
									callSt = jbdcConn.prepareCall(updateStatement);
									try
									{
										callSt.execute();
										if(commitAction != null) commitAction.setEnabled(false);
										if(rollbackAction != null) rollbackAction.setEnabled(false);
									}
									catch (SQLException e)
									{
										SQLErrorDialog.showErrorDialog(
												connectionName, 
												Ide.getMainWindow(), 
												SchedulerArb
												.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);
										
										// As in the step updater, errors surface in a dialog and
										// as code 1 rather than as an exception.
										lastErrorCode = 1;
									}
									finally{
										if(callSt != null)
											callSt.close();
									}
								}
							}
		
						}
						finally
						{
							dbutil.closeResultSet(rs);
						}
					}
				}
			finally{
				LockManager.unlock(jbdcConn);
			}
		   return lastErrorCode;
		}

		@Override
		public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int row, int column, Object value) {
			return null;
		}

		@Override
		public int insertRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
				List<String> columns) throws SQLException, DBException, ExecutionException {
			return 0;
		}

		@Override
		public int deleteRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
				List<String> columns) throws SQLException, DBException, ExecutionException {
			return 0;
		}

		@Override
		public void setGridInfo(EditableGridInfo info) {
		}

	}
	/**
	 * Returns the component created in the constructor, the same instance for the viewer's whole
	 * lifetime.
	 */
	public mxGraphComponent getGraphComponent(){
		return graphComponent;
	}
}
