package oracle.xml.xquery.runtime.xquf;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.compiler.InsertExpression;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.constructor.EnclosedExpressionConstructor;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluates an insert expression into at most two pending update primitives: one for the
 * attributes and one for the remaining content.
 */
public class InsertIterator extends GenericIterator {
  State               state; 
  EnclosedExpressionConstructor       source;
  TokenIterator       target;
  InsertExpression.TargetChoice         choice;
  ItemIterator        item;
  /**
   * True for the three into variants, false for before and after.
   */
  final boolean            isInto;
  
  TokenBuffer         alist;  // attribute tokens
  TokenBuffer         clist;  // content tokens

  // target node, set by processTarget
  private short       targetKind;         
  private Identifier  targetId;           
  private DataSource  targetDataSource;   

  private static enum State {
    INIT, CONTENT, DONE
  };

  /*
   * Constructor
   */
  public InsertIterator(Context ctx, Context staticCtx, TokenIterator src,
      InsertExpression.TargetChoice tChoice, TokenIterator tgt) {
    super(ctx, staticCtx);
    source = new EnclosedExpressionConstructor(m_context, m_staticContext, src,
        staticCtx.getCopyNamespacesMode(), staticCtx.getConstructionMode(), null);
    this.choice = tChoice;
    target = tgt;
    item = new ItemIterator();

    isInto = ((choice == InsertExpression.TargetChoice.INTO) 
              || (choice == InsertExpression.TargetChoice.INTO_AS_FIRST)
              || (choice == InsertExpression.TargetChoice.INTO_AS_LAST));
    alist = new TokenBuffer();
    clist = new TokenBuffer();
  }

  public void setTokenFactory(TokenFactory factory) {
    super.setTokenFactory(factory);
    source.setTokenFactory(factory);
  }

  public InsertIterator clone(CloningContext cloneCtx) throws CloneNotSupportedException {
    InsertIterator it = new InsertIterator(cloneCtx.getContext(),
        m_staticContext, cloneCtx.getCloneFor(source), this.choice,
        cloneCtx.getCloneFor(target));
    it.setTokenFactory(cloneCtx.getCloneFor(m_tokenFactory));
    it.setFrom(this);
    return it;
  }

  public void open() throws XQueryException {
    super.open();
    alist.clear();
    clist.clear();
    state = State.INIT;
  }

  /**
   * Only the first target item is read. An empty target reports XUDY0027.
   */
  private final void processTarget() throws XQueryException {
    target.open();
    if (!target.hasNext()) {
      reportUserError(XQueryUpdateException.XUDY0027);  
    }
    Token token = target.next();

    targetKind = Token.Kind.getEffectiveKind(token);
    checkTargetNodeKind(targetKind);
    targetId = ((NodeToken)token).getID();

    // Data source ptr
    targetDataSource = targetId.getDataSource();

    target.close();

    // For before and after, a parentless target is reported.
    if (!isInto) {
      // before, after; target cannot be the document itself
      if (targetDataSource.getParent(targetId) == null)  {
        reportUserError(XQueryUpdateException.XUDY0029);  
      }
    }
  }

  // 
  // Evaluate the source expression getting a list of tokens. Split
  // this list into alist and clist. Also validate attribute tokens.
  // 
  // alist must be added to the parent if choice is before, after
  //       must be added to the target if choice is into, into-as-first, into-as-last
  // clist must be added if not empty
  // 
  private final void getInsertionSequence() throws XQueryException {
    source.open();

    // attributes may only be inserted into an element (XUTY0022, XUDY0030)
    Token next = source.peekNext();

    // Only the first source item decides the attribute placement checks. With before or after,
    // attributes go to the target's parent, so the parent must have kind 20483.
    if (next != null && Token.Kind.getEffectiveKind(next) == 20481)
      if (isInto) { 
        if (targetKind != 20483)  
          reportUserError(XQueryUpdateException.XUTY0022); 
      } else {
        // before, after: the parent of the target must be an element
        Identifier parent = targetDataSource.getParent(targetId);
        if (Token.Kind.getEffectiveKind(targetDataSource.getNode(parent)) != 20483)
          reportUserError(XQueryUpdateException.XUDY0030);
      }

    // variables used to check namespace mapping
    Map<String, String> nsBindings = new HashMap<String, String>();
    NamespaceContext nsContext = null;

    // Get the attributes
    while (source.hasNext()) { 
      Token token = source.peekNext();
      
      // first loop until reach start of elements, if any.
      // attribute events; even namespace tokens.
      if (Token.Kind.getEffectiveKind(token) != 20481) {
        break;
      }

      // get an attribute and validate namespace declaration
      QNameToken qname = null;

      if (token.getKind() == 20481) {
        qname = ((BeginAttributeToken)token).getQName();
      } else {
        qname = ((FullNodeToken)token).getQName();
      }
      // Attributes with neither prefix nor namespace skip both namespace checks.
      if ((qname.getPrefix()==null)&&(qname.getURI()==null)) {
        addItemFromSource(alist);
        continue;
      }
      String pref = qname.getPrefix();
      // A null URI becomes "" so it can be compared with equals().
      String uri = (qname.getURI()!=null)?qname.getURI():"";

      // namespace context of target
      if (nsContext==null && (!isInto || targetKind == 20483)) {
        nsContext = (isInto) ? 
            Util.createNamespaceContext(targetId) :
            Util.createNamespaceContext(targetDataSource.getParent(targetId));
      }
      
      // XUDY0023 : the prefix is already bound to another uri in the target's context
      NamespaceToken nsToken = nsContext!=null?nsContext.getNamespace(pref):null;
      if (nsToken != null && !(uri.equals(nsToken.getURI()))) {
        reportUserError(XQueryUpdateException.XUDY0023, pref, uri, nsToken.getURI());
      }

      /*
       * XUDY0024 : check if the prefix has already been used by another inserted
       * attribute with a different uri ( the prefixes are cached in a hashtable )
       */
      if (!nsBindings.containsKey(pref)) {
        // For example, p:a in namespace u1 followed by p:b in u2 reports XUDY0024. Repeating p
        // with u1 passes.
        nsBindings.put(pref, uri);
      } else {
        String nsUri = nsBindings.get(pref);  // cached uri
        if (!uri.equals(nsUri))
          reportUserError(XQueryUpdateException.XUDY0024, pref, uri, nsBindings
              .get(pref));
      }

      addItemFromSource(alist);
    }

    // Get any children: Matching end events are handled  in item.
    while (source.hasNext()) {
      Token child = source.peekNext();

      // Attributes must all come before other content. An attribute after any child item reports
      // XUTY0004, and the source is closed first.
      if (Token.Kind.getEffectiveKind(child) == 20481) {
        source.close();
        reportUserError(XQueryUpdateException.XUTY0004);
      }
      addItemFromSource(clist);
    }
    source.close();
  }

  // Iterate on an item sequence and add the tokens to alist/clist.
  private final void addItemFromSource(TokenBuffer clist) throws XQueryException {
    item.bind(source);
    item.open();
    while (item.hasNext()) {
      clist.add(item.next());
    }
    item.close();
  }

  /**
   * The switch falls through on purpose. INIT with no attributes goes straight on to CONTENT, and
   * CONTENT with no content reaches the default and returns null. A first call may return the
   * attribute primitive, and the next call then yields the content primitive.
   */
  protected Token fetchNext() throws XQueryException {
    switch (state) {
    case INIT:
      processTarget();
      getInsertionSequence();
      state = State.CONTENT;

      if (alist.size() > 0) {
        if (isInto) {
          return m_tokenFactory.insertAttributes(targetId, alist);
        } else {
          // With before or after, attributes are inserted into the target's parent.
          Identifier parent = targetId.getDataSource().getParent(targetId);
          return m_tokenFactory.insertAttributes(parent, alist);
        }
      }
    case CONTENT:
      state = State.DONE;

      if (clist.size() > 0) {
        switch (choice) {
        case INTO_AS_FIRST:
          return m_tokenFactory.insertIntoAsFirst(targetId, clist);
        case INTO_AS_LAST:
          return m_tokenFactory.insertIntoAsLast(targetId, clist);
        case INTO:
          return m_tokenFactory.insertInto(targetId, clist);
        case BEFORE:
          return m_tokenFactory.insertBefore(targetId, clist);
        case AFTER:
          return m_tokenFactory.insertAfter(targetId, clist);
        default:
          throw new IllegalStateException(choice.toString());
        }
      }
    default:
      return null;
    }
  }

  // throws XUTY0005, XUTY0006
  private void checkTargetNodeKind(short kind) throws XQueryException {
    // Into accepts kinds 20482 and 20483 only. Before and after accept 4097, 4099, 4100 and 20483.
    if (isInto) {
      switch (kind) {
      case 20482:
      case 20483:
        break;
      default: 
        reportUserError(XQueryUpdateException.XUTY0005);
      }
    } else {
      switch (kind) {
      case 4097:
      case 4099:
      case 4100:
      case 20483:
        break;
      default: 
        reportUserError(XQueryUpdateException.XUTY0006);
      }
    }
  }

  public void draw(Grapher grapher) {
    super.draw(grapher);

    grapher.attribute(getName(), "choice", choice.toString());
    grapher.edge(getName(), this.source.getName(), "source", "");
    grapher.edge(getName(), target.getName(), "target", "");

    this.source.draw(grapher);
    ((Drawable) target).draw(grapher);
  }
}
