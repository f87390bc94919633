/*
 * Serves the sign-in page and the static files beside it. A GET whose matched template is the
 * index renders sign-in.html for the request's locale. It passes the template the CSRF value, any
 * remembered user ID and any pending status message from the request's SignInState, and writes the
 * sign-in state cookie before the page body. Every other match goes to a resource handler that
 * reads the sign-in/ resource folder.
 */
package oracle.dbtools.signin;

import java.io.IOException;
import java.io.StringReader;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * The sign-on form / state flow initiator servlet logic.
 * This servlet handles both the form as well as associated
 * static resources.
 *
 */
@Provides
@Dispatches({ @PathTemplate(name = "index", 
                value = "/sign-in/"),
              @PathTemplate(name = "resources", 
                value = "/sign-in/:resource*") })
public class SignInForm extends HttpServlet
{
    private final HttpResourceHandler httpResources;
    private final LocalePreference locale;
    private final Log log;
    private final ResourcesContainer resources;
    private final SignInFlow status;
    private final IOStreams streams;
    private final PathTemplates pathTemplates;
    
    private static final long serialVersionUID = 4343946279048091708L;
    
    @Inject 
    SignInForm(Log log, LocalePreference locale,
               PathTemplates pathTemplates,
               SignInFlow status, IOStreams streams, 
               ClassLoaderResources resources, 
               TashTemplates templates,
               HttpResources httpResources)
    {
        this.log = log;
        this.locale = locale;
        this.status = status; 
        this.pathTemplates = pathTemplates;
        // Template lookup and the static resource handler read from the same container, based at
        // the sign-in/ folder of the class loader resources. The handler is exposed under the
        // sign-in path.
        this.resources = ResourcesContainer.builder(resources).base("sign-in/").build();
        this.httpResources = (HttpResourceHandler)
            httpResources.serve(this.resources).
                basePath("sign-in").build();
        this.streams = streams; 
    }

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		
		// The name comes from @Dispatches: "index" is /sign-in/ itself, while the default branch
		// covers /sign-in/:resource* and any other name.
		switch(match.name()) {
		case "index":
			signInForm(req, resp);
			break;
		default: 
			resource(req, resp);			
		}
	}

	private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        httpResources.service(req, resp);
    }
    
    private void signInForm(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        SignInState state = status.state(req);
        
        Localization l8n = Localization.choose(req);
        
        // Resources are picked per request from the locale that Localization.choose selects, so
        // the rendered template can differ by language.
        Resources resources = l8n.resources(this.resources);
        TashResources templates =
          new TashResources(log, resources);
        
	    TashTemplate signInForm = 
	            templates.template("sign-in.html");

        StatusMessage msg = state.message();
        
        AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
        params.add("csrf", state.csrf()); 
        
        String userId = state.userId();
        // userid is passed only when the state carries one, so the template sees no key at all
        // rather than a null value.
        if (userId != null) 
        {
            params.add("userid", userId);
        }
        // With no pending message, msg and msg_type are both left out of the template parameters.
        if (msg != null) 
        {
            params.add("msg", msg.toString(locale));
            // The status type is lowercased for the template, so an ERROR status becomes error.
            params.add("msg_type", msg.type().toString().toLowerCase());
        }
        StringReader text = new StringReader(signInForm.render(params.build()));

        resp.setContentType("text/html"); 
        // The state cookie is added after the content type is set and before the body is copied
        // and flushed. Headers can no longer change once the response is committed.
        state.signInForm(resp);
        streams.copy(text, resp.getWriter());
        resp.flushBuffer();
    }
}
