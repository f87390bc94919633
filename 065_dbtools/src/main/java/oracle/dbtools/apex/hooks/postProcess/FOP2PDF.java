/*
 * Renders a response as PDF when it carries X-APEX-Listener-Post: fop2pdf. postProcess collects
 * the response text from the download stream, the CLOB reader or the plain content. requestTOPDF
 * then cuts out the DOCUMENT block and the XSL stylesheet, transforms them to FO and renders PDF
 * to the servlet output. Any exception is logged and its message written to the response, and
 * HANDLED is returned either way.
 */
package oracle.dbtools.apex.hooks.postProcess;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;
import oracle.dbtools.apex.hooks.IPostProcessor;
import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.common.jdbc.BlobInputStream;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.fop.FOPUtils;

import org.xml.sax.SAXException;

/** Renders responses marked with the X-APEX-Listener-Post: fop2pdf header as PDF.
 */
public class FOP2PDF implements IPostProcessor {

	@Override
	public IProcessor.STATUS postProcess(ModApexContext ctx, OWAResults results) {
		// The header is null-checked before the comparison; the comparison with "fop2pdf" is
		// case-sensitive.
		if (results.getHeader("X-APEX-Listener-Post")!=null && results.getHeader("X-APEX-Listener-Post").equals("fop2pdf")) {
		HttpServletResponse response = ctx.getHttpServletResponse();
		// The content type is set before anything is written, so the error text in the catch block
		// also goes out under this type.
		response.setContentType("application/pdf");
		try {
			String content = results.getContent();
            // A file download takes precedence over a CLOB result; when neither applies,
            // getContent is used as is.
            if (ctx.getOWA().isFileDownload()) {
                BlobInputStream bytes = null;
                try {
                    bytes = ctx.getOWA().getDownloadStream();
                    content = StreamCopy.string(bytes);
                }finally {
                    Closeables.close(bytes);
                }
            } else
            if (results.isClob()) {
                Reader chars = null;
                try {
                    chars = results.getCharacterStream();
                    content = StreamCopy.string(chars);
                }finally {
                    Closeables.close(chars);
                }
            }
				requestTOPDF(response.getOutputStream(), content);

		} catch (final Exception e) {
			LOG.severe(e);
			try {
                ctx.write(e.getLocalizedMessage());
            } catch (UnsupportedEncodingException e1) {
                LOG.severe(e);
            } catch (IOException e1) {
                LOG.severe(e);
            }
			// After a failure the response is still reported HANDLED, so no later processor
			// replaces the partial output.
			return IProcessor.STATUS.HANDLED;
		} 
		return IProcessor.STATUS.HANDLED;
		}
		return IProcessor.STATUS.DECLINED;
	}

	private void requestTOPDF(OutputStream out, String feed) throws TransformerException, SAXException, IOException, ParserConfigurationException {

		// Both bounds include the tags. For "x<DOCUMENT>a</DOCUMENT>", dataStart is 1 and dataEnd
		// is 12+11=23, giving "<DOCUMENT>a</DOCUMENT>".
		final int dataStart = feed.indexOf("<DOCUMENT>");
		final int dataEnd = feed.indexOf("</DOCUMENT>") + "</DOCUMENT>".length();
		// Matches only the opening tag prefix, so the stylesheet element may carry attributes and
		// namespace declarations.
		final int xslStart = feed.indexOf("<xsl:stylesheet");
		final int xslEnd = feed.indexOf("</xsl:stylesheet>") + "</xsl:stylesheet>".length();
		final String data = feed.substring(dataStart, dataEnd);
		final String xsl = feed.substring(xslStart, xslEnd);
		final FOPUtils fopUtil = new FOPUtils();
		// Two steps: the data is transformed with the stylesheet into an FO string, which is then
		// rendered as PDF straight onto the output stream.
		final String fop = fopUtil.xml2fop(data, xsl); 
		fopUtil.fop2pdf(out, fop);
	}
	private static final Log LOG = Log.get(FOP2PDF.class);
}
