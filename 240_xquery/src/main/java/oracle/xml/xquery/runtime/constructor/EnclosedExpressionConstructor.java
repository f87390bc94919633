/*
 * Rewrites the token stream of an enclosed expression into content for a constructed node. Input
 * tokens pass through a DeflateRec, and fetchNext tracks nesting depth as it reads them. Atomic
 * values at depth 0 are merged into one text token. Nested atomic values are dropped under strip
 * mode or else checked for namespace sensitivity. Begin-attribute and begin-element tokens are
 * retyped when stripping, and a stripped attribute's value is collapsed into a small buffer that
 * is replayed before the input is read again. open must run before fetchNext, since it resets the
 * depth and buffer state.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class EnclosedExpressionConstructor extends GenericIterator {

    /**
     * inherit-namespaces mode.
     */
    boolean m_inherit;

    /**
     * preserve-namespaces mode.
     */
    boolean m_preserve;

    /**
     * strip construction mode.
     */
    boolean m_strip;

    /**
     * Input wrapped in DeflateRec; every token that fetchNext and constructText read or peek comes
     * from here.
     */
    DeflateRec m_input;
    /**
     * The input as passed to the constructor, kept so clone can ask the cloning context for its
     * copy.
     */
    TokenIterator m_orig;

    /**
     * Nesting level. Begin-element tokens raise it, and so do begin-attribute tokens outside strip
     * mode; kind 8193 and 8195 tokens lower it. 0 means the top level of the enclosed expression.
     */
    int m_depth;
    /**
     * Set just after a begin-attribute token is returned and cleared by the next non-simple token;
     * together with depth 1 it marks an atomic value directly inside an attribute.
     */
    boolean m_inAttribute;
    /**
     * Under strip mode holds an untyped atomic value and an end-attribute token, which are
     * returned from m_attrIndex on before any further input is read.
     */
    TokenBuffer m_attrBuffer;
    int m_attrIndex;

    /**
     * The preserve flag comes from the copy-namespaces mode, strip is true only for
     * ConstructionMode.STRIP, and inherit is fixed at false.
     */
    public EnclosedExpressionConstructor(Context context, Context sContext,
                                         TokenIterator input,
                                         CopyNamespacesMode cnsMode,
                                         ConstructionMode cvMode,
                                         NamespaceContext originalContext) {
        super(context, sContext);
        if (originalContext != null) {
            throw new IllegalStateException("TODO");
        }
        m_inherit = false;
        m_preserve = cnsMode.preserve();
        m_strip = cvMode == ConstructionMode.STRIP;
        m_orig = input;
        m_input = new DeflateRec(context, sContext, new TokenIterator[] { m_orig });
        m_attrBuffer = new TokenBuffer();
    }

    @Override
    public void setTokenFactory(TokenFactory tokenFactory) {
        // The wrapped input gets the same factory, so tokens it builds match the ones built here.
        super.setTokenFactory(tokenFactory);
        m_input.setTokenFactory(tokenFactory);
    }

    @Override
    public void open() throws XQueryException {
        // Resetting depth, the attribute flag and the buffer lets the iterator be reopened with no
        // state left over from an earlier run.
        super.open();
        m_input.open();
        m_depth = 0;
        m_inAttribute = false;
        m_attrBuffer.clear();
        m_attrIndex = 0;
    }

    @Override
    public void close() throws XQueryException {
        super.close();
        m_input.close();
    }

    @Override
    protected Token fetchNext() throws XQueryException {
        while (true) {
            if (m_attrIndex < m_attrBuffer.size()) {
                return m_attrBuffer.get(m_attrIndex++);
            }
            final Token token = m_input.next();
            if (token == null)
                return null;
            final short kind = token.getKind();
            if (Token.Kind.isSimple(kind)) {
                // At depth 0 this atomic value and any atomic values right after it become one
                // text token (see constructText).
                if (m_depth == 0) {
                    return constructText((AtomicToken) token);
                }
                // Under strip, atomic values inside nested nodes are discarded.
                if (m_strip) {
                    continue;
                }
                // namespace-sensitive atomic values
                if (kind == 3090 || kind == 3093) {
                    // A namespace-sensitive value is rejected when namespaces are not preserved,
                    // or when it sits directly in an attribute at depth 1 whatever the preserve
                    // mode.
                    if (!m_preserve || (m_depth == 1 && m_inAttribute)) {
                        throw XQueryTypeException.NAMESPACE_SENSITIVE_VALUE.create(((AtomicToken) token).serialize());
                    }
                }
                return token;
            } else {
                // Any non-simple token ends the state of being just inside an attribute.
                m_inAttribute = false;
                switch (kind) {
                case 8193:
                case 8195:
                    m_depth--;
                    return token;
                // Tokens of kind 8194 and 20482 are dropped from the output.
                case 8194:
                case 20482:
                    continue;
                case 20481:
                    {
                        BeginAttributeToken battok = (BeginAttributeToken) token;
                        // Under strip, the attribute is materialized, its string value is read
                        // from the input, and it is replaced by an untyped begin attribute. The
                        // value and an end-attribute token are queued in m_attrBuffer; since the
                        // queued end token is returned without passing the depth update, depth is
                        // not raised here.
                        if (m_strip) {
                            BeginAttributeToken mattok = (BeginAttributeToken) battok.materialize();
                            String value = StringValue.Attribute.getStringValue(m_input);
                            battok = stripAttribute(mattok);

                            m_attrBuffer.clear();
                            m_attrBuffer.add(m_tokenFactory.createUntypedAtomic(value));
                            m_attrBuffer.add(m_tokenFactory.createEndAttribute());
                            m_attrIndex = 0;
                        }
                        else {
                            // Without strip the attribute's content follows in the input, so depth
                            // stays raised until its closing token.
                            m_depth++;
                        }
                        m_inAttribute = true;
                        return battok;
                    }
                case 20483:
                    {
                        m_depth++;
                        BeginElementToken beltok = (BeginElementToken) token;
                        if (m_strip) {
                            beltok = stripElement(beltok);
                        }
                        // When namespaces are not preserved, the element is materialized and every
                        // kind 4098 token directly after it is read and dropped.
                        if (!m_preserve) {
                            beltok = (BeginElementToken) beltok.materialize();
                            Token next = m_input.peekNext();
                            while (next.getKind() == 4098) {
                                m_input.next();
                                next = m_input.peekNext();
                            }
                        }
                        if (m_inherit) {
                            throw new IllegalStateException("TODO");
                        }
                        return beltok;
                    }
                }
            }
            return token;
        }
    }

    /**
     * Mirrors stripElement: an untypedAtomic attribute with no ID is returned as is; otherwise a
     * new begin attribute with the same name and the untypedAtomic profile is built.
     */
    private BeginAttributeToken stripAttribute(BeginAttributeToken token) {
        if (XMLSchemaType.UNTYPEDATOMIC.equals(token.getTypeQName()) && token.getID() == null)
            return token;
        return m_tokenFactory.createBeginAttribute(token.getQName(), XQueryType.UNTYPEDATOMIC.profile());
    }

    private BeginElementToken stripElement(BeginElementToken token) {
        // An element that is already untyped with no ID is kept. Otherwise it is rebuilt with its
        // name and the untyped profile.
        if (XMLSchemaType.UNTYPED.equals(token.getTypeQName()) && token.getID() == null)
            return token;
        return m_tokenFactory.createBeginElement(token.getQName(), XQueryType.UNTYPED.profile());
    }

    /**
     * Joins a run of adjacent simple tokens with single spaces, so the atomic values 1, 2 and 3 in
     * a row give the text "1 2 3". Each following token is peeked and consumed only when simple,
     * so the token that ends the run stays in the input.
     */
    private Token constructText(AtomicToken next) throws XQueryException {
        next = (AtomicToken) next.materialize();
        Token follow = m_input.peekNext();
        String value = next.serialize();
        if (follow != null && Token.Kind.isSimple(follow)) {
            StringBuilder buffer = new StringBuilder().append(value);
            do {
                buffer.append(' ').append(((AtomicToken) follow).serialize());
                m_input.next();
                follow = m_input.peekNext();
            } while (follow != null && Token.Kind.isSimple(follow));
            value = buffer.toString();
        }
        return m_tokenFactory.createText(value.toString());
    }

    /**
     * Builds a fresh iterator over the clone of m_orig, turning the stored flags back into
     * copy-namespaces and construction modes. It then gives the new iterator a cloned token
     * factory and copies base state with setFrom.
     */
    @Override
    public TokenIterator clone(CloningContext ccontext_) throws CloneNotSupportedException {
        TokenIterator ti = ccontext_.getCloneFor(m_orig);
        EnclosedExpressionConstructor iterator = new EnclosedExpressionConstructor(ccontext_.getContext(), m_staticContext, ti,
                                                                                   CopyNamespacesMode.valueOf(m_preserve, m_inherit),
                                                                                   m_strip ? ConstructionMode.STRIP
                                                                                           : ConstructionMode.PRESERVE,
                                                                                   null);
        iterator.setTokenFactory(ccontext_.getCloneFor(m_tokenFactory));
        iterator.setFrom(this);
        return iterator;
    }
}
