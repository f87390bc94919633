/*
 * Performs the two steps of the XML-to-PDF pipeline. xml2fop applies an XSLT stylesheet, given as
 * a string, to XML data and returns the resulting XSL-FO text. fop2pdf parses that FO text and
 * renders it as PDF onto a stream the caller supplies. The stylesheet is compiled with secure
 * processing and a resolver that refuses every external reference. The only state is the JAXP
 * helper that supplies the SAX parser; each call builds its own transformer or FOP factory.
 */
package oracle.dbtools.fop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.xml.JAXP;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FOPUtils
{
	private final JAXP jaxp;
	
	public FOPUtils()
	{
		jaxp = JAXP.instance();
	}	
	public void fop2pdf(OutputStream out, String fo) throws SAXException, IOException, ParserConfigurationException
	{
			
	    // An optional FOP user config file; when the setting is null or the file does not exist,
	    // FOP defaults are used (relative resources resolve against the working folder).
	    String cfgFileName = GlobalConfiguration.globalConfiguration().get( FOP_USER_CONFIG);
	    File cfgFile = cfgFileName != null ? new File(cfgFileName) : null;
	    // A new factory is built on every call, so an edited config file takes effect on the next
	    // conversion.
	    FopFactory fopFactory = cfgFile != null && cfgFile.exists() ? FopFactory.newInstance(cfgFile)
	    		: FopFactory.newInstance(new File(".").toURI());
	    fopFactory.getFontManager().disableFontCache();
	    FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
		// construct fop with desired output format
		Fop fop = fopFactory.newFop("application/pdf",   
				foUserAgent, out);
		
		// feed the FO document through a SAX parser into fop
		
		SAXParser parser = jaxp.saxParser();
		// FOP's handler receives the parse events directly and writes PDF output to out, so no FO
		// document tree is built in this method.
		DefaultHandler dh = fop.getDefaultHandler();
		
		parser.parse(new ByteArrayInputStream(Text.getBytes(fo)), dh);		
		
	}
	
	/**
	 * Parses data, runs the compiled stylesheet over it and collects the whole FO result in memory
	 * as a string; malformed XML or a stylesheet error surfaces as TransformerException.
	 */
	public String xml2fop(String data, String xsl) throws TransformerException
	{
		Transformer transformer = newTransformer(xsl);

		// Set on every transform, so any stylesheet that declares an xsl:param named versionParam
		// receives "1.0".
		transformer.setParameter("versionParam", "1.0");				
		
	    Source src = new StreamSource( new StringReader(data));
	    StringWriter writer = new StringWriter();
	    StreamResult res = new StreamResult(writer);
	    transformer.transform(src, res);
	    String fo = writer.getBuffer().toString();
	    return fo;
	}
	
	
	private static Transformer newTransformer(String xsl) throws TransformerConfigurationException
	{
		// Rejects every href, so xsl:include, xsl:import and document() calls fail with this
		// exception instead of loading another resource.
		URIResolver noExternal = (href, base) -> {
			throw new TransformerException("External resource not permitted: " + href);
		};
		TransformerFactory factory = TransformerFactory.newInstance();
		// Secure processing makes the factory restrict what a stylesheet can trigger, such as
		// extension functions.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try
		{
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		}
		catch (IllegalArgumentException e)
		{
			// attributes not supported by this implementation; the resolver below still applies
		}
		factory.setURIResolver(noExternal);
		Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(xsl)));
		// The resolver is set in both places: the factory's resolver covers includes and imports
		// while the stylesheet compiles, and the transformer's covers document() lookups during
		// the transform.
		transformer.setURIResolver(noExternal);
		return transformer;
	}
	
	/**
	 * Key of the global setting that names the FOP user config file read by fop2pdf.
	 */
	private final String FOP_USER_CONFIG = "fop.configfile";
	 
}
