/*
 * Computes the string value of the next item in a token stream. An atomic item is cast to a
 * string; a node is read from its start token through whatever content tokens its kind has. exec
 * peeks at the item and dispatches, and the static getStringValue switches on the node kind,
 * handing document content to documentStringValue and element and attribute content to the nested
 * Element and Attribute classes. Text content is materialized into a list by the
 * gatherTextChildren overloads and joined by concatAsString, while typed atomic content is
 * serialized and joined with single spaces. A FullNodeToken is expanded by opening its source
 * iterator, reading it recursively and closing it, so on the normal path each open is paired with
 * a close.
 */
package oracle.xml.xquery.runtime.strings;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.typing.StringCast;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The static helpers take their TokenFactory and iterator as parameters, so they work without an
 * instance, which is how the nested classes use them.
 */
public class StringValue extends FunctionIterator {

  public StringValue(Context context, Context subExprCtx, 
                     TokenIterator[] subIters) {
    super(context, subExprCtx, subIters);
  }

  /**
   * The arity check runs only when XQRL.DEBUG_RUNTIME is set; the bounds of one and one match
   * execute reading only m_subIters[0].
   */
  protected final void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME) {
      assertArity(1, 1);
    }
  }


  /**
   * Delegates to exec on the single argument's iterator.
   */
  protected final Token execute() throws XQueryException {
    return exec(m_subIters[0]);
  }
  

  public final Token exec(TokenIterator ti) throws XQueryException {
    // Peeks rather than reads so that the node branch can still consume the start token itself.
    Token t = ti.peekNext();
    
    // An empty argument yields the shared empty string constant, not null.
    if (t == null) {
      return BasicTokenFactory.EMPTY_STRING;
    }
    
    short kind = t.getKind();
    
    // An atomic item is consumed here and converted with StringCast.doCast; nothing after it is
    // read.
    if (Token.Kind.isSimple(kind)) {
      return StringCast.doCast((AtomicToken)ti.next());
    }
    
    // Anything not simple goes to the node path, which reads the start token and, for kinds that
    // have content, the tokens that follow it.
    return getStringValue(m_tokenFactory, ti);
  }
    
  
  // Expects the next token to be a node
  public static final StringToken getStringValue(TokenFactory tf, TokenIterator ti) 
  throws XQueryException {
    // The node check runs only when XQRL.DEBUG_RUNTIME is set.
    if (XQRL.DEBUG_RUNTIME && !Token.Kind.isNode(ti.peekNext())) {
      throw new IllegalArgumentException();
    }

    Token t = ti.next();
    short kind = t.getKind();
 
    // The kind codes are matched as they stand; each branch casts the start token to the class its
    // case expects, and a kind not listed throws IllegalStateException.
    switch (kind) {
      case 20482:    return documentStringValue(ti, tf);

      // The element branch also gets the start token, because its type name and type profile
      // decide how the content is read.
      case 20483:    return Element.getStringValue(tf, t, ti);
      // The attribute branch reads the value, and the token after it, from the same iterator.
      case 20481:    return Attribute.getStringValue(tf, ti);
      
      case 4100:     return tf.createString(((TextToken)t).getContent().serialize());
            
      case 4097:     return ((CommentToken)t).getStringContent();
      case 4099:     return ((PIToken)t).getStringContent();
      // A null URI yields null rather than an empty string, so callers of this branch can receive
      // null.
      case 4098:   
        String s = ((NamespaceToken)t).getURI();
        return (s == null) ? null : tf.createString(s);
        
      // The full node's own source stream is opened, read from its first token by a recursive
      // call, and closed before the result is returned.
      case 4101:
        TokenIterator ti2 = ((FullNodeToken)t).getSource(true);
        ti2.open();
        StringToken st2 = getStringValue(tf, ti2);
        ti2.close();
        return st2;

      default:     throw new IllegalStateException();
    } 
  }
  
  
  /**
   * Collects text content until a token of kind 8194 or the end of the stream; the start token is
   * already consumed, tokens of other kinds are passed over, and full nodes are searched through
   * gatherTextChildren.
   */
  private static StringToken documentStringValue(TokenIterator ti, 
                                                 TokenFactory tf) 
  throws XQueryException {
    List<UntypedAtomicToken> textNodeVals = new ArrayList<UntypedAtomicToken>();
    
    for (Token t = ti.next(); t != null && t.getKind() != 8194; t = ti.next()) {
      switch (t.getKind()) {
        case 4100:  
          // The materialized content is cast to UntypedAtomicToken and kept in the list until
          // concatAsString joins it.
          textNodeVals.add((UntypedAtomicToken)((TextToken)t).getContent().materialize());
          break;
        case 4101:
          final TokenIterator ti2 = ((FullNodeToken)t).getSource(true);
          ti2.open();
          gatherTextChildren(ti2, textNodeVals);
          ti2.close();
          break;
      }
    }

    return StringValue.concatAsString(textNodeVals, tf);
  }
  
  
  /**
   * Appends the content of every text token to retv and returns that same list; it stops only when
   * next() returns null, with no end-token stop, so it drains the whole iterator it is given.
   */
  public static List<UntypedAtomicToken> gatherTextChildren(TokenIterator ti,
                                                            List<UntypedAtomicToken> retv) 
  throws XQueryException {
    for (Token t = ti.next(); t != null; t = ti.next()) {
      switch (t.getKind()) {
        case 4100:  
          retv.add((UntypedAtomicToken)((TextToken)t).getContent().materialize());
          break;
        // Full nodes are expanded recursively into the same list, so the text keeps stream order.
        case 4101:
          final TokenIterator ti2 = ((FullNodeToken)t).getSource(true);
          ti2.open();
          gatherTextChildren(ti2, retv);
          ti2.close();
          break;
      }
    }
    return retv;
  }
  
  
  /**
   * Starts a new list for the overload above.
   */
  public static List<UntypedAtomicToken> gatherTextChildren(TokenIterator ti) 
  throws XQueryException {
    List<UntypedAtomicToken> retv = new ArrayList<UntypedAtomicToken>();
    return gatherTextChildren(ti, retv);
  }
  
  
  /**
   * Joins untyped atomic values into one untyped atomic token: an empty list gives
   * Basic_UntypedAtomicToken.EMPTY, a single value is returned as it is, and two or more are
   * appended in list order, e.g. "ab" and "c" give "abc".
   */
  public static UntypedAtomicToken concatAsText(List<UntypedAtomicToken> values, 
                                                TokenFactory tf) 
  throws XQueryException {    
    switch (values.size()) {
      case 0:   return Basic_UntypedAtomicToken.EMPTY;
      case 1:   return values.get(0);
      default:  
        int n = values.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
          sb.append(values.get(i).getStringValue());
        }
        return tf.createUntypedAtomic(sb);
    }
  }

  /**
   * Same join as concatAsText but yields a string token: an empty list gives
   * BasicTokenFactory.EMPTY_STRING, and any other size, even one, builds a new string through tf.
   */
  public static StringToken concatAsString(List<UntypedAtomicToken> values, 
                                           TokenFactory tf) 
  throws XQueryException {    
    switch (values.size()) {
      case 0:   return BasicTokenFactory.EMPTY_STRING;
      default:  
        int n = values.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
          sb.append(values.get(i).getStringValue());
        }
        return tf.createString(sb);
    }
  }

  
  /**
   * The argument stream starts either with the attribute's start token or with a full node whose
   * source begins with it.
   */
  public static final class Attribute extends FunctionIterator {

    public Attribute(Context context, Context subExprCtx, 
                     TokenIterator[] subIters) {
      super(context, subExprCtx, subIters);
    }

    protected final Token execute() throws XQueryException {
      return exec(m_subIters[0]);
    }
    
    public final Token exec(TokenIterator ti) throws XQueryException {
      Token t = ti.next();
      
      // A full node is unwrapped: its source is opened, its first token is read as the attribute
      // start, the value is read, and the source is closed.
      if (t.getKind() == 4101) {
        ti = ((FullNodeToken)t).getSource(true);
        ti.open();
        t = ti.next();
        if (XQRL.DEBUG_RUNTIME && t.getKind() != 20481) {
          throw new IllegalArgumentException(t.toString());
        }

        StringToken st = getStringValue(m_tokenFactory, ti);
        ti.close();
        return st;
      }

      // Debug-only check that the token just read has the kind that StringValue.getStringValue
      // hands to Attribute.
      if (XQRL.DEBUG_RUNTIME && t.getKind() != 20481) {
        throw new IllegalArgumentException(t.toString());
      }
      
      // The start token has already been consumed, so the value tokens come next on the same
      // iterator.
      return getStringValue(m_tokenFactory, ti);
    }
    
    
    /**
     * Reads the value token that follows an attribute start, plus for most kinds the token after
     * it, and returns the value as a Java string.
     */
    public static String getStringValue(TokenIterator ti) 
    throws XQueryException {
      Token t = ti.next();

      String retv;
      
      switch (t.getKind()) {
        // An untyped value is serialized, then one more token is read to move past it.
        case 1025:
          retv = ((UntypedAtomicToken)t).serialize();
          ti.next();
          return retv;
          
        // For this kind an empty string is returned and no further token is read.
        case 8193:
          return "";

        // typedStringValue leaves the end token unread, and the next() call here consumes it.
        default:
          retv = typedStringValue(ti, t);
          ti.next();
          return retv;          
      }
    }
    
    
    // Joins the atomic values up to the end token, separated by spaces
    public static String typedStringValue(TokenIterator ti, Token t) 
    throws XQueryException {
      // t is the first value, already read by the caller; later values are peeked before being
      // taken, so the end token stays in the stream, e.g. values 1, 2, 3 give "1 2 3".
      StringBuilder sb = new StringBuilder(((AtomicToken)t).serialize());
      
      for (t = ti.peekNext(); !Token.Kind.isEnd(t); t = ti.peekNext()) {
        ti.next();
        sb.append(' ');
        sb.append(((AtomicToken)t).serialize());              
      }
      
      return sb.toString();            
    }
    

    /**
     * Wraps the Java string in a string token from tf.
     */
    static final StringToken getStringValue(TokenFactory tf, TokenIterator ti) 
    throws XQueryException {
      return tf.createString(getStringValue(ti));
    }
  }


  /**
   * Like Attribute, accepts the element start token directly or inside a full node.
   */
  public static final class Element extends FunctionIterator {

    public Element(Context context, Context subExprCtx, 
                     TokenIterator[] subIters) {
      super(context, subExprCtx, subIters);
    }

    protected final Token execute() throws XQueryException {
      return exec(m_subIters[0]);
    }
    
    public final Token exec(TokenIterator ti) throws XQueryException {
      Token t = ti.next();
      
      // A full node is unwrapped, read from its own source with that source's start token, and the
      // source is closed.
      if (t.getKind() == 4101) {
        ti = ((FullNodeToken)t).getSource(true);
        ti.open();
        t = ti.next();
        if (XQRL.DEBUG_RUNTIME && t.getKind() != 20483) {
          throw new IllegalArgumentException(t.toString());
        }
        
        StringToken st = getStringValue(m_tokenFactory, t, ti);
        ti.close();
        return st;
      }
      
      if (XQRL.DEBUG_RUNTIME && t.getKind() != 20483) {
        throw new IllegalArgumentException(t.toString());
      }
      
      return getStringValue(m_tokenFactory, t, ti);
    }
    

    /**
     * Untyped elements, and profiles that are neither simple nor of empty or simple content, take
     * the concatenated text of the rest of the stream; empty content gives the empty string; every
     * other case reads text tokens or, failing those, typed atomic values.
     */
    static final StringToken getStringValue(TokenFactory tf, Token start, 
                                            TokenIterator ti) 
    throws XQueryException {
      
      // Untyped element: concatenate the text descendants
      if (start.getTypeQName().equals(XMLSchemaType.UNTYPED)) {
        return StringValue.concatAsString(StringValue.gatherTextChildren(ti), tf); 
      } 
      
      XQueryTypeProfile prof = start.getTypeProfile();
      
      if (!prof.isSimple()) {
        
        // Returns without reading any content tokens.
        if (prof.isEmptyContent()) {
          return BasicTokenFactory.EMPTY_STRING;
        } 
        
        // Complex content: concatenate the text descendants
        if (!prof.isSimpleContent()) {
          return StringValue.concatAsString(StringValue.gatherTextChildren(ti), tf);                       
        }
      }
      
      // Simple type or simple content: first gather text tokens that come before any atomic value
      // or end token.
      List<UntypedAtomicToken> textNodeVals = new ArrayList<UntypedAtomicToken>();
      Token t = ti.peekNext();
      // -1 stands in for a missing token so that the loop test always has a kind to check.
      short kind = (t == null) ? -1 : t.getKind();
  
      while ((t != null) && !Token.Kind.isSimple(kind) && !Token.Kind.isEnd(kind)) {
        ti.next();
        
        if (kind == 4100) {
          textNodeVals.add((UntypedAtomicToken)((TextToken)t).getContent().materialize());
        } 
        else if (Token.Kind.isNested(kind)) {
          // A nested kind is skipped as a whole, so its inner text is not collected.
          ti.skipToNextNode();
        }
        
        t = ti.peekNext();
        kind = (t == null) ? -1 : t.getKind();
      } 
      
      // When text was found, it is used: the remaining tokens up to and including the first end
      // token are drained, and the text is returned joined.
      if (textNodeVals.size() > 0) {
        for (t = ti.next(); (t != null) && !Token.Kind.isEnd(t); t = ti.next()) {
          ;
        }
        
        return StringValue.concatAsString(textNodeVals, tf); 
      } 
      
      // No text: advance to the first atomic token, skipping nested nodes; reaching null yields
      // the empty string.
      for (t = ti.next(); (t != null) && !Token.Kind.isSimple(t); t = ti.next()) {
        if (Token.Kind.isNested(t)) {
          ti.skipToNextNode();
        }
      }
      
      if (t == null) {
        return BasicTokenFactory.EMPTY_STRING;
      } 
      
      String s = ((AtomicToken)t).serialize();
      
      // A single atomic value followed by an end token is returned without building a
      // StringBuilder.
      if (Token.Kind.isEnd(t = ti.next())) {
        return tf.createString(s);
      } 
      
      StringBuilder retv = new StringBuilder(s);
      
      // Further values are joined with single spaces up to an end token, which is consumed, e.g.
      // 1, 2, 3 give "1 2 3".
      do {
        retv.append(' ');
        retv.append(((AtomicToken)t).serialize());
      } while (!Token.Kind.isEnd(t = ti.next()));
      
      return tf.createString(retv);          
    }    
  }
  
}
