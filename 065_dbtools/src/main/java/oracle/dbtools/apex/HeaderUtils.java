package oracle.dbtools.apex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.servlet.UriRequest;

/**
 * This class just processes the header in the results from the procedure call.
 * 
 *
 */
public class HeaderUtils
{
    /**
     * Does nothing.
     */
    public void closeHeaders()
    {
    }


    /**
     * Processes the headers of the OWAResults.
     * 
     * @param results - the results.
     * @param ctx - the context for this request.
     * 
     * @throws UnsupportedEncodingException - any character encoding conversion errors.
     * @throws IOException - any i/o encoding errors.
     */
    public static void processHeaders(OWAResults results, ModApexContext ctx) throws UnsupportedEncodingException, IOException
    {
        processResponseHeaders(results.getHeaders(), ctx);
    }

    /**
     * Processes a list of headers and sets the appropriate fields on the HTTP response.
     * 
     * It must be possible to skip headers from appearing on the response. This is done
     * using the X-ORACLE-IGNORE header. The parts with IGNORE will be ignore.
     * 
     * @param headers - the list of headers to process.
     * @param ctx - the context of this request.
     * @throws IOException - any IO exceptions that occur.
     * @throws UnsupportedEncodingException - any UnsupportedEncoding exceptions that occur.
     */
    public static void processResponseHeaders(ArrayList<Header> headers, ModApexContext ctx) throws UnsupportedEncodingException, IOException
    {
    	UriRequest uri = UriRequest.uriRequest(ctx.getHttpServletRequest());
        
    	HttpServletResponse response = ctx.getHttpServletResponse();
        int status = 200;
        
        if (headers == null)
        {
            return;
        }
        if (ctx.isDebug())
        {
        	ctx.debug("\n==== Headers from Results ====\n");
        }
        
        for (Header header : headers)
        {
            if (header.matches("Location"))
            {
                // the location header must be absolute. this means the server is prepended to the location header.
                String location = header.getValue();
                String absoluteLocation = uri.resolveLocation(location);
                
                if (ctx.isDebug())
                {
                	ctx.debug("\n Redirecting to: " + absoluteLocation);
                }
                
                response.setHeader(header.getName(), absoluteLocation);
                
                // if the status is OK (200) so far then we can change it to 302 for location.
                if (status == 200)
                {
                    status = 302;
                }
            }
            else if (header.matches("Content-Type"))
            {
                // the content type could be set, this:
                // Content-Type: text/html in the header or something else, do not force anything to be encoded.
                // in UTF8. 
                response.setContentType(header.getValue());
                Text.setCharacterEncoding(response);            	

                if (ctx.isDebug())
                {
                	ctx.debug("\n Setting Content-Type (" + header.getName() + "): " + header.getValue());
                }
            }
            else if (header.matches("Status"))
            {
                // the status must be set. it might override status set from Location.
                String value = header.getValue();
                status = HttpStatusCode.statusCode(value);
                
                if (ctx.isDebug())
                {
                	ctx.debug("\n Setting Status: " + status);
                }
            }
            else
            {
            	// write out the rest of the headers
            	// the content-length will be overridden when that is known upon the writing of the content in to the body.
            	// also drop the X-ORACLE-IGNORE headers since you've sent them to the servlet response wrapper already.
            	if (! ignored(header))
            	{
            		response.addHeader(header.getName(), header.getValue());
            		
            		if (ctx.isDebug())
                    {
                    	ctx.debug("\n Adding " + header.getName() + ": " + header.getValue());
                    }
            	}
            }
        }
        
        // set the status of the response to the best resolved status.
        response.setStatus(status);
    }

    /**
     * Checks if a header is to be ignore.
     * 
     * @param header - the header to check.
     * @return true if the header is to be ignored, otherwise return false.
     */
    private static boolean ignored(Header header)
    {
        return header.matches("Content-Length") || header.matches("X-ORACLE-IGNORE");
    }
}
