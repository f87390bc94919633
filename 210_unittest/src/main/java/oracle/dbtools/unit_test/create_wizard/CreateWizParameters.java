/*
 * Wizard step that shows the test's parameters in a ParamPanel. init rebuilds the contents from
 * scratch whenever the test or the seeding choice changes. When seeding is chosen the panel is
 * read-only; otherwise edits to the expected error code and status are copied back into the test
 * implementation.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextArea;

import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.editor.ParamPanel;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.utils.UtUtils;

public class CreateWizParameters extends CreateWizPanel {


	private static final long serialVersionUID = 1L;

	private ParamPanel _paramPanel;
	/**
	 * Set for the duration of init so the change listener ignores events fired while the panel is
	 * being filled.
	 */
	private boolean _initializing;
	
	public CreateWizParameters() {
		super();	
		this.setLayout( new GridBagLayout() );
	}
	
	private void init() {
		this._initializing = true;
		// Discards the previous label and ParamPanel, so the listener added on the old panel no
		// longer takes part after a rebuild.
		this.removeAll();
		Insets insets = new Insets( 10, 10, 10, 10 );
        JTextArea jtaSelector =  new JTextArea(CreateWizArb.getString( "PARAMETERS_LABEL" ) );
        jtaSelector.setLineWrap( true );
        jtaSelector.setWrapStyleWord( true );
        jtaSelector.setEditable( false );
        jtaSelector.setBorder( null );
        this.add( jtaSelector,
                new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
                                GridBagConstraints.HORIZONTAL, 
                                insets, 0, 0) );     
		this._paramPanel = new ParamPanel( true );

        this.add( this._paramPanel, 
                        new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                                        GridBagConstraints.BOTH, 
                                        insets, 0, 0 ) );
        UtTestImpl ti = getCreateWizContext().getTestImpl();
        boolean b = UtUtils.checkForDynamicOnlyParamTypes( ti.getTest() );
        // When the check returns false and the test has neither a dynamic query nor a library
        // reference, the template query is wrapped into XML and stored as the test's dynamic
        // query.
        if ( !b ) {
        	DynamicValueQuery dvq = new DynamicValueQuery();
        	String s = ti.getDynamicQuery();
        	UtLibraryRef ulr = ti.getDynamicQueryLibRef();
        	if ( s == null && ulr == null ) {
        		dvq.setTemplateCode( ti.getTemplateDynamicQuery() );
        		ti.setDynamicQuery( dvq.getXml() );
        	}
        }
        this._paramPanel.updateUI( ti );
        if ( getCreateWizContext().getUseSeeding() ) {
        	this._paramPanel.setEditable( false );
        } else {
        	// Only the expected error code and status are copied back here; other panel values are
        	// not read by this listener.
        	this._paramPanel.addPropertyChangeListener( new PropertyChangeListener() {
        		public void propertyChange( PropertyChangeEvent evt ) {
        			if ( !_initializing ) {
        				UtTestImpl ti = getCreateWizContext().getTestImpl();
        				ti.setExpectedErrorCode( _paramPanel.getExpectedErrorCode() );
        				ti.setExpectedStatus( _paramPanel.getExpectedStatus() );
        			}
        		}
        	});
        	this._paramPanel.setEditable( true );
        }
        this._initializing = false;
	}
	
    protected void onEntryTestChanged() {
    	init();
    }
    
    @Override
	protected void onEntrySeedingChanged() {
		init();
	}


	public Object getExitTransition() {
		// Always proceeds to VALIDATIONS_TRANS.
		return "VALIDATIONS_TRANS";
	}
}
