/*
 * Runs a copy-modify-return transform. On the first fetch it copies each bound node into a new
 * mutable data source and binds every copy to that binding's runtime variables. It then runs the
 * modify expression through a checking, merging and applying pipeline, and afterwards streams the
 * tokens of the return expression. The set of copied data sources is shared with the inner
 * checking iterator, which rejects updates whose target lies outside those copies. The first flag
 * separates the one-time setup from later fetches, so open must reset it before each run.
 */
package oracle.xml.xquery.runtime.xquf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.storeimpl.adv.AdvStoreNodeToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that executes a transform expression
 */

public class TransformIterator extends GenericIterator {
  List<Binding> copyBindings;
  TokenIterator modifier;
  TokenIterator function;
  boolean first;

  /**
   * Holds the data sources created by copy during the current run. It is cleared in open and read
   * by CheckXUDY0014 to decide whether an update target is one of the copies.
   */
  Set<DataSource> copyDatasources;

  /**
   * Pairs the expression that yields the node to copy with the runtime variables that receive the
   * copy. Several variables may share one copy.
   */
  public static class Binding {
    TokenIterator node;

    RTVariable[] runtimeVars;

    public Binding(TokenIterator node, RTVariable[] runtimeVars) {
      this.node = node;
      this.runtimeVars = runtimeVars;
    }

    /**
     * Builds a Binding whose node iterator and each variable are the cloning context's clones,
     * keeping the same variable count and order.
     */
    Binding clone(CloningContext context) throws CloneNotSupportedException {
      RTVariable[] vars = new RTVariable[runtimeVars.length];
      for(int i = 0; i < vars.length; i++)
        vars[i] = context.getCloneFor(runtimeVars[i]);

      return new Binding(context.getCloneFor(node), vars);
    }
  }

  public TransformIterator(Context context, Context staticContext,
                           List<Binding> copyBindings,
                           TokenIterator modifier, TokenIterator function) {
    super(context, staticContext);
    this.copyBindings = copyBindings;
    this.modifier = modifier;
    this.function = function;
    this.copyDatasources = new HashSet<DataSource>();
  }

  /**
   * Clones every binding, the modify and return iterators and the token factory through the given
   * cloning context. The clone gets a fresh, empty copy set from its constructor.
   */
  public TransformIterator clone(CloningContext context) throws CloneNotSupportedException {
    List newCopyBindings = new ArrayList<Binding>(copyBindings.size());
    for (Binding binding : copyBindings)
      newCopyBindings.add(binding.clone(context));

    TokenIterator newModifier = context.getCloneFor(this.modifier);
    TokenIterator newFunction = context.getCloneFor(this.function);

    TransformIterator result = new TransformIterator(context.getContext(), m_staticContext, newCopyBindings, newModifier, newFunction);
    result.setTokenFactory(context.getCloneFor(m_tokenFactory));
    result.setFrom(this);
    return result;
  }

  public void open() throws XQueryException {
    super.open();
    // Resetting first makes the next fetch redo the copies and updates. Clearing the set drops
    // data sources from a previous run, so their nodes no longer count as valid targets.
    first = true;
    copyDatasources.clear();
  }

  public void close() throws XQueryException {
    // The return iterator is opened only during the first fetch, so it is closed only once that
    // fetch has happened.
    if (!first)
      function.close();
  }

  protected Token fetchNext() throws XQueryException {
    if (!first) {
      // After setup, every token comes straight from the return expression, including its final
      // null.
      return function.next();
    }
    else {
      first = false;

      // first make a copy of the bound nodes
      for(Binding binding : copyBindings) {
        // Each binding is copied and its variables bound before the next binding is copied.
        NodeToken copy = copy(binding.node);

        // bind the copy to the RT variables
        RTVariable[] varsToBind = binding.runtimeVars;
        for(int i = 0; i < varsToBind.length; i++) {
          // Each variable gets its own ConstantIterator over the same copied node, so all
          // variables of one binding refer to one copy.
          varsToBind[i].bind(new ConstantIterator(copy));
        }
      }

      // Now perform the n-ary MergeAndApply operator

      CheckXUDY0014 xudy0014 = new CheckXUDY0014(m_context, m_staticContext, modifier);

      // The modifier's tokens flow through the target check, then the merge, then the apply step.
      // A bad target raises its error when its token is pulled during the drain below.
      MergeUpdatesIterator merge = new MergeUpdatesIterator(m_context, m_staticContext, new TokenIterator[] { xudy0014 });
      merge.setSourceLocation(m_sourceLoc);
      
      ApplyUpdatesIterator apply = new ApplyUpdatesIterator(m_context, m_staticContext, new TokenIterator[] { merge });
      apply.setSourceLocation(m_sourceLoc);
      apply.setUpdatesEnabled(true);

      apply.open();
      // Draining the apply iterator is what applies the updates to the copies; its tokens are
      // discarded.
      while(apply.hasNext()) {
        apply.next();        
      }
      apply.close();

      // start returning the tokens of the function
      function.open();
      return function.next();
    }
  }

  /**
   * Materializes the first item of node into a new mutable data source and returns its root token.
   * When copy-namespaces mode is not preserve, the stream first goes through DeflateRec and then
   * StripNamespaces. Input with no item reports XUTY0013.
   */
  private NodeToken copy(TokenIterator node) throws XQueryException {
    // remove namespaces if required
    if (!(m_staticContext.getCopyNamespacesMode().preserve())) {
      DeflateRec deflateRec = new DeflateRec(m_context, m_staticContext, new TokenIterator[] { node });
      node = new StripNamespaces(m_context, m_staticContext, deflateRec);
    }

    DataSourceIdManager mgr = m_context.getDataSourceIdManager();
    // Each call creates a new data source id, so every binding's copy lives in its own source.
    AdvSource ds = new AdvMutableSource(mgr, mgr.create());

    node.open();
    if (!node.hasNext())
      reportUserError(XQueryUpdateException.XUTY0013);

    ds.appendOpen(node, true);

    node.close();

    // CheckXUDY0014 later compares each update target's data source against the data source
    // recorded from this root token.
    AdvStoreNodeToken token = (AdvStoreNodeToken) ds.getRoots().get(0);
    AdvSource ds2 = token.getDataSource();

    copyDatasources.add(ds2);

    return token;
  }
  
  /**
   * Passes through every token of input except those of kind 4098 and returns null once input is
   * exhausted; open and close are forwarded to input.
   */
  private static class StripNamespaces extends GenericIterator {
    TokenIterator input;

    StripNamespaces(Context context, Context staticContext, TokenIterator input) {
      super(context, staticContext);
      this.input = input;
    }

    public void open() throws XQueryException {
      super.open();
      input.open();
    }

    public void close() throws XQueryException {
      super.close();
      input.close();
    }

    protected Token fetchNext() throws XQueryException {
      while (input.hasNext()) {
        Token token = input.next();
        // skip namespace tokens
        if (token.getKind() != 4098) {
          return token;
        }
      }

      return null;
    }

    /**
     * Instances are only created inside copy for a single run, so cloning is not supported.
     */
    public TokenIterator clone(CloningContext context) throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
    }
  }

  /**
   * Passes the modifier's tokens through unchanged. For each update primitive other than kind 524,
   * it requires the target's data source to be in copyDatasources and otherwise reports XUDY0014.
   * It is an inner class so it can read the outer set that copy fills.
   */
  class CheckXUDY0014 extends GenericIterator {
    TokenIterator mod;

    CheckXUDY0014(Context context, Context staticContext, TokenIterator mod) {
      super(context, staticContext);
      this.mod = mod;
    }

    public void open() throws XQueryException {
      super.open();
      mod.open();
    }

    public void close() throws XQueryException {
      super.close();
      mod.close();
    }

    protected Token fetchNext() throws XQueryException {
      Token token = modifier.next();
      if (token != null &&
          Token.Kind.isUpdatePrimitive(token) &&
          token.getKind() != 524) {
        DataSource ds = ((TargetUpdatePrimitiveToken) token).getTarget().getDataSource();
        if (!copyDatasources.contains(ds)) {
          reportUserError(XQueryUpdateException.XUDY0014);
        }
      }
      return token;
    }

    public TokenIterator clone(CloningContext context) throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
    }
  }

}
