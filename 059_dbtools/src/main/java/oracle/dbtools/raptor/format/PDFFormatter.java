/*
 * Streams query result rows into a PDF built with iText, one table per result set. The caller sets
 * the options with setPDFFormatOptions and any metadata. Then, for each result set, it calls
 * start, then startRow, printColumn and endRow for each row, and end; closeStream finishes the
 * file. A table that fits the page width is added whole and iText paginates it, with row shading
 * from a table event and custom RTF headers and footers from a page event. A wider table is cut
 * into column slices that writeRows draws directly, flushing rows whenever their height passes the
 * content space. BLOB cells become file attachments or links to files written beside the PDF, and
 * those files can be zipped with it.
 */
package oracle.dbtools.raptor.format;

import com.itextpdf.awt.DefaultFontMapper;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfAction;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPRow;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.rtf.RTFEditorKit;

import oracle.dbtools.raptor.datatypes.blob.BlobMimeXmlParser;
import oracle.dbtools.raptor.datatypes.blob.IBlobMimeXmlParser;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.ZipFileWriter;
import oracle.ide.Ide;
import oracle.ide.print.PrintManager;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Keeps all export state in instance fields, so an instance serves one export at a time. reInit
 * clears that state after closeStream, after validateOptions and after a failure.
 */
public class PDFFormatter extends ResultsFormatter
{
	public static boolean SECURITY_ENABLED = false;

	public final static String TYPE = "PDF";
	public static final String EXT = "pdf";
	
	/**
	 * PDF user-space units per inch. iText measures in points, so a width of 2 * INCH is 144
	 * points.
	 */
	private final static int INCH = 72;
	// minimum content space
	private final static int MIN_CONTENT_SPACE = INCH * 2;
	/**
	 * Half an inch (36 points), taken off the content space in initTable and isValidContentSpace.
	 * endRow writes an overflowing table whole when its last row is no taller than this, so that
	 * row still lands inside the reserved strip.
	 */
	private final static int ROWHEIGHT_OFFSET = INCH / 2;

	/**
	 * Created in initPDFDocument and nulled by reInit. start opens it once, so later result sets
	 * add their tables to the same open document.
	 */
	private Document _pdfDocument = null;
	private PdfPTable _pdfTable = null;
	/**
	 * Bound to _pdfDocument and the inherited output stream. Its direct content is the canvas that
	 * writeRows and the header/footer code draw on.
	 */
	private PdfWriter _pdfWriter = null;
	/**
	 * Must be set before start, because initPDFDocument throws when it is null, and nearly every
	 * step reads it.
	 */
	private PDFFormatOptions _pdfOptions = null;
	/**
	 * Holds the most recent file-attachment annotation; each embedded BLOB replaces it.
	 */
	private PdfAnnotation _pdfAnnotation = null;
	/**
	 * Built in initPDFDocument when a header or footer is enabled. isValidContentSpace also
	 * replaces it with an uninitialized instance that is only used to measure RTF text.
	 */
	private CustomHeaderFooter _customHeaderFooter = null;
	/**
	 * True when the header option is on and header text exists. initTable, writeRows and the page
	 * event read it to decide whether to reserve space for the header and draw it.
	 */
	private boolean _includeCustomHeader = false;
	private boolean _includeCustomFooter = false;
	/**
	 * Captured once, when the document is first initialized, so every date pattern in the header
	 * and footer shows the same moment.
	 */
	private Calendar _today = null;
	private Font _font = null;
	/**
	 * True until initPDFDocument succeeds. start therefore builds the document only for the first
	 * result set after construction or after reInit.
	 */
	private boolean _isInitPDF = true;
	/**
	 * Counts the tables finished by end. When it is above zero, initTable starts a new page, so
	 * each later result set begins on a fresh page.
	 */
	private int _tableCounter = 0;

	/**
	 * Selects fixed point widths from getColumnWidths rather than relative weights stretched to
	 * the printable width. Only the fixed-width branch can turn on the vertical split.
	 */
	private boolean _isAbsoluteColWidth = true;
	/**
	 * Set by the first startRow. If it is still false, end adds a row of empty cells so the column
	 * headings are laid out anyway.
	 */
	private boolean _isDataExist = false;
	/**
	 * Set by initColumnHeadersFooters when headings repeat on all pages. writeRows uses this flag
	 * and the footing flag to decide which header rows to draw for each column slice.
	 */
	private boolean _isRepeatColumnHeaders = false;
	private boolean _isRepeatColumnFooters = false;

	// indicates that the results output has more columns than a single page can
	// hold
	private boolean _isSplitTableVertically = false;
	/**
	 * Columns per slice, from calculateNumberOfColumnsPerPage. The last entry is -1, which stands
	 * for all remaining columns.
	 */
	private ArrayList<Integer> _columnsPerPage = null;

	/**
	 * Table height allowed on one page, in points: page height minus the top and bottom margins
	 * and ROWHEIGHT_OFFSET, less the custom header and footer heights and the table spacing when
	 * those are enabled. For Letter portrait (792 points tall) with 36-point margins and nothing
	 * else, it is 792 - 36 - 36 - 36 = 684.
	 */
	private float _contentSpace = 0;
	private String _tableName = null;

	/**
	 * Row parity for manual shading in split mode. It counts rows since the last flush, because
	 * writeRows resets it to 0.
	 */
	private int _rowNum = 0;
	/**
	 * Page number passed to the custom header and footer in split mode, where writeRows makes the
	 * pages itself instead of going through the page event.
	 */
	private int _pageNum = 1;
	
	/**
	 * Relative form of the BLOB directory: a dot and a separator, followed by the directory name.
	 * linkToBlob strips the first two characters to build zip entry names.
	 */
	private String _blobDirRelativePath = null;
	/**
	 * Set by createBlobDirectory the first time a BLOB is linked. While it is null, no directory
	 * exists yet for this export.
	 */
	private String _blobDirAbsolutePath = null;
	/**
	 * Absolute paths of the PDF and of each linked BLOB file, paired index by index with
	 * _entryList, which holds the names used inside the zip. Both lists exist only when the zip
	 * option is on.
	 */
	private ArrayList<String> _fileList = null;
	private ArrayList<String> _entryList = null;
	/**
	 * Label from resources shown in BLOB cells. getColumnWidths assigns it when it sees a BLOB
	 * column, before any cell is printed.
	 */
	private String _blobName = null;
	/**
	 * Link icon created once from an IDE icon and reused for every later linked BLOB.
	 */
	private com.itextpdf.text.Image _linkImage = null;
	/**
	 * Letter page size for the current orientation, set lazily by getAvailablePageWidth or by
	 * isValidContentSpace. start resets it to null.
	 */
	private Rectangle _pageSize = null;
	
	/**
	 * Two placeholder column names, used to build a sample table while checking content space.
	 */
	private ArrayList<String> _sampleColumns = null;
	/**
	 * True only while isValidContentSpace runs. It makes the heading and footing builders use
	 * _sampleColumns instead of the real column names.
	 */
	private boolean _useSampleCols = false;

	// used for metadata only
	private String _tmpTitle;
	private String _tmpSubject;
	private String _tmpKeywords;
	/**
	 * Reason for the last failed font lookup, shown instead of the generic font registration
	 * message. start clears it.
	 */
	private String _errorMsg = null;

	public PDFFormatter()
	{
		super(TYPE, FormatterResources.getString("PDF_FORMAT"), EXT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#start()
	 */
	@Override
	public void start() throws IOException
	{
		// Called once per result set. The per-table flags are reset, and the document is built
		// only on the first call. Then a new table is laid out and its heading and footing rows
		// are added before the space check, because isContentSpaceAvailable subtracts their height
		// from _contentSpace.
		try
		{
			_rowNum = 0;
			_pageNum = 1;
			_isDataExist = false;
			_isRepeatColumnHeaders = false;
			_isRepeatColumnFooters = false;
			_pageSize = null;
			_errorMsg = null;

			if (_isInitPDF)
			{
				_today = Calendar.getInstance();
				// initialize document
				initPDFDocument();
			}
			
			// initialize table
			initTable();

			initColumnHeadersFooters();
			
			// Example: with Letter portrait, 36-point margins and no custom header or footer,
			// _contentSpace is 684. Headings and footings totalling 40 points leave 644, well
			// above the 144 required.
			if (!isContentSpaceAvailable())
			{
				String noContentSpaceMessage = getNoContentSpaceMessage();
				throw new IOException(noContentSpaceMessage);
			}
			
			// The document is opened only for the first table. The header/footer page event is
			// registered at that point, and only when that table is not split, because writeRows
			// draws the header and footer itself for split tables.
			if (!_pdfDocument.isOpen())
			{
				_pdfDocument.open();
				
				if (!_isSplitTableVertically && (_includeCustomHeader || _includeCustomFooter))
				{
					createHeaderFooterEvent();
				}
			}

		}
		catch (Exception e)
		{
			// clean up the object(s)
			cleanUpPDF();
			// Any failure deletes the partial PDF and resets state, then surfaces as an
			// IOException that carries only the message.
			throw new IOException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#startRow()
	 */
	@Override
	public void startRow() throws IOException
	{
		if (!_isDataExist)
		{
			_isDataExist = true;
		}

		// In split mode, the row number picks the default cell colour for the cells about to be
		// added: row 1 gets the odd shading and row 2 the even shading. Unsplit tables are shaded
		// by RowShadingEvent instead.
		_rowNum++;
		if (_isSplitTableVertically)
		{
			alterRowShading();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#printColumn(java.lang.Object,
	 * int)
	 */
	@Override
	public void printColumn(Object value, int col, int precision) throws IOException
	{
		try
		{
			// Null values still get a cell. PdfPTable fills rows cell by cell in column order and
			// starts a new row after as many cells as there are columns, so a missing cell would
			// shift the rest of the row.
			if (value == null)
			{
				_pdfTable.addCell("");
			}
			
			else if (value instanceof Blob)
			{
				// The BLOB option chooses between a file attachment and a link to an external
				// file; any other setting gives an empty cell.
				PDFFormatOptions.BLOB_ACTION blobAction = _pdfOptions.getBlobAction();

				switch (blobAction)
				{
					case EMBED: {
						embedBlobIntoPDF(value, col);
						break;
					}
					
					case LINK: {
						linkToBlob(value, col);
						break;
					}

					default: {
						_pdfTable.addCell("");
						break;
					}
				}
				
			}
			
			else
			{
				// getValue, from the superclass, converts the raw value for display; a null result
				// gives an empty cell.
				if (getValue(value) != null)
				{
					_pdfTable.addCell(new Phrase(getValue(value).toString(), _font));
				}
				else
				{
					_pdfTable.addCell("");
				}
			}
		}
		catch (Exception e)
		{
			// clean up the object(s)
			cleanUpPDF();
			throw new IOException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#endRow()
	 */
	@Override
	public void endRow() throws IOException
	{
		try
		{
			// Only split tables are flushed here; an unsplit table stays in memory until end adds
			// it to the document. Example: with _contentSpace 684, a table that reaches 700 points
			// with a 30-point last row is written whole. A last row of 120 points is split
			// instead, so its top part fits on the current page.
			if (_isSplitTableVertically && _pdfTable.getTotalHeight() > _contentSpace)
			{
				// If the last row is taller than the row height offset, try
				// to split the row.
				if (_pdfTable.getRowHeight(_pdfTable.getRows().size() - 1) > ROWHEIGHT_OFFSET)
				{
					writeSplittedRows();
				}
				else
				{
					writeRows();
				}
			}
		}
		catch (Exception e)
		{
			// clean up the object(s)
			cleanUpPDF();
			throw new IOException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#end()
	 */
	@Override
	public void end() throws IOException
	{
		try
		{
			// A split table has already written every full page in endRow, so only the leftover
			// body rows below the header rows are written here.
			if (_isSplitTableVertically)
			{
				if (!_isDataExist)
				{
					// If no data exists, add one row of empty cells to
					// align columns and headers.
					addEmptyCells();
					writeRows();
				}
				else
				{
					// Write any remaining rows.
					ArrayList rows = _pdfTable.getRows();
					if (rows != null && rows.size() > _pdfTable.getHeaderRows())
					{
						writeRows();
					}
				}
			}
			else
			{
				if (!_isDataExist)
				{
					// If no data exists, add one row of empty cells to
					// align columns and headers.
					addEmptyCells();
				}
				
				// Adding the whole table lets iText paginate it, repeating on each page the header
				// rows set in initColumnHeadersFooters.
				_pdfDocument.add(_pdfTable);
			}

			// Counting the finished table makes the next initTable start a new page.
			_tableCounter++;
		}
		catch (Exception e)
		{
			// clean up the object(s)
			cleanUpPDF();

			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new IOException(e);
		}
		finally
		{
			// Reset so that the next start decides splitting afresh from that result set's column
			// widths.
			_isSplitTableVertically = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#isStreamHandler()
	 */
	@Override
	public boolean isStreamHandler()
	{
		return true;
	}

	@Override
	public void closeStream() 
	{
		try
		{
			// Runs once at the end of the export. Closing the document flushes and closes the PDF
			// before the zip reads it from disk.
			if (_pdfDocument != null)
			{
				closeDocument();
				
				// Zip files associated with BLOB_ACTION.LINK
				if (_pdfOptions.getBlobAction() == PDFFormatOptions.BLOB_ACTION.LINK && _pdfOptions.isCreateZipFile() && (_entryList != null || _fileList != null))
				{
					// A zip is made only when BLOBs were linked with the zip option on; the lists
					// exist only after createBlobDirectory prepared them.
					ZipFileWriter writer = new ZipFileWriter();

					// PDF file
					File file = new File(getFileName());
					String name = file.getName();
					int lastIndexOf = name.lastIndexOf(".");
					if (lastIndexOf != -1)
					{
						// Example: for a PDF at dir/report.pdf, the zip path is the parent
						// directory, the base name report and the suffix from the ZIP resource.
						name = file.getParent() + File.separator + name.substring(0, lastIndexOf) + FormatterResources.getString("ZIP");
					}

					// The two lists pair each absolute source path with its entry name: the PDF
					// under its own name, and each BLOB under the BLOB directory name.
					writer.createZipFile(name, _fileList, _entryList, true);
					
					// delete directory
					File blobDir = new File(_blobDirAbsolutePath);
					blobDir.delete();
				}
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		finally
		{
			// State is cleared even when closing or zipping fails, so the next export starts again
			// from initPDFDocument.
			reInit();
		}
	}

	/**
	 * Set the PDF formatting options
	 * 
	 * @param options
	 *            The formatting options
	 */
	public void setPDFFormatOptions(PDFFormatOptions options)
	{
		_pdfOptions = options;
	}
	
	/**
	 * Set the table name
	 * 
	 * @param tableName
	 *            The current table name
	 */
	public void setTableName(String tableName)
	{
		_tableName = tableName;
	}

	private String getTableName()
	{
		return _tableName;
	}

	public boolean allowsLobs()
	{
		return true;
	}

	public boolean isTextEditorReadable()
	{
		return false;
	}

	/**
	 * Set the temporary title metadata
	 * 
	 * @param title
	 *            The title metadata
	 */
	public void setTempTitle(String title)
	{
		_tmpTitle = title;
	}

	/**
	 * Set the temporary subject metadata
	 * 
	 * @param subject
	 *            The subject metadata
	 */
	public void setTempSubject(String subject)
	{
		_tmpSubject = subject;
	}

	/**
	 * Set the temporary keywords metadata
	 * 
	 * @param keywords
	 *            The keywords metadata
	 */
	public void setTempKeywords(String keywords)
	{
		_tmpKeywords = keywords;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.utils.IFormatter#validateOptions()
	 */
	public int validateOptions()
	{
		// Returns 0 when the options leave enough room for table rows, and 1 otherwise, with the
		// reason stored through setValidationMessage.
		int result = 0;
		
		try
		{
			if (!isValidContentSpace())
			{
				String noContentSpaceMessage = getNoContentSpaceMessage();
				
				setValidationMessage(noContentSpaceMessage);
				result = 1;
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		finally
		{
			// isValidContentSpace replaces _pdfTable and _customHeaderFooter with sample objects,
			// so they are cleared here before any export uses this instance.
			reInit();
		}
		
		return result;
	}
	
	/*
	 * Determines if sufficient content space exists for user options.
	 */
	private boolean isValidContentSpace()
	{
		// Estimates the same budget that initTable computes, before any real columns exist. Page
		// height less the margins, ROWHEIGHT_OFFSET, the table spacing and the custom header and
		// footer heights, then less the heights of the sample heading and footing rows, must leave
		// at least MIN_CONTENT_SPACE.
		boolean result = false;
		_useSampleCols = true;
		
		float totalHeight = 0.0f;
		float fixedHeight = 0.0f;
        float headerHeight = 0.0f;
        float footerHeight = 0.0f;
        float tableHeaderFooterHeight = 0.0f;

        // determine content height by calculating fixed content height and
        // subtracting from physical page height
		// orientation 1 is portrait
		if (_pdfOptions.getOrientation() == 1)
		{
			// Only the orientation is read here; the page is measured as Letter.
			_pageSize = PageSize.LETTER;
		}
		else
		{
			_pageSize = PageSize.LETTER.rotate();
		}
		
		// physical page height
		totalHeight = _pageSize.getHeight();
		
		// top and bottom margins
		fixedHeight = _pdfOptions.getTopMargin() + _pdfOptions.getBottomMargin();
		
		// dummy row header height
		fixedHeight += ROWHEIGHT_OFFSET;
		
		// spacing before/after table
		fixedHeight += _pdfOptions.getSpacingBeforeTable();
		fixedHeight += _pdfOptions.getSpacingAfterTable();
		
		// Example: portrait Letter is 792 points tall. With 36-point margins and 6 points of
		// spacing on each side, 792 - 72 - 36 - 12 = 672 remains before the custom header and
		// footer are subtracted.
		totalHeight -= fixedHeight;

        try
        {
            // A bare instance is enough here, because getRTFTextPane only lays out the RTF text at
            // the page width; initialize is not called.
            _customHeaderFooter = new CustomHeaderFooter();

            if (_pdfOptions.isInsertHeader() && _pdfOptions.getHeader() != null)
            {
                headerHeight = getHeaderFooterRowHeight(_pdfOptions.getHeader());
            }

            if (_pdfOptions.isInsertFooter() && _pdfOptions.getFooter() != null)
            {
                footerHeight = getHeaderFooterRowHeight(_pdfOptions.getFooter());
            }

            totalHeight = totalHeight - headerHeight - footerHeight;

            createSampleHeaderFooter();
            
            if (_pdfTable != null)
            {
                tableHeaderFooterHeight = _pdfTable.getHeaderHeight() + _pdfTable.getFooterHeight();
			}

			// Example: 672 left, minus a 100-point custom header, minus 20 points of sample
			// heading and footing rows, leaves 552, which passes the 144-point minimum.
			if (totalHeight - tableHeaderFooterHeight >= MIN_CONTENT_SPACE)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		finally
		{
			// Reset in finally so the real export never labels its columns with sample names.
			_useSampleCols = false;
		}
		
		return result;
	}

	/*
	 * Create table using sample headers and footer for validation.
	 */
	private void createSampleHeaderFooter()
	{
		// The sample list is filled once and reused by later validations.
		if (_sampleColumns == null || _sampleColumns.isEmpty())
		{
			_sampleColumns = new ArrayList<String>();
			_sampleColumns.add(FormatterResources.getString("SAMPLE_COLUMN_1"));
			_sampleColumns.add(FormatterResources.getString("SAMPLE_COLUMN_3"));
		}

		try
		{
			_pdfTable = new PdfPTable(_sampleColumns.size());
			// The two sample columns are 72 and 144 points wide, the fixed widths that
			// getColumnWidths gives numeric and VARCHAR columns.
			_pdfTable.setTotalWidth(new float[] { 1 * INCH, 2 * INCH });
			_pdfTable.setLockedWidth(true);

			// Alignment, padding and borders go onto the default cell before the heading rows are
			// built, so those rows are measured with the same padding.
			assignPDFTableOptions();
			initColumnHeadersFooters();
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Initialize the table
	 * 
	 * @throws Exception
	 *             The exception to check
	 */
	private void initTable() throws Exception
	{
		try
		{
			// Each result set after the first begins on a new page of the same document.
			if (_tableCounter > 0)
			{
				_pdfDocument.newPage();
			}

			_pdfTable = new PdfPTable(getColumnCount());

			// only auto fit for fixed widths
			if (_isAbsoluteColWidth)
			{
				// The fixed widths add up to the table width. When that exceeds the printable
				// width, the table switches to split mode and is divided into column slices.
				// Example: five columns of 72, 144, 144, 144 and 72 points total 576, which is
				// wider than the 540 available on Letter portrait with 36-point side margins.
				_pdfTable.setTotalWidth(getColumnWidths());
				_pdfTable.setLockedWidth(true);

				if (_pdfTable.getTotalWidth() > _pdfDocument.getPageSize().getWidth() - _pdfOptions.getLeftMargin() - _pdfOptions.getRightMargin())
				{
					_isSplitTableVertically = true;
					calculateNumberOfColumnsPerPage();
				}
			}
			else
			{
				// Relative mode stretches the table to the print manager's imageable width (0 when
				// headless) and uses the getColumnWidths values as weights.
				_pdfTable.setTotalWidth(!IdeUtil.isHeadless() ? (float) PrintManager.getPrintManager().getPageFormat().getImageableWidth() : 0.0f);
				_pdfTable.setLockedWidth(true);
				_pdfTable.setWidths(getColumnWidths());
			}

			// calculate number of fixed lines per page
			_contentSpace = _pdfDocument.getPageSize().getHeight() - _pdfOptions.getTopMargin() - _pdfOptions.getBottomMargin() - ROWHEIGHT_OFFSET;
			
			// With a custom header or footer, the document margins grow so iText leaves room for
			// the images the page event draws. _contentSpace shrinks by the same heights and
			// spacing, for use in split mode.
			if (_includeCustomHeader || _includeCustomFooter)
			{
				float topMargin = _pdfOptions.getTopMargin();
				float bottomMargin = _pdfOptions.getBottomMargin();
				float headerHeight = 0.0f;
				float footerHeight = 0.0f;

				if (_includeCustomHeader)
				{
					// adjust top margin for header
					headerHeight = getHeaderFooterRowHeight(_pdfOptions.getHeader());
					if (headerHeight > 0)
					{
						if (_pdfOptions.getSpacingBeforeTable() > 0)
						{
							// Example: a 36-point top margin with a 50-point header becomes 96
							// when the spacing before the table is 10, or 87 when that spacing is
							// 0.
							topMargin = _pdfOptions.getTopMargin() + headerHeight + _pdfOptions.getSpacingBeforeTable();
						}
						else
						{
							topMargin = _pdfOptions.getTopMargin() + headerHeight + 1;
						}
					}
				}
				else
				{
					if (_pdfOptions.getSpacingBeforeTable() > 0)
					{
						topMargin = _pdfOptions.getTopMargin() + _pdfOptions.getSpacingBeforeTable();
					}
				}
				
				if (_includeCustomFooter)
				{
					// adjust bottom margin for footer
					footerHeight = getHeaderFooterRowHeight(_pdfOptions.getFooter());
					if (footerHeight > 0)
					{
						if (_pdfOptions.getSpacingAfterTable() > 0)
						{
							bottomMargin = _pdfOptions.getBottomMargin() + footerHeight + _pdfOptions.getSpacingAfterTable();
						}
						else
						{
							bottomMargin = _pdfOptions.getBottomMargin() + footerHeight + 1;
						}
					}
				}
				else
				{
					if (_pdfOptions.getSpacingAfterTable() > 0)
					{
						bottomMargin = _pdfOptions.getBottomMargin() + _pdfOptions.getSpacingAfterTable();
					}
				}
				
				_contentSpace = _contentSpace - headerHeight - footerHeight - _pdfOptions.getSpacingBeforeTable() - _pdfOptions.getSpacingAfterTable();
				
				// Split tables are placed by writeRows from the original margins, so the document
				// margins stay unchanged for them.
				if (!_isSplitTableVertically)
				{
					_pdfDocument.setMargins(_pdfOptions.getLeftMargin(), _pdfOptions.getRightMargin(), topMargin, bottomMargin);
				}
			}	
			
			// Applied before start adds the heading rows, so those rows take these alignment,
			// padding and border settings.
			assignPDFTableOptions();

			// attach listener for row shading
			if (!_isSplitTableVertically && _pdfOptions.isUseRowShading())
			{
				// Unsplit tables get zebra striping from a layout event drawn beneath the rows.
				// Split tables are shaded cell by cell through alterRowShading instead.
				RowShadingEvent event = new RowShadingEvent(_pdfOptions.getOddRowShading(), _pdfOptions.getEvenRowShading());
				_pdfTable.setTableEvent(event);
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		}
	}

	/**
	 * Assign PDF table options
	 */
	private void assignPDFTableOptions()
	{
		// table horizontal alignment
		ReportFormatOptions.HORIZONTAL_ALIGNMENT tableHorizontalAlignment = _pdfOptions.getTableHorizontalAlignment();
		// These settings go onto the default cell, so they apply to every cell added afterwards
		// from a phrase or string, including the heading rows. Cells passed in as PdfPCell objects
		// keep their own settings.
		switch (tableHorizontalAlignment)
		{
			case CENTER: {
				_pdfTable.setHorizontalAlignment(PdfPTable.ALIGN_CENTER);
				break;
			}

			case RIGHT: {
				_pdfTable.setHorizontalAlignment(PdfPTable.ALIGN_RIGHT);
				break;
			}

			default: {
				_pdfTable.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
				break;
			}
		}

		// space before and after the table
		_pdfTable.setSpacingBefore(_pdfOptions.getSpacingBeforeTable());
		_pdfTable.setSpacingAfter(_pdfOptions.getSpacingAfterTable());

		// cell horizontal alignment
		ReportFormatOptions.HORIZONTAL_ALIGNMENT cellHorizontalAlignment = _pdfOptions.getCellHorizontalAlignment();
		switch (cellHorizontalAlignment)
		{
			case CENTER: {
				_pdfTable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				break;
			}
			
			case RIGHT: {
				_pdfTable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
				break;
			}
			
			default: {
				_pdfTable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				break;
			}
		}

		// cell vertical alignment
		ReportFormatOptions.VERTICAL_ALIGNMENT cellVerticalAlignment = _pdfOptions.getCellVerticalAlignment();
		switch (cellVerticalAlignment)
		{
			case MIDDLE: {
				_pdfTable.getDefaultCell().setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				break;
			}
			
			case BOTTOM: {
				_pdfTable.getDefaultCell().setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
				break;
			}
			
			default: {
				_pdfTable.getDefaultCell().setVerticalAlignment(PdfPCell.ALIGN_TOP);
				break;
			}
		}

		// cell padding
		_pdfTable.getDefaultCell().setPaddingLeft(_pdfOptions.getCellPaddingLeft());
		_pdfTable.getDefaultCell().setPaddingRight(_pdfOptions.getCellPaddingRight());
		_pdfTable.getDefaultCell().setPaddingTop(_pdfOptions.getCellPaddingTop());
		_pdfTable.getDefaultCell().setPaddingBottom(_pdfOptions.getCellPaddingBottom());

		// wrap cell text
		_pdfTable.getDefaultCell().setNoWrap(!_pdfOptions.isWrapText());

		// cell borders
		if (_pdfOptions.isShowAllBorders())
		{
			// With borders shown, only the colour is set and the default cell's border sides are
			// left as they are; otherwise all borders are removed.
			_pdfTable.getDefaultCell().setBorderColor(new BaseColor(_pdfOptions.getBorderColor()));
		}
		else
		{
			_pdfTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		}
	}
	
	/*
	 * Create divider column header entries.
	 */
	private void createColumnHeadings() throws Exception
	{
		// font header settings
		if (_pdfOptions.getHeaderFontName() == null)
		{
			// A missing heading font name is filled in with the default for the configured font
			// locations and written back into the options.
			_pdfOptions.setHeaderFontName(ReportFonts.getDefaultFontName(_pdfOptions.getFontLocations()));
		}

		Font font = getFont(_pdfOptions.getHeaderFontName(), _pdfOptions.getHeaderFontSize(), _pdfOptions.getHeaderFontStyle(), _pdfOptions.getHeaderFontColor());
		// A font that cannot be loaded is reported to the user on the Swing event thread, while
		// the thrown exception stops table creation on the current thread.
		if (font == null)
		{
			final String errorMsg = _errorMsg != null ? _errorMsg :
				FormatterResources.format("FONT_REGISTER_ERROR", _pdfOptions.getHeaderFontName());

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					MessageDialog.information(Ide.getMainWindow(), errorMsg, FormatterResources.getString("PDF_FORMAT"), null);
				}
			});
			throw new Exception(errorMsg);
		}

		// header cell shading
		_pdfTable.getDefaultCell().setBackgroundColor(new BaseColor(_pdfOptions.getHeaderRowShading()));

		// create header columns
		if (_useSampleCols)
		{
			// The heading colour set on the default cell just above stays in effect until
			// initColumnHeadersFooters clears it. Sample names are used during validation and real
			// column names otherwise; either way, one cell per column makes one full row.
			for (String sampleHeader : _sampleColumns)
			{
				_pdfTable.addCell(new Phrase(sampleHeader, font));
			}
		}
		else
		{
			int columnCount = getColumnCount();
			for (int i = 0; i < columnCount; i++)
			{
				_pdfTable.addCell(new Phrase(getColumnName(i), font));
			}
		}
	}

	/*
	 * Create divider column footer entries.
	 */
	private void createColumnFootings() throws Exception
	{
		// font footer settings
		if (_pdfOptions.getFooterFontName() == null)
		{
			_pdfOptions.setFooterFontName(ReportFonts.getDefaultFontName(_pdfOptions.getFontLocations()));
		}

		// Builds the footing row the same way as the heading row, with the footer font and the
		// footer shading.
		Font font = getFont(_pdfOptions.getFooterFontName(), _pdfOptions.getFooterFontSize(), _pdfOptions.getFooterFontStyle(), _pdfOptions.getFooterFontColor());
		if (font == null)
		{
			final String errorMsg = _errorMsg != null ? _errorMsg :
				FormatterResources.format("FONT_REGISTER_ERROR", _pdfOptions.getFooterFontName());

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					MessageDialog.information(Ide.getMainWindow(), errorMsg, FormatterResources.getString("PDF_FORMAT"), null);
				}
			});
			throw new Exception(errorMsg);
		}

		// footer cell shading
		_pdfTable.getDefaultCell().setBackgroundColor(new BaseColor(_pdfOptions.getFooterRowShading()));

		// create footer columns
		if (_useSampleCols)
		{
			for (String sampleHeader : _sampleColumns)
			{
				_pdfTable.addCell(new Phrase(sampleHeader, font));
			}
		}
		else
		{
			int columnCount = getColumnCount();
			for (int i = 0; i < columnCount; i++)
			{
				_pdfTable.addCell(new Phrase(getColumnName(i), font));
			}
		}
	}
	
	/**
	 * Initialize column headers and footers
	 * 
	 * @throws Exception
	 *             The exception to check
	 */
	private void initColumnHeadersFooters() throws Exception
	{
		try
		{
			// Rows repeated on every page must be the first rows of the table, so headings and
			// then footings are added before any data and counted as header rows. Example: with
			// both set to all pages, count is 2, row 0 holds the headings and row 1 the footings.
			// setFooterRows(1) marks the last of those header rows as the footer, which iText
			// draws at the bottom of each page.
			_isRepeatColumnHeaders = false;
			_isRepeatColumnFooters = false;

			ReportFormatOptions.COLUMN_LABELING columnHeadingsAction = _pdfOptions.getColumnHeadingsAction();
			ReportFormatOptions.COLUMN_LABELING columnFootingsAction = _pdfOptions.getColumnFootingsAction();

			if (columnHeadingsAction == ReportFormatOptions.COLUMN_LABELING.ALL_PAGES || columnFootingsAction == ReportFormatOptions.COLUMN_LABELING.ALL_PAGES)
			{
				int count = 0;

				if (columnHeadingsAction == ReportFormatOptions.COLUMN_LABELING.ALL_PAGES)
				{
					createColumnHeadings();
					count++;
					_isRepeatColumnHeaders = true;
				}

				if (columnFootingsAction == ReportFormatOptions.COLUMN_LABELING.ALL_PAGES)
				{
					createColumnFootings();
					count++;
					_isRepeatColumnFooters = true;
				}
				
				// repeat header rows
				_pdfTable.setHeaderRows(count);
				
				// repeat footer row
				if (columnFootingsAction == ReportFormatOptions.COLUMN_LABELING.ALL_PAGES)
				{
					_pdfTable.setFooterRows(1);
				}
			}

			// Headings for the first page only are added as an ordinary row, so they appear once
			// at the top of the table and are not repeated.
			if (columnHeadingsAction == ReportFormatOptions.COLUMN_LABELING.FIRST_PAGE)
			{
				createColumnHeadings();
			}
			
			// remove cell shading
			_pdfTable.getDefaultCell().setBackgroundColor(null);
		}
		
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		}
	}

	/**
	 * Initialize the PDF document
	 * 
	 * @throws Exception
	 *             The exception to check
	 */
	private void initPDFDocument() throws Exception
	{
		try
		{
			// Builds the document once per export: it resolves the body font, attaches the writer
			// to the output stream, and applies page size, margins, metadata, PDF version,
			// compression and the header/footer helper.
			if (_pdfOptions == null)
			{
				throw new Exception("Error, pdfOptions is NULL!");
			}

			if (_pdfOptions.getFontName() == null)
			{
				_pdfOptions.setFontName(ReportFonts.getDefaultFontName(_pdfOptions.getFontLocations()));
			}

			// The body font is resolved first, so a missing font aborts before the writer is
			// attached to the output stream.
			_font = getFont(_pdfOptions.getFontName(), _pdfOptions.getFontSize(), _pdfOptions.getFontStyle(), _pdfOptions.getFontColor());
			if (_font == null)
			{
				final String errorMsg = _errorMsg != null ? _errorMsg :
					FormatterResources.format("FONT_REGISTER_ERROR", _pdfOptions.getFontName());

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						MessageDialog.information(Ide.getMainWindow(), errorMsg, FormatterResources.getString("PDF_FORMAT"), null);
					}
				});
				throw new Exception(errorMsg);
			}
			
			// Reset here so that the first table of a new document does not trigger a page break.
			_tableCounter = 0;

			// instantiate a document
			_pdfDocument = new Document();

			// instantiate a PDF writer
			_pdfWriter = PdfWriter.getInstance(_pdfDocument, getOutputStream());

			// page style
			if (_pdfOptions.getPaperSize() == ReportFormatOptions.PAPER_SIZE.LETTER)
			{
				// Orientation 1 is portrait; any other value rotates the page to landscape.
				if (_pdfOptions.getOrientation() == 1)
				{
					_pdfDocument.setPageSize(PageSize.LETTER);
				}
				else
				{
					_pdfDocument.setPageSize(PageSize.LETTER.rotate());
				}
			}
			else
			{
				if (_pdfOptions.getOrientation() == 1)
				{
					_pdfDocument.setPageSize(PageSize.LEGAL);
				}
				else
				{
					_pdfDocument.setPageSize(PageSize.LEGAL.rotate());
				}
			}

			// page margins
			_pdfDocument.setMargins(_pdfOptions.getLeftMargin(), _pdfOptions.getRightMargin(), _pdfOptions.getTopMargin(), _pdfOptions.getBottomMargin());

			// document information
			if (_tmpTitle != null)
			{
				// Title, subject and keywords come from the setTemp setters and reach the PDF only
				// if those setters ran before the first start.
				_pdfDocument.addTitle(_tmpTitle);
			}

			if (_pdfOptions.getAuthor() != null)
			{
				_pdfDocument.addAuthor(_pdfOptions.getAuthor());
			}

			if (_tmpSubject != null)
			{
				_pdfDocument.addSubject(_tmpSubject);
			}

			if (_tmpKeywords != null)
			{
				_pdfDocument.addKeywords(_tmpKeywords);
			}

			if (_pdfOptions.getProductNameVersion() != null)
			{
				_pdfDocument.addCreator(_pdfOptions.getProductNameVersion());
			}

			PDFFormatOptions.PDF_COMPATIBILITY supportedVersion = _pdfOptions.getSupportedVersion();
			// Any compatibility setting other than 1.5 or 1.6 writes PDF 1.7.
			switch (supportedVersion)
			{
				case VERSION_1_5:
					_pdfWriter.setPdfVersion(PdfWriter.VERSION_1_5);
					break;

				case VERSION_1_6:
					_pdfWriter.setPdfVersion(PdfWriter.VERSION_1_6);
					break;

				default:
					_pdfWriter.setPdfVersion(PdfWriter.VERSION_1_7);
					break;
			}

			// compression level
			PDFFormatOptions.COMPRESSION_LEVEL compressionLevel = _pdfOptions.getCompressionLevel();
			// NONE turns stream compression off, ENTIRE_FILE asks the writer for full compression,
			// and any other setting uses the best stream compression.
			switch (compressionLevel)
			{
				case NONE:
					_pdfWriter.setCompressionLevel(PdfStream.NO_COMPRESSION);
					break;

				case ENTIRE_FILE:
					_pdfWriter.setFullCompression();
					break;

				default:
					_pdfWriter.setCompressionLevel(PdfStream.BEST_COMPRESSION);
					break;
			}

			// instantiate custom headers and footers
			_includeCustomHeader = _pdfOptions.isInsertHeader() && _pdfOptions.getHeader() != null;
			_includeCustomFooter = _pdfOptions.isInsertFooter() && _pdfOptions.getFooter() != null;
			// The helper is initialized once per document, so date patterns are filled in once and
			// its text panes are reused for every page.
			if (_includeCustomHeader || _includeCustomFooter)
			{
				_customHeaderFooter = new CustomHeaderFooter();
				_customHeaderFooter.initialize(_pdfOptions);
			}
			
			// Cleared only after everything above succeeded; a failure leaves it true, so the next
			// start rebuilds the document.
			_isInitPDF = false;
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		}
	}

	/**
	 * Get the Font object for the provided font parameters
	 * 
	 * @param fontName
	 *            The font name
	 * @param fontSize
	 *            The font size
	 * @param fontStyle
	 *            The font style
	 * @param fontColor
	 *            The font color
	 * 
	 * @return The Font object or null if the font is unavailable
	 * 
	 * @throws Exception
	 *             The exception to check
	 */
	private Font getFont(String fontName, int fontSize, ReportFormatOptions.FONT_STYLE fontStyle, int fontColor) throws Exception
	{
		try
		{
			// Fonts come from one of three sources: a vendor Asian library through getAsianFont, a
			// Java logical font converted with DefaultFontMapper, or a registered font through
			// FontFactory. A null result, with _errorMsg set, means the font cannot be used.
			String externalLibrary = _pdfOptions.getExternalLibrary();

			if (ReportAsianFonts.isVendorAsianJar(externalLibrary))
			{
				// check if we have the font properties
				if (this.getClass().getResource("/com/itextpdf/text/pdf/fonts/cjkfonts.properties") == null)
				{
					// The Asian path needs the iText CJK font properties on the class path;
					// without them, the message from ReportAsianFonts says what is required.
					_errorMsg = ReportAsianFonts.asianJarRequiredMessage(externalLibrary);
					return null;
				}

				return getAsianFont(fontName, fontSize, fontStyle, fontColor);
			}
			else
			{
				// Test against all registered fonts.
				if (isFontAvailable(fontName))
				{
					// The report style is translated to iText style constants; anything not
					// matched becomes normal.
					int style = Font.NORMAL;
					switch (fontStyle)
					{
						case BOLD:
							style = Font.BOLD;
							break;

						case ITALIC:
							style = Font.ITALIC;
							break;

						case BOLDITALIC:
							style = Font.BOLDITALIC;
							break;

						default: {
							style = Font.NORMAL;
						}
					}

					Font font = null;
					// Java logical fonts are built as AWT fonts and converted by
					// DefaultFontMapper. The iText style is mapped back to AWT constants, with
					// bold italic as both flags combined.
					if (ReportFonts.isDefaultJavaLogicalFont(fontName))
					{
						int javaStyle = java.awt.Font.PLAIN;
						switch (style)
						{
							case Font.BOLD:
								javaStyle = java.awt.Font.BOLD;
								break;

							case Font.ITALIC:
								javaStyle = java.awt.Font.ITALIC;
								break;

							case Font.BOLDITALIC:
								javaStyle = java.awt.Font.BOLD | java.awt.Font.ITALIC;
								break;

							default: {
								javaStyle = java.awt.Font.PLAIN;
							}
						}

						java.awt.Font javaFont = new java.awt.Font(fontName, javaStyle, fontSize);

						BaseFont baseFont = new DefaultFontMapper().awtToPdf(javaFont);
						font = new Font(baseFont);
					    if (font == null) return null;
					    font.setColor(new BaseColor(fontColor));
					}
					else
					{
						boolean embedFonts = _pdfOptions.isEmbedFonts() ? true : false;
						// Registered fonts are loaded with the encoding from getEncode and are
						// embedded in the PDF only when the embed option is set.
						font = FontFactory.getFont(fontName, getEncode(), embedFonts, fontSize, style, new BaseColor(fontColor));
					}

					return font;
				}

				// Reached only when the font is neither registered with FontFactory nor found by
				// ReportFonts.
				_errorMsg = FormatterResources.format("FONT_REGISTER_ERROR", fontName);
				return null;
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		}
	}
	
	/**
	 * Get the Asian Font object for the provided font parameters
	 * 
	 * @param fontName
	 *            The font name
	 * @param fontSize
	 *            The font size
	 * @param fontStyle
	 *            The font style
	 * @param fontColor
	 *            The font color
	 * 
	 * @return The Font object or null if the font is unavailable
	 * 
	 * @throws Exception
	 *             The exception to check
	 */
	private Font getAsianFont(String fontName, int fontSize, ReportFormatOptions.FONT_STYLE fontStyle, int fontColor) throws Exception
	{
		String tmpFontName = fontName;

		// Falls back to STSong-Light when the name is null or is not one of the vendor Asian
		// fonts.
		if (fontName == null || !ReportAsianFonts.isVendorAsianFont(fontName))
		{
			// default font
			tmpFontName = "STSong-Light";
		}

		// Get the font's style name if it exists
		String fontStyleName = ReportAsianFonts.getAsianFontStyle(tmpFontName, fontStyle);

		try
		{
			// The font is created from the style-specific name and the writing direction supplied
			// by ReportAsianFonts, and it is not embedded in the PDF.
			BaseFont font = BaseFont.createFont(fontStyleName, ReportAsianFonts.getFontDirection(tmpFontName), BaseFont.NOT_EMBEDDED);
			Font asianFont = new Font(font, fontSize);
			asianFont.setColor(new BaseColor(fontColor));

			return asianFont;
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		}
	}

	/**
	 * Check if the input font name is available on the local OS
	 * 
	 * @param fontName
	 *            The font name to check
	 * 
	 * @return true if the font is available, otherwise false
	 */
	private boolean isFontAvailable(String fontName)
	{
		// check if the font has already been registered
		if (FontFactory.isRegistered(fontName))
		{
			return true;
		}

		// also register the fonts via ReportFonts utility; ensures that fonts
		// found and registered to ReportFonts can be re-used by PDFFormatter
		ReportFonts.registerFonts(_pdfOptions.getFontLocations());

		// Reached only for fonts that FontFactory did not know. ReportFonts has just registered
		// the configured font locations, and it decides availability.
		if (ReportFonts.isFontAvailable(fontName))
		{
			return true;
		}

		return false;
	}

	/**
	 * Get the column widths
	 * 
	 * @return A float array containing the width options for each column
	 */
	private float[] getColumnWidths()
	{
		// Gives each column a width based on its JDBC type: 72 points (weight 1) for numbers,
		// BLOBs and other types, and 144 points (weight 2) for VARCHAR and DATE. Example: NUMBER,
		// VARCHAR and DATE give 72, 144 and 144, a 360-point table that fits the 540-point
		// printable width of Letter portrait.
		float[] colWidths = new float[getColumnCount()];

		for (int i = 0; i < colWidths.length; i++)
		{
			int dataType = getDataType(i);
			switch (dataType)
			{
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.INTEGER:
				case Types.NUMERIC:
					colWidths[i] = _isAbsoluteColWidth ? INCH : 1;
					break;

				case Types.VARCHAR:
					colWidths[i] = _isAbsoluteColWidth ? 2 * INCH : 2;
					break;

				case Types.DATE:
					colWidths[i] = _isAbsoluteColWidth ? 2 * INCH : 2;
					break;

				case Types.BLOB:
					// Setting the label here means it exists before any BLOB cell is printed,
					// because initTable computes the widths before rows arrive.
					_blobName = FormatterResources.getString("BLOB");
					PDFFormatOptions.BLOB_ACTION blobAction = _pdfOptions.getBlobAction();
					if (blobAction == PDFFormatOptions.BLOB_ACTION.EMBED || blobAction == PDFFormatOptions.BLOB_ACTION.LINK)
					{
						colWidths[i] = _isAbsoluteColWidth ? INCH : 1;
					}
					else
					{
						colWidths[i] = _isAbsoluteColWidth ? INCH : 1;
					}
					break;

				default:
					colWidths[i] = _isAbsoluteColWidth ? INCH : 1;
					break;
			}
		}

		return colWidths;
	}

	/**
	 * Calculate the number of columns per page if the table needs to be split
	 * vertically
	 */
	private void calculateNumberOfColumnsPerPage()
	{
		_columnsPerPage = new ArrayList<Integer>();

		// Greedily packs columns, left to right, into slices no wider than the printable width.
		// Example: widths 72, 144, 144, 144 and 72 against 540 reach 504 after four columns; the
		// fifth brings the sum to 576, so 4 is recorded and a new slice starts. The final -1
		// covers the remaining columns, giving [4, -1].
		float pageWidth = _pdfDocument.getPageSize().getWidth() - _pdfOptions.getLeftMargin() - _pdfOptions.getRightMargin();
		float[] colWidths = _pdfTable.getAbsoluteWidths();
		float colSum = 0;
		int numOfColsInPage = 0;

		if (_pdfTable.getTotalWidth() > pageWidth)
		{
			numOfColsInPage = 0;
			for (int i = 0; i < colWidths.length; i++)
			{
				colSum = colSum + colWidths[i];
				if (colSum > pageWidth)
				{
					_columnsPerPage.add(new Integer(numOfColsInPage));
					// The column that overflowed starts the next slice.
					colSum = colWidths[i];
					numOfColsInPage = 1;
				}
				else
				{
					numOfColsInPage++;
				}
			}

			// add remaining columns
			_columnsPerPage.add(new Integer(-1));
		}
	}

	/**
	 * Write the PDF rows
	 */
	private void writeRows()
	{
		PdfPTable tableHeader = null;
		PdfPTable tableFooter = null;
		// Draws the buffered rows directly onto pages, one page per column slice, then empties the
		// table body. Each slice draws, in order, the custom header, the heading row, the body
		// rows, the footing row and the custom footer, and each write returns the y where the next
		// one begins.
		float x = !IdeUtil.isHeadless() ? (float) PrintManager.getPrintManager().getPageFormat().getImageableX() : 0;
		float y = 0.0f;
		int fromCol = 0;
		int toCol = 0;
		int headerFromRow = 0;
		int headerToRow = 0;
		int footerFromRow = 0;

		// complete the current row
		_pdfTable.completeRow();

		// For vertically split pages, divide entries into multiple-part pages
		// for multiple header column sets
		int numberOfHeaderRows = 0;
		// Heading and footing rows sit at the top of the table as header rows: headings in row 0
		// and footings in row 1 when both repeat, or footings in row 0 when only footings repeat.
		// numberOfHeaderRows is the index where the body rows begin.
		if (_isRepeatColumnHeaders)
		{
			headerFromRow = 0;
			headerToRow = 1;
			numberOfHeaderRows++;

			if (_isRepeatColumnFooters)
			{
				footerFromRow = 1;
				numberOfHeaderRows++;
			}
		}
		else if (_isRepeatColumnFooters)
		{
			footerFromRow = 0;
			numberOfHeaderRows++;
		}

		for (Iterator<Integer> it = _columnsPerPage.iterator(); it.hasNext();)
		{
			Integer numOfColsInPage = it.next();

			// y starts at the top margin, measured up from the page bottom, because PDF
			// coordinates grow upward.
			y = _pdfDocument.getPageSize().getHeight() - _pdfOptions.getTopMargin();
			if (_includeCustomHeader)
			{
				tableHeader = _customHeaderFooter.getHeaderTable(_pdfWriter, (int) getAvailablePageWidth(), _pageNum);
				if (tableHeader != null)
				{
					y = tableHeader.writeSelectedRows(0, -1, x, y, _pdfWriter.getDirectContent());
				}

			}
			y = y - _pdfOptions.getSpacingBeforeTable();

			// Example with slices [4, -1]: the first page writes columns 0 up to 4 (end
			// exclusive). The second passes -1 as the end, which iText reads as through the last
			// column.
			if (numOfColsInPage != -1)
			{
				fromCol = toCol;
				toCol += numOfColsInPage;
			}
			else
			{
				fromCol = toCol;
				toCol = numOfColsInPage;
			}

			if (_isRepeatColumnHeaders)
			{
				y = _pdfTable.writeSelectedRows(fromCol, toCol, headerFromRow, headerToRow, x, y, _pdfWriter.getDirectContent());
			}

			// A row end of -1 writes through the last body row.
			y = _pdfTable.writeSelectedRows(fromCol, toCol, numberOfHeaderRows, -1, x, y, _pdfWriter.getDirectContent());

			if (_isRepeatColumnFooters)
			{
				y = _pdfTable.writeSelectedRows(fromCol, toCol, footerFromRow, footerFromRow + 1, x, y, _pdfWriter.getDirectContent());
			}
            
            if (_includeCustomFooter)
            {
        		tableFooter = _customHeaderFooter.getFooterTable(_pdfWriter, (int) getAvailablePageWidth(), _pageNum);
                if (tableFooter != null)
                {
                	// footerY is where the footer must start for its single row to end at the
                	// bottom margin. If the table ended higher than that, the footer moves down to
                	// that spot; otherwise it is drawn right below the table.
                	float footerY = _pdfOptions.getBottomMargin() + tableFooter.getRowHeight(tableFooter.getRows().size() - 1);
                	
                	if (footerY < y)
                	{
                		y = footerY;
                	}
                	
                	tableFooter.writeSelectedRows(0, -1, x, y, _pdfWriter.getDirectContent());
                }            	
            }

			// Each slice gets its own page, so flushing a two-slice table produces two pages and
			// advances _pageNum by two.
			_pdfDocument.newPage();
			_pageNum += 1;
		}

		// Only body rows are removed. Heading and footing rows stay for the next flush, and row
		// parity starts again.
		_pdfTable.deleteBodyRows();
		_rowNum = 0;
	}

	private void writeSplittedRows()
	{
		float rowHeight;
		boolean isSplitFinished = false;
        int sameSplitCount = 0;
		
		// Splits the overflowing last row so that its top part fills the rest of the page.
		// Example: _contentSpace 684 and a table height of 800 with a 200-point last row give
		// heightAfterSplit 684 - 600 = 84. splitRow trims the row to fit in 84 points and returns
		// the remainder, which is added back after the page is written.
		while (_pdfTable.getTotalHeight() > _contentSpace && !isSplitFinished)
		{
			PdfPRow remainingHeightRow = null;

			// remember the table height before splitting
			rowHeight = _pdfTable.getTotalHeight();
			PdfPRow lastRow = _pdfTable.getRow(_pdfTable.getRows().size() - 1);
			float maxHeights = lastRow.getMaxHeights();
			float heightAfterSplit = _contentSpace - (_pdfTable.getTotalHeight() - lastRow.getMaxHeights());

			remainingHeightRow = lastRow.splitRow(_pdfTable, _pdfTable.getRows().size() - 1, heightAfterSplit);
			float splittedRowHeight = lastRow.getMaxHeights();

			// If splitting did not shrink the row, returned nothing, or left the row still too
			// tall, the whole row moves to the next page instead.
			if (splittedRowHeight == maxHeights || remainingHeightRow == null || splittedRowHeight > heightAfterSplit)
			{
				remainingHeightRow = new PdfPRow(lastRow);
				_pdfTable.deleteLastRow();
			}

			// write table minus last row
			writeRows();

			// write row completed
			if (remainingHeightRow != null)
			{
				// increment the row counter for zebra striping
				_rowNum++;

				// The remainder's cells are added back one by one and recoloured, because addCell
				// with a PdfPCell keeps that cell's own background.
				PdfPCell[] remainingHeightCells = remainingHeightRow.getCells();
				int numOfCells = remainingHeightRow.getCells().length;

				for (int i = 0; i < numOfCells; i++)
				{
					PdfPCell cell = remainingHeightCells[i];

					// alter the row's shading
					alterRowShading(cell);

					_pdfTable.addCell(cell);
				}

				// This is a problem where last height is equal to current
				// height for the last remaining columns.
				if (rowHeight == _pdfTable.getTotalHeight())
				{
					// A pass that leaves the table height unchanged is counted; the fourth such
					// pass in a row ends the loop, so a row that cannot shrink stops the
					// splitting.
					if (sameSplitCount == 3)
					{
						isSplitFinished = true;
					}

					sameSplitCount++;
				}
				else if (sameSplitCount > 0)
				{
					sameSplitCount = 0;
				}
			}
			else
			{
				// No remainder means the row was placed completely.
				isSplitFinished = true;
			}
		}
	}

	/**
	 * Embed the BLOB object into the PDF
	 * 
	 * @param value
	 *            The BLOB value
	 * @param col
	 *            The current column index
	 * 
	 * @return true if the BLOB was embedded successfully, otherwise false
	 */
	private boolean embedBlobIntoPDF(Object value, int col)
	{
		if (value == null)
		{
			return false;
		}

		Phrase blobPhrase = null;

		try
		{
			if (value instanceof Blob)
			{
				// BlobMimeXmlParser reads the BLOB's stream to detect its type; only supported
				// types with a non-empty extension are attached.
				IBlobMimeXmlParser parser = new BlobMimeXmlParser(((Blob) value).getBinaryStream());

				if (parser.isMimeTypeSupported() && (parser.getExtension() != null && !parser.getExtension().isEmpty()))
				{
					String fileName = getFileName(parser.getExtension());
					// JDBC BLOB positions start at 1, so this reads the full length, from the
					// first byte, into one array.
					byte[] theBytes = ((Blob) value).getBytes(1, ((int) ((Blob) value).length()));

					// The bytes become a file-attachment annotation, with a name from getFileName
					// and the parser's description; the Paperclip name selects the icon that
					// viewers show.
					_pdfAnnotation = PdfAnnotation.createFileAttachment(_pdfWriter, null, parser.getDescription(), theBytes, null, fileName);
					_pdfAnnotation.setTitle(FormatterResources.getString("BLOB_TYPE"));
					_pdfAnnotation.put(PdfName.NAME, new PdfString("Paperclip"));

					// create the phrase
					blobPhrase = new Phrase();
					String displayName = _blobName + "  ";
					blobPhrase.add(new Chunk(displayName, _font));

					// each annotation needs its own chunk
					Chunk annotChunk = new Chunk("\u00a0\u00a0");
					// Two non-breaking spaces give the annotation an area to occupy after the
					// label text.
					annotChunk.setAnnotation(_pdfAnnotation);
					blobPhrase.add(annotChunk);

					_pdfTable.addCell(blobPhrase);
					return true;
				}
				else
				{
					blobPhrase = new Phrase(getUnsupportedType(value, col), _font);
					_pdfTable.addCell(blobPhrase);
					return false;
				}
			}
			else
			{
				_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));
				// finish the phrase
				_pdfTable.addCell(blobPhrase);
				return false;
			}
		}
		catch (SQLException e)
		{
			// On failure the cell still gets a placeholder, so the row stays aligned.
			_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));

			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return false;
		}
		catch (IOException e)
		{
			_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));

			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return false;
		}
	}
	
	/**
	 * Generate a file name for the BLOB
	 * 
	 * @param extension The file extension
	 * 
	 * @return the file name
	 */
	private String getFileName(String extension)
	{
        // Names the file with a random number below 99999999 plus the parser's extension, for
        // example 4711.png.
        Random generator = new Random();
        int blobId = Math.abs(generator.nextInt(99999999));
		return Integer.toString(blobId) + "." + extension;
	}

	/**
	 * Get the unsupported type message for the PDF table cell
	 * 
	 * @param value
	 *            The object to test
	 * @param col
	 *            The current column index
	 * 
	 * @return the unsupported type message
	 */
	private String getUnsupportedType(Object value, int col)
	{
		// BLOB values get the BLOB label, two spaces and the unsupported-type text; other values
		// get that text alone.
		if (value instanceof Blob)
		{
			StringBuffer buf = new StringBuffer(_blobName);
			buf.append("  ").append(FormatterResources.getString("TYPE_UNSUPPORTED"));
			return buf.toString();
		}
		
		return FormatterResources.getString("TYPE_UNSUPPORTED");
	}

	/**
	 * Link to external BLOB object
	 * 
	 * @param value
	 *            The BLOB value
	 * @param col
	 *            The current column index
	 * 
	 * @return true if the BLOB was linked successfully, otherwise false
	 */
	private boolean linkToBlob(Object value, int col)
	{
		if (value == null)
		{
			return false;
		}

		Phrase blobPhrase = null;

		try
		{
			if (value instanceof Blob)
			{
				IBlobMimeXmlParser parser = new BlobMimeXmlParser(((Blob) value).getBinaryStream());

				// A supported BLOB is written to a file in the BLOB directory beside the PDF, and
				// the cell links to that file's URI.
				if (parser.isMimeTypeSupported() && (parser.getExtension() != null && !parser.getExtension().isEmpty()))
				{					
					String fileName = getFileName(parser.getExtension());

					// create blob directory if not already created
					if (_blobDirAbsolutePath == null)
					{
						// The zip lists are created before createBlobDirectory runs, because it
						// adds the PDF itself as the first entry.
						if (_pdfOptions.isCreateZipFile())
						{
							_fileList = new ArrayList<String>();
							_entryList = new ArrayList<String>();
						}
						
						createBlobDirectory();
						
					}

					// create document location
					String fileLocation = _blobDirAbsolutePath + File.separator + fileName;

					// convert to URI and create the BLOB file
					URI fileUri = createBlobFile(((Blob) value).getBinaryStream(), fileLocation);
					
					// A failed copy leaves a placeholder cell instead of a link.
					if (fileUri == null)
					{
						_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));
						return false;
					}

					// get link icon
					if (_linkImage == null)
					{
						// The icon is loaded once. If it cannot be converted, _linkImage stays
						// null and the text label carries the link.
						java.awt.Image image = ((ImageIcon) OracleIcons.getIcon("link.png")).getImage();

						try
						{
							if (image != null)
							{
								_linkImage = com.itextpdf.text.Image.getInstance(image, null);
								_linkImage.scaleToFit(16, 16);
								_linkImage.setAlignment(com.itextpdf.text.Image.MIDDLE);
							}
						}
						catch (Exception e)
						{
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						}
					}

					// create the phrase
					blobPhrase = new Phrase();
					Chunk blobChunk = null;
					Chunk linkChunk = null;

					blobChunk = new Chunk(_blobName, _font);
					// without a link icon the name itself carries the link
					linkChunk = blobChunk;
					// With the icon available, the label is plain text and only the icon, scaled
					// to fit 16 by 16 points, is clickable.
					if (_linkImage != null)
					{
						blobPhrase.add(blobChunk);
						linkChunk = new Chunk(_linkImage, 0, 0);
					}

					linkChunk.setAction(new PdfAction(fileUri.toString()));
					blobPhrase.add(linkChunk);

					_pdfTable.addCell(blobPhrase);
					
					if (_pdfOptions.isCreateZipFile())
					{
						// BLOB file
						_fileList.add(fileLocation);
						// Example: with the relative path ./dirname, substring(2) leaves dirname,
						// so the entry is dirname, a separator and the file name, which matches
						// the directory layout beside the PDF.
						_entryList.add(_blobDirRelativePath.substring(2) + File.separator + fileName);
					}

					return true;
				}
				else
				{
					blobPhrase = new Phrase(getUnsupportedType(value, col), _font);
					_pdfTable.addCell(blobPhrase);

					return false;
				}
			}
			else
			{
				_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));
				// finish the phrase
				_pdfTable.addCell(blobPhrase);

				return false;
			}
		}
		catch (Exception e)
		{
			_pdfTable.addCell(new Phrase(getUnsupportedType(value, col), _font));

			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return false;
		}
	}

	/**
	 * Create BLOB directory
	 * 
	 * @throws IOException
	 *             The IO exception
	 */
	private void createBlobDirectory() throws IOException
	{
		// Requires an output file name, because the directory is named after it: the parent
		// directory, the PDF base name without its extension, and the BLOB_DIR suffix from
		// resources.
		if (getFileName() == null)
		{
			throw new IOException(FormatterResources.getString("FILE_MISSING_ERROR"));
		}

		File file = new File(getFileName());
		String fileName = file.getName();
		int lastIndexOf = fileName.lastIndexOf(".");

		if (lastIndexOf != -1)
		{
			fileName = fileName.substring(0, lastIndexOf);
		}

		String blobDirName = file.getParent() + File.separator + fileName + FormatterResources.getString("BLOB_DIR");
		File blobDir = new File(blobDirName);

		// clean up directory if it exists
		if (blobDir.exists())
		{
			// An existing directory is reused after the files directly inside it are deleted.
			File[] fileList = blobDir.listFiles();
			if (fileList != null && fileList.length > 0)
			{
				for (File removeFile : fileList)
				{
					removeFile.delete();
				}
			}
		}
		else
		{
			blobDir.mkdir();
			blobDir.setReadable(true);
			blobDir.setWritable(true);
		}

		// Once this absolute path is set, linkToBlob stops calling this method for the rest of the
		// export.
		_blobDirAbsolutePath = blobDir.getAbsolutePath();
		_blobDirRelativePath = '.' + File.separator + blobDir.getName();
		
		if (_pdfOptions.isCreateZipFile())
		{
			// PDF file
			_fileList.add(getFileName());
			_entryList.add(file.getName());
		}
	}

	/**
	 * Create the BLOB external file
	 * 
	 * @param binaryStream
	 *            The BLOB binary stream
	 * @param fileLocation
	 *            The BLOB file location
	 * @return the BLOB file URI, or null if writing failed
	 * @throws IOException
	 *             The IO exception
	 */
	private URI createBlobFile(InputStream binaryStream, String fileLocation) throws IOException
	{
		// The URI is derived before writing, then the stream is copied 256 bytes at a time. A read
		// or write failure is reported through ExceptionHandler and makes the result null; failing
		// to open the output file throws instead. A null stream leaves an empty file, and its URI
		// is still returned.
		URI fileUri = new File(fileLocation).toURI();
		FileOutputStream fos = new FileOutputStream(fileLocation);
		
		try
		{
			if (binaryStream != null)
			{
				byte[] byteArray = new byte[256];
				int length;

				while ((length = binaryStream.read(byteArray)) != -1)
				{
					fos.write(byteArray, 0, length);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			fileUri = null;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
		
		return fileUri;
	}

	/**
	 * Add empty table cells
	 */
	private void addEmptyCells()
	{
		// add empty table cell
		int columnCount = getColumnCount();

		// Borders are turned off on the default cell so the placeholder row is invisible. The row
		// only gives the table one body row, so the heading row is laid out with the column
		// widths.
		_pdfTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		for (int i = 0; i < columnCount; i++)
		{
			_pdfTable.addCell("");
		}
	}

	/**
	 * Alter the table cell shading depending on the row number
	 */
	private void alterRowShading()
	{
		alterRowShading(null);
	}

	/**
	 * Alter the table cell shading depending on the row number
	 * 
	 * @param cell
	 *            The table cell to apply shading
	 */
	private void alterRowShading(PdfPCell cell)
	{
		// alternate row shading for new cells
		if (_pdfOptions.isUseRowShading())
		{
			// Even row numbers get the even shading and odd ones the odd shading. With a null cell
			// the default cell changes, which affects the cells added after it. With shading off,
			// nothing changes.
			if ((_rowNum % 2) == 0)
			{
				if (cell == null)
				{
					_pdfTable.getDefaultCell().setBackgroundColor(new BaseColor(_pdfOptions.getEvenRowShading()));
				}
				else
				{
					cell.setBackgroundColor(new BaseColor(_pdfOptions.getEvenRowShading()));
				}
			}
			else
			{
				if (cell == null)
				{
					_pdfTable.getDefaultCell().setBackgroundColor(new BaseColor(_pdfOptions.getOddRowShading()));
				}
				else
				{
					cell.setBackgroundColor(new BaseColor(_pdfOptions.getOddRowShading()));
				}
			}
		}
	}

	private void reInit()
	{
		// Clears the document and BLOB state so the next start builds a new document; options,
		// fonts and the metadata set through setters keep their values.
		_pdfDocument = null;
		_pdfWriter = null;
		_pdfTable = null;
		_isInitPDF = true;
		_tableCounter = 0;
		_isSplitTableVertically = false;
		_blobDirAbsolutePath = null;
		_blobDirRelativePath = null;
		_fileList = null;
		_entryList = null;
	}

	/**
	 * Get the available page width to write the PDF table
	 * 
	 * @return the available page width
	 */
	private float getAvailablePageWidth()
	{
		// When no page size is set yet, Letter in the current orientation is assumed. Example:
		// Letter portrait is 612 points wide, so 36-point side margins leave 540.
		if (_pageSize == null)
		{
			if (_pdfOptions.getOrientation() == 1)
			{
				_pageSize = PageSize.LETTER;
			}
			else
			{
				_pageSize = PageSize.LETTER.rotate();
			}
		}

		return _pageSize.getWidth() - _pdfOptions.getLeftMargin() - _pdfOptions.getRightMargin();
	}

	/**
	 * Get the height of the rendered input text
	 * 
	 * @param textInput
	 *            The RTF text to measure
	 * 
	 * @return the height of the rendered text, or -1 if it cannot be rendered
	 */
	private float getHeaderFooterRowHeight(String textInput)
	{
		// Returns -1 for null text, or when no text pane can be built. Otherwise it returns the
		// laid-out height of the RTF text at page width, which getRTFTextPane caps at 216.
		float height = -1;

		if (textInput == null)
		{
			return height;
		}

		JTextPane textPane = _customHeaderFooter.getRTFTextPane(textInput);

		if (textPane != null)
		{
			height = (float) textPane.getSize().getHeight();
		}

		return height;
	}

	/**
	 * Create the user-defined custom header and footer event
	 */
	private void createHeaderFooterEvent()
	{
		// The width is taken once, so the header and footer images on every page are rendered at
		// that same width.
		HeaderFooterEvent event = new HeaderFooterEvent((int) getAvailablePageWidth());

		_pdfWriter.setPageEvent(event);
	}
	
	/**
	 * Determine if content space is available for table or sample header and footer.
	 * 
	 * @return true if content space is available
	 */
	private boolean isContentSpaceAvailable()
	{
        // Compares against MIN_CONTENT_SPACE (144 points) after subtracting the heading and
        // footing rows already in the table. Example: 684 - 30 - 30 = 624 passes, while 200 - 30 -
        // 30 = 140 fails.
        float tableHeaderFooterHeight = 0.0f;
        
        if (_pdfTable != null)
        {
            tableHeaderFooterHeight = _pdfTable.getHeaderHeight() + _pdfTable.getFooterHeight();
        }
        
        if (_contentSpace - tableHeaderFooterHeight >= MIN_CONTENT_SPACE)
        {
        	return true;
        }
        
        return false;
	}
	
	/**
	 * Retrieve message for when insufficient content space exists for user options.
	 * 
	 * @return the message to display
	 */
	private String getNoContentSpaceMessage()
	{
		// Lists each enabled option that takes vertical space, one per line, under the size error.
		// When none is enabled, the margins alone are given as the cause.
		StringBuffer messageForDisplay = new StringBuffer();
		
		if (_pdfOptions.isInsertHeader() && _pdfOptions.getHeader() != null)
		{
			messageForDisplay.append("\n").append(FormatterResources.getString("CUSTOM_HEADER"));
		}
		
		if (_pdfOptions.isInsertFooter() && _pdfOptions.getFooter() != null)
		{
			messageForDisplay.append("\n").append(FormatterResources.getString("CUSTOM_FOOTER"));
		}
		
		if (_pdfOptions.getColumnHeadingsAction() != ReportFormatOptions.COLUMN_LABELING.NONE)
		{
			messageForDisplay.append("\n").append(FormatterResources.getString("COLUMN_HEADER"));
		}
		
		if (_pdfOptions.getColumnFootingsAction() != ReportFormatOptions.COLUMN_LABELING.NONE)
		{
			messageForDisplay.append("\n").append(FormatterResources.getString("COLUMN_FOOTER"));
		}
		
		if (messageForDisplay.length() > 0)
		{
			messageForDisplay.insert(0, FormatterResources.getString("CONTENT_SPACE_SIZE_ERROR"));
		}
		else
		{
			messageForDisplay.append(FormatterResources.getString("CONTENT_SPACE_MARGIN_ERROR"));
		}
		
		return messageForDisplay.toString();
	}
	
	/**
	 * Close the PDF document and its output stream
	 */
	private void closeDocument()
	{
		try
		{
			// Closing the document also closes the writer and its output stream. If closing fails,
			// or the document was never opened, the stream is closed directly.
			if (_pdfDocument != null)
			{
				if (_pdfDocument.isOpen())
				{
					try
					{
						_pdfDocument.close();
					}
					catch (Exception e)
					{
						// Fail-safe
						if (getOutputStream() != null)
						{
							getOutputStream().close();
						}
					}
				}
				else
				{
					// Fail-safe
					if (getOutputStream() != null)
					{
						getOutputStream().close();
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Clean up and delete the PDF if an error occurs
	 */
	private void cleanUpPDF()
	{
		try
		{
			// Closing first releases the output stream; the partial PDF is then deleted and the
			// state reset.
			closeDocument();
			
			String filePath = getFileName();

			if (filePath != null)
			{
				File file = new File(filePath);
				if (file.exists())
				{
					file.delete();
				}
			}
					
			reInit();
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	/*****************************************************************
	 * CustomHeaderFooter class
	 * 
	 * 
	 *****************************************************************/
	class CustomHeaderFooter
	{
		private final static int MAX_HEIGHT = 216;// 3 inches

		/**
		 * Page-number tokens ('#') with their current offsets in the header text pane; the offsets
		 * shift as substituted numbers change length.
		 */
		private ArrayList<ReportPatternInfo> _customHeaderPagePatterns = null;
		private ArrayList<ReportPatternInfo> _customFooterPagePatterns = null;
		/**
		 * RTF header text laid out at page width. It is edited in place with each page's number
		 * and rendered into an image.
		 */
		private JTextPane _customHeaderTextPane = null;
		private JTextPane _customFooterTextPane = null;
		/**
		 * Maps the AWT fonts used when printing the text panes to PDF fonts; built from the
		 * configured font directories.
		 */
		private DefaultFontMapper _fontMapper = null;
		/**
		 * Cached rendered header. It is rebuilt for every page when page-number tokens exist, and
		 * built once otherwise.
		 */
		private PdfPTable _customHeaderTable = null;
		private PdfPTable _customFooterTable = null;
		/**
		 * Text currently held at each header page-number token, one character to start. Only its
		 * length is used, to know how many characters to replace.
		 */
		private String _headerPageStr = "1";
		private String _footerPageStr = "1";

		public void initialize(PDFFormatOptions options) throws Exception
		{
			// Date patterns are replaced once, with the time captured in _today, before the
			// page-number tokens are collected. The kept tokens therefore already carry offsets
			// shifted by the date text.
			if (_includeCustomHeader)
			{
				_customHeaderTextPane = getRTFTextPane(options.getHeader());
				
				if (options.getHeaderPatternList() != null && !options.getHeaderPatternList().isEmpty())
				{
					_customHeaderPagePatterns = getPageNoPatterns(resetDateTime(options.getHeaderPatternList(), _customHeaderTextPane));
				}
			}

			if (_includeCustomFooter)
			{
				_customFooterTextPane = getRTFTextPane(_pdfOptions.getFooter());
				
				if (options.getFooterPatternList() != null && !options.getFooterPatternList().isEmpty())
				{
					_customFooterPagePatterns = getPageNoPatterns(resetDateTime(options.getFooterPatternList(), _customFooterTextPane));
				}
			}

			// Font directories are required; without them the helper throws and document setup
			// fails.
			ArrayList fontDirectories = options.getFontDirectories();
			if (fontDirectories != null && !fontDirectories.isEmpty())
			{
				_fontMapper = getFontMapper(fontDirectories);
			}
			else
			{
				throw new Exception(FormatterResources.getString("FONT_DIRECTORY_ERROR"));
			}
		}

		/**
		 * Get the PdfPTable header for the current page
		 * 
		 * @param pdfWriter
		 *            The PDF writer
		 * @param availableWidth
		 *            The available page width
		 * @param pageNumber
		 *            The page number
		 * 
		 * @return PdfPTable The PDF document table
		 */
		public PdfPTable getHeaderTable(PdfWriter pdfWriter, int availableWidth, int pageNumber)
		{
			// Writes the current page number into each '#' token and renders the header again.
			// Example: going from page 9 to page 10, difference is 1, one character is removed and
			// 10 is inserted at each token, and each token after it moves one position right.
			// _headerPageStr then becomes 10, so later pages replace two characters.
			if (_customHeaderPagePatterns != null && !_customHeaderPagePatterns.isEmpty())
			{
				int difference = 0;
				String tmpPageNumStr = Integer.toString(pageNumber);

				for (Iterator<ReportPatternInfo> iterator = _customHeaderPagePatterns.iterator(); iterator.hasNext();)
				{
					try
					{
						ReportPatternInfo pattern = iterator.next();
						int position = pattern.getPosition();
						
						difference = tmpPageNumStr.length() - _headerPageStr.length();

						// The caret is moved to the token so the replacement takes the character
						// attributes found at that spot.
						_customHeaderTextPane.setCaretPosition(position);
						AttributeSet textAttributeSet = _customHeaderTextPane.getCharacterAttributes();

						_customHeaderTextPane.getDocument().remove(pattern.getPosition(), _headerPageStr.length());
						_customHeaderTextPane.getDocument().insertString(pattern.getPosition(), tmpPageNumStr, textAttributeSet);

						for (Iterator<ReportPatternInfo> it = _customHeaderPagePatterns.iterator(); it.hasNext();)
						{
							ReportPatternInfo tmpPattern = it.next();
							int tmpPosition = tmpPattern.getPosition();

							// reposition the following tokens after the change
							// in the header/footer styledDocument.
							if (tmpPosition > position)
							{
								tmpPattern.setPosition(tmpPosition + difference);
							}
						}
					}
					catch (Exception e)
					{
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}

				// The stored text is updated only when the number got longer; a number of the same
				// length leaves the stored length correct.
				if (difference > 0)
				{
					_headerPageStr = tmpPageNumStr;
				}

				// convert to an image
				_customHeaderTable = createHeaderFooterTable(_pdfWriter, _customHeaderTextPane, availableWidth);
			}
			else
			{
				// Without tokens, the header is rendered once and reused on every page.
				if (_customHeaderTable == null)
				{
					_customHeaderTable = createHeaderFooterTable(_pdfWriter, _customHeaderTextPane, availableWidth);
				}
			}

			return _customHeaderTable;
		}

		/**
		 * Get the PdfPTable footer for the current page
		 * 
		 * @param pdfWriter
		 *            The PDF writer
		 * @param availableWidth
		 *            The available page width
		 * @param pageNumber
		 *            The page number
		 * 
		 * @return PdfPTable The PDF document table
		 */
		public PdfPTable getFooterTable(PdfWriter pdfWriter, int availableWidth, int pageNumber)
		{
			// Same substitution as getHeaderTable, applied to the footer pane, its tokens and
			// _footerPageStr.
			if (_customFooterPagePatterns != null && !_customFooterPagePatterns.isEmpty())
			{
				int difference = 0;
				String tmpPageNumStr = Integer.toString(pageNumber);

				for (Iterator<ReportPatternInfo> iterator = _customFooterPagePatterns.iterator(); iterator.hasNext();)
				{
					try
					{
						ReportPatternInfo pattern = iterator.next();
						int position = pattern.getPosition();
						
						difference = tmpPageNumStr.length() - _footerPageStr.length();

						_customFooterTextPane.setCaretPosition(position);
						AttributeSet textAttributeSet = _customFooterTextPane.getCharacterAttributes();

						_customFooterTextPane.getDocument().remove(pattern.getPosition(), _footerPageStr.length());
						_customFooterTextPane.getDocument().insertString(pattern.getPosition(), tmpPageNumStr, textAttributeSet);

						// Iterate through the rest of the entries to reset the
						// position (if needed)
						for (Iterator<ReportPatternInfo> it = _customFooterPagePatterns.iterator(); it.hasNext();)
						{
							ReportPatternInfo tmpPattern = it.next();
							int tmpPosition = tmpPattern.getPosition();

							// reposition the following tokens after the change
							// in the header/footer styledDocument.
							if (tmpPosition > position)
							{
								tmpPattern.setPosition(tmpPosition + difference);
							}
						}
					}
					catch (Exception e)
					{
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}

				if (difference > 0)
				{
					_footerPageStr = tmpPageNumStr;
				}

				// convert to an image
				_customFooterTable = createHeaderFooterTable(_pdfWriter, _customFooterTextPane, availableWidth);
			}
			else
			{
				if (_customFooterTable == null)
				{
					_customFooterTable = createHeaderFooterTable(_pdfWriter, _customFooterTextPane, availableWidth);
				}
			}

			return _customFooterTable;
		}

		/**
		 * Create the PDF header or footer table to be printed to the PDF
		 * document
		 * 
		 * @param pdfWriter
		 *            The PDF writer
		 * @param headerFooterTextPane
		 *            The header/footer text pane
		 * @param availableWidth
		 *            The available width
		 * 
		 * @return the PDF document header/footer table
		 */
		private PdfPTable createHeaderFooterTable(PdfWriter pdfWriter, JTextPane headerFooterTextPane, int availableWidth)
		{
			// Returns null when there is no text pane, and callers then skip drawing.
			if (headerFooterTextPane == null)
			{
				return null;
			}

			PdfPTable table = null;
			Graphics2D graphics2D = null;

			try
			{
				// render the text pane into a template
				PdfTemplate pdfTemplate = pdfWriter.getDirectContent().createTemplate(availableWidth, (int) headerFooterTextPane.getSize().getHeight());
				// The pane is printed through a Graphics2D onto a template as wide as the
				// available width and as tall as the pane. The template then becomes an image, so
				// the RTF keeps its fonts and layout in the PDF.
				graphics2D = pdfTemplate.createGraphics(availableWidth, (int) headerFooterTextPane.getSize().getHeight(), _fontMapper);

				if (headerFooterTextPane != null)
				{
					headerFooterTextPane.print(graphics2D);
					graphics2D.dispose();
				}

				// write the header/footer image to the PDF
				Image tableImage = Image.getInstance(pdfTemplate);

				// place image in a table
				table = new PdfPTable(1);
				// A one-cell table of the available width holds the image with no padding and a
				// border only along its bottom edge.
				table.setTotalWidth(availableWidth);
				table.setLockedWidth(true);
				
				table.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				table.getDefaultCell().setBorder(PdfPCell.BOTTOM);
				table.getDefaultCell().setPaddingLeft(0);
				table.getDefaultCell().setPaddingRight(0);
				table.getDefaultCell().setPaddingTop(0);
				table.getDefaultCell().setPaddingBottom(0);

				table.addCell(new PdfPCell(tableImage));
			}
			catch (Exception e)
			{
				// Failures are logged and return null, so callers skip drawing.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			
			return table;
		}

		/**
		 * Convert the temporary document to an JTextPane
		 * 
		 * @return a JTextPane loaded with the header/footer RTF document and
		 *         resized
		 */
		public JTextPane getRTFTextPane(String textInput)
		{
			JTextPane textPane = null;
			RTFEditorKit rtfEditorKit = null;
			ByteArrayInputStream byteArrayInputStream = null;

			try
			{
				// Reads the RTF into a JTextPane, first sized at page width with a height of 100
				// so the text wraps. The view position of the document end then gives the real
				// content height, which is capped at MAX_HEIGHT.
				if (textInput != null)
				{
					rtfEditorKit = new RTFEditorKit();
					textPane = new JTextPane();
					int pageWidth = (int) getAvailablePageWidth();
					textPane.setEditorKit(rtfEditorKit);
					byteArrayInputStream = new ByteArrayInputStream(textInput.getBytes());
					rtfEditorKit.read(byteArrayInputStream, textPane.getDocument(), 0);
					textPane.setSize(pageWidth, 100);

					int height = 0;

					try
					{
						java.awt.Rectangle rectangle = textPane.modelToView(textPane.getDocument().getLength());
						// Bottom of the box for the end position: its top offset plus its height.
						// If the lookup fails, the height stays 0.
						height = rectangle.y + rectangle.height;
					}
					catch (Exception e)
					{
						// We can ignore this
					}

					// cap the height at the maximum header/footer height
					if (height > MAX_HEIGHT)
					{
						height = MAX_HEIGHT;
					}

					textPane.setSize(pageWidth, height);
				}
			}
			catch (Exception e)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			finally
			{
				if (byteArrayInputStream != null)
				{
					try
					{
						byteArrayInputStream.close();
					}
					catch (Exception e)
					{
						// Do nothing
					}
				}
			}

			return textPane;
		}

		/**
		 * Replace the date/time patterns in the text pane with the current
		 * date and time and shift the following pattern positions
		 */
		private ArrayList<ReportPatternInfo> resetDateTime(ArrayList<ReportPatternInfo> pageNumberPatternList, JTextPane textPane)
		{
			// Replaces each date/time token with text formatted from _today, then shifts every
			// later token by the change in document length. Example: old token text of 10
			// characters replaced by 8 formatted characters shortens the document by 2, so the
			// tokens after it move 2 positions left.
			if (pageNumberPatternList == null || pageNumberPatternList.isEmpty())
			{
				return pageNumberPatternList;
			}

			String pattern = null;
			int offset = 0;
			int newTextPaneLength = 0;
			int oldTextPaneLength = 0;
			int difference = 0;
			String dateTimeStr = null;
			String oldDateTimeStr = null;
			int startPosition = 0;

			for (Iterator<ReportPatternInfo> iterator = pageNumberPatternList.iterator(); iterator.hasNext();)
			{
				ReportPatternInfo rptPatternInfo = iterator.next();
				pattern = rptPatternInfo.getPattern();

				// '#' marks page-number tokens, which are left for getHeaderTable and
				// getFooterTable to fill.
				if (!(pattern == null || pattern.equals("#")))
				{
					oldTextPaneLength = textPane.getDocument().getLength();
					startPosition = rptPatternInfo.getPosition();
					oldDateTimeStr = rptPatternInfo.getText();

					SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(pattern);
					dateTimeStr = simpleDateFormatter.format(_today.getTime());

					try
					{
						textPane.setCaretPosition(startPosition);
						AttributeSet textAttributeSet = textPane.getCharacterAttributes();
						// The new text is inserted before the old text is removed, so it takes the
						// attributes found at the token's start.
						textPane.getDocument().insertString(startPosition, dateTimeStr, textAttributeSet);
						textPane.getDocument().remove(startPosition + dateTimeStr.length(), oldDateTimeStr.length());
					}
					catch (Exception e)
					{
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}

					newTextPaneLength = textPane.getDocument().getLength();

					difference = 0;
					if (newTextPaneLength > oldTextPaneLength)
					{
						difference = newTextPaneLength - oldTextPaneLength;
					}
					else if (newTextPaneLength < oldTextPaneLength)
					{
						difference = -1 * (oldTextPaneLength - newTextPaneLength);
					}
					else
					{
						continue;
					}

					// Iterate through the rest of the entries to reset the
					// position (if needed)
					for (Iterator<ReportPatternInfo> it = pageNumberPatternList.iterator(); it.hasNext();)
					{
						ReportPatternInfo tmpPatternInfo = it.next();
						offset = tmpPatternInfo.getPosition();

						// reposition the following tokens after the change in
						// the header/footer styledDocument.
						if (offset > startPosition)
						{
							tmpPatternInfo.setPosition(offset + difference);
						}
					}
				}
			}

			return pageNumberPatternList;
		}

		/**
		 * Collect the page number patterns from the pattern list
		 */
		public ArrayList<ReportPatternInfo> getPageNoPatterns(ArrayList<ReportPatternInfo> patternList)
		{
			// Keeps only '#' tokens. The returned entries are the same objects as in the input
			// list, so later position changes show in both.
			ArrayList<ReportPatternInfo> pageNumberPatternList = new ArrayList<ReportPatternInfo>();
			ReportPatternInfo rptPatternInfo = null;
			String pattern = null;

			for (Iterator<ReportPatternInfo> iterator = patternList.iterator(); iterator.hasNext();)
			{
				rptPatternInfo = iterator.next();
				pattern = rptPatternInfo.getPattern();
				if (pattern != null && pattern.equals("#"))
				{
					pageNumberPatternList.add(rptPatternInfo);
				}
			}

			return pageNumberPatternList;
		}
		
		/**
		 * Get the font mapper for the font directories
		 * 
		 * @param fontDirectories The font directories
		 * 
		 * @return The font mapper
		 */
		private DefaultFontMapper getFontMapper(ArrayList<String> fontDirectories)
		{
			// Each directory's fonts are added so the AWT font names in the RTF resolve to PDF
			// fonts.
			DefaultFontMapper fontMapper = new DefaultFontMapper();
			
			for (String fontDirectory : fontDirectories)
			{
				fontMapper.insertDirectory(fontDirectory);
			}
			
			return fontMapper;
		}
	}

	/*****************************************************************
	 * RowShadingEvent class
	 * 
	 * 
	 *****************************************************************/
	class RowShadingEvent implements PdfPTableEvent
	{
		/**
		 * Colours built once from the option integers and reused for every layout.
		 */
		BaseColor _oddRowColor;
		BaseColor _evenRowColor;

		public RowShadingEvent(int oddRowColorInput, int evenRowColorInput)
		{
			_oddRowColor = new BaseColor(oddRowColorInput);
			_evenRowColor = new BaseColor(evenRowColorInput);
		}

		@Override
		public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases)
		{
			Rectangle tmpRectangle = null;

			// Shades body rows only: k starts after the header rows that are not footer rows and
			// stops before the footer rows at the end of the layout. Even indexes get the even
			// colour and odd indexes the odd colour; each rectangle spans the row from its first
			// to its last column boundary.
			int length = widths.length - table.getFooterRows();
			for (int k = table.getHeaderRows() - table.getFooterRows(); k < length; k++)
			{
				int rowLength = widths[k].length - 1;
				tmpRectangle = new Rectangle(widths[k][0], heights[k], widths[k][rowLength], heights[k + 1]);
				
				if ((k % 2) == 0)
				{
					tmpRectangle.setBackgroundColor(_evenRowColor);
				}
				else
				{
					tmpRectangle.setBackgroundColor(_oddRowColor);
				}

				tmpRectangle.setBorder(Rectangle.NO_BORDER);
				// canvases[0] is the table's base canvas, drawn beneath cell backgrounds and text,
				// so the stripe shows behind the cells.
				canvases[0].rectangle(tmpRectangle);
			}
		}
	}

	/*****************************************************************
	 * HeaderFooterEvent class
	 * 
	 * 
	 *****************************************************************/
	class HeaderFooterEvent extends PdfPageEventHelper
	{
		/**
		 * Last header table drawn, kept so getHeaderHeight can report its height.
		 */
		PdfPTable _headerTable = null;
		PdfPTable _footerTable = null;
		int _availableWidth;
		float _headerYCoord = -1f;
		float _footerYCoord = -1f;

		public HeaderFooterEvent(int availableWidth)
		{
			_availableWidth = availableWidth;
		}

		@Override
		public void onOpenDocument(PdfWriter writer, Document document)
		{
		}

		@Override
		public void onEndPage(PdfWriter pdfWriter, Document document)
		{
			// Runs at the end of every page of an unsplit table. It draws the header from the top
			// margin down, and the footer so that its row ends at the bottom margin, both at the
			// print manager's imageable x (0 when headless). Page numbers come from the writer.
			try
			{
				float y = 0.0f;
				float x = 0.0f;

				if (_includeCustomHeader)
				{
					_headerTable = _customHeaderFooter.getHeaderTable(pdfWriter, _availableWidth, pdfWriter.getPageNumber());
					if (_headerTable != null)
					{
						x = !IdeUtil.isHeadless() ? (float) PrintManager.getPrintManager().getPageFormat().getImageableX() : 0.0f;
						y = document.getPageSize().getHeight() - _pdfOptions.getTopMargin();
						_headerYCoord = _headerTable.writeSelectedRows(0, -1, x, y, pdfWriter.getDirectContent());
					}
				}

				if (_includeCustomFooter)
				{
					_footerTable = _customHeaderFooter.getFooterTable(pdfWriter, _availableWidth, pdfWriter.getPageNumber());
					if (_footerTable != null)
					{
						x = !IdeUtil.isHeadless() ? (float) PrintManager.getPrintManager().getPageFormat().getImageableX() : 0.0f;
						// getFooterHeight reads _footerTable, which was just replaced, so y is the
						// bottom margin plus this page's footer row height.
						y = _pdfOptions.getBottomMargin() + getFooterHeight();
						_footerYCoord = _footerTable.writeSelectedRows(0, -1, x, y, pdfWriter.getDirectContent());
					}
				}
			}
			catch (Exception e)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}

		@Override
		public void onCloseDocument(PdfWriter writer, Document document)
		{
			_headerTable = null;
			_footerTable = null;
		}

		public float getHeaderHeight()
		{
			// -1 means no header has been drawn yet; otherwise the result is the height of the
			// table's only row.
			if (_headerTable == null)
			{
				return -1;
			}

			return _headerTable.getRowHeight(_headerTable.getRows().size() - 1);
		}

		public float getFooterHeight()
		{
			if (_footerTable == null)
			{
				return -1;
			}

			return _footerTable.getRowHeight(_footerTable.getRows().size() - 1);
		}
	}
}
