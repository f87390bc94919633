package oracle.dbtools.importer.readers;

import java.util.List;

import oracle.dbtools.data.readservice.DataFormatException;

/**
 * A source of rows for the data import: a file of one format (or a table), its pages (sheets),
 * its columns and the rows the import's preview shows.
 */
public interface IDataReadable {
	String getName();

	String getType();

	String getFormat();

	String getFileName();

	void setFileName(String fileName);

	void openFile(String fileName) throws DataReaderException;

	void closeFile();

	void start() throws DataReaderException;

	boolean hasMoreRows();

	Object[] readline() throws DataFormatException;

	int getColumnCount();

	String[] getColumnNames();

	String[] getDefaultColumnNames();

	String getType(int column);

	int getWidth(int column);

	int getNosPages();

	String[] getPageNames();

	String getPageLabel();

	void setPage(int page) throws DataReaderException;

	List<Object[]> getPreviewRows();

	void showPreviewMessages(boolean show);
}
