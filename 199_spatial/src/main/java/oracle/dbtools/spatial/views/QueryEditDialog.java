/*
 * Modal dialog that collects one map query: a title, its SQL text, a line colour, a fill colour
 * and an annotation column chosen from a combo box. The combo box is refreshed from the query text
 * as the user types or middle-click pastes. The OK handler checks the input and copies the visible
 * components into the private fields, then sets cancelled to false and disposes the dialog.
 * Because the dialog is modal, a caller's setVisible(true) returns only after that, so callers
 * should check wasCancelled before reading the getters. The updateFields overloads pre-fill the
 * visible components, for example when an existing query is edited.
 */
package oracle.dbtools.spatial.views;

import java.awt.Color;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.MapViewerColorDialog;
import oracle.dbtools.spatial.mapviewer.components.MapViewerGeometryResultSet;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class QueryEditDialog extends JDialog {

	/**
	 * Static and shared by every instance; these start as the backgrounds of the two colour swatch
	 * panels, and those backgrounds are what OK reads back.
	 */
	private static Color lineDefaultColor = new Color(112, 112, 89);
	private static Color fillDefaultColor = new Color(248, 249, 204);
	/**
	 * Filled from the title field on OK and reset to "" by cancelDialog, so after a cancel
	 * getQueryTitle returns "" and not the earlier value.
	 */
	private String queryTitleString = "";
	private String queryTextString = "";
	/**
	 * Set by the colour choosers through setLineColor and setFillColor, but OK then overwrites
	 * both from the swatch panel backgrounds, so the panels decide the final values.
	 */
	private Color lineColor;
	private Color fillColor;
	/**
	 * Replaced on OK by the combo box's selected item, which may be null if nothing is selected.
	 */
	private String annotatedColumnName = "";
	private String notes = "";
	private static final boolean DEBUG = false;
	/**
	 * Holds QueryObject elements whose titles checkDuplicatesTitles compares against. The check at
	 * OK uses a non-short-circuit &, so the list is scanned even in edit mode and must be non-null
	 * whenever OK passes the empty-title check.
	 */
	private ArrayList mapQueryList = null;
	/**
	 * When true, OK accepts a title that already exists in mapQueryList. The constructor sets it
	 * to false, and no method in this class sets it to true.
	 */
	boolean editMode = false;
	
	protected static Color getDefaultLineColor(){
		return lineDefaultColor;
	}
      
	protected static Color getDefaultFillColor(){
		return fillDefaultColor;
	}

	/**
	 * Starts true so that closing the window through its frame (DISPOSE_ON_CLOSE) reports a
	 * cancel. Only a successful OK sets it to false.
	 */
	boolean cancelled = true;

    /** 
     * Creates new form QueryEditDialog 
     */ 
    public QueryEditDialog(Frame parent, boolean modal, ArrayList mapQueryList) { 
          super(parent, modal); 
          // Field initializers such as queryTextArea and doc have already run by this point, so
          // initComponents can configure them. mapQueryList is assigned afterwards, which works
          // because initComponents never reads it.
          initComponents(); 
          // Runs after initComponents has called pack(), so the dialog is centred using its final
          // packed size.
          IdeUtil.centerWindow(Ide.getMainWindow(), this);
          this.mapQueryList = mapQueryList;
          editMode = false;
      } 
      
    /** This method is called from within the constructor to 
     * initialize the form. 
     */ 
    private void initComponents() { 

    	jPanel3 = new JPanel();
    	jScrollPane1 = new JScrollPane();
    	jTextArea1 = new JTextArea();
    	okButton = new JButton();
    	cancelButton = new JButton();
    	queryDialogPanel = new JPanel();
    	queryTitleLabel = new JLabel();
    	queryTitleTextField = new JTextField();
    	queryScrollPane = new JScrollPane();
    	MappSettingsPanel = new JPanel();
    	lineColorChooserPanel = new JPanel();
    	lineColorLabel = new JLabel();
    	fillColorLabel = new JLabel();
    	fillColorChooserPanel = new JPanel();
    	annotatedColumnLabel = new JLabel();
    	helpButton = new JButton();
    	// A null result set is only logged and is still handed to the loader. The OK handler reads
    	// the result set again through the same path without a null check.
    	MapViewerGeometryResultSet mvrs = SpatialUtil.getTableModel().getMapViewerResultSet();
    	if (mvrs == null) System.err.println("Mvrs could not be fetched");
    	// The loader holds the current query text. The listeners below push the trimmed text into
    	// it and then call restart on the combo box that uses it.
    	delayedComboLoader = new SpatialComboBoxLoader(mvrs);
    	delayedAnootationCombobox = new SpatialDelayedComboBox("AnnotationColumnLoader", "", delayedComboLoader);
    	final LineHighlightPlugin sqlCelHighligher = new LineHighlightPlugin();
    	
    	GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    	jPanel3.setLayout(jPanel3Layout);
    	jPanel3Layout.setHorizontalGroup(
    		jPanel3Layout.createParallelGroup(Alignment.LEADING)
    			.addGap(0, 100, Short.MAX_VALUE)
    	);
    	jPanel3Layout.setVerticalGroup(
    		jPanel3Layout.createParallelGroup(Alignment.LEADING)
    			.addGap(0, 100, Short.MAX_VALUE)
    	);
    	
    	jTextArea1.setColumns(20);
    	jTextArea1.setRows(5);
    	jScrollPane1.setViewportView(jTextArea1);
    	
    	// Closing the window this way skips cancelDialog, so the title and query strings keep
    	// their earlier values while cancelled stays true.
    	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE); 
		setTitle(SpatialArb.getString("MapViewerQueryEditDialogTitle"));
		setIconImage(SpatialArb.getImage("LAYER_ICON"));
		// This size is temporary: the pack() at the end of this method resizes the dialog to the
		// preferred size computed by the group layouts.
		setBounds(new Rectangle(0, 0, 500, 300)); 
		setModal(true); 
		setResizable(false); 
		
		// The button label and its mnemonic both come from one resource string. stripMnemonic
		// removes the mnemonic marker for display, and getMnemonicKeyCode takes the key code from
		// that same marker.
		okButton.setText(StringUtils.stripMnemonic(SpatialArb.getString("MapViewerQueryEditDialogOK")));
		okButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("MapViewerQueryEditDialogOK")));
		okButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent evt) { 
				okButtonActionPerformed(evt);  
            } 
        }); 
		okButton.setName("OkButtonQueryEditDialogMapViewer"); 
		cancelButton.setText(StringUtils.stripMnemonic(SpatialArb.getString("MapViewerQueryEditDialogCancel"))); 
		cancelButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("MapViewerQueryEditDialogCancel"))); 
		cancelButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) { 
            	cancelled = true; 
            	cancelButtonActionPerformed(evt);  
            } 
        }); 
		cancelButton.setName("CancelButtonQueryEditDialogMapViewer"); 
		queryTitleLabel.setText(SpatialArb.getString("MapViewerQueryEditDialogMapTitle")); 
		queryTitleTextField.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(150, 150, 150))); 
		queryScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, SpatialArb.getString("MapViewerQueryEditDialogMapQuery"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
				javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 0))); 
		// queryTextArea comes from EditorFactory in its field initializer, so it already exists
		// here even though no other line of this method creates it.
		queryTextArea.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(150, 150, 150)));
		//This listener will fire when you write something in the text-box, so we can update the Anootation-Column-Combo-Box after a delay
		queryTextArea.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				// Each of the three key callbacks sends the current trimmed text and restarts the
				// combo box, so a single keystroke can trigger up to three restarts. Keys that
				// produce no character fire only the pressed and released callbacks.
				delayedComboLoader.setQuery(queryTextArea.getText().trim());
				delayedAnootationCombobox.restart();
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				delayedComboLoader.setQuery(queryTextArea.getText().trim());
				delayedAnootationCombobox.restart();
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				delayedComboLoader.setQuery(queryTextArea.getText().trim());
				delayedAnootationCombobox.restart();
				
			}
		});
		//This listener will fire when you paste something in the text-box, so we can update the Anootation-Column-Combo-Box
		queryTextArea.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a middle-button click is handled here; a keyboard paste reaches the loader
				// through the key listener above.
				if(SwingUtilities.isMiddleMouseButton(e)){
					delayedComboLoader.setQuery(queryTextArea.getText().trim());
					delayedAnootationCombobox.restart();
					System.out.println("Setting: " + queryTextArea.getText().trim());
				}
			}
		});
		
		queryScrollPane.setViewportView(queryTextArea);
		queryScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS); 
		queryScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS); 
		
		// Both plugins are installed before setDocument replaces the pane's document with doc.
		queryTextArea.installPlugin(sqlCelHighligher);
	    // Install a line gutter with LineNumbers
	    m_sqlGutter = new LineGutterPlugin();
	    queryTextArea.installPlugin(m_sqlGutter);
	    queryTextArea.setDocument(doc);
		
		MappSettingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, SpatialArb.getString("MapViewerQueryEditDialogMapStyles"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
				javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 0))); 
		lineColorChooserPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))); 
		// The swatch panel's background is the stored line colour: the chooser writes to it,
		// updateFields sets it and OK reads it back.
		lineColorChooserPanel.setBackground(getDefaultLineColor());
		lineColorChooserPanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) { 
				lineColorChooserPanelMouseClicked(e);
            }
		});
		// Enter or Return opens the chooser from the keyboard. This works only because the panel
		// is made focusable just below, since an unfocusable panel receives no key events.
		lineColorChooserPanel.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent evt){
				char c = evt.getKeyChar();
				if (c == '\r' || c == '\n'){
					getLineColorChooserDialog();
				}
			}
		});
		lineColorChooserPanel.setFocusable(true);
		// Swapping between a lowered bevel and a plain line border is the only sign that the
		// swatch has keyboard focus.
		lineColorChooserPanel.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent evt){
				lineColorChooserPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			}
			public void focusLost(FocusEvent evt){
				lineColorChooserPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
			}
		});
		
		GroupLayout lineColorChooserPanelLayout = new GroupLayout(lineColorChooserPanel);
		lineColorChooserPanel.setLayout(lineColorChooserPanelLayout);
		// A fixed gap with Short.MAX_VALUE as its maximum gives the empty swatch a minimum size of
		// 36 by 33 pixels and lets it grow.
		lineColorChooserPanelLayout.setHorizontalGroup(
			lineColorChooserPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 36, Short.MAX_VALUE)
		);
		lineColorChooserPanelLayout.setVerticalGroup(
			lineColorChooserPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 33, Short.MAX_VALUE)
		);
		
		lineColorLabel.setText(SpatialArb.getString("MapViewerQueryEditDialogLineColor")); 
		fillColorLabel.setText(SpatialArb.getString("MapViewerQueryEditDialogFillColor")); 
		fillColorChooserPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))); 
		fillColorChooserPanel.setBackground(getDefaultFillColor());
		// Mirrors the line-colour swatch: a mouse click or Enter opens the chooser, and the border
		// changes while the panel has focus.
		fillColorChooserPanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) { 
				fillColorChooserPanelMouseClicked(e);
            }
		});
		fillColorChooserPanel.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent evt){
				char c = evt.getKeyChar();
				if (c == '\r' || c == '\n'){
					getFillColorChooserDialog();
				}
			}
		});
		fillColorChooserPanel.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent evt){
				fillColorChooserPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			}
			public void focusLost(FocusEvent evt){
				fillColorChooserPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
			}
		});
		// Set after the listeners are attached; the order makes no difference because the key
		// listener only fires once the panel can take focus.
		fillColorChooserPanel.setFocusable(true);
		
		GroupLayout fillColorChooserPanelLayout = new GroupLayout(fillColorChooserPanel);
		fillColorChooserPanel.setLayout(fillColorChooserPanelLayout);
		// The fill swatch reserves 35 by 31 pixels, slightly smaller than the line swatch.
		fillColorChooserPanelLayout.setHorizontalGroup(
			fillColorChooserPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 35, Short.MAX_VALUE)
		);
		fillColorChooserPanelLayout.setVerticalGroup(
			fillColorChooserPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 31, Short.MAX_VALUE)
		);
		annotatedColumnLabel.setText(SpatialArb.getString("MapViewerQueryEditDialogAnnotationColumn"));	
		
		GroupLayout mappSettingsPanelLayout = new GroupLayout(MappSettingsPanel);
		MappSettingsPanel.setLayout(mappSettingsPanelLayout);
		// The annotation combo box spans the full width of the styles panel, while the two labels
		// sit in one column with their swatches 36 pixels to the right.
		mappSettingsPanelLayout.setHorizontalGroup(
			mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(mappSettingsPanelLayout.createSequentialGroup()
					.addGap(12)
					.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, mappSettingsPanelLayout.createSequentialGroup()
							.addGap(3)
							.addComponent(delayedAnootationCombobox, 0, 80, Short.MAX_VALUE)
							.addContainerGap())
						.addGroup(mappSettingsPanelLayout.createSequentialGroup()
							.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(mappSettingsPanelLayout.createSequentialGroup()
									.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING, false)
										.addComponent(lineColorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(fillColorLabel, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE))
									.addGap(36)
									.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lineColorChooserPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(fillColorChooserPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addComponent(annotatedColumnLabel))
							.addGap(14))))
		);
		mappSettingsPanelLayout.setVerticalGroup(
			mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, mappSettingsPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(lineColorChooserPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lineColorLabel))
					.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(mappSettingsPanelLayout.createSequentialGroup()
							.addGap(25)
							.addPreferredGap(ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
							.addComponent(fillColorLabel)
							.addGap(60)
							.addComponent(annotatedColumnLabel)
							.addGroup(mappSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(delayedAnootationCombobox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGap(120))
						.addGroup(mappSettingsPanelLayout.createSequentialGroup()
							.addGap(6)
							.addComponent(fillColorChooserPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(2))
						.addGap(1)))
		);
		
		GroupLayout queryDialogPanelLayout = new GroupLayout(queryDialogPanel); 
		queryDialogPanel.setLayout(queryDialogPanelLayout); 
                // The query editor takes the remaining width (preferred 433) beside the styles
                // panel, which keeps its preferred size; the title field spans the row above both.
                queryDialogPanelLayout.setHorizontalGroup( 
                        queryDialogPanelLayout.createParallelGroup(Alignment.LEADING) 
                        .addGroup(queryDialogPanelLayout.createSequentialGroup() 
                                .addContainerGap() 
                                .addGroup(queryDialogPanelLayout.createParallelGroup(Alignment.LEADING) 
                                        .addGroup(queryDialogPanelLayout.createSequentialGroup() 
                                                .addComponent(queryTitleLabel) 
                                                .addPreferredGap(ComponentPlacement.UNRELATED) 
                                                .addComponent(queryTitleTextField, GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)) 
                                        .addGroup(Alignment.TRAILING, queryDialogPanelLayout.createSequentialGroup() 
                                                .addComponent(queryScrollPane, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE) 
                                                .addPreferredGap(ComponentPlacement.RELATED) 
                                                .addComponent(MappSettingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))) 
                                .addContainerGap()) 
                ); 
                queryDialogPanelLayout.setVerticalGroup( 
                        queryDialogPanelLayout.createParallelGroup(Alignment.LEADING) 
                        .addGroup(queryDialogPanelLayout.createSequentialGroup() 
                                .addContainerGap() 
                                .addGroup(queryDialogPanelLayout.createParallelGroup(Alignment.BASELINE) 
                                        .addComponent(queryTitleLabel) 
                                        .addComponent(queryTitleTextField, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)) 
                                .addGap(18, 18, 18) 
                                .addGroup(queryDialogPanelLayout.createParallelGroup(Alignment.LEADING) 
                                        .addComponent(MappSettingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
                                        .addComponent(queryScrollPane, GroupLayout.PREFERRED_SIZE, 326, GroupLayout.PREFERRED_SIZE)) 
                                .addContainerGap()) 
                ); 
		helpButton.setText(StringUtils.stripMnemonic(SpatialArb.getString("MapViewerQueryEditDialogHelp"))); 
		helpButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("MapViewerQueryEditDialogHelp"))); 
		helpButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) { 
            	helpButtonActionPerformed(evt);  
            } 
        }); 
		helpButton.setName("HelpButtonQueryEditDialogMapViewer"); 
		                
		// The help button sits at the left, and the stretchable 297-pixel gap pushes OK and Cancel
		// to the right edge.
		GroupLayout layout = new GroupLayout(getContentPane()); 
		getContentPane().setLayout(layout); 
                layout.setHorizontalGroup( 
                        layout.createParallelGroup(Alignment.LEADING) 
                        .addComponent(queryDialogPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup() 
                                .addContainerGap() 
                                .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE) 
                                .addPreferredGap(ComponentPlacement.RELATED, 297, Short.MAX_VALUE) 
                                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE) 
                                .addGap(18, 18, 18) 
                                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE) 
                                .addContainerGap()) 
                ); 
                layout.setVerticalGroup( 
                        layout.createParallelGroup(Alignment.LEADING) 
                        .addGroup(layout.createSequentialGroup() 
                                .addComponent(queryDialogPanel, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE) 
                                .addGap(18, 18, 18) 
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE) 
                                        .addComponent(cancelButton) 
                                        .addComponent(okButton) 
                                        .addComponent(helpButton)) 
                                .addContainerGap(23, Short.MAX_VALUE)) 
                ); 
		// Computes the final size from all the layouts above, replacing the 500 by 300 bounds set
		// earlier.
		pack(); 
    } 

    /**
     * Stores the first selected object of the event's source, using selectedString's rules for an
     * empty selection.
     */
    private void annotationColumnComboBoxActionPerformed(ActionEvent evt) { 
    	annotatedColumnName = selectedString((ItemSelectable)evt.getSource()); 
		                
    } 
	
	/**
	 * Returns the literal four-letter string "null", not a null reference, when nothing is
	 * selected. A selected object that is not a String fails the cast.
	 */
	private String selectedString(ItemSelectable source) { 
		Object[] selected = source.getSelectedObjects(); 
		                return (selected.length == 0) ? "null" : (String)selected[0]; 
		
	} 
	
	/**
	 * Each failed check shows an error and returns with the dialog still open and cancelled
	 * unchanged, so the user can correct the input.
	 */
	private void okButtonActionPerformed(ActionEvent evt) { 

		// trim() means a title made only of spaces is treated as empty and rejected below.
		queryTitleString = queryTitleTextField.getText().trim();
		// check if the dialogs do have required inputs
		// input the query title
		if ( ( queryTitleString == null) || (queryTitleString.length() == 0) ) {
			MessageDialog.critical(Ide.getMainWindow(), SpatialArb.getString("SpatialError13514"), SpatialArb.getString("MapViewerQueryEditDialogMapTitleErrorTitle"), null);								
			return;
		}

		// titles must be unique unless an existing query is edited
		if(!editMode & checkDuplicatesTitles(queryTitleString)){
			MessageDialog.critical(Ide.getMainWindow(), SpatialArb.getString("SpatialError13515"), SpatialArb.getString("MapViewerQueryTitleUniqnessError"), null);								
			return;
		}
		// Semicolons are removed before validation, so a query ending in ';' is not rejected by
		// isValidSpatialQuery on that account.
		queryTextString = semiColonCheck(queryTextArea.getText().trim());
		
		// Validity is decided by the table model's result set. A rejected query shows a warning
		// with an empty title and keeps the dialog open.
		if (!(SpatialUtil.getTableModel().getMapViewerResultSet().isValidSpatialQuery(queryTextString))){
	    	MessageDialog.critical(Ide.getMainWindow(), SpatialArb.getString("ADD_QUERY_EMPTY_TITLE_OR_QUERY_WARNING"), "", null);
			return;
		}
		// Colours are read from the swatch backgrounds at this moment, which overrides any value
		// stored earlier through setLineColor or setFillColor.
		lineColor = lineColorChooserPanel.getBackground();
		fillColor = fillColorChooserPanel.getBackground();
		annotatedColumnName = (String)delayedAnootationCombobox.getSelectedItem();
        // Must be set before dispose(): the modal caller resumes once the dialog closes and reads
        // wasCancelled straight away.
        cancelled = false;
		dispose();		
      
      } 

	private void cancelButtonActionPerformed(ActionEvent evt) { 
		
		cancelDialog();		
      
      } 

	/**
	 * Clears only the title and the query. The colours and the annotation column keep whatever
	 * values they had.
	 */
	private void cancelDialog() { 
        queryTitleString = "";
        queryTextString = "";
        cancelled = true;
		dispose();
    } 
    
	private void fillColorChooserPanelMouseClicked(MouseEvent evt) {                                        

		getFillColorChooserDialog();              
	}                                    
	
	/**
	 * The chooser is modal, so setVisible blocks until it closes. A null result restores the
	 * swatch to its initial colour, but that null is still passed to setFillColor.
	 */
	private void getFillColorChooserDialog() {
          
		Color colorInitial = fillColorChooserPanel.getBackground();
		System.out.println("Initial color: " + colorInitial.toString()); 
		
		// A new, never-shown JFrame is created as the chooser's parent on each call.
		MapViewerColorDialog dialog = new MapViewerColorDialog(new JFrame(), true, colorInitial);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});
		
		dialog.setVisible(true);
		Color newColor = dialog.getSelectedColor();
		if(newColor!=null)
			fillColorChooserPanel.setBackground(newColor); 
		else
			fillColorChooserPanel.setBackground(colorInitial);
		// Stores even a null choice. This stored value matters only until OK replaces it with the
		// swatch background.
		setFillColor(newColor);
	}

	private void lineColorChooserPanelMouseClicked(MouseEvent evt) {                                        

		getLineColorChooserDialog();              
	}                                    
		
	/**
	 * Works the same way as the fill chooser: it opens with the current swatch colour, keeps it
	 * when the chooser returns null, and stores the returned value as-is.
	 */
	private void getLineColorChooserDialog() {
       
		Color colorInitial = lineColorChooserPanel.getBackground();
		
		MapViewerColorDialog dialog = new MapViewerColorDialog(new JFrame(), true, colorInitial);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});
		
		dialog.setVisible(true);
		Color newColor = dialog.getSelectedColor();
		if(newColor!=null)
			lineColorChooserPanel.setBackground(newColor); 
		else
			lineColorChooserPanel.setBackground(colorInitial);
		setLineColor(newColor);
	}
	  
    /**
     * Opens the help topic whose id getHelpInfo supplies.
     */
    private void helpButtonActionPerformed(ActionEvent evt) { 
		HelpSystem.getHelpSystem().showHelp(getHelpInfo()); 
    } 

    /**
     * Holds the trimmed title entered when OK succeeded, "" after a cancel, or whatever
     * setQueryTitle last stored.
     */
    public String getQueryTitle(){
       return queryTitleString;
    }

    /**
     * True unless OK passed all of its checks; closing the window through its frame also leaves it
     * true.
     */
    public boolean wasCancelled(){
       return cancelled;
    }

    /**
     * After a successful OK this is the trimmed text with semicolons handled by semiColonCheck.
     */
    public String getQueryText(){
       return queryTextString;
    }

    public String getAnnotatedColumnName(){
	return annotatedColumnName;
    }

    /**
     * Changes only the stored value and not the visible title field; use updateFields to show a
     * title in the dialog. OK overwrites this value from the field.
     */
    public void setQueryTitle(String title){
       queryTitleString = title;
    }

	/**
	 * Stores the query text, stripping off ';' when the
	 * query ends with one.
	 */
	public void setQueryText(String query){
       // Throws a NullPointerException for a null query, because semiColonCheck calls trim() on
       // it.
       queryTextString = semiColonCheck(query);
    }

    public void setAnnotatedColumn(String annotatedColumn){
    	annotatedColumnName = annotatedColumn;
    }
	
	/**
	 * Fills only the visible title and query components, leaving the swatches at their current
	 * colours. OK later reads the values back from these components.
	 */
	public void updateFields(String title, String query){
		queryTitleTextField.setText(title);
		queryTextArea.setText(semiColonCheck(query));
	    }

	/**
	 * Fills in title, query and colors; a trailing ';' of the
	 * query is stripped off. The annotated column is not used.
	 */
	public void updateFields(String title, String query, Color lineColor, Color fillColor, String annotatedColumn){
		queryTitleTextField.setText(title);
		queryTextArea.setText(semiColonCheck(query));
		lineColorChooserPanel.setBackground(lineColor);
		fillColorChooserPanel.setBackground(fillColor);
	    }

	/**
	 * Same as the five-argument overload, without the unused annotation column parameter.
	 */
	public void updateFields(String title, String query, Color lineColor, Color fillColor){
		queryTitleTextField.setText(title);
		queryTextArea.setText(semiColonCheck(query));
		lineColorChooserPanel.setBackground(lineColor);
		fillColorChooserPanel.setBackground(fillColor);
	    }

	/**
	 * When the trimmed text ends in ';', every ';' in the string is removed, not just the last
	 * one. For example, "SELECT * FROM t;" becomes "SELECT * FROM t", and "SELECT 1; " becomes
	 * "SELECT 1 " because the untrimmed input is returned. Text with no trailing ';' is returned
	 * unchanged, and a null query throws.
	 */
	private String semiColonCheck(String query) {
		if ( query.trim().endsWith(";") ) {
			query = query.replace(";", "");
		}
		return query;
	}
    
    /**
     * The input is upper-cased, every "SELECT" is removed, and the text before the first "FROM" is
     * split on commas. A token containing a space is replaced by its second word. For example,
     * "select a, b c from t" gives "A\nC". The result is "" when the query does not start with
     * SELECT, and null when it has no FROM.
     */
    private String getColumnNames(String queryStringToParse){
    	
    	Vector columns = null;
    	String column = new String();
    	String[] tokenizedColumns = null;
    	String query = queryStringToParse.toUpperCase();
    	if(query.trim().startsWith("SELECT")){
    		
    		String queryString = query.replace("SELECT", "");
    		if(queryString.contains("FROM")){
    			queryString=queryString.substring(0,queryString.indexOf("FROM")).trim();
    		}else{
    			return null;
    		}
    		// queryString contains the fields
    		tokenizedColumns = queryString.split(",");
    		for(String s : tokenizedColumns ){
    			System.out.println("col=" + s);
    			String token = s.trim();
    			if(token.contains(" ")){
    				token = token.split(" ")[1].trim();
    			}
    			column = column+token.trim()+"\n";
    		}
    	}
    	return column.trim();
    }
    
    /**
     * Puts a single-space entry first so the list begins with a blank choice. For example, "A\nC"
     * becomes [" ", "A", "C"], and a null result from getColumnNames is passed on as null.
     */
    private String[] getColumnNamesArray(String queryStringToParse){
    	// Get list of columns of one query
    	String[] firstString = new String[1];
    	firstString[0] = " ";
    	String tempString = getColumnNames(queryStringToParse);
		if (tempString == null ) {
			return null;
		}
    	String[] tempArray = tempString.split("\n");
    	String[] outputString = new String[firstString.length + tempArray.length];
    	System.arraycopy(firstString, 0, outputString, 0, firstString.length);
    	System.arraycopy(tempArray, 0, outputString, firstString.length, tempArray.length);
    	return (outputString);
    }
    
    public String getNotes()
    {
        return notes;
    }
	public Color getLineColor()
    {
        return( lineColor );
    }
    
	public Color getFillColor()
    {
        return( fillColor );
    }
	public void setNotes(String s)
    {
        notes = s;
    }
	public void setLineColor(Color c)
    {
        lineColor= c;
    }
	public void setFillColor(Color c)
    {
        fillColor = c;
    }
    /**
     * Every call builds a new HelpInfo for the same topic id.
     */
    public HelpInfo getHelpInfo() 	{ 
		return (new HelpInfo("f1_mapquery_html")); 
    } 
     
	
	/**
	 * Compares titles with exact, case-sensitive equals. The incoming title is already trimmed,
	 * but the stored titles are compared as they are.
	 */
	private boolean checkDuplicatesTitles(String title){
		for(int i=0; i<mapQueryList.size(); i++){
        	QueryObject qo = (QueryObject)mapQueryList.get(i);
        	if(qo.getQueryTitle().equals(title))
        		return true;
		}
		return false;
	}
	     
	// private members - components 
	private JButton cancelButton; 
	private JLabel fillColorLabel; 
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JTextArea jTextArea1;
	private JLabel annotatedColumnLabel; 
	private JButton okButton;
	private JScrollPane queryScrollPane; 
	private JLabel queryTitleLabel; 
	private JTextField queryTitleTextField; 

	private JButton helpButton; 
	private JPanel MappSettingsPanel; 
	private JPanel fillColorChooserPanel; 
	private JPanel lineColorChooserPanel; 
	private JLabel lineColorLabel; 
	private JPanel queryDialogPanel;
	/**
	 * Created during field initialization, before the constructor body runs, which initComponents
	 * relies on.
	 */
	private BasicEditorPane queryTextArea = EditorFactory.createIdeEditorPane();
        private LineGutterPlugin m_sqlGutter;
    /**
     * Set as the editor pane's document in initComponents, after the highlight and gutter plugins
     * are installed.
     */
    private BasicDocument doc = new BasicDocument("foo.plsql");
	/**
	 * Built in initComponents around delayedComboLoader. OK takes the annotation column from its
	 * selected item.
	 */
	private SpatialDelayedComboBox delayedAnootationCombobox;
	private SpatialComboBoxLoader delayedComboLoader;
	private Vector<String> annotatedColumns = new Vector<String>();

}
