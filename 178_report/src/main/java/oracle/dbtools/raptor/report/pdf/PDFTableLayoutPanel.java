/*
 * Builds the Swing options panel for PDF table layout: font, row shading, borders, spacing around
 * the table, and horizontal alignment. The constructor creates the widgets without values.
 * assignPDFFormatValues copies a PDFFormatOptions into them and creates the font panel. getPanel
 * arranges everything into titled groups, and getPDFFormatOptions writes the widget state back
 * into that same options object. getPanel, getPDFFormatOptions and updateFontList all use
 * _fontPanel, which exists only once options have been assigned; getPanel assigns stored
 * preferences itself when none were given.
 */
package oracle.dbtools.raptor.report.pdf;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.export.pdf.PDFConfig;
import oracle.dbtools.raptor.format.PDFFormatOptions;
import oracle.dbtools.raptor.format.ReportAsianFonts;
import oracle.dbtools.raptor.format.ReportFormatOptions;
import oracle.ide.controls.CustomColorChoice;
import oracle.ide.util.ResourceUtils;

/**
 * Needed because the combo boxes and the spacing list use raw types.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PDFTableLayoutPanel implements IPDFOptions
{
   private static final long   serialVersionUID       = 1L;

   // This one object is both the source for the widgets and the target of getPDFFormatOptions. It
   // stays null until assignPDFFormatValues runs.
   private PDFFormatOptions    _pdfFormat             = null;

   // Created in assignPDFFormatValues rather than init, so it is null until options are assigned.
   private PDFFontPanel        _fontPanel             = null;
   private JCheckBox           _showAllBorders        = null;
   private JCheckBox           _useRowShading         = null;
   
   private JComboBox           _horizontalAlignment   = null;
   private JComboBox           _spacingBeforeTable    = null;
   private JComboBox           _spacingAfterTable     = null;
   
   private CustomColorChoice   _borderColorChoice     = null;
   private CustomColorChoice   _oddRowColorChoice     = null;
   private CustomColorChoice   _evenRowColorChoice    = null;

   // Running grid-row counter shared by the layout code in getPanel; it is reset to 0 before each
   // group is laid out.
   private int                 _row;
   
   public PDFTableLayoutPanel()
   {  
      init();
   }

   // Only creates the widgets; their selections and enabled states are set later by
   // assignPDFFormatValues.
   private void init()
   {
      _showAllBorders = new JCheckBox();
      _useRowShading = new JCheckBox();
      // Items are mapped to and from HORIZONTAL_ALIGNMENT by index and ordinal, so this list must
      // keep the enum's order.
      _horizontalAlignment = new JComboBox(PDFConstants.HORIZONTAL_ALIGNMENT_LIST);
      // Each combo gets its own array, built by a separate call.
      _spacingBeforeTable = new JComboBox(getTableSpacingPointSizeList());
      _spacingAfterTable = new JComboBox(getTableSpacingPointSizeList());
      _borderColorChoice = new CustomColorChoice();
      _oddRowColorChoice = new CustomColorChoice();
      _evenRowColorChoice = new CustomColorChoice();
   }
   
   /* (non-Javadoc)
    * @see oracle.dbtools.raptor.report.pdf.IPDFOptions#getPanel()
    */
   @Override
   public JPanel getPanel()
   {
      // Falls back to the stored preferences; this call also creates _fontPanel, which the font
      // group below needs.
      if (_pdfFormat == null)
         assignPDFFormatValues(new PDFConfig().getPDFPreferences());

      // Shading and Spacing Panel Labels
      JLabel prOddRowShading = new JLabel();
      JLabel prEvenRowShading = new JLabel();
      JLabel prBorderColor = new JLabel();
      JLabel prHorizontalAlignment = new JLabel();
      JLabel prSpacingBefore = new JLabel();
      JLabel prSpacingAfter = new JLabel();
      
      // Resources and Accessibility for the UI
      ResourceUtils.resButton(_useRowShading,      PDFArb.getString("USE_ROW_SHADING"));
      ResourceUtils.resLabel(prOddRowShading,      _oddRowColorChoice,        PDFArb.getString("ODD_ROW_SHADING"));
      ResourceUtils.resLabel(prEvenRowShading,     _evenRowColorChoice,       PDFArb.getString("EVEN_ROW_SHADING"));
      ResourceUtils.resButton(_showAllBorders,     PDFArb.getString("SHOW_BORDERS"));
      ResourceUtils.resLabel(prBorderColor,        _borderColorChoice,        PDFArb.getString("BORDER_COLOR"));
      
      ResourceUtils.resLabel(prHorizontalAlignment, _horizontalAlignment,  PDFArb.getString("HORIZONTAL_ALIGNMENT"));
      ResourceUtils.resLabel(prSpacingBefore,       _spacingBeforeTable,   PDFArb.getString("SPACING_BEFORE"));
      ResourceUtils.resLabel(prSpacingAfter,        _spacingAfterTable,    PDFArb.getString("SPACING_AFTER"));

      // Layout the Main Panel

      // Font Group
      JPanel fontGroup = new JPanel(new GridBagLayout());
      _row = 0;

      // The font panel is the only child of this group, so the row it gets from ++_row (1) only
      // fixes its place in the grid.
      fontGroup.add(_fontPanel.getPanel(),   new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.5, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 6, 6, 0, 8), 0, 0));
      UIUtils.makeTitledBorder(fontGroup, PDFArb.getString("FONT_TITLE"));

      // Shading Group
      JPanel shadingGroup = new JPanel(new GridBagLayout());
      _row = 0;

      // The checkbox spans columns 0 and 1 at row 0. The labels below sit in column 1 with a left
      // inset of 20, so they appear indented under it.
      shadingGroup.add(_useRowShading,       new GridBagConstraints(0, _row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 6, 0, 6), 0, 0));
      shadingGroup.add(prOddRowShading,      new GridBagConstraints(1, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets( 6, 20, 0, 8), 0, 0));
      shadingGroup.add(_oddRowColorChoice,   new GridBagConstraints(2, _row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 0, 0, 6), 0, 0));
      shadingGroup.add(prEvenRowShading,     new GridBagConstraints(1, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets( 6, 20, 0, 8), 0, 0));
      shadingGroup.add(_evenRowColorChoice,  new GridBagConstraints(2, _row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 0, 0, 6), 0, 0));

      // A top inset of 16 separates the border controls (rows 3 and 4) from the shading rows 0 to
      // 2.
      shadingGroup.add(_showAllBorders,      new GridBagConstraints(0, ++_row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets(16, 6, 0, 8), 0, 0));
      shadingGroup.add(prBorderColor,        new GridBagConstraints(1, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets( 6, 20, 6, 8), 0, 0));
      shadingGroup.add(_borderColorChoice,   new GridBagConstraints(2, _row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 0, 6, 6), 0, 0));

      UIUtils.makeTitledBorder(shadingGroup, PDFArb.getString("SHADING_TITLE"));

      // Spacing Group
      JPanel spacingGroup = new JPanel(new GridBagLayout());
      _row = 0;

      // The labels go in column 0 and the combos start in column 1, giving rows 0 to 2 for before,
      // after and alignment.
      spacingGroup.add(prSpacingBefore,          new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets( 6, 6, 0, 6), 0, 0));
      spacingGroup.add(_spacingBeforeTable,      new GridBagConstraints(1, _row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 0, 0, 0), 0, 0));

      spacingGroup.add(prSpacingAfter,           new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets( 6, 6, 0, 6), 0, 0));
      spacingGroup.add(_spacingAfterTable,       new GridBagConstraints(1, _row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets( 6, 0, 0, 0), 0, 0));

      spacingGroup.add(prHorizontalAlignment,    new GridBagConstraints(0, ++_row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,       new Insets(20, 6, 6, 6), 0, 0));
      spacingGroup.add(_horizontalAlignment,     new GridBagConstraints(1, _row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,       new Insets(20, 0, 6, 6), 0, 0));

      UIUtils.makeTitledBorder(spacingGroup, PDFArb.getString("SPACING_TITLE"));

      // Main Settings Layout
      _row = 0;

      JPanel theMainPanel = new JPanel(new GridBagLayout());

      theMainPanel.add(fontGroup,                          new GridBagConstraints(0, _row, 3, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,           new Insets(10, 0, 6, 0), 0, 0));
      // A gridwidth of 0 is GridBagConstraints.REMAINDER, so this glue takes the rest of row 1 as
      // a spacer under the font group.
      theMainPanel.add(Box.createGlue(),                   new GridBagConstraints(0, ++_row, 0, 0, 0.5, 0.5, GridBagConstraints.CENTER,        GridBagConstraints.NONE,           new Insets(0, 0, 0, 0), 0, 0));
      // The shading and spacing groups sit side by side in row 2 (columns 0 and 1), each with a
      // gridheight of 6.
      theMainPanel.add(shadingGroup,                       new GridBagConstraints(0, ++_row, 1, 6, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,           new Insets(10, 0, 0, 8), 0, 0));
      theMainPanel.add(spacingGroup,                       new GridBagConstraints(1, _row, 1, 6, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,           new Insets(10, 0, 0, 0), 0, 0));
      // This glue has weights of 1.0 and fills BOTH, so it absorbs any extra width and height and
      // keeps the groups packed at the top left.
      theMainPanel.add(Box.createHorizontalGlue(),         new GridBagConstraints(2, _row, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST,      GridBagConstraints.BOTH,     new Insets(0, 0, 0, 0), 0, 0));

      // Each color choice is enabled only while its checkbox is selected. These listeners fire
      // only on changes, so assignPDFFormatValues sets the starting enabled state itself.
      _useRowShading.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent event)
         {
            _oddRowColorChoice.setEnabled(_useRowShading.isSelected());
            _evenRowColorChoice.setEnabled(_useRowShading.isSelected());
         }
      });

      _showAllBorders.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent event)
         {
            _borderColorChoice.setEnabled(_showAllBorders.isSelected());
         }
      });
      
      return theMainPanel;
   }

   /* (non-Javadoc)
    * @see oracle.dbtools.raptor.report.pdf.IPDFOptions#assignPDFFormatValues(oracle.dbtools.raptor.format.PDFFormatOptions)
    */
   @Override
   public void assignPDFFormatValues(PDFFormatOptions pdfFormat)
   {
      // The reference is kept rather than copied; getPDFFormatOptions later writes the user's
      // edits back into this same object.
      _pdfFormat = pdfFormat;

      // The font panel is rebuilt from the stored font name, style, size, color and locations. The
      // flag passed in records whether the external library is a vendor Asian-font jar.
      _fontPanel = new PDFFontPanel(_pdfFormat.getFontName(), _pdfFormat.getFontStyle(),_pdfFormat.getFontSize(), _pdfFormat.getFontColor(), _pdfFormat.getFontLocations(), ReportAsianFonts.isVendorAsianJar(_pdfFormat.getExternalLibrary()), 1 );

      _useRowShading.setSelected(_pdfFormat.isUseRowShading());
      _showAllBorders.setSelected(_pdfFormat.isShowAllBorders());
      
      // Colors are stored as int RGB values. new Color(int) ignores the top byte and sets alpha to
      // 255, so 0x00EEEEEE loads as an opaque light grey.
      Color oddColor = new Color(_pdfFormat.getOddRowShading());
      _oddRowColorChoice.setSelectedColor(oddColor);      

      Color evenColor = new Color(_pdfFormat.getEvenRowShading());
      _evenRowColorChoice.setSelectedColor(evenColor);      

      Color borderColor = new Color(_pdfFormat.getBorderColor());
      _borderColorChoice.setSelectedColor(borderColor);
      
      // setSelectedItem matches by equals, so an Integer with the same value selects that item. On
      // this non-editable combo, a value that is not in the list leaves the current selection as
      // it is.
      _spacingBeforeTable.setSelectedItem(new Integer(_pdfFormat.getSpacingBeforeTable()));
      _spacingAfterTable.setSelectedItem(new Integer(_pdfFormat.getSpacingAfterTable()));
      
      // The enum ordinal is used as the combo index; this relies on HORIZONTAL_ALIGNMENT_LIST
      // having the same order as the enum.
      _horizontalAlignment.setSelectedIndex(_pdfFormat.getTableHorizontalAlignment().ordinal());
     
      // setSelected does not fire the item listeners when the state does not change, so the
      // enabled states are synced here explicitly.
      _oddRowColorChoice.setEnabled(_useRowShading.isSelected());
      _evenRowColorChoice.setEnabled(_useRowShading.isSelected());
      
      _borderColorChoice.setEnabled(_showAllBorders.isSelected());
   }

   /* (non-Javadoc)
    * @see oracle.dbtools.raptor.report.pdf.IPDFOptions#getPDFFormatOptions()
    */
   @Override
   public PDFFormatOptions getPDFFormatOptions()
   {
      // Nothing is written while no options have been assigned, and null is returned in that case.
      if (_pdfFormat != null)
      {
         _pdfFormat.setFontName(_fontPanel.getFontName());
         _pdfFormat.setFontStyle(_fontPanel.getFontStyle());
         _pdfFormat.setFontSize(_fontPanel.getFontSize());
         _pdfFormat.setFontColor(_fontPanel.getFontColor());

         _pdfFormat.setUseRowShading(_useRowShading.isSelected());
         // getRGB packs alpha into the top byte, so an opaque color is saved as 0xFFrrggbb even if
         // it was loaded as 0x00rrggbb.
         _pdfFormat.setOddRowShading(_oddRowColorChoice.getSelectedColor().getRGB());
         _pdfFormat.setEvenRowShading(_evenRowColorChoice.getSelectedColor().getRGB());
         
         _pdfFormat.setShowAllBorders(_showAllBorders.isSelected());
         _pdfFormat.setBorderColor(_borderColorChoice.getSelectedColor().getRGB());

         // The cast holds because every item in both spacing combos comes from
         // getTableSpacingPointSizeList as an Integer.
         _pdfFormat.setSpacingBeforeTable((Integer) _spacingBeforeTable.getSelectedItem());
         _pdfFormat.setSpacingAfterTable((Integer) _spacingAfterTable.getSelectedItem());
         ReportFormatOptions.HORIZONTAL_ALIGNMENT [] halignment = ReportFormatOptions.HORIZONTAL_ALIGNMENT.values();
         // The selected index is turned back into the enum constant with the same ordinal, which
         // mirrors the mapping used in assignPDFFormatValues.
         _pdfFormat.setTableHorizontalAlignment(halignment[_horizontalAlignment.getSelectedIndex()]);
      }
      
      return _pdfFormat;
   }
   
   public boolean updateFontList(boolean bForceReload)
   {
      // Requires assignPDFFormatValues to have run. It passes the font name and locations held in
      // _pdfFormat, not the font panel's current selection.
      return _fontPanel.setFontList(_pdfFormat.getFontName(), _pdfFormat.getFontLocations(), bForceReload);
   }
   
   // Builds the spacing choices as a 1-point option followed by every entry of
   // PDFConstants.POINT_SIZE_LIST in order; a list of n sizes gives n + 1 items.
   private Integer[] getTableSpacingPointSizeList()
   {
      List pointSizeList = new ArrayList();
      
      pointSizeList.add(new Integer(1));
      
      for (Integer pointSize : PDFConstants.POINT_SIZE_LIST)
         pointSizeList.add(pointSize);
      
      Integer[] pointSizeArray = new Integer[pointSizeList.size()];
      pointSizeList.toArray(pointSizeArray);
      
      return pointSizeArray;
   }
}
