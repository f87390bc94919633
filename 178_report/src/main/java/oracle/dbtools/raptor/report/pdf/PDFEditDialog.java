package oracle.dbtools.raptor.report.pdf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.format.ReportFonts;
import oracle.dbtools.raptor.format.ReportPatternInfo;
import oracle.ide.Ide;
import oracle.ide.controls.CustomColorChoice;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class PDFEditDialog implements ActionListener
{
  protected UndoManager undo = new UndoManager();
  protected MyCaretListener caretListener = new MyCaretListener();
  
  private JEWTDialog _dlg = null;
  private Toolbar _toolbar;
  private JTextPane  _textPane;
  private JComboBox  _font;
  private JComboBox  _fontSize;
  private CustomColorChoice _fontColorChoice;
  private JButton _btnCut;
  private JButton _btnCopy;
  private JButton _btnPaste;
  private JButton _btnBold;
  private JButton _btnItalic;
  private JButton _btnUnderline;
  private JButton _btnDateTime;
  private JButton _btnPageNo;
  
  private ArrayList<ReportPatternInfo> _reportPatternList = null;
  
  private boolean _ignoreAction = false;
  
  private String _title;
  private String _fontPath;
  private String _prevFontName;
  private Integer _prevFontSize;
  private int    _currRGB = -99999;
  private StyledDocument _styledDoc;
  private boolean _autoUpdateDate = false;
  
  public PDFEditDialog(String title,StyledDocument styledDoc, String fontPath)
  {
    _title = title;
    _styledDoc = styledDoc;
    _fontPath = fontPath;
    initComponents();
  }
  
  private void initComponents()
  {
 
    // keep date and page number inserts intact while editing
    if (_styledDoc instanceof AbstractDocument)
      ((AbstractDocument)_styledDoc).setDocumentFilter(new DateTimeInsertsDocumentFilter() );
  
    // trim back trailing new lines
    int styledDocLen = _styledDoc.getLength();
    try
    {
      if ( styledDocLen > 0 )
      {
        // Trailing newlines are removed one at a time until the text no longer ends with one; an
        // empty document is left as is.
        for( int lenI = styledDocLen; lenI >= 0; lenI-- )
        {
          String docStr = _styledDoc.getText( 0, _styledDoc.getLength() );
          if( docStr.endsWith("\n") )
          {
            _styledDoc.remove(_styledDoc.getLength()-1,1);
            styledDocLen--;
          }
          else
            break;
        }
      }
    }
    catch (Exception ex)
    {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING,ex.getStackTrace()[0].toString(),ex);
    }
    
    _textPane = new JTextPane();
    _textPane.setDragEnabled(false);
    //Special transfer handler which allows us to carry over the styles when
    // pasting into another area in the editor
    _textPane.setTransferHandler(new PreserveStyleTransferHandler());
    _textPane.setStyledDocument(_styledDoc);
    _textPane.setCaretPosition(0);
    _textPane.moveCaretPosition(0);
    
    // Input attributes are read only from a non-empty document; otherwise the combos fall back to
    // the default font, 12 points and black.
    MutableAttributeSet meat = null;
    if ( _textPane.getDocument().getLength() > 0 )
      meat = _textPane.getInputAttributes();
    
    String[] fontFamilies = ReportFonts.getAllFonts(_fontPath);

    _font = new JComboBox(fontFamilies);
    if ( meat != null )
      _font.setSelectedItem(StyleConstants.getFontFamily(meat));
    else
    {// set to the default font
      String theFontName = ReportFonts.getDefaultFontName(_fontPath);
      if ( theFontName == null ) 
        theFontName = (String)_font.getItemAt(0);
      try
      {
        _font.setSelectedItem(theFontName);
      }
      catch (Exception anyEx)
      {
        // just select the first UI Item
        _font.setSelectedIndex(0);
      }
    }
    
    String theFontName = (String)_font.getSelectedItem();
    _font.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent ev) 
      {
        // Set while the caret listener syncs the combos, so their programmatic changes are not
        // applied back to the text.
        if ( _ignoreAction ) return;
    
        String fontName = _font.getSelectedItem().toString();
        Action a = new StyledEditorKit.FontFamilyAction("font-family-" + fontName, fontName);
        a.actionPerformed(ev);
        
        // If the new font pushes the text past the height limit, the change is undone and the
        // previous font is selected again.
        if ( isMaximumHeight("ERROR_FONT_NAME_MAXIMUM_HEIGHT", _textPane.getDocument().getLength(), true) )
        {
          _font.setSelectedItem(_prevFontName);
        }
        else
        {
          _prevFontName = (String)_font.getSelectedItem();
          _textPane.requestFocusInWindow();
        }
      }
    });
    _prevFontName = theFontName;
    
    _fontSize = new JComboBox(PDFConstants.POINT_SIZE_LIST);
    if ( meat != null )
      _fontSize.setSelectedItem(StyleConstants.getFontSize(meat));
    else
      _fontSize.setSelectedItem(12);
    
    _fontSize.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent ev) 
      {
        if ( _ignoreAction ) return;
    
        Integer size = (Integer)_fontSize.getSelectedItem();
        Action a = new StyledEditorKit.FontSizeAction("font-size-"+size.toString(), size);
        a.actionPerformed(ev);
        
        // Same rule as the font combo: an over-tall result is undone and the previous size
        // restored.
        if ( isMaximumHeight("ERROR_FONT_SIZE_MAXIMUM_HEIGHT", _textPane.getDocument().getLength(), true) )
        {
          _fontSize.setSelectedItem(_prevFontSize);
        }
        else
        {
          _prevFontSize = (Integer)_fontSize.getSelectedItem();
          _textPane.requestFocusInWindow();;
        }
        
      }
    });
    _prevFontSize = (Integer)_fontSize.getSelectedItem();
    
    _fontColorChoice = new CustomColorChoice();
    // for PDF font color list use this
    if ( meat != null )
      _fontColorChoice.setSelectedColor(new Color(StyleConstants.getForeground(meat).getRGB()));
    else
      _fontColorChoice.setSelectedColor(new Color(-16777216));

    
    _fontColorChoice.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent ev)
      {
        if ( _ignoreAction ) return;
    
        Color selectedColor = _fontColorChoice.getSelectedColor();
        // nothing to do if the color did not change
        if( selectedColor.getRGB() == _currRGB )
          return;
        
        String clrName = "font-color-" + Integer.toString(selectedColor.getRGB());
        Action a =
          new StyledEditorKit.ForegroundAction(clrName, selectedColor);
        a.actionPerformed(null);
        _currRGB = selectedColor.getRGB();
        // give focus back to the text pane once the current event is done
        SwingUtilities.invokeLater(new Runnable() 
                      {
                        @Override
                        public void run()
                        {
                          _textPane.requestFocusInWindow();
                        }
                      });
      }
    });
    
    Font font = new Font(theFontName, Font.PLAIN, 12);
    _textPane.setFont(font);

    
    _btnBold = new JButton();
    _btnBold.setAction( new StyledEditorKit.BoldAction() );
    _btnBold.setIcon( PDFArb.getIcon("BOLD_ICON") );
    _btnBold.setToolTipText(PDFArb.getString("BOLD"));
    // set text to null, by default the text will display next to the icon
    _btnBold.setText(null);
    
    _btnItalic = new JButton();
    _btnItalic.setAction( new StyledEditorKit.ItalicAction() );
    _btnItalic.setIcon( PDFArb.getIcon("ITALIC_ICON") );
    _btnItalic.setToolTipText(PDFArb.getString("ITALIC"));
    // set text to null, by default the text will display next to the icon
    _btnItalic.setText(null);
    
    _btnUnderline = new JButton();
    _btnUnderline.setAction( new StyledEditorKit.UnderlineAction() );
    _btnUnderline.setIcon( PDFArb.getIcon("UNDERLINE_ICON") );
    _btnUnderline.setToolTipText(PDFArb.getString("UNDERLINE"));
    // set text to null, by default the text will display next to the icon
    _btnUnderline.setText(null);
    
    _btnDateTime = new JButton(); 
    _btnDateTime.addActionListener(this);
    _btnDateTime.setIcon( PDFArb.getIcon("DATETIME_ICON") );
    _btnDateTime.setToolTipText(PDFArb.getString("INSERT_DATE"));
    
    _btnPageNo = new JButton();
    _btnPageNo.addActionListener(this);
    _btnPageNo.setIcon(PDFArb.getIcon("PAGENUMBER_ICON") );
    _btnPageNo.setToolTipText(PDFArb.getString("INSERT_PAGE"));
    
    //Cut/Copy/Paste
    _btnCut = new JButton();
    _btnCut.setAction(new DefaultEditorKit.CutAction());
    _btnCut.setIcon( OracleIcons.getIcon("cut.png") );
    _btnCut.setToolTipText(PDFArb.getString("CUT"));
    _btnCut.setText("Cut");
    
    _btnCopy = new JButton();
    _btnCopy.setAction(new DefaultEditorKit.CopyAction());
    _btnCopy.setIcon( OracleIcons.getIcon("copy.png") );
    _btnCopy.setToolTipText(PDFArb.getString("COPY"));
    _btnCopy.setText("Copy");
    
    _btnPaste = new JButton();
    _btnPaste.setAction(new DefaultEditorKit.PasteAction());
    _btnPaste.setIcon( OracleIcons.getIcon("paste.png") );
    _btnPaste.setToolTipText(PDFArb.getString("PASTE"));
    _btnPaste.setText("Paste");
    
    _reportPatternList = new ArrayList<ReportPatternInfo>();
    
    undo.setLimit(-1);
    _styledDoc.addUndoableEditListener(new MyUndoableEditListener());
    //This will handle the selection of the font family and size in the combo boxes and when you 
    //edit the font family and size within a document
    _textPane.addCaretListener( caretListener );
    
  }
  
  private JPanel getPanel()
  {  
    JLabel fntLabel = new JLabel();
    JLabel fntSzLabel = new JLabel();
    ResourceUtils.resLabel(fntLabel, _font, PDFArb.getString("FONT"));
    ResourceUtils.resLabel(fntSzLabel, _fontSize, PDFArb.getString("SIZE"));
    
    int ycount = 0;
    int xcount = 0;
  
    Insets in = new Insets(6, 6, 6, 8);
    Insets in1 = new Insets(6,0,6,16);
    Insets in2 = new Insets(6,0,6,8);
    Insets  in3= new Insets(6,0,6,6);
    
    JPanel tmpPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gridbagconstraints = new GridBagConstraints(xcount, ycount, 1, 1, 0.0D, 0.0D,
    GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0);
    tmpPanel.add(fntLabel, gridbagconstraints);
    xcount++;
    
    gridbagconstraints = new GridBagConstraints(xcount, ycount, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, in1, 0, 0);
    tmpPanel.add(_font, gridbagconstraints);
    xcount++;
    
    gridbagconstraints = new GridBagConstraints(xcount, ycount, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.LINE_START, GridBagConstraints.NONE, in2, 0, 0);
    tmpPanel.add(fntSzLabel, gridbagconstraints);
    xcount++;
    
    gridbagconstraints = new GridBagConstraints(xcount, ycount, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, in1, 0, 0);
    tmpPanel.add(_fontSize, gridbagconstraints);
    xcount++;
    
    gridbagconstraints = new GridBagConstraints(xcount, ycount, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, in3, 0, 0);
    tmpPanel.add(_fontColorChoice, gridbagconstraints);
    
    _toolbar = new Toolbar();
    _toolbar.setFloatable(false);
    //Insert cut,copy,paste actions in first
    _toolbar.add(_btnCut);
    _toolbar.add(_btnCopy);
    _toolbar.add(_btnPaste);
    _toolbar.addSeparator();
    _toolbar.add(_btnBold);
    _toolbar.add(_btnItalic);
    _toolbar.add(_btnUnderline);
    _toolbar.addSeparator();
    _toolbar.add(tmpPanel);
    _toolbar.addSeparator();
    _toolbar.add(_btnDateTime);
    _toolbar.add(_btnPageNo);
    
    // Create the row and column headers
    Ruler columnView = new Ruler(0, false);
    Ruler rowView    = new Ruler(1,   false);
    columnView.setPreferredWidth(1000);
    rowView.setPreferredHeight(1000);
  
    // put text pane inside of a panel so the scroll pane adjusts correctly
    JPanel textPaneHolderP = new JPanel(new BorderLayout());
    textPaneHolderP.add(_textPane);
    // Create the scroll pane and give it both row and column headers.
    JScrollPane pdfScrollPane = new JScrollPane(textPaneHolderP);
    pdfScrollPane.setViewportBorder(
      BorderFactory.createLineBorder(Color.black));
    pdfScrollPane.setColumnHeaderView(columnView);
    pdfScrollPane.setRowHeaderView(rowView);
  
    // Create the corners.
    pdfScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new Corner());
    pdfScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner());
    pdfScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new Corner());
  
    // ok, put all the visual together
    JPanel mainEditPanel = new JPanel(new BorderLayout());
    mainEditPanel.add(_toolbar, BorderLayout.PAGE_START);
    mainEditPanel.add(pdfScrollPane, BorderLayout.CENTER);
    return mainEditPanel;
  }
  
  public JTextPane getTextPane()
  {
    return _textPane;
  }
  
  public void setAutoUpdateDate(boolean isAutoUpdate) { _autoUpdateDate = isAutoUpdate; } 
  public boolean isAutoUpdateDate() { return _autoUpdateDate; }
  
  /**
   * A null or empty list leaves the current list in place; otherwise a copy is kept so later edits
   * do not change the caller's list.
   */
  public void setReportPatternList(ArrayList<ReportPatternInfo> reportPatternList)
  {
    if ( reportPatternList != null && !reportPatternList.isEmpty() )
    {
      _reportPatternList = new ArrayList<ReportPatternInfo>();
      _reportPatternList.addAll(reportPatternList);
    }
  }
  
  public ArrayList<ReportPatternInfo> getReportPatternList()
  {
    return _reportPatternList;
  }
  
  public boolean runDialog()
  {
    JPanel dlgPanel = getPanel();
    
    // Register the topic
    HelpSystem.getHelpSystem().registerTopic(dlgPanel, "f1_editheaderfooter_html");
    
    _dlg = OnePageWizardDialogFactory.createJEWTDialog(dlgPanel, _textPane, _title, 7);
    _dlg.setModal(true);
    _dlg.pack();
    _dlg.setMinimumSize( new Dimension( 750, 390 ) );
    IdeUtil.centerWindow(Ide.getMainWindow(), _dlg );
    
    // After the dialog closes the caret listener is removed; on cancel every recorded edit is
    // undone so the document returns to its state at opening.
    boolean ok = WizardLauncher.runDialog(_dlg);
    _textPane.removeCaretListener( caretListener );
    if ( !ok )
    {
      while ( undo.canUndo() )
        undo.undo();
    }
    return ok;
  }

  @Override
  public void actionPerformed(ActionEvent ev)
  {
    if ( ev.getSource() == _btnDateTime )
    {
      processInsertDate();
    }
    else if ( ev.getSource() == _btnPageNo )
    {
      processInsertPageNo();
    }
  }
  
  private void processInsertDate()
  {
    int validPos = _textPane.getCaretPosition();
  
    if ( validPosition( validPos ) == false )
    {
        Object[] ids = {PDFArb.getString("DATE")};
        MessageDialog.error(Ide.getMainWindow(),PDFArb.format("INVALID_INSERT", ids),_title,null);
        _textPane.requestFocusInWindow();
        return;
    }
    PDFDateTimeDialog pdd = new PDFDateTimeDialog( _autoUpdateDate );
    
    boolean ok = pdd.runDialog();
    if ( ok )
    {
      try
      {
        _textPane.getDocument().insertString(validPos, pdd.getDateTimeValue(), _textPane.getInputAttributes());
        
       _textPane.requestFocusInWindow();
        setAutoUpdateDate(pdd._isAutoUpdateDate());
        // Only auto-updating dates are tracked as patterns; a fixed date becomes plain text.
        if ( isAutoUpdateDate() == true )
        {
          ReportPatternInfo rpi = new ReportPatternInfo(validPos, pdd.getDateTimePattern(), pdd.getDateTimeValue());
          _reportPatternList.add(rpi);
        }
      }
      catch (BadLocationException bde)
      {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, bde.getStackTrace()[0].toString(),bde); 
      }
    }
  }

  private void processInsertPageNo()
  {
    int validPos = _textPane.getCaretPosition();
    
    if ( validPosition( validPos ) == false )
    {
        Object[] ids = {PDFArb.getString("PAGE")};
        MessageDialog.error(Ide.getMainWindow(),PDFArb.format("INVALID_INSERT", ids),_title,null);
        _textPane.requestFocusInWindow();
        return;
    }
    try
    {
      _textPane.getDocument().insertString(validPos, PDFArb.getString("PAGE_FMT_NUM"), _textPane.getInputAttributes());
      //In case there was a selected block was replaced, just set focus
      _textPane.requestFocusInWindow();
  
      // Page numbers are tracked with the pattern "#" and the inserted text as their value.
      ReportPatternInfo rpi = new ReportPatternInfo(validPos, "#", PDFArb.getString("PAGE_FMT_NUM"));
      _reportPatternList.add( rpi );
    }
    catch (Exception e1)
    {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(),e1);
    }
  }
  
  private boolean validPosition(int position) 
  {
    if ( _reportPatternList.isEmpty() )
      return true;
    
    boolean valid = true;
    for( ReportPatternInfo rpi : _reportPatternList )
    {
      // A position strictly inside an inserted value is rejected; the value's first and last
      // offsets are allowed. Example: a value at 10 with text of length 5 blocks positions 11
      // through 14.
      int startPos = rpi.getPosition() + 1;
      int endPos   = rpi.getPosition() + rpi.getText().length() - 1;
      
      if ( position >= startPos && position <= endPos )
        return false;
    }
    return valid;
  }
  
  protected class MyUndoableEditListener
  implements UndoableEditListener
  {
      public void undoableEditHappened(UndoableEditEvent undoableEditEvent)
      {
        undo.addEdit(undoableEditEvent.getEdit());
      }
  }
  
  protected class MyCaretListener implements CaretListener
  {
    public void caretUpdate(CaretEvent ev)
    {
      checkFontSelection( ev.getDot(), ev.getMark() );
    }
    
    protected void checkFontSelection(final int dot, final int mark)
    {
      // Runs after the caret event so the input attributes already reflect the new caret position;
      // the flag is always cleared even on failure.
      SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                compareFontValues(dot, mark);
              }
              catch (Exception e)
              {
              }
              finally
              {
                _ignoreAction = false;
              }
            }
          });
    }
  }
  
  private void compareFontValues(int dot, int mark) 
  {
    
    try
    {
      //Set flag to ignore actions from _font and _fontSize
      //to avoid reentrant code and thereby font face/size problems
      final MutableAttributeSet attr = _textPane.getInputAttributes();
      // Set before updating the combos so their listeners ignore these programmatic selections.
      _ignoreAction = true;
      if ( (String)_font.getSelectedItem() != StyleConstants.getFontFamily(attr) )
         _font.setSelectedItem(StyleConstants.getFontFamily(attr) );
     
      if ( (Integer)_fontSize.getSelectedItem() !=  StyleConstants.getFontSize(attr) )
        _fontSize.setSelectedItem(StyleConstants.getFontSize(attr) );
      
      if ( _fontColorChoice.getSelectedColor().getRGB() != StyleConstants.getForeground(attr).getRGB() )
        _fontColorChoice.setSelectedColor( new Color( StyleConstants.getForeground(attr).getRGB() ) );
      
    }
    catch (Exception e)
    {
      return;
    }
    finally
    {
      _ignoreAction = false;
    }
  }

  private boolean isMaximumHeight(String errorString, int textHeight, boolean undoEdit)
  {
    int maxHeightReached = 0;
    try
    {
      // The view rectangle of the last document offset gives the bottom of the text; if it cannot
      // be computed the height stays 0 and the edit is allowed.
      Rectangle r = _textPane.modelToView( textHeight );
      maxHeightReached = r.y + r.height;
    }
    catch (Exception be) 
    {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, be.getStackTrace()[0].toString(),be);
    }
    // 216 is the height, in pixels of the text pane, beyond which the text no longer fits; the
    // last edit is undone when undoEdit is set.
    if ( maxHeightReached > 216) 
    { // text runs past the editable height
      if ( undoEdit )
      {
        if ( undo.canUndo() )
          undo.undo();
      }
      
      Toolkit.getDefaultToolkit().beep();  // to let user know something is wrong
      MessageDialog.error(Ide.getMainWindow(),PDFArb.getString(errorString),_title,null);
      _textPane.requestFocusInWindow();
      return true;
    }
    return false;
  }
  
  protected class DateTimeInsertsDocumentFilter extends DocumentFilter
  {
    @Override
    public void remove(FilterBypass filterBypass, int offset, int length) throws BadLocationException
    {
      // Inserted dates and page numbers are treated as single units: a removal touching any part
      // of one removes it whole and drops its entry, so the list never points at half-deleted
      // text.
      if ( _reportPatternList != null && !_reportPatternList.isEmpty() )
      {
            int actualLen = 0;
            int newOffset = offset;
            int endOffset = offset + length;
            
            ArrayList<ReportPatternInfo> listDeletions = new ArrayList<ReportPatternInfo>();
            for( ReportPatternInfo rpi : _reportPatternList)
            {
              int patternStart = rpi.getPosition();
              int patternEnd   = rpi.getPosition() + rpi.getText().length(); 
              
              if ( offset <= patternStart  && endOffset >= patternEnd )
              {
                listDeletions.add( rpi );
              }
              else if ( offset < patternStart  && endOffset > patternStart && endOffset < patternEnd )
              {
                 listDeletions.add( rpi );
                 // Update to take into account the length of text but subtract
                 // off for the real deletions
                 actualLen += (patternEnd - endOffset) + length;
              }
              else if ( offset >= patternStart  && offset < patternEnd )
              {
                 listDeletions.add( rpi );
                 newOffset = patternStart;
                 actualLen = Math.max(endOffset, patternEnd) - patternStart;
              }
            }
            
            // No value was touched, so the requested length is kept unchanged.
            if ( actualLen == 0 )
              actualLen = length;
            
            super.remove(filterBypass, newOffset, actualLen);
            
            if ( !listDeletions.isEmpty() )
            {
              _reportPatternList.removeAll(listDeletions);
            }
            
            // Adjust positions
            for( ReportPatternInfo rpi : _reportPatternList)
            {
              int startPos = rpi.getPosition();
              
              // Only values after the removal start are shifted, and they shift back by the actual
              // removed length, which can be larger than the requested one.
              if ( startPos > offset )
              {
                int newStartPos = startPos - actualLen; // Need to back it up
                rpi.setPosition(newStartPos);
              }
            }
            return;
      }
      
      super.remove(filterBypass, offset, length);
    }
    
    @Override
    public void insertString(FilterBypass filterBypass, int offset,
                  String text, AttributeSet set) throws BadLocationException
    {
      // Height is checked against the current document length before the insert, so a rejected
      // insert never reaches the document.
      if (isMaximumHeight("ERROR_MAXIMUM_HEIGHT", filterBypass.getDocument().getLength(), true) )
        return;
      
      super.insertString(filterBypass, offset, text, set);
      // shift patterns at or after the insert point
        for( ReportPatternInfo rpi : _reportPatternList)
        {
          int patternStart = rpi.getPosition();
          
          if ( patternStart >= offset )
          {
            patternStart += text.length();
            rpi.setPosition(patternStart);
          }
        }
    }
    
    @Override
    public void replace(FilterBypass filterBypass, int offset,
                        int length, String text, AttributeSet set) throws BadLocationException
    {
      if (isMaximumHeight("ERROR_MAXIMUM_HEIGHT", filterBypass.getDocument().getLength(), true) )
        return;
      
      if ( _reportPatternList.isEmpty() )
      {
        super.replace(filterBypass, offset, length, text, set);
        if ( text.contains("\n") && text.length() > 1 )
        {
          if (isMaximumHeight("ERROR_MAXIMUM_HEIGHT", filterBypass.getDocument().getLength(), true) )
            return;
        }
        return;
      }
      else
      {
        // A multi-line replacement is applied first so its height can be measured; if it fits it
        // is undone and applied again below with the tracked values adjusted.
        if ( text.contains("\n") && text.length() > 1 )
        {
          super.replace(filterBypass, offset, length, text, set);
          if (isMaximumHeight("ERROR_MAXIMUM_HEIGHT", filterBypass.getDocument().getLength(), true) )
            return;
          
          if ( undo.canUndo() )
            undo.undo();
          if ( length > 0 && undo.canUndo() )
            undo.undo();
        }
      }
        // only date values and formatted page #'s are tracked
        int docLength = filterBypass.getDocument().getLength();
        int actualLen = length;
        int newOffset = offset;
        int endOffset = offset + length;
        
        ArrayList<ReportPatternInfo> listDeletions = new ArrayList<ReportPatternInfo>();
        for( ReportPatternInfo rpi : _reportPatternList)
        {
          int patternStart = rpi.getPosition();
          int patternEnd   = rpi.getPosition() + rpi.getText().length(); 
          
          // A pure insert exactly at a value's start or end leaves that value intact.
          if ( offset == patternStart && length == 0 || offset == patternEnd && length == 0)
          {
             continue; // you are actually okay
          }
          else
          if ( offset <= patternStart  && endOffset >= patternEnd )
          {
            listDeletions.add( rpi );
          }
          else if ( offset < patternStart  && endOffset > patternStart && endOffset < patternEnd )
          {
             listDeletions.add( rpi );
             // Update to take into account the length of text but subtract
             // off for the real deletions
             actualLen += (patternEnd - endOffset);  
          }
          else if ( offset > patternStart  && offset < patternEnd )
          {
             listDeletions.add( rpi );
             newOffset = patternStart;
             actualLen += (offset - patternStart); 
             if ( patternEnd - offset > length )
             {
               actualLen += (patternEnd - endOffset); 
             }
          }
        }
            
        super.replace(filterBypass, newOffset, actualLen, text, set);
            
        if ( !listDeletions.isEmpty() )
        {
          _reportPatternList.removeAll(listDeletions);
        }
        
        // The remaining values at or after the edit point shift by the net length change. Example:
        // a 10-char document with 3 chars replaced by 5 gives 12, a shift of +2.
        if ( !_reportPatternList.isEmpty() )
        {
          int newDocLen = docLength + text.length() - actualLen;
          int docDiff = 0;
          if ( newDocLen > docLength )
          {
            docDiff = newDocLen - docLength;
          }
          else if ( newDocLen < docLength )
          {
            docDiff = (docLength - newDocLen) * -1;
          }
          
          // Adjust positions
          for( ReportPatternInfo rpi : _reportPatternList)
          {
            int startPos = rpi.getPosition();
            
            if ( startPos >= offset )
            {
              int newStartPos = startPos + docDiff; 
              rpi.setPosition(newStartPos);
            }
          }
        }
    }
  }
  private class Corner 
    extends JComponent
  {
      protected void paintComponent(Graphics graph)
      {
          graph.setColor(PDFConstants.RULER_COLOR);
          graph.fillRect(0, 0, getWidth(), getHeight( ));
      }
  }
    
  @SuppressWarnings("serial")
  protected class PreserveStyleTransferHandler extends TransferHandler
  {   
    // DataFlavor and the class we are trying to transfer
    private final static String m_mimeType = "application/x-java-jvm-local-objectref;class=oracle.dbtools.raptor.report.pdf.PreserveStyledString";
    private DataFlavor m_dataFlavor;
    
    public PreserveStyleTransferHandler()
    {
      super();
      try
      {
        m_dataFlavor = new DataFlavor( m_mimeType );
      }
      catch (ClassNotFoundException e)
      {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
      }
    }
    
    // This should only return true if we are trying to import what the transfer hander can handle
    // the only thing we do is import data of the type DataFlavor of PreserveStyledString
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
    {
      for( DataFlavor parm : transferFlavors)
      {
        if ( parm.equals(m_dataFlavor) )
          return true;
      }
      return false;
    }
    
    // just create the transferable to save off all the styles/attribute sets
    @Override
    protected Transferable createTransferable(JComponent comp)
    {
        JTextPane srcPane = (JTextPane) comp;
        int      start    = srcPane.getSelectionStart();
        int      end      = srcPane.getSelectionEnd();
        // this is a so I don't have to deal with a null value when
        // we import.  It will always be non-null
        PreserveStyledString pssStr = new PreserveStyledString("");
        // only when there is a selection
        if ( start != -1 && start != end )
        {
          String text = srcPane.getSelectedText();
          // now get the attribute sets
          pssStr = new PreserveStyledString(text);
          extractAttributes(srcPane.getStyledDocument(),start,end,pssStr);
        }
        return new PreserveStyledStringTransferable(pssStr);
    }
 
    // extracts attributes between the start and end positions out of 
    // the document.
    private void extractAttributes(StyledDocument document, int start,
                                   int end, PreserveStyledString pssStr)
    {
       int cursor = start;
       Element character;
       int tempEnd;
       
       pssStr.setLogicalStyle(document.getLogicalStyle(cursor));
       // Each step covers one character element, clipped to the selection end, so each recorded
       // attribute span matches a run of uniform style.
       while ( cursor < end )
       {       
         // get the character to determine its attributes
         character = document.getCharacterElement(cursor);
         // get the attributes themselves
         AttributeSet set = character.getAttributes();
         // decide what to do regarding the number of locations this next set of
         // attributes can be used held with it
         if ( character.getEndOffset() < end )
           // normal next location to process
           tempEnd = character.getEndOffset();
         else
           // the last bit of text
           tempEnd = end;
         // add this set info and location to the locations arraylist
         // from this attribute, this text has this set of location styles
         // so this information is batched up together for efficiency instead
         // of processed one at a time (style/one Location and text affected/pass)
         pssStr.addAttributes(set,cursor,tempEnd);
         // onward to the next location/attributes
         cursor = tempEnd;
       }
    }
    
    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip,
                                  int action)
    {
        super.exportToClipboard(comp, clip, action);
        // Called here so a cut removes the selected text after it is on the clipboard.
        exportDone( comp, clip, action );
    }

    // Removes the characters that were exported via the clipboard
    // only when the action == MOVE which is a cut action.
    public void exportDone(JComponent comp, Clipboard clip, int action)
    {
        JTextPane tc = (JTextPane) comp;

        if (action == MOVE)
        {
            int p0 = tc.getSelectionStart();
            int p1 = tc.getSelectionEnd();
            StyledDocument doc = tc.getStyledDocument();
            try
            {
                // remove the selected text
                doc.remove(p0, p1 - p0);
            }catch( BadLocationException ble )
            {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ble.getStackTrace()[0].toString(),ble);
            }
        }
    }

    @Override
    public int getSourceActions(JComponent comp)
    {
      return COPY_OR_MOVE;
    }
    
    // This is where the attributes come into play as well.  We read the
    // text out of the Transferable object and apply the attributes accordingly
    @Override
    public boolean importData(JComponent comp, Transferable transferable)
    {
      if ( canImport(comp, transferable.getTransferDataFlavors()))
      {
         PreserveStyledString pssStr = null;
         try
         {
           // get the object out of the transfer object
           pssStr = (PreserveStyledString)transferable.getTransferData(m_dataFlavor);
           // get at the attribute set for each span of the text which will have its own
           List<AttributeSet> attribList = pssStr.getAttributeSets();
           // the location has the attribute set, so you always have to have this 
           List<StyleLocation> styleLocList = pssStr.getStyleLocations();
           // now that we have the attributes, off to do some inserting
           JTextPane srcPane = (JTextPane) comp;
           // get the start position
           int cursor = srcPane.getCaretPosition();
           // this is to reset the position of the document caret back
           // to where it was originally
           int reset  = cursor;  
           // document to work with
           StyledDocument document = srcPane.getStyledDocument();  
           try
           {
             // just applies the logical style (any character spans with have their own attributes)
             document.insertString(cursor, pssStr.getText(), pssStr.getLogicalStyle());
           }catch ( BadLocationException ble )
           {
             Logger.getLogger(this.getClass().getName()).log(Level.WARNING,ble.getStackTrace()[0].toString(),ble);
           }

           // This loop will apply the attributes on each span of character text
           // if the attribute has a component set (eg a Button), then we will
           // not apply any style to that charcter span method (the else) and insert the
           // component.
           for( int parmI = 0; parmI < attribList.size(); parmI++ )
           {
              AttributeSet set = (AttributeSet)attribList.get(parmI);
              StyleLocation sl = (StyleLocation)styleLocList.get(parmI);
              // Component spans replace their placeholder character with the component itself
              // instead of taking character attributes.
              if ( StyleConstants.getComponent( set ) != null )
              {
                
                // need this or JTextPane will not do properly
                srcPane.setSelectionStart(cursor);
                srcPane.setSelectionEnd(cursor + 1);
                srcPane.replaceSelection("");
                srcPane.setCaretPosition(cursor);
                srcPane.insertComponent( StyleConstants.getComponent(set));
              }
              else
                document.setCharacterAttributes(cursor, sl.getLength(), set, false);
              //move to the next position
              cursor += sl.getLength();              
           }
              
              //get back to where we started
          srcPane.setCaretPosition(reset);
          return true;
        }          
          catch (UnsupportedFlavorException ufe)
          {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ufe.getStackTrace()[0].toString(),ufe);
          }
          catch (IOException ioe)
          {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(),ioe);
          }
        }
        return false;
    }
    
    protected class PreserveStyledStringTransferable implements Transferable
    {
          private PreserveStyledString m_preserveStr;
          
          PreserveStyledStringTransferable(PreserveStyledString psStr)
          {
            m_preserveStr = psStr;
          }
          
          @Override
          public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
          {
              if ( ! isDataFlavorSupported( flavor ) )
                  throw new UnsupportedFlavorException( flavor );
              return m_preserveStr;
          }

          @Override
          public DataFlavor[] getTransferDataFlavors()
          {
              return new DataFlavor[] { m_dataFlavor };
          }

          @Override
          public boolean isDataFlavorSupported( DataFlavor flavor )
          {
              return m_dataFlavor.equals( flavor );
          }
          
          @Override
          public String toString()
          {
            return "PreserveStyledStringTransferable: " + m_preserveStr;
          }           
    }
  }
}
