/*
 * Swing form that edits a RestSchemaData model through an enable checkbox, an alias text field and
 * an authorisation-required checkbox, laid out in a grid and loaded from the model by initialise.
 * Checkbox item listeners push each change into the model. A property change listener on the model
 * pushes model changes back into the widgets, moving onto the event dispatch thread when needed.
 * The shared ignorePropertyList marks a property while the panel is writing it, so the model's
 * echo of that write is dropped rather than reapplied. The alias text reaches the model only when
 * getValues is called, and validInfo is meant to check it first.
 */
package oracle.dbtools.autorest.ui;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestSchemaData;

public class RestSchemaDetailsPanel extends JPanel {
	private transient RestSchemaData schemaDataModel = null;
	private List<String> existingNames;
    /**
     * Messages from the latest validInfo run; stays null until validInfo or setErrorMessage first
     * creates it.
     */
    private ArrayList<String> _errMsg = null;  
    /**
     * Names of model properties currently being written from a checkbox; also the lock that every
     * listener in this panel holds.
     */
    private ArrayList<String> ignorePropertyList = new ArrayList<String>();
    private transient SchemaDataModelListener schemaDataModelListener = new SchemaDataModelListener();
    private transient EnableCheckBoxListener enableCheckBoxListener = new EnableCheckBoxListener();
    private transient AuthReqCheckBoxListener authReqCheckBoxListener = new AuthReqCheckBoxListener();
    private transient CommitCheckBoxListener commitCheckBoxListener= new CommitCheckBoxListener();
    
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel  enableLabel = new JLabel();
    private JCheckBox enableCheckBox = new JCheckBox();
    private JLabel aliasLabel = new JLabel();
    private JTextField aliasTextField = new JTextField();
    private JLabel objectURIExample = new JLabel();
    private JCheckBox authReqCheckBox = new JCheckBox();
    private JLabel authReqLabel = new JLabel();
    private JCheckBox commitCheckBox = new JCheckBox();
    private JLabel commitLabel = new JLabel();

    /**
     * The model listener is attached before the widgets are built, and it is also attached without
     * addListeners, so a later addListeners call leaves one registration rather than two.
     */
    public RestSchemaDetailsPanel(RestSchemaData schemaDataModel) {
    	this.schemaDataModel = schemaDataModel;
    	schemaDataModel.addPropertyChangeListener(schemaDataModelListener);
        jbInit();
    }

    private void jbInit() {
        setName("RestSchemaDetailsPanel");
        enableLabel.setName("enableLabel");
        enableCheckBox.setName("enableCheckBox");
        aliasLabel.setName("aliasLabel");
        aliasTextField.setName("aliasTextField");
        objectURIExample.setName("objectURIExample");
        authReqCheckBox.setName("authReqCheckBox");
        authReqLabel.setName("authReqLabel");
        commitCheckBox.setName("commitCheckBox");
        commitLabel.setName("commitLabel");
        this.setLayout(gridBagLayout1);
        enableLabel.setText("Enable object");
        // Each literal label text set just before a localized one is replaced at once; only the
        // localized text is shown.
        enableLabel.setText(AutoRestArb.get("PANEL_SCHEMA_DETAILS_ENABLE_SCHEMA")); 
        enableLabel.setLabelFor(enableCheckBox);
        enableCheckBox.addItemListener(enableCheckBoxListener);
        aliasLabel.setText("Schema alias");
        aliasLabel.setText(AutoRestArb.get("PANEL_SCHEMA_DETAILS_SCHEMA_ALIAS")); 
        aliasLabel.setLabelFor(aliasTextField);
        objectURIExample.setText("http://host:port/ords/");
        authReqLabel.setText("Authorisation Required");
        authReqLabel.setText(AutoRestArb.get("PANEL_SCHEMA_DETAILS_AUTHORISATION_REQUIRED")); 
        authReqLabel.setLabelFor(authReqCheckBox);
        authReqCheckBox.addItemListener(authReqCheckBoxListener);
        commitLabel.setText("Commit");
        commitLabel.setText(AutoRestArb.get("PANEL_SCHEMA_DETAILS_COMMIT")); 
        commitLabel.setLabelFor(commitCheckBox);
        commitCheckBox.addItemListener(commitCheckBoxListener);
        // Column 0 holds labels and column 1 holds controls in rows 0 to 2; only the alias field
        // has a horizontal weight of 1.0, so it takes all extra width.
        this.add(enableLabel,            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.add(enableCheckBox,            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        this.add(aliasLabel,               new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.add(aliasTextField,          new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        this.add(authReqCheckBox,          new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.add(authReqLabel,            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        // Runs after the item listeners are attached, so any checkbox whose state changes here
        // fires its listener, which writes the same value back into the model.
        initialise();
    }
    /**
     * Removing before adding keeps a repeated call from adding a second copy of the listener.
     */
    public void addListeners() {
    	schemaDataModel.removePropertyChangeListener(schemaDataModelListener);
    	schemaDataModel.addPropertyChangeListener(schemaDataModelListener);
    }
    public void removeListeners() {
    	schemaDataModel.removePropertyChangeListener(schemaDataModelListener);
    }   
    
    /**
     * Rebuilds the message list from scratch and checks the untrimmed alias against the pattern.
     * For example, "hr_app1" passes, while "Hr" fails on its first letter and " hr" fails on its
     * leading space. An empty alias gets two messages, because the pattern also needs at least one
     * character. The method returns true only when no message was added, and it moves focus to the
     * alias field otherwise.
     */
    public boolean validInfo() {
    	if (_errMsg == null) {
    		_errMsg = new ArrayList<String>();
    	} else {
    		_errMsg.clear();
    	}
    	boolean blnFocus = false;
    	// alias must start with a lower case letter followed by lower case letters, digits, #, $ or _
		Pattern p = Pattern.compile("\\p{Lower}([\\p{Lower}\\p{Digit}#$_])*$");

		String value = aliasTextField.getText();
    	if (value.length() == 0) {
    		setErrorMessage(AutoRestArb.format("VALUE_REQUIRED", AutoRestArb.getString("LABEL_MODULE_NAME")));
		}
    	if (!p.matcher(value).matches()) {
    		setErrorMessage(AutoRestArb.format("INVALID_ALIAS", value));
    	}
    	// blnFocus is true whenever a message exists, so the next test reduces to "any errors".
    	if (_errMsg.size() > 0) blnFocus = true;
    	if (_errMsg.size() > 0 && blnFocus) {
    		aliasTextField.requestFocusInWindow();
    	}
    	return _errMsg.size() == 0;    	
    }
    /**
     * Trims the alias and stores it into the model with no validation, then returns the same model
     * instance the panel edits.
     */
    public RestSchemaData getValues() {
    	String v = aliasTextField.getText() != null ?  aliasTextField.getText().trim() : "";
    	schemaDataModel.setSchemaAlias(v);
    	return schemaDataModel;
    }
    /**
     * Each message is followed by a newline; the result is an empty string when the last
     * validation found nothing.
     */
    public String getErrorMessage() {
    	StringBuffer sb = new StringBuffer();
    	for (String m : _errMsg) {
    		sb.append(m).append("\n");        			
    	}
    	return sb.toString();
    }
    
    private void setErrorMessage(String msg) {
    	if (_errMsg == null) {
    		_errMsg = new ArrayList<String>();
    	}
    	_errMsg.add(msg);
    }
    public void setExistingNames(List<String> existingNames) {
    	this.existingNames = existingNames;
    }
    /**
     * Returns false for a null or empty list; otherwise it is an exact, case-sensitive match
     * against the stored names.
     */
    public boolean isExistModuleName(String name) {
    	boolean exist = false;
    	if (existingNames == null || existingNames.isEmpty())  {
    		exist = false;
    	} else {
    		exist = existingNames.contains(name);
    	}
    	return exist;
    }    
	/**
	 * Does nothing when the model is null; otherwise it copies all four model values into the
	 * widgets.
	 */
	private void initialise() {
		if (schemaDataModel != null) {
			aliasTextField.setText(schemaDataModel.getSchemaAlias());
			enableCheckBox.setSelected(schemaDataModel.isEnabled());
			commitCheckBox.setSelected(schemaDataModel.isCommit());
			authReqCheckBox.setSelected(schemaDataModel.isAuthorisationRequired());
		} 
    }  
	public void updatePanel() {
		initialise();
	} 
	  // listen for schema enabled
	private class EnableCheckBoxListener implements ItemListener{
		@Override
		public void itemStateChanged(ItemEvent event) {
			// The mark is added before the model setter runs, so a property change that the model
			// fires back on this thread finds "enabled" in the list and is ignored. The lock is
			// reentrant for that nested call, and finally clears the mark even if the setter
			// throws.
			synchronized (ignorePropertyList) {
				if (!ignorePropertyList.contains("enabled")) {
					try {
						ignorePropertyList.add("enabled");
						schemaDataModel.setEnabled(enableCheckBox.isSelected());

					} finally {
						ignorePropertyList.remove("enabled");
					}					
				}
			}
		}
	}   
	// listen for schema authorisation required
	private class AuthReqCheckBoxListener implements ItemListener{
		@Override
		public void itemStateChanged(ItemEvent event) {
			synchronized (ignorePropertyList) {
				if (!ignorePropertyList.contains("authorisationRequired")) {
					try {
						ignorePropertyList.add("authorisationRequired");
						schemaDataModel.setAuthorisationRequired(authReqCheckBox.isSelected());
						// update the checkbox  text
						if (authReqCheckBox.isSelected()){
							// Shows the role name built from the schema name. For schema HR the
							// name is oracle.dbtools.role.autorest.HR, placed inside the localized
							// message. Unchecking the box clears the text.
							authReqCheckBox.setText(AutoRestArb.format("PANEL_REQUIRED_ROLE_NAME", "oracle.dbtools.role.autorest." + schemaDataModel.getSchemaName())); 
						} else {
							authReqCheckBox.setText("");
						}
						
					} finally {
						ignorePropertyList.remove("authorisationRequired");
					}					
				}
			}
		}
	}   	
	// listen for schema commit
	private class CommitCheckBoxListener implements ItemListener{
		@Override
		public void itemStateChanged(ItemEvent event) {
			synchronized (ignorePropertyList) {
				if (!ignorePropertyList.contains("commit")) {
					try {
						ignorePropertyList.add("commit");
						schemaDataModel.setCommit(commitCheckBox.isSelected());

					} finally {
						ignorePropertyList.remove("commit");
					}					
				}
			}
		}
	}   	
	private class SchemaDataModelListener implements PropertyChangeListener {
		
		/**
		 * Skips properties that the panel itself is writing. A null property name reloads every
		 * widget, the four known names refresh one widget each, and other names are ignored.
		 * Setting a checkbox here fires its item listener, whose write back to the model is then
		 * dropped by the ignore check. Exceptions are swallowed.
		 */
		public void propertyChangeImpl(PropertyChangeEvent event){
			String property = event.getPropertyName();

			synchronized (ignorePropertyList) {
				if (ignorePropertyList.contains(property)){
					return;
				}
				
				try {
					if (property == null) {
						initialise();
					} else if (property.equals("schemaAlias")){
						aliasTextField.setText(schemaDataModel.getSchemaAlias());
					} else if (property.equals("enabled")) {
						enableCheckBox.setSelected(schemaDataModel.isEnabled());
					} else if (property.equals("commit")) {
						commitCheckBox.setSelected(schemaDataModel.isCommit());
					} else if (property.equals("authorisationRequired")) {
						authReqCheckBox.setSelected(schemaDataModel.isAuthorisationRequired());
					}
					
				} catch (Exception e){}
			}			
		}
		
		/**
		 * Swing widgets are touched only on the event dispatch thread. Events from other threads
		 * are queued there with invokeLater and handled later, in order.
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			if (EventQueue.isDispatchThread()) {
				propertyChangeImpl(evt);
			} else {
				EventQueue.invokeLater(new Runnable() {
					public void run() {		
						propertyChangeImpl(evt);
					}
				});
			}
		}
	}	  
}
