/*
 * Edits one REST-enabled database object's settings, which are held in a RestObjectData model: the
 * enable flag, the alias, the authorisation flag and the commit flag. Checkbox item listeners
 * write user changes into the model. ObjectDataModelListener pushes model property changes back
 * into the controls on the AWT event thread. A shared ignorePropertyList names the property
 * currently being written, so a change echoed back by the model is not applied again. The
 * constructor registers with the model before building the UI, and jbInit ends with initialise.
 * Callers run validInfo before getValues, and read getErrorMessage after validInfo.
 */
package oracle.dbtools.autorest.ui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestObjectData;

public class RestObjectDetailsPanel extends JPanel {

    /**
     * Model shared with the caller; getValues returns this same instance after writing the trimmed
     * alias into it.
     */
    private transient RestObjectData restObjectDataModel;
    private List<String> existingNames;
    /**
     * Messages collected by validInfo and setErrorMessage. It is null until either of them first
     * runs, and validInfo clears it at the start of each call.
     */
    private ArrayList<String> _errMsg;
    /**
     * Property names currently being written from a checkbox into the model. It is also the lock
     * the checkbox listeners and the model listener synchronise on.
     */
    private ArrayList<String> ignorePropertyList = new ArrayList<String>();
    private transient ObjectDataModelListener objectDataModelListener = new ObjectDataModelListener();
    private transient EnableCheckBoxListener enableCheckBoxListener = new EnableCheckBoxListener();
    private transient AuthReqCheckBoxListener authReqCheckBoxListener = new AuthReqCheckBoxListener();
    private transient CommitCheckBoxListener commitCheckBoxListener = new CommitCheckBoxListener();
    private transient AliasInputVerifier aliasInputVerifier = new AliasInputVerifier();
 
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JLabel enableLabel = new JLabel();
    private JCheckBox enableCheckBox = new JCheckBox();
    private JLabel aliasLabel = new JLabel();
    private JTextField aliasTextField = new JTextField();
    private JTextArea invalidMsgTextArea = new JTextArea();
    private JCheckBox authReqCheckBox = new JCheckBox();
    private JLabel authReqLabel = new JLabel();
    private JLabel objectURIExample = new JLabel();
    private JLabel commitLabel = new JLabel();
    private JCheckBox commitCheckBox = new JCheckBox();
 

    /**
     * The model must not be null, because it is dereferenced at once to register the listener.
     */
    public RestObjectDetailsPanel(RestObjectData restObjectDataModel) {
        super();
        this.restObjectDataModel = restObjectDataModel;
        this.restObjectDataModel.addPropertyChangeListener(objectDataModelListener);
        jbInit();
    }

    private void jbInit() {
        this.setName("RestObjectDetailsPanel");
        enableLabel.setName("enableLabel");
        enableCheckBox.setName("enableCheckBox");
        aliasLabel.setName("aliasLabel");
        aliasTextField.setName("aliasTextField");
        authReqCheckBox.setName("authReqCheckBox");
        authReqLabel.setName("authReqLabel");
        objectURIExample.setName("objectURIExample");
        commitLabel.setName("commitLabel");
        commitCheckBox.setName("commitCheckBox");
        invalidMsgTextArea.setName("invalidMsgTextArea");
        this.setLayout(gridBagLayout1);

        enableLabel.setText("Enable object");
        // The localized text replaces the literal set on the line before; the same pattern repeats
        // for each label below.
        enableLabel.setText(AutoRestArb.get("PANEL_OBJECT_DETAILS_ENABLE_OBJECT"));
        enableLabel.setLabelFor(enableCheckBox);
        enableCheckBox.addItemListener(enableCheckBoxListener);

        aliasLabel.setText("Object alias");
        aliasLabel.setText(AutoRestArb.get("PANEL_OBJECT_DETAILS_OBJECT_ALIAS"));
        aliasLabel.setLabelFor(aliasTextField);
        aliasTextField.setInputVerifier(aliasInputVerifier);
        
        authReqLabel.setText("Authorisation Required");
        authReqLabel.setText(AutoRestArb.get("PANEL_SCHEMA_DETAILS_AUTHORISATION_REQUIRED"));
        authReqLabel.setLabelFor(authReqCheckBox);
        authReqCheckBox.addItemListener(authReqCheckBoxListener);
        
        commitLabel.setText("Commit");
        commitLabel.setText(AutoRestArb.get("PANEL_OBJECT_DETAILS_COMMIT"));
        commitLabel.setLabelFor(commitCheckBox);
        commitCheckBox.addItemListener(commitCheckBoxListener);
       
        // The grid rows used are 0, 1, 5 and 6, with labels in column 0 and controls in column 1.
        // Only the alias field and the message area have weightx 1.0 and take extra width, and the
        // message area spans both columns.
        this.add(enableLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        this.add(enableCheckBox,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        this.add(aliasLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        this.add(aliasTextField,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(4, 4, 4, 4), 0, 0));         

        this.add(authReqCheckBox,
                new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        this.add(authReqLabel,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        this.add(invalidMsgTextArea,
                new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(4, 4, 4, 4), 0, 0));
        
        // Runs last so every control exists before the model values are copied into it.
        initialise();
    }
    
    /**
     * Installs a key listener that rebuilds the example URI label on each key release. It is added
     * only when the field has no key listeners yet, so repeated calls do not stack listeners.
     */
    public void addListeners() {
        if (aliasTextField != null && aliasTextField.getKeyListeners().length == 0) {
            aliasTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    String aliasStr = aliasTextField.getText();
                    if (aliasStr != null  && !aliasStr.isEmpty()) {
                        if (!aliasStr.startsWith("/") ) {
                            aliasStr = "/" + aliasStr;
                        }
                    }                  
                    objectURIExample.setText("http://host:port/ords" + aliasStr);
                }
            });
        }
    }
    
    /**
     * Removes every key listener on the alias field, not only the one added by addListeners.
     */
    public void removeListeners() {
        if (aliasTextField != null) {
            KeyListener[] listeners = aliasTextField.getKeyListeners();
            for (KeyListener listener : listeners) {
                aliasTextField.removeKeyListener(listener);
            }
        }
    }
  
    /**
     * Checks the alias against the module name pattern and records each failure in _errMsg. On
     * failure it moves focus to the alias field, and it returns true only when no message was
     * recorded.
     */
    public boolean validInfo() {
    	// building error msg
        if (_errMsg == null) {
            _errMsg = new ArrayList<String>();
        }
        else {
            _errMsg.clear();
        }
        
        boolean buildErrMsg = false;
        
        // Whole-string match: one lowercase letter, then any run of lowercase letters, digits, #,
        // $ or _. For example, "emp_1" passes, while "Emp", "1emp", "/emp" and the empty string
        // fail.
        String moduleNamePattern = "\\p{Lower}([\\p{Lower}\\p{Digit}#$_])*$";
        Pattern pattern = Pattern.compile(moduleNamePattern);
        
        String s = aliasTextField.getText();
        if (s.length() == 0) {
            setErrorMessage(AutoRestArb.format("VALUE_REQUIRED", AutoRestArb.getString("LABEL_MODULE_NAME")));
        }
        if (!pattern.matcher(s).matches()) {
            setErrorMessage(AutoRestArb.format("INVALID_ALIAS", s));
        }

        if (s.length() == 0) {
            setErrorMessage(AutoRestArb.format("VALUE_REQUIRED", AutoRestArb.getString("LABEL_MODULE_NAME")));
        }  

        if (_errMsg.size() > 0) {
            buildErrMsg = true;
        }       
        
        // Place cursor where problem has occurred
        if (_errMsg.size() > 0 && buildErrMsg) {
        	aliasTextField.requestFocusInWindow();
        } 
        // After a false result, callers read getErrorMessage to show the reasons.
        return  _errMsg.size() == 0;
    }
    
    public RestObjectData getValues() {
        
        // Trims surrounding spaces, so " emp " is stored as "emp".
        String objectAlias =  aliasTextField.getText() != null ? aliasTextField.getText().trim() : "";
        restObjectDataModel.setObjectAlias(objectAlias);
        return restObjectDataModel;
    }
    
    /**
     * Joins the messages from the last validInfo run, each followed by a newline. _errMsg stays
     * null until validInfo or setErrorMessage has run, so validInfo must come first.
     */
    public String getErrorMessage() {
        StringBuffer sb = new StringBuffer();
        for (String err : _errMsg) {
            sb.append(err).append("\n");
        }
        return sb.toString();
    }

    private void setErrorMessage(String aMessage) {
        if (_errMsg == null) {
            _errMsg = new ArrayList<String>();
        }
        _errMsg.add(aMessage);
    }
    
    public void setExistingNames(List<String> existingNames) {
        this.existingNames = existingNames;
    }

    /**
     * Returns false when no list was set or the list is empty; otherwise it is an exact,
     * case-sensitive contains check.
     */
    public boolean isExistModuleName(String moduleName) {
        if (existingNames != null && !existingNames.isEmpty()) return existingNames.contains(moduleName);
        return false;
    }
    
    /**
     * Blank text hides the message area, and non-blank text shows it read-only in red. validate
     * and repaint lay the panel out again, because the area appearing or vanishing changes its
     * height.
     */
    private void setInvalidMsg(String msg) {
       String message = msg.trim();
        if (message != null && message.length() != 0) {
            invalidMsgTextArea.setText(message);
            invalidMsgTextArea.setVisible(true);
            invalidMsgTextArea.setEditable(false);
            invalidMsgTextArea.setForeground(Color.RED);
        }
        else {
            invalidMsgTextArea.setText("");
            invalidMsgTextArea.setVisible(false);
        }
        this.validate();
        this.repaint();
    }

    /**
     * Copies the model into the controls, and is also reached through updatePanel to refresh them.
     * A null model leaves the controls untouched.
     */
    private void initialise() {
        if (restObjectDataModel != null) {
            aliasTextField.setText(restObjectDataModel.getObjectAlias());
            
            // An invalid object cannot be enabled, so the box is cleared and locked and the
            // invalid members are listed. setSelected fires the item listener when the state
            // changes, so clearing the box here also writes enabled=false into the model.
            if (restObjectDataModel.isInvalidObject()) {
                enableCheckBox.setSelected(false);
                enableCheckBox.setEnabled(false);
                String invalidMembers =  restObjectDataModel.getInvalidMembers();
                setInvalidMsg(AutoRestArb.format("PANEL_OBJECT_DETAILS_INVALID_MEMBERS",invalidMembers));
            }
            else {
                enableCheckBox.setSelected(restObjectDataModel.isEnabled());
                enableCheckBox.setEnabled(true);
                setInvalidMsg("");
            }
            
            commitCheckBox.setSelected(restObjectDataModel.isCommit());
            authReqCheckBox.setSelected(restObjectDataModel.isAuthorisationRequired());
        }

    }
    
    public void updatePanel() {
        initialise();
    }
    
    /**
     * Writes the enable checkbox state into the model. Marking "enabled" as ignored during the
     * write stops ObjectDataModelListener from pushing the same value back if the model notifies
     * on this thread. The finally block always clears the mark, and any exception from the model
     * is discarded.
     */
    private class EnableCheckBoxListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            synchronized (ignorePropertyList) {
                if (!ignorePropertyList.contains("enabled")) {
                    try {
                        ignorePropertyList.add("enabled");
                        restObjectDataModel.setEnabled(enableCheckBox.isSelected());
                    }
                    catch (Throwable ignore) {
                    }
                    finally {
                        ignorePropertyList.remove("enabled");
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Writes the authorisation flag to the model. When the box is checked, it shows the required
     * role name on the checkbox itself, built as
     * oracle.dbtools.role.autorest.<owner>.<objectName>; for owner HR and object EMP that is
     * oracle.dbtools.role.autorest.HR.EMP. Unchecking clears the text.
     */
    private class AuthReqCheckBoxListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            synchronized (ignorePropertyList) {
                if (!ignorePropertyList.contains("authorisationRequired")) {
                    try {
                        ignorePropertyList.add("authorisationRequired");
                        restObjectDataModel.setAuthorisationRequired(authReqCheckBox.isSelected());
                        if (authReqCheckBox.isSelected()) {
                            authReqCheckBox.setText(AutoRestArb.format("PANEL_REQUIRED_ROLE_NAME", 
                              "oracle.dbtools.role.autorest."+restObjectDataModel.getOwner() + 
                              "." + restObjectDataModel.getObjectName()));
                        }
                        else {
                            authReqCheckBox.setText("");
                        }
                    }
                    finally {
                        ignorePropertyList.remove("authorisationRequired");
                    }
                }
            }
        }
        
    }
       
   /**
    * Writes the commit checkbox state into the model, using the same ignore mark as the other
    * checkbox listeners. Unlike the enable listener, it lets exceptions from the model propagate.
    */
   private class CommitCheckBoxListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            synchronized (ignorePropertyList) {
                if (!ignorePropertyList.contains("commit")) {
                    try {
                        ignorePropertyList.add("commit");
                        restObjectDataModel.setCommit(commitCheckBox.isSelected());
                    }
                    finally {
                        ignorePropertyList.remove("commit");
                    }
                }
            }
        }
        
    }
  
    /**
     * Rejects any alias that contains a URI reserved character from RFC 3986's generic and
     * sub-delimiters, such as "emp/1" or "a?b". When verify returns false, Swing keeps focus in
     * the field. Null text is also rejected.
     */
    private class AliasInputVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            boolean isValid = false;
            JTextField aliasTextField = (JTextField) input;
            String aliasText = aliasTextField.getText();
            if (aliasText != null ) {
                isValid = !aliasText.matches("^.*[:/?#\\[\\]@!$&'()*+,;=].*$");
            }
            return isValid;
        }
        
    }
    /*
     *  Respond to changes in restObjectDataModel
     */
    private class ObjectDataModelListener implements PropertyChangeListener {

        /**
         * Runs on the event thread and updates only the control that matches the changed property
         * name. Names listed in ignorePropertyList are skipped, and unrecognised names do nothing.
         */
        public void propertyChangeImpl(PropertyChangeEvent event) {
            String property = event.getPropertyName();
            synchronized (ignorePropertyList) {
                if (!ignorePropertyList.contains(property)) {
                    if (property.equals("objectAlias")) {
                        aliasTextField.setText(restObjectDataModel.getObjectAlias());
                    }
                    else if (property.equals("enabled")) {
                        enableCheckBox.setSelected(restObjectDataModel.isEnabled());
                    }
                    else if (property.equals("commit")) {
                        commitCheckBox.setSelected(restObjectDataModel.isCommit());
                    }
                    else if (property.equals("authorisationRequired")) {
                        authReqCheckBox.setSelected(restObjectDataModel.isAuthorisationRequired());
                    }
                    else if (property.equals("invalidObject")) {   
                        
                        // Mirrors initialise: an invalid object locks the enable box off and lists
                        // its members. A valid object restores the model's enabled value and hides
                        // the message.
                        if (restObjectDataModel.isInvalidObject()) {
                            enableCheckBox.setSelected(false);
                            enableCheckBox.setEnabled(false);
                            String invalidMembers =  restObjectDataModel.getInvalidMembers();
                            setInvalidMsg(AutoRestArb.format("PANEL_OBJECT_DETAILS_INVALID_MEMBERS",invalidMembers));
                        }
                        else {
                            enableCheckBox.setSelected(restObjectDataModel.isEnabled());
                            enableCheckBox.setEnabled(true);
                            setInvalidMsg("");
                        } 
                    }
                    else if (property.equals("invalidMembers")) {
                       String invalidMembers =  restObjectDataModel.getInvalidMembers();
                       // A null or empty member list hides the message instead of showing an empty
                       // formatted line.
                       if (invalidMembers == null || invalidMembers.length() == 0) {
                           setInvalidMsg("");
                       }
                       else {
                           setInvalidMsg(AutoRestArb.format("PANEL_OBJECT_DETAILS_INVALID_MEMBERS",invalidMembers));
                       }
                    }
                }
            }

        }

        // May be called off the AWT event thread
        public void propertyChange(final PropertyChangeEvent evt) {
            // When already on the event thread it runs at once, so the ignorePropertyList check
            // sees marks set by a checkbox listener on this thread. Calls from other threads are
            // queued with invokeLater.
            if (EventQueue.isDispatchThread()) {
                propertyChangeImpl(evt);
            }
            else {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                       propertyChangeImpl(evt);
                    }
                });
            }
        }
    }

}
