/*
 * Builds the TimesTen sequence editor on the shared incrementer panel. It lays out the start,
 * increment, bounds, cache and cycle fields, and locks them when an existing sequence is edited.
 * It keeps the cache size enabled and defaulted in step with the cache flag. On a grid database it
 * adds a batch value field, whose contents are stored as a string in the sequence's batchValue
 * property when the field loses focus. validateObject then reads that property and asks for
 * confirmation before a batch value of 0 is accepted.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigInteger;
import java.sql.Connection;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.ide.db.components.ComponentWrapper;
import oracle.ide.panels.TraversalException;
import oracle.ideimpl.db.DBUILayoutHelper;
import oracle.ideimpl.db.panels.IncrementerPanel;
import oracle.javatools.db.AbstractIncrementer;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.Sequence;
import oracle.javatools.dialogs.MessageDialog;

public class TTSequencePanel extends IncrementerPanel<Sequence> {

	private static final String BATCH_LABEL = Messages.getString("TimesTen.sequence.batchValueLabel");

	private JLabel batchLabel;
	private JFormattedTextField batchTextField;
	
	
	/**
	 * Key passed to MessageDialog.optionalConfirm for the zero batch value confirmation.
	 */
	private String DIALOG_KEY = "TT_SEC_DIALOG";
	
	/**
	 * Never set to true in this class, so each field gets its own row and the cache size label is
	 * indented under the cache flag.
	 */
	private boolean m_useTwoColumns = false;

    private ComponentWrapper cwStartWith;
    private ComponentWrapper cwIncrement;
    private ComponentWrapper cwMinValue;
    private ComponentWrapper cwMaxValue;
    private ComponentWrapper cwCacheSize;
    private ComponentWrapper cwCache;
    private ComponentWrapper cwCycle;
    
	

	@Override
	protected void initialisePanel() {
		// call super class first
		super.initialisePanel();

		// An existing sequence shows its settings read-only; the start value is disabled on its
		// underlying component rather than through the wrapper.
		if (isEditing()) {
			cwStartWith.getComponent().setEnabled(false);
			cwIncrement.setEnabled(false);
			cwMinValue.setEnabled(false);
			cwMaxValue.setEnabled(false);
			cwCacheSize.setEnabled(false);
			cwCache.setEnabled(false);
			cwCycle.setEnabled(false);
		} else {
			cwStartWith.setEnabled(true);
			cwIncrement.setEnabled(true);
			cwMinValue.setEnabled(true);
			cwMaxValue.setEnabled(true);
			cwCacheSize.setEnabled(true);
			cwCache.setEnabled(true);
			cwCycle.setEnabled(true);
		}
	}
	
	/**
     * Initialise the components
     */
    protected void initialiseComponents() {
    	  cwStartWith = getOrCreateWrapper("startWith");
          cwIncrement = getOrCreateWrapper("incrementBy");
          cwMinValue = getOrCreateWrapper("minValue");
          cwMaxValue = getOrCreateWrapper("maxValue");
          cwCacheSize = getOrCreateWrapper("cacheSize");
          cwCache = getOrCreateWrapper("cacheFlag");
          cwCycle = getOrCreateWrapper("cycleFlag");
          
      
        // Add listener to change states of caches size field
        cwCache.addListener(event -> processCacheSize(event.getNewValue(), true));

        DBUILayoutHelper helper = getDBUILayoutHelper();

        helper.add(cwStartWith);
        if (!m_useTwoColumns) {
            helper.nextRow();
        }

        helper.add(cwIncrement);
        helper.nextRow();
        helper.add(cwMinValue);
        if (!m_useTwoColumns) {
            helper.nextRow();
        }

        helper.add(cwMaxValue);
        helper.nextRow();
        helper.add(cwCache);
        if (!m_useTwoColumns) {
            helper.nextRow();
        }

        helper.add(cwCacheSize);

        // indent the size to give the correct appearance
        if (!m_useTwoColumns) {
            helper.indent(cwCacheSize.getLabel());
        }
        
        helper.nextRow();
        
        helper.add(cwCycle);

        // Adds the grid-only row and finishes the layout, so it has to run after every standard
        // field has been added.
        completeLayout();
    }
    
    /**
     * Default the value of the cacheSize when required.
     *
     * @param newValue
     *            the value to process
     * @param defaultValue
     *            true to default the puck value if enabled, false to use the
     *            current value
     */
    private void processCacheSize(final Object newValue, final boolean defaultValue) {
        // true if the cache flag is checked, so the sequence cache size is
        // enabled
        boolean cacheEnabled = Boolean.TRUE.equals(newValue);

        ComponentWrapper cachePuck = getOrCreateWrapper("cacheSize");

        cachePuck.setEnabled(cacheEnabled);

        if (defaultValue) {
            // reset the cache size to a default puck value
            cachePuck.resetPropertyValue(cacheEnabled ? getCacheSizeDefault() : null);
        }
    }
    /**
     * Determine the context sensitive default for the cache size.
     *
     * @return the context sensitive default for the cache size
     */
    private BigInteger getCacheSizeDefault() {
        // Reads the bounds and increment currently held by the editor's object, so values entered
        // before the cache flag was set shape the default.
        AbstractIncrementer incrementer = ((AbstractIncrementer) getComponentFactoryUpdatedObject());
        BigInteger maxValue = incrementer.getMaxValue();
        BigInteger minValue = incrementer.getMinValue();
        BigInteger incrementBy = incrementer.getIncrementBy();
        // A missing or zero increment counts as 1, which also keeps the division below away from
        // zero.
        if ((incrementBy == null) || incrementBy.equals(BigInteger.ZERO)) {
            incrementBy = BigInteger.ONE;
        }

        // Missing bounds are filled by direction: an ascending sequence uses 1 to 10^27, and a
        // descending one uses -10^26 to -1.
        if (maxValue == null) {
            if (incrementBy.signum() > 0) {
                maxValue = BigInteger.valueOf(10).pow(27);
            } else {
                maxValue = BigInteger.ONE.negate();
            }
        }

        if (minValue == null) {
            if (incrementBy.signum() > 0) {
                minValue = BigInteger.ONE;
            } else {
                minValue = BigInteger.valueOf(10).pow(26).negate();
            }
        }

        // The default is the number of values the range allows, rounded up and capped at 20. For
        // min 1, max 23 and increment 5 the range is 22, and 22 / 5 is 4 remainder 2, giving 5.
        // With both bounds missing, the range is far above 20, so the result is 20.
        BigInteger range = maxValue.subtract(minValue).abs();
        BigInteger[] quotientAndRemainder = range.divideAndRemainder(incrementBy.abs());
        BigInteger defaultSize = quotientAndRemainder[0];
        // check for a remainder if so add one to the defaults
        if (quotientAndRemainder[1].signum() > 0) {
            defaultSize = defaultSize.add(BigInteger.ONE);
        }
        BigInteger maxCacheSize = new BigInteger("20");
        // Limit the default cache size to a maximum of 20
        if (defaultSize.subtract(maxCacheSize).signum() > 0) {
            defaultSize = maxCacheSize;
        }
        return defaultSize;

    }

    /*
     * Layout the components
     */
    protected void completeLayout() {
    	DBUILayoutHelper helper = getDBUILayoutHelper();
    	
    	// Grid detection needs the provider's JDBC connection, so the provider is cast to
    	// JdbcDatabase.
    	Connection conn = ((JdbcDatabase) getProvider()).getConnection();
    	if (TimesTenPlugInDatabaseImpl.isGridDatabase(conn)) {
    		// TODO : do we also need to check there is a tt table selected ?
    		setupGridComponents(helper);
    	}
    	
        if (isInFlatEditor()) {
            helper.pushLeft();
        }
        
        helper.nextRow();

        helper.pushUp();
        helper.layout();
    }
    
    private void setupGridComponents(DBUILayoutHelper helper) {
    	
        helper.nextRow();
        
        // The formatter accepts whole numbers from 0 to Integer.MAX_VALUE and commits each valid
        // edit, so getValue follows the typed text.
        NumberFormat format = NumberFormat.getInstance();
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(0);
        formatter.setMaximum(Integer.MAX_VALUE);
        formatter.setCommitsOnValidEdit(true);
        batchTextField = new JFormattedTextField(formatter);
        Object bacthValueProp = ((AbstractIncrementer) getUpdatedObject()).getProperty("batchValue");
        // A stored value is shown only when it is a String, matching the String written back by
        // the focus listener below.
        if (bacthValueProp != null && bacthValueProp instanceof String) {
        	int batchValue = Integer.parseInt((String) bacthValueProp);
        	batchTextField.setValue(batchValue);
        }
        batchLabel = new JLabel(BATCH_LABEL);
        helper.add(batchLabel);
        helper.add(batchTextField);
		batchTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent pEvent) {
				super.focusLost(pEvent);
				String batchValueStr = null;
				// Invalid text leaves the property unchanged, and a null value is stored as null,
				// which validateObject then skips.
				if (batchTextField.isEditValid()) {
					if(batchTextField.getValue() != null) {
						batchValueStr = batchTextField.getValue().toString();
					}
					((AbstractIncrementer) getUpdatedObject()).setProperty("batchValue", batchValueStr);
				}
			}
		});
    }
    
	@Override
	protected void validateObject() throws TraversalException {
		// OVERRIDING THIS METHOD TO DISPLAY CONFIRM DIALOG (AND POSSIBLY CANCEL
		// THE SEQUENCE CREATION) IF THE BATCH VALUE IS SET TO 0
		super.validateObject();
		Object batchValProp = ((AbstractIncrementer) getUpdatedObject()).getProperty("batchValue");
		// Only a stored value of exactly 0 asks for confirmation; declining throws a
		// TraversalException so the dialog does not proceed with the sequence.
		if (batchValProp != null && Integer.parseInt(batchValProp.toString()) == 0) {
	        if (!MessageDialog.optionalConfirm(DIALOG_KEY, this, Messages.getString("TimesTen.sequence.confirmBatchValue"), Messages.getString("TimesTen.common.confirm"), null)) {
	        	throw new TraversalException(null);
	        }
		}
	}	
}
