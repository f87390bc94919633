package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.adapter.beabinxml.util.NamespaceTable;
import oracle.xml.xquery.adapter.dom.DomInheritedNamespaceManager;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.NamespaceContextStack;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.DefaultResourceCloserManager;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.FileUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XQuery library's namespace handling: resolving names in nested scopes, in-scope namespaces of elements. */
class XQueryTest {

    private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    /** A name's prefix is looked up in the innermost scope first, then outwards; the default function namespace too. */
    @Test
    void resolvesNamesThroughNestedScopes() throws XQueryException {
        NamespaceContextStack scopes = new NamespaceContextStack();
        scopes.push();
        NamespaceContext outer = scopes.getCurrent();
        outer.addNamespace(TF.createNamespace("p", "urn:outer"));
        outer.addNamespace(TF.createNamespace("q", "urn:q"));
        outer.setDefaultFunctionNamespace("urn:fn");
        scopes.push();
        scopes.getCurrent().addNamespace(TF.createNamespace("p", "urn:inner"));

        QNameToken inner = scopes.getCurrent().resolveQName("p:a", '\0');
        assertEquals("urn:inner", inner.getURI());
        assertEquals("a", inner.getName());
        assertEquals("p:a", inner.canonicalString());
        assertEquals("urn:q", scopes.getCurrent().resolveQName("q:b", '\0').getURI());
        assertEquals("urn:fn", scopes.getCurrent().resolveQName("concat", '\u0001').getURI());
        assertNull(scopes.getCurrent().resolveQName("plain", '\0').getURI());

        scopes.pop();
        assertEquals("urn:outer", scopes.getCurrent().resolveQName("p:a", '\0').getURI());
        // a reused scope starts empty
        scopes.push();
        assertEquals("urn:outer", scopes.getCurrent().resolveQName("p:a", '\0').getURI());
    }

    /** A scope that was set inactive and popped is active again when push reuses it: its bindings are in scope. */
    @Test
    void reusedScopeIsActiveAgain() {
        NamespaceContextStack scopes = new NamespaceContextStack();
        scopes.push();
        scopes.push();
        scopes.getCurrent().setActive(false);
        scopes.pop();
        scopes.push();
        scopes.getCurrent().addNamespace(TF.createNamespace("p", "urn:p"));
        assertEquals("p=urn:p", text(scopes.getCurrent().createInScopeNamespaces(null)));
    }

    /** A prefix bound nowhere, or unbound in an inner scope, is the static error XPST0081. */
    @Test
    void unboundPrefixIsAStaticError() {
        NamespaceContext outer = new NamespaceContext();
        outer.addNamespace(TF.createNamespace("p", "urn:outer"));
        NamespaceContext inner = new NamespaceContext(outer);
        inner.addNamespace(TF.createNamespace("p", null));

        XQueryException unbound = assertThrows(XQueryException.class, () -> inner.resolveQName("p:a", '\0'));
        assertTrue(unbound.getMessage().startsWith("err:XPST0081"), unbound.getMessage());
        assertTrue(unbound.getMessage().contains("p:a"), unbound.getMessage());
        assertThrows(XQueryException.class, () -> outer.resolveQName("x:a", '\0'));
        assertEquals(java.util.Map.of(), inner.getAllNamespaces());
    }

    /**
     * An element's in-scope namespaces are its own and the inherited ones, by prefix, the inner
     * binding of a prefix winning; the delta handed on is the bindings no element or attribute
     * name uses.
     */
    @Test
    void elementNamespacesDeltaOmitsUsedBindings() {
        NamespaceContext document = new NamespaceContext();
        document.addNamespace(TF.createNamespace("a", "urn:a"));
        document.addNamespace(TF.createNamespace("b", "urn:old-b"));
        DomInheritedNamespaceManager manager = new DomInheritedNamespaceManager();
        manager.setStartingNamespaceContext(document);
        manager.init();

        manager.pushContext(TF.createQName("e", "urn:b", "b"));
        manager.addNamespace(TF.createNamespace("b", "urn:b"));
        manager.addNamespace(TF.createNamespace("c", "urn:c"));
        manager.addAttributeName(TF.createQName("x", "urn:c", "c"));

        TokenBuffer inScope = manager.getContext().createInScopeNamespaces(null);
        assertEquals("a=urn:a b=urn:b c=urn:c", text(inScope));

        TokenBuffer delta = new TokenBuffer();
        manager.computeNamespaces(delta);
        assertEquals("a=urn:a", text(delta));
    }

    /** A name whose prefix is bound to another URI gets a made-up prefix; its namespace stays its own. */
    @Test
    void conflictingPrefixIsRenamedKeepingTheNamespace() {
        TokenBuffer enclosing = new TokenBuffer();
        enclosing.add(TF.createNamespace("p", "urn:one"));
        InScopeNamespacesBuilder builder = new InScopeNamespacesBuilder(TF, enclosing);
        builder.clear();

        assertNull(builder.giveNodeName(TF.createQName("same", "urn:one", "p")));
        QNameToken renamed = builder.giveNodeName(TF.createQName("n", "urn:two", "p"));
        assertEquals("autogen_pfx_0:n", renamed.canonicalString());
        assertEquals("urn:two", renamed.getURI());
        assertEquals("autogen_pfx_0", builder.giveNodeName(TF.createQName("m", "urn:two", "p")).getPrefix());
    }

    /** The elided list of a scope leaves out a prefix redeclared to its outer URI, also after the full list was asked for. */
    @Test
    void elidedNamespaceListOmitsRedundantRedeclarations() {
        NamespaceTable table = new NamespaceTable();
        table.openScope();
        table.addBinding("p", "urn:p");
        table.openScope();
        table.addBinding("p", "urn:p");
        table.addBinding("q", "urn:q");

        assertEquals(2, table.getAllCurrentNamespacesList(false).size());
        List<NamespaceTable.NamespaceBinding> elided = table.getAllCurrentNamespacesList(true);
        assertEquals(1, elided.size());
        assertEquals("q", elided.get(0).getPrefix());
    }

    /** A query file is read in the encoding its version declaration names, else by its byte order mark, else in UTF-8. */
    @Test
    void readsQueryFilesInTheirDeclaredEncoding(@TempDir Path dir) throws IOException {
        String query = "(: caf\u00e9 :) xquery version \"1.0\" encoding \"ISO-8859-1\"; <r>\u00e9t\u00e9</r>";
        Path latin = Files.write(dir.resolve("latin.xq"), query.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(query, FileUtils.slurpXqFile(latin.toFile()));

        String plain = "<r>\u00e9t\u00e9</r>";
        Path utf8 = Files.write(dir.resolve("plain.xq"), plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(plain, FileUtils.slurpXqFile(utf8.toFile()));

        byte[] body = plain.getBytes(StandardCharsets.UTF_16LE);
        byte[] withBom = new byte[body.length + 2];
        withBom[0] = (byte) 0xFF;
        withBom[1] = (byte) 0xFE;
        System.arraycopy(body, 0, withBom, 2, body.length);
        Path utf16 = Files.write(dir.resolve("bom.xq"), withBom);
        assertEquals(plain, FileUtils.slurpXqFile(utf16.toFile()));
    }

    /**
     * A query's resources close when their scope ends, newest first, after the scope's
     * synchronizations; a failing close is a warning; closing the closer closes what is left, and
     * a resource handed to a closed closer is closed and refused.
     */
    @Test
    void resourcesCloseWithTheirScope() throws Exception {
        List<String> log = new ArrayList<>();
        List<XQueryWarning> warnings = new ArrayList<>();
        DefaultResourceCloserManager manager = new DefaultResourceCloserManager(warnings::add);
        ResourceCloser closer = manager.getResourceCloser();
        closer.open(true);
        closer.registerResource(() -> log.add("root"));
        closer.beginScope();
        closer.registerResource(() -> log.add("first"));
        closer.registerResource(() -> { throw XQuerySystemException.CLOSED.create(); });
        closer.registerResource(() -> log.add("last"));
        closer.registerSynchronization(() -> log.add("sync"));

        closer.endScope();
        assertEquals(List.of("sync", "last", "first"), log);
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).toString().contains("The object is closed."), warnings.get(0).toString());

        closer.close();
        assertEquals(List.of("sync", "last", "first", "root"), log);
        assertTrue(closer.isClosed());
        CloseableResource late = () -> log.add("late");
        assertThrows(XQuerySystemException.class, () -> closer.registerResource(late));
        assertEquals("late", log.get(log.size() - 1));

        // a thread's own closer takes the common one's place until it is removed
        ResourceCloser own = manager.createThreadLocalResourceCloser();
        assertTrue(manager.getResourceCloser() == own);
        manager.removeThreadLocalResourceCloser();
        assertTrue(manager.getResourceCloser() == closer);
    }

    /** A closer opened without a scope of its own still keeps resources in its root scope. */
    @Test
    void plainOpenKeepsResources() throws Exception {
        List<String> log = new ArrayList<>();
        ResourceCloser closer = new DefaultResourceCloserManager(null).getResourceCloser();
        closer.open();
        closer.registerResource(() -> log.add("kept"));
        closer.close();
        assertEquals(List.of("kept"), log);
    }

    private static String text(TokenBuffer buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.size(); i++) {
            NamespaceToken ns = (NamespaceToken) buffer.get(i);
            sb.append(sb.length() == 0 ? "" : " ").append(ns.getPrefix()).append('=').append(ns.getURI());
        }
        return sb.toString();
    }
}
