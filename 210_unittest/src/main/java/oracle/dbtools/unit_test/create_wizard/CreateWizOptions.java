/*
 * Wizard step that lets the user name the new test and choose between seeded and unseeded
 * parameter values. On entry it reloads the names returned by the testNames query into _testNames,
 * then keeps the proposed name unique by adding a numeric suffix. A key listener rejects empty or
 * already-used names by clearing the test's name and toggling the buttons. On exit the seeding
 * choice is stored in the wizard context, where the parameters step reads it, and the step always
 * leads to STARTUP_TRANS.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Step Panel - set the test name and choose whether to use seeding
 *
 */
public class CreateWizOptions extends CreateWizPanel
{
	private static final long serialVersionUID = 1L;
    /**
     * True only while the test holds a usable name; the key listener compares against it so
     * enableButtons is called only when validity flips.
     */
    private boolean _nameSet = false;
    private JTextField _testNameField = new JTextField( "" );
    private JRadioButton _jbSeed = new JRadioButton();
    private JRadioButton _jbNoSeed = new JRadioButton();

    /**
     * Names already used in the repository; filled by loadTestNames and consulted both when
     * proposing and when validating a name.
     */
    private HashSet<String> _testNames  = new HashSet<String>();
    
    public CreateWizOptions()
    {
        
    		this.init();
    }

    private void init() {
    		this.setLayout( new GridBagLayout() );
        Insets insets = new Insets( 10, 10, 10, 10 );
    
        this.add( new JLabel(CreateWizArb.getString( "TEST_NAME_LABEL" )),
				new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, 
						new Insets( 10, 10, 2, 10 ), 0, 0) );
    
        this.add( this._testNameField,
                    new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
                    		GridBagConstraints.HORIZONTAL, 
                                    new Insets( 2, 10, 10, 10 ), 0, 0) );
        this._testNameField.addKeyListener( new KeyAdapter() {
                @Override
				public void keyReleased( KeyEvent ev ) {
                    String s = CreateWizOptions.this._testNameField.getText();
                    // An empty field or a name already taken is turned into null; for example,
                    // typing an existing name clears the test's name and sets _nameSet to false.
                    if ((s != null && s.equals( "" )) || CreateWizOptions.this._testNames.contains( s ) ) {
                        s = null;
                    }
                    boolean b = s != null;
                    CreateWizOptions.this.getCreateWizContext().getTest().setTestName( s );
                    if ( b != CreateWizOptions.this._nameSet )
                    {
                        CreateWizOptions.this._nameSet = b;
                        CreateWizOptions.this.enableButtons( true, CreateWizOptions.this._nameSet );
                    }
                }
            } );


        // Create new radio button Group for 'seed' vs 'no seed' decisions 
        ButtonGroup jbg = new ButtonGroup();
        // The group makes the two buttons mutually exclusive, with no-seed selected by default.
        this._jbNoSeed.setSelected( true );
        jbg.add( this._jbNoSeed );
        this._jbSeed.setSelected( false );
        jbg.add( this._jbSeed );

        // Create Text areas for radio buttons
        JTextArea jtaSeed =  new JTextArea(CreateWizArb.getString( "SEED_BUTTON_LABEL" ) );
        // Non-editable, borderless, word-wrapped text areas act as multi-line labels beside each
        // radio button.
        jtaSeed.setLineWrap( true );
        jtaSeed.setWrapStyleWord( true );
        jtaSeed.setEditable( false );
        jtaSeed.setBorder( null );

        JTextArea jtaNoSeed =  new JTextArea(CreateWizArb.getString( "NO_SEED_BUTTON_LABEL" ) );
        jtaNoSeed.setLineWrap( true );
        jtaNoSeed.setWrapStyleWord( true );
        jtaNoSeed.setEditable( false );
        jtaNoSeed.setBorder( null );

        // Add the radio buttons and their description text elements
        this.add( this._jbNoSeed, 
                        new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        insets, 0, 0 ) );

        this.add( jtaNoSeed,
                        new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                        GridBagConstraints.HORIZONTAL, 
                                        insets, 0, 0) );
        
        this.add( this._jbSeed, 
                        new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        insets, 0, 0 ) );

        this.add( jtaSeed,
                        new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                                        GridBagConstraints.HORIZONTAL, 
                                        insets, 0, 0) );
    }
    
	private void loadTestNames() {
		
		Connection conn = UtAddin.getRepositoryManager().getConnection();

		Connections conns = Connections.getInstance();
		// The query runs only if the shared connection can be locked; otherwise _testNames keeps
		// whatever it held before.
		if ( conns.lock( conn ) ) {
			ResultSet rset = null;
			try {
				rset = DBUtil.getInstance( conn ).executeOracleQuery( UtUtils.getQuery( "testNames" ), null );
		    		// Cleared only after the query has returned, so a failed query leaves the
		    		// previous names in place; a failure while reading rows can leave a partial
		    		// set.
		    		this._testNames.clear();
		    		if ( rset != null ) {
		    			while ( rset.next() ) {
		    				this._testNames.add( rset.getString( "NAME" ) );
		    		    }
		    		}
			} catch (SQLException e) {
				Logger.getLogger(UtLibraryItem.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// Closing the result set and releasing the lock happen in finally, so the
				// connection is unlocked on error as well.
				DBUtil.closeResultSet( rset );
				conns.unlock( conn );				
			}
		} // end of if ( conns.lock( conn ) )

	}
	
    /**
     * Handle entry into step for setting up the options
     */
    public void onEntry(TraversableContext inTraverseContext ) {

    		loadTestNames();
        
        super.onEntry( inTraverseContext );
        
        String s = getCreateWizContext().getTest().getTestName();
        // If the name already on the test collides with a stored name, setTestName replaces it
        // with a suffixed variant.
        if ( this._testNames.contains( s ) ) {
        		setTestName( s );
        }
        this.enableButtons( true, this._nameSet );
    }
    
    protected void onEntryTestChanged() {
    		UtTest ut = getCreateWizContext().getTest();
    		// Proposes objectName, or objectName.call when a call is present; for example, object
    		// PKG with call PROC gives PKG.PROC before uniqueness is applied.
    		String s = ut.getObjectName();
    		String c = ut.getObjectCall();
    		if( c != null ) {
    			s = s + "." + c;
    		}
    		
    		setTestName( s );
    }
    
    private void setTestName( String aName ) {
    		int i = 1;
    		String s = aName;
    		// append a numeric suffix until the name is unique
    		while ( this._testNames.contains( s ) ) {
    			// Suffixes count up from 1 and are always appended to the original name; for
    			// example, if PKG.PROC and PKG.PROC_1 exist, the result is PKG.PROC_2.
    			s = aName + '_' + i++;
    		}
    		this._testNameField.setText( s );
    		// A generated name counts as valid, so it is stored on the test and the buttons are
    		// refreshed at once.
    		this._nameSet = true;
    		getCreateWizContext().getTest().setTestName( s );
        this.enableButtons( true, this._nameSet );
    	
    }
    
    public void onExit(TraversableContext inTraverseContext) throws TraversalException {
    	super.onExit( inTraverseContext );
		// Read by the parameters step through getUseSeeding to decide whether the parameter values
		// are editable.
		getCreateWizContext().setUseSeeding( this._jbSeed.isSelected() );
    }

    public Object getExitTransition()
    {
        // Returns the same transition whatever the user chose.
        return "STARTUP_TRANS";
    }
}
