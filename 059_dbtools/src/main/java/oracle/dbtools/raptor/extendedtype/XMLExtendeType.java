package oracle.dbtools.raptor.extendedtype;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.net.URLFileSystem;
import oracle.sql.CLOB;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

/**
 * XMLExtendeType provides for the handling of XMLTYPE data
 */
public class XMLExtendeType extends AbstractExtendedType {

	/**
	 * Wrap a BufferedReader around a CLOB
	 * This is the "really simple" version of a BufferedReader
	 * wrapping a CLOB reader with proper error handling when closing
	 *
	 */
	protected static class TemporaryClobReader extends BufferedReader{
		private CLOB clob;
		public TemporaryClobReader(CLOB clob) throws SQLException {
			// The CLOB's character stream is opened before the CLOB is stored, so a failure here
			// leaves nothing to free.
			super(clob.getCharacterStream());
			this.clob = clob;
		}
		@Override
		public void close() throws IOException {
		    // close the buffered reader first, then free the CLOB if it is temporary
		    super.close();
			try {
				// Only temporary CLOBs are freed, and a failed free is swallowed so that close()
				// still succeeds.
				if (clob!=null && clob.isTemporary())   
				clob.freeTemporary();
			} catch (SQLException e) {
				// ignore free temporary not there 
			} 
		}
		
	}
	
    protected XMLExtendeType(int sqlType, OPAQUE opaque) {
        super(sqlType, opaque);
    }
    /**
     * Pass in XMLType (OPAQUE) underlying bound object
     * @param opaque XMLTYPE reference
     */
    public XMLExtendeType(OPAQUE opaque) {
        // The public constructor always tags the value as Types.SQLXML.
        this(Types.SQLXML, opaque);
    }

    /**
     * Set the XMLType (OPAQUE) underlying bound object
     * @param opaque XMLTYPE reference
     */
    public void setValue(OPAQUE opaque) {
    	setOrigValue(opaque);
    }

    /**
     * Get the XMLType (OPAQUE) underlying bound object
     * @return opaque XMLTYPE reference
     */
    public OPAQUE getObjectValue() {
    	return getOrigValue();
    }

    @Override
	public OPAQUE getOrigValue() {
		return (OPAQUE) super.getOrigValue();
	}

    /**
     * Simple XMLType handling
     * note : when there is no value, we just return blank "", no NULL
     */
	@Override
    public String toString() {
    	// reasonable default
    	try {
    		URL loadFromURL = getLoadFromURL();
    	    if (loadFromURL != null) {
    	        // A backing file wins over the value and is shown as its bracketed path, for
    	        // example "[/tmp/a.xml]".
    	        return '[' + URLFileSystem.getPlatformPathName(loadFromURL) + ']';
    	    } else if (getOrigValue() == null) {
    	        return "";
    	    } else {
    	    	return DataTypesUtil.stringValue(getOrigValue(), getOrigValue().getOracleConnection());
    	    }
		} catch (SQLException e) {
			// ext point impl should throw specific exceptions and not this catchall
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			// Conversion errors yield an empty string, the same as no value, so toString() never
			// throws SQLException.
			return "";
		} 
    }

	/**
	 * A "deep" copy is not implemented here
	 */
	@Override
	public void duplicate() throws SQLException  {
		// not implemented yet
		// to implement need to handle resources
	}


	/**
	 * Use default getBinaryStream if we have bound file
	 * otherwise we get the binary stream from the db
	 */
	@Override
	public InputStream getBinaryStream(Boolean fromDb) throws Exception {
		// use default for load fromURL operation
		if ((fromDb==null && getLoadFromURL()!=null) || (fromDb!=null && fromDb==false)) {
			// The file route follows the same rule as the base class, so a null fromDb with a URL
			// reads the file.
			return super.getBinaryStream(fromDb);
		} else if (getOrigValue() != null) {
			XMLType xmlType = XMLType.createXML(getOrigValue());
			// first get the string 
		    // 	try to use a string
			try {
				Reader reader = getXMLTypeReader(xmlType);
				// get the bytes from the reader
				return DataTypesUtil.getXMLAsBytes(reader);
			} catch (Exception sqle) {
			// 	else use recommended CLOB as ASCII stream
				CLOB clob = xmlType.getClobVal();
				// If the string route fails for any reason, the CLOB's ASCII stream is returned
				// instead.
				return clob.getAsciiStream();

			}
		} else
		return null;
	}	

	/**
	 * Returns the character stream of XML data
	 */
	@Override
	public InputStream getCharStream() throws SQLException {
		/*
		 * XMLType value will only have data representable by a Reader, no Clob or Stream
		 */        
		return null;
	}

	/**
	 * Use default Reader if we have bound file
	 * otherwise we get the Reader from the db
	 */
	@Override
	public Reader getReader(Boolean fromDb, String enc) throws Exception {
		// if loadFromURL is defined the return its reader else return object's reader
		URL loadFromURL = getLoadFromURL();
		Reader reader = null;
	    if ((fromDb==null && loadFromURL!=null) || (fromDb!=null && fromDb==false)) {
			if (loadFromURL!=null) {
				InputStream is = URLFileSystem.openInputStream(loadFromURL);
				if (is!=null) {
					// default is UTF-8
					if (enc==null){
						// File content is read as UTF-8 unless the caller names an encoding.
						enc = "UTF-8";
					}
					reader = DataTypesUtil.getXMLAsReader(is, enc);
				}
			}
		} else {
		    XMLType xmlType = null;
			// The Object cast lets the instanceof check compile against the declared OPAQUE type;
			// an existing XMLType is used as is, not rebuilt.
			if ((Object) getOrigValue() instanceof XMLType) {
				xmlType = (XMLType) (Object) getOrigValue();
			} else if (getOrigValue() != null) {
				xmlType = XMLType.createXML(getOrigValue());
			}
		    if (xmlType != null) {
				reader = getXMLTypeReader(xmlType);
			}
		}
		// Null when FALSE is asked with no file, or when there is neither a file nor a value.
		return reader;
	}

	/**
	 * Save the XMLTYPE to the DB using the core URL or the OPAQUE
	 */
	@Override
	public boolean saveToDb(Connection conn, String table, String colName, String rowId, String rowScn, boolean verifyRowScn, List<String> sqlList) throws SQLException, IOException {
		boolean success = false;
		PreparedStatement ps = null;
		XMLType xmlType = null;
		InputStream is = null;
		CLOB clob = null;
		try {
			// create XMLTYPE
			URL loadFromURL = getLoadFromURL();
			if (loadFromURL!=null) {
				is = URLFileSystem.openInputStream(loadFromURL);
				clob = DataTypesUtil.getTemporaryCLOB(conn);
				try {
					Writer clobWriter = clob.setCharacterStream(1);
					try {
						DataTypesUtil.getXMLAsCharacters(is, clobWriter);
						clobWriter.flush();
						// The file is first copied through the XML reader into a temporary CLOB,
						// and the XMLType is built from that.
						xmlType = XMLType.createXML(conn,clob);
					} catch (XMLStreamException e) {
						// parsing failed - let createXML read the stream directly
						if (is != null) {
							try {
								is.close();
							} catch (IOException ioe) {
								// ignore
							}
						}
						is = URLFileSystem.openInputStream(loadFromURL);
						xmlType = XMLType.createXML(conn, is);
					} finally {
						try {
							clobWriter.close();
						} catch (IOException e) {
							// ignore
						}
					}
				} finally {
					try {
						// The CLOB is closed in every case, whether or not the XMLType was built.
						clob.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			} else if (getOrigValue() != null) {
				xmlType = XMLType.createXML(getOrigValue());
			}
			StringBuffer update = new StringBuffer();
			// The column value is bound at position 1 and the rowid at position 2; the rowscn,
			// when added, is position 3.
			update.append("UPDATE ").append(table).append(" SET ").append(colName).append("=? WHERE ROWID=:sqldevrowid");
			// The ORA_ROWSCN check makes the update match no row if the row changed since it was
			// read, so success comes back false.
			if (verifyRowScn && rowScn!=null) {
				update.append(" AND ORA_ROWSCN=:sqldevrowscn");			
			}
			// The statement text is recorded before it runs, so it appears in sqlList even when
			// execution fails.
			sqlList.add(update.toString());
			ps = conn.prepareStatement(update.toString());
			ps.setObject(1, xmlType);
			ps.setString(2, rowId);
			if (verifyRowScn && rowScn!=null) {
				ps.setString(3, rowScn);			
			}
			int cnt = ps.executeUpdate();
			xmlType = null;

			// Success means exactly one row was updated; zero or several both give false.
			success = cnt==1;					
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw e;
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (clob!=null) {
				try {
					clob.freeTemporary();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (ps!=null) {
				ps.close();
			}
		}
		return success;
	}
	
	
	/**
	 * Saving the XMLTYPE to disk is not supported
	 */
	@Override
	public boolean saveToDisk(String dir,
			                  String file, 
			                  String ext,
			                  String subcause,
			                  boolean overwrite) throws SQLException, IOException {
		boolean success = false;
		// Always false; nothing is written to disk.
		return success;
	}
	
	@Override
	public void setToDiskStream(OutputStream os) {
	}


	
	/**
     * Construct a Reader based on the XMLType instance, preferring the String method
	 * @param xmlType
	 * @return
	 * @throws SQLException
	 */
	private Reader getXMLTypeReader(XMLType xmlType) throws SQLException {
		 Reader reader = null;		
	    	// try to use a string
			try {
				// The string form is tried first; the CLOB is used only when it throws
				// SQLException.
				String str = xmlType.getStringVal();
				reader = new StringReader(str);
			} catch (SQLException sqle) {
				// 	else use recommended CLOB as Character stream
				CLOB clob = null;
				try {
					clob = xmlType.getClobVal();
					reader = new TemporaryClobReader(clob);
				} catch (Exception e) {
					// If the CLOB route fails too, the original SQLException is thrown, not the
					// second error.
					throw sqle;
				} 
			}
			return reader;
	}
}
