/*
 * Holds the settings a report generator reads when laying out output: body, header-row and
 * footer-row fonts, int color values, table borders, shading, padding and alignment, page margins,
 * orientation, paper size and output flags. The constructor sets every default, and most accessors
 * simply store or return a field. The four print margins and the orientation start at -1 and are
 * filled in lazily by their getters. The getters read the IDE print manager's page format, or fall
 * back to a fixed value when the IDE is headless or has no print manager, and cache the result in
 * the field. Passing -1 to one of those setters makes the next get look the value up again.
 */
package oracle.dbtools.raptor.format;

import java.util.ArrayList;

import oracle.ide.ProductInformation;
import oracle.ide.Version;
import oracle.ide.print.PrintManager;
import oracle.ide.util.IdeUtil;

/**
 * This class holds the formatting options used when generating reports
 */
public class ReportFormatOptions {
    // The character(#) that needs to be replaced by the page number in the header/footer.
    public static final String PAGE_PATTERN = "#";
    /**
     * Font name the constructor assigns to the body, header-row and footer-row fonts alike, so
     * changing it changes all three defaults.
     */
    public static final String DEFAULT_FONT_NAME = "Times New Roman";
    public static final String LINUX_DEFAULT_FONT_NAME = "Courier";
    /**
     * Color fields in this class hold int values of the same form as these two constants; the
     * constructor uses black for text and borders and white for every shading field.
     */
    public static final int BLACK_COLOR = 0xFF000000;
    public static final int WHITE_COLOR = 0xFFFFFFFF;

    public enum FONT_STYLE {NORMAL, BOLD, ITALIC, BOLDITALIC}
    ;
    public enum HORIZONTAL_ALIGNMENT {LEFT, CENTER, RIGHT}
    ;
    public enum VERTICAL_ALIGNMENT {TOP, MIDDLE, BOTTOM}
    ;
    /**
     * Controls on which pages column labels are repeated; _columnHeadings defaults to FIRST_PAGE
     * and _columnFootings to NONE.
     */
    public enum COLUMN_LABELING {NONE, ALL_PAGES, FIRST_PAGE}
    ;
    public enum PAGE_ORIENTATION {PORTRAIT, LANDSCAPE}
    ;
    public enum MARGINS {TOP, BOTTOM, LEFT, RIGHT}
    ;
    /**
     * Only two sizes are offered; the constructor picks LETTER.
     */
    public enum PAPER_SIZE {LETTER, LEGAL}
    ;
    
    /**
     * Header and footer text are kept apart from the _insertHeader/_insertFooter flags, so setting
     * the text alone does not switch insertion on.
     */
    private String _header;
    private String _footer;
    /**
     * The constructor leaves both pattern lists null, so callers must handle null until a list is
     * set.
     */
    private ArrayList<ReportPatternInfo> _headerPatternList;
    private ArrayList<ReportPatternInfo> _footerPatternList;
    private boolean _insertHeader;
    private boolean _insertFooter;
    /**
     * _font and _fontSize both default to 0, and no method in this class reads meaning into either
     * value.
     */
    private int _font;
    private int _fontSize;
    private int _fontColor;
    private String _fontName;
    private FONT_STYLE _fontStyle;

    /**
     * Settings for the column heading row, kept apart from the body font so the two can differ in
     * size, color, face and style.
     */
    private int _headerFontSize;
    private int _headerFontColor;
    private int _headerRowShading;
    private String _headerFontName;
    private FONT_STYLE _headerFontStyle;
    private COLUMN_LABELING _columnHeadings;

    /**
     * Footer-row counterparts of the heading-row settings, with the same defaults except that
     * footings are off.
     */
    private int _footerFontSize;
    private int _footerFontColor;
    private int _footerRowShading;
    private String _footerFontName;
    private FONT_STYLE _footerFontStyle;
    private COLUMN_LABELING _columnFootings;

    /**
     * Table-wide settings; odd/even shading is stored whether or not _useRowShading is on.
     */
    private boolean _useRowShading;
    private boolean _showAllBorders;
    private HORIZONTAL_ALIGNMENT _tableHorizontalAlign;
    private int _spacingBeforeTable;
    private int _spacingAfterTable;
    private int _borderColor;
    private int _oddRowShading;
    private int _evenRowShading;
    private int _columnWidth;

    private int _cellPaddingTop;
    private int _cellPaddingBottom;
    private int _cellPaddingLeft;
    private int _cellPaddingRight;
    private HORIZONTAL_ALIGNMENT _cellHorizontalAlign;
    private VERTICAL_ALIGNMENT _cellVerticalAlign;
    private boolean _wrapText;
    
    // Page margins; -1 means not yet resolved from the print manager
    private float _topMargin;
    /**
     * Values are in whatever units the print manager's page format reports, since the getters copy
     * them from it unchanged.
     */
    private float _bottomMargin;
    private float _rightMargin;
    private float _leftMargin;
    
    // UI Margins
    private float _topMarginUI;
    private float _bottomMarginUI;
    private float _rightMarginUI;
    private float _leftMarginUI;
  
    /**
     * Stored as an int rather than PAGE_ORIENTATION because the getter copies the page format's
     * int orientation directly; -1 means not yet resolved.
     */
    private int  _orientation;
    private boolean _createZipFile;
    private boolean _autoUpdateDate;
    private PAPER_SIZE _paperSize;

    /**
     * Sets every default in one place; spacing around the table is 12, each cell padding is 2 and
     * text wrapping is on, while margins and orientation begin at the -1 sentinel.
     */
    public ReportFormatOptions() {
        _insertHeader = false;
        _insertFooter = false;
        _header = null;
        _footer = null;
        
        _font = 0;
        _fontSize = 0;
        _fontColor = BLACK_COLOR;
        _fontName = DEFAULT_FONT_NAME;
        _fontStyle = FONT_STYLE.NORMAL;

        _headerFontSize = 0; 
        _headerFontColor = BLACK_COLOR;
        _headerRowShading = WHITE_COLOR;
        _headerFontName = DEFAULT_FONT_NAME;
        _headerFontStyle = FONT_STYLE.NORMAL;
        _columnHeadings = COLUMN_LABELING.FIRST_PAGE;

        _footerFontSize = 0;
        _footerFontColor = BLACK_COLOR;
        _footerRowShading = WHITE_COLOR;
        _footerFontName = DEFAULT_FONT_NAME;
        _footerFontStyle = FONT_STYLE.NORMAL;
        _columnFootings = COLUMN_LABELING.NONE;

        _useRowShading = false;
        _showAllBorders = false;
        _tableHorizontalAlign = HORIZONTAL_ALIGNMENT.LEFT;
        _spacingBeforeTable = 12;
        _spacingAfterTable = 12;
        _borderColor = BLACK_COLOR;
        _oddRowShading = WHITE_COLOR;
        _evenRowShading = WHITE_COLOR;
        _columnWidth = 1;

        _cellPaddingTop = 2;
        _cellPaddingBottom = 2;
        _cellPaddingLeft = 2;
        _cellPaddingRight = 2;
        _cellHorizontalAlign = HORIZONTAL_ALIGNMENT.LEFT;
        _cellVerticalAlign = VERTICAL_ALIGNMENT.MIDDLE;
        _wrapText = true;

        // The -1 sentinel defers any print-manager lookup until a margin is first read, so
        // creating the options object never touches printing.
        _topMargin = -1;
        _bottomMargin = -1;
        _rightMargin = -1;
        _leftMargin = -1;
        
        _topMarginUI = -1;
        _bottomMarginUI = -1;
        _rightMarginUI = -1;
        _leftMarginUI = -1;
        _orientation = -1;
        
        _createZipFile = false;
        _autoUpdateDate = false;
        _paperSize = PAPER_SIZE.LETTER; 
    }

    /**
     * The text is stored as given, null included.
     */
    public void setHeader(String header) {
        _header = header;
    }

    public String getHeader() {
        return _header;
    }

    public void setFooter(String footer) {
        _footer = footer;
    }

    public String getFooter() {
        return _footer;
    }

    public void setInsertHeader(boolean flag) {
        _insertHeader = flag;
    }

    public boolean isInsertHeader() {
        return _insertHeader;
    }

    public void setInsertFooter(boolean flag) {
        _insertFooter = flag;
    }

    public boolean isInsertFooter() {
        return _insertFooter;
    }

    /**
     * The list reference is kept, not copied, so later changes the caller makes to that list show
     * up through the getter.
     */
    public void setHeaderPatternList(ArrayList<ReportPatternInfo> patternList) {
        _headerPatternList = patternList;
    }

    public ArrayList<ReportPatternInfo> getHeaderPatternList() {
        return _headerPatternList;
    }

    public void setFooterPatternList(ArrayList<ReportPatternInfo> patternList) {
        _footerPatternList = patternList;
    }

    public ArrayList<ReportPatternInfo> getFooterPatternList() {
        return _footerPatternList;
    }

    /**
     * Independent of _fontName; setting one never updates the other.
     */
    public void setFont(int font) {
        _font = font;
    }

    public int getFont() {
        return _font;
    }

    public void setFontName(String fontName) {
        _fontName = fontName;
    }

    public String getFontName() {
        return _fontName;
    }

    public void setFontStyle(FONT_STYLE fontStyle) {
        _fontStyle = fontStyle;
    }

    public FONT_STYLE getFontStyle() {
        return _fontStyle;
    }

    public void setFontSize(int fontSize) {
        _fontSize = fontSize;
    }

    public int getFontSize() {
        return _fontSize;
    }

    public void setFontColor(int fontColor) {
        _fontColor = fontColor;
    }

    public int getFontColor() {
        return _fontColor;
    }

    public void setHeaderFontName(String headerFontName) {
        _headerFontName = headerFontName;
    }

    public String getHeaderFontName() {
        return _headerFontName;
    }

    public void setHeaderFontSize(int headerFontSize) {
        _headerFontSize = headerFontSize;
    }

    public int getHeaderFontSize() {
        return _headerFontSize;
    }

    public void setHeaderFontColor(int headerFontColor) {
        _headerFontColor = headerFontColor;
    }

    public int getHeaderFontColor() {
        return _headerFontColor;
    }

    public void setHeaderRowShading(int headerRowShading) {
        _headerRowShading = headerRowShading;
    }

    public int getHeaderRowShading() {
        return _headerRowShading;
    }

    public void setHeaderFontStyle(FONT_STYLE headerFontStyle) {
        _headerFontStyle = headerFontStyle;
    }

    public FONT_STYLE getHeaderFontStyle() {
        return _headerFontStyle;
    }

    /**
     * Chooses whether heading labels appear on no page, every page or only the first.
     */
    public void setColumnHeadingsAction(COLUMN_LABELING action) {
        _columnHeadings = action;
    }

    public COLUMN_LABELING getColumnHeadingsAction() {
        return _columnHeadings;
    }

    public void setFooterFontName(String footerFontName) {
        _footerFontName = footerFontName;
    }

    public String getFooterFontName() {
        return _footerFontName;
    }

    public void setFooterFontSize(int footerFontSize) {
        _footerFontSize = footerFontSize;
    }

    public int getFooterFontSize() {
        return _footerFontSize;
    }

    public void setFooterFontColor(int footerFontColor) {
        _footerFontColor = footerFontColor;
    }

    public int getFooterFontColor() {
        return _footerFontColor;
    }

    public void setFooterRowShading(int footerRowShading) {
        _footerRowShading = footerRowShading;
    }

    public int getFooterRowShading() {
        return _footerRowShading;
    }

    public void setFooterFontStyle(FONT_STYLE footerFontStyle) {
        _footerFontStyle = footerFontStyle;
    }

    public FONT_STYLE getFooterFontStyle() {
        return _footerFontStyle;
    }

    /**
     * Footing counterpart of the heading setting; defaults to NONE.
     */
    public void setColumnFootingsAction(COLUMN_LABELING action) {
        _columnFootings = action;
    }

    public COLUMN_LABELING getColumnFootingsAction() {
        return _columnFootings;
    }

    public void setUseRowShading(boolean useRowShading) {
        _useRowShading = useRowShading;
    }

    public boolean isUseRowShading() {
        return _useRowShading;
    }

    public void setShowAllBorders(boolean showAllBorders) {
        _showAllBorders = showAllBorders;
    }

    public boolean isShowAllBorders() {
        return _showAllBorders;
    }

    /**
     * Odd and even shading are separate values, both white by default, so shaded rows look
     * unshaded until at least one is changed.
     */
    public void setOddRowShading(int oddRowShading) {
        _oddRowShading = oddRowShading;
    }

    public int getOddRowShading() {
        return _oddRowShading;
    }

    public void setEvenRowShading(int evenRowShading) {
        _evenRowShading = evenRowShading;
    }

    public int getEvenRowShading() {
        return _evenRowShading;
    }

    public void setBorderColor(int borderColor) {
        _borderColor = borderColor;
    }

    public int getBorderColor() {
        return _borderColor;
    }

    public void setSpacingBeforeTable(int spacingBeforeTable) {
        _spacingBeforeTable = spacingBeforeTable;
    }

    public int getSpacingBeforeTable() {
        return _spacingBeforeTable;
    }

    public void setSpacingAfterTable(int spacingAfterTable) {
        _spacingAfterTable = spacingAfterTable;
    }

    public int getSpacingAfterTable() {
        return _spacingAfterTable;
    }

    public void setTableHorizontalAlignment(HORIZONTAL_ALIGNMENT align) {
        _tableHorizontalAlign = align;
    }

    public HORIZONTAL_ALIGNMENT getTableHorizontalAlignment() {
        return _tableHorizontalAlign;
    }

    /**
     * The parameter is stored as-is; the default set by the constructor is 1.
     */
    public void setColumnWidth(int maxWidth) {
        _columnWidth = maxWidth;
    }

    public int getColumnWidth() {
        return _columnWidth;
    }

    public void setCellPaddingTop(int cellPaddingTop) {
        _cellPaddingTop = cellPaddingTop;
    }

    public int getCellPaddingTop() {
        return _cellPaddingTop;
    }

    public void setCellPaddingBottom(int cellPaddingBottom) {
        _cellPaddingBottom = cellPaddingBottom;
    }

    public int getCellPaddingBottom() {
        return _cellPaddingBottom;
    }

    public void setCellPaddingLeft(int cellPaddingLeft) {
        _cellPaddingLeft = cellPaddingLeft;
    }

    public int getCellPaddingLeft() {
        return _cellPaddingLeft;
    }

    public void setCellPaddingRight(int cellPaddingRight) {
        _cellPaddingRight = cellPaddingRight;
    }

    public int getCellPaddingRight() {
        return _cellPaddingRight;
    }

    public void setCellHorizontalAlignment(HORIZONTAL_ALIGNMENT align) {
        _cellHorizontalAlign = align;
    }

    public HORIZONTAL_ALIGNMENT getCellHorizontalAlignment() {
        return _cellHorizontalAlign;
    }

    public void setCellVerticalAlignment(VERTICAL_ALIGNMENT align) {
        _cellVerticalAlign = align;
    }

    public VERTICAL_ALIGNMENT getCellVerticalAlignment() {
        return _cellVerticalAlign;
    }

    public void setWrapText(boolean wrapText) {
        _wrapText = wrapText;
    }

    public boolean isWrapText() {
        return _wrapText;
    }

    public void setTopMargin(float topMargin) {
        _topMargin = topMargin;
    }

    /**
     * Resolves lazily: the top margin is the page format's imageable Y offset, e.g. an imageable
     * area starting 72 units down gives 72.
     */
    public float getTopMargin() {
        if (_topMargin == -1) {

            // Checked first so that a headless run never asks for the print manager.
            if (!IdeUtil.isHeadless()) {
                PrintManager pm = PrintManager.getPrintManager();
                // Storing the result replaces the -1 sentinel, so the print manager is consulted
                // at most once unless a caller sets -1 again.
                _topMargin = (float)((pm != null) ? pm.getPageFormat().getImageableY() : 0);
            } else {
                _topMargin = 0;
            }
        }
        
        return _topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        _bottomMargin = bottomMargin;
    }

    /**
     * The bottom margin is what the page height leaves below the imageable area: height 792,
     * imageable Y 72 and imageable height 648 give 792 - (648 + 72) = 72.
     */
    public float getBottomMargin() {
        if (_bottomMargin == -1) {
            if (!IdeUtil.isHeadless()) {

                PrintManager pm = PrintManager.getPrintManager();
                // With no print manager the margin becomes 0 and is cached like any looked-up
                // value.
                _bottomMargin = pm != null ? (float) (pm.getPageFormat().getHeight() - (pm.getPageFormat().getImageableHeight() + pm.getPageFormat().getImageableY())) : 0; 
            } else {
                _bottomMargin = 0;
            }
        }
        
        return _bottomMargin;
    }

    public void setRightMargin(float rightMargin) {
        _rightMargin = rightMargin;
    }

    /**
     * Mirrors the bottom calculation across the page width: width 612, imageable X 72 and
     * imageable width 468 give 612 - (468 + 72) = 72.
     */
    public float getRightMargin() {
        if (_rightMargin == -1) {

            if (!IdeUtil.isHeadless()) {
                PrintManager pm = PrintManager.getPrintManager();
                _rightMargin = pm != null ? (float)(pm.getPageFormat().getWidth() - (pm.getPageFormat().getImageableWidth() + pm.getPageFormat().getImageableX())) :
                                              (float) 0;
            } else {
                _rightMargin = 0;
            }
        }
        
        return _rightMargin;
    }

    public void setLeftMargin(float leftMargin) {
        _leftMargin = leftMargin;
    }

    /**
     * The left margin is the imageable X offset itself, e.g. 72 for an area starting 72 units from
     * the left edge.
     */
    public float getLeftMargin() {
        if (_leftMargin == -1) {
            if (!IdeUtil.isHeadless()) {
                // The print manager is fetched twice here, once for the null test and once to read
                // the page format.
                _leftMargin = (float)(PrintManager.getPrintManager() != null ? PrintManager.getPrintManager().getPageFormat().getImageableX() : 0);
            } else {
                _leftMargin = 0;
            }
        }
        return _leftMargin;
    }
    
    public void setTopMarginUI(float topMarginUI) {
        _topMarginUI = topMarginUI;
    }

    /**
     * An unset UI margin becomes 1.0 on first read and stays that way; no page format is involved.
     */
    public float getTopMarginUI() {
        if (_topMarginUI == -1) {
            _topMarginUI = (float)1.0;
        }
        return _topMarginUI;
    }
    
    public void setBottomMarginUI(float bottomMarginUI) {
        _bottomMarginUI = bottomMarginUI;
    }

    /**
     * Same lazy 1.0 default as the top UI margin.
     */
    public float getBottomMarginUI() {
        if (_bottomMarginUI == -1) {
            _bottomMarginUI = (float)1.0;
        }
        return _bottomMarginUI;
    }
    
    public void setRightMarginUI(float rightMarginUI) {
        _rightMarginUI = rightMarginUI;
    }
    
    /**
     * Same lazy 1.0 default as the top UI margin.
     */
    public float getRightMarginUI() {
        if (_rightMarginUI == -1) {
            _rightMarginUI = (float)1.0;
        }
        return _rightMarginUI;
    }
    
    public void setLeftMarginUI(float leftMarginUI) {
        _leftMarginUI = leftMarginUI;
    }

    /**
     * Same lazy 1.0 default as the top UI margin.
     */
    public float getLeftMarginUI() {
        if (_leftMarginUI == -1) {
            _leftMarginUI = (float)1.0;
        }
        return _leftMarginUI;
    }
  
    /**
     * Passing -1 restores lazy lookup from the print manager on the next get.
     */
    public void setOrientation(int orientation) {
        _orientation = orientation;
    }

    /**
     * Resolves like the margins, but the fallback for a headless IDE or a missing print manager is
     * 1 rather than 0.
     */
    public int getOrientation() {
        if (_orientation == -1) {
            if (!IdeUtil.isHeadless()) {
                PrintManager pm = PrintManager.getPrintManager();
                // The page format's int orientation is cached as-is, so later calls return it
                // without asking again.
                _orientation = (pm != null) ? pm.getPageFormat().getOrientation() : 
                                            1;
            } else {
                _orientation = 1;
            }
        }
        return _orientation;
    }

    public void setPaperSize(PAPER_SIZE paperSize) {
        _paperSize = paperSize;
    }

    /**
     * Never null unless a caller sets null, since the constructor assigns LETTER.
     */
    public PAPER_SIZE getPaperSize() {
        return _paperSize;
    }

    /**
     * Built fresh on each call from the IDE's product name, one space and the full version string;
     * nothing is cached in this object.
     */
    public String getProductNameVersion() {
        ProductInformation info = ProductInformation.getProductInformation();
        return(info.getName()+" "+Version.VER_FULL);
    }
    
    /**
     * Plain flag, false by default; this class only records it for the code that writes the
     * output.
     */
    public void setCreateZipFile(boolean createZipFile) {
        _createZipFile = createZipFile;
    }

    public boolean isCreateZipFile() {
        return _createZipFile;
    }

    /**
     * Plain flag, false by default; nothing here acts on it.
     */
    public void setAutoUpdateDate(boolean updateDate) {
        _autoUpdateDate = updateDate;
    }

    public boolean isAutoUpdateDate() {
        return _autoUpdateDate;
    }

}
