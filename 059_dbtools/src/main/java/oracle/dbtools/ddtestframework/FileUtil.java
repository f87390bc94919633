/*
 * Static file helpers: reading a URL, stream or file into a string, writing or appending text, and
 * reading a field by name through reflection.
 */
package oracle.dbtools.ddtestframework;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;

public class FileUtil {
	/**
	 * The URL path is URL-decoded into a file name after turning '+' into %2B, so a literal plus
	 * survives instead of becoming a space.
	 */
	public static String fileToString(URL url) throws IOException {
		// File has to be here!
		String fileName = URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
		FileInputStream inputStream = new FileInputStream(fileName);
		try {
			// Reads only as many bytes as available() reports, casting each byte to a char without
			// charset decoding; the result starts with a single space.
			int iSize = inputStream.available();
			String sOut = " ";
			for (int i = 1; i <= iSize; i++) {
				sOut += (char) inputStream.read();
			}
			return sOut;
		} finally {
			inputStream.close();
		}
	}
	public static String inputStreamToString(InputStream inputStream) throws IOException {
		StringBuffer sOut = new StringBuffer();
		byte[] buffer = new byte[4096];
		int cnt;
		while ((cnt = inputStream.read(buffer)) != -1) {
			// Each chunk is decoded separately with the platform default charset.
			sOut.append(new String(buffer, 0, cnt));
		}
		return sOut.toString();
	}
	public static void appendToFile(File file, String text) throws IOException {
		writeToFile(file, text, true);
	}
	/**
	 * Decodes as UTF-8 and returns an empty string when any exception occurs or when the reader is
	 * not ready at first.
	 */
	public static String readFile(String filename) {
		InputStreamReader in = null;
		StringBuffer retbuf = new StringBuffer();
	    try { 
		    in = new InputStreamReader(new FileInputStream(filename), "UTF-8");
	     	if(in.ready()) {
				char[] buf = new char[1024];
	     	    int i = in.read(buf);
	    	    while(i > 0) {
	    	    	retbuf.append(buf, 0, i);
	    	    	i = in.read(buf);
	    	    }
	     	}
      } 
      catch( Exception e ) { }
	  finally   
	  {	  try {
	             if( in != null ) 
	             {
	                 in.close();
	             }  
		      }
	     catch( Exception e ) {}
	  }

		return retbuf.toString();
	}
	/**
	 * Looks only at fields declared on the runtime class itself, not inherited ones; returns null
	 * when the name is absent or access fails.
	 */
	public static Object getPrivateField(Object p, String name) {
		Field[] fields = p.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (name.equals(fields[i].getName())) {
				try {
					fields[i].setAccessible(true);
					return fields[i].get(p);
				} catch (IllegalAccessException x) {
				}
			}
		}
		return null;
	}
	public static void writeToFile(File file, String text, boolean append) throws IOException {
		FileWriter wr = 
			new FileWriter(file, append);
		BufferedWriter writer = new BufferedWriter(wr);
		// Closing the BufferedWriter flushes it and closes the underlying FileWriter.
		writer.write(text);
		writer.close();
	}
}
