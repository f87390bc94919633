package oracle.dbtools.importer.core;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;

/**
 * A saved import configuration: one {@code <property name="KEY">value</property>} a setting of
 * {@link ImportKeys} under the root element. The data format is kept as {@code FORMAT},
 * {@code DELIMITER}, {@code ENCLOSURE_LEFT}, {@code ENCLOSURE_RIGHT}, {@code HEADER},
 * {@code ENCODING}, {@code RECORD_TERMINATOR} and {@code PAGEID}; column lists are comma separated;
 * {@code DBOBJECT} is the object's navigator URL.
 */
public class ImportXMLUtil {
	public static final String FORMAT = "FORMAT";
	public static final String DELIMITER = "DELIMITER";
	public static final String ENCLOSURE_LEFT = "ENCLOSURE_LEFT";
	public static final String ENCLOSURE_RIGHT = "ENCLOSURE_RIGHT";
	public static final String HEADER = "HEADER";
	public static final String ENCODING = "ENCODING";
	public static final String RECORD_TERMINATOR = "RECORD_TERMINATOR";

	private final Map<String, String> _props = new LinkedHashMap<String, String>();
	private boolean _isImport;
	private IDataReadable _reader;

	/** Whether the configuration is read for an import (not only shown). */
	public void setImport(boolean isImport) {
		_isImport = isImport;
	}

	/** Reads the configuration's properties (those read before are dropped). */
	public void parseXML(InputStream in, boolean namespaceAware) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setNamespaceAware(namespaceAware);
		NodeList nodes = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("property");
		_props.clear();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			_props.put(e.getAttribute("name"), e.getTextContent());
		}
	}

	/**
	 * Matches the configuration to the data file it is now used for: the file is read by the
	 * reader registered for the configuration's format. Success when the configuration names that
	 * file; a warning when it named another (the data file is taken); an error when the file is not
	 * there or no reader reads its format.
	 */
	public ExitCode reconcileConfig(String configName, String dataUrl, boolean useDataFile, boolean openReader) {
		String path = dataUrl;
		try {
			path = new File(new URL(dataUrl).toURI()).getPath();
		} catch (Exception e) {
			// a plain path
		}
		if (!new File(path).isFile()) {
			return exit(ExitCode.EXIT_ERROR, configName + ": " + path + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		_reader = DataReaderRegistry.getReader(getPropertyValue(FORMAT));
		if (_reader == null) {
			return exit(ExitCode.EXIT_ERROR, configName + ": no reader of the format " + getPropertyValue(FORMAT)); //$NON-NLS-1$
		}
		ExitCode exit = ExitCode.EXIT_SUCCESS;
		String configured = getPropertyValue(ImportKeys.FILE_PATH);
		if (useDataFile && !path.equals(configured)) {
			exit = exit(ExitCode.EXIT_WARNING, configName + ": " + configured + " -> " + path); //$NON-NLS-1$ //$NON-NLS-2$
			_props.put(ImportKeys.FILE_PATH, path);
		}
		_reader.setFileName(path);
		if (openReader) {
			try {
				_reader.openFile(path);
			} catch (DataReaderException e) {
				return exit(ExitCode.EXIT_ERROR, configName + ": " + e.getMessage()); //$NON-NLS-1$
			}
		}
		return exit;
	}

	private static ExitCode exit(ExitCode exit, String message) {
		exit.setMessage(message);
		exit.setShortMessage(message);
		return exit;
	}

	/** The reader of the data file, once the configuration is reconciled with it. */
	public IDataReadable getDataReader() {
		return _reader;
	}

	public String getPropertyValue(String key) {
		return _props.get(key);
	}

	public boolean getPropertyValueBoolean(String key) {
		return Boolean.parseBoolean(_props.get(key));
	}

	/** The value as a whole number: 0 when unset. */
	public int getPropertyValueInt(String key) {
		String v = _props.get(key);
		return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	/** The setting as the import takes it: the object, file, table, data format or column list it stands for. */
	public Object getPropertyValueObject(String key) {
		String v = _props.get(key);
		switch (key) {
		case ImportKeys.DBOBJECT:
			try {
				return v == null ? null : new BasicDBObject(new URL(v));
			} catch (Exception e) {
				return null;
			}
		case ImportKeys.LOAD_FILE:
			LoadFile file = new LoadFile();
			file.setName(getPropertyValue(ImportKeys.FILE_PATH));
			return file;
		case ImportKeys.TABLE:
			return new GenericTable();
		case ImportKeys.IMPORT_DATA_FORMAT:
			return getDataFormat();
		case ImportKeys.FILE_COLUMNS:
		case ImportKeys.SELECTED_COLUMNS:
		case ImportKeys.SELECTABLE_COLUMNS:
			return v == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(v.split(","))); //$NON-NLS-1$
		default:
			return v;
		}
	}

	private ImportDataFormat getDataFormat() {
		if (getPropertyValue(FORMAT) == null) {
			return null;
		}
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, getPropertyValue(FORMAT));
		if (getPropertyValue(DELIMITER) != null) {
			format.setDelimiter(BaseDataFormat.getDelimiterFromConfigValue(getPropertyValue(DELIMITER)));
		}
		if (getPropertyValue(ENCLOSURE_LEFT) != null) {
			format.setEnclosureLeft(BaseDataFormat.getEnclosureFromConfigValue(getPropertyValue(ENCLOSURE_LEFT)));
		}
		if (getPropertyValue(ENCLOSURE_RIGHT) != null) {
			format.setEnclosureRight(BaseDataFormat.getEnclosureFromConfigValue(getPropertyValue(ENCLOSURE_RIGHT)));
		}
		if (getPropertyValue(HEADER) != null) {
			format.isHeader(getPropertyValueBoolean(HEADER));
		}
		if (getPropertyValue(ENCODING) != null) {
			format.setEncoding(getPropertyValue(ENCODING));
		}
		if (getPropertyValue(RECORD_TERMINATOR) != null) {
			format.setRecordTerminator(BaseDataFormat.getRecordTerminatorFromConfigValue(getPropertyValue(RECORD_TERMINATOR)));
		}
		format.setPageId(getPropertyValueInt(ImportKeys.PAGEID));
		return format;
	}
}
