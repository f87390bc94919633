/*
 * Keeps an editable snapshot of an HttpServletRequest: its method, attributes, headers, cookies,
 * principal, URI and parameters, servlet config and form body, so that they can be changed without
 * touching the original request. The first constructor reads these from the live request. The copy
 * constructor fills new builders and a new cookie list from an existing state, so edits to one do
 * not show in the other, while references such as the original request, principals and form body
 * are shared. The contentType override is merged into the headers only when headers() builds them.
 */
package oracle.dbtools.http.servlet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.entities.EntityHeadersBuilder;

@SuppressWarnings("Serializable")
class RequestState
{
    public RequestState(final HttpServletRequest instance)
    {
        original = instance;
        principals = HttpServletRequestPrincipal.principals(instance);
        method = instance.getMethod();
        attributes = AssociativeArrays.builder();

        /*
         * Initialize with attributes contained by the original request.
         */
        final Enumeration<String> attributeNames = instance.getAttributeNames();

        // Every attribute present on the original request is copied into the builder once, at
        // construction.
        while (attributeNames.hasMoreElements())
        {
            final String name = attributeNames.nextElement();
            final Object value = instance.getAttribute(name);

            attributes.add(name, value);
        }

        headers = Entities.headers();
        // The header builder is seeded from the original request's headers; later edits go to this
        // builder only.
        headers.add(new HTTPRequestEntityHeaders(instance));

        // @formatter:off
        cookies = new ArrayList<>();

        Iterables.add(cookies, Iterables.iterable(instance.getCookies()));
        // @formatter:on

        principal = principal(instance);
        uri = UriRequest.builder(instance);
        // The servlet config is available only when the request implements HasServletConfig;
        // otherwise it stays null.
        if (instance instanceof HasServletConfig)
        {
            servletConfig = ((HasServletConfig)instance).getServletConfig();
        }
        else
        {
            servletConfig = null;
        }



        formBody = FormBody.formBody(instance);
    }

    private RoleBasedPrincipal principal(HttpServletRequest instance)
    {
        return HttpServletRequestPrincipal.principal(instance);
    }

    RequestState(final RequestState existing)
    {
        original = existing.original;
        principals = existing.principals;

        method = existing.method;
        contentType = existing.contentType;
        attributes = AssociativeArrays.builder();
        // The attributes and headers are copied into fresh builders so that changes after the copy
        // stay separate.
        attributes.add(existing.attributes.build());

        headers = Entities.headers();
        headers.add(existing.headers.build());

        // This is a new list, so adding or clearing cookies leaves the existing state's list
        // alone, although the Cookie objects themselves are shared.
        cookies = new ArrayList<>(existing.cookies);
        principal = existing.principal;
        // The URI builder is rebuilt from a built snapshot, so parameter edits on the copy stay
        // separate from the existing state.
        uri = UriRequest.builder(existing.uri.build());
        servletConfig = existing.servletConfig;

        formBody = existing.formBody;
    }

    void addCookie(final String name, final String value)
    {
        final Cookie cookie = new Cookie(name, value);

        cookies.add(cookie);
    }

    void addHeaders(final String... headerValuePairs)
    {
        headers.headers(headerValuePairs);
    }

    void addParameter(final String name, final String value)
    {
        uri.addParameter(name, value);
    }

    void contentType(final String type)
    {
        this.contentType = type;
    }

    EntityHeaders headers()
    {
        EntityHeaders headers = this.headers.build();

        // The override is merged as a separate Content-Type header at build time, so the stored
        // headers themselves are not changed.
        if (contentType != null)
        {
            headers = Entities.merge(headers, Entities.headers("Content-Type", contentType));
        }

        return headers;
    }

    void method(final String method)
    {
        this.method = method;
    }

    void removeHeaders(final CharSequence... names)
    {
        for (final CharSequence header : names)
        {
            // Cookies are kept apart from the headers, so removing the Cookie header must also
            // clear the cookie list.
            if (HttpHeader.COOKIE.matches(header))
            {
                cookies.clear();
            }
        }

        headers.remove(names);
    }

    void removeParameter(final String name)
    {
        uri.removeParameter(name);
    }

    void setParameter(final String name, final String value)
    {
        uri.setParameter(name, value);
    }

    UriRequest uri()
    {
        // Each call builds a fresh UriRequest that reflects all parameter edits made so far.
        final UriRequest request = uri.build();

        return request;
    }

    private boolean isRead()
    {
        final boolean read = HttpMethod.GET.equals(method) || HttpMethod.HEAD.equals(method);

        return read;
    }

    // @formatter:off
    final AssociativeArrays.Builder<String, Object> attributes;
    String             contentType;
    final List<Cookie> cookies;
    FormBody formBody;
    final EntityHeadersBuilder    headers;
    String             method;
    final HttpServletRequest original;
    RoleBasedPrincipal principal;
    final transient RoleBasedPrincipals  principals;
    final ServletConfig  servletConfig;
    final UriRequest.Builder         uri;
    // @formatter:on
}
