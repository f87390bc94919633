/*
 * Holds character large-object data in memory, backed by a StringWriter whose StringBuffer is read
 * and edited in place. The len field caches the buffer length and is refreshed after setString and
 * truncate, so length(), getSubString and the position bounds checks rely on it matching the
 * buffer. Positions follow JDBC's 1-based convention and become 0-based buffer indexes by
 * subtracting one. The stream setters hand this object and a start position to
 * RestJdbcOutputStream and RestJdbcWriter.
 */
package oracle.dbtools.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialException;

import oracle.dbtools.jdbc.util.RestJdbcOutputStream;
import oracle.dbtools.jdbc.util.RestJdbcWriter;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.SQLStateMapping;

public class CLOB implements Clob {
	/**
	 * Cached character count; it stays 0 for the no-argument constructor and for a null string.
	 */
	private long len;
	StringWriter clob = new StringWriter();

	public CLOB() {
		super();
	}

	protected CLOB(String x) {
		super();
		if (x!=null) {
			clob.write(x);
			len=clob.getBuffer().length();
		} else {
			// A null input leaves no buffer at all, and len keeps its default of 0.
			clob=null;
		}
	}
	@Override
	public long length() throws SQLException {
		return len;
	}
	@Override
	public String getSubString(long pos, int length) throws SQLException {
		if (length()==0) {
			return "";
		}
		if ((pos < 1) || (pos > length())) {
			int error_code = 17068;
			throw new SQLException(RestjdbcResources.getString("ORA_17068"), SQLStateMapping.getSQLState(error_code),
					error_code);
		}
		// Clamps reads that run past the end: with len 10, pos 8 and length 5, (8-1)+5 = 12
		// exceeds 10, so length becomes 10 - 7 = 3 and substring(7, 10) is returned.
		if ((length > length()) || ((pos - 1) + length > length())) {
			length = (int) (length() - (pos - 1));
		}
		try {
			int start = (int) pos - 1;
			int end = start + length;
			return clob.getBuffer().substring(start,end);
		} catch (StringIndexOutOfBoundsException e) {
			throw new SQLException("StringIndexOutOfBoundsException: " + e.getMessage());
		}
	}
	@Override
	public Reader getCharacterStream() throws SQLException {
		return getCharacterStream(1, clob.getBuffer().length());
	}
	@Override
	public InputStream getAsciiStream() throws SQLException {
	      // The text is encoded as UTF-8, so a non-ASCII character becomes several bytes and the
	      // stream can be longer than length().
	      InputStream stream =
	                  new ByteArrayInputStream(String.valueOf(
	                                   clob.getBuffer()).getBytes(StandardCharsets.UTF_8));
	      return stream;
	}
	@Override
	public long position(String searchstr, long start) throws SQLException {
	    // A miss, or a start outside 1..len, returns -1.
	    if (start >= 1 && start <= len) {
	        // Searches from the 0-based index start-1 and converts a hit back to 1-based: in
	        // "abcabc", searching "c" from start 4 finds index 5 and returns 6.
	        int idx = clob.getBuffer().indexOf(searchstr,(int)start - 1);
	        return idx < 0 ? -1L : idx + 1;
	      }
	      else
	      {
	        return -1L;
	      }
	}
	@Override
	public long position(Clob searchstr, long start) throws SQLException {
	      // Reads the whole of the other Clob as a string and searches for that.
	      return position(searchstr.getSubString(1,(int)searchstr.length()),start);
	}
	@Override
	public int setString(long pos, String str) throws SQLException {
	      return setString(pos,str,0,str.length());  
	}
	@Override
	public int setString(long pos, String str, int offset, int length) throws SQLException {
		if ((offset < 0) || (offset > str.length())) {
	        throw new SQLException("Invalid offset in byte array set");
	    }
		// pos may equal len+1, so a write can append directly after the last character.
		if ((pos < 1) || (pos > length()+1)) {
	        throw new SQLException("Invalid position in CLOB object set");
	    }
		if (offset + length > str.length()) {
	        throw new SQLException("Invalid OffSet. Cannot have combined offset "+
	                               " and length that is greater that the Clob buffer");
	    }
	    String toWrite = str.substring(offset,(offset+length));
	    int start = (int)pos - 1;
	    int end = start + toWrite.length();
	    // StringBuffer.replace overwrites existing characters and grows the buffer when end passes
	    // its length: "hello" with pos 2 and "XY" gives "hXYlo" with len still 5, while pos 6 and
	    // "!!" appends to give len 7.
	    clob.getBuffer().replace(start, end, toWrite);
	    len = clob.getBuffer().length();
	    // Reports the number of characters written, which equals the requested length.
	    return end - start;
	}
	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
	         return new RestJdbcOutputStream(this, pos);
	}
	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
	         return new RestJdbcWriter(this, pos);
	}
	@Override
	public void truncate(long length) throws SQLException {
	            if (length > len) 
	            {
	              // SerialException is a subclass of SQLException, so callers still see the
	              // declared checked type.
	              throw new SerialException("Length more than what can be truncated");
	            }
	            len = length;
		        if (len == 0) {
		        	clob.getBuffer().setLength(0);
		        } else {
		        	clob.getBuffer().setLength((int)length);
		        }
		           
		}
	@Override
	public void free() throws SQLException {
	       if (clob != null) {
	           // Emptying the buffer through truncate keeps len and the buffer in step.
	           truncate(0);
	       }
	       len = 0;
	}
	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		// pos and length are not checked here, so the range must lie inside the buffer or
		// substring throws StringIndexOutOfBoundsException.
		int start = (int) pos - 1;
		int end = start + (int) length;
		return new StringReader(clob.getBuffer().substring(start,end));
	}
}
