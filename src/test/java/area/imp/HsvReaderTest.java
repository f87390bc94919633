package area.imp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.readers.XLSReader;
import oracle.dbtools.raptor.data.readers.HSVReader;

/** The import's reader of HDFS text files: the rules its preview and column detection rest on. */
class HsvReaderTest {

  /**
   * Rows skipped, then the header; a field between enclosures keeps the delimiter, a doubled
   * enclosure is one; a tab given by its name; a column of numbers only is NUMBER.
   */
  @Test
  void readsEnclosedFieldsAfterTheSkippedRowsAndHeader(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("sales.hsv");
    Files.writeString(file, "exported today\nNAME\tAMOUNT\n\"a\tb\"\t1\n\"say \"\"hi\"\"\"\t2.5\n");
    ImportDataFormat format = new ImportDataFormat(ImportDataFormat.IMPORT_WIZARD, HSVReader.FORMAT);
    format.setDelimiter("Tab");
    format.setSkipRows(1);
    HSVReader reader = new HSVReader();
    reader.setDataFormat(format);
    reader.openFile(file.toString());
    assertArrayEquals(new String[] {"NAME", "AMOUNT"}, reader.getColumnNames());
    assertEquals(2, reader.getPreviewRows().size());
    assertArrayEquals(new Object[] {"a\tb", "1"}, reader.getPreviewRows().get(0));
    assertArrayEquals(new Object[] {"say \"hi\"", "2.5"}, reader.getPreviewRows().get(1));
    assertEquals("VARCHAR2", reader.getType(0));
    assertEquals("NUMBER", reader.getType(1));
    assertEquals(8, reader.getWidth(0));

    format.setUsePreviewLimit(true);
    format.setPreviewLimit(1);
    reader.refreshPreview(false); // no header: the header line is a row, and the limit holds
    assertEquals(1, reader.getPreviewRows().size());
    assertArrayEquals(new Object[] {"NAME", "AMOUNT"}, reader.getPreviewRows().get(0));
    assertEquals("VARCHAR2", reader.getType(1));
  }

  /** A value of blanks only is no value (as an empty one): a column of numbers with one is NUMBER. */
  @Test
  void aBlankValueLeavesANumberColumnNumber(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("amounts.hsv");
    Files.writeString(file, "1, \n2,3\n");
    ImportDataFormat format = new ImportDataFormat(ImportDataFormat.IMPORT_WIZARD, HSVReader.FORMAT);
    format.isHeader(false); // as the import wizard's HDFS format has it
    HSVReader reader = new HSVReader();
    reader.setDataFormat(format);
    reader.openFile(file.toString());
    assertEquals("NUMBER", reader.getType(1));
  }

  /** Without a header the first record is data only: no column names are read from it. */
  @Test
  void withoutAHeaderTheFirstRecordGivesNoColumnNames(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("pairs.hsv");
    Files.writeString(file, "1,100\n2,250\n");
    ImportDataFormat format = new ImportDataFormat(ImportDataFormat.IMPORT_WIZARD, HSVReader.FORMAT);
    format.isHeader(false);
    HSVReader reader = new HSVReader();
    reader.setDataFormat(format);
    reader.openFile(file.toString());
    assertNull(reader.getColumnNames());
    assertArrayEquals(new Object[] {"1", "100"}, reader.getPreviewRows().get(0));
  }

  /** An Excel amount of ten million with a thousands format is read as its digits, not as 1.0E7. */
  @Test
  void readsALargeExcelAmountAsPlainDigits(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("amounts.xls");
    try (HSSFWorkbook book = new HSSFWorkbook()) {
      Sheet sheet = book.createSheet();
      sheet.createRow(0).createCell(0).setCellValue("AMOUNT");
      Cell cell = sheet.createRow(1).createCell(0);
      cell.setCellValue(10000000d);
      CellStyle style = book.createCellStyle();
      style.setDataFormat((short) 4); // #,##0.00
      cell.setCellStyle(style);
      try (OutputStream out = Files.newOutputStream(file)) {
        book.write(out);
      }
    }
    XLSReader reader = new XLSReader();
    reader.openFile(file.toString());
    assertArrayEquals(new String[] {"AMOUNT"}, reader.getColumnNames());
    assertArrayEquals(new Object[] {"10000000"}, reader.readline());
    reader.closeFile();
  }
}
