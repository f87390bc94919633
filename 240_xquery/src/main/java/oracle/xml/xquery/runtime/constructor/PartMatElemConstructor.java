/*
 * Builds a constructed element by driving a SuperElementConstructor through three phases and
 * reordering its tokens. Phase 1 returns the begin element. The first phase 2 read then
 * materializes every leading attribute into a buffer, renaming it through an
 * InScopeNamespacesBuilder, collecting namespace bindings and reporting duplicates; it stops at
 * the first other token, which is held back. fetchNext returns the namespace delta, then the
 * attributes, then the held token and the rest of the phase 2 content, and finally the phase 3
 * tokens. When namespaces must be altered, each child element's attributes are buffered so
 * inherited namespace tokens can be emitted before them.
 */
package oracle.xml.xquery.runtime.constructor;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This class is for partially-materialized element constructors.
 */

public class PartMatElemConstructor extends GenericIterator {
  /**
   * Supplies the tokens of each phase; its copy-namespaces mode decides how content tokens are
   * processed.
   */
  private final SuperElementConstructor   m_sec;
  /**
   * Namespaces of the enclosing scope, handed to the in-scope namespace builder.
   */
  private final TokenBuffer               m_enclosingNamespaces;
  /**
   * Begin element built once from the optional QName, or null when none was given; handed to m_sec
   * and reused by clone.
   */
  private final BeginElementToken         m_be; //static begin element token


  /**
   * Namespace tokens still to return, read from m_nsPointer on. The builder's delta fills it
   * first, and it is refilled later for each child element.
   */
  private  TokenBuffer                         m_namespaces;
  private  int                                 m_nsPointer;
  /**
   * Attribute tokens still to return, read from m_attrPointer on. It first holds this element's
   * materialized attributes and later a child element's attributes while they are on hold.
   */
  private  TokenBuffer                         m_attributes;
  private  int                                 m_attrPointer;
  /**
   * A token held back until buffered namespaces and attributes have been returned; fetchNext
   * processes it before reading m_sec again.
   */
  private  Token                               m_rest;

  /**
   * Each flag stays true while its phase may still yield tokens; open sets all three, and each is
   * cleared when its phase runs out.
   */
  private  boolean                             m_phase1;
  private  boolean                             m_phase2;
  private  boolean                             m_phase3;


  /**
   * Depth of child elements within the content; 0 means directly inside this element, where an
   * attribute token is misplaced.
   */
  private int m_childElemLevel;

  /**
   * Renames attribute names and yields this element's namespace delta relative to
   * m_enclosingNamespaces.
   */
  private InScopeNamespacesBuilder             m_thisInScopeNamespacesBuilder;
  /**
   * Namespace tokens in scope on this element, at most one per prefix taken from names; when
   * inheriting, they are repeated on child elements that do not bind the same prefix.
   */
  private TokenBuffer                          m_thisInScopeNamespaces;


  /**
   * Prefixes bound by the current child element's namespace tokens, attributes or name; cleared
   * after each call to createChildInScopeNamespaces.
   */
  private Set<String>                          m_childInScopePrefixes;

  /**
   * True between an attribute's begin token and its kind 8193 token within the content.
   */
  private boolean m_inAttr;
  /**
   * While true, fetchNext does not return m_attributes, because a child's attributes are still
   * being collected.
   */
  private boolean m_onHoldAttrs;

  public PartMatElemConstructor(Context cntx, Context staticContext,
                                TokenIterator[] its) {
    this(cntx, staticContext, its, null, null);
  }

  /**
   * Same as the next constructor with no QName, so a null begin element is handed on.
   */
  public PartMatElemConstructor(Context cntx, Context staticContext,
                                TokenIterator[] its, BitSet schemaToBeValidated, TokenBuffer t) {
    this (cntx, staticContext,
          its, schemaToBeValidated, t,
          null /*nsToken*/);
  }

  /*
   * The begin element token is built from the given QName, if any.
   */
  public PartMatElemConstructor(Context cntx, Context staticContext,
                                TokenIterator[] its, BitSet schemaToBeValidated, TokenBuffer tb,
                                QNameToken newdqn) {
    this(cntx, staticContext,
         new SuperElementConstructor(cntx, staticContext,
                 its, schemaToBeValidated),
         tb, createBeginElementStatic(newdqn, cntx, staticContext));
  }


  /**
   * All public constructors end here; the begin element is handed to m_sec before any phase runs.
   */
  private PartMatElemConstructor(Context cntx, Context staticContext,
                                 SuperElementConstructor sec, TokenBuffer enclosingNamespaces,
                                 BeginElementToken be) {
    super (cntx, staticContext);

    m_sec = sec;

    m_sec.setBeginElement(be);
    m_be = be;

    m_enclosingNamespaces = enclosingNamespaces;

    m_namespaces = new TokenBuffer();
    m_attributes = new TokenBuffer();


    m_thisInScopeNamespacesBuilder = new InScopeNamespacesBuilder(cntx.getTokenFactory(), m_enclosingNamespaces);
    m_thisInScopeNamespaces = new TokenBuffer();
    m_childInScopePrefixes = new HashSet<String>();
  }

  @Override
  public void setTokenFactory(TokenFactory tokenFactory) {
    super.setTokenFactory(tokenFactory);
    m_sec.setTokenFactory(m_tokenFactory);
  }

  public TokenIterator clone(CloningContext cloneContext)
    throws CloneNotSupportedException 
  {
    // The clone shares m_enclosingNamespaces and m_be with this iterator but gets a cloned
    // SuperElementConstructor and new buffers.
    PartMatElemConstructor clo = 
      new PartMatElemConstructor(
        cloneContext.getContext(), 
        m_staticContext,
        m_sec.clone(cloneContext),
        m_enclosingNamespaces,
        m_be
        );
    clo.setTokenFactory(cloneContext.getCloneFor(m_tokenFactory));
    clo.setFrom(this);
    return clo;
  }

  /**
   * Draw this iterator.
   *
   * @param grapher Grapher to draw with.
   */
  public void draw(Grapher grapher) {
    super.draw(grapher);
    m_sec.draw(grapher, getName());
  }


  /**
   * Prepares m_sec for a new element and resets every phase flag, buffer, pointer and counter, so
   * the iterator can run again after close.
   */
  public final void open() throws XQueryException {
    super.open();

    m_sec.prepOpenElement();
    m_phase1 = true;
    m_phase2 = true;
    m_phase3 = true;

    m_attributes.clear();
    m_attrPointer = 0;

    m_namespaces.clear();
    m_nsPointer = 0;

    m_rest = null;

    m_thisInScopeNamespacesBuilder.clear();
    m_thisInScopeNamespaces.clear();

    m_childInScopePrefixes.clear();

    m_childElemLevel = 0;
    m_inAttr = false;
    m_onHoldAttrs = false;
  }


  /**
   * Linear scan of a buffer whose entries must all be NamespaceToken; a null prefix matches a null
   * prefix through Pair.nullEquals.
   */
  public static boolean containsPrefix( TokenBuffer in, String prefix) {
    int max = in.size();
    for (int i = 0; i < max; i++)
      if (Pair.nullEquals(prefix, ((NamespaceToken) in.get(i)).getPrefix()))
        return true;
    return false;
  }



  /**
   * Reads phase 2 tokens from m_sec while they are attributes, appending each begin token and its
   * children to m_attributes. The first token of any other kind is stored in m_rest and ends the
   * loop. The builder's namespace delta is then written to m_namespaces and appended to the
   * in-scope list.
   */
  private void matEverything() throws XQueryException {
    Token nextToken; //phase2
    // Attribute names seen so far, used for duplicate detection across both plain and full-node
    // attributes.
    HashSet stringNodeNameHashSet = new HashSet();
    QNameToken tok1Qname;
    FullNodeToken tok1FullNodeToken;
    BeginAttributeToken tok1AttributeToken;
    QNameToken newName;

    nextToken = m_sec.getPhase2();
    while ( (nextToken != null) && m_rest == null) {
      switch (nextToken.getKind()) {
        
      case 20481:
        tok1AttributeToken = ((BeginAttributeToken)nextToken);
        tok1Qname = tok1AttributeToken.getQName();
        // A true result from checkAndInsert means the name was already present, and DUP_ATTR is
        // reported.
        if (SuperElementConstructor.checkAndInsert(tok1Qname, stringNodeNameHashSet))
          reportUserError(XQueryDynamicException.DUP_ATTR,
                          tok1Qname.canonicalString());

        // When the builder gives a new name, the begin attribute is rebuilt with it, keeping its
        // type profile, ID and infoset type name.
        newName = m_thisInScopeNamespacesBuilder.giveNodeName(tok1Qname);

        if (newName != null) {
          tok1Qname = newName;
          tok1AttributeToken = m_tokenFactory.createBeginAttribute(
                  tok1Qname,
                  tok1AttributeToken.getTypeProfile(),
                  tok1AttributeToken.getID(),
                  tok1AttributeToken.getInfoSetTypeName());
        }

        // A binding whose prefix is already recorded is not added again, so the list keeps one
        // entry per prefix.
        if (InScopeNamespacesIterator.isInscopeNamespaceBinding(tok1Qname, nextToken.getKind()) &&
                        !containsPrefix(m_thisInScopeNamespaces, tok1Qname.getPrefix())) {
          
          // I have an interesting namespace node. add it.
          m_thisInScopeNamespaces.add
            (this.getTokenFactory().createNamespace
                  (tok1Qname.getPrefix(), tok1Qname.getURI()));
        }

        // Add new token to the list before we get its children
        m_attributes.add(tok1AttributeToken);

        // Add the children
        while (nextToken.getKind() != 8193) {
          // Copies tokens up to and including the kind 8193 token; for non-direct input each token
          // is first checked for namespace-sensitive values.
          nextToken = m_sec.getPhase2();
          if (!m_sec.isDirectInput()) checkNamespaceSensitiveValue(nextToken);
          m_attributes.add(nextToken);
        }
        break; // we strung together everything
      // A namespace token in this position stops construction with IllegalArgumentException.
      case 4098:{
        throw new IllegalArgumentException("Unexpected token " + nextToken + " at " + this.m_sourceLoc);
      }
      case 4101:
        tok1FullNodeToken = (FullNodeToken)nextToken;
        // Only full-node attributes are taken here; any other full node is content and is held in
        // m_rest.
        if (tok1FullNodeToken.getBeginKind() == 20481) {
          tok1Qname = tok1FullNodeToken.getQName();
          if (SuperElementConstructor.checkAndInsert(tok1Qname, stringNodeNameHashSet))
            reportUserError(XQueryDynamicException.DUP_ATTR,
                            tok1Qname.canonicalString());

          newName = m_thisInScopeNamespacesBuilder.giveNodeName(tok1Qname);

          if (newName != null) {
            tok1Qname = newName;
          }

          if (InScopeNamespacesIterator.isInscopeNamespaceBinding(tok1Qname,
                  tok1FullNodeToken.getBeginKind()) &&
                  !containsPrefix(m_thisInScopeNamespaces, tok1Qname.getPrefix())) {
            // I have an interesting namespace node. add it.
            m_thisInScopeNamespaces.add
              (this.getTokenFactory().createNamespace
                    (tok1Qname.getPrefix(), tok1Qname.getURI()));
          }

          // Add new token to the list
          if (newName != null) {//have to construct new tokens

            //get the begin attribute token via iterators
            TokenIterator source = tok1FullNodeToken.getSource(false);
            // A renamed full-node attribute is expanded: the first token of its source is rebuilt
            // with the new name, and the remaining tokens are copied after it.
            source.open();
            tok1AttributeToken = (BeginAttributeToken)source.next();
            tok1AttributeToken = m_tokenFactory.createBeginAttribute(
                          // GIVE the new node name
                          newName,
                          tok1AttributeToken.getTypeProfile(),
                          tok1AttributeToken.getID(),
                          tok1AttributeToken.getInfoSetTypeName());
            m_attributes.add(tok1AttributeToken);
            m_attributes.addAll(source);
            source.close();

          } else m_attributes.add(tok1FullNodeToken);
        } else /*full node token that is not an attribute*/ {
          m_rest = nextToken;
        }
        break;

      default:
        m_rest = nextToken;
        break;
      } // switch

      // No further token is read once one is held, so the held token is not overwritten.
      if (m_rest == null) {
        nextToken = m_sec.getPhase2();
      }
    }

    m_thisInScopeNamespacesBuilder.buildDelta(m_namespaces);
    m_thisInScopeNamespaces.addAll(m_namespaces);
  }



  @Override
  protected final void doSkip() throws XQueryException {
    // Falls back to the default skip while phase 1 runs, once phase 2 has ended, or while buffered
    // or held tokens remain unreturned. Only otherwise can m_sec skip within phase 2 content
    // directly, and a false result from it ends phases 2 and 3.
    if (!m_phase2 ||
        m_phase1 ||
        m_nsPointer != m_namespaces.size() ||
        m_attrPointer != m_attributes.size() ||
        m_rest != null) {

      // Still in phase 1, or buffered namespaces, attributes or a held-back
      // token remain to be returned

      defaultSkipToNextNode();

    } else {

      // Skip within the phase 2 content
      if(! m_sec.doSkipPhase2())
    	  m_phase2 = m_phase3 = false;
      // Child prefix bookkeeping is discarded along with the skipped node.
      m_childInScopePrefixes.clear();
    }
  }


  /*
   * Phase 1 returns the begin element and records its in-scope namespace.
   *
   * Phase 2 first materializes the namespaces and attributes, returns them,
   * and then streams the content tokens.
   *
   * Phase 3 returns the remaining tokens of the element.
   */

  protected final Token fetchNext() throws XQueryException {
    Token nextToken;

    if (m_phase1) {
      BeginElementToken tok1BeginElementToken;
      // While getPhase1 returns a begin element, its name's namespace binding is recorded; a null
      // ends phase 1 and triggers the one-time materialization.
      tok1BeginElementToken = m_sec.getPhase1(m_thisInScopeNamespacesBuilder);
      if (tok1BeginElementToken != null) {
    	QNameToken qName = tok1BeginElementToken.getQName();
        if (InScopeNamespacesIterator.isInscopeNamespaceBinding(qName,
                        tok1BeginElementToken.getKind()))
          m_thisInScopeNamespaces.add
            (this.getTokenFactory().createNamespace(qName.getPrefix(), qName.getURI()));
        return tok1BeginElementToken;
      }

      m_phase1 = false;
      matEverything();
    }

    /*
     * Phase2; return the buffered namespaces first.
     */
    if (m_nsPointer < m_namespaces.size()) {
      nextToken = m_namespaces.get(m_nsPointer);
      m_nsPointer++;
      return nextToken;
    }

    // m_onHoldAttrs keeps a child's attributes back while they are still being collected.
    if (!m_onHoldAttrs && m_attrPointer < m_attributes.size()) {
      nextToken = m_attributes.get(m_attrPointer);
      m_attrPointer++;
      return nextToken;
    }

    // A token held back earlier is processed before reading any further
    if (this.m_rest != null) {
      Token result;
      {
        nextToken = this.m_rest;
        this.m_rest = null;
      }

      // A held token goes through processContentToken again; a null result means it was absorbed,
      // and reading continues.
      result = processContentToken(nextToken);
      if (result != null)
        return result;
    }

    if (m_phase2) {
      // Reads content until a token survives processing; a null from getPhase2 ends phase 2.
      do {
        nextToken = m_sec.getPhase2();
        if (nextToken == null) {
          m_phase2 = false;
          break;
        }
        Token token = processContentToken(nextToken);
        if (token != null)
          return token;
      }
      while (true);
    }

    if (m_phase3) {
      nextToken = m_sec.getPhase3();
      if (nextToken != null) {
        return nextToken;
      }
      m_phase3 = false;
    }

    return null; //eos
  }
    
	  
  /**
   * For non-direct input, namespace-sensitive values are rejected inside child elements when not
   * preserving, and inside attribute content at level 0. Any copy mode other than
   * PRESERVE_NO_INHERIT then sends the token down the namespace-altering path; other tokens pass
   * through with only level tracking.
   */
  private Token processContentToken(Token nextToken) throws XQueryException {
    if (!m_sec.isDirectInput()) {
      if ((m_childElemLevel > 0 && !m_sec.m_copyNamespacesMode.preserve()) ||
          (m_inAttr && m_childElemLevel == 0))
        checkNamespaceSensitiveValue(nextToken);
      if (m_sec.m_copyNamespacesMode != CopyNamespacesMode.PRESERVE_NO_INHERIT)
        return processContentTokenAlterNamespaces(nextToken);
    }
    // if input is direct then we assume it already is what we want or no copy at all
    return processContentTokenKeepNamespaces(nextToken);
  }

  /**
   * Returns each token unchanged, only tracking element depth and attribute state and rejecting
   * attributes found at level 0.
   */
  private Token processContentTokenKeepNamespaces(Token toki)
    throws XQueryException {
    // passthrough - this is always the same
    switch (toki.getKind()) {
    case 4101:
      FullNodeToken tok1FullNodeToken = (FullNodeToken)toki;
      if (tok1FullNodeToken.getBeginKind() == 20481) {
        checkMisplacedAttribute();
        if (!m_sec.isDirectInput() && m_childElemLevel == 0)
          checkNamespaceSensitiveAttributeFNT(tok1FullNodeToken);
      }
      break;
    case 20481:
      checkMisplacedAttribute();
      m_inAttr = true;
      break;
    case 8193:
      m_inAttr = false;
      break;
    case 20483:
      m_childElemLevel++;
      break;
    case 8195:
      m_childElemLevel--;
      break;
    }
    return toki;
  }


  private Token processContentTokenAlterNamespaces(Token nextToken)
    throws XQueryException {
    // Return null if this nextToken is dropped, else return the result
    // of processing this nextToken.

    BeginElementToken tok1BeginElementToken;
    BeginAttributeToken tok1BeginAttributeToken;
    Token result;
    QNameToken qNameToken;

    switch (nextToken.getKind()) {
      
    // Full node tokens are not accepted on this path.
    case 4101:
      {
        throw new IllegalArgumentException("Unsupported FNT");
      }
      
    case 4098:
      // Child namespace tokens are kept only when preserving, and their prefixes are noted;
      // otherwise they are dropped.
      if (m_sec.m_copyNamespacesMode.preserve()) {//we're preserving namespaces here
        NamespaceToken nsToken = ((NamespaceToken)nextToken);
        if (InScopeNamespacesIterator.isInscopeNamespaceBinding(nsToken, nextToken
                        .getKind()))
          m_childInScopePrefixes.add(nsToken.getPrefix());
        return nextToken;
      } else {
        return null;
      }
		
    // Attribute tokens are collected into m_attributes rather than returned, so inherited
    // namespaces can precede them.
    case 20481:
      checkMisplacedAttribute();
      tok1BeginAttributeToken = ((BeginAttributeToken)nextToken);

      qNameToken = (tok1BeginAttributeToken).getQName();
      if (InScopeNamespacesIterator.isInscopeNamespaceBinding(qNameToken, nextToken.getKind()))
        m_childInScopePrefixes.add(qNameToken.getPrefix());

      m_inAttr = true;
      m_attributes.add(tok1BeginAttributeToken);

      return null; //entered into list, was null, kept null

    case 20483:
      // Before a new child element starts, namespaces and attributes still pending for the
      // previous child are emitted, and this token waits in m_rest until they are done.
      if (!m_childInScopePrefixes.isEmpty()) {
        result = createChildInScopeNamespaces(nextToken);
        if (result != null)
          return result;
      }

      tok1BeginElementToken = (BeginElementToken)nextToken;
      qNameToken = (tok1BeginElementToken).getQName();
      if (InScopeNamespacesIterator.isInscopeNamespaceBinding(qNameToken, nextToken.getKind()))
        m_childInScopePrefixes.add(qNameToken.getPrefix());

      m_childElemLevel++;

      // hold back the child's attributes until its namespaces have been emitted
      m_attributes.clear();
      m_attrPointer = 0;
      m_onHoldAttrs = true;

      return nextToken;

    case 8193:
      {                
        // The closing token joins the buffered attribute it ends.
        m_attributes.add(nextToken);
        m_inAttr = false;
        return null;
      }

    case 8195:
      result = null;

      // At a closing token, pending namespaces or attributes of the child go out first. The depth
      // drops only when the token itself is returned, so processing it again later from m_rest
      // does not lower it twice.
      if (!m_childInScopePrefixes.isEmpty()) {
        result = createChildInScopeNamespaces(nextToken);
      }

      if (result == null)
        m_childElemLevel--;
      return result != null ? result : nextToken;
    }

    if (m_inAttr) {
      // this is just the children already! we have manually managed namespaces
      m_attributes.add(nextToken);
      return null;
    }

    // Any other content token also releases pending child namespaces and attributes ahead of
    // itself.
    if (!m_childInScopePrefixes.isEmpty()) {
      result = createChildInScopeNamespaces(nextToken);
      if (result != null)
        nextToken = result;
    }
    return nextToken;
  }

  /**
   * Emits what a child element needs before its content. When inheriting, each in-scope namespace
   * of this element whose prefix the child did not bind is queued: with a and b in scope and a
   * child binding a, only b is queued. If none are queued, buffered attributes are released
   * instead, and either way the first one is returned while the given token is stored in m_rest. A
   * null result means nothing was pending; prefixes and the hold flag are reset in every case.
   */
  private Token createChildInScopeNamespaces(Token nextToken) {
    Token result = null;

    if (m_sec.m_copyNamespacesMode.inherit()) {
      m_namespaces.clear();
      m_nsPointer = 0;

      int max = m_thisInScopeNamespaces.size();
      for (int i = 0; i < max; i++) {
        NamespaceToken namespaceToken = (NamespaceToken)m_thisInScopeNamespaces.get(i);
        String prefix = namespaceToken.getPrefix();

        if (!m_childInScopePrefixes.contains(prefix))
          m_namespaces.add(namespaceToken);
      }

      if (!m_namespaces.isEmpty()) {
        // store the current token away to give up later
        this.m_rest = nextToken;

        result = m_namespaces.get(m_nsPointer);
        m_nsPointer++;
      }
    }

    if (result == null) {
      if (!m_attributes.isEmpty()) {
        // m_attrPointer is reset together with the buffer at each child begin element, so reading
        // starts from the first attribute.
        assert(m_attrPointer == 0);

        // store the current token away to give up later
        this.m_rest = nextToken;

        result = m_attributes.get(m_attrPointer);
        m_attrPointer++;
      }
    }

    m_childInScopePrefixes.clear();
    m_onHoldAttrs = false;

    return result;
  }

  /**
   * An attribute token found directly in this element's content, at level 0, is an error.
   */
  private void checkMisplacedAttribute() throws XQueryException {
    if (m_childElemLevel == 0)
      throw XQueryTypeException.MISPLACED_ATTR.create(m_sourceLoc);
  }

  /**
   * Opens the full node's source, checks every token in it, and closes the source afterwards.
   */
  private void checkNamespaceSensitiveAttributeFNT(FullNodeToken tok) throws XQueryException {
    TokenIterator toki = tok.getSource(false);
    toki.open();
    while (toki.hasNext()) checkNamespaceSensitiveValue(toki.next());
    toki.close();
  }

  /**
   * Kinds 3090 and 3093 are the namespace-sensitive values; the error reports their serialized
   * form.
   */
  private void checkNamespaceSensitiveValue(Token t) throws XQueryException {
    short k = t.getKind();
    if (k == 3090 || k == 3093)
      throw XQueryTypeException.NAMESPACE_SENSITIVE_VALUE.create(((AtomicToken)t).serialize());
  }

  /**
   * Calls prepClose on m_sec and empties every buffer and the held token; pointers, phase flags
   * and counters are reset only by open.
   */
  public final void close() throws XQueryException {
    super.close();

    m_sec.prepClose();
    m_attributes.clear();
    m_namespaces.clear();
    m_rest = null;

    m_thisInScopeNamespacesBuilder.clear();
    m_thisInScopeNamespaces.clear();

    m_childInScopePrefixes.clear();
  }

  /**
   * A null QName gives a null begin element; otherwise it is created with the static context's
   * construction mode and the dynamic context's token factory.
   */
  static BeginElementToken createBeginElementStatic(QNameToken qn, Context cntx, Context staticContext) {
    if (qn != null)
      return SuperElementConstructor.createBeginElement(qn, staticContext.getConstructionMode(), cntx.getTokenFactory());
    else
      return null;
  }
}
