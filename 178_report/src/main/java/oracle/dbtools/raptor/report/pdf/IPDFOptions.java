package oracle.dbtools.raptor.report.pdf;

import javax.swing.JPanel;

import oracle.dbtools.raptor.format.PDFFormatOptions;

/**
 * One page of a report's PDF options: its panel, filled from and read back into the PDF format options.
 */
public interface IPDFOptions {
    JPanel getPanel();

    void assignPDFFormatValues(PDFFormatOptions pdfFormat);

    PDFFormatOptions getPDFFormatOptions();
}
