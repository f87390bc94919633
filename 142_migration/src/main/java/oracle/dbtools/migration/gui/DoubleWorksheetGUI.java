/*
 * Lays out a source worksheet and a target worksheet side by side in a horizontal split pane. The
 * two share one ParserSetting and one ScratchEditorProvider. The pane tracks which worksheet last
 * gained focus and centers the divider on its first paint.
 */
package oracle.dbtools.migration.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JSplitPane;

import oracle.dbtools.worksheet.ActionProvider;

public class DoubleWorksheetGUI extends JSplitPane  {
	
	/**
	 * Cleared after the first paint, so the divider is centered once and later moves by the user
	 * are kept.
	 */
	private boolean isFirstPaint = true;
	
	/**
	 * Starts true; after activate adds the focus listeners, it follows whichever worksheet last
	 * gained focus.
	 */
	private boolean m_isSourceSelected = true;

	public boolean isSourceSelected() {
		return m_isSourceSelected;
	}


	// source
	SourceWorksheet m_sourceWS=null;
	// target
	TargetWorksheet m_targetWS=null;
    
	/**
	 * Holds the one ScratchEditorProvider made in the constructor, and the source worksheet gets
	 * this same list.
	 */
	protected ArrayList<ActionProvider> m_providers = new ArrayList<ActionProvider>();
	
    /**
     * Creates the source and target worksheets side by side.
     */
    public DoubleWorksheetGUI( ) {
    	super(JSplitPane.HORIZONTAL_SPLIT);
    	ScratchEditorProvider actionProvider = new ScratchEditorProvider();
    	m_providers.add(actionProvider);
    	
    	ParserSetting pset = new ParserSetting();

    	m_sourceWS = new SourceWorksheet(m_providers, pset);
    	m_targetWS = new TargetWorksheet(pset);
    	
    	// Done after both worksheets exist, since the provider is given both of them.
    	actionProvider.setWorksheets(m_sourceWS, m_targetWS);
    	
    	Component topComp = m_sourceWS.getGUI();
    	Component bottomComp = m_targetWS.getGUI();
    	
    	// A 1x1 minimum size lets the divider move almost to either edge.
    	topComp.setMinimumSize(new Dimension(1, 1));
    	bottomComp.setMinimumSize(new Dimension(1, 1));
    	this.setLeftComponent(topComp);
    	this.setRightComponent(bottomComp);
    }
 
    public void activate() {
    	// Each call adds another pair of focus listeners.
    	initFocusListners();
    	// The source editor asks for focus last, so it ends up focused.
    	m_targetWS.getFocusedEditorPane().requestFocusInWindow();
    	m_sourceWS.getFocusedEditorPane().requestFocusInWindow();
    	m_sourceWS.activate();
    	m_targetWS.activate();
    }
    private void initFocusListners() {
    	m_sourceWS.getDefaultFocusComponent().addFocusListener( new FocusListener() {
    		public void focusGained( FocusEvent e )
    	    {
    			m_isSourceSelected = true;
    	    }

    		public void focusLost( FocusEvent e )
    	    {        	
    	    }

    	});
    	m_targetWS.getDefaultFocusComponent().addFocusListener( new FocusListener() {
    		
    		public void focusGained( FocusEvent e )
    	    {
    			m_isSourceSelected = false;
    	    }

    		public void focusLost( FocusEvent e )
    	    {        	
    	    }

    	});
    }
    
    /**
     * Centers the divider on the first paint.
     */
    public void paint( Graphics g )
    {
        if( isFirstPaint )
        {
        	//Show the split in the middle
        	setDividerLocation(0.5);
        	this.doLayout();
        	isFirstPaint = false;
        }
        super.paint( g );
    }

    // for accessors  
	public SourceWorksheet getSourceWS() {
		return m_sourceWS;
	}
	public void setSourceWS(SourceWorksheet sourceWS) {
		m_sourceWS = sourceWS;
		
	}
	public TargetWorksheet getTargetWS() {
		return m_targetWS;
	}
	public void setTargetWS(TargetWorksheet targetWS) {
		m_targetWS = targetWS;
	}
}
