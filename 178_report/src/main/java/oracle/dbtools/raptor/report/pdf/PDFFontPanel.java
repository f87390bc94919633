/*
 * Provides a compact font picker with font, size, style and color controls arranged in two rows.
 * The constructor fills every control from the given values, getPanel lays them out, and the
 * getters read the current choices back. In Asian vendor mode, getFontName translates the
 * displayed names back to font names. setFontList rebuilds the font combo when the Asian-vendor
 * mode changes and reports whether it did, since a rebuilt combo is not in any panel built
 * earlier.
 */
package oracle.dbtools.raptor.report.pdf;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.format.ReportAsianFonts;
import oracle.dbtools.raptor.format.ReportFonts;
import oracle.dbtools.raptor.format.ReportFormatOptions;
import oracle.ide.controls.CustomColorChoice;
import oracle.ide.util.ResourceUtils;

/**
 * This class represents the PDF font panel with font, size, style and color.
 *
 */
public class PDFFontPanel {
	private static final long serialVersionUID = 1L;
	private JComboBox _font = null;
	private JComboBox _style = null;
	private JComboBox _size = null;
	
	private CustomColorChoice _fontColorChoice = null;
	private int _row = 0;
	private int _col = 0;
	/**
	 * A value of 1 selects the plain label keys in getPanel; any other value selects the _2
	 * variants.
	 */
	private int _mnemonicVal = 1;
	
	/**
	 * Whether _font currently lists vendor display names rather than font names.
	 */
	private boolean _isAsianVendorFonts = false;
	/**
	 * Forces setFontList to build the font combo on its first call, whatever the mode.
	 */
	private boolean _init = true;

	public PDFFontPanel(String font, ReportFormatOptions.FONT_STYLE style, int fontSize, 
			  int fontColor, String language, 
			  boolean isAsianVendorFonts, int mnemonicNum){
		// _init is true only while assignValues runs, so the first setFontList always builds
		// _font, and later calls rebuild it only on a mode change.
		_init = true;
		assignValues(font, style, fontSize,  fontColor, language, 
				     isAsianVendorFonts, mnemonicNum);
		_init = false;
	}
	
	public JPanel getPanel() {
		final JLabel lblFont = new JLabel();
		final JLabel lblStyle = new JLabel();
		final JLabel lblSize = new JLabel();
		
		final JLabel lblFontColor = new JLabel();
		
		ResourceUtils.resLabel(lblFont, _font, (_mnemonicVal==1)?PDFArb.getString("FONT"):PDFArb.getString("FONT_2"));
		ResourceUtils.resLabel(lblSize, _size, (_mnemonicVal==1)?PDFArb.getString("SIZE"):PDFArb.getString("SIZE_2"));
		ResourceUtils.resLabel(lblStyle, _style, (_mnemonicVal==1)?PDFArb.getString("STYLE"):PDFArb.getString("STYLE_2"));
		
		ResourceUtils.resLabel(lblFontColor, _fontColorChoice, (_mnemonicVal==1)?PDFArb.getString("COLOR"):PDFArb.getString("COLOR_2"));
			
		JPanel panelOption = new JPanel(new GridBagLayout());		
		_row = 0;
		_col = 0;

		// Row 0 holds font and size, row 1 holds style and color; _col advances with each widget,
		// so each row spans columns 0 to 3.
		panelOption.add(lblFont, new GridBagConstraints(_col, _row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0,  6,8),
				0, 0));
		panelOption.add(_font, new GridBagConstraints(++_col, _row, 1, 1, 0.0,0.0,	GridBagConstraints.FIRST_LINE_START, 
				GridBagConstraints.NONE, new Insets(0, 0, 6, 16), 0, 0));
		
		panelOption.add(lblSize, new GridBagConstraints(++_col, _row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0,  6,8),
				0, 0));
		panelOption.add(_size, new GridBagConstraints(++_col, _row, 1, 1, 0.0,0.0,	GridBagConstraints.FIRST_LINE_START, 
				GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
		

		_col = 0;
		panelOption.add(lblStyle, new GridBagConstraints(_col, ++_row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(6, 0,  6,8),
				0, 0));
		panelOption.add(_style, new GridBagConstraints(++_col, _row, 1, 1, 0.0,0.0,	GridBagConstraints.FIRST_LINE_START, 
				GridBagConstraints.NONE, new Insets(6, 0, 6, 16), 0, 0));
		
		
		
		panelOption.add(lblFontColor, new GridBagConstraints(++_col, _row, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(6, 0,  6,8),
				0, 0));
		panelOption.add(_fontColorChoice, new GridBagConstraints(++_col, _row, 1, 1, 0.0,0.0,	GridBagConstraints.FIRST_LINE_START, 
				GridBagConstraints.NONE, new Insets(6, 0, 6, 0), 0, 0));
		
	

		_row = 0;
		JPanel panel = new JPanel(new GridBagLayout());	
		panel.add(panelOption,
				new GridBagConstraints(0, _row, 3, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}	
	
	private void assignValues(String  font, ReportFormatOptions.FONT_STYLE style, int fontSize, 
											  int fontColor, String language, 
											  boolean isAsianVendorFonts, int mnemonicNum){
		_style = new JComboBox(PDFConstants.FONT_STYLE_LIST);
		_size = new JComboBox(PDFConstants.POINT_SIZE_LIST);
		
		_fontColorChoice = new CustomColorChoice();
		
		
		// Builds _font, which assignValues must do before getPanel or any getter touches the
		// combo.
		setFontList(font, language, isAsianVendorFonts);
		
		
		// Style is selected by enum ordinal, so FONT_STYLE_LIST must follow the FONT_STYLE order,
		// as getFontStyle relies on too.
		_style.setSelectedIndex(style.ordinal());
		
		// The size is matched as an Integer item; on this non-editable combo, a size missing from
		// the list leaves the default selection.
		_size.setSelectedItem(new Integer(fontSize));
		
		// The int is read as 0xRRGGBB with alpha forced opaque; getFontColor returns getRGB, so
		// 0x336699 comes back as 0xFF336699, a negative int.
		Color fontColorVal = new Color(fontColor);
		_fontColorChoice.setSelectedColor(fontColorVal);
		
		_mnemonicVal = mnemonicNum;
	}
	
	public String getFontName(){
		String font = (String)_font.getSelectedItem();
		// In vendor mode the combo holds display strings, so the selection is mapped back to the
		// underlying font name.
		if (_isAsianVendorFonts) {
			//get the jar font for the display string
			font = ReportAsianFonts.getAsianFont(font);
		}
		return font;
	}

	public ReportFormatOptions.FONT_STYLE getFontStyle(){
		ReportFormatOptions.FONT_STYLE[] styleVal = ReportFormatOptions.FONT_STYLE.values();
		return styleVal[_style.getSelectedIndex()];
	}
	
	public int getFontSize(){
		return ((Integer)_size.getSelectedItem()).intValue();
	}

	
	public int getFontColor(){
		return _fontColorChoice.getSelectedColor().getRGB();	
	}


	/**
	 * Toggles all four controls together.
	 */
	public void setFontEnabled(boolean enabled){
		 _font.setEnabled(enabled);
		 _style.setEnabled(enabled);
		 _size .setEnabled(enabled);
		 _fontColorChoice.setEnabled(enabled);
	}

	/**
	 * @return true if there is a change to the master font list;false if no change
	 */
	public boolean setFontList(String fontName, String localeLanguage, boolean isAsianVendorFonts){
		boolean isChange = false;
		// When the mode is unchanged after construction nothing is rebuilt, and fontName and
		// localeLanguage are ignored.
		if ( _init ||
			 isAsianVendorFonts != _isAsianVendorFonts) {
				String asianVendorFont = null;
				String jarFont = null;
				isChange = true;

				if (isAsianVendorFonts) {
					_isAsianVendorFonts = true;
					// The requested font's display string is looked up, falling back to the first
					// vendor entry when it has none.
					String[] asianVendorFonts = ReportAsianFonts.getVendorAsianFonts();
					_font = new JComboBox(asianVendorFonts);

					//look up the display string for the font
					asianVendorFont = ReportAsianFonts.getAsianFontNLS(fontName);
					if (asianVendorFont == null) {
						//not found in the list use first item in the list
						asianVendorFont = (String)_font.getItemAt(0);
					}
				}
				else {

					_isAsianVendorFonts = false;
					String[] fonts = ReportFonts.getAllFonts(localeLanguage);
					_font = new JComboBox(fonts);
					jarFont = fontName;
					// Without a font name, the language default is used, then the first entry in
					// the list.
					if (jarFont == null) {
						//no font given, use the language default or the first item in the list
						jarFont = ReportFonts.getDefaultFontName(localeLanguage);
						if (jarFont == null) {
							jarFont = (String)_font.getItemAt(0);
						}

					}
				}

				// If the selection throws, the first font is selected instead.
				try {
					if (isAsianVendorFonts) {
						_font.setSelectedItem(asianVendorFont);
					}
					else {
						_font.setSelectedItem(jarFont);
					}
				} catch (Exception e) {
					//not found in the list then set to the first font
					_font.setSelectedIndex(0);
				}

		}

		return isChange;
	}	

}
