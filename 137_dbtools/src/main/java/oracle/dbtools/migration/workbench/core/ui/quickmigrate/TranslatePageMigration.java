/*
 * Builds the quick-migrate wizard page where the user picks which converted objects to translate,
 * and passes that choice to the wizard finisher. When the wizard context has a converted
 * connection, the page loads that connection's enabled derived views, procedures, functions,
 * triggers and check constraints into a schema/folder tree, and the user shuttles branches into a
 * second tree. When there is no converted connection, the page shuttles five named object groups
 * between two lists instead. onEntry may skip the page and otherwise builds the GUI once. onExit
 * stores the selection in the traversable context and adds or removes the commit step. commit,
 * when this page is the active commit page, reads that stored selection back, so onExit must run
 * before it.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.shuttle.TreePicker;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.util.MigrationResourceManager;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.icons.OracleIcons;

/**
 * Acts as a wizard page, a commit listener and a summary provider. The constructor registers it
 * with the shared wizard context helper, which later calls back into getSummary and commit.
 */
public class TranslatePageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider
{
  //-------------------------------------------------------------------------
  // CONSTRUCTION
  //-------------------------------------------------------------------------

  TranslatePageMigration()
  {
    super();
    
    ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString("GoToSummary"));
    // commit reads the "pagetitle" client property to ask the context helper whether this page is
    // the active commit page, so this key and value must stay in step with that check.
    this.putClientProperty("pagetitle", QMWizard.TRSLTE_PAGE_ID);
    QMWizard.ContextHelper.addSummaryProvider(QMWizard.TRSLTE_PAGE_ID, this);
  }
 

  //-------------------------------------------------------------------------
  // PUBLIC
  //-------------------------------------------------------------------------

  // TraversablePanel implementation ----------------------------------------

  public void onEntry(TraversableContext traversableContext)
  {
    // This must run before initGUI because it can set _skip, and initGUI builds nothing for a
    // skipped page.
    skipIfNeeded(traversableContext);
    initGUI();
    // _pageLocked is set only through lockPage, which only the skip path calls, so this button
    // change applies only to a page that is being skipped.
    if (_pageLocked) traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
    
  }

  /**
   * The selection is absorbed on every exit, locked or not, so the context always holds the latest
   * choice. Only an unlocked page adds the commit step on forward traversal and removes it on
   * backward traversal, so going back and forth does not leave a stale commit step.
   */
  public void onExit(TraversableContext traversableContext) throws TraversalException
  {    
    /* Validate and save page */
    validateAndAbsorbPage(traversableContext);
    if (!_pageLocked)
    {
      /* Page is unlocked - handle commit step add/remove  */
      if (traversableContext.getDirection() == TraversableContext.BACKWARD_TRAVERSAL)
      {
        /* Direction is backward - remove commit step */        
        QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString("STEP6"));
      }
      else if (traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
      {
        /* Direction is forward - add commit step */
        QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString("STEP6"));
      }
    }
   
  }
  
  // SummaryProvider implementation -----------------------------------------
  
  public Object getExitTransition()
  {
    /* Handle Transitions */
    if (_chkGoSummary.isSelected())
    {
      // This token sends the wizard straight to the summary. Returning null keeps the normal page
      // order.
      return "TRANSITION_TO_SUMMARY";
    }
    else
    {
      return null;
    }
  }

  /**
   * Adds one "ObjectsSelected" child to the given category and returns that same category, or
   * returns null when given null. The answer is "Yes" if the selected tree holds any object or the
   * selected group list holds any of the five group labels. In tree mode the group list is never
   * filled, so only the tree counts. In list mode the tree is never built, so only the list
   * counts.
   */
  public SummaryItem getSummary(SummaryCategory summaryCategory)
  {
    /* Supply Summary */
    SummaryCategory scResult = null;
    SummaryItem item = null;
    
    if (summaryCategory != null)
    {
      /* Add the entries to summary argument */
      scResult = summaryCategory;
      
      /* We came across some objects */
      if(getSelectedObjects().size() > 0 || !getDefaultSelection().equals(""))      
      {        
        item = new SummaryItem(QMWizardArb.getString("ObjectsSelected"), QMWizardArb.getString("Yes"));
      }
      else
      {
        item = new SummaryItem(QMWizardArb.getString("ObjectsSelected"), QMWizardArb.getString("No"));
      }
      scResult.addChild(item);
    }           
    
    return scResult;
  }


  // CommitListener ---------------------------------------------------------
  
  public void checkCommit(ApplyEvent applyEvent) throws TraversalException
  {
    /* Nothing to check in the "CheckCommit" phase */
  }
  
  public void commit(ApplyEvent applyEvent) throws TraversalException
  {
    TraversableContext tContext = applyEvent.getTraversableContext();
    
    // Only the page the context helper marks as the active commit page runs the finisher, so a
    // page that registered no commit step does nothing here.
    if (QMWizard.ContextHelper.isActiveCommitPage((String)this.getClientProperty("pagetitle")))
    {
      /* Build the arguments for the finisher and run the migration logic */
      Properties qmParamProps;            
      MdConnection capturedConn;
      MdConnection convertedConn;
      
      /* Get Project parameter into properties */
      qmParamProps = new Properties();
      // Each value is put only when it is non-null, because Properties is a Hashtable and rejects
      // null values with a NullPointerException.
      MdProject mdProject = null;
      if((mdProject = QMWizard.ContextHelper.getProject()) != null)
      {
        qmParamProps.put("PARAM_PROJ", mdProject);
      }
      
      
      /* Get Captured Connection and Converted Connection from ContextHelper */
      if ((capturedConn = QMWizard.ContextHelper.getCapturedConnectionObject()) != null)
      {
        qmParamProps.put("CONV_CATPCONN", capturedConn);        
      }
      
      if ((convertedConn = QMWizard.ContextHelper.getConvertedConnectionObject()) != null)
      {
        qmParamProps.put("CONV_CONVCONN", convertedConn);
      }
      
      /* Pass on the context element */
      Element modelsFolder = null;
      // The context element is the element the wizard was started on. In tree mode initGUI casts
      // it to ConvertedModelsFolderNode.
      if ((modelsFolder = QMWizard.ContextHelper.getContextElement()) != null)
      {
        qmParamProps.put("CTX_ELEMENT", modelsFolder);
      }
      
      // The finisher comes from the shared context helper, and setParamAndFinish below uses it
      // without a null check.
      MigrationWizardFinisher mwf = QMWizard.ContextHelper.getWizardFinisher();
      
      /* Setup other supporting context */
      if (convertedConn != null)
      {
        /* migrtranslate action */
        if (tContext.get("SELECTED_TO_TRNSL_LIST") != null)
        {
          // The id-to-type map that validateAndAbsorbPage stored when the page was left in tree
          // mode. This branch uses the same converted-connection test as that method, so the key
          // it reads matches the key that was written.
          qmParamProps.put("PARAM_TRNSL_SELOBJECTS", tContext.get("SELECTED_TO_TRNSL_LIST"));
        }
      }
      else
      {
        /* migrcapture action */                
        if (tContext.get("SELECTED_TO_TRNSL_GROUPS") != null)
        {
          // The group-label list stored by validateAndAbsorbPage in list mode. It holds either the
          // single "AllObjects" label or the labels still in the selected list.
          qmParamProps.put("PARAM_TRNSL_SELOBJGROUPS", tContext.get("SELECTED_TO_TRNSL_GROUPS"));
        }
      }
      
      mwf.setParamAndFinish(qmParamProps, 32);
    }
  }

  public void rollback(ApplyEvent applyEvent)
  {
    /* Nothing to roll back */
  }

  public void cancel(ApplyEvent applyEvent)
  {
    /* Nothing to cancel */
  }

  
  //-------------------------------------------------------------------------
  // PRIVATE
  //-------------------------------------------------------------------------

  /**
   Constructs the GUI
   */
  private void initGUI()
  {
    // The m_mainPanel null check builds the page only on its first entry, so re-entering keeps the
    // existing trees, lists and the user's selection. A skipped page never builds it.
    if (!_skip && m_mainPanel == null)
    {
      /*  Build Panel Dynamic GUI - translate tree or list */
      m_mainPanel = new JPanel();
      m_mainPanel.setLayout(new BorderLayout());
      m_dboChooserShuttle.add(m_lblLeftDBO, "FromHeader");
      m_dboChooserShuttle.add(m_lblRightDBO, "ToHeader");
      
      SchemaNode[] rootNodes = null;
      // Both tree roots use this same user object. TranslateTreePicker.addSelectedItems matches a
      // transferred path to the destination by comparing user objects, starting with the root, so
      // both roots must carry equal values.
      final String theSquirrel = "convobj_root";       
      
      // The mode is chosen by whether the context has a converted connection.
      // validateAndAbsorbPage and commit use the same test to decide which selection key to write
      // and read.
      if (QMWizard.ContextHelper.getConvertedConnectionObject() != null)
  		{
        /* The context element is expected to be the converted models folder */
        MdConnection convConn = ((ConvertedModelsFolderNode)QMWizard.ContextHelper.getContextElement()).getConvertedConnection();
          
        if (convConn != null)
        {
          // getSchemaNodes returns null when the query yields no rows or fails. The null check
          // below then leaves the available tree with only its hidden root.
          rootNodes = this.getSchemaNodes(convConn);
        }
        
        // The root is a SortableNode, so each schema added below is kept in case-insensitive name
        // order.
        DefaultMutableTreeNode aTRoot = new SortableNode();
        aTRoot.setUserObject(theSquirrel);
        
        /* Add Schema Nodes (Parents) if they have children */
        if (rootNodes != null)
        {
          for (SchemaNode node: rootNodes)
          {
            /* Add only parents w/ children */
            if (node.getChildCount() > 0)
            {
              aTRoot.add(node);
            }
          }
        }          
        
        /* Available Objects Tree - no rootnode label */
        m_availableTree = new JTree(aTRoot);
        m_availableTree.setRootVisible(false);
        m_availableTree.setCellRenderer(new TranslateTreeCellRenderer());
        
        /* Expand all nodes */
        for (int nI = 0; nI < m_availableTree.getRowCount(); nI++)
        {
          // getRowCount grows as rows expand, so this loop also reaches the folder rows that each
          // expansion reveals. With the root hidden, every schema and folder ends up open.
          m_availableTree.expandRow(nI);
        }
        
        /* Available Objects picker */
        m_availableDBOPicker = new TranslateTreePicker(m_availableTree);
        m_dboChooserShuttle.setFromPicker(m_availableDBOPicker);
        
  			// The selected tree starts with only its hidden root. Branches arrive through
  			// TranslateTreePicker.addSelectedItems when the user shuttles objects across.
  			DefaultMutableTreeNode selTRoot = new SortableNode();
  			selTRoot.setUserObject(theSquirrel);
        
  			/* Selected Objects Tree - no root node label */
  			m_selectedTree = new JTree(selTRoot);
  			m_selectedTree.setRootVisible(false);
  			m_selectedTree.setCellRenderer(new TranslateTreeCellRenderer());
  			
  			/* Selected objects picker */
  			m_selectedDBOPicker = new TranslateTreePicker(m_selectedTree);
        m_dboChooserShuttle.setToPicker(m_selectedDBOPicker);        
  		}
      else
      {        
        /* No converted connection - offer object groups */
        m_availableList.setModel(m_availListModel);
        // In list mode all five groups start in the selected list and the available list starts
        // empty. By default everything is chosen, and the user moves groups to the available side
        // to leave them out.
        m_selectedList.setModel(m_selListModel);
        
        m_selListModel.addElement(QMWizardArb.getString("AllConstraints"));
        m_selListModel.addElement(QMWizardArb.getString("AllFunctions"));
        m_selListModel.addElement(QMWizardArb.getString("AllProcedures"));
        m_selListModel.addElement(QMWizardArb.getString("AllTriggers"));
        m_selListModel.addElement(QMWizardArb.getString("AllViews"));
        
        m_dboChooserShuttle.setFromPicker(m_availableListPicker);
        m_dboChooserShuttle.setToPicker(m_selectedListPicker);
      }
      
      
      /* Main page panel: overview label at top, shuttle in middle, checkbox at bottom */
      this.setLayout(new BorderLayout());
      m_mainPanel.add(m_lblPageOverview, BorderLayout.NORTH);
      m_mainPanel.add(m_dboChooserShuttle, BorderLayout.CENTER);
      m_mainPanel.add(_chkGoSummary, BorderLayout.SOUTH);  
  		
      add(m_mainPanel, BorderLayout.CENTER);
    }
    
  }  
  
  /**
   * Returns an object-id to type-label map for every leaf under the selected tree's schema nodes.
   * Procedures and functions both map to "Stored Program". In list mode the tree is null, so the
   * map is empty.
   */
  private HashMap<Long, String> getSelectedObjects()
  {
    /* Get selected objects */
    HashMap<Long, String> objectMap = new HashMap<Long, String>();
    
    if (m_selectedTree != null)
    {
    	DefaultTreeModel selModel = (DefaultTreeModel)m_selectedTree.getModel();
    	
    	if (selModel.getRoot() != null)
    	{
	    	for (int i = 0; i < selModel.getChildCount(selModel.getRoot()); i++)
	    	{      
	    	  /* Only handle top level schema entries */
	    		DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)selModel.getChild(selModel.getRoot(),i);
	    		
	    		// Only top-level SchemaNode children are searched, so any other node placed
	    		// directly under the root adds nothing.
	    		if (curNode instanceof SchemaNode)
	    		{
	    			objectMap.putAll(getChildren(selModel, curNode));
	    		}
	    	}
    	}
    }
    
    return objectMap;
  }
  
  
  /**
   * Returns the "AllObjects" label if any of the five group labels is still in the selected list,
   * and an empty string otherwise. For example, if the user moves only "AllViews" back to the
   * available side, the four others remain and the result is still "AllObjects".
   */
  private String getDefaultSelection()
  {
    String strDefaultOption = "";
    
    if (m_selListModel.contains(QMWizardArb.getString("AllConstraints")) ||
        m_selListModel.contains(QMWizardArb.getString("AllFunctions")) ||
        m_selListModel.contains(QMWizardArb.getString("AllProcedures")) ||
        m_selListModel.contains(QMWizardArb.getString("AllTriggers")) ||
        m_selListModel.contains(QMWizardArb.getString("AllViews")))
    
    {
      strDefaultOption = QMWizardArb.getString("AllObjects");
    }
    
    return strDefaultOption;
  }
  
  /**
   * Copies the selected list's labels in their list order. Each element is cast to String, which
   * holds because initGUI adds only resource strings.
   */
  private ArrayList<String> getSelectedObjectGroups()
  {
    ArrayList<String> objGrpList = new ArrayList<String>();
    
    for (int nI=0; nI < m_selListModel.size(); nI++)
    {
      objGrpList.add((String)m_selListModel.getElementAt(nI));
    }
    
    return objGrpList;
  }

  
	/**
	 * Walks one level of children and recurses into FolderNode children, so leaves at any folder
	 * depth under the given parent are collected. Each view, procedure, function, trigger or
	 * constraint node adds its id with a type label. Nodes of other types are skipped, and a later
	 * entry with the same id replaces an earlier one.
	 */
	private HashMap<Long, String> getChildren(DefaultTreeModel treeModel, DefaultMutableTreeNode parent)
	{
		HashMap<Long, String> objectMap = new HashMap<Long, String>();
		
		/* Recurse through children */
		int childCount = treeModel.getChildCount(parent);
		for (int i = 0; i < childCount; i++)
		{
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)treeModel.getChild(parent,i);
			
			// A FolderNode matches none of the leaf types below, so after recursing it falls
			// through the else-if chain without adding its own entry.
			if (curNode instanceof FolderNode)
			{
				/* Recurse into this tree branch */
				objectMap.putAll(getChildren(treeModel, curNode));
			}
			
			if (curNode instanceof ViewNode)
			{
				/* View object */
				objectMap.put(((ViewNode)curNode).getId(), "View");	
			}
			else if (curNode instanceof ProcNode)
			{
				/* Procedure object */
				objectMap.put(((ProcNode)curNode).getId(), "Stored Program");	
			}
			else if (curNode instanceof FuncNode)
			{
				/* Function object */
				objectMap.put(((FuncNode)curNode).getId(), "Stored Program");	
			}
			else if (curNode instanceof TriggNode)
			{
				/* Trigger object */
				objectMap.put(((TriggNode)curNode).getId(), "Trigger");	
			}
			else if (curNode instanceof ConstraintNode)
			{
				/* Constraint object */
				objectMap.put(((ConstraintNode)curNode).getId(), "Constraint");	
			}
		}
		
		return objectMap;
	}
	

	
	/**
	 * Runs QUERY for one converted connection and turns the rows into schema nodes, each holding a
	 * folder per object kind that has members. QUERY builds a derivative subset limited to this
	 * connection, enabled and with no derivative reason. It then unions six selects: procedures,
	 * functions, views, triggers found through tables, triggers found through views, and CHECK
	 * constraints. Both an object and its schema must appear in that subset, and the whole result
	 * is ordered by schema name.
	 */
	private SchemaNode[] getSchemaNodes(MdConnection convConn)
  {
  	/* Get all schema nodes for passed converted connection */
  	SchemaNode[] schemaNodeArray = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;  	
  	ArrayList<SchemaNode> schemasList = new ArrayList<SchemaNode>();
  		
  	String schemaName = "";
  	String objName = "";
  	String query = QUERY;
  	// Starting at 0 makes the first row open a new schema node, because its schema id is compared
  	// against this value.
  	long schemaId = 0;
  	long objId = 0;
  	SchemaNode curSchemaNode = null;
  	FolderNode procsFolderNode = null;
  	FolderNode funcsFolderNode = null;
  	FolderNode viewsFolderNode = null;
  	FolderNode triggsFolderNode = null;
  	FolderNode constraintsFolderNode = null;
  	
  	/* Get work connection of Persistence Manager */
  	Connection workConn = MigrationAddin.getPersistenceManager().getConn();
  	
    try
    {
      preparedStatement = workConn.prepareStatement(query);
      // The single bind parameter is the derived connection id that the MD_DERIVATIVES subset is
      // filtered on.
      preparedStatement.setLong(1, convConn.getKey().getId());
      resultSet = preparedStatement.executeQuery();
      String objType;    
      String objSubType;
      // The columns are, in order: schema name, schema id, object name, object id, object type and
      // sub type. The query's ORDER BY SCHEMANAME keeps each schema's rows together, so a change
      // in column 2 marks the start of the next schema.
      while (resultSet != null && resultSet.next())
      {
      	if (schemaId != resultSet.getLong(2))
      	{
      		/* New schema node */
      		schemaName = resultSet.getString(1);
      		schemaId = resultSet.getLong(2);
      		curSchemaNode = new SchemaNode(Long.valueOf(schemaId), schemaName);
      		schemasList.add(curSchemaNode);
          /* Add all folders  */
          procsFolderNode = new FolderNode(m_procFldrLbl);
          funcsFolderNode = new FolderNode(m_funcFldrLbl);
          viewsFolderNode = new FolderNode(m_viewFldrLbl);                
          triggsFolderNode = new FolderNode(m_triggFldrLbl);
          constraintsFolderNode = new FolderNode(m_constraintFldrLbl);          
      	}
      	objName = resultSet.getString(3);
      	objId = resultSet.getLong(4);
      	objType = resultSet.getString(5);
        objSubType = resultSet.getString(6);
      	// Rows are routed by object type, and stored programs also by sub type. Constraint rows
      	// carry the sub type 'CHECK', but only their object type is checked. A stored program
      	// whose sub type is neither PROCEDURE nor FUNCTION adds nothing.
      	if (objType.equals("MD_VIEWS"))
      	{
      		/* View */
      		viewsFolderNode.add(new ViewNode(Long.valueOf(objId), objName));
  			}
        else if (objType.equals("MD_STORED_PROGRAMS"))
        {
          if (objSubType.equals("PROCEDURE"))
          {
          	/* Procedure */
        		procsFolderNode.add(new ProcNode(Long.valueOf(objId), objName));
          }
          else if (objSubType.equals("FUNCTION"))
          {
          	/* Function */
        		funcsFolderNode.add(new FuncNode(Long.valueOf(objId), objName));
          }
        } 
        else if (objType.equals("MD_TRIGGERS"))
        {
        	/* Trigger */
        	triggsFolderNode.add(new TriggNode(Long.valueOf(objId), objName));
        }
        else if (objType.equals("MD_CONSTRAINTS"))
        {
        	/* Constraint */
        	constraintsFolderNode.add(new ConstraintNode(Long.valueOf(objId), objName));
        }
      	
        /* Add folders to schema node if needed */
      	if (curSchemaNode != null)
      	{
	      	// A folder is attached only once it has a child, and isNodeChild stops later rows from
	      	// attaching it again. SchemaNode is a SortableNode, so the attached folders end up
	      	// sorted by label whatever order they first received a child.
	      	if ((viewsFolderNode.getChildCount() > 0) && !curSchemaNode.isNodeChild(viewsFolderNode))
		      {
		      	curSchemaNode.add(viewsFolderNode); 
		      }
		      if ((procsFolderNode.getChildCount() > 0) && !curSchemaNode.isNodeChild(procsFolderNode))
		      {
		      	curSchemaNode.add(procsFolderNode);
		      }          
		      if ((funcsFolderNode.getChildCount() > 0) && !curSchemaNode.isNodeChild(funcsFolderNode))
		      {
		      	curSchemaNode.add(funcsFolderNode);
		      }          
		      if ((triggsFolderNode.getChildCount() > 0) && !curSchemaNode.isNodeChild(triggsFolderNode))
		      {
		      	curSchemaNode.add(triggsFolderNode); 
		      }
		      if ((constraintsFolderNode.getChildCount() > 0) && !curSchemaNode.isNodeChild(constraintsFolderNode))
		      {
		      	curSchemaNode.add(constraintsFolderNode); 
		      }
      	}
      }
    }
    catch (Exception ex)
    {
    	/* Report the error and drop the partial result */
    	schemasList.clear();
    	ExceptionHandler.handleException(ex);
    }
    finally
    {
      try
      {
        // The statement is closed before the result set. Any exception from either close is
        // swallowed so that it does not replace the method's result.
        preparedStatement.close();
        resultSet.close();
      }
      catch (Exception ex1)
      {
          /* There is nothing we can really do here */
      }
    }
    
  	/* Convert to array */
  	int size;
  	// With no rows, or after an error, this returns null rather than an empty
  	// array. initGUI checks for null before it iterates.
  	if ((size = schemasList.size()) > 0)
  	{
  		schemaNodeArray = new SchemaNode[size];
  		schemasList.toArray(schemaNodeArray);
  	}
  	
  	return schemaNodeArray;
  }

	

  /**
   * Marks the page as locked, so onExit no longer adds or removes the commit step and onEntry
   * calls wizardEnableButtons.
   */
  private void lockPage(boolean bLock)
  {
    /* Change page to be "locked" as in does not want QM to add/remove 
     * commit step.  
     */
    _pageLocked = true;
    disablePageWidgets();
  }
  
  private void disablePageWidgets()
  {
    /* Nothing to disable */
  }

  /**
   * The page is skipped when the wizard was started for a migration action whose name equals the
   * trimmed generate or data-move page label. Setting _skip before the skip request means initGUI
   * builds nothing for such a page.
   */
  private void skipIfNeeded(TraversableContext tContext)
  {
    /* Skip this page when the wizard was launched for the generate or
     * data move step.
     */
    if (QMWizard.ContextHelper.isMigrationAction() &&
        QMWizard.ContextHelper.getActionName() != null &&
        (QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("GENERATE_PAGE").trim()) ||
         QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim())))
    {        
      _skip = true;
      
      lockPage(false);
      
      // The skip request is made after the page has locked itself, so when onExit runs during the
      // skip it leaves the commit steps alone.
      tContext.getWizardCallbacks().wizardSkipCurrentStep();
    }
  }

  /**
   * Writes exactly one of two keys into the traversable context, matching the mode initGUI chose,
   * and wraps the value so commit cannot alter it. In tree mode it writes the id map from
   * getSelectedObjects. In list mode it writes a list of group labels.
   */
  private void validateAndAbsorbPage(TraversableContext tContext) throws TraversalException
  {
    /* Take data from GUI elements and place it in the traversable context */
    if (QMWizard.ContextHelper.getConvertedConnectionObject() != null)
    {
      tContext.put("SELECTED_TO_TRNSL_LIST", Collections.unmodifiableMap(getSelectedObjects()));
    }
    else
    {
      /* Processing object groups */
      ArrayList<String> objectGroupsList = null;
      
      // An empty available list means every group is still selected, so a single "AllObjects"
      // label stands in for all five. For example, with "AllViews" moved back to the available
      // side, the size is 1 and the four remaining labels are passed instead.
      if (m_availListModel.size() <= 0)
      {
        /* Nothing left to pick - collect everything */
        objectGroupsList = new ArrayList<String>();
        objectGroupsList.add(QMWizardArb.getString("AllObjects"));
      }
      else
      {
        /* Selective */
        objectGroupsList = getSelectedObjectGroups();
      }
      
      tContext.put("SELECTED_TO_TRNSL_GROUPS", Collections.unmodifiableCollection(objectGroupsList));
    }
  }

  
  //-------------------------------------------------------------------------
  // INNER CLASSES
  //-------------------------------------------------------------------------
  

  /* Tree picker that copies whole branches between the shuttle trees */
  class TranslateTreePicker extends TreePicker
  {

    /**
     * Each of the two trees in tree mode gets one of these pickers, so moving items in either
     * direction uses the same merge logic.
     */
    public TranslateTreePicker(JTree tree)
    {
      super(tree);
    }
    
    /* Adds the transferred paths to this tree, creating the missing part
     * of each branch and merging into the part that already exists
     */        
    public boolean addSelectedItems(Transferable[] transferable)
    {
      // For each transferable, the flavors are tried in order until one yields a TreePath. That
      // path, running from the source root down to the moved node, is then merged into this
      // picker's tree. A flavor that fails prints its stack trace, and the next flavor is tried.
      Transferable[] tArray = transferable;      
      
      if (tArray != null)
      {
        for (int i = 0; i < tArray.length; i++)
        { 
          Transferable t = tArray[i];
          DataFlavor bsaFlavors[] = t.getTransferDataFlavors();
          if (bsaFlavors != null)
          { 
            for (int j = 0; j < bsaFlavors.length; j++)
            {  
              DataFlavor df = bsaFlavors[j];
              
              try
              { 
                Object[] objArray = ((TreePath)t.getTransferData(df)).getPath();
                DefaultTreeModel destTreeModel = (DefaultTreeModel)getTree().getModel();
                
                DefaultMutableTreeNode deepestNode = null;
                // A value of -1 means not even the root matched. After the walk, this holds the
                // depth of the last source path element that already has an equal node in this
                // tree.
                int iDeepestLevel = -1;
                ArrayList<Object> createdNodes = new ArrayList<Object>();

                /* Follow the path as far as matching nodes already exist in this tree */
                for (int iNL = 0; iNL < objArray.length; iNL++)
                {
                  // Nodes are matched by user object, which is the root marker for the roots and
                  // the display name for the other nodes. For the path [root, SCOTT, Views, EMP_V]
                  // against a tree that already has SCOTT but no Views folder, the walk stops at
                  // depth 1, with the SCOTT node as the deepest match.
                  if (iNL == 0)
                  {
                    /* The source root has to match this tree's root */
                    if (!((DefaultMutableTreeNode)objArray[iNL]).getUserObject().equals(((DefaultMutableTreeNode)destTreeModel.getRoot()).getUserObject()))
                    {
                      break;
                    }
                    deepestNode = (DefaultMutableTreeNode)destTreeModel.getRoot();
                    createdNodes.add(deepestNode);
                    iDeepestLevel = iNL;
                  }
                  else if (deepestNode != null)
                  {
                    boolean nameFound = false;
                    int nChildCount = destTreeModel.getChildCount(deepestNode);
                    for (int iNLChild = 0; iNLChild < nChildCount; iNLChild++)
                    {
                      DefaultMutableTreeNode destChild = (DefaultMutableTreeNode)destTreeModel.getChild(deepestNode, iNLChild);
                      if (destChild.getUserObject().equals(((DefaultMutableTreeNode)objArray[iNL]).getUserObject()))
                      {
                        /* Matching node found in the existing tree */
                        deepestNode = destChild;
                        iDeepestLevel = iNL;
                        nameFound = true;
                        break;
                      }
                    }
                    
                    if (!nameFound)
                    {
                      break;
                    }
                    // Each node that matched along the way is recorded, so the TreePath built
                    // below starts at this tree's root.
                    createdNodes.add(deepestNode);
                  }
                }
                
                // The whole path already exists, so only the source node's children that are
                // missing here are merged in, with the same name matching applied recursively.
                if (iDeepestLevel != -1 && iDeepestLevel == objArray.length - 1)
                {
                  /* The whole path exists - merge the children */
                  _recursivelyAddChildren(((DefaultMutableTreeNode)objArray[iDeepestLevel]), deepestNode, destTreeModel, createdNodes);
                }
                else
                {
                  /* Create the rest of the path */
                  for (int iNL = iDeepestLevel + 1; iNL < objArray.length; iNL++)
                  {
                    // This runs only when the root did not match. In that case this tree's root is
                    // used as the parent of the first node to be created.
                    if (iNL == 0)
                    {
                      deepestNode = (DefaultMutableTreeNode)destTreeModel.getRoot();
                      createdNodes.add(deepestNode);
                    }
                    else if (iNL == objArray.length - 1)
                    {
                      /* Last node in the path - it takes over all children of the source node */
                      DefaultMutableTreeNode tCreateNode = (DefaultMutableTreeNode)objArray[iNL];
                      // A fresh node of the same type, id and label is created, and the source
                      // node's children are moved under it. The children are copied into an array
                      // first because adding each one removes it from the source node, which
                      // shifts the indexes a direct loop would rely on.
                      DefaultMutableTreeNode genDest = createToNode(tCreateNode);                        

                      int nCreateChildCount = tCreateNode.getChildCount();
                      
                      DefaultMutableTreeNode[] createNodeChildren = new DefaultMutableTreeNode[nCreateChildCount];
                      for (int iNLLeaf = 0; iNLLeaf < nCreateChildCount; iNLLeaf++)
                      {                   
                        createNodeChildren[iNLLeaf] = (DefaultMutableTreeNode)tCreateNode.getChildAt(iNLLeaf);                          
                      }
            
                      for (int iNLLeaf = 0; iNLLeaf < nCreateChildCount; iNLLeaf++)
                      {
                        /* Move child from source node to destination node */
                        genDest.add(createNodeChildren[iNLLeaf]);
                      }
                      
                      /* Add this node as a child of "deepestNode" */
                      insert(destTreeModel, genDest, deepestNode);
                      createdNodes.add(genDest);

                      deepestNode = (DefaultMutableTreeNode)objArray[iNL];
                    }
                    else
                    {                                                                          
                      /* Intermediate node - create it and descend */
                      DefaultMutableTreeNode genDest = createToNode((DefaultMutableTreeNode)objArray[iNL]);                                        
                      // Each intermediate level, such as a schema or folder, is copied without its
                      // children, inserted in sorted position, and becomes the parent for the next
                      // level.
                      insert(destTreeModel, genDest, deepestNode);
                      createdNodes.add(genDest);
                      deepestNode = genDest;
                    }                                      
                  }
                }
                
                // The path is built from the matched and created nodes, then made visible. Every
                // row is then expanded so the moved objects show.
                TreePath tp = new TreePath(createdNodes.toArray());               
                
                getTree().makeVisible(tp);
                getTree().revalidate();

                for (int i1 = 0; i1 < getTree().getRowCount(); i1++)
                {
                  getTree().expandRow(i1);
                }  
                // Once one flavor has been merged, the remaining flavors of this transferable are
                // not tried.
                break;
              }
              
               catch (Exception e)
               { 
                 
                 e.printStackTrace();          
               }              
            } /* for bsaFlavors.length */
          } /* if */
        } /* for */
      } /* if */
      return true;
    }

    /* Removes the selected nodes from the picker tree */
    public void removeSelectedItems()
    {
      // Removes each selected node other than the root. If that empties the node's parent and the
      // parent is not the root, the parent is removed as well. This goes up one level only:
      // removing the last view under a Views folder removes the folder but keeps the schema.
      TreePath[] tps = getTree().getSelectionPaths();
      if (tps != null)
      {
        DefaultTreeModel dtm = (DefaultTreeModel)getTree().getModel();
        for (int i = 0; i < tps.length; i++)
        {
          TreePath tp = tps[i];
          DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tp.getLastPathComponent();
          DefaultMutableTreeNode pdmtn = (DefaultMutableTreeNode)dmtn.getParent();
          if (pdmtn == null)
          {
            /* this is a root node, ignore */
          }
          else
          {
            /* this is not a root node, process delete */
            dtm.removeNodeFromParent(dmtn);
            
            /* if this was only child, now remove parent */
            if (pdmtn.getChildCount() == 0)
            {
              if (pdmtn.getParent() != null)
              {
                dtm.removeNodeFromParent(pdmtn);
              }
            }
          }
        }          
      }
    }
    
    /**
     * Merges the source parent's children into the destination node by user object. A child with
     * no match is moved over with its whole subtree. A child with a match is merged recursively
     * into the matching node.
     */
    private void _recursivelyAddChildren(DefaultMutableTreeNode parent, Object foundDest, DefaultTreeModel dtm, ArrayList<Object> createdNodes)
    {
      /* merge children that do not exist yet */
      int nChildNodes = parent.getChildCount();
      // Both child lists are copied into arrays before anything moves, because inserting a source
      // child removes it from its parent and re-sorts the destination.
      DefaultMutableTreeNode[] sourceNodes = new DefaultMutableTreeNode[nChildNodes];
      for (int iC = 0; iC < nChildNodes; iC++)
      {
        sourceNodes[iC] = (DefaultMutableTreeNode)parent.getChildAt(iC);
      }
      
      // The destination parent is captured here because foundDest is reused below to hold each
      // match. Unmatched children must still go under the original destination.
      DefaultMutableTreeNode destChildParent = (DefaultMutableTreeNode)foundDest;
      int nNodeChildDest = destChildParent.getChildCount();
      DefaultMutableTreeNode[] destTreeNodes = new DefaultMutableTreeNode[nNodeChildDest];
      for (int iD = 0; iD < nNodeChildDest; iD++)
      {
        destTreeNodes[iD] = (DefaultMutableTreeNode)destChildParent.getChildAt(iD);
      }
      
      for (int iC = 0; iC < nChildNodes; iC++)
      {
        boolean bFound = false;
        for (int iD = 0; iD < nNodeChildDest; iD++)
        {
          /* search each */
          if (sourceNodes[iC].getUserObject().equals(destTreeNodes[iD].getUserObject()))
          {
            bFound = true;
            foundDest = destTreeNodes[iD];
            break;
          }
        }
        
        if (!bFound)
        {
          insert(dtm, sourceNodes[iC], destChildParent);
          createdNodes.add(sourceNodes[iC]);
        }
        else
        {
          /* recursive call here */
          _recursivelyAddChildren(sourceNodes[iC], foundDest, dtm, createdNodes);
        }
      }
    }
    
    /**
     * Creates a childless copy carrying the same id and label, so the copy can be inserted without
     * pulling the whole source subtree with it. Node types not listed here yield null.
     */
    private DefaultMutableTreeNode createToNode(DefaultMutableTreeNode oObjArray)
    {
      DefaultMutableTreeNode defMutNode = null;      
      
      if (oObjArray instanceof SchemaNode)
      {
        defMutNode = new SchemaNode(Long.valueOf(((SchemaNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof ViewNode)
      {
        defMutNode = new ViewNode(Long.valueOf(((ViewNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof ProcNode)
      {
        defMutNode = new ProcNode(Long.valueOf(((ProcNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof FuncNode)
      {
        defMutNode = new FuncNode(Long.valueOf(((FuncNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof TriggNode)
      {
        defMutNode = new TriggNode(Long.valueOf(((TriggNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof ConstraintNode)
      {
        defMutNode = new ConstraintNode(Long.valueOf(((ConstraintNode)oObjArray).getId()), oObjArray.toString());
      }
      else if (oObjArray instanceof FolderNode) 
      {
        defMutNode = new FolderNode((String)((FolderNode)oObjArray).getUserObject());
      }
      return defMutNode;
    }
    
    /* Inserts folder nodes at a fixed position by type */
    private void orderedInsert(DefaultTreeModel dtm, DefaultMutableTreeNode oObjArray, DefaultMutableTreeNode genDest)
    {
      /* Order is views, procs, functions, triggers, constraints */
      if (dtm != null && oObjArray != null && genDest != null)
      {
        // Folder nodes are placed by label in the order views, procedures, functions, triggers and
        // everything else, choosing the index from the current child count. For example, with two
        // children present, a procedures folder goes to index 1 and a triggers folder is appended.
        // Other node types are handed to insert.
        if (oObjArray instanceof FolderNode)
        {
          /* pick the index from the folder label and the current child count */
          int nC = dtm.getChildCount(genDest);
          if (nC == 1)
          {
            if (((String)oObjArray.getUserObject()).equals(m_viewFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 0);
            }
            else
            {
              dtm.insertNodeInto(oObjArray, genDest, dtm.getChildCount(genDest));
            }
          }
          else if (nC == 2)
          {
            if (((String)oObjArray.getUserObject()).equals(m_viewFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 0);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_procFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 1);
            }
            else
            {
              dtm.insertNodeInto(oObjArray, genDest, dtm.getChildCount(genDest));
            }
          }
          else if (nC == 3)
          {
            if (((String)oObjArray.getUserObject()).equals(m_viewFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 0);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_procFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 1);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_funcFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 2);
            }
            else
            {
              dtm.insertNodeInto(oObjArray, genDest, dtm.getChildCount(genDest));
            }            
          }
          else if (nC == 4)
          {
            if (((String)oObjArray.getUserObject()).equals(m_viewFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 0);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_procFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 1);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_funcFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 2);
            }
            else if (((String)oObjArray.getUserObject()).equals(m_triggFldrLbl))
            {
              dtm.insertNodeInto(oObjArray, genDest, 3);
            }
            else
            {
              dtm.insertNodeInto(oObjArray, genDest, dtm.getChildCount(genDest));
            }                        
          }
          else
          {
            dtm.insertNodeInto(oObjArray, genDest, dtm.getChildCount(genDest));
          }
        }
        else
        {
          insert(dtm, oObjArray, genDest);
        }
      }
    }
    
    /**
     * A SortableNode parent re-sorts its children on insert, so the model is told that the
     * parent's whole structure changed instead of receiving one insertion index. Any other parent
     * gets a plain append through insertNodeInto, which fires the insertion event itself.
     */
    private void insert(DefaultTreeModel dtm, DefaultMutableTreeNode oObjArray, DefaultMutableTreeNode genDest)
    {
      if (genDest instanceof SortableNode)
      {
        ((SortableNode)genDest).insert((MutableTreeNode)oObjArray, ((SortableNode)genDest).getChildCount());
        
        int[] iC = new int[((SortableNode)genDest).getChildCount()];        
        for (int iL = 0; iL < ((SortableNode)genDest).getChildCount(); iL++)
        {
          iC[iL] = iL;
        }
        /* the node sorted its children, so notify a structure change */
        dtm.nodeStructureChanged((SortableNode)genDest);
      }
      else
      {
        int idx = dtm.getChildCount(genDest);
        dtm.insertNodeInto(oObjArray, genDest, idx); 
      }
    }
    
  }
  /* end sub-Tree subclass */
  
  /* Tree Cell Renderer - sets the icon by node type */
  class TranslateTreeCellRenderer extends DefaultTreeCellRenderer
  {
    
    private static final long serialVersionUID = 1;
    
    /**
     * The label text is always the node's toString, and the icon depends on the node type. The
     * else-if chain is walked from the top, so each node gets the first type it matches.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      JLabel comp;
      DefaultMutableTreeNode defMutNode = (DefaultMutableTreeNode)value;
      
      if (defMutNode instanceof SchemaNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_schemaFldrIcon);
      }
      else if (defMutNode instanceof ViewNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_viewIcon);        
      }
      else if (defMutNode instanceof ProcNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_procIcon);
      }
      else if (defMutNode instanceof FuncNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_funcIcon);
      }
      else if (defMutNode instanceof TriggNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_triggIcon);      	
      }      
      else if (defMutNode instanceof ConstraintNode)
      {
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        comp.setIcon(m_constraintIcon);      	
      }      
      else if (defMutNode instanceof FolderNode)
      {
        /* Folders are told apart by their label */
        comp = (JLabel)super.getTreeCellRendererComponent(tree, defMutNode.toString(), sel, expanded, leaf, row, hasFocus);     
        // Every folder is a FolderNode, so the folder kind is found by comparing its label with
        // the same static labels getSchemaNodes used when it created the folders.
        String sLabel = (String)((FolderNode)defMutNode).getUserObject();
        
        if (sLabel.equals(m_viewFldrLbl))
        {
          comp.setIcon(m_viewFldrIcon);
        }
        else if (sLabel.equals(m_procFldrLbl))
        {
          comp.setIcon(m_procFldrIcon);
        }
        else if (sLabel.equals(m_funcFldrLbl))
        {
          comp.setIcon(m_funcFldrIcon);
        }
        else if (sLabel.equals(m_triggFldrLbl))
        {
          comp.setIcon(m_triggFldrIcon);
        }        
        else if (sLabel.equals(m_constraintFldrLbl))
        {
          comp.setIcon(m_constraintFldrIcon);
        }  
      }
      else
      {
        /* "Catch-all" handler for unknown/unsupported sub-Node Object Type(s) */
        comp = (JLabel)super.getTreeCellRendererComponent(tree, null, sel, expanded, leaf, row, hasFocus);
        // Any other node, including the hidden root, is drawn with no text and no icon.
        comp.setIcon(null);
      }
      
      return comp;
    }
    
    
    
  }
  /* end sub-Tree Cell Renderer */
  
  
  /* Tree node classes for the metadata objects */

  /* Folder nodes - labelled by folder name */
  class FolderNode extends SortableNode
  {
    /**
     * The label is the user object, and it is compared by equality both when folders are matched
     * during a shuttle and when the renderer picks an icon.
     */
    public FolderNode(String fldrLabel)
    {
      super();
      setUserObject(fldrLabel);  
    }
  }
  
  /* MdSchema nodes */
  class SchemaNode extends SortableNode
  {
    
    private static final long serialVersionUID = 1;
    
    /**
     * A node built from an MdSchema keeps the -1 id, because only the id constructor sets m_id.
     */
    public SchemaNode(MdSchema argSchema)
    {
      super();
      m_schema = argSchema;
      setUserObject(argSchema);      
    }
    
    /**
     * This is the form getSchemaNodes and createToNode use. The label becomes the user object, and
     * the id is unboxed into m_id.
     */
    public SchemaNode(Long id, String schemaName)
    {
      super();
      setUserObject(schemaName);
      m_id = id;
      
    }
    
    /**
     * The label returned here is what SortableNode sorts by and what the renderer displays.
     */
    public String toString()
    {
      return (String)getUserObject();
    }
    
    public long getId()
    {
      return m_id;
    }
    
    private MdSchema m_schema = null;
    private long m_id = -1L;
  }
  
  /* MdView nodes */
  class ViewNode extends DefaultMutableTreeNode
  {
    public ViewNode(MdView argView)
    {
      super();
      setUserObject(argView);
      m_view = argView;
    }
    
    /**
     * The id constructor, used by getSchemaNodes and createToNode. getId then returns the view's
     * metadata id, which getChildren places in the selection map.
     */
    public ViewNode(Long id, String viewName)
    {
      super();
      setUserObject(viewName);
      m_id = id;      
    }
    
    public String toString()
    {
      return (String)getUserObject();
    }
    
    /**
     * Returns -1 when the node was built from an MdView, because only the id constructor assigns
     * m_id.
     */
    public long getId()
    {
      return m_id;
    }
    
    private MdView m_view = null;
    private long m_id = -1L;
  }
  
  /* Procedure nodes */
  class ProcNode extends DefaultMutableTreeNode
  {
    public ProcNode(MdStoredProgram argProc)
    {
      super();
      setUserObject(argProc);
      m_proc = argProc;
    }
    
    /**
     * The id form, used when rows are loaded and when nodes are copied. getChildren maps the id to
     * "Stored Program".
     */
    public ProcNode(Long id, String procName)
    {
      super();
      setUserObject(procName);
      m_id = id;      
    }
    
    public String toString()
    {
      return (String)getUserObject();
    }
    
    public long getId()
    {
      return m_id;
    }
    
    
    private MdStoredProgram m_proc = null;
    private long m_id = -1L;
  }
  
  /* Function nodes */
  class FuncNode extends DefaultMutableTreeNode
  {
    public FuncNode(MdStoredProgram argProc)
    {
      super();
      setUserObject(argProc);
      m_proc = argProc;
    }
    
    /**
     * The id form. Functions share the "Stored Program" label with procedures in the selection
     * map.
     */
    public FuncNode(Long id, String funcName)
    {
      super();
      setUserObject(funcName);
      m_id = id;      
    }    
    
    public String toString()
    {
      return (String)getUserObject();
    }
    
    public long getId()
    {
      return m_id;
    }    
    
    private MdStoredProgram m_proc = null;
    private long m_id = -1L;
  }

  /* MdTrigger nodes */
  class TriggNode extends DefaultMutableTreeNode
  {
    public TriggNode(MdTrigger argTrigg)
    {
      super();
      setUserObject(argTrigg);
      m_trigg = argTrigg;
    }
    
    /**
     * The id form. The query supplies trigger ids from both its table-based and view-based
     * selects.
     */
    public TriggNode(Long id, String triggName)
    {
      super();
      setUserObject(triggName);
      m_id = id;      
    }    
    
    public String toString()
    {
      return (String)getUserObject();
    }
    
    public long getId()
    {
      return m_id;
    }
    
    private MdTrigger m_trigg = null;
    private long m_id = -1L;
  }
  
  /* Constraint nodes */
  class ConstraintNode extends DefaultMutableTreeNode
  {
    public ConstraintNode(MdConstraint argConstraint)
    {
      super();
      setUserObject(argConstraint);
      m_constraint = argConstraint;
    }
    
    /**
     * The id form. The query supplies only constraints of type CHECK.
     */
    public ConstraintNode(Long id, String constraintName)
    {
      super();
      setUserObject(constraintName);
      m_id = id;      
    }    
    
    public String toString()
    {
      return (String)getUserObject();
    }
    
    public long getId()
    {
      return m_id;
    }
    
    private MdConstraint m_constraint = null;
    private long m_id = -1L;
  }
  
  
  
  /* Tree node that keeps its children sorted */
  class SortableNode extends DefaultMutableTreeNode
  {
    
    /* Every time a child is inserted, the children are sorted */
    public void insert(MutableTreeNode newChild, int childIndex)
    {
      // DefaultMutableTreeNode.add also goes through this method, so every child added by any path
      // leaves the list sorted. The requested index is therefore not kept. For example, "emp"
      // sorts before "Orders" because case is ignored.
      super.insert(newChild, childIndex);
      Collections.sort(this.children, m_comparator);
    }
    
    /* Compare by label, alphabetically ignoring case */
    private Comparator m_comparator = new Comparator()
    {
      // Compares toString values, so folders sort by label and schema and object nodes sort by
      // name.
      public int compare(Object object1, Object object2)
      {
        return object1.toString().compareToIgnoreCase(object2.toString());  
      }
    };
  }
  
  /* **** UI element instance properties ****** */  
  private final MultiLineLabel m_lblOverview = new MultiLineLabel(QMWizardArb.getString(""));
  
  /* Shuttle headers */  
  private final JLabel m_lblLeftDBO = new JLabel(QMWizardArb.getString("AvailableDBO"));
  private final JLabel m_lblRightDBO = new JLabel(QMWizardArb.getString("SelectedDBO"));
  
  /* Object group lists */  
  private JList m_availableList = new JList();

  /**
   * In list mode, groups the user removes from the selection land here. validateAndAbsorbPage
   * treats an empty model as "everything selected".
   */
  private DefaultListModel m_availListModel = new DefaultListModel();
  private JList m_selectedList = new JList();
  /**
   * Filled with the five group labels in list mode. getSummary, getDefaultSelection and
   * getSelectedObjectGroups all read it. In tree mode it stays empty.
   */
  private DefaultListModel m_selListModel = new DefaultListModel();
  private final ListPicker m_availableListPicker = new ListPicker(m_availableList);
  private final ListPicker m_selectedListPicker = new ListPicker(m_selectedList);
  
  /* Page overview label */  
  private final MultiLineLabel m_lblPageOverview = new MultiLineLabel(QMWizardArb.getString("TranslatePageOverview"));
  
  private JPanel m_mainPanel = null;
    
  private final JCheckBox _chkGoSummary = new JCheckBox();    
  
  /* Page Handling Info */  
  private boolean _skip = false;
  /**
   * Set to true only through lockPage. Once set, it is never cleared for this page instance.
   */
  private boolean _pageLocked = false;
  
  /* tree stuff */
  private JTree m_availableTree = null;
  /**
   * Built only in tree mode. getSelectedObjects reads its model to produce the id map, so in list
   * mode that map is empty.
   */
  private JTree m_selectedTree = null; /* this tree - is the "selected objects" box */
  private final Shuttle m_dboChooserShuttle = new Shuttle();
  private TranslateTreePicker m_availableDBOPicker = null;
  private TranslateTreePicker m_selectedDBOPicker = null;
  
  /* Icons */
  private static Icon m_schemaFldrIcon = OracleNavigatorResource.getIcon("SCHEMAS_FOLDER_ICON");
  private static Icon m_viewFldrIcon = OracleNavigatorResource.getIcon("VIEW_FOLDER_ICON");
  private static Icon m_viewIcon = OracleIcons.getIcon("view.png");
  /**
   * The folder labels are both the folders' user objects and the keys the renderer and
   * orderedInsert compare against, so each label must stay equal to the value used when its folder
   * was created.
   */
  private static String m_viewFldrLbl = OracleNavigatorResource.getString("VIEW_LABEL");
  private static Icon m_procFldrIcon = OracleNavigatorResource.getIcon("PROCEDURE_FOLDER_ICON");
  private static Icon m_procIcon = OracleNavigatorResource.getIcon("PROCEDURE_ICON");
  private static String m_procFldrLbl = OracleNavigatorResource.getString("PROCEDURE_LABEL");
  private static Icon m_funcFldrIcon = OracleNavigatorResource.getIcon("FUNCTION_FOLDER_ICON");
  private static Icon m_funcIcon = OracleNavigatorResource.getIcon("FUNCTION_ICON");
  private static String m_funcFldrLbl = OracleNavigatorResource.getString("FUNCTION_LABEL");
  private static Icon m_triggFldrIcon = OracleNavigatorResource.getIcon("TRIGGER_FOLDER_ICON");
  private static Icon m_triggIcon = OracleIcons.getIcon("trigger.png");
  private static String m_triggFldrLbl = OracleNavigatorResource.getString("TRIGGER_LABEL");
  
  /* constraints */
  private static Icon m_constraintFldrIcon = MigrationResourceManager.getIcon(TranslatePageMigration.class, "/oracle/dbtools/migration/workbench/core/images/constraint_fld_eng.png");
  private static Icon m_constraintIcon = OracleIcons.getIcon("constraint.png");
  private static String m_constraintFldrLbl = QMWizardArb.getString("ConstraintLabel");
  
  
  /* routine / query for getSchemaNodes */
  private static final String QUERY =
  "WITH MDDER AS " +
  "(SELECT * " +
    "FROM MD_DERIVATIVES " +
     "WHERE MD_DERIVATIVES.DERIVED_CONNECTION_ID_FK = ? " +
     "AND UPPER(MD_DERIVATIVES.ENABLED) = 'Y' " +
     "AND MD_DERIVATIVES.DERIVATIVE_REASON IS NULL " +
     "AND (MD_DERIVATIVES.SRC_TYPE = 'MD_STORED_PROGRAMS' " +
       "OR MD_DERIVATIVES.SRC_TYPE = 'MD_VIEWS' " +
       "OR MD_DERIVATIVES.SRC_TYPE = 'MD_TRIGGERS' " +
    	 "OR MD_DERIVATIVES.SRC_TYPE = 'MD_SCHEMAS' " +
    	 "OR MD_DERIVATIVES.SRC_TYPE = 'MD_CONSTRAINTS')) " +
  "SELECT MD_SCHEMAS.NAME SCHEMANAME, MD_SCHEMAS.ID SCHEMAID, MD_STORED_PROGRAMS.NAME OBJNAME, MD_STORED_PROGRAMS.ID OBJID, 'MD_STORED_PROGRAMS' OBJTYPE, 'PROCEDURE' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_STORED_PROGRAMS ON MD_STORED_PROGRAMS.SCHEMA_ID_FK = MD_SCHEMAS.ID AND MD_STORED_PROGRAMS.PROGRAMTYPE = 'PROCEDURE' " +
      "INNER JOIN MDDER MDDER2 ON MD_STORED_PROGRAMS.ID = MDDER2.DERIVED_ID AND UPPER(MDDER2.ENABLED) = 'Y' " +
  "UNION " +  
  "SELECT  MD_SCHEMAS.NAME SCHEMANAME,MD_SCHEMAS.ID SCHEMAID,MD_STORED_PROGRAMS.NAME OBJNAME, MD_STORED_PROGRAMS.ID OBJID, 'MD_STORED_PROGRAMS' OBJTYPE, 'FUNCTION' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_STORED_PROGRAMS ON MD_STORED_PROGRAMS.SCHEMA_ID_FK = MD_SCHEMAS.ID AND MD_STORED_PROGRAMS.PROGRAMTYPE = 'FUNCTION' " +
      "INNER JOIN MDDER MDDER2 ON MD_STORED_PROGRAMS.ID = MDDER2.DERIVED_ID AND UPPER(MDDER2.ENABLED) = 'Y' " +
  "UNION " +
  "SELECT MD_SCHEMAS.NAME SCHEMANAME, MD_SCHEMAS.ID SCHEMAID, MD_VIEWS.VIEW_NAME OBJNAME, MD_VIEWS.ID OBJID, 'MD_VIEWS' OBJTYPE, 'NONE' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_VIEWS ON MD_VIEWS.SCHEMA_ID_FK = MD_SCHEMAS.ID " +         
      "INNER JOIN MDDER MDDER2 ON MD_VIEWS.ID = MDDER2.DERIVED_ID AND UPPER(MDDER2.ENABLED) = 'Y' " +
  "UNION " +
  "SELECT MD_SCHEMAS.NAME SCHEMANAME,MD_SCHEMAS.ID SCHEMAID,MD_TRIGGERS.TRIGGER_NAME OBJNAME, MD_TRIGGERS.ID OBJID, 'MD_TRIGGERS' OBJTYPE, 'NONE' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_TABLES ON MD_TABLES.SCHEMA_ID_FK = MD_SCHEMAS.ID " +
      "INNER JOIN MD_TRIGGERS ON MD_TABLES.ID = MD_TRIGGERS.TABLE_OR_VIEW_ID_FK " +
      "INNER JOIN MDDER MDDER2 ON MD_TRIGGERS.ID = MDDER2.DERIVED_ID AND MDDER2.SRC_TYPE = MDDER2.DERIVED_TYPE AND UPPER(MDDER2.ENABLED) = 'Y'" +
  "UNION " +
  "SELECT  MD_SCHEMAS.NAME SCHEMANAME,MD_SCHEMAS.ID SCHEMAID,MD_TRIGGERS.TRIGGER_NAME OBJNAME, MD_TRIGGERS.ID OBJID, 'MD_TRIGGERS' OBJTYPE, 'NONE' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_VIEWS ON MD_VIEWS.SCHEMA_ID_FK = MD_SCHEMAS.ID " +
      "INNER JOIN MD_TRIGGERS ON MD_VIEWS.ID = MD_TRIGGERS.TABLE_OR_VIEW_ID_FK " +
      "INNER JOIN MDDER MDDER2 ON MD_TRIGGERS.ID = MDDER2.DERIVED_ID AND MDDER2.SRC_TYPE = MDDER2.DERIVED_TYPE AND UPPER(MDDER2.ENABLED) = 'Y'" +  
  "UNION " +
  "SELECT MD_SCHEMAS.NAME SCHEMANAME, MD_SCHEMAS.ID SCHEMAID, MD_CONSTRAINTS.NAME OBJNAME, MD_CONSTRAINTS.ID OBJID, 'MD_CONSTRAINTS' OBJTYPE, 'CHECK' TYPE " +
      "FROM MD_SCHEMAS " +
      "INNER JOIN MDDER ON MD_SCHEMAS.ID = MDDER.DERIVED_ID " +
      "INNER JOIN MD_TABLES ON MD_TABLES.SCHEMA_ID_FK = MD_SCHEMAS.ID " +
      "INNER JOIN MD_CONSTRAINTS ON MD_CONSTRAINTS.TABLE_ID_FK = MD_TABLES.ID AND MD_CONSTRAINTS.CONSTRAINT_TYPE = 'CHECK' " +      
      "INNER JOIN MDDER MDDER2 ON MD_CONSTRAINTS.ID = MDDER2.DERIVED_ID AND UPPER(MDDER2.ENABLED) = 'Y'" +
      "ORDER BY SCHEMANAME";
  
  private int m_numObjects = 0;    
}
