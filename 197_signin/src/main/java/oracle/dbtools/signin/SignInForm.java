/*
 * Servlet for the sign-in pages. A GET on /sign-in/ renders an HTML sign-in form from a localized
 * Tash template, and any other path under /sign-in/ is served as a static resource from the
 * sign-in/ class-loader folder. The form is filled from the request's SignInFlow state: the CSRF
 * token, an optional user id and an optional status message. The template is chosen by matching
 * the r entry of the matched path parameters against the route patterns in templatesMap, with
 * sign-in.html as the fallback.
 */
package oracle.dbtools.signin;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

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
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides
@Dispatches({
    @PathTemplate(name = "index", value = "/sign-in/"),
    @PathTemplate(name = "resources", value = "/sign-in/:resource*")
})
@SuppressWarnings("CdiInjectionPointsInspection")
public class SignInForm extends HttpServlet {

  // Serves files from resources under the sign-in base path and handles every path that is not the
  // index.
  private final HttpResourceHandler httpResources;
    private final LocalePreference locale;
    private final Log log;
    /**
     * The Java resources.
     */
    private final ResourcesContainer resources;
    // Supplies the per-request sign-in state that fills the form.
    private final SignInFlow status;
    private final IOStreams streams;

    private final PathTemplates pathTemplates;

    // Compiles the templatesMap keys into route patterns for the referral match.
    private final ResourceModulePatterns routes;


    @Inject
    SignInForm(Log log, LocalePreference locale, PathTemplates pathTemplates, SignInFlow status, IOStreams streams, ClassLoaderResources resources, TashTemplates templates, HttpResources httpResources, ResourceModulePatterns routes) {
        this.log = log;
        this.locale = locale;
        this.status = status;
    this.pathTemplates = pathTemplates;
        this.routes = routes;
        // Roots class-loader lookups at sign-in/, so static files and templates both come from
        // that folder.
        this.resources = ResourcesContainer.builder(resources).base("sign-in/").build();
        this.httpResources = httpResources.serve(this.resources)
                .basePath("sign-in")
                .build();
        this.streams = streams;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch match = pathTemplates.matchedTemplate(req);
        // Only the index template renders the form; the resources template and any other name go
        // to static serving.
        switch(match.name()) {
            case "index" :
                signInForm(req, resp);
                break;
            default :
                resource(req, resp);
                break;
        }
  }

    private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        httpResources.service(req, resp);
    }

    private void signInForm(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        SignInState state = status.state(req);
        // The localization is chosen from the request, and templates are then read from the
        // matching localized resources.
        Localization l8n = Localization.choose(req);
        Resources resources = l8n.resources(this.resources);
        TashResources templates = new TashResources(log, resources);
        TashTemplate signInForm = getSignInTemplate(templates, req);
        StatusMessage msg = state.message();
        // The same CSRF token is sent as a response header and as the csrf template value.
        resp.setHeader("CSRF-Token", state.csrf());
        AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
        params.add("csrf", state.csrf());
        String userId = state.userId();
        // userid and the message values are added only when present, so the template sees them as
        // absent rather than empty.
        if (userId != null) {
            params.add("userid", userId);
        }
        if (msg != null) {
            params.add("msg", msg.toString(locale));
            // The message type's string form is lowercased before it goes into the page.
            params.add("msg_type", msg.type().toString().toLowerCase());
        }
        // The whole page is rendered to a string first and copied to the writer only after the
        // content type and the state's own changes are applied to the response, while headers can
        // still be set.
        StringReader text = new StringReader(signInForm.render(params.build()));
        resp.setContentType("text/html");
        state.signInForm(resp);
        streams.copy(text, resp.getWriter());
        // Flushing commits the status and headers along with the body.
        resp.flushBuffer();
    }

    // Picks a template by referral: each templatesMap key is compiled with routes.servicePattern
    // and matched against the r value, and the first match loads its mapped file. Both current
    // keys map to sdw-sign-in.html, so the unordered HashMap iteration does not change the result.
    // A missing or empty r, absent parameters, or no match all yield sign-in.html.
    private TashTemplate getSignInTemplate(TashResources resources, HttpServletRequest req) throws IOException {
        TashTemplate signInTemplate = null;
        PathTemplateMatch match = pathTemplates.matchedTemplate(req);
        MultiMap<String, String> parameterMap = match.parameters();
        if (parameterMap != null) {
            final String referral = parameterMap.get("r");
            if (referral != null && referral.length() > 0) {
                for (String key : templatesMap.keySet()) {
                    RoutePattern compiledPattern = routes.servicePattern("", key, 1);
                    RoutePatternMatch candidateMatches = compiledPattern.matches(referral);
                    if (candidateMatches != null) {
                        signInTemplate = resources.template(templatesMap.get(key));
                        break;
                    }
                }
            }
        }
        if (signInTemplate == null) {
            signInTemplate = resources.template("sign-in.html");
        }
        return signInTemplate;
   }

    public static Map<String, String> templatesMap;
    static {
        // Keys are route patterns matched against the referral; values are template file names
        // under sign-in/.
        templatesMap = new HashMap<String, String>();

        templatesMap.put("_sdw/*", "sdw-sign-in.html");
        templatesMap.put("_sdw/", "sdw-sign-in.html");

    }

  private static final long serialVersionUID = 4343946279048091708L;
}
