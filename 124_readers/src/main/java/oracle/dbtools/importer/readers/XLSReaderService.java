/*
 * Adapts a registered data reader to the ReadService interface. The constructor asks
 * DataReaderRegistry for the reader of the given format and gives it the file name; in the shown
 * code only the nested Builder calls that private constructor, and build returns null after
 * logging when no reader matches. Column, row and start calls are passed straight to the reader,
 * with start's checked exception rethrown as IllegalStateException. open and close do nothing.
 */
package oracle.dbtools.importer.readers;

import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.Messages;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadService;
import oracle.dbtools.data.readservice.ReadServiceBase;

public class XLSReaderService extends ReadServiceBase {
    private final Logger LOGGER = Logger.getLogger(getClass().getName());
    
    protected IDataReadable reader;

    /**
     * Throws DataReaderException when the registry has no reader for the format, so no service
     * exists without one.
     */
    private XLSReaderService(String fileName, String format) throws DataReaderException {
        reader = DataReaderRegistry.getReader(format);
        if (reader == null) {
            throw new DataReaderException(Messages.format("UNSUPPORTED_FORMAT", format));
        }
        reader.setFileName(fileName);
    }
    
    @Override
    public String getType() {
        return reader.getType();
    }
    @Override
    public String getFormat() {
        return reader.getFormat();
    }

    @Override
    public String[] getColumnNames() {
        return reader.getColumnNames();
    }

    @Override
    public String[] getDefaultColumnNames(int columnCount) {
        return reader.getDefaultColumnNames();
    }

    @Override
    public int getColumnCount() {
        return reader.getColumnCount();
    }

    @Override
    public void open() {
        
    }

    @Override
    public void start() {
        try {
            reader.start();
        } catch (DataReaderException e) {
            // Open failures are passed on to the caller as an unchecked exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public boolean hasMoreRows() {
        // The reader's own row cursor decides, so this follows the reader's start and readline
        // calls.
        return reader.hasMoreRows();
    }

    @Override
    public boolean hasMoreRows(int limit) {
        return false;
    }

    @Override
    public Object[] readline() throws DataFormatException {
        // Rows are returned exactly as the reader builds them, including null for empty rows.
        return reader.readline();
    }

    @Override
    public void close() {
        
    }
    
    public static ReadService.Builder builder(String fileName, String format) throws DataReaderException {
        return new Builder(fileName, format);
    }

    public static class Builder implements ReadService.Builder {
        private InputStream inputStream;
        private ReadParmsXLSAPI readParmsXLSAPI;
        private String fileName;
        private final String format;
        private final Logger LOGGER = Logger.getLogger(getClass().getName());
        
        public Builder(String fileName, String format) {
            this.fileName = fileName;
            this.format = format;
        }

        @Override
        public ReadService build() {
            XLSReaderService service = null;
            try {
                service = new XLSReaderService(fileName, format);
            } catch (DataReaderException e) {
                LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e); 
            }
            return service;
        }

        @Override
        public ReadService.Builder inputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        @Override
        public ReadService.Builder parms(ReadParmsAPI parms) {
            // The cast means any parameter object other than ReadParmsXLSAPI throws
            // ClassCastException here.
            this.readParmsXLSAPI = (ReadParmsXLSAPI) parms;
            return this;
        }

        @Override
        public ReadService.Builder fileName(String fileName) throws DataReaderException {
            this.fileName = fileName;
            return this;
        }

        @Override
        public ReadService.Builder responseLocales(Iterable<Locale> responseLocales) {
           // locales are ignored for this type
            return this;
        }

    }
}
