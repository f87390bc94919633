package oracle.dbtools.raptor.report.pdf;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Resource bundle accessor for the report's PDF option pages; the keys are the names the pages look up.
 */
public class PDFArb extends MessagesBase
{
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.report.pdf.PDFArb";
	private static final PDFArb INSTANCE = new PDFArb();

	private PDFArb()
	{
		super(BUNDLE_NAME, PDFArb.class.getClassLoader());
	}

	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	public static String format(String key, Object... args)
	{
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key)
	{
		return INSTANCE.getIconImpl(key);
	}
}
