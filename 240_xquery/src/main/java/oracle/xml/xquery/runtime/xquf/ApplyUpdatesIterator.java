/*
 * Separates the update primitives in an updating query's token stream from the ordinary result
 * tokens, applies the updates to their data sources, and then returns the buffered result. On its
 * first call, fetchNext drains the first sub-iterator and hands the update tokens to apply; later
 * calls are served from the xdm buffer through nextXDM. apply first runs preprocess, which checks
 * attribute names for duplicates and resolves put evaluators. It then collects and checks the
 * target data sources and whether updates are enabled, runs the primitives in fixed rounds by
 * kind, finalizes each modified source, and finally evaluates the puts. init must run before
 * fetchNext so that xdmIndex starts at -1.
 */
package oracle.xml.xquery.runtime.xquf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.adapter.java.XQJFunctionBindingFactory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.MutableDataSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.NodeListUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.PutToken;
import oracle.xml.xquery.tokens.xquf.RenameToken;
import oracle.xml.xquery.tokens.xquf.ReplaceElementContentToken;
import oracle.xml.xquery.tokens.xquf.ReplaceValueToken;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.tokens.xquf.UpdatePrimitiveToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCFunctionContext;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

public class ApplyUpdatesIterator extends FirstOrderIterator {
  /**
   * Non-update tokens from the sub-iterator, buffered so the result is handed out only after all
   * updates have been applied.
   */
  TokenBuffer   xdm;
  /**
   * Read position in xdm, where -1 means the sub-iterator has not been drained yet; both fetchNext
   * and close test this value.
   */
  int           xdmIndex;
  /**
   * Null unless setUpdatesEnabled was called, in which case apply falls back to the context's
   * enable-updates setting.
   */
  Boolean       updatesEnabled;

  /*
   * Constructors
   */
  public ApplyUpdatesIterator(Context ctx, Context staticCtx, TokenIterator[] iters) {
    super(ctx, staticCtx, iters);
    xdm = new TokenBuffer();
  }

  public void setUpdatesEnabled(boolean b) {
    updatesEnabled = b;
  }
  
  public void init() throws XQueryException {
    xdm.clear();
    xdmIndex = -1;
  }

  public void close() throws XQueryException {
    // Once fetchNext has run, the sub-iterator was already closed right after draining, so it is
    // closed here only in the untouched case.
    if (xdmIndex == -1) {
      // if fetchNext() has not been called
      m_subIters[0].close();
    }
    genericClose();
  }

  protected Token fetchNext() throws XQueryException {
    // Later calls only replay the buffer, so draining and applying updates happen once per init.
    if (xdmIndex != -1) {
      return nextXDM();
    }
    // Marks the sub-iterator as consumed so the next call replays xdm from index 0.
    xdmIndex = 0;

    TokenBuffer upds = new TokenBuffer();
    // Each token is either an update primitive or part of the result. The updates are set aside so
    // they are applied together once the whole expression has been evaluated.
    while (m_subIters[0].hasNext()) {
      Token token = m_subIters[0].next();
      if (Token.Kind.isUpdatePrimitive(token)) {
        upds.add(token);
      }
      else {
        xdm.add(token);
      }
    }
    m_subIters[0].close();

    // Updates are applied before the first result token is returned, so callers see result tokens
    // only after the data sources have changed.
    apply(upds);
    return nextXDM();
  }

  /**
   * Returns null once the buffer is used up; with 3 buffered tokens, for example, the fourth call
   * returns null.
   */
  private final Token nextXDM() {
    if (xdmIndex<xdm.size()) {
      return xdm.get(xdmIndex++);
    }
    return null;
  }

  /**
   * Runs preprocessing and the data-source checks before executing any primitive, so
   * duplicate-attribute and data-source errors are detected before any data source is modified.
   */
  public final void apply(TokenBuffer upds) throws XQueryException {
    // step 1. preprocessing
    IdentityHashMap<PutToken, OXQFunctionEvaluator> putEvaluators = preprocess(upds);

    // step 2. get the data sources that are modified
    Set<MutableDataSource> datasources = getUpdatedDataSources(upds);

    // step 3. check if updates are enabled for these data sources
    boolean updatesEnabled = this.updatesEnabled==null?getContext().getEnableUpdates():this.updatesEnabled.booleanValue();
    // If no token in upds is a TargetUpdatePrimitiveToken, datasources is empty and the enable
    // setting is not checked.
    if (!datasources.isEmpty() && !updatesEnabled) {
      reportUserError(XQuerySystemException.UPDATES_NOT_ENABLED);
    }

    // step 4. perform updates
    boolean inherit = getStaticContext().getCopyNamespacesMode().inherit();
    // Must follow the order below !!

    // first round: insert into, insert attributes, replace value, rename
    for (int i=0; i<upds.size(); i++) {
      // The cast holds because fetchNext buffers only tokens accepted by
      // Token.Kind.isUpdatePrimitive. Kinds missing from this round's switch are left for later
      // rounds.
      UpdatePrimitiveToken updp = (UpdatePrimitiveToken)upds.get(i);
      switch(updp.getKind()) {
	case 515:
          insertInto((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
        case 518:
	  insertAttributes((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
	case 521:
          replaceValue((ReplaceValueToken)updp);
	  break;
	case 523:
          rename((RenameToken)updp, inherit);
	  break;
      }
    }

    // second round: insert before, insert after, insert into-as-first, insert into-as-last
    for (int i=0; i<upds.size(); i++) {
      // Each round rescans the whole buffer, so every primitive of a round runs after all
      // primitives of earlier rounds, whatever their position in upds.
      UpdatePrimitiveToken updp = (UpdatePrimitiveToken)upds.get(i);
      switch(updp.getKind()) {
	case 513:
          insertBefore((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
	case 514:
          insertAfter((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
	case 516:
          insertIntoAsFirst((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
	case 517:
          insertIntoAsLast((NodeListUpdatePrimitiveToken)updp, inherit);
	  break;
      }
    }

    // third round: replace node
    for (int i=0; i<upds.size(); i++) {
      UpdatePrimitiveToken updp = (UpdatePrimitiveToken)upds.get(i);
      if (updp.getKind() == 520) {
	replaceNode((NodeListUpdatePrimitiveToken)updp, inherit);
      }
    }

    // fourth round: replace element content
    for (int i=0; i<upds.size(); i++) {
      UpdatePrimitiveToken updp = (UpdatePrimitiveToken)upds.get(i);
      if (updp.getKind() == 522) {
	replaceElementContent((ReplaceElementContentToken)updp);
      }
    }

    // final round: delete
    for (int i=0; i<upds.size(); i++) {
      UpdatePrimitiveToken updp = (UpdatePrimitiveToken)upds.get(i);
      // Deletes run last, after every insert, rename and replacement has been executed.
      if (updp.getKind() == 519) {
	delete((TargetUpdatePrimitiveToken)updp);
      }
    }

    // step 5. finalize modified data sources
    for (MutableDataSource mds : datasources) {
      // Each modified source is finalized once, after all rounds, since getUpdatedDataSources
      // keeps at most one entry per source.
      mds.finalizeChanges();
    }

    // step 6. apply 'put' updates
    applyPuts(putEvaluators);
  }

  /**
   * Builds the set of data sources reached by target-carrying primitives and skips all other
   * tokens. A source already in the set is skipped. A source that is not a MutableDataSource is
   * reported as UPDATES_NOT_SUPPORTED. A new source that isSameSource matches to a collected one
   * is reported as CONCURRENT_UPDATES.
   */
  private Set<MutableDataSource> getUpdatedDataSources(TokenBuffer upds) throws XQueryException {
    // check if any update is applied to an immutable document
    // check if any two updates apply to the same document
    Set<MutableDataSource> docs = new HashSet<MutableDataSource>();

    for (int i=0; i<upds.size(); i++) {
      Token tok = upds.get(i);
      if (tok instanceof TargetUpdatePrimitiveToken) {
	DataSource ds = ((TargetUpdatePrimitiveToken)tok).getTarget().getDataSource();
	// check already updated the data source ?
	if (docs.contains(ds)) {
	  continue;
	}
	// update not allowed on this type of data source
	if (!(ds instanceof MutableDataSource)) {
	  reportUserError(XQuerySystemException.UPDATES_NOT_SUPPORTED);
	}
	MutableDataSource mds = (MutableDataSource)ds;
	// check for duplicate data sources
	for (MutableDataSource md : docs) {
	  if (md.isSameSource(mds)) {
	    reportUserError(XQuerySystemException.CONCURRENT_UPDATES);
	  }
	}
	docs.add(mds);
      }
    }
    return docs;
  }

  /**
   * Walks upds once and records, for each affected element, the attribute names to be inserted,
   * the attributes being renamed and those being replaced or deleted. It also resolves each put
   * token to its evaluator. It then checks the resulting attribute names of each recorded element
   * for duplicates.
   */
  private IdentityHashMap<PutToken, OXQFunctionEvaluator> preprocess(TokenBuffer upds) throws XQueryException {
    // throw XQueryUpdateException.XUDY0021 for targets of insert attributes,
    // replace node and rename

    // first collect target nodes to process and insert attributes
    Set<Identifier> targets       = new HashSet<Identifier>();
    // Maps a renamed attribute to its new name, so the duplicate check uses the name the attribute
    // will have after the update.
    Map<Identifier, QNameToken> renameds = new HashMap<Identifier, QNameToken>();
    
    // Per element, the names of attributes that insertion or attribute replacement will add. A
    // list is used so that repeated names among the added ones stay visible to the check.
    Map<Identifier, List<QNameToken>> insertsAtt = new HashMap<Identifier, List<QNameToken>>();
    
    // this set holds the identifier of attributes that are going to be replaced or deleted
    // we are going to filter them since they are not part of the attributes to check
    // for duplicates
    Set<Identifier> attributesMightDups = new HashSet<Identifier>();

    // resolve 'put' updates
    IdentityHashMap<PutToken, OXQFunctionEvaluator> putEvaluators = new IdentityHashMap<PutToken, OXQFunctionEvaluator>();
    // Puts are resolved here, before any update runs, and keyed by token identity, so two equal
    // put tokens still get separate entries.
    PutResolver putResolver = new PutResolver(getStaticContext());
    
    for (int i=0; i<upds.size(); i++) {
      Token token = upds.get(i);
      switch (token.getKind()) {
        case 518: {
	  NodeListUpdatePrimitiveToken nodeup = (NodeListUpdatePrimitiveToken)token;
	  Identifier target = nodeup.getTarget();
	  targets.add(target);
	  addInsertedAttributes(insertsAtt, nodeup.getNodes(), target);
	  break;
	}
        case 520: {
	  NodeListUpdatePrimitiveToken nodeup = (NodeListUpdatePrimitiveToken)token;
	  Identifier target = nodeup.getTarget();
	  // Replacing an attribute adds the replacement attributes to the parent element, and the
	  // replaced attribute is excluded from the parent's existing names. Non-attribute targets of
	  // this kind are ignored here.
	  if (isAttribute(target)) {
	    attributesMightDups.add(target);
            Identifier parent = target.getDataSource().getParent(target);
	    targets.add(parent);
	    addInsertedAttributes(insertsAtt, nodeup.getNodes(), parent);
	  }
	  break;
	}
        case 519: {
	  TargetUpdatePrimitiveToken tgtup = (TargetUpdatePrimitiveToken)token;
	  if (isAttribute(tgtup.getTarget())) {
	    attributesMightDups.add(tgtup.getTarget());
	  }
	  break;
	}
        case 523: {
	  RenameToken rup = (RenameToken)token;
	  Identifier target = rup.getTarget();
	  DataSource ds = target.getDataSource();
          // only consider renaming attributes
          if (Token.Kind.getEffectiveKind(ds.getNode(target)) != 20481) {
            break;
          }
	  Identifier parent = ds.getParent(target);
          // A parentless target has no element whose attribute names could clash, so it is
          // skipped.
          if (parent == null) {
            break;
          }
	  targets.add(parent);
	  renameds.put(target, rup.getNewName());
	  break;
	}
        case 524: {
          PutToken putToken = (PutToken)token;
          OXQFunctionEvaluator evaluator = putResolver.resolvePut(putToken);
          putEvaluators.put(putToken, evaluator);
        }
      }
    }

    // for each target node, check for duplicate attributes
    for (Identifier target : targets) {
      DataSource ds = target.getDataSource();
      Set<QNameToken> names = new HashSet<QNameToken>();

      // Added names are checked among themselves first. Inserting two attributes named a into one
      // element, for example, is reported even if the element has no attributes.
      List<QNameToken> attNames = insertsAtt.get(target);
      if (attNames != null) {
	for (QNameToken qname : attNames) {
	  if (names.contains(qname)) {
            throwXUDY0021(target, qname, ds);
          }
	  names.add(qname);
	}
      }

      // Existing attributes follow: those being replaced or deleted are skipped, and renamed ones
      // count under their new name. For example, with attributes a and b where b is renamed to a,
      // names becomes {a} and then a is found again and reported.
      for (Identifier attID : ds.getAttributes(target)) {
	if (attributesMightDups.contains(attID)) {
	  continue;
	}
	QNameToken qname = null;
	if (renameds.containsKey(attID)) {
	  qname = renameds.get(attID);
	}
	else {
          FullNodeToken node = (FullNodeToken)ds.getNode(attID);
          qname = node.getQName();
	}
	
	if (names.contains(qname)) {
          throwXUDY0021(target, qname, ds);
	}
	names.add(qname);
      }
    }

    return putEvaluators;
  }

  /**
   * Appends to any list already stored for target, so several primitives on one element accumulate
   * in one list. Opens and closes nodes itself and keeps only the names of kind 20481
   * (BeginAttributeToken) and kind 4101 (FullNodeToken) tokens.
   */
  private static void addInsertedAttributes(Map<Identifier, List<QNameToken>> insertsAtt, TokenIterator nodes, Identifier target) throws XQueryException {
    List<QNameToken> attNames = insertsAtt.get(target);
    if (attNames == null) {
      attNames = new ArrayList<QNameToken>();
      insertsAtt.put(target, attNames);
    }
    nodes.open();
    while (nodes.hasNext()) {
      Token tok = nodes.next();
      if (tok.getKind() == 20481) {
        attNames.add(((BeginAttributeToken)tok).getQName());
      }
      else if (tok.getKind() == 4101) {
        attNames.add(((FullNodeToken)tok).getQName());
      }
    }
    nodes.close();
  }

  private static boolean isAttribute(Identifier target) throws XQueryException {
    DataSource ds = target.getDataSource();
    if (Token.Kind.getEffectiveKind(ds.getNode(target)) == 20481) {
      return true;
    }
    return false;
  }

  /**
   * Reports XUDY0021 with the canonical name of the target node first and the clashing attribute
   * name second.
   */
  private void throwXUDY0021(Identifier target, QNameToken qname, DataSource ds) throws XQueryException {
    FullNodeToken node = (FullNodeToken)ds.getNode(target);
    QNameToken qname2 = node.getQName();
    reportUserError(XQueryUpdateException.XUDY0021, qname2.canonicalString(), qname.canonicalString());
  }
    
  /**
   * Each primitive helper looks up the target's data source and delegates to the MutableDataSource
   * method for that operation.
   */
  private static void insertBefore(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.insertBefore(tgt, nodeup.getNodes(), inherit);
  }

  private static void insertAfter(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.insertAfter(tgt, nodeup.getNodes(), inherit);
  }

  /**
   * insert into is executed as insert into-as-last, but in the first round rather than the second.
   */
  private static void insertInto(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    insertIntoAsLast(nodeup, inherit);
  }

  private static void insertIntoAsFirst(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.insertIntoAsFirst(tgt, nodeup.getNodes(), inherit);
  }

  private static void insertIntoAsLast(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.insertIntoAsLast(tgt, nodeup.getNodes(), inherit);
  }

  private static void insertAttributes(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.insertAttributes(tgt, nodeup.getNodes(), inherit);
  }

  private static void delete(TargetUpdatePrimitiveToken tgtup) throws XQueryException {
    Identifier tgt = tgtup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.delete(tgt);
  }

  private static void replaceNode(NodeListUpdatePrimitiveToken nodeup, boolean inherit) throws XQueryException {
    Identifier tgt = nodeup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.replaceNode(tgt, nodeup.getNodes(), inherit);
  }

  private static void replaceValue(ReplaceValueToken rup) throws XQueryException {
    Identifier tgt = rup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.replaceValue(tgt, rup.getValue());
  }

  private static void replaceElementContent(ReplaceElementContentToken rup) throws XQueryException {
    Identifier tgt = rup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.replaceElementContent(tgt, rup.getText());
  }

  private static void rename(RenameToken rup, boolean inherit) throws XQueryException {
    Identifier tgt = rup.getTarget();
    MutableDataSource mds = getMutableDataSource(tgt);
    mds.rename(tgt, rup.getNewName(), inherit);
  }

  /**
   * Evaluates each resolved evaluator with two arguments: the node to store and its URI as a
   * string token. An XQException is converted by XQJFunctionBindingFactory into a user exception,
   * while an XQueryException passes through unchanged. Puts run in IdentityHashMap iteration
   * order, not their order in upds.
   */
  private void applyPuts(IdentityHashMap<PutToken, OXQFunctionEvaluator> putEvaluators) throws XQueryException {
    Context staticContext = getStaticContext();
    Context ctx = getContext();
    OXQCFunctionContext ifunCtx = new OXQCFunctionContext(ctx, staticContext, null);
    
    for (Map.Entry<PutToken, OXQFunctionEvaluator> entry : putEvaluators.entrySet()) {
      PutToken       putToken = entry.getKey();
      OXQFunctionEvaluator evaluator = entry.getValue();
      // arguments: the node to store and the target URI
      XQSequence s1 = OXQCUtils.convert(new ConstantIterator(putToken.getNode()), staticContext);
      XQSequence s2 = OXQCUtils.convert(new ConstantIterator(BasicTokenFactory.INSTANCE.createString(putToken.getURI())), staticContext);
      try {
        evaluator.evaluate(ifunCtx, new XQSequence[] { s1, s2});
      }
      catch (XQueryException e) {
        throw e;
      }
      catch (XQException e) {
        throw XQJFunctionBindingFactory.createUserException(e);
      }
    }
  }

  /**
   * Throws IllegalStateException when the target has no data source, and returns null when the
   * source is not a MutableDataSource.
   */
  private static MutableDataSource getMutableDataSource(Identifier tgt) {
    DataSource ds = tgt.getDataSource();
    if (ds == null) {
      throw new IllegalStateException();
    }
    if (!(ds instanceof MutableDataSource)) {
      return null;
    }
    return (MutableDataSource)ds;
  }
}
