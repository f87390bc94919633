/*
 * Produces at most one token per open: a full element node whose content is a single atomic item,
 * packaged as an ElementToken that holds the begin token, new namespace tokens, a text token, an
 * optional typed value and the end token. The name is either a begin token built up front from a
 * static QName or a QName read from the name iterator at fetch time. The in-scope namespaces
 * builder records that name and writes the namespace delta into a shared buffer. The returned
 * token is reused across calls while it stays mutable; getSource or materialize detaches it by
 * copying the namespace buffer.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.ClonableIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AtomicElementConstructor extends GenericIterator {
  /**
   * Reused for each result until getSource freezes it; fetchNext then allocates a new one instead
   * of overwriting a token a consumer is still reading.
   */
  private ElementToken m_element;

  private final BeginElementToken m_beginToken;
  private final TokenIterator m_name;

  private final TokenIterator m_content;
  private final boolean m_squishEmpty;
  private final TokenBuffer m_enclosingNamespaces;
  private final InScopeNamespacesBuilder m_inScopeNamespacesBuilder;
  /**
   * One buffer, refilled by each fetchNext and cleared by close; a mutable ElementToken refers to
   * it directly, which is why freezing or materializing copies it.
   */
  private TokenBuffer m_namespaces;

  /**
   * Null until setTokenFactory runs, so that call must come before fetchNext or each element's
   * nilled value is null.
   */
  private BooleanToken m_false;

  private boolean m_done;
  private ConstructionMode m_constructionMode;

  public AtomicElementConstructor(Context ctx, Context staticCtx, TokenIterator name,
      TokenIterator content, boolean squishEmpty, TokenBuffer enclosingNamespaces,
      QNameToken name2) {
    this(
        ctx,
        staticCtx,
        name,
        content,
        squishEmpty,
        enclosingNamespaces,
        PartMatElemConstructor.createBeginElementStatic(name2, ctx, staticCtx));
  }

  private AtomicElementConstructor(Context ctx, Context staticCtx, TokenIterator name,
      TokenIterator content, boolean squishEmpty, TokenBuffer enclosingNamespaces,
      BeginElementToken beginToken) {
    super(ctx, staticCtx);

    m_element = new ElementToken();

    m_beginToken = beginToken;
    m_name = name;
    m_content = content;
    m_squishEmpty = squishEmpty;

    m_enclosingNamespaces = enclosingNamespaces;

    // Starts true so fetchNext returns nothing until open clears it.
    m_done = true;

    m_constructionMode = staticCtx.getConstructionMode();
    m_inScopeNamespacesBuilder =
        new InScopeNamespacesBuilder(ctx.getTokenFactory(), m_enclosingNamespaces);
    m_namespaces = new TokenBuffer();
  }

  public void setTokenFactory(TokenFactory toks) {
    super.setTokenFactory(toks);
    m_false = m_tokenFactory.createBoolean(false);
  }

  /**
   * The clone gets clones of both sub-iterators and the same prebuilt begin token, and
   * setTokenFactory is called on it so its m_false exists before use.
   */
  public TokenIterator clone(CloningContext cloningCtx) throws CloneNotSupportedException {
    // m_enclosingNamespaces is shared with the clone
    AtomicElementConstructor clone =
        new AtomicElementConstructor(cloningCtx.getContext(), m_staticContext,
            cloningCtx.getCloneFor(m_name), cloningCtx.getCloneFor(m_content), m_squishEmpty,
            m_enclosingNamespaces, m_beginToken);
    clone.setTokenFactory(cloningCtx.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    return clone;
  }

  public void draw(Grapher grapher) {
    super.draw(grapher);
    grapher.attribute(getName(), "squishEmpty", String.valueOf(m_squishEmpty));
    grapher.edge(getName(), m_name.getName(), "name", "");
    grapher.edge(getName(), m_content.getName(), "content", "");
    ((Drawable) m_name).draw(grapher);
    ((Drawable) m_content).draw(grapher);
  }

  public final void open() throws XQueryException {
    super.open();
    m_content.open();
    // The name iterator is used only when no static begin token was built; close applies the same
    // test.
    if (m_beginToken == null) {
      m_name.open();
    }
    m_inScopeNamespacesBuilder.clear();
    m_done = false;
  }

  protected final Token fetchNext() throws XQueryException {
    BeginElementToken begin;
    TokenBuffer namespaces;
    TextToken text;
    Token value;
    EndElementToken end;

    if (m_done) {
      return null;
    }
    // Set before any other step, so each open yields at most one element even if a later step
    // throws.
    m_done = true;

    // With squishEmpty, empty content gives an empty sequence rather than an empty element.
    if (m_squishEmpty && !m_content.hasNext()) {
      return null;
    }

    if (m_beginToken != null) {
      begin = m_beginToken;
      m_inScopeNamespacesBuilder.markNodeName(m_beginToken.getQName());
    } else {
      QNameToken qName = (QNameToken) m_name.next();

      // if the builder gives back a node name bound to an in-scope
      // namespace, use that one
      QNameToken ns_qName = m_inScopeNamespacesBuilder.giveNodeName(qName);
      if (ns_qName != null) {
        qName = ns_qName;
      }
      begin =
          m_tokenFactory.createBeginElement(qName,
              (m_constructionMode == ConstructionMode.STRIP
                  ? XQueryType.UNTYPED.profile()
                  : XQueryType.ANYTYPE.profile()));
    }

    // Cleared first so the buffer holds only this element's namespace tokens; an empty delta is
    // later passed on as null, keeping ElementToken's rule against empty namespace buffers.
    m_namespaces.clear();
    m_inScopeNamespacesBuilder.buildDelta(m_namespaces);

    Token retrieved = m_content.next();
    // Only the first content item is read, and it must be atomic or the cast fails. A missing
    // item, or one whose serialized form is empty, gives an element with no text and a size of 2.
    if (retrieved != null && !"".equals(((AtomicToken) retrieved).serialize())) {
      retrieved = retrieved.materialize();
      switch (retrieved.getKind()) {
        // Kind 1025 is handled as an UntypedAtomicToken and becomes text only, with no separate
        // value even under X_PRESERVE_FULL.
        case 1025:
          text = m_tokenFactory.createText((UntypedAtomicToken) retrieved);
          value = null;
          break;
        case 4098:
        case 20481:
          throw new IllegalArgumentException("Unexpected token " + retrieved + " at " + m_sourceLoc);
        default:
          // Any other atomic kind becomes text; under X_PRESERVE_FULL the materialized item is
          // also kept as the value token, giving size 4, otherwise size 3.
          text = m_tokenFactory.createText(retrieved);
          value =
              (m_constructionMode == ConstructionMode.X_PRESERVE_FULL ? retrieved
                  : null);
          break;
      }
    } else {
      text = null;
      value = null;
    }

    end = m_tokenFactory.createEndElement();
    namespaces = m_namespaces.isEmpty() ? null : m_namespaces;

    // A token that is still mutable has not been frozen by getSource, so it is overwritten in
    // place; a frozen one is replaced.
    if (m_element.m_mutable) {
      m_element.set(begin, namespaces, text, value, end, m_false);
    } else {
      m_element = new ElementToken(begin, namespaces, text, value, end, m_false);
    }

    return m_element;
  }

  /**
   * Clearing m_namespaces also empties the namespace list of a returned element that was never
   * frozen or materialized.
   */
  public final void close() throws XQueryException {
    m_done = true;
    if (m_beginToken == null) {
      m_name.close(); 
    }
    m_namespaces.clear();
    m_inScopeNamespacesBuilder.clear();
    m_content.close();
    super.close();
  }

  private static class ElementToken implements FullNodeToken {
    private BeginElementToken m_begin;
    private TokenBuffer m_ns; // no empty ns-tokenbuffers allowed!
    private Token m_text;
    private Token m_value;
    private Token m_end;
    /**
     * Cleared by getSource, after which set throws IllegalStateException instead of refilling the
     * token.
     */
    private boolean m_mutable = true;
    private BooleanToken m_nilled = null;

    private ElementToken() {
      this(null, null, null, null, null, null, true);
    }

    private ElementToken(BeginElementToken begin, TokenBuffer ns, Token text, Token value,
        Token end, BooleanToken nilled) {
      this(begin, ns, text, value, end, nilled, true);
    }

    private ElementToken(BeginElementToken begin, TokenBuffer ns, Token text, Token value,
        Token end, BooleanToken nilled, boolean mutable) {
      set(begin, ns, text, value, end, nilled);
      m_mutable = mutable;
    }

    private void set(BeginElementToken begin, TokenBuffer ns, Token text, Token value, Token end,
        BooleanToken nilled) {
      if (!m_mutable) {
        throw new IllegalStateException();
      }

      m_begin = begin;
      assert (ns == null || ns.size() > 0);
      m_ns = ns;
      m_text = text;
      m_value = value;
      m_end = end;
      m_nilled = nilled;
    }

    /**
     * Copies the namespace list before freezing, so later fetchNext or close calls on the
     * constructor no longer reach it; each call returns a fresh Iterator, which starts closed.
     */
    public TokenIterator getSource(boolean content_only) {
      if (m_mutable) {
        m_ns = clone(m_ns);
      }
      m_mutable = false;
      return new Iterator();
    }

    public int getSize() {
      // Counts begin and end, plus text and value when present; namespace tokens are not counted,
      // so an element with text and a preserved value counts 4.
      return m_text == null ? 2 : (m_value == null ? 3 : 4);
    }

    public short getBeginKind() {
      return 20483;
    }

    public Identifier getBeginID() {
      return null;
    }

    public QNameToken getQName() {
      return m_begin.getQName();
    }

    public Identifier getID() {
      return null;
    }

    public BooleanToken getNilled() {
      return m_nilled;
    }

    public short getKind() {
      return 4101;
    }

    public QNameToken getTypeQName() {
      return m_begin.getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile() {
      return m_begin.getTypeProfile();
    }

    public Token materialize() {
      // A mutable token yields a frozen copy with its own namespace list and stays reusable
      // itself; a frozen token is returned as is.
      return (m_mutable ? new ElementToken(m_begin, clone(m_ns), m_text, m_value, m_end, m_nilled,
          false) : this);
    }

    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[ FullElement ");
      builder.append(m_begin);
      builder.append(' ');

      if (m_ns != null) {
        try {
          TokenIterator it = m_ns.iterator();
          it.open();
          while (it.hasNext()) {
            builder.append(it.next());
            builder.append(' ');
          }
          it.close();
        } catch (XQueryException e) {
          builder.append("[ error in ns ] ");
        }
      } else {
        builder.append(' ');
      }

      builder.append(m_text);
      builder.append(' ');
      builder.append(m_value);
      builder.append(' ');
      builder.append(m_end);
      builder.append(" ]");

      return builder.toString();
    }

    private TokenBuffer clone(TokenBuffer tb) {
      if (tb == null) {
        return null;
      } else {
        TokenBuffer buffer = new TokenBuffer();
        buffer.addAll(tb);
        return buffer;
      }
    }

    /**
     * Walks the enclosing token's parts as a state machine: begin, each namespace token, text if
     * present, value if present, end, then done. It reads the token's fields directly; getSource
     * freezes the token first so set no longer overwrites them.
     */
    private class Iterator implements ClonableIterator {
      private static final int ST_DONE = 0;

      private static final int ST_BEGIN = 1;
      private static final int ST_NS = 2;
      private static final int ST_TEXT = 3;
      private static final int ST_VALUE = 4;
      private static final int ST_END = 5;

      private static final int ST_CLOSED = 6;

      /**
       * Starts in ST_CLOSED, where next throws IllegalStateException until open moves it to
       * ST_BEGIN.
       */
      private int m_state = ST_CLOSED;
      private TokenIterator m_nsIter;

      public void open() {
        m_state = ST_BEGIN;
      }

      public boolean isOpen() {
        return (m_state != ST_CLOSED);
      }

      public Token next() throws XQueryException {
        Token retrieved;

        switch (m_state) {
          case ST_DONE:
            return null;
          case ST_BEGIN:
            if (m_ns != null) {
              // Entering ST_NS leads to a next without a hasNext check, so this relies on the
              // buffer holding at least one token.
              m_nsIter = m_ns.iterator();
              m_nsIter.open();
              m_state = ST_NS;
            } else {
              m_state = (m_text == null ? ST_END : ST_TEXT);
            }
            retrieved = m_begin;
            break;
          case ST_NS:
            // Each namespace token is materialized; the namespace iterator is closed right after
            // its last token, so close needs to close it only while the state is still ST_NS.
            retrieved = m_nsIter.next().materialize();
            if (!m_nsIter.hasNext()) {
              m_nsIter.close();
              m_state = (m_text == null ? ST_END : ST_TEXT);
            }
            break;
          case ST_TEXT:
            // A value is emitted only after text; fetchNext never builds a token with a value but
            // no text.
            m_state = (m_value == null ? ST_END : ST_VALUE);
            retrieved = m_text;
            break;
          case ST_VALUE:
            m_state = ST_END;
            retrieved = m_value;
            break;
          case ST_END:
            m_state = ST_DONE;
            retrieved = m_end;
            break;
          default:
            throw new IllegalStateException();
        }

        return retrieved;
      }

      public boolean hasNext() {
        return m_state != ST_DONE;
      }

      public Token peekNext() throws XQueryException {
        switch (m_state) {
          case ST_DONE:
            return null;
          case ST_BEGIN:
            return m_begin;
          case ST_NS:
            return m_nsIter.peekNext();
          case ST_TEXT:
            return m_text;
          case ST_VALUE:
            return m_value;
          case ST_END:
            return m_end;
          default:
            throw new IllegalArgumentException();
        }
      }

      public void skipToNextNode() {
        m_state = ST_DONE;
      }

      public void close() throws XQueryException {
        if (m_state == ST_NS) {
          m_nsIter.close();
        }
        m_state = ST_CLOSED;
      }

      public void setName(String name) {
        throw new UnsupportedOperationException();
      }

      public String getName() {
        return toString();
      }

      public TokenIterator clone(CloningContext ctx) {
        // A clone starts closed at the first part; it does not copy this iterator's position.
        return new Iterator();
      }

      public void skipItems(long items) throws XQueryException {
        GenericIterator.skipItems(this, items);
      }
    }
  }
}
