package oracle.spatial.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.Vector;

/**
 * DBF Reader.
 */
public class DBFReaderJGeom implements AutoCloseable
{
	/** Constant <code>LOGGER</code> */
	private static final Logger LOGGER = Logger.getLogger(DBFReaderJGeom.class.getName());

	/**
	 * Used when no charset is passed in and neither the .cpg file nor the header code page mark
	 * yields a usable one.
	 */
	private static final DBFFileCodePage DEFAULT_CODE_PAGE = DBFFileCodePage.CP28591_ISO_8859_1;
	private static final byte TERMINATOR = 0x0D;
    /**
     * A record whose first byte holds this value is marked deleted but still takes up space in the
     * file.
     */
    private static final byte DELETED = 0x2A;
	BufferedRandomAccessFile mainBIS;
	DBFieldDesc fields[];
	DBFileHdr file_hdr;
	int n_fields;
	int n_records;
	int record_sz;
	boolean big_endian;
	byte[] recordBuffer;
	String namePrefix;
	String codePage;
	final Charset charsetFound;
	/**
	 * Filled on the first call to getFieldNames or getFieldTypes and reused after that, so it only
	 * reflects fields read by openDBF.
	 */
	String[] fieldNamesLowerCache;
	byte[] fieldTypesCache;
	
  /**
   * Initialize DBF reader
   */
  void init()
  {
    record_sz = 0;
    n_records = 0;
    n_fields = 0;
    fields = null;
    recordBuffer = null;
    file_hdr = new DBFileHdr();
    big_endian = true;
    codePage = null;
  }

	/**
	 * Opens no file, so n_fields stays 0 and mainBIS stays null until openDBF is called.
	 */
	public DBFReaderJGeom() { init(); charsetFound = DEFAULT_CODE_PAGE.toCharset(); }
  
  /**
   * Creates new DBF reader j geom with given dbf shape file.
   * @param shp_file String - shape file name
   * @throws IOException e
   */
  public DBFReaderJGeom(String shp_file)
    throws IOException
  {
    this(shp_file, null);
  }

	/**
	 * Creates new DBF reader j geom with given dbf shape file.
	 * @param shp_file String - shape file name
	 * @param charset Charset - charset to use, or null to derive it
	 * @throws IOException e
	 */
	public DBFReaderJGeom(String shp_file, Charset charset)
		throws IOException
	{
		init();
    // The .cpg file is read before the .dbf is opened, so codePage is set by the time
    // deriveCharset runs.
    readCodePage(shp_file);
		openDBF(shp_file);
		// Has to come after openDBF, since the header code page mark used as a fallback is only
		// known once the header has been read.
		charsetFound = deriveCharset(charset);
	}

  /**
   * Order of preference: the charset passed in, then the .cpg text as a JVM charset name, then the
   * .cpg text as a DBFFileCodePage name, then the header mark, then the default. A step that
   * throws UnsupportedCharsetException falls through to the next one.
   */
  private Charset deriveCharset(Charset charset)
  {
    if (charset != null) {
      LOGGER.finest("Charset " + charset.name() + " was specified in the constructor.");
      return charset;
    }
    else if (this.codePage != null)
    {
      Charset lookedUpCharset = DBFFileCodePage.lookupJVMCharset(this.codePage);
      if (lookedUpCharset != null) {
        LOGGER.finest("Charset " + lookedUpCharset.name() + " was extracted from Shapefile .cpg file.");
        return lookedUpCharset;
      } else {
        DBFFileCodePage codePage = DBFFileCodePage.fromCharsetName(this.codePage);
        if (codePage != null) {
          try {
            Charset codePageCharset = codePage.toCharset();
            LOGGER.finest("DBFFileCodePage found. Charset " + codePage.name() + " was extracted from Shapefile .cpg file.");
            return codePageCharset;
          } catch (UnsupportedCharsetException e) {
            LOGGER.finest("Could not find any Charset match for the Code page extracted from Shapefile .cpg file");
          }
        }
      }
    }
    DBFFileCodePage codePage = file_hdr.getCodePage();
    if (codePage != null)
    {
      try {
        Charset codePageCharset = codePage.toCharset();
        LOGGER.finest("DBFFileCodePage found. Charset " + codePageCharset.name() + " was extracted from Shapefile DBF file header.");
        return codePageCharset;
      } catch (UnsupportedCharsetException e) {
        LOGGER.finest("Could not find any Charset match for the Code Page Mark extracted from Shapefile .dbf file header.");
      }
    }
    LOGGER.finest("No charset found. Using default " + DEFAULT_CODE_PAGE.toCharset().name());
    return DEFAULT_CODE_PAGE.toCharset();
  }

  public void readCodePage(String shp_file) throws IOException
  {
    this.codePage = null;
    // The .cpg file is looked for whether the given name has the .dbf extension or is a base name
    // with no extension; if it is absent, codePage stays null.
    int suffInd = shp_file.lastIndexOf(".dbf");
    // "roads.dbf" gives "roads.cpg", and "roads" gives "roads.cpg".
    String cpgName = suffInd < 0 ? shp_file+".cpg" : shp_file.substring(0, suffInd) + ".cpg";
    try (FileReader fr = new FileReader(cpgName);
         BufferedReader reader = new BufferedReader(fr)) {
      String text = reader.readLine();
      if (text != null) {
        text = text.trim();
        // Only the first line is used. A blank or whitespace-only line leaves codePage null.
        if (!text.isEmpty()) this.codePage = text;
      }
    } catch (FileNotFoundException ex) {
      LOGGER.finest(ex); /* not present */
    } catch (IOException ex) {
      LOGGER.warn(ex); /* present but cannot read */
    }
  }

	/**
	 * Method openDBF.
	 * @param shp_file String - shape file name
	 * @throws IOException e
	 */
	public void openDBF(String shp_file)
		throws IOException
	{
    String fileName;
    // Assumption: .dbf, .shx and .shp have all same file names (minus extension)
    if (shp_file.lastIndexOf(".dbf") < 0)
    {
      fileName = shp_file + ".dbf";
      namePrefix = shp_file;
    }
    else
    {
      fileName = shp_file;
      namePrefix = shp_file.substring(0, shp_file.lastIndexOf(".dbf"));
    }

		// create file header buffer
		mainBIS = new BufferedRandomAccessFile(fileName);
		byte[] fh_buf = new byte[DBFileHdr.size]; 
		mainBIS.read(fh_buf, 0, DBFileHdr.size);
		file_hdr.fromBuffer(fh_buf);
		
		n_records = file_hdr.n_records;
		// The header stores these sizes as signed shorts, so masking reads them as 0..65535; a
		// 40000-byte record would otherwise come out negative.
		record_sz = file_hdr.record_sz & 0xFFFF;
		int header_sz = file_hdr.header_sz & 0xFFFF;
		// The header holds 32 bytes, then 32 per field, then one terminator byte. For example
		// header_sz 97 gives (97-1-32)/32 = 2 fields. Clamped at zero for headers that are too
		// small.
		n_fields = Math.max(0, (header_sz - 1 - DBFileHdr.size) / DBFieldDesc.size);

    recordBuffer = new byte[record_sz];
		// When a record is larger than the default buffer, the file is reopened with a buffer of
		// record size. The header bytes are then read again into recordBuffer to reach the same
		// position.
		if (record_sz > mainBIS.bufferSize())
		{
		  long pos = mainBIS.getFilePointer();
		  closeDBF();
		  mainBIS = new BufferedRandomAccessFile(fileName, record_sz);
			mainBIS.read(recordBuffer, 0, (int) pos);
		}

		// create field headers buffer
		byte[] fields_buf = new byte[n_fields * DBFieldDesc.size];
		mainBIS.read(fields_buf, 0, fields_buf.length);

		fields = new DBFieldDesc[n_fields];
		DBFieldDesc fd;
		for (int i = 0;i< n_fields; i++)
		{
			// The descriptors end at the terminator; a longer declared header (for example a
			// 263-byte backlink after it) holds no more fields.
			if (fields_buf[0] == TERMINATOR)
			{
				n_fields = i;
				fields = Arrays.copyOf(fields, i);
				break;
			}
			fd = new DBFieldDesc();
			fd.fromBuffer(fields_buf);
			fields[i] = fd;
			// Shifts the remaining descriptors to the front so that fromBuffer always parses
			// offset 0. It has to follow fromBuffer, which byte-swaps part of the buffer in place.
			System.arraycopy(fields_buf, DBFieldDesc.size, fields_buf, 0, (n_fields-i-1)*DBFieldDesc.size);
		}
	}
	
	/**
	 * Method closeDBF.
	 * @throws IOException e
	 */
	public void closeDBF()
		throws IOException
	{
    if (mainBIS != null)
      mainBIS.close();
  }

	@Override
	public void close() throws Exception {
		closeDBF();
	}

	/**
	 * Method numRecords.
	 * @return int
	 */
	public int numRecords()
	{
		return n_records;
	}
	
	/**
	 * Method numFields.
	 * @return int
	 */
	public int numFields()
	{
		return n_fields;
	}
	
	/**
	 * Method recordSize.
	 * @return int
	 */
	public int recordSize()
	{
		return record_sz;
	}
	
	/**
	 * Method getRecord.
	 * @param recordIndex int
	 * @return byte[]
	 */
	public byte[] getRecord(int recordIndex)
	{
	  // Records are fixed-size and start at the header size declared in the file header, which
	  // may include extra bytes after the field descriptors and terminator.
	  int rec_fp = (file_hdr.header_sz & 0xFFFF) + recordIndex*record_sz;
    try
    {
      mainBIS.seek(rec_fp);
      // The same recordBuffer is returned on every call, so the next call overwrites it; callers
      // must copy it if they keep it.
      if (mainBIS.read(recordBuffer, 0, record_sz) == -1)
        return null; // end of file
    }
    catch (IOException e) 
    {
      System.out.println("read error: bad record");
      return null;
    }
    // DBASE handles deleted records by marking them, but leaving them in the file
    if (recordBuffer[0] == DELETED)
     {
        System.err.println("Record " + recordIndex + " has been deleted.");
        return null;
    }
    else
        return recordBuffer;
	}

	/**
	 * Method getFieldData.
	 * @param fieldIndex index of the field - first column is 0
	 * @param record byte[]
	 * @return String
	 */
	public String getFieldData(int fieldIndex, byte[] record)
	{
    if (fieldIndex < 0 || fieldIndex >= n_fields)
    {
      System.err.println("invalid field index");
      return null;
    }
    if (record == null)
      return null;
    
    // sum field lengths until fieldIndex
    int offset = 1; // skip DBF record delete flag
    for (int j = 0; j < fieldIndex; j++)
      offset += fields[j].field_len;
    // Catches descriptors whose lengths add up to more than the record, as well as records shorter
    // than expected.
    if (offset + fields[fieldIndex].field_len > record.length)
    {
      System.err.println("invalid field length");
      return null;
    }
    try
    {
        return new String(record, offset, fields[fieldIndex].field_len, charsetFound).trim();
    }
    catch (Exception e)
    {
      // Falls back to the platform default charset if decoding with charsetFound throws.
      return new String(record, offset, fields[fieldIndex].field_len).trim();
    }
	}
	
	/**
	 * Method getFieldDesc.
	 * @param fieldIndex int
	 * @return DBFieldDesc
	 */
	DBFieldDesc getFieldDesc(int fieldIndex)
	{
    if (fieldIndex < 0 || fieldIndex >= n_fields)
      return null;
    return fields[fieldIndex];
	}
	
	/**
	 * Method getFieldLength.
	 * @param fieldIndex int
	 * @return int
	 */
	public int getFieldLength(int fieldIndex)
	{
        if (fieldIndex < 0 || fieldIndex >= n_fields)
          return -1;
        return fields[fieldIndex].field_len;
	}
	
	/**
	 * Method getFieldName.
	 * @param fieldIndex int
	 * @return String
	 */
	public String getFieldName(int fieldIndex)
	{
		if (fieldIndex < 0 || fieldIndex >= n_fields)
		{
			System.err.println("invalid field index !");
			return null;
		}
		else
		{
			String result = new String(fields[fieldIndex].name);
            // Names are NUL-padded to 11 bytes. This assumes at least one 0 byte is present; an
            // 11-character name with no NUL makes indexOf return -1 and substring throw.
            return result.substring(0, result.indexOf(0));
		}
	}

	/**
	 * Method getFieldNames.
	 * @return String[]
     */
	public String[] getFieldNames()
	{
		ensureFieldsCache();
		// Copies are returned so that callers cannot change the cached arrays.
		return Arrays.copyOf(fieldNamesLowerCache, fieldNamesLowerCache.length);
	}

	/**
	 * Returns types of all fields.
	 * @return byte[]
     */
	public byte[] getFieldTypes()
	{
		ensureFieldsCache();
		return Arrays.copyOf(fieldTypesCache, fieldTypesCache.length);
	}

	private void ensureFieldsCache() {
		if (fieldNamesLowerCache != null && fieldTypesCache != null) {
			return;
		}
		if (mainBIS == null) {
			throw new IllegalStateException("DBF is not opened yet.");
		}
		String[] names = new String[n_fields];
		byte[] types = new byte[n_fields];
		for (int i = 0; i < n_fields; i++) {
			// Names are lower-cased for the cache, whereas getFieldName keeps the original case.
			names[i] = getFieldName(i).toLowerCase();
			types[i] = getFieldType(i);
		}
		this.fieldNamesLowerCache = names;
		this.fieldTypesCache = types;
	}

	/**
	 * Method getFieldType.
	 * @param fieldIndex int
	 * @return byte
	 */
	public byte getFieldType(int fieldIndex)
	{
        if (fieldIndex < 0 || fieldIndex >= n_fields)
        {
            System.err.println("invalid field index !");
            return 0;
        }
        else
        {
            byte result = fields[fieldIndex].field_type;
            // if the decimal_cnt equals to zero, it's attribute type is integer ("I")
            // else it is number ("N")
            if(result == (byte) 'N' &&  fields[fieldIndex].decimal_cnt == 0)
            	result = (byte) 'I';
            return result;
        }
	}
	
	/**
	 * Method print.
	 */
	public void print()
	{
		System.out.println("\nDBF attributes: ");
		int i = 0, k = 0;
		while (i < n_fields)
		{
			System.out.print(new String(fields[i].name) + " [" + (char)fields[i].field_type + 
				"," + fields[i].field_len + "], ");
			// Prints a line break after every fifth field.
			if (k == 4)
			{
				k = -1;
				System.out.print("\n");
			}
			i++;
			k++;
		}
		System.out.print("\n");
		System.out.println("record_sz=" + record_sz + ", #records=" + n_records + ", #fields=" + n_fields);
	}

    public String getCodePage() {
        return codePage;
    }

    public byte getCodePageMark() {
        DBFileHdr file_hdr = this.file_hdr;
        if (file_hdr != null) return file_hdr.codePageMark;
        return 0;
    }

    public Charset getCharset() {
        return charsetFound;
    }

    public static abstract class RecordColumn {
		protected byte[] columnName;
		protected Vector values;
		
		public RecordColumn(byte[] columnName) {
			// Names are stored as exactly 11 bytes. Longer input is cut to 10 bytes and padded
			// with 0, so the last byte is always a NUL terminator.
			if (columnName.length == 11)
				this.columnName = columnName;
			else {
				this.columnName = new byte[11];
				int i;
				for (i = 0; i < columnName.length && i < 10; i++)
					this.columnName[i] = columnName[i];
				for (; i < 11; i++)
					this.columnName[i] = 0;
			}
			values = new Vector();
		}
		
		public void addValue(byte[] value) {
			// Shorter values are padded with spaces up to getLength(). A value longer than
			// getLength() is cut to getLength() bytes.
			if (value.length == getLength()) {
				values.addElement(value);
			} else {
				byte[] newArray = new byte[getLength()];
				int i;
				for (i = 0; i < value.length && i < getLength(); i++)
					newArray[i] = value[i];
				for (; i < getLength(); i++)
					newArray[i] = (byte) ' ';
				values.addElement(newArray);
			}
		}
		
		public byte[] getValue(int recordNumber) {
			return ((byte[]) values.elementAt(recordNumber));
		}
		public byte[] getName() { return columnName; }
		public int getNumValues() { return values.size(); }
		public byte getType() { return (byte) ' '; }
		/**
		 * Subclasses override this. With 0, any value added to the base class is stored as an
		 * empty array.
		 */
		public int getLength() { return 0; }
		public int getDecimalDigits() { return 0; }
	}
	
	public static class CharacterColumn extends RecordColumn {
		protected int columnLength;
		
		public CharacterColumn(byte[] name, int length) {
			super(name);
			columnLength = length;
		}
		
		public byte getType() { return (byte) 'C'; }
		public int getLength() { return columnLength; }
	}
	
	public static class DateColumn extends RecordColumn {
		public DateColumn(byte[] name) { super(name); }
		
		public byte getType() { return (byte) 'D'; }
		/**
		 * Dates take 8 bytes, for example "20240131".
		 */
		public int getLength() { return 8; }
	}

	public static class NumericColumn extends RecordColumn {
		protected int columnLength;
		protected int columnDecimalDigits;
		
		public NumericColumn(byte[] name, int length, int decimalDigits) {
			super(name);
			columnLength = length;
			columnDecimalDigits = decimalDigits;
		}
		
		public int getDecimalDigits() {
			return columnDecimalDigits;
		}
		
		public byte getType() { return (byte) 'N'; }
		public int getLength() { return columnLength; }
	}

	public static class LogicalColumn extends RecordColumn {
		public LogicalColumn(byte[] name) { super(name); }
		
		public byte getType() { return (byte) 'L'; }
		public int getLength() { return 1; }
	}
}
