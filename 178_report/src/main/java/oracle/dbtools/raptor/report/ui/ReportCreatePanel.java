/*
 * Builds the form for a user-defined report: a name field, a wrapped description area, a style
 * drop-down, and a SQL editor with a small toolbar that either loads a file into the editor or
 * empties it. init creates and lays out every widget once in a GridBagLayout. The getters read the
 * current widget state each time they are called. setInfo pushes an existing report's name, query
 * and style into the widgets. The panel listens to both toolbar buttons itself, and the file
 * chooser's last location is kept in a static field shared by every panel.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.display.DisplayConstants;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.Toolbar;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

public class ReportCreatePanel extends JPanel implements ActionListener {
	private JTextField _name;
	private JTextArea _desc;
	private JComboBox _style;
	private BasicEditorPane _sql;
	private JButton _btnOpenFile;
	private JButton _btnClearAll;
	private Toolbar _toolbar;
	private JEWTDialog _dlg;

	public ReportCreatePanel() {
		init();
	}
	
	private void init()
	{
		setLayout(new GridBagLayout());
				
		JLabel nameLabel = new JLabel();
		JLabel descLabel = new JLabel();
		JLabel styleLabel = new JLabel();
		JLabel sqlLabel = new JLabel();
		
		ResourceUtils.resLabel(nameLabel, _name, ReportArb.getString("NAME")); //$NON-NLS-1$
		ResourceUtils.resLabel(descLabel, _desc, ReportArb.getString("DESCRIPTION")); //$NON-NLS-1$
		ResourceUtils.resLabel(styleLabel, _style, ReportArb.getString("STYLE")); //$NON-NLS-1$
		ResourceUtils.resLabel(sqlLabel, _sql, ReportArb.getString("SQL")); //$NON-NLS-1$
		
		// Each section increments this before adding, giving name row 0, description 1, style 2,
		// SQL label 3, toolbar 4 and editor 5.
		int gridBagRow = 0; 
		
		_name = new JTextField();

		add(nameLabel,
			new GridBagConstraints(0, gridBagRow, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 6), 0, 0));
		
		add(_name,
			new GridBagConstraints(1, gridBagRow, 1, 1, 1.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));

		_desc = new JTextArea();
		_desc.setRows(3);
		_desc.setLineWrap(true);
		_desc.setWrapStyleWord(true);
		final JScrollPane scpDesc = 
		new JScrollPane( _desc,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
				);
		
		gridBagRow++; 
		add(descLabel,
			new GridBagConstraints(0, gridBagRow, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(10, 0, 0, 6), 0, 0));
		// The description spans both columns and has vertical weight 0.5, so it grows with the
		// dialog but takes less of the extra height than the SQL editor, whose weight is 1.0.
		add(scpDesc,
			new GridBagConstraints(1, gridBagRow, 2, 1, 0.5, 0.5,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
					new Insets(10, 0, 0, 0), 0, 0));

		_btnOpenFile = new JButton();
		_btnOpenFile.addActionListener(this);
		_btnOpenFile.setIcon(OracleIcons.getIcon("open.png")); //$NON-NLS-1$
		_btnOpenFile.setToolTipText(ReportArb.getString("OPEN_FILE")); //$NON-NLS-1$
		
		_btnClearAll = new JButton();
		_btnClearAll.addActionListener(this);
		_btnClearAll.setIcon(OracleIcons.getIcon("clear.png")); //$NON-NLS-1$
		_btnClearAll.setToolTipText(ReportArb.getString("CLEAR_ALL")); //$NON-NLS-1$
		
		// style
		_style = new JComboBox();
		// Items are added in registry order, and getStyle maps the selected index back through the
		// registry, so the combo must keep exactly this order.
		ArrayList<String> styles = DisplayRegistry.getNLSStyles();
		for (String style : styles)
		{
			_style.addItem(style);
		}
		_style.setSelectedItem(DisplayConstants.REPORT_STYLES.TABLE.getNLSName());		

		JPanel styleP = new JPanel(new GridBagLayout());
		styleP.add(styleLabel,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 6), 0, 0));
		
		styleP.add(_style,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
		
		gridBagRow++; 
		// Spanning both columns and anchored at FIRST_LINE_END, the label and combo pair sits at
		// the right edge of the form.
		add(styleP,
			new GridBagConstraints(0, gridBagRow, 2, 1, 0.0, 0,
					GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
					new Insets(10, 0, 0, 0), 0, 0));

		
		gridBagRow++; 
		add(sqlLabel,
			new GridBagConstraints(0, gridBagRow, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(3, 0, 0, 0), 0, 0));

		_toolbar = new Toolbar();
		_toolbar.setFloatable(false);
		_toolbar.add(_btnOpenFile);
		_toolbar.addSeparator();
		_toolbar.add(_btnClearAll);

		final JPanel toolbarPanel = new JPanel(new GridBagLayout());
		toolbarPanel.setBorder(BorderFactory.createEtchedBorder());

		toolbarPanel.add(_toolbar,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));			
		// The glue takes all spare width, keeping the toolbar buttons pinned to the left inside
		// the etched border.
		toolbarPanel.add(Box.createHorizontalGlue(),
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

		gridBagRow++; 
		add(toolbarPanel,
			new GridBagConstraints(0, gridBagRow, 2, 1, 1.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(10, 0, 0, 0), 0, 0));					


		_sql = EditorFactory.createIdeEditorPane();
		_sql.setDocument(new BasicDocument("foo.plsql")); //$NON-NLS-1$
		_sql.setText("");//$NON-NLS-1$
		_sql.setEditable(true);

		final JScrollPane scp = 
					new JScrollPane( _sql,
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
					);

		// The scroll pane's preferred size is taken from the editor so that the layout starts from
		// the editor's own size.
		scp.setPreferredSize(_sql.getPreferredSize());
		scp.setSize(scp.getPreferredSize());

		gridBagRow++;
		// The editor spans four rows with weight 1.0 both ways, and ipady 150 adds 150 pixels to
		// its minimum height.
		add(scp, 
				new GridBagConstraints(0, gridBagRow, 2, 4, 1.0, 1.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 150));
	}
	
	
	public String getName(){		
		return _name.getText();
	}
	
	/**
	 * A null or empty style falls back to the table style. Any other style key is translated by
	 * DisplayRegistry.getNLSStyle into the display name the combo holds.
	 */
	public void setInfo(String name, String query, String style){		
		_name.setText(name);
		_sql.setText(query);
		if(style != null && !style.isEmpty())
		{
			String finalName = DisplayRegistry.getNLSStyle(style);
			_style.setSelectedItem(finalName);
		}
		else
		{
			_style.setSelectedItem(DisplayConstants.REPORT_STYLES.TABLE.getNLSName());
		}
	}
		
	/**
	 * A trailing semicolon is dropped only for text starting with select or with, in any case, and
	 * only when the first semicolon is the last character. For example, "SELECT * FROM t;" becomes
	 * "SELECT * FROM t", while "select 1; select 2;" is returned unchanged.
	 */
	public String getSql(){		
		String sql = _sql.getText().trim();
		if ( sql.toLowerCase().indexOf("select")==0 || sql.toLowerCase().indexOf("with")==0 ) { //$NON-NLS-1$
			if(sql.indexOf(";") == sql.length() -1)//$NON-NLS-1$
			{
				sql = sql.substring( 0, sql.length() - 1);
			}
		}
		
		return sql;
	}
	
	/**
	 * Returns the registry's style type for the selected position, not the displayed text.
	 * getNLSStyle gives the displayed text.
	 */
	public String getStyle(){
		return DisplayRegistry.getStyleType(_style.getSelectedIndex());
	}
	
	public String getDescription(){
		return _desc.getText().trim();
	}
	
	public String getNLSStyle(){
		return (String)_style.getSelectedItem();
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Events are told apart by their source button. Open-file replaces the editor text, and
		// clear-all empties it.
		if ( event.getSource() == _btnOpenFile ) {
			getFileName(_sql);
		} else if ( event.getSource() == _btnClearAll ) {
			_sql.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Static, so every panel's chooser starts where the last one finished.
	 */
	private static URL _lastUrl;
	private void getFileName(final BasicEditorPane ta) {
		final URLFileChooser fc = new URLFileChooser();
		fc.setDefaultTitle(ReportArb.getString("CHOOSE_FILE")); //$NON-NLS-1$
		fc.clearChooseableURLFilters();
		fc.setURLFilter(new DefaultURLFilter( ReportArb.getString("FILE_FILTER_ALL"), "")); //$NON-NLS-1$
		fc.setURLFilter(new DefaultURLFilter( ReportArb.getString("FILE_FILTER_TEXT_NAME"), ReportArb.getString("FILE_FILTER_TEXT_EXT"))); //$NON-NLS-1$
		fc.setURLFilter(new DefaultURLFilter( ReportArb.getString("FILE_FILTER_SQL_NAME"), ReportArb.getString("FILE_FILTER_SQL_EXT"))); //$NON-NLS-1$
		// The first use starts in the user's home directory. If that URL cannot be formed, the
		// chooser keeps its own default.
		if ( _lastUrl == null ) {
			try {
				String home = System.getProperty("user.home"); //$NON-NLS-1$
				URL homeU = new File(home).toURI().toURL();
				fc.setSelectedURL(homeU);
			} catch (MalformedURLException e) {
			}
		} else {
			fc.setSelectedURL(_lastUrl);
		}

		if ( fc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION ){
			_lastUrl = fc.getSelectedURL();
			// The chosen URL's path becomes a File, and only regular files are read. Choosing a
			// directory leaves the editor as it was.
			File file = new File(_lastUrl.getFile());
			if (file.isFile()) {
				try (FileInputStream fin = new FileInputStream(file)) {
					// The bytes are decoded with the platform default charset and replace the
					// editor text. On failure the editor is unchanged, and the first stack frame
					// is logged as the message.
					byte[] buff = new byte[fin.available()];
					fin.read(buff);
					ta.setText(new String(buff));
				} catch (Exception e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
	}
}
