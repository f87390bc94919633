/*
 * Builds a Swing form for PDF export settings and copies values between it and a PDFFormatOptions
 * object. assignPDFFormatValues fills the widgets from an options object. getPanel lays them out
 * in three titled sections: description, document and fonts. getPDFFormatOptions writes the edited
 * values back into that same object and returns it. The font-location field exists only if
 * _isPDFPref was true when values were assigned, and the fonts section shows its location and
 * external-library rows only when _isPDFPref is true at layout time.
 */
package oracle.dbtools.raptor.report.pdf;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.export.pdf.PDFConfig;
import oracle.dbtools.raptor.format.PDFFormatOptions;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.controls.URLPathField;
import oracle.ide.net.URLPath;
import oracle.ide.util.ResourceUtils;

/**
 * This class represents the PDF document properties panel.
 *
 */
public class PDFDocumentPropertiesPanel implements IPDFOptions{
	
	private static final long serialVersionUID = 1L;
	/**
	 * The options object this form edits; null until assignPDFFormatValues runs, and getPanel
	 * takes null as its cue to load the stored preferences.
	 */
	private PDFFormatOptions _pdfFormat = null;
	private JTextField _author = null;
	private JTextField _keywords = null;
	private JTextField _subject = null;
	private JTextField _title = null;
	
	private JComboBox _version = null;
	private JComboBox _compression = null;
	
	/**
	 * Stays null, like _btnFontPath, unless _isPDFPref was true when assignPDFFormatValues ran.
	 */
	private URLPathField _fontPath = null;
	private JButton _btnFontPath = null;
	private JCheckBox _embedFonts = null;
	
	/**
	 * Created in assignPDFFormatValues rather than init, so this field and _browseBtn are null
	 * until values are assigned.
	 */
	private JTextField _fileName = null;
	private JButton _browseBtn = null;
	/**
	 * Owner of the browse dialog, set by setUsePDFPreferences; null until then.
	 */
	private Component _parent = null;
	
	/**
	 * Running grid row shared by every section in getPanel and reset to 0 before each new section.
	 */
	private int _row = 0;
	/**
	 * Enables the font-location and external-library controls; set by setUsePDFPreferences, or by
	 * getPanel when it loads the preferences itself.
	 */
	private boolean _isPDFPref = false;

	public PDFDocumentPropertiesPanel() {
		init();
	}

	/**
	 * Creates only the widgets that need no options object; the combo items must follow the enum
	 * order, because selection and read-back both go by ordinal.
	 */
	private void init() {
		_author = new JTextField();
		_keywords = new JTextField();
		_subject = new JTextField();
		_title = new JTextField();
		
		_version = new JComboBox(PDFConstants.PDF_COMPATIBILITY_LIST);
		_compression = new JComboBox(PDFConstants.COMPRESSION_LEVEL_LIST);

		_embedFonts = new JCheckBox();
	}

	/**
	 * Opens a files-only chooser starting in the user's home directory; on approval the chosen
	 * file's path replaces the _fileName text, and cancelling leaves the text as it was.
	 */
	private void showFileDialog(){
		URLFileChooser fileChooser = new URLFileChooser();
		fileChooser.setSelectionScope(JFileChooser.FILES_ONLY);
		
		String userHomeEx = System.getProperty("user.home") + File.separator;
		File userHomeFile = new File(userHomeEx);
		File homeFile = userHomeFile;
	
		fileChooser.setCurrentDirectory(homeFile);
		int retval = fileChooser.showOpenDialog(_parent, PDFArb.getString("EXTERNAL_LIBRARY_TITLE"));
		if (retval == JFileChooser.APPROVE_OPTION){
			_fileName.setText(fileChooser.getSelectedFile().toString());
		}
		
	}

	@Override
	public JPanel getPanel() {
		// _isPDFPref becomes true only after the assignment, so the font-location field is built
		// here only if setUsePDFPreferences(true, ...) was called earlier.
		if(_pdfFormat == null){
			assignPDFFormatValues(new PDFConfig().getPDFPreferences());
			_isPDFPref = true;
		}
		
		final JLabel lblDescription = new JLabel();
		final JLabel lblSubject = new JLabel();
		final JLabel lblKeywords = new JLabel();
		final JLabel lblTitle = new JLabel();
		final JLabel lblVersion = new JLabel();
		final JLabel lblCompression = new JLabel();
		final JLabel lblExternalLibrary = new JLabel();

		// Each resLabel call binds a label to its widget, so the label's mnemonic moves focus
		// there; lblDescription carries the author text.
		ResourceUtils.resLabel(lblTitle, _title,PDFArb.getString("TITLE"));
		ResourceUtils.resLabel(lblDescription, _author, PDFArb.getString("AUTHOR"));
		ResourceUtils.resLabel(lblSubject, _subject,PDFArb.getString("SUBJECT") );
		ResourceUtils.resLabel(lblKeywords, _keywords, PDFArb.getString("KEYWORDS"));
		
		ResourceUtils.resLabel(lblVersion, _version, PDFArb.getString("VERSION_SUPPORT"));
		ResourceUtils.resLabel(lblCompression, _compression, PDFArb.getString("COMPRESSION"));
		
		ResourceUtils.resButton(_embedFonts, PDFArb.getString("EMBED_FONTS"));
		
		ResourceUtils.resLabel(lblExternalLibrary, _fileName,PDFArb.getString("EXTERNAL_LIBRARY") );
		
		
		// Description section: labels go in column 0 and fields in column 1 with horizontal fill,
		// and each ++_row starts a new row.
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.add(lblTitle, new GridBagConstraints(0, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(6, 8, 0, 8), 0,
				0));
		optionsPanel.add(_title, new GridBagConstraints(1, _row, 1, 1, 0.5,
				0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 0, 8), 0, 0));

		optionsPanel.add(lblDescription, new GridBagConstraints(0, ++_row, 1,
				1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(8, 8,
						0,
						8), 0, 0));
		optionsPanel.add(_author, new GridBagConstraints(1, _row, 1, 1, 0.5,
				0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(8, 0, 0, 8), 0, 0));
		
		optionsPanel.add(lblSubject, new GridBagConstraints(0, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(8, 8, 0, 8), 0, 0));
		optionsPanel.add(_subject, new GridBagConstraints(1, _row, 1, 1, 0.5,
				0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(8, 0, 0, 8), 0, 0));

		optionsPanel.add(lblKeywords, new GridBagConstraints(0, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(8, 8, 6, 8), 0, 0));
		optionsPanel.add(_keywords, new GridBagConstraints(1,
			_row,1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(8, 0, 6, 8), 0, 0));
		
		UIUtils.makeTitledBorder(optionsPanel,
			PDFArb.getString("DESCRIPTION"));		
		
		_row = 0;
		JPanel docPanel = new JPanel(new GridBagLayout());		
		docPanel.add(lblVersion, new GridBagConstraints(0, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(6, 8, 0, 8), 0, 0));	
		docPanel.add(_version, new GridBagConstraints(1, _row, 2, 1, 0.0, 0.0, 
										GridBagConstraints.FIRST_LINE_START, 
										GridBagConstraints.NONE,
										new Insets(6, 0, 0, 0), 
					0, 0));

		docPanel.add(lblCompression, new GridBagConstraints(0, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(8, 8, 0, 8), 0, 0));	
		docPanel.add(_compression, new GridBagConstraints(1, _row, 2, 1, 0.0, 0.0, 
										GridBagConstraints.FIRST_LINE_START, 
										GridBagConstraints.NONE,
										new Insets(8, 0, 8, 0), 
					0, 0));
		
		// Glue with weight 1.0 in column 2 takes the spare width, keeping both combos at their
		// preferred size on the left.
		docPanel.add(Box.createGlue(), new GridBagConstraints(2, _row, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		
		
		UIUtils.makeTitledBorder(docPanel,
			PDFArb.getString("DOCUMENT"));
		
		_row = 0;
		JPanel fontPanel = new JPanel(new GridBagLayout());	
		//Embed font
		fontPanel.add(_embedFonts, new GridBagConstraints(0, ++_row, 2, 1, 0.0, 0.0, 
										GridBagConstraints.FIRST_LINE_START, 
										GridBagConstraints.NONE,
										new Insets(3, 8, 0, 8), 
					0, 0));
		fontPanel.add(Box.createGlue(), new GridBagConstraints(1, _row, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		
		//Font Path
		if(_isPDFPref) {
			final JLabel lblFontPath = new JLabel();
			if(_fontPath != null ){
				ResourceUtils.resLabel(lblFontPath, _fontPath, PDFArb.getString("FONT_LOCATION"));
				fontPanel.add(lblFontPath, new GridBagConstraints(0, ++_row, 1, 1,
						0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(8, 8, 0, 8), 0, 0));		
				
				fontPanel.add(_fontPath, new GridBagConstraints(1, _row, 1, 1, 1.0,
						0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(8, 0, 0, 8), 0, 0));
			}
				
			if(_btnFontPath !=null ){
				ResourceUtils.resButton(_btnFontPath, PDFArb.getString("EDIT_BUTTON"));
				fontPanel.add(_btnFontPath, new GridBagConstraints(2,_row, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
								new Insets(8, 2, 0, 8), 0, 0));
			}
			// Added without a null check, so it relies on assignPDFFormatValues having created
			// _fileName and _browseBtn, which the check at the top of this method ensures.
			fontPanel.add(lblExternalLibrary, new GridBagConstraints(0, ++_row, 1, 1,
					0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					new Insets(8, 8, 6, 8), 0, 0));
			
			fontPanel.add(_fileName, new GridBagConstraints(1, _row, 1, 1, 1.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(8, 0, 6, 8), 0, 0));
					
			fontPanel.add(_browseBtn, new GridBagConstraints(2,_row, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
							new Insets(8, 2, 6, 8), 0, 0));
		}
			
		UIUtils.makeTitledBorder(fontPanel,
			PDFArb.getString("FONT_TITLE"));	
						
		_row = 0;
		JPanel panel = new JPanel(new GridBagLayout());
		//Document Properties Panel
		panel.add(optionsPanel,
			new GridBagConstraints(0, _row, 2, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 0, 0), 0, 0));
		
		//Document Section
		panel.add(docPanel,
			new GridBagConstraints(0, ++_row, 2, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(8, 0, 0, 0), 0, 0));
		
		//Fonts Section
		panel.add(fontPanel,
				new GridBagConstraints(0, ++_row, 2, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(8, 0, 0, 0), 0, 0));
		
		// Bottom glue with weight 1.0 absorbs extra height so the three sections stay at the top.
		panel.add(Box.createGlue(), new GridBagConstraints(0, ++_row, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		

	
		return panel;
	}	

	/**
	 * Keeps a reference to pdfFormat, which getPDFFormatOptions later mutates, and dereferences it
	 * at once, so null throws. Components created here replace earlier ones, so a panel already
	 * returned by getPanel keeps the old instances.
	 */
	@Override
	public void assignPDFFormatValues(PDFFormatOptions  pdfFormat) {
		_pdfFormat = pdfFormat;
			
			_author.setText(_pdfFormat.getAuthor());
			_keywords.setText(_pdfFormat.getKeywords());
			_subject.setText(_pdfFormat.getSubject());
			_title.setText(_pdfFormat.getTitle());
			
			// Selection is by enum ordinal, so each list needs one entry per constant in the same
			// order; for example, the third constant selects index 2.
			_version.setSelectedIndex(_pdfFormat.getSupportedVersion().ordinal());
			_compression.setSelectedIndex(_pdfFormat.getCompressionLevel().ordinal());
		
			if(_isPDFPref){
				// The button is both associated with the field and registered as the field's
				// action listener, so the field itself handles the clicks.
				_fontPath = new URLPathField();
				_btnFontPath = new JButton();
				_fontPath.setJarPathsAllowed(false);
				_fontPath.setButtonAssociation(_btnFontPath, true);
				_fontPath.setEditTitle(PDFArb.getString("FONT_LOCATION_TITLE"));
				_btnFontPath.addActionListener(_fontPath);

				// The stored font-locations string is parsed into a URLPath for display.
				URLPath jarPath = URLPath.newURLPathFromString(_pdfFormat.getFontLocations());
				_fontPath.setURLPath(jarPath);
			}
						
			_fileName = new JTextField(_pdfFormat.getExternalLibrary());
			
			// The label, with its mnemonic marker stripped, and the mnemonic key both come from
			// the same FilePanel.1 message.
			_browseBtn = new JButton(StringUtils.stripMnemonic(Messages.getString("FilePanel.1")));
			_browseBtn.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("FilePanel.1")));
			_browseBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					showFileDialog();
				}
			});
			
			_embedFonts.setSelected(_pdfFormat.isEmbedFonts());
	}
	
	/**
	 * Writes the widget values back into the assigned options object and returns that same object;
	 * returns null if nothing was assigned.
	 */
	@Override
	public PDFFormatOptions getPDFFormatOptions() {
		if(_pdfFormat != null){
			_pdfFormat.setAuthor(_author.getText());
			_pdfFormat.setKeywords(_keywords.getText());
			_pdfFormat.setSubject(_subject.getText());
			_pdfFormat.setTitle(_title.getText());

			PDFFormatOptions.PDF_COMPATIBILITY[] versionVal = PDFFormatOptions.PDF_COMPATIBILITY.values();
			// The selected index maps back through values(), the inverse of the ordinal selection
			// in assignPDFFormatValues.
			_pdfFormat.setSupportedVersion(versionVal[_version.getSelectedIndex()]);
			
			PDFFormatOptions.COMPRESSION_LEVEL[] compVal = PDFFormatOptions.COMPRESSION_LEVEL.values();
			_pdfFormat.setCompressionLevel(compVal[_compression.getSelectedIndex()]);
			
			// Font locations are saved only in preferences mode with a field present; an empty
			// path list is stored as null.
			if(_isPDFPref && _fontPath != null) {
				URLPath fontLocation;
				try {
					fontLocation = getFontPath();
					List items = fontLocation.asList();
					
					if(items  == null || items.isEmpty()){
						_pdfFormat.setFontLocations(null);
					}
					else{
						StringBuffer buffer = new StringBuffer();
						
						// Each URL's path is followed by File.pathSeparator, so /a and /b on a
						// Unix-like system give "/a:/b:" with a trailing separator.
						for (Iterator iter = items.iterator(); iter.hasNext();) {
							URL element = (URL) iter.next();
							
							buffer.append(element.getPath()).append(File.pathSeparator);
						}
							
						_pdfFormat.setFontLocations(buffer.toString());
					}
				} catch (URLPathField.BadEntryException e) {	
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
			_pdfFormat.setExternalLibrary(getExternalLibrary());
			_pdfFormat.setEmbedFonts(_embedFonts.isSelected());
		}
			return _pdfFormat;
	}
	/**
	 * Returns the field's path, or an empty URLPath when no font-location field was built.
	 */
	public URLPath getFontPath() throws URLPathField.BadEntryException{
		URLPath path = null;
		path = (_fontPath != null) ? _fontPath.getURLPath(): new URLPath();
		return path;
	}	
	/**
	 * Returns the trimmed library path, or null while _fileName does not exist yet.
	 */
	public String getExternalLibrary(){
		String externalPath = null;
		if(_fileName != null)
			externalPath = _fileName.getText().trim();
		return externalPath;
		
	}

	/**
	 * Must run before assignPDFFormatValues for the font-location field to be built; parent
	 * becomes the owner of the browse dialog.
	 */
	public void setUsePDFPreferences(boolean isPDFPref,Component parent) {
		_isPDFPref = isPDFPref;
		_parent = parent;
	}
}
