package oracle.dbtools.fop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.xml.JAXP;
import oracle.dbtools.plugin.api.conf.Configuration;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FOPUtils {
	/** FOP configuration file, or <code>null</code> when none is configured. */
	private final File cfgFile;
	/** Base URI where FOP can find its resources like templates, stylesheets and fonts. */
	private final URI baseUri;
	/** JAXP helper instance to quickly create JAXP instances like a {@link Transformer}. */
	private final JAXP jaxp;
	/** The key used in the platform Configuration store which points to the location of the FOP configuration file. */
	private static final String FOP_USER_CONFIG = "fop.configfile";

	/**
	 * Creates a new instance with a base URI and creates a default JAXP instance.
	 * 
	 * @param baseUri can not be <code>null</code>.
	 * @param conf can not be <code>null</code>.
	 */
	public FOPUtils(URI baseUri, Configuration conf) {
		this(baseUri, configFile(conf), JAXP.instance());
	}

	/**
	 * Creates a new instance with an explicit configuration file and JAXP instance.
	 * 
	 * @param configFile FOP configuration file, may be <code>null</code>.
	 * @param instance JAXP instance.
	 */
	FOPUtils(URI baseUri, File configFile, JAXP instance) {
		this.baseUri = baseUri;
		this.cfgFile = configFile;
		this.jaxp = instance;
	}

	/**
	 * Reads the FOP configuration from a platform Configuration store. If the configured FOP configuration file
	 * location doesn't exist, <code>null</code> will be returned otherwise the File representing the configuration
	 * file.
	 * 
	 * @param conf reference to the platform Configuration store, can not be null.
	 * @return null if the configuration doesn't exist or a File with its contents.
	 * @throws NullPointerException when <code>conf</code> is <code>null</code>.
	 */
	private static File configFile(Configuration conf) {
		Objects.requireNonNull(conf);
		String cfgFileName = conf.get(FOP_USER_CONFIG);
		if (cfgFileName != null) {
			File cfgFile = Files.file(cfgFileName);
			if (cfgFile.exists()) {
				return cfgFile;
			}
		}
		return null;
	}

	/**
	 * Converts an readable FO string representation to PDF and writes the transformed result to an output stream.
	 * 
	 * @param out the destination output stream where to write the resulting PDF.
	 * @param fo a readable String with the FO.
	 * @throws SAXException when parsing the FO file creates an error.
	 * @throws IOException when reading the FO input or the FOP configuration file creates a problem.
	 * @throws ParserConfigurationException when creating the parser can not be created.
	 */
	public void fop2pdf(OutputStream out, String fo) throws SAXException, IOException, ParserConfigurationException {
		FopFactoryBuilder fopFactoryBuilder = fopFactoryBuilder();
		FopFactory fopFactory = fopFactoryBuilder.build();
		/*
		 * Set up a User Agent. This is a holder for various information regarding the parameters for rendering a particular
		 * document.
		 */
		FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
		/* Create the transform. */
		Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);
		/* Get the parser. */
		SAXParser parser = jaxp.saxParser();
		/* Get the FOP default handler. */
		DefaultHandler dh = fop.getDefaultHandler();
		parser.parse(new ByteArrayInputStream(Text.getBytes(fo)), dh);
	}

	/**
	 * Creates a default FOP factory builder.
	 * 
	 * @return the FOP factory builder.
	 * @throws IOException when the system can not access the base URI or the configuration file can not be read.
	 * @throws SAXException when the FOP configuration file is not available or can not be parsed successfully.
	 * @see FopFactoryBuilder
	 */
	private FopFactoryBuilder fopFactoryBuilder() throws IOException, SAXException {
		FopFactoryBuilder defaultBuilder = new FopFactoryBuilder(baseUri);

		defaultBuilder.getFontManager().disableFontCache();

		if (cfgFile != null) {
			try {
				DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
				org.apache.avalon.framework.configuration.Configuration cfg = cfgBuilder.buildFromFile(cfgFile);
				defaultBuilder.setConfiguration(cfg);
			} catch (ConfigurationException e) {
				throw new IOException(e);
			}
		}

		return defaultBuilder;
	}

	/**
	 * Transform an XML file and an XSL stylesheet into a FOP file.
	 * 
	 * @param data raw XML data as a String, can not be <code>null</code>.
	 * @param xsl raw XSLT data as a String, can not be <code>null</code>.
	 * @return raw FOP output as a String.
	 * @throws TransformerException when the XML transform from <code>data</code> or using <code>xsl</code> creates an
	 *           error.
	 * @throws NullPointerException when <code>data</code> or <code>xsl</code> is <code>null</code>.
	 */
	public String xml2fop(String data, String xsl) throws TransformerException {
		/* Create a transformer from the xsl stylesheet. */
		Transformer transformer = jaxp.transformer(new StringReader(xsl));
		transformer.setParameter("versionParam", "1.0");
		/* Setup input for stylesheet transformation. */
		Source src = new StreamSource(new StringReader(data));
		/* The generated FO is collected in a string. */
		StringWriter writer = new StringWriter();
		StreamResult res = new StreamResult(writer);
		/* Start transformation and write the FO to the writer. */
		transformer.transform(src, res);
		String fo = writer.getBuffer().toString();
		return fo;
	}
}
