/*
 * Serves the page shown after sign-out, and its static files. For the index template it resolves a
 * return path and renders signed-out.html with that path as start-path. It then clears the session
 * cookie through SignInState, and the servlet session is always invalidated afterwards. Other
 * matches go to a resource handler under the signed-out path. The return path is the request's r
 * parameter when the flow's validation returns one, otherwise the redirect kept in the sign-in
 * state, resolved against the context path.
 */
package oracle.dbtools.signin;

import java.io.IOException;
import java.io.StringReader;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Provides
@Dispatches({ @PathTemplate(name = "index", 
                value = "/signed-out/"),
              @PathTemplate(name = "resources", 
                value = "/signed-out/:resource*") })
public class SignedOutForm extends HttpServlet{
    private final HttpResourceHandler httpResources;
    private final Log log;
    private final ResourcesContainer resources;
    private final SignInFlow status;
    private final IOStreams streams; 
    private final PathTemplates pathTemplates;
    
    private static final long serialVersionUID = -47987303304233607L;
    
    @Inject 
    SignedOutForm(Log log,
                  PathTemplates pathTemplates,
                  SignInFlow status, IOStreams streams, 
                  ClassLoaderResources resources, 
                  TashTemplates templates,
                  HttpResources httpResources)
    {
        this.log = log;
        this.status = status; 
        this.pathTemplates = pathTemplates;
        // Templates and static files come from the same sign-in/ resource folder as the sign-in
        // page, while this handler is exposed under the signed-out path.
        this.resources = ResourcesContainer.builder(resources).base("sign-in/").build();
        this.httpResources = httpResources.serve(this.resources).
                basePath("signed-out").build();
        this.streams = streams; 
    }

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		
		switch(match.name()) {
		case "index":
			// Invalidation sits in finally, so the servlet session ends even when rendering or
			// writing the page throws.
			try
	        {
	            signOutForm(req, resp);
	        }
	        finally
	        {
	            invalidateSession(req);
	        }
			break;
		default: 
			resource(req, resp);			
		}
	}

    /**
     * Terminate the servlet session associated with
     * this request.
     *
     * @param req the request
     */
    private void invalidateSession(HttpServletRequest req)
    {
        // getSession(false) avoids creating a session just to end it.
        HttpSession session = req.getSession(false);
        if (session != null)
        {
            session.invalidate();
        }
    }
	
    private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        httpResources.service(req, resp);
    }
    
    private void signOutForm(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        SignInState state = status.state(req);
        
        Localization l8n = Localization.choose(req);
        
        Resources resources = l8n.resources(this.resources);
        TashResources templates =
          new TashResources(log, resources);
        
	    TashTemplate form = 
	            templates.template("signed-out.html");
	        
        AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();

        // Validate the return URL from the request.
        String redirect = req.getParameter("r");
        // r takes effect only through the value validateRedirect returns; the raw parameter is
        // replaced by that value.
        redirect = status.validateRedirect(req, redirect);
        if (redirect == null) {
            // no redirect on request, or invalid, set from
            // state if it exists 
            redirect = state.redirect();
        }
        // resolve redirect as a path relative to context root.
        UriRequest uri = UriRequest.uriRequest(req);
        // toASCIIString escapes any non-ASCII characters, so start-path holds plain ASCII.
        redirect = URIs.resolve(uri.getContextPathURI(), redirect).toASCIIString();
        
        // start-path is the only parameter handed to the signed-out template.
        params.add("start-path", redirect);
        
        StringReader text = new StringReader(form.render(params.build()));
        resp.setContentType("text/html"); 
        // The session cookie is cleared after the content type is set but before the body is
        // copied and flushed, while the response headers can still change.
        state.terminateSession(req, resp);
        streams.copy(text, resp.getWriter());        
        resp.flushBuffer();
	}
}
