package oracle.dbtools.raptor.report.pdf;

/**
 * The choices the PDF option pages list; each list follows the order of its enum, since the pages
 * select and read back by position.
 */
public final class PDFConstants
{
	/** In the order of ReportFormatOptions.FONT_STYLE. */
	public static final String[] FONT_STYLE_LIST = {
		PDFArb.getString("STYLE_NORMAL"), PDFArb.getString("STYLE_BOLD"),
		PDFArb.getString("STYLE_ITALIC"), PDFArb.getString("STYLE_BOLDITALIC") };

	public static final Integer[] POINT_SIZE_LIST = {
		6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

	/** In the order of ReportFormatOptions.HORIZONTAL_ALIGNMENT. */
	public static final String[] HORIZONTAL_ALIGNMENT_LIST = {
		PDFArb.getString("ALIGN_LEFT"), PDFArb.getString("ALIGN_CENTER"), PDFArb.getString("ALIGN_RIGHT") };

	/** In the order of PDFFormatOptions.PDF_COMPATIBILITY. */
	public static final String[] PDF_COMPATIBILITY_LIST = { "1.5", "1.6", "1.7" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** In the order of PDFFormatOptions.COMPRESSION_LEVEL. */
	public static final String[] COMPRESSION_LEVEL_LIST = {
		PDFArb.getString("COMPRESSION_NONE"), PDFArb.getString("COMPRESSION_CONTENT"),
		PDFArb.getString("COMPRESSION_ENTIRE_FILE") };

	private PDFConstants()
	{
	}
}
