/*
 * Checks, on services acquired from a scope built from the class path, the request rules the
 * dispatcher relies on: an authorization constraint attached to a request and the 401 it raises,
 * entity tags and their If-None-Match and If-Match checks, pagination parameters moved out of a
 * request and back, replacing a content type, and quoting an attachment's file name. Each test
 * builds synthetic requests against BASE through HttpRequests and reads the outcome from synthetic
 * responses.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.auth.RequestAuthorization;
import oracle.dbtools.http.errors.NotModifiedException;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.resource.pagination.PaginatedRequests;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.EntityTags;

/**
 * The rules the dispatcher's servlets rest on, taken from the program's own scope of services as
 * the dispatcher gets them: authorization constraints, entity tags and pagination fields.
 */
class PipelineRulesTest {
	/**
	 * The scope is built from services found through the test's class loader; as an instance
	 * field, it is rebuilt for each test method under JUnit's default per-method lifecycle.
	 */
	private final Services scope = Services.builder().load(getClass().getClassLoader()).build("test");
	private final HttpRequests requests = scope.acquire(HttpRequests.class);
	private static final URI BASE = URI.create("http://localhost:8080/ords");

	@Test
	void constraintsAreEnforced() {
		final RequestAuthorization auth = scope.acquire(RequestAuthorization.class);
		final HttpServletRequest open = requests.get(BASE, "/hr/emp");
		// A request with no constraint is passed through unchanged, so the very same instance
		// comes back.
		assertSame(open, auth.authorize(open, null), "a request without constraints is public");

		// addConstraint returns a new request that carries the constraint, and the later requests
		// are derived from it; the constraint admits only a non-null principal in the role "HR
		// Administrator".
		final HttpServletRequest guarded = auth.addConstraint(open, new AuthorizationConstraint() {
			@Override
			public String name() {
				return "hr.admin";
			}

			@Override
			public boolean authorized(final RoleBasedPrincipal principal) {
				return principal != null && principal.isUserInRole("HR Administrator");
			}

			@Override
			public AuthenticationChallenge[] challenges() {
				return new AuthenticationChallenge[0];
			}
		});
		// With a null principal, authorized returns false, so authorize throws, and the exception
		// carries status 401.
		assertEquals(401, assertThrows(UnauthorizedException.class, () -> auth.authorize(guarded, null)).statusCode());
		// The principal is set, but the role "HR Clerk" is not the one the constraint asks for, so
		// the request is still refused.
		final HttpServletRequest clerk = requests.modify(guarded).principal("ann", "HR Clerk").build();
		assertThrows(UnauthorizedException.class, () -> auth.authorize(clerk, null));
		final HttpServletRequest admin = requests.modify(guarded).principal("bob", "HR Administrator").build();
		assertNotNull(auth.authorize(admin, null));
	}

	@Test
	void entityTagsAnswerPreconditions() throws Exception {
		final EntityTags etags = scope.acquire(EntityTags.class);
		final HttpResponses responses = scope.acquire(HttpResponses.class);
		final HttpServletRequest get = requests.get(BASE, "/hr/emp/7");
		final SyntheticHttpResponse first = responses.response(get);
		// For a plain read, etag returns false, sets the ETag header and keeps the body that
		// employee wrote, which the next lines read back.
		assertFalse(etags.etag(get, first, PipelineRulesTest::employee), "a read is answered with the tagged body");
		final String tag = first.getHeader("ETag");
		// An entity tag must be a quoted string.
		assertTrue(tag.startsWith("\"") && tag.endsWith("\""), tag);
		assertEquals("{\"empno\":7}", new String(first.getBodyStream().readAllBytes(), StandardCharsets.UTF_8));

		final HttpServletRequest again = requests.get(BASE, "/hr/emp/7", "If-None-Match", tag);
		// When If-None-Match matches the current tag, etag throws NotModifiedException instead of
		// writing a body.
		assertThrows(NotModifiedException.class, () -> etags.etag(again, responses.response(again), PipelineRulesTest::employee));
		// A non-matching If-None-Match passes without an exception.
		etags.validatePrecondition(requests.get(BASE, "/hr/emp/7", "If-None-Match", "\"other\""), tag);

		final HttpServletRequest stale = requests.request("PUT", BASE, "/hr/emp/7", "{}", "If-Match", "\"other\"");
		// A write whose If-Match names a different tag fails its precondition, while the matching
		// tag on the next line passes.
		assertThrows(PreConditionFailedException.class, () -> etags.validatePrecondition(stale, tag));
		etags.validatePrecondition(requests.request("PUT", BASE, "/hr/emp/7", "{}", "If-Match", tag), tag);
		assertEquals(etags.parse(tag), etags.parse(tag.toString()));
		// Parsing keeps the weak "W/" prefix, so a weak tag is not equal to the strong tag with
		// the same text.
		assertFalse(etags.parse(tag).equals(etags.parse("W/" + tag)), "a weak tag differs from the strong one");
	}

	@Test
	void paginationFieldsMoveIntoTheContextAndBack() {
		final PaginatedRequests pagination = scope.acquire(PaginatedRequests.class);
		final HttpServletRequest request = requests.get(BASE, "/hr/emp/?offset=25&limit=5&q=x");
		assertTrue(pagination.hasPagination(request));
		// modify takes offset=25 and limit=5 out of the request's parameters and leaves q=x;
		// revert puts "25" and "5" back.
		final HttpServletRequest paged = pagination.modify(request);
		assertNull(paged.getParameter("offset"));
		assertEquals("x", paged.getParameter("q"));
		final HttpServletRequest reverted = pagination.revert(paged);
		assertEquals("25", reverted.getParameter("offset"));
		assertEquals("5", reverted.getParameter("limit"));
		// The same fields are stripped from a URL string, leaving only "?q=x".
		assertEquals("/hr/emp/?q=x", pagination.withoutPaginationFields("/hr/emp/?offset=25&limit=5&q=x"));
	}

	@Test
	void aNewContentTypeKeepsItsOwnCharset() {
		final SyntheticHttpResponse response = scope.acquire(HttpResponses.class).response(requests.get(BASE, "/hr/emp/7"));
		response.setContentType("text/plain; charset=ISO-8859-1");
		// The second call replaces the type and its charset together, so ISO-8859-1 from the first
		// call does not carry over.
		response.setContentType("application/json; charset=UTF-8");
		assertEquals("application/json; charset=UTF-8", response.getContentType());
	}

	@Test
	void anAttachmentNamedWithASemicolonKeepsItsName() {
		final SyntheticHttpResponse response = scope.acquire(HttpResponses.class).response(requests.get(BASE, "/hr/files/1"));
		// The name is quoted, so its semicolon is not read as a separator between header
		// parameters.
		ContentDisposition.contentDispositionAttachmentHeader(response, "a;b.txt");
		assertEquals("attachment; filename=\"a;b.txt\"", response.getHeaders().get("Content-Disposition"));
	}

	/**
	 * The handler that etag runs: it writes the fixed JSON body that the test compares.
	 */
	private static void employee(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		response.setContentType("application/json");
		response.getOutputStream().write("{\"empno\":7}".getBytes(StandardCharsets.UTF_8));
	}
}
