package oracle.dbtools.raptor.export.pdf;

import oracle.dbtools.raptor.format.PDFFormatOptions;

/**
 * The PDF preferences a report's PDF pages start from when the report holds no PDF options of its own.
 */
public class PDFConfig {
    public PDFFormatOptions getPDFPreferences() {
        return new PDFFormatOptions();
    }
}
