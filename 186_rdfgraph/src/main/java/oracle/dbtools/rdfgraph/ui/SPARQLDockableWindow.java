/*
 * Defines the dockable IDE window for SPARQL. Its id, "MY_VIEW_TYPE.MY_VIEW_ID", is shared with
 * RDFGraphDockableFactory through getViewId. Its content is an empty panel with a titled border,
 * built on the first getGUI call and returned unchanged afterwards.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.layout.Layout;

/**
 * Dockable window hosting the SPARQL panel.
 *
 */
public class SPARQLDockableWindow extends RDockableWindow {

	

	static final String VIEW_ID = "MY_VIEW_ID"; // NOI18N

	private JPanel _ui;


 public SPARQLDockableWindow() {
		// The id passed here is the same string that getViewId returns, so the window and the
		// factory's default view id agree.
		super(RDFGraphDockableFactory.VIEW_TYPE + "." + VIEW_ID);
		setType(32);
  }
	
		
	  @Override
	  public int getDefaultVisibility(Layout layout) {
		  return 1;
	  }
	  // Used by the dockable factory to build its default view id
	  public static String getViewId() {
	    return RDFGraphDockableFactory.VIEW_TYPE + "." + VIEW_ID;
	  }

	  @Override
	  public String getTabName() {
	    // The tab name is a fixed literal, not a localized string.
	    return "TAB_NAME";
	  }

	  @Override
	  public String getTitleName() {
	    return "SPARQL";
	  }

	  @Override
	  public Component getGUI() {
	    if (_ui == null) {
	      _ui =  new JPanel();
	      // The border title reuses getTitleName, so it reads "SPARQL".
	      _ui.setBorder( BorderFactory.createTitledBorder(getTitleName()));
	      
	    }
	    return _ui;
	  }
	}
