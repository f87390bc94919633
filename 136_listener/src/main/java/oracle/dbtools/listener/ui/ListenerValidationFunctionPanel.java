/*
 * Edits a listener's validation function text and its type for the security settings of a
 * ListenerModel. The two-argument assignSettings calls initSettings and then loads the inherited
 * _model into the combo and text area, and getSettings writes the edited values back into that
 * same model. When a sub model is given, the combo is highlighted whenever its selection matches
 * the parent's type, and an item listener keeps that highlight current. isGlobalSettingsChange
 * reports edits only when there is no parent model.
 */
package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerSecuritySettings;
import oracle.ide.util.ResourceUtils;

@SuppressWarnings("serial")
public class ListenerValidationFunctionPanel extends ListenerSettings {
    
    private JTextArea _validationFunction;
    /**
     * The code treats the selected index as the VALIDATION_FUNCTION_TYPE ordinal in both
     * directions, reading it in assignSettings and writing it in getSettings.
     */
    private JComboBox _vfType;
    /**
     * The highlight colour and a snapshot of the combo's own background are captured only when
     * assignSettings gets a non-null sub model.
     */
    private Color  _globalBGColor;
    private Color  _origVFTypeBGColor;
    /**
     * Ordinal of the parent model's type, set in highlightGlobalValues and compared with the combo
     * index.
     */
    private int _globalVFType;

    /**
     * True while the combo shows the highlight colour, so the original colour is restored only on
     * the change that leaves the match.
     */
    private boolean   _isGlobalShowing = false;
    private JScrollPane _scrollPane;
    
    public ListenerValidationFunctionPanel() {
        super();
        
        init();
    }
    
    private void init () {
        setLayout(new GridBagLayout());
        
        // Entries must stay in the same order as VALIDATION_FUNCTION_TYPE.values(), because each
        // index is used directly as an ordinal.
        String[] vfTypes = {ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.PL_SQL.getNLS(),ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.JAVASCRIPT.getNLS()};

        _vfType = new JComboBox(vfTypes);
        _vfType.setSelectedIndex(0);        
        setPreferredSize(new Dimension(200,200));
        _validationFunction = new JTextArea();
        final JLabel vfLabel = new JLabel();
        final JLabel vftLabel = new JLabel();

        ResourceUtils.resLabel(vfLabel, _validationFunction, ListenerArb.getString("VALIDATION_FUNCTION"));
        ResourceUtils.resLabel(vftLabel,_vfType,ListenerArb.getString("VALIDATION_FUNC_TYPE"));

        JTextPane description = new JTextPane();
        description.setPreferredSize(new Dimension(200,35));
        description.setText(ListenerArb.getString("VALIDATION_FUNCTION_DESCRIP"));
        description.setEditable(false);
        description.setOpaque(false);
        description.setRequestFocusEnabled(false);
        description.setFocusable(false);
        
        _validationFunction.setRows(5);
        _validationFunction.setLineWrap(true);
        _validationFunction.setWrapStyleWord(true);
        // The same 200 by 300 size is used as size and minimum, so the text area does
        // not shrink below it inside the scroll pane.
        Dimension dim = new Dimension(200,300);
        _validationFunction.setSize(dim);
        _validationFunction.setMinimumSize(dim);

        _scrollPane = new JScrollPane(_validationFunction,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        final JPanel vft = new JPanel(new GridBagLayout());

        vft.add(vftLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
                GridBagConstraints.NONE, new Insets(0,0, 0, 6), 0, 0));
        vft.add(_vfType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                GridBagConstraints.NONE, new Insets(0,0, 0,0), 0, 0));
        // The glue in column 2 has weight 1.0 and takes all extra width, so the label and combo
        // stay packed on the left.
        vft.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0,1.0, GridBagConstraints.CENTER, 
                GridBagConstraints.HORIZONTAL, new Insets(0,0, 0, 0), 0, 0));

        // Each add post-increments y: vft is in row 0, glue in row 1, the description in row 2 and
        // the label in row 3. The scroll pane starts at row 4 and spans rows 4 and 5, and the last
        // glue also lands on row 5.
        int y = 0;
        final JPanel settings = new JPanel(new GridBagLayout());
        settings.add(vft, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0,6), 0, 0));
        settings.add(javax.swing.Box.createGlue(), new GridBagConstraints(0, y++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        settings.add(description, new GridBagConstraints(0, y++, 1, 1, 0.4, 0.4, GridBagConstraints.FIRST_LINE_START, 
                GridBagConstraints.BOTH, new Insets(8, 8, 0, 8), 0, 0));
        settings.add(vfLabel, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                GridBagConstraints.NONE, new Insets(8, 8, 0, 6), 0, 0));
        settings.add(_scrollPane, new GridBagConstraints(0, y++, 1, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, 
                GridBagConstraints.BOTH, new Insets(8, 8, 0, 8), 0, 0));
        settings.add(javax.swing.Box.createGlue(), new GridBagConstraints(0, y++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


         addSettingsPanel(settings);
    }

    /**
     * Example: the parent type is ordinal 1 and the user picks index 0. The first branch fails,
     * and the original colour comes back only if the highlight was showing before.
     */
    private void updateValidationFunctionTypeBGColor() {
        if (_vfType.getSelectedIndex() == _globalVFType){
            _vfType.setBackground(_globalBGColor);
            _isGlobalShowing = true;
        }else if (_isGlobalShowing) {
            _vfType.setBackground(_origVFTypeBGColor);
            _isGlobalShowing = false;
        }
    }
    /**
     * invokeLater moves the bar to 0 only after events already queued for the new text have run,
     * so the view opens at the first line.
     */
    private void displayTextTopOfPane(final JScrollPane scrollPane) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            scrollPane.getVerticalScrollBar().setValue(0);
          }
        });
      }    
    
    @Override
    public void assignSettings(ListenerModel listener, ListenerModel subModel) {
        initSettings(listener,subModel,"ValidationFunction");
        // The original colour is copied as a new Color from its RGB value before any highlight is
        // applied to the combo.
        if (subModel != null ){
            _origVFTypeBGColor = new Color(_vfType.getBackground().getRGB()); 
            _globalBGColor = ListenerUIUtils.getHighlightBackgroundColor();
        }
        // The model is loaded before the listener is added, so the setSelectedIndex call made
        // during loading does not go through that listener.
        assignSettings(_model);
        if (subModel != null ){
            // Only sub-model panels react to selection changes, and any exception thrown while
            // updating the highlight is caught and dropped.
            _vfType.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    try {
                        updateValidationFunctionTypeBGColor();
                    } catch (Exception e1) {
                        //Ignore
                    }               
                }
            });
        }
    }
    @Override
    public void assignSettings(ListenerModel listenerSettings) {
        if (listenerSettings != null && listenerSettings.getSecuritySettings() != null){
            _vfType.setSelectedIndex(listenerSettings.getSecuritySettings().getValidationFunctionType().ordinal());
            String func = listenerSettings.getSecuritySettings().getValidationFunction();
            // Null, empty or whitespace-only text leaves the text area as it was. Only non-blank
            // text replaces it and scrolls the view back to the top.
            if (func == null || func.isEmpty() || func.trim().length() == 0){
            } else{
                _validationFunction.setText(listenerSettings.getSecuritySettings().getValidationFunction());
                displayTextTopOfPane(_scrollPane);
                
            }
            // Highlighting compares against the parent, so it happens only when a parent model
            // exists.
            if ( _parentModel != null){
                highlightGlobalValues(_parentModel);
            }
        }

    }

    @Override
    public ListenerModel getSettings() {
        // Without a model or security settings nothing is written, and the same _model reference,
        // possibly null, is returned.
        if (_model != null && _model.getSecuritySettings() != null){
            _model.getSecuritySettings().setValidationFunction(_validationFunction.getText());
            // The combo index is mapped back to the enum through values()[index], relying on the
            // matching order of the combo entries.
            _model.getSecuritySettings().setValidationFunctionType(ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.values()[_vfType.getSelectedIndex()]);
        }
        return _model;
    }
    @Override
    public void highlightGlobalValues(ListenerModel subModel) {
        updateTextHandler(_validationFunction,subModel.getSecuritySettings().getValidationFunction());
        // This value must be stored before updateValidationFunctionTypeBGColor runs, because that
        // method compares the combo index against it.
        _globalVFType = subModel.getSecuritySettings().getValidationFunctionType().ordinal();
        updateValidationFunctionTypeBGColor();
    }

    @Override
    public boolean isGlobalSettingsChange() {
        
        // A change is reported only at the top level with no parent model. Objects.equals treats
        // two nulls as equal, so a null stored function matches only null text. Example: a stored
        // ordinal of 1 with index 0 selected returns true.
        if ( _parentModel == null && 
                (!Objects.equals(_validationFunction.getText(), _model.getSecuritySettings().getValidationFunction()) || 
                        _vfType.getSelectedIndex() != _model.getSecuritySettings().getValidationFunctionType().ordinal())) {
            return true;
        }        
        return false;
    }



}
