package oracle.dbtools.unit_test.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import oracle.dbtools.unit_test.Lookups.LookupCategoryComboBox;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * 
 * The UtConfigPanel sets up the Panel used to manage the 
 * user's preferences for managing the unit testing parameters
 * configuration
 *
 */
public class UtConfigPanel extends DefaultTraversablePanel
{

    private static final long serialVersionUID = 0L;
    private LookupCategoryComboBox input_lookup = new LookupCategoryComboBox();

    /**
     * Method called when entering the panel
     */
    @Override
    public void onEntry(TraversableContext inTraverseContext)
    {
    	// An empty combo box means there are no categories to choose from, so it is disabled and
    	// the stored setting is left untouched.
    	if ( input_lookup.getItemCount() == 0 ) { 
    		input_lookup.setEnabled( false );
    	} else {
        	UtConfig config = UtConfig.getInstance( inTraverseContext );
    		// Selection relies on Entry equality with the stored pair; a value matching no item
    		// leaves the selection as it was.
    		input_lookup.setSelectedItem( new LookupCategoryComboBox.Entry( config.getPairElement( "LOOKUP_CATEGORY" ) ) );
    	}
    }

    /**
     * Method called when exiting the panel
     */
    @Override
    public void onExit(TraversableContext inTraverseContext) throws TraversalException
    {
    	// Mirrors onEntry: with no items nothing is written, so an existing LOOKUP_CATEGORY
    	// survives a visit to this panel.
    	if ( input_lookup.getItemCount() > 0 ) {
    		UtConfig config = UtConfig.getInstance( inTraverseContext );
    		// Assumes a non-null selection whenever items exist; a null selection would throw
    		// here.
    		config.setPairElement( "LOOKUP_CATEGORY", ((LookupCategoryComboBox.Entry) input_lookup.getSelectedItem()).getPair() );
    	}
    }

    /**
     * This initializes the Panel, adding the appropriate screen elements
     * used to set the lookup category
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        // Set the layout, adding a filler label to take up the remaining space
        this.setLayout( new GridBagLayout() );
        // The empty label in row 2 takes all spare weight, pushing the row 1 controls to the
        // top-left.
        this.add( new JLabel(), new GridBagConstraints( 0, 2, 2, 1, 1.0, 1.0, 
        		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
        		new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        
        // Add the lookup category label and selector to the panel
        this.add( new JLabel( UtAddinArb.getString( "INPUT_LOOKUP_LABEL" ) ), 
        		new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.NONE, 
                        new Insets( 10, 0, 0, 0 ), 0, 0 )); 
        this.add( input_lookup, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, 
                        GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.HORIZONTAL, 
                        new Insets( 10, 5, 0, 0 ), 0, 0 ));
    }
    
    /**
     * Public constructor, which sets up the Panel configuration
     */
    public UtConfigPanel()
    {
    	setHelpID( "f1_utpreferences_html" );
        try
        {
            // Layout failures are logged instead of thrown, so the panel is still built, possibly
            // incomplete.
            jbInit();
        }
        catch (Exception e)
        {
			// The message is the first stack frame of the exception; the full trace is attached as
			// well.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
}
