/*
 * Looks up the text of an ORA or TNS error message from XML resources kept beside this class. A
 * caller passes either a raw string such as "ORA-2082" or a prefix and a number. The single-string
 * form strips trailing junk, splits at the first hyphen and hands off to the two-argument form.
 * That form parses index.xml with GetFile to find the message file that covers the number, then
 * parses that file with SAXHandler to collect the payload text. Both parses share one lazily built
 * SAX parser factory, and failures, including a non-numeric number, surface as OerrException.
 */
package oracle.dbtools.raptor.utils.oerr;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Oerr.java Looks up a message inside an error file given the prefix and
 * message number. Useful for when command line Oracle errors are seen but
 * the message text is not known.
 */

public class Oerr
{
	/**
	 * Oerr Main to test
	 * @param args
	 * @throws Exception
	 */
    public static void main(String args[]) throws Exception 
	{
    	// Runs sample lookups through both overloads. Several inputs are chosen to fail, so each
    	// call is wrapped to print the exception message and carry on.
    	Oerr oerr = new Oerr();
		try {
	    	oerr.oerr("ORA-0100");
	    } 
	    catch (OerrException oe) {
	    	System.out.println(oe.getMessage());
	    }	    
		try {
			System.out.println (oerr.oerr("ora", "2082"));
			System.out.println("-ora 2082");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		try {
			System.out.println (oerr.oerr("ora", "44004"));
			System.out.println("-ora 44004");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}		
		try {
			System.out.println (oerr.oerr("tns", "100"));
			System.out.println("-tns 100");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		try {
			System.out.println (oerr.oerr("tns", "100"));
			System.out.println("-tns 100");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		// The prefix xyz is rejected by the ora/tns check before any resource is read.
		try {
			System.out.println (oerr.oerr("xyz", "100"));
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		System.out.println("-xyz 100");
		// A non-numeric number makes the Integer parse in GetFile throw, and oerr reports that as
		// the OERR_NUMBER error.
		try {
			System.out.println (oerr.oerr("tns", "error"));
		}		
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		System.out.println("-tns error");
		try {
			System.out.println (oerr.oerr("ORA-2082"));
			System.out.println("-ORA-2082");
		}
		
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}	

		try {
			System.out.println (oerr.oerr("ORA-44004"));
			System.out.println("-ORA-44004");
		}
		
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}	
		
		// The digit scan drops the trailing colon, so this looks up tns number 100.
		try {
			System.out.println (oerr.oerr("TNS-0100:"));
			System.out.println("-TNS-0100:");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
		try {
			System.out.println (oerr.oerr("TNS-0999999"));
			System.out.println("-TNS-0999999");
		}
		catch (OerrException e) {
			System.out.println("Oerr" +e.getMessage());
		}
	}
	
	/**
	 * Oerr There can be some junk left on end of lines. Remove and you can use oerr
	 * on error message strings.
	 * @param typeAndNum
	 * @return message string
	 * @throws OerrException
	 */
	public String oerr(String typeAndNum) throws OerrException {

		String retVal = "";
		String baseName = "";
		String errNo = "";
	    if (typeAndNum == null) {
	    	throw new OerrException(OerrArb.getString("OERR_NULL"));
	    }
	    // Only the first line is kept, so a pasted multi-line dump still resolves to its first
	    // code. For "ORA-1\r\nmore", cutting at the newline leaves "ORA-1\r", and cutting at the
	    // carriage return then leaves "ORA-1".
	    typeAndNum = typeAndNum.trim();
	    if (typeAndNum.indexOf("\n") != -1) {
	    	typeAndNum = typeAndNum.substring(0,typeAndNum.indexOf("\n"));
	    }
	    if (typeAndNum.indexOf("\r") != -1) {
	    	typeAndNum = typeAndNum.substring(0,typeAndNum.indexOf("\r"));
	    }
	    // Everything before the first hyphen becomes the prefix. If there is no hyphen, or no
	    // digit follows it, retVal stays empty and the method throws NO_VALUE_OERR_STRING.
	    int minus = typeAndNum.indexOf('-');
	    if (minus != -1) {
		    baseName = typeAndNum.substring(0,minus);
		    String rest = typeAndNum.substring(minus);
		    // The number is the run of digits right after the hyphen. For "TNS-0100:" the rest is
		    // "-0100:", the loop stops at the colon with i = 5, and errNo becomes "0100". For
		    // "-2082" the loop reaches the end and the whole remainder is taken.
		    if (rest.matches("^-[0-9]+.*")) {
		    	int i = 0;
		    	for (i=1;i < rest.length();i++) {
		    		if (!Character.isDigit(rest.charAt(i))) {
		    			errNo = rest.substring(1,i);
		    			break;
		    		}
		    	}
		    	if (i == rest.length()) {
		    		errNo = rest.substring(1);
		    	}
			    retVal = oerr(baseName,errNo);
		    }
	    }
		if (retVal == null || retVal.equals("")) {
			throw new OerrException(OerrArb.getString("NO_VALUE_OERR_STRING"));
		}		
		return retVal;
		
	}
	
	/**
	 * Built on the first parse and reused by both lookups of this instance, while a new SAXParser
	 * is made for each parse. Namespace awareness matters because both handlers match on
	 * localName.
	 */
	private SAXParserFactory _factory = null;
	/**
	 * Oerr An oerr equivalent for querying the error using prefix(ora,tns) and message number
	 * @param baseName
	 * @param errNo
	 * @return retVal
	 * @throws OerrException
	 */
	public String oerr(String baseName, String errNo) throws OerrException {	
		
		String retVal = "";
		try {
			if (baseName == null || errNo == null) {
				throw new OerrException(OerrArb.getString("OERR_NULL"));				
			}		
			// Lower-casing lets "ORA" and "ora" both pass, and the prefix is then compared exactly
			// with the basename attributes in index.xml.
			baseName = baseName.toLowerCase();
			if (!(baseName.equals("tns")||baseName.equals("ora"))) {
				throw new OerrException(OerrArb.getString("ONLY_ORA_TNS"));
			}
			
			// The index gives the resource name, and that resource gives the text. An empty result
			// from either stage ends in an exception.
			String sequenceFile = getIndexFile(baseName,errNo);
			if (sequenceFile != null && sequenceFile != "") {
				retVal = outputMatch(sequenceFile,errNo);
			}
			if (retVal == null || retVal.equals("")) {
				throw new OerrException(OerrArb.getString("NO_VALUE_OERR_STRING_STRING"));
			}	
		}
		catch (NumberFormatException nfe) {
			// The handler constructors' new Integer throws this for a number that is non-numeric
			// or outside the int range. It passes through getIndexFile, which catches only I/O,
			// SAX and configuration errors.
			throw new OerrException(OerrArb.getString("OERR_NUMBER"));
		}
		return retVal.trim();
	}
	
	private String getIndexFile(String baseName, String errNo) throws OerrException {
		try {
			InputStream in = null;
	        // The name resolves relative to this class's package, so index.xml must sit beside
	        // Oerr on the classpath.
	        final InputStream nobuf = getClass().getResourceAsStream("index.xml");
	        if (nobuf == null) {
	        	throw new OerrException(OerrArb.format("GET_RESOURCE_AS_STREAM", "index.xml"));
	        }
	        in = new BufferedInputStream(nobuf);
	
	        if (_factory == null) {
	        	_factory = SAXParserFactory.newInstance();
				_factory.setValidating(false);
				_factory.setNamespaceAware(true);
	        }
			
			GetFile getoutput = new GetFile(baseName, errNo);
			DefaultHandler handler = getoutput;
			try {
				_factory.newSAXParser().parse(in, handler);
			} finally {
				// Runs even when parsing throws, and closing the buffered wrapper also closes the
				// resource stream.
				in.close();
			}
			// GetFile leaves lookfor null when no fileIndex entry covers the number, and that case
			// is reported with the prefix and number.
			if (getoutput.lookfor == null || getoutput.lookfor.equals("")) {
				throw new OerrException(OerrArb.format("GET_FILE_ERROR", baseName,errNo ));
			}
			return getoutput.lookfor;
		} 
		catch (IOException e) {
			throw new OerrException(e);

		} 
		catch (SAXException e) {
			throw new OerrException(e);

		} 
		catch (ParserConfigurationException e) {
			throw new OerrException(e);
		}
	}
	
	private String outputMatch(String sequenceFile, String errNo) throws OerrException
	{
		String retVal = "";
		try {
			InputStream in = null;
	        final InputStream nobuf = getClass().getResourceAsStream(sequenceFile);
	        if (nobuf == null) {
	        	throw new OerrException(OerrArb.format("GET_RESOURCE_AS_STREAM", sequenceFile));
	        }
	        in = new BufferedInputStream(nobuf);
	
	        if(_factory == null)
			{
				_factory = SAXParserFactory.newInstance();
				_factory.setValidating(false);
				_factory.setNamespaceAware(true);
			}
			
			SAXHandler getoutput = new SAXHandler(errNo);
			DefaultHandler handler = getoutput;
			InputSource is = new InputSource(in);
			// Tells the parser to decode the message file as UTF-8.
			is.setEncoding("UTF-8");
			try {
				_factory.newSAXParser().parse(is, handler);
			} finally {
				in.close();
			}
			// Text is taken only when the handler captured some. Otherwise an empty string goes
			// back, and oerr(baseName, errNo) raises NO_VALUE_OERR_STRING_STRING.
			if (getoutput.lookfor.toString() != null && !getoutput.lookfor.toString().equals("")) {
				retVal = getoutput.lookfor.toString();
			}
			if (getoutput.lookfor == null || getoutput.lookfor.equals("")) {
				throw new OerrException(OerrArb.getString("NO_VALUE_OERR_STRING"));
			}
			
		} catch (IOException e) {
			throw new OerrException(e);
		} catch (SAXException e) {
			throw new OerrException(e);
		} catch (ParserConfigurationException e) {
			throw new OerrException(e);
		}		
		return retVal;
	}

	/**
	 * Collects the character data of the payload element whose number attribute equals the
	 * requested number.
	 */
	private class SAXHandler extends DefaultHandler
	{
		public boolean match = false;
		public StringBuffer lookfor = new StringBuffer();
		public int ami = 0;

		public SAXHandler(String getme)
		{
			// Both sides are compared as ints, so "0100" matches number="100".
			ami = new Integer(getme);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
		{
			if ( "payload".equals(localName))
			{
				if (ami == new Integer(attributes.getValue("","number")))
				{
					match = true;
					// The buffer restarts on each matching payload, so if several payloads share a
					// number, the last one's text wins.
					lookfor = new StringBuffer();
				}
			}
		}
		
		@Override
		public void characters(char ch[], int start, int length)
		{
			if(match)
			{
				// A parser may deliver one text run over several calls, so the chunks are
				// appended.
				lookfor.append(ch, start, length);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException 
		{
			// Any end tag stops the capture, so text that follows a nested child inside a payload
			// is not collected.
			match = false;
		}
	}
	
	/**
	 * Finds the message file for a prefix and number among the fileIndex entries of index.xml.
	 */
	private class GetFile extends DefaultHandler
	{
		public boolean match = false;
		public String lookfor = null;
		private String _baseName = null;
		private int _errNo = 0;
		boolean matchFound = false;
		public GetFile(String baseName, String errNo)
		{
			_baseName = baseName;
			_errNo = new Integer(errNo);	
		}
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
		{
			// matchFound keeps the first entry whose basename equals the prefix and whose
			// inclusive min..max range holds the number. For 2082, an entry with min 2000 and max
			// 2999 matches but one with min 3000 does not.
			if (!matchFound && "fileIndex".equals(localName))
			{
				if (_baseName.equals(attributes.getValue("","basename")))
				{
					int min = new Integer(attributes.getValue("","min"));
					int max = new Integer(attributes.getValue("","max"));
					if (_errNo >= min && _errNo <= max) {
						// The parts are joined with no separator, so basename ora, sequence 1 and
						// language us give ora1us.xml.
						lookfor = attributes.getValue("","basename") + attributes.getValue("","sequence") + attributes.getValue("","language") + ".xml";
						matchFound = true;
					}
				}	
			}
		}
	}
}
