package oracle.dbtools.fop;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Internal HTTP service to convert XML to PDF. It uses the XSLT engine to produce FO and FOP to render the FO as
 * PDF.
 */
@SuppressWarnings(
{ "serial", "synthetic-access" })
@Dispatches(@PathTemplate("_/fop2pdf"))
@Provides
public class FOP2PDFService extends HttpServlet {
	/** Default serial version id. */
	private static final long serialVersionUID = 4541647798484191437L;
	/** Indicates whether FOP is enabled or not. Defaults to false. */
	private boolean enabled = false;
	/** Platform log implementation. */
	private final Log log;
	/** Platform configuration implementation provides access to user overrides in a platform independent manner. */
	private final Configuration conf;
	/** Property key for enabling or disabling FOP to PDF transformations. */
	private static final String FOP_TO_PDF = "misc.enableOldFOP";
	/** Precompiled content type for PDF media types. */
	private static final ContentType PDF = ContentType.contentType("application/pdf");

	/**
	 * Constructor that is called by the dependency injection engine.
	 * 
	 * @param log platform log.
	 * @param conf platform configuration.
	 */
	@Inject
	public FOP2PDFService(Log log, Configuration conf) {
		this.log = log;
		this.conf = conf;
	}

	@Override
	public void init() throws ServletException {
		// Read the configuration setting and see if we should allow this service
		enabled = PrimitiveTypes.valueOf(conf.get(FOP_TO_PDF, "false"), Boolean.class);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		if (enabled) {
			UriRequest uri = UriRequest.uriRequest(request);
			FOPUtils fopUtil = new FOPUtils(uri.getBaseURI(), conf);
			try {
				FormFields fields = new FormFields(request);

				String template = fields.getRequiredField("template");
				String xml = fields.getRequiredField("xml");

				// We now have all the rquired fields, first transform the XML to a FOP file
				String fo = fopUtil.xml2fop(xml, template);

				// Ok, we have FOP, now transform it to PDF
				response.setContentType(PDF.mediaType());
				fopUtil.fop2pdf(response.getOutputStream(), fo);
			} catch (MissingFormFieldException e) {
				throw new BadRequestException(e, new Reason[]
				{ Reason.reason(e.missingField(), e.getTranslatableMessage()) });
			} catch (Exception e) {
				log.severe(e);
				throw new ServiceUnavailableException(e);
			}
		} else {
			throw new ServiceUnavailableException(Reason.reason("apex", new TranslatableMessage(FOPMessages.class,
					"FOP_DISABLED", "", new Object[0])));
		}
	}
}
