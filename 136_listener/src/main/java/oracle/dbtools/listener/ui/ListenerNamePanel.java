package oracle.dbtools.listener.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.ide.util.ResourceUtils;

/**
 * Panel for editing a model's name and description.
 */
public class ListenerNamePanel extends ListenerSettings {

    private JTextField _name;
    private JTextArea _description;
    
    /**
     * Constructor of ListenerNamePanel.
     * Init panel with Name and Description field
     */
    public ListenerNamePanel() {
        init();
    }

    /**
     * Initialize Name and Description field
     */
    private void init() {
        setLayout(new GridBagLayout());
        this.setPreferredSize(new Dimension(200, 200));
        
        // Initializing go here
        _name = new JTextField();
        _description = new JTextArea();
        
        JLabel nameLabel = new JLabel();
        JLabel descLabel = new JLabel();
        
        ResourceUtils.resLabel(nameLabel, _name, ListenerArb.getString("NAME"));
        ResourceUtils.resLabel(descLabel, _description, ListenerArb.getString("DESCRIPTION"));

        // Layout on pane goes here
        // Name Section
        this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10,
                6, 0, 6), 0, 0));
        this.add(_name, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(
                10, 0, 0, 8), 0, 0));

        // Description Section
        _description.setRows(5);
        _description.setLineWrap(true);
        _description.setWrapStyleWord(true);
        
        // Fixed size for the description area
        Dimension d = new Dimension(200, 300);
        
        JScrollPane jScrollPane = new JScrollPane(_description, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.setSize(d);
        jScrollPane.setPreferredSize(d);
        jScrollPane.setMinimumSize(d);
                
        this.add(descLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(
                10, 6, 0, 6), 0, 0));
        this.add(jScrollPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(
                10, 0, 0, 8), 0, 0));
        
        // The rest of the layout
        this.add(Box.createGlue(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Method to get the name field value
     * @return String 
     */
    @Override
    public String getName() {
        // Overrides Component.getName, so callers get the trimmed text field value rather than the
        // component name. The result is never null.
        return _name.getText() == null ? "" : _name.getText().trim();
    }
    
    /**
     * Method to get the description field value
     * @return String 
     */
    public String getDescription() {
        return _description.getText() == null ? "" : _description.getText().trim();
    }
    
    /**
     * Method to set the field value
     * @param name an input string as the name field
     */
    @Override
    public void setName(String name) {
        // Null is shown as empty text.
        String sName = name == null ? "" : name;
        this._name.setText(sName);            
    }

    /**
     * Method to set the description field value
     * @param description an input string as the description field
     */
    public void setDescription(String description) {
    	String sDescription = description == null ? "" : description;
    	this._description.setText(sDescription);
    }

    public void requestFocusOnName() {
        this._name.requestFocusInWindow();
    }

    @Override
    public void assignSettings(ListenerModel parentModel, ListenerModel model) {
        // Falls back to the parent model when no model is given. Fields are left untouched when
        // both are null.
        this._model = model == null ? parentModel : model;

        if (this._model != null) {
            // Assign values.
            this._name.setText(this._model.getName());
            this._description.setText(this._model.getDescription());
        }
    }

    @Override
    public ListenerModel getSettings() {
        if (_model != null) {
            // Writes back the trimmed values, so leading and trailing spaces are never stored.
            _model.setName(getName());
            _model.setDescription(getDescription());
        }

        return _model;
    }

    @Override
    public boolean resetSettings() {
        // There is nothing to reset, so this always reports false.
        return false;
    }    
}
