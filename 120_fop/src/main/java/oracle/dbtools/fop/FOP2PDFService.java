/*
 * Serves POST requests at _/fop2pdf that turn an XML document and an XSLT template, both sent as
 * form fields, into a PDF streamed back in the response. A configuration flag read once in init
 * gates the handler. When it is on, doPost passes the two fields to FOPUtils, first to transform
 * the XML into XSL-FO text and then to render that FO as PDF onto the response stream.
 */
package oracle.dbtools.fop;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

@Dispatches(@PathTemplate("_/fop2pdf"))
@Provides
public class FOP2PDFService extends HttpServlet
{
	
	/**
	 * Keeps the injected log and configuration; the configuration is only read later, in init.
	 */
	@Inject
	public FOP2PDFService(Log log, Configuration conf)
	{
		this.log = log;
		this.conf = conf;
	}

	@Override
	public void init() throws ServletException
	{
		// The servlet container runs init once before any request, so the flag stays fixed for the
		// servlet's life; the default "false" applies when the setting is absent, leaving the
		// service disabled.
		enabled = PrimitiveTypes.valueOf(conf.get( FOP_TO_PDF, "false"), Boolean.class);
	}

	
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		if (enabled)
		{
			FOPUtils fopUtil = new FOPUtils();
			try
			{
				FormFields fields = new FormFields(request);

				// Both fields are required; an absent one raises MissingFormFieldException, which
				// the first catch turns into a BadRequestException naming that field.
				String template = fields.getRequiredField("template");
				String xml = fields.getRequiredField("xml");
				String fo = fopUtil.xml2fop(xml, template);
				
				
					// The content type is set before the body is written, because headers can no
					// longer change once the output stream is committed.
					response.setContentType(PDF.mediaType());

					fopUtil.fop2pdf(response.getOutputStream(), fo);
					
					return;
				
			}
			catch (MissingFormFieldException mpex)
			{
				// Thrown from inside a catch block, so the generic catch below does not see it,
				// and it stays a bad request.
				throw new BadRequestException(mpex, Reason.reason(mpex.missingField(), mpex.getTranslatableMessage()));
			}
			catch (Exception e)
			{
				// Any other failure, such as an XSLT or FOP error, is logged and reported as the
				// service being unavailable.
				log.severe(e);
				throw new ServiceUnavailableException(e);
			}
		}
		// Reached only when the flag is off, since the enabled path either returns or throws.
		throw new ServiceUnavailableException(
				Reason.reason("defaults", 
						new TranslatableMessage(FOPMessages.class,
								"FOP_DISABLED", "")));
	}

	
	/**
	 * Set by init from the FOP_TO_PDF setting and false until then.
	 */
	private boolean enabled = false;

	private final Log log;
	
	private final Configuration conf;
	
	private static final String FOP_TO_PDF = "misc.enableOldFOP";

	
	private static final ContentType PDF = ContentType.contentType("application/pdf");


	
	private static final long serialVersionUID = 4541647798484191437L;
}
