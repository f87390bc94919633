/*
 * Writes and reads the XML form of error message files. To write, a caller calls setupIndexFile
 * with a file URL for the output directory; then, for each group, startSequenceFile,
 * writeOneSequence once per message, addIndexLine and finishSequenceFile; and finally
 * finishIndexFile, which writes index.xml with one fileIndex entry per sequence file. The index
 * and the current sequence document live in fields, so only one sequence file can be open at a
 * time, and it is written into the directory given to setupIndexFile. To read, oerr parses
 * index.xml with a GetFile handler to get a sequence file name, then parses that file with a
 * SAXHandler and returns the text the handler collected, or an empty string.
 */
package oracle.dbtools.raptor.utils.oerr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class WriteXML {

	/**
	 * The DOM factory and builder are created lazily by whichever of setupIndexFile,
	 * startSequenceFile or setup runs first, and are then shared by the index and sequence
	 * documents.
	 */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document document = null;
	private Document indexDocument = null;
	private Document sequenceDocument = null;
	private Element root = null;
	private Element indexRoot = null;
	private Element sequenceRoot = null;
	/**
	 * One SAX factory is shared by every lookup, but each parse gets a new parser from it.
	 */
	private SAXParserFactory _factory;
	/**
	 * Holds the output directory as a URL. Output paths are built by joining its string form with
	 * a file separator and a name, so it must be a file: URL for the URI-to-File conversion in
	 * writeXmlFile to work.
	 */
	private URL indexDirectory;
	/**
	 * Set by startSequenceFile and read by finishSequenceFile to name the file being written.
	 */
	private String localBaseName = null;
	private String localFileSequence = null;
	private String localLanguage = null;
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		// Writes a two-entry sample file with doit, then reads entry "002" back through getora.
		WriteXML x = new WriteXML();
		x.doit();
		x.getora("002");
		
	}

	public void setupIndexFile(String filename){

		try {
			// The argument must be a URL string, not a plain path. On any failure only a warning
			// is logged, and indexDocument keeps its earlier value, which is null on a new
			// instance.
			indexDirectory = new URL(filename);
			if(factory == null){
				factory = DocumentBuilderFactory.newInstance();
				factory.setCoalescing(true);
				builder = factory.newDocumentBuilder();
			}
			indexDocument = builder.newDocument();
			// The root is built here but attached only in finishIndexFile, so index lines can be
			// added to it first.
			indexRoot = indexDocument.createElement("index");
			
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	public void startSequenceFile(String basename, String sequence, String language){

		try {
			localBaseName = basename;
			localFileSequence = sequence;
			localLanguage = language;
			if(factory == null){
				factory = DocumentBuilderFactory.newInstance();
				factory.setCoalescing(true);
				builder = factory.newDocumentBuilder();
			}
			sequenceDocument = builder.newDocument();
			// The element name must be a valid XML name. Otherwise createElement throws, the error
			// is only logged, and the previous sequence document stays in place.
			sequenceRoot = sequenceDocument.createElement(basename);
			
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
	/**
	 * Needs setupIndexFile to have run first, or indexDocument is null. Here min and max are the
	 * first and last message numbers written to the sequence file named by basename, sequence and
	 * language.
	 */
	public void addIndexLine(String basename, String sequence, String language, String min, String max){
		Element fileIndex = indexDocument.createElement("fileIndex");
		fileIndex.setAttribute("basename", basename);
		fileIndex.setAttribute("sequence", sequence);
		fileIndex.setAttribute("language", language);
		fileIndex.setAttribute("min", min);
		fileIndex.setAttribute("max", max);
		indexRoot.appendChild(fileIndex);
	}

	void getora(String errNumber){
		setupSax(errNumber);
	}
	
	/*
	 * get information
	 */
	void getByIndex(String directory, String facility, String number){
		/*
		 * initialise output directory
		 */
		try {
			// A bad URL is only printed, and the lookup then goes on with whatever directory was
			// set before.
			indexDirectory = new URL(directory);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		long l = System.currentTimeMillis();
		String sequenceFileName = getIndexFile(false, facility, number);
		System.out.println(Messages.getString("WriteXML.9")+(System.currentTimeMillis()-l)); //$NON-NLS-1$
		l = System.currentTimeMillis();
		outputMatch(false, sequenceFileName, number);
		System.out.println(Messages.getString("WriteXML.8")+(System.currentTimeMillis()-l)); //$NON-NLS-1$
	}
	
	/**
	 * @param args
	 * @return
	 */
	public String oerr(String args){
		String ret = ""; //$NON-NLS-1$
		
		/*
		 * test for facility-number
		 */
		String facility = ""; //$NON-NLS-1$
		String number = ""; //$NON-NLS-1$
		// Splits at the first hyphen, so "ora-00942" gives facility "ora" and the digits "00942".
		// Input with no hyphen returns an empty string.
		int i = args.indexOf('-');
		if(i != -1){
			facility = args.substring(0,i);
			String numberArg = args.substring(i + 1);
			// String.matches must match the whole string, so only an all-digit number goes on. The
			// loop below then ends without a break and the whole digit string is used. "ora-12a"
			// returns an empty string.
			if(numberArg.matches("^[0-9]+")){ //$NON-NLS-1$
				for(i =0;i < numberArg.length();i++){
					if(!Character.isDigit(numberArg.charAt(i))){
						number = numberArg.substring(0,i);
						break;
					}
				}
				if(i==numberArg.length()) number = numberArg;
				ret = oerr(facility, number);
			}
		}
		return ret;
	}
	
	public String oerr(String facility, String number){
		String ret = "";  //$NON-NLS-1$
		
		/*
		 * lower case the parts
		 */
		facility = facility.toLowerCase();
		
		/*
		 * the only supported facilities are TNS and ORA
		 */
		if(!facility.equals("tns") && !facility.equals("ora")) return Messages.getString("WriteXML.17"); //$NON-NLS-1$ 
		
		try {
			long l = System.currentTimeMillis();
			// Reads index.xml from the class path to find which sequence file holds the number.
			String sequenceFileName = getIndexFile(true, facility, number);
			System.out.println(Messages.getString("WriteXML.18")+(System.currentTimeMillis()-l)); //$NON-NLS-1$
			if(sequenceFileName != null && sequenceFileName != "") {
				l = System.currentTimeMillis();
				ret=outputMatch(true, sequenceFileName, number);
				System.out.println(Messages.getString("WriteXML.20")+(System.currentTimeMillis()-l)); //$NON-NLS-1$
			}else {
				ret = ""; //$NON-NLS-1$
			}
		} catch (Exception e) {
			ret = ""; //$NON-NLS-1$
		}
		return ret;
		
	}
	/**
	 * @param resource
	 * @param facility
	 * @param number
	 * @return
	 */
	private String getIndexFile(boolean resource, String facility, String number){
		String lookfor = ""; //$NON-NLS-1$
		try {
			
			/*
			 * setup streams
			 */
			URL url = null;
			BufferedInputStream s = null;
			if(!resource){
				// Reads index.xml from the directory set on this instance, as written by
				// finishIndexFile.
				url = new URL(indexDirectory + File.separator + "index.xml"); //$NON-NLS-1$
				s = new BufferedInputStream(new FileInputStream(new File(url.toURI())));
			} else {
				// getResourceAsStream with a relative name looks next to this class in its
				// package.
				InputStream is = this.getClass().getResourceAsStream("index.xml"); //$NON-NLS-1$
				s = new BufferedInputStream(is);
			}
			if(_factory == null){
				_factory = SAXParserFactory.newInstance();
				_factory.setValidating(false);
			}
			GetFile ph = new GetFile(facility, number);
			GetFile h =  ph;

			/*
			 * Stream to use to read the file
			 */
			long l = System.currentTimeMillis();
			_factory.newSAXParser().parse(s, h);
			System.out.println("do parse:"+(System.currentTimeMillis()-l)); //$NON-NLS-1$
			// The handler's lookfor field is taken as the name of the sequence file. If parsing
			// fails, the warning is logged and the empty string is returned.
			lookfor = ph.lookfor;

		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return lookfor;
	}


	/**
	 * @param resource
	 * @param j
	 * @param number
	 * @return
	 */
	private String outputMatch(boolean resource, String j, String number){
		String lookfor = ""; //$NON-NLS-1$
		try {
			
			/*
			 * setup streams
			 */
			BufferedInputStream s = null;
			if(resource){
				System.out.println(j);
				// The sequence file name from the index is looked up as a class path resource next
				// to this class.
				InputStream is = this.getClass().getResourceAsStream(j);
				s = new BufferedInputStream(is);
			}
			if(_factory == null){
				_factory = SAXParserFactory.newInstance();
				_factory.setValidating(false);
			}
			SAXHandler ph = new SAXHandler(number);
			SAXHandler h =  ph;

			/*
			 * Stream to use to read the file
			 */
			InputSource inS = new InputSource(s);
			// Forces UTF-8 for the parse, to match the encoding writeXmlFile writes with.
			inS.setEncoding("UTF-8"); //$NON-NLS-1$
			_factory.newSAXParser().parse(inS, h);
			System.out.println(ph.lookfor.toString());
			// An empty result stays as the empty string, and any exception during parsing also
			// gives an empty string.
			if(ph.lookfor.toString()!=null && !ph.lookfor.toString().equals(""))lookfor = ph.lookfor.toString(); //$NON-NLS-1$
		} catch (Exception e) {
			lookfor = ""; //$NON-NLS-1$
		}
		return lookfor;
	}
	
	/*
	 * get information
	 */
	void setupSax(String errNumber){
		
		try {
			/*
			 * setup streams
			 */
			URL url = new URL("/tmp/reallyworks_"); //$NON-NLS-1$
			// Reads the fixed sample file that doit writes. Any exception below is ignored and
			// nothing is printed.
			BufferedInputStream s = new BufferedInputStream(new FileInputStream(new File(url.toURI())));
			if(_factory == null){
				_factory = SAXParserFactory.newInstance();
			}
			_factory.setValidating(false);
			SAXHandler h = new SAXHandler(errNumber);
			
			/*
			 * Stream to use to read the file
			 */
			_factory.newSAXParser().parse(s, h);
			System.out.println(h.lookfor.toString());
			
		} catch (Exception e) {
		}
	}

	/**
	 * Prepares the separate document used by writeOne, writeOnemanyelements and doit. It must run
	 * before any of them, because they use document and root.
	 */
	void setup() throws Exception {

		factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		builder = factory.newDocumentBuilder();
		document = builder.newDocument();
		// As with the other roots, this element is attached to the document only just before it is
		// written.
		root = document.createElement("errors"); //$NON-NLS-1$
		
	}

	/**
	 * Adds one message as a payload element with its number as an attribute. It needs
	 * startSequenceFile first.
	 */
	void writeOneSequence(String number, String msg){
		Element errorElement = sequenceDocument.createElement("payload"); //$NON-NLS-1$
		errorElement.setAttribute("number", number); //$NON-NLS-1$
		errorElement.appendChild(sequenceDocument.createTextNode(msg));
		sequenceRoot.appendChild(errorElement);
		
	}
	
	void writeOne(String number, String msg){
		Element errorElement = document.createElement("payload"); //$NON-NLS-1$
		errorElement.setAttribute("number", number); //$NON-NLS-1$
		errorElement.appendChild(document.createTextNode(msg));
		root.appendChild(errorElement);
		
	}
	
	/**
	 * Unlike writeOne, stores the number and text as child elements of a cover element instead of
	 * an attribute and a text node.
	 */
	void writeOnemanyelements(String number, String msg){
		Element errorElement = document.createElement("cover"); //$NON-NLS-1$
		Element numberElement = document.createElement("number"); //$NON-NLS-1$
		numberElement.appendChild(document.createTextNode(number));
		errorElement.appendChild(numberElement);
		
		Element payloadElement = document.createElement("payload"); //$NON-NLS-1$
		payloadElement.appendChild(document.createTextNode(msg));
		errorElement.appendChild(payloadElement);

		root.appendChild(errorElement);
		
	}
	
	/*
	 * write information
	 */
	void doit(){
		
		try {
			setup();
			
			writeOne("001", "Payload1"); //$NON-NLS-1$ //$NON-NLS-2$
			// The serializer escapes the ampersand and angle bracket in this text node, so the
			// file stays well-formed XML.
			writeOne("002", "& <! Payload2 & <! "); //$NON-NLS-1$ //$NON-NLS-2$
			document.appendChild(root);
			
			writeXmlFile(document, "/tmp/reallyworks_"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			System.exit(1);
		}
	}

	void finishSequenceFile(){
		
		try {
			sequenceDocument.appendChild(sequenceRoot);
			
			// Builds the name from the stored parts. For basename "ora", sequence "1" and language
			// "us" the file is ora1us.xml in the index directory. A failure here ends the JVM with
			// status 1.
			writeXmlFile(sequenceDocument, indexDirectory+File.separator+this.localBaseName+localFileSequence+localLanguage+".xml"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			System.exit(1);
		}
	}
	
	void finishIndexFile(){
		
		try {

			indexDocument.appendChild(indexRoot);
			
			// Writes index.xml into the same directory as the sequence files, where getIndexFile
			// looks for it when not reading from resources.
			writeXmlFile(indexDocument, indexDirectory+File.separator+"index.xml"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			System.exit(1);
		}
	}
	
	void finish(){
		
		try {

			document.appendChild(root);
			
			writeXmlFile(sequenceDocument, "/tmp/reallyworks_"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			System.exit(1);
		}
	}
	
	/*
	 * XML Utils
	 */
	public static void writeXmlFile(Document _document, String filename) {

		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(_document);
			// The filename must be a URL string, because it is turned into a URI and then a File
			// below.
			URL u = new URL(filename);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

			// UTF-8 important!
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			// The whole document is serialized to memory first, so nothing is written to disk if
			// the transform fails.
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);

			sw.close();
			
			/*
			 * serialise the transformed document to the file
			 */
			OutputStream out = null;
			try {
				out = new FileOutputStream(new File(u.toURI()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// The XML declaration says UTF-8, so the bytes are written through a UTF-8 writer to
			// match it.
			OutputStreamWriter o = new OutputStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			o.write(sw.toString());
			
			o.close();
			out.close();
		} catch (TransformerConfigurationException e) {
			Logger.getLogger(WriteXML.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} catch (TransformerException e) {
			Logger.getLogger(WriteXML.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} catch (IOException e) {
			Logger.getLogger(WriteXML.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

	
	}

}
