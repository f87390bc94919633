/*
 * Reads .xlsx workbooks with all of XLSReader's header, row, width and number-formatting logic,
 * changing only the workbook class that newWorkbook builds and the name, format ("xlsx") and type
 * ("XLSX") it reports.
 */
package oracle.dbtools.importer.readers;

import java.io.FileInputStream;

import oracle.dbtools.cmdline.Messages;
import oracle.dbtools.util.Logger;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * XLSXReader.java
 * 
 * Implementation of Datareader for XLSX files
 * 
 */

public class XLSXReader extends XLSReader {

    public static String NAME = Messages.getString("XLSXReader.0"); //$NON-NLS-1$
    public static final String FORMAT =  "XLSX".toLowerCase();
    public static final String EXT = "XLSX".toUpperCase(); //$NON-NLS-1$

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getType() {
        return EXT;
    }
    @Override
    public String getFormat() {
        return FORMAT;
    }
    
    @Override
    protected XSSFWorkbook newWorkbook(FileInputStream reader) throws DataReaderException {
        try {
            return new XSSFWorkbook(reader);
        } catch (Throwable e) {
            Logger.severe(XLSReader.class, e);
            throw new DataReaderException(e.getMessage());
        }
    }
}
