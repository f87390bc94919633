package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import oracle.dbtools.raptor.format.PDFFormatOptions;
import oracle.dbtools.raptor.format.PDFFormatter;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;

/** 059's PDF export (over the iText stand-in that hands on to OpenPDF): a query's rows as a PDF table; needs a display (its page format). */
class PdfExportTest {
  @Test
  void aQuerysRowsBecomeATableOfAPdfDocument() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (Connection conn = DriverManager.getConnection("jdbc:emulator"); Statement s = conn.createStatement()) {
      s.execute("create table pdf_fruit (id int, name varchar(20))");
      try {
        s.execute("insert into pdf_fruit values (1, 'apple'), (2, 'pear')");
        try (PreparedStatement ps = conn.prepareStatement("select id, name from pdf_fruit order by id"); ResultSet rs = ps.executeQuery()) {
          PDFFormatter f = new PDFFormatter();
          PDFFormatOptions options = new PDFFormatOptions();
          // the default, Times New Roman, is not on every machine; Java's logical fonts are
          options.setFontName("Serif");
          options.setHeaderFontName("Serif");
          options.setFooterFontName("Serif");
          f.setPDFFormatOptions(options);
          f.setDataProvider(new ResultSetFormatterWrapper(rs));
          f.setOutputStream(out);
          assertEquals(2, f.print());
          f.closeStream();
        }
      } finally {
        s.execute("drop table pdf_fruit");
      }
    }
    PdfReader pdf = new PdfReader(out.toByteArray());
    assertEquals(1, pdf.getNumberOfPages());
    String text = new PdfTextExtractor(pdf).getTextFromPage(1);
    assertTrue(text.contains("NAME") && text.contains("apple") && text.contains("pear"), text);
  }

  /** A custom header on every page (the Export dialog's RTF text): the stand-in crashed the export (its page event cast OpenPDF's inner document) and dropped the header (an image it could not copy). */
  @Test
  void aCustomHeaderStandsOnEveryPage() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (Connection conn = DriverManager.getConnection("jdbc:emulator"); Statement s = conn.createStatement()) {
      s.execute("create table pdf_rows (id int)");
      try {
        try (PreparedStatement ins = conn.prepareStatement("insert into pdf_rows values (?)")) {
          for (int i = 1; i <= 80; i++) {
            ins.setInt(1, i);
            ins.executeUpdate();
          }
        }
        try (PreparedStatement ps = conn.prepareStatement("select id from pdf_rows order by id"); ResultSet rs = ps.executeQuery()) {
          PDFFormatter f = new PDFFormatter();
          PDFFormatOptions options = new PDFFormatOptions();
          options.setFontName("Serif");
          options.setHeaderFontName("Serif");
          options.setFooterFontName("Serif");
          options.setInsertHeader(true);
          options.setHeader("{\\rtf1\\ansi Quarterly report}");
          f.setPDFFormatOptions(options);
          f.setDataProvider(new ResultSetFormatterWrapper(rs));
          f.setOutputStream(out);
          assertEquals(80, f.print());
          f.closeStream();
        }
      } finally {
        s.execute("drop table pdf_rows");
      }
    }
    PdfReader pdf = new PdfReader(out.toByteArray());
    assertTrue(pdf.getNumberOfPages() > 1);
    for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
      String text = new PdfTextExtractor(pdf).getTextFromPage(page);
      assertTrue(text.contains("Quarterly report"), text);
    }
  }

  /** A table wider than a landscape LETTER page but not a landscape LEGAL one, exported on LEGAL: its rows are in the PDF (the table
   *  was taken as split by LETTER's width, no column slices were found on the LEGAL page, and the rows were dropped). */
  @Test
  void aWideTableOnALandscapeLegalPageKeepsItsRows() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (Connection conn = DriverManager.getConnection("jdbc:emulator"); Statement s = conn.createStatement()) {
      s.execute("create table pdf_wide (c1 int, c2 int, c3 int, c4 int, c5 int, c6 int, c7 int, c8 int, c9 int, c10 int, c11 int)");
      try {
        s.execute("insert into pdf_wide values (101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111)");
        try (PreparedStatement ps = conn.prepareStatement("select * from pdf_wide"); ResultSet rs = ps.executeQuery()) {
          PDFFormatter f = new PDFFormatter();
          PDFFormatOptions options = new PDFFormatOptions();
          options.setFontName("Serif");
          options.setHeaderFontName("Serif");
          options.setFooterFontName("Serif");
          options.setPaperSize(oracle.dbtools.raptor.format.ReportFormatOptions.PAPER_SIZE.LEGAL);
          options.setOrientation(0); // landscape: 11 columns of 72 points are wider than LETTER's 720, narrower than LEGAL's 936
          f.setPDFFormatOptions(options);
          f.setDataProvider(new ResultSetFormatterWrapper(rs));
          f.setOutputStream(out);
          assertEquals(1, f.print());
          f.closeStream();
        }
      } finally {
        s.execute("drop table pdf_wide");
      }
    }
    PdfReader pdf = new PdfReader(out.toByteArray());
    String text = new PdfTextExtractor(pdf).getTextFromPage(1);
    assertTrue(text.contains("101") && text.contains("111"), text);
  }
}
