/*
 * Produces the tokens of a constructed element or document node in three phases: getPhase1 yields
 * the begin-element token once, getPhase2 yields content tokens until it returns null, and
 * getPhase3 yields the end-element token once. Content comes from the input iterators in m_stuff,
 * read in index order through m_stuffCounter; prepOpenElement starts content at index one and
 * prepOpenDocument at zero. All reads go through nextInputToken and peekNextInputToken, which
 * first drain a stack of iterators opened to inline full-node document tokens. At nesting level
 * zero, runs of atomics and text become text nodes, and in strip mode typed nodes are passed
 * through a StripIterator. One of the prepOpen methods must run before the phases, and prepClose
 * closes every iterator that was opened.
 */
package oracle.xml.xquery.runtime.constructor;

import java.util.BitSet;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.ClonableIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class SuperElementConstructor 
{
    private Context                 m_context;
    private Context                 m_staticContext;
    private TokenFactory            m_tokenFactory;
    /**
     * Content inputs read in index order; when no begin token is preset, getPhase1 takes the
     * element's name from index zero.
     */
    private TokenIterator []        m_stuff; 
    /**
     * One bit per input, read by isDirectInput at the current index; may be null.
     */
    private BitSet                  m_directStuff; 
    /**
     * Index of the input now being read; within one open it only grows, and it reaches
     * m_stuff.length when getPhase2 or doSkipPhase2 runs past the last input.
     */
    private int                     m_stuffCounter;
    /**
     * One-shot flags set by prepOpen, so getPhase1 and getPhase3 each return their token once per
     * open.
     */
    private boolean                 m_phase1;
    private boolean                 m_endTag;
    /**
     * Nesting depth of the content tokens returned from the inputs so far; text merging and
     * preserve-mode buffering apply only at zero, that is, to direct children.
     */
    private int                     m_WSlevel;
    /**
     * Begin token set from outside; when present, getPhase1 returns it instead of building one
     * from input zero.
     */
    private BeginElementToken       m_preBegin;
    
    ConstructionMode                m_constructionMode;
    CopyNamespacesMode              m_copyNamespacesMode;

    /**
     * Starts true only in X_PRESERVE_FULL mode and is turned off by the first element or text
     * child at level zero or by a token of kind 1025; while true, atomics merged into text are
     * also kept for replay.
     */
    private boolean                 m_dspPreserveInstance;
    /**
     * Atomics of the latest preserve-mode text run, kept for replay after the text node; the index
     * below points at the next one to hand out.
     */
    private TokenBuffer	            m_preserveModeAtomicTokenBuffer;
    private int			            m_preserveModeBufferIndex;
    private StripIterator           m_stripIter;

    //stack to process embeded docfnt
    Stack<TokenIterator>            m_fntStack;

    // -----------------------------------
    public SuperElementConstructor (
        Context context,
        Context staticContext,
        TokenIterator [] stuff, 
        BitSet direct) 
    {
        m_context       = context;
        m_staticContext = staticContext;
        m_stuff         = stuff;
        m_directStuff   = direct;

        m_constructionMode = m_staticContext.getConstructionMode();
        m_copyNamespacesMode = m_staticContext.getCopyNamespacesMode();
        m_preserveModeAtomicTokenBuffer = new TokenBuffer();
        // -1 means no buffered atomics are waiting to be replayed.
        m_preserveModeBufferIndex = -1;
        
        m_fntStack = new Stack<TokenIterator>();
    }

    // -----------------------------------    
    public void setTokenFactory(TokenFactory factory) 
    {
        m_tokenFactory = factory;
    }

    // -----------------------------------    
    public void setConstructionMode(ConstructionMode mode){
        m_constructionMode = mode;        
    }

    // -----------------------------------   
    public void setCopyNamespacesMode(CopyNamespacesMode mode) {
        m_copyNamespacesMode = mode;
    }

    
    // -----------------------------------    
    public void setBeginElement(BeginElementToken b) {
      m_preBegin = b; 
    }

    // -----------------------------------    
    final SuperElementConstructor clone(CloningContext cc)
        throws CloneNotSupportedException
    {
        // Each input is cloned through ClonableIterator, the direct bitset is shared by reference,
        // and the token factory is mapped through the cloning context. The clone reads its
        // construction and copy-namespaces modes afresh from the static context, and it has no
        // preset begin token, read position or open iterators.
        TokenIterator [] newStuff = new TokenIterator[m_stuff.length];
        for (int i=0; i<newStuff.length; i++) {
            newStuff[i] = ((ClonableIterator)m_stuff[i]).clone(cc);
        }
        SuperElementConstructor sec = new SuperElementConstructor(
            cc.getContext(), m_staticContext, newStuff, m_directStuff);
        sec.setTokenFactory((TokenFactory)cc.getCloneFor(m_tokenFactory));
        return sec;
    }

    // -----------------------------------    
    public void draw(Grapher grapher, String name)
    {
        // Records the direct bitset as an attribute, links each input by an edge labelled with its
        // index, and then lets every input draw itself; each input must be Drawable.
        if (m_directStuff != null)
            grapher.attribute(name, "direct", m_directStuff.toString());
        for (int i=0; i<m_stuff.length; i++)
            grapher.edge (name, m_stuff[i].getName(), "stuff["+i+"]", "");
        for (int i=0; i<m_stuff.length; i++)
            ((Drawable)m_stuff[i]).draw(grapher);
    }

    // -----------------------------------  
    final void prepOpenElement() throws XQueryException {
        // Content starts after input zero, which getPhase1 reads for the element name when no
        // begin token is preset.
        m_stuffCounter = 1;
        prepOpen();
    }

    // -----------------------------------  
    final void prepOpenDocument() throws XQueryException {
        m_stuffCounter = 0; // Phase 2 takes it from the beginning...
        prepOpen();
    }

    // -----------------------------------   
    final void prepOpen() throws XQueryException{
        // Every input is opened up front; the level is then reset and the one-shot begin and end
        // flags are set again.
        for (int i=0; i<m_stuff.length; i++){
            m_stuff[i].open();
        }
        m_WSlevel = 0;
        m_phase1 = true;
        m_endTag = true;

        // Preserving atomic instances is tried only in X_PRESERVE_FULL mode and may be turned off
        // later in the same open.
        m_dspPreserveInstance = (m_constructionMode == ConstructionMode.X_PRESERVE_FULL);
    }

    // -----------------------------------   
    final void prepClose() throws XQueryException {
        // Releases everything an open can leave behind: buffered atomics, inlined document
        // iterators still on the stack, the inputs, and an unfinished strip iterator, which is set
        // to null so a later open starts without it.
        m_preserveModeAtomicTokenBuffer.clear();
        
        //close all embeded docfnt TokenIterator
        while(m_fntStack.size()> 0){
            TokenIterator fntIter = m_fntStack.pop();
            fntIter.close();
        }
        
        for (int i=0; i<m_stuff.length; i++){
            m_stuff[i].close();
        }
        
        if(m_stripIter != null){
            m_stripIter.close();
            m_stripIter = null;
        }
    }

    // -----------------------------------
    final BeginElementToken getPhase1(InScopeNamespacesBuilder inScope) throws XQueryException
    {
        // Every call after the first in the same open returns null.
        if (! m_phase1)
            return null;
        m_phase1 = false;

        QNameToken qn;
        // A preset begin token is returned unchanged, but its name is still marked in the in-scope
        // namespace builder.
        if (m_preBegin != null) {
            inScope.markNodeName(m_preBegin.getQName());
            return m_preBegin;
        }
        else {
            qn = (QNameToken)m_stuff[0].next();
            if (XQRL.DEBUG_RUNTIME && qn == null)
                throw new IllegalArgumentException();
        }

        // Note we don't need to copy QName Tokens -- we can just use them.        
        validateElementName(qn, null);

        // The builder may give back a different QName token for the name; when it returns null,
        // the token read from input zero is used.
        QNameToken out = inScope.giveNodeName (qn);
        if (out == null)
            out = qn;
        return createBeginElement(out, m_constructionMode, m_tokenFactory);
    }

    /**
     * Applies the reserved-namespace rules to an element name: the xmlns prefix and the xmlns
     * namespace are always rejected, the xml prefix is allowed only with the XML namespace, and
     * the XML namespace only with the xml prefix. For example, xml:lang in the XML namespace
     * passes, while a name whose prefix p is bound to the XML namespace fails, and so does an
     * unprefixed name in it.
     */
    public static void validateElementName(QNameToken qnToken, XQuerySourceLocation sourceLocation) throws XQueryException{
        
        //ele name can't be xmlns   or   has xmns prefix
        QName qname = qnToken.asQName();
        String prefix = qname.getPrefix();
        String uri = qname.getNamespaceURI();
      
        if("xmlns".equals(prefix) || "http://www.w3.org/2000/xmlns/".equals(uri)){
            invalidElementName(sourceLocation);
        }
        
        //ele name can't be xml   or   ele has prefix = xml("http://www.w3.org/XML/1998/namespace")
        if("xml".equals(prefix)){
            if(!"http://www.w3.org/XML/1998/namespace".equals(uri)){
                invalidElementName(sourceLocation);
            }
        }else if("http://www.w3.org/XML/1998/namespace".equals(uri)){
            invalidElementName(sourceLocation);
        }
    }
    
    private static void invalidElementName(XQuerySourceLocation sourceLocation) throws XQueryException {
        // The shared INVALID_ELEMENT_NAME exception is given the passed location, which may be
        // null, before it is thrown.
        XQueryException  xe = XQueryDynamicException.INVALID_ELEMENT_NAME;
        xe.setSourceLocation(sourceLocation);
        throw xe;
    }

    // -----------------------------------   
    static BeginElementToken createBeginElement(
    QNameToken qn, 
    ConstructionMode cm, 
    TokenFactory factory) {
        // Strip mode marks the new element untyped; every other mode gives it anyType.
        XQueryType type = (cm == ConstructionMode.STRIP) ? XQueryType.UNTYPED : XQueryType.ANYTYPE;
        return factory.createBeginElement(qn, type.profile());
    }

    // -----------------------------------
    final Token getPhase3()
    {
        // Yields one end-element token per open and null after that.
        if (m_endTag) {
            m_endTag = false;
            return m_tokenFactory.createEndElement();
        }
        else
            return null;
    }

    // -----------------------------------    
    final Token constructTextNode() throws XQueryException
    {
        // Merges a run of atomics and text at level zero into one text node; it moves on to later
        // inputs when one runs dry and skips document begin and end tokens. A space goes only
        // between two atomics read back to back from the same input. Example: atomics 1 and 2,
        // then text "a", then atomic 3 give "1 2a3". The first token must be an atomic or a text
        // token; the run stops at the first other token, which stays unread, and null is returned
        // when the merged content is empty.
        Token token = nextInputToken();
        StringBuilder textContent = 
            (Token.Kind.isSimple(token)) ?
            new StringBuilder(((AtomicToken)token).serialize())  :
            new StringBuilder(((TextToken)token).getContent().getStringValue());
        
        boolean repeat;
        boolean addSpace;

        repeat = true;
        // A leading atomic lets the next atomic be preceded by a space; a leading text token does
        // not.
        addSpace = !Token.Kind.isNode(token);
        
        do {
            Token t = peekNextInputToken();
            // The end of an input breaks the spacing, and nextInput moves to the first later input
            // that still has a token.
            if (t == null)
                addSpace = false;
            if (t == null)
                t = nextInput();
            
            if (t != null) {
                short kind = t.getKind();
                if (Token.Kind.isSimple(kind)) {
                    if (addSpace)
                        textContent.append(' ');
                    else
                        addSpace = true;

                    AtomicToken atom = (AtomicToken)nextInputToken();	
                    textContent.append (atom.serialize());
                }
                else if (kind == Token.Kind.TEXT) {
                    textContent.append(((TextToken)nextInputToken()).getContent().getStringValue());
                    addSpace = false;
                }
                else if (kind == Token.Kind.BEGIN_DOCUMENT ||
                    kind == Token.Kind.END_DOCUMENT) {
                    nextInputToken();
                    addSpace = false;
                }
                else
                    repeat = false;
            } 
            else {            
                repeat = false;
            }
        } while (repeat);
        
        TokenFactory tf = m_tokenFactory;

        if(textContent.length() != 0)
            return tf.createText(tf.createUntypedAtomic(textContent));
        else
            return null;
    }

  /**
   * Builds the text node for X_PRESERVE_FULL mode from a run of atomics, joining each pair with
   * one space, even across inputs. The first token must be an atomic. While preservation is on,
   * each atomic is also buffered and the replay index is reset to zero, so
   * readFromAtomicTokenBuffer can hand the atomics out again after the text node. The buffer is
   * cleared first, so only the latest run is ever replayed.
   */
  final Token buildPreserveModeTextNode() throws XQueryException{
    boolean repeat = true;
    boolean addSpace = false; 
    StringBuilder textContent = null;
    
    m_preserveModeAtomicTokenBuffer.clear();
    
    do{
      Token token = nextInputToken();
      // A token of kind 1025 turns preservation off for the rest of this open, so neither it nor
      // later atomics are buffered.
      if(token.getKind() == 1025)
        m_dspPreserveInstance = false;
      if (!addSpace) {
        textContent = new StringBuilder(((AtomicToken)token).serialize());
        addSpace = true;
      } else {
        textContent.append(' ');
        textContent.append(((AtomicToken)token).serialize());
      }
      
      if(m_dspPreserveInstance){
        m_preserveModeAtomicTokenBuffer.add(token);
        m_preserveModeBufferIndex = 0;
      }
      
      Token t = peekNextInputToken();
      if (t == null) {
        t = nextInput();
      }
      
      // Another atomic continues the run; anything else, or the end of all inputs, ends it.
      if (t != null && Token.Kind.isSimple(t)) {
        addSpace = true;
        continue;
      } else if(!m_dspPreserveInstance || t == null || !(isElement(t) || t.getKind() == Token.Kind.TEXT)) {
        repeat = false;
      }else{    
        //m_dspPreserve is on, and token = element_start / text     
        m_dspPreserveInstance = false;
        repeat = false;
      }

    } while (repeat);
    
    TokenFactory tf = this.m_tokenFactory;
    return tf.createText(tf.createUntypedAtomic(textContent));  
  }
  
  /**
   * A plain begin token counts, and so does a full-node token whose begin kind matches.
   */
  private boolean isElement(Token t) {
    return t.getKind() == Token.Kind.BEGIN_ELEMENT || 
      t.getKind() == Token.Kind.BEGIN_FULL_NODE && ((FullNodeToken)t).getBeginKind() == Token.Kind.BEGIN_ELEMENT;
  }
  
  private boolean isAttribute(Token t)
  {
    return t.getKind() == Token.Kind.BEGIN_ATTRIBUTE || 
    t.getKind() == Token.Kind.BEGIN_FULL_NODE && ((FullNodeToken)t).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE;
  }
  
  /**
   * Hands out the buffered atomics one per call in buffered order while preservation is on; once
   * they run out, or preservation is off, the index drops to -1 and null is returned until a new
   * run is buffered.
   */
  private Token readFromAtomicTokenBuffer() throws XQueryException
  {
    if(m_dspPreserveInstance && m_preserveModeBufferIndex != -1 &&
       m_preserveModeBufferIndex < m_preserveModeAtomicTokenBuffer.size()){
      return m_preserveModeAtomicTokenBuffer.get(m_preserveModeBufferIndex++);
    } else {
      m_preserveModeBufferIndex = -1;
      return null;
    }   
  }

    // -----------------------------------   
    final boolean doSkipPhase2() throws XQueryException{
        if(m_stuffCounter == m_stuff.length){
            return false;
        }
        
        // While an active strip iterator still has tokens, it performs the skip with
        // skipToNextNode; once it is empty it is closed and reading goes back to the inputs.
        if(m_stripIter != null){
            if(m_stripIter.hasNext()){
                m_stripIter.skipToNextNode();   
                return true;                
            }else{
                m_stripIter.close();
                m_stripIter = null;
            }
        }
        
        // The count starts at one; nested begins raise it and ends lower it, so the scan stops
        // after the end token that closes the node entered before the call. Example: atomic,
        // begin, end, end gives 1, 1, 2, 1, 0 and stops after the last end, and m_WSlevel then
        // drops by one.
        int level = 1;
        
        Token token = null;
        while(level > 0){
            while( m_stuffCounter < m_stuff.length) {
                token = nextInputToken();
                // A null token moves to the next input and document begin and end tokens are
                // passed over uncounted; running out of inputs at count one returns false, while
                // running out deeper throws IllegalStateException.
                if( token == null){
                    m_stuffCounter++;
                    if(m_stuffCounter == m_stuff.length){
                        if(level > 1)
                            throw new IllegalStateException();
                        else
                            return false; 
                    }
                    
                    continue;
                }
                
                if(!isDocument(token)) {
                    break;
                }
            }      
            
            short kind = token.getKind();
            if(Token.Kind.isNested(kind)) {
                level++;
            }else if(Token.Kind.isEnd(kind)){
                level--;
            }
        }
       
        m_WSlevel--;
        return true;
    }
  
    /**
     * Returns the next content token, or null once every input is used up; in X_PRESERVE_FULL mode
     * any buffered atomics still pending are handed out before that null. Tokens come first from
     * an active strip iterator, then from the inputs in order, with document begin and end tokens
     * dropped. Tokens returned directly from the inputs move m_WSlevel when they begin or end a
     * nested node.
     */
    final Token getPhase2() throws XQueryException{
        if(m_stripIter != null){
            if(m_stripIter.hasNext()){
                return m_stripIter.next();
            }else{
                m_stripIter.close();
                m_stripIter = null;
            }
        }          
        
        while( (m_stuffCounter < m_stuff.length )) {
            Token token = peekNextInputToken();
            if( token == null) {
                m_stuffCounter++;
                continue;
            }

            if(isDocument(token)){
                nextInputToken();  
                continue;
            }
            
            Token t = null;
            // In X_PRESERVE_FULL mode, a run of atomics at level zero becomes one text node, and
            // before any other token the atomics of the last run are replayed while preservation
            // is on.
            if (m_constructionMode == ConstructionMode.X_PRESERVE_FULL) {   
                if (m_WSlevel == 0) { // attr can follow?
                    if (Token.Kind.isSimple(token))
                        return buildPreserveModeTextNode(); 
                    else if ((t = readFromAtomicTokenBuffer()) != null)
                        return t;
                }
            } else {
                // In the other modes, a run of atomics and text at level zero becomes one text
                // node; an empty run yields nothing and the loop reads on.
                if (m_WSlevel == 0 && (token.getKind() == Token.Kind.TEXT || Token.Kind.isSimple(token))) {
                    if ((t = constructTextNode()) != null)
                        return t;
                    continue;
                }
            }
           
            t = peekNextInputToken();
            // The strip iterator wraps the current iterator, which is the newest inlined document
            // if one is open and the current input otherwise; its first token is returned here and
            // later calls drain it first.
            if(m_constructionMode == ConstructionMode.STRIP && 
               (isAttribute(t) || 
                   (isElement(t) && !XMLSchemaType.UNTYPED.equals(t.getTypeQName()) )) ){ 
                //strip types from the rest of the current input
                ItemIterator subIter = new ItemIterator(currentIterator());
                m_stripIter = new StripIterator(subIter, m_tokenFactory);
                m_stripIter.open();
                return m_stripIter.next();
            }
            
            t = nextInputToken();
            short kind = t.getKind();
            
            if(m_dspPreserveInstance && m_WSlevel == 0 && (isElement(t) || kind == Token.Kind.TEXT)){
                //make sure only process the first element child
                m_dspPreserveInstance  = false;
            }
            
            if(Token.Kind.isNested(kind)) {
                m_WSlevel++;
            }else if(Token.Kind.isEnd(kind)){
                m_WSlevel--;
            }
            return t;
        }

        return (m_constructionMode == ConstructionMode.X_PRESERVE_FULL) ? readFromAtomicTokenBuffer() : null;
    }

    /**
     * Reports whether the set already holds an equal token; if not, the token's materialized form
     * is added, so a second call with an equal token returns true.
     */
    static boolean checkAndInsert(Token t, Set<Token> map){
        if(map.contains(t))
            return true;
        else{
            map.add(t.materialize());
            return false;
        }
    }
    
   /*
    *is document start/end ?
   */
    private boolean isDocument(Token v){
       short kind = v.getKind();
       return kind==Token.Kind.BEGIN_DOCUMENT ||
           kind==Token.Kind.END_DOCUMENT;
    }

    // -----------------------------------
    boolean isDirectInput()
    {
        // A null bitset means no input is direct; otherwise the bit at the current input index
        // decides.
        return m_directStuff != null && m_directStuff.get(m_stuffCounter);
    }

    // -----------------------------------
    private final Token nextInputToken() throws XQueryException 
    {
        // Inlined document iterators are read newest first; each exhausted one is closed and
        // popped, and only when the stack is empty is the current input read, so m_stuffCounter
        // must then be below m_stuff.length. A full-node document token is never returned: its
        // source is opened and pushed, and its first token is returned instead.
        Token t = null;
        // take the input from stack first, if any
        while(m_fntStack.size() > 0){
            TokenIterator fntIter = m_fntStack.peek();
            t = fntIter.next();
            if(t != null){
                break;
            }else{
                // close and pop the exhausted iterator
                fntIter = m_fntStack.pop();
                fntIter.close();
            }
        }
        // take token from m_stuff
        if (t==null) {
            t = m_stuff[m_stuffCounter].next(); 
        }
        // inline docfnt tokens
        if(isDocFnt(t)){
            t = deflate((FullNodeToken)t,false);
        }
        return t;
    }

    // -----------------------------------
    private final Token peekNextInputToken() throws XQueryException 
    {
        // Follows the same order as nextInputToken without consuming tokens, except that exhausted
        // inlined iterators are still closed and popped.
        Token t = null;
        // take the input from stack first, if any
        while(m_fntStack.size() > 0){
            TokenIterator fntIter = m_fntStack.peek();
            t = fntIter.peekNext();
            if(t != null){
                break;
            }else{
                // close and pop the exhausted iterator
                fntIter = m_fntStack.pop();
                fntIter.close();
            }
        }
        // take token from m_stuff
        if (t==null) {
            t = m_stuff[m_stuffCounter].peekNext(); 
        }
        // inline docfnt tokens
        if(isDocFnt(t)){
            // throw docfnt token
            currentIterator().next();
             // inline docfnt content
            t = deflate((FullNodeToken)t,true);
        }
        return t;
    }

    // -----------------------------------    
    private final boolean isDocFnt(Token t){
        // Null is never a document full node.
        boolean result = false;
        if(t!=null && t.getKind()==Token.Kind.BEGIN_FULL_NODE){
            final FullNodeToken fntToken = (FullNodeToken)t;
            result = fntToken.getBeginKind()==Token.Kind.BEGIN_DOCUMENT;
        }
        return result;
    }

    // -----------------------------------    
    private final Token deflate(FullNodeToken t, boolean peek) throws XQueryException{
       // The full node's token source is opened and pushed, so reads continue inside it until it
       // runs dry; its first token is returned, either peeked or read.
       TokenIterator fntIter = t.getSource(false);
       fntIter.open();
       m_fntStack.push(fntIter);
       if(peek)
           return fntIter.peekNext();
       else
           return fntIter.next();
    }

    // -----------------------------------    
    private TokenIterator currentIterator(){
        // The iterator the next read comes from: the newest inlined document if one is open,
        // otherwise the current input.
        if(m_fntStack.size() > 0){
            return m_fntStack.peek();
        }else{
            return m_stuff[m_stuffCounter];
        }
    }

    // -----------------------------------    
    private Token nextInput() throws XQueryException{
        Token result = null;
        // Advances through later inputs until one peeks a token and returns that token; it stops
        // at the last input, so here m_stuffCounter never passes m_stuff.length - 1, and it
        // returns null when every later input is empty.
        while(result == null && (m_stuffCounter+1 < m_stuff.length)){
            m_stuffCounter++;
            result = peekNextInputToken();
        }
        return result;
    }
}
