/*
 * Turns a parsed SPARQL query into one SQL string, and fills the per-query SQLGenContext that the
 * generation reads. translateSPARQL drives the flow: it loads network metadata into the context,
 * builds the function type and handler maps, and derives the SPM table data and the default BGP
 * hint. It then rewrites the AST through a chain of optimizers, converts the result into a tree of
 * SPARQLTreeNode objects, annotates that tree and asks its root for SQL. setQueryOptions,
 * setTripleRowSources and setOptimizerHints fill the same context from the caller's option bits,
 * option string, graph lists and hints; their settings count only if they run before
 * translateSPARQL, which reads those fields. State passes through the mutable context, apart from
 * one static field that caches a database check.
 */
package oracle.spatial.rdf.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import oracle.spatial.rdf.server.parser.sparql.ASTAskQuery;
import oracle.spatial.rdf.server.parser.sparql.ASTComplexPathMod;
import oracle.spatial.rdf.server.parser.sparql.ASTConstructQuery;
import oracle.spatial.rdf.server.parser.sparql.ASTGroupGraphPattern;
import oracle.spatial.rdf.server.parser.sparql.ASTSelectQuery;
import oracle.spatial.rdf.server.parser.sparql.ASTServiceGraphPattern;
import oracle.spatial.rdf.server.parser.sparql.ASTSimplePathMod;
import oracle.spatial.rdf.server.parser.sparql.ASTTopLevelQueryNode;
import oracle.spatial.rdf.server.parser.sparql.ASTTripleAtom;
import oracle.spatial.rdf.server.parser.sparql.Node;
import oracle.spatial.rdf.server.parser.sparql.ParseException;
import oracle.spatial.rdf.server.parser.sparql.SimpleNode;

/**
 * Every method is static and works through the SQLGenContext passed to it; the only state shared
 * between calls is the isMigrated cache.
 */
public final class SPARQLEngine {
  /**
   * Caches the answer of getIsMigrated as YES or NO, with null meaning the database has not been
   * asked yet. Because the field is static, one answer serves every later connection and context
   * that uses this class.
   */
  private static String isMigrated;

  /**
   * Format string for the error raised when a SERVICE endpoint names a model through one of the
   * local model prefixes while context.overloadedServiceEnabled is false; %s receives the
   * upper-cased model name taken from the endpoint.
   */
  private static final String OVERLOADED_SERVICE_DISABLED_ERROR = "Overloaded SERVICE is disabled: illegal reference to model %s";
  /**
   * Matches column names that begin with S_; getMvpTableScore gives a table with such a column the
   * 0x02 score bit.
   */
  private static final Pattern SUBJECT_VALUE_PATTERN = Pattern.compile("^S_.*$");
  /**
   * Column name that getMvpTableScore scores like a PID column, giving the table the 0x01 bit.
   */
  private static final String SUBJECT = "START_NODE_ID";

  protected static void prepareSTreeForTrans(SPARQLTreeNode root,
      SQLGenContext context, Set<String> lexVars)
      throws TypeException, RDFException {

    // Entry for a top-level tree: the in-scope and definitely-bound variable sets start empty, so
    // nothing is treated as bound from outside the tree.
    prepareSTreeForTrans(root, context, new HashSet<String>(),
        new HashSet<String>(), lexVars);
  }

  /**
   * Runs the tree optimizers and then annotates the tree through a fixed series of calls on its
   * root. The annotation steps work on whatever tree the last optimizer returned, and the caller's
   * scope sets are handed straight to the root.
   */
  protected static void prepareSTreeForTrans(SPARQLTreeNode root,
      SQLGenContext context, Set<String> inScopeVars,
      Set<String> defBoundVars, Set<String> lexVars)
      throws TypeException, RDFException {

    // Debug dump of the tree as built, before any tree optimizer runs; it is switched on by the
    // lowercase __dmpsparqltree__ marker in the option string.
    if (context.dmpSTree) {
      QueryUtils
          .log("%%%%%%%%%% Original Bottom-up SPARQL Tree %%%%%%%%%%%%%%%%%%%");
      QueryUtils.log(root.toString(""));
      QueryUtils
          .log("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
    }

    // Tree optimizers run in list order, each receiving the tree the previous one returned.
    List<SPARQLTreeOptimizer> optList = new ArrayList<SPARQLTreeOptimizer>();

    // The empty-tree optimizer runs unless DISABLE_EMPTY_STREE_OPT cleared optEmptySparqlTree in
    // setQueryOptions.
    if (context.optEmptySparqlTree) {
      optList.add(new EmptySPARQLTreeOptimizer());
    }

    // BGP merging is only applied outside of graph, table and default contexts
    if ((context.optStreeMerge || context.spmStreeMerge && QueryUtils.isSvpOrPcnPossible(context)) &&
        !context.isRdfVWModel &&
        ((context.contextFlags & 8) == 0) &&
        ((context.contextFlags & 4) == 0) &&
        (context.ngJoinFlags & 1) > 0 &&
        ((context.contextFlags & 1) == 0)) {
      // Merging needs optStreeMerge (set by STREE_MERGE_OPT=T), or the SPM merge flag together
      // with a possible SVP or PCN use. It is then refused for RDF view models and when
      // contextFlags has bit 8 (IM virtual columns or materialized views), bit 4 (set by
      // GRAPH_MATCH_UNNAMED=T) or bit 1. It also needs ngJoinFlags bit 1, which setQueryOptions
      // sets whenever NG_COALESCE=T is absent.
      optList.add(new BgpMergeSPARQLTreeOptimizer(context));
    }

    for (SPARQLTreeOptimizer tOpt : optList) {
      root = tOpt.optimizeTree(root);
    }

    // Filters are checked before any annotation, so an invalid filter stops the translation before
    // the tree is changed further. This reads context.funcTypeMap, which translateSPARQL fills
    // through populateFuncTypeMap before the tree is built.
    validateFilterExpressions(root, context.funcTypeMap);
    root.setPushedBGPs();
    root.pushJoinVarsForHint();

    // Lexical variables from the caller are added before setLexVars and propagateLexVars run, so
    // they take part in the propagation that follows.
    root.addLexVars(lexVars);
    root.setLexVars();

    // The scope sets come from the caller; the three-argument form passes empty ones. The lexical
    // in-scope set always starts empty here, whatever the caller passes.
    root.setInScopeVars(inScopeVars);
    root.setInScopeLexVars(new HashSet<String>());
    root.setDefBoundVars(defBoundVars);

    root.propagateLexVars();
    // Filter setup comes after the scope, bound and lexical sets are placed on the root; moving it
    // above those calls would run it before that information is on the tree.
    root.initFilters();
    root.allocateFilters();
    root.popSPMAuxTabsInfo();
    root.setProjections();
    // When the pushed BGPs fail verification, the variable lists derived from them are reset
    // rather than kept.
    if (!root.verifyPushedBGPs())
      root.resetVarLists();

    // Selectivity is computed last, on the final shape of the tree; the global pass starts from 0
    // at the root.
    root.setLocalSelectivity();
    root.setGlobalSelectivity(0);

    if (context.dmpSTree) {
      QueryUtils
          .log("%%%%%%%%% Final Bottom-up SPARQL Tree %%%%%%%%%%%%%%%%%%%%%%%");
      QueryUtils.log(root.toString(""));
      QueryUtils
          .log("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
    }
  }

  /**
   * Visits every node in preorder with an explicit stack, so a deep tree does not deepen the Java
   * call stack. Children are pushed last-first and so popped left to right; every filter of every
   * node is validated against funcTypeMap, and the first failure propagates out of the method.
   */
  protected static void validateFilterExpressions(SPARQLTreeNode root,
      Map<String, String> funcTypeMap) throws RDFException, TypeException {
    Stack<SPARQLTreeNode> stack = new Stack<SPARQLTreeNode>();
    stack.push(root);
    while (!stack.empty()) {
      SPARQLTreeNode node = stack.pop();
      for (Filter filter : node.getAllFilters()) {
        filter.validateFilter(funcTypeMap);
      }
      for (int chnd = node.getNumChildren() - 1; chnd >= 0; chnd--) {
        stack.push(node.getChild(chnd));
      }
    }
  }

  /**
   * Rewrites the AST through the optimizer chain and converts the result into a SPARQLTreeNode
   * tree. List order matters because each optimizer sees the previous one's output; the optional
   * ones are switched by context flags that setQueryOptions sets from the option string.
   */
  protected static SPARQLTreeNode buildSPARQLTree(Node astRoot,
      SQLGenContext context, ASTTripleAtom activeGraph, Set<String> inScopeVars,
      Set<String> defBoundVars,
      String sparqlQueryText, boolean isCachable)
      throws RDFException {

    // Dumps the AST before rewriting when the lowercase __dmpsparqlast__ marker was in the option
    // string.
    if (context.dmpAST) {
      QueryUtils.log("%%%%%%%%%%%%% Original AST %%%%%%%%%%%%%%%%%%%%%%%%%\n");
      ((SimpleNode) astRoot).dump("");
      QueryUtils.log("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
    }

    // Every optimizer is created here, but only those added to optList below run.
    // DescribeRewriteOptimizer takes the DESCRIBE named-graph option, and FilterScopeOptimizer
    // takes the caller's scope sets and the context.
    CntDistStarRewriteOptimizer cntDistStar = new CntDistStarRewriteOptimizer();
    DistGroupConcatRewriteOptimizer distGroupConcat = new DistGroupConcatRewriteOptimizer();
    OrderByExprRewriteOptimizer orderByExpr = new OrderByExprRewriteOptimizer();
    CollectionExpandOptimizer collectionExpand = new CollectionExpandOptimizer();
    BNPropListExpandOptimizer bnPropListExpand = new BNPropListExpandOptimizer();
    BlankNodesRewriteOptimizer blankNodesRewrite = new BlankNodesRewriteOptimizer();
    FilterConjunctionRewriteOptimizer filterConjRewrite = new FilterConjunctionRewriteOptimizer();
    GroupByAliasRewriteOptimizer groupByAliasRewrite = new GroupByAliasRewriteOptimizer();
    AggExprRewriteOptimizer aggExprRewrite = new AggExprRewriteOptimizer();
    BindVarRewriteOptimizer bindVarRewrite = new BindVarRewriteOptimizer();
    BindRewriteOptimizer bindRewrite = new BindRewriteOptimizer();
    ConstObjPPRewriteOptimizer constObjPPRewrite = new ConstObjPPRewriteOptimizer();
    PropertyPathZeroRewriteOptimizer propertyPathZeroRewrite = new PropertyPathZeroRewriteOptimizer();
    TurtleExpandOptimizer turtleExpand = new TurtleExpandOptimizer();
    PropertyPathSequenceRewriteOptimizer propertyPathSequenceRewrite = new PropertyPathSequenceRewriteOptimizer();
    PropertyPathAlternateRewriteOptimizer propertyPathAlternateRewrite = new PropertyPathAlternateRewriteOptimizer();
    PropertyPathInverseRewriteOptimizer propertyPathInverseRewrite = new PropertyPathInverseRewriteOptimizer();
    EFilterRewriteOptimizer eFilterRewrite = new EFilterRewriteOptimizer();
    DescribeRewriteOptimizer describeRewrite = new DescribeRewriteOptimizer(context.describeIncludeNG);
    ConstructExpandOptimizer constructExpand = new ConstructExpandOptimizer();
    BindingsRewriteOptimizer bindingsRewrite = new BindingsRewriteOptimizer();
    ValuesRewriteOptimizer valuesRewrite = new ValuesRewriteOptimizer();
    FilterScopeOptimizer filterScope = new FilterScopeOptimizer(inScopeVars, defBoundVars, context);
    ConstBindRewriteOptimizer constBindRewrite = new ConstBindRewriteOptimizer();
    GeoSparqlDistanceFilterOptimizer geoSparqlDistanceFilter = new GeoSparqlDistanceFilterOptimizer();
    SimpleDisjunctionRewriteOptimizer simpleDisjunctionRewrite = new SimpleDisjunctionRewriteOptimizer();
    GGPReduceOptimizer ggpReduce = new GGPReduceOptimizer();

    List<SparqlQueryOptimizer> optList = new ArrayList<SparqlQueryOptimizer>();
    optList.add(cntDistStar);

    // The distinct GROUP_CONCAT rewrite runs by default only when the database is not
    // 19c-compatible. FORCE_DIST_GC_REWRITE=T adds it regardless, and DISABLE_DIST_GC_REWRITE=T
    // removes it unless forced. Example: a 19c-compatible database with neither option gives false
    // || false, so it is skipped.
    if ((!context.disableDistGCOpt && !context.dbVersion.isCompatible(OracleDatabaseVersion.V_19c)) || (context.forceDistGCOpt)) {
      optList.add(distGroupConcat);
    }

    optList.add(orderByExpr);
    optList.add(collectionExpand);
    optList.add(bnPropListExpand);
    optList.add(blankNodesRewrite);

    if (!context.disableFilterConjOpt) {
      optList.add(filterConjRewrite);
    }

    optList.add(groupByAliasRewrite);
    optList.add(aggExprRewrite);

    // The bind-variable rewrite runs only when USE_BIND_VAR=T, =JDBC or =PLSQL set useBindVars.
    if (context.useBindVars) {
      optList.add(bindVarRewrite);
    }

    optList.add(bindRewrite);
    optList.add(turtleExpand);

    // setQueryOptions only ever clears the disable flags of the constant-object and zero-length
    // path rewrites, through COBJ_PP_OPT=T and ZERO_PP_OPT=T, and only ever sets those of the
    // sequence, alternative and inverse rewrites, through their DISABLE options.
    if (!context.disableCObjPPOpt) {
      optList.add(constObjPPRewrite);
    }

    if (!context.disableZeroPPOpt) {
      optList.add(propertyPathZeroRewrite);
    }

    if (!context.disableSeqPPOpt) {
      optList.add(propertyPathSequenceRewrite);
    }

    if (!context.disableAltPPOpt) {
      optList.add(propertyPathAlternateRewrite);
    }

    if (!context.disableInvPPOpt) {
      optList.add(propertyPathInverseRewrite);
    }

    optList.add(eFilterRewrite);

    optList.add(describeRewrite);
    optList.add(constructExpand);
    optList.add(bindingsRewrite);

    // The VALUES rewrite is added only after OPT_INLINE_DATA=F has cleared valuesClauseOpt, so the
    // flag and this optimizer work inversely: turning the inline-data option off turns this
    // rewrite on.
    if( !context.valuesClauseOpt ) {
      optList.add(valuesRewrite);
    }

    // Filter scoping is placed after the pattern-expanding rewrites above, so it works on their
    // output.
    optList.add(filterScope);

    if (!context.disableCBindOpt){
      optList.add(constBindRewrite);
    }

    if (!context.disableDistanceOpt) {
      optList.add(geoSparqlDistanceFilter);
    }

    if( !context.disableOrToInOpt ) {
      optList.add(simpleDisjunctionRewrite);
    }

    // The group-pattern reducer is added last, so it sees the output of every other rewrite.
    optList.add(ggpReduce);

    try {
      astRoot = optimizeAST(astRoot, optList, context);
    } catch (ParseException e) {
      // A ParseException from any rewrite is rethrown as RDFException carrying only its message.
      throw new RDFException(e.getMessage());
    }

    if (context.dmpAST) {
      QueryUtils
          .log("%%%%%%%%%%%%% Optimized AST %%%%%%%%%%%%%%%%%%%%%%%%%\n");
      ((SimpleNode) astRoot).dump("");
      QueryUtils
          .log("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
    }

    // The recursive build starts with no parent, the context's shared id counter, no new-branch
    // request, no BGP suppression and graph masking allowed. The counter is an array so every
    // recursive call advances the same value.
    SPARQLTreeNode root = buildSPARQLTree(null, context.bgpIdCtr, astRoot, context,
        false, false, activeGraph, false, sparqlQueryText, isCachable);

    return root;
  }

  /**
   * Dispatches on the parser node id, creating tree nodes and attaching them under sNode. id[0] is
   * the running node id: each created node takes the current value and then increments it, so ids
   * follow creation order. The return value is the node made for astNode, or sNode for cases that
   * only add content to an existing node, or whatever a single wrapped child produces.
   */
  protected static SPARQLTreeNode buildSPARQLTree(SPARQLTreeNode sNode,
      int[] id, Node astNode, SQLGenContext context,
      boolean curOrBranch, boolean suppressBGPNode, ASTTripleAtom activeGraph, boolean noGraphMask,
      String sparqlQueryText, boolean isCachable)
      throws RDFException {

    switch (((SimpleNode) astNode).id) {
      // Creates a CurlyBraceSPARQLTreeNode that is not linked to sNode and builds every child
      // beneath it with the same flags; the new node is returned.
      case 2: {
        SPARQLTreeNode root = new CurlyBraceSPARQLTreeNode(0, context, id[0]);

        if( activeGraph != null ) {
          root.setIsGraphQuery(true);
          root.setActiveGraph(activeGraph);
        }
        ++id[0];

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          buildSPARQLTree(root, id, childNode, context,
              curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // full query: descend to the SELECT, ASK or CONSTRUCT query
      case 5: {
        // Returns the tree of the first SELECT, ASK or CONSTRUCT child found, built as a new root
        // with no parent; other children are passed over. The error text names SELECT even though
        // none of the three was found.
        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          SimpleNode grandChild = (SimpleNode) astNode.jjtGetChild(chnd);
          if (grandChild.id == 7 ||
              grandChild.id == 12
              || grandChild.id == 10) {
            return buildSPARQLTree(null, id, grandChild, context,
                curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
          }
        }
        throw new RDFException("Syntax Tree Error: SELECT QUERY not found under FULL SPARQL QUERY");
      }

      // SELECT query
      case 7: {
        // The SELECT node takes its projection, dataset and solution modifiers from the AST node
        // through the constructor, and takes its bind ids right after.
        ASTSelectQuery aQuery = (ASTSelectQuery) astNode;

        SPARQLTreeNode root = new SelectSPARQLTreeNode(
            0, context, id[0], aQuery.selDesc,
            aQuery.sourceDesc, aQuery.solnMod, context.rdfTermsOnly, context.plusRDFTerms);

        root.setBindIds(aQuery.getBindVars());

        if (sNode != null) {
          root.setParent(sNode);
          sNode.addChild(root);
        }

        boolean localNoGraphMask = noGraphMask;
        if( activeGraph != null ) {
          root.setIsGraphQuery(true); // don't unmask
          // A nested SELECT under GRAPH with a variable graph term (type 0, the form extractValues
          // treats as a variable) gets a masked variable in its place and is marked to unmask
          // later. Masking happens once per chain: localNoGraphMask becomes true and is passed
          // down, so deeper subqueries keep the masked name. The top SELECT, a mask from an outer
          // query, or the AST's own noGraphMask prevents it.
          if (!aQuery.selDesc.getIsTopSelect() &&
              activeGraph.type == 0 &&
              !localNoGraphMask &&
              !aQuery.noGraphMask) {

            activeGraph = QueryUtils.maskVar(activeGraph.name);
            root.markForUnmask(); // when time comes to unmask

            localNoGraphMask = true;
          }

          root.setActiveGraph(activeGraph);
        }

        ++id[0];
        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          SimpleNode childNode = (SimpleNode) astNode.jjtGetChild(chnd);

          // Only group graph pattern children (id 48) are built into the tree here; every other
          // child is skipped.
          if ( childNode.id != 48 )
            continue;

          buildSPARQLTree(root, id, childNode, context,
              curOrBranch, suppressBGPNode, activeGraph, localNoGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // CONSTRUCT query
      case 10: {
        // Unlike SELECT, the CONSTRUCT node is not linked to sNode and every child is descended,
        // including the template child; the template case casts the node it receives to
        // TemplateSPARQLTreeNode.
        ASTConstructQuery constructQuery = (ASTConstructQuery)   astNode;
        SPARQLTreeNode root = new ConstructSPARQLTreeNode(
            0,
            context, id[0], context.rdfTermsOnly, context.plusRDFTerms, sparqlQueryText);

        root.setBindIds(constructQuery.getBindVars());
        ++id[0];

        if( activeGraph != null ) {
          root.setIsGraphQuery(true); // don't create graph wrapper
          root.setActiveGraph(activeGraph);
        }

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          SimpleNode childNode = (SimpleNode) astNode.jjtGetChild(chnd);
          buildSPARQLTree(root, id, childNode, context, curOrBranch,
              suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // ASK query
      case 12: {
        // Like SELECT, ASK descends only group graph pattern children, but the node is not linked
        // to sNode and no graph masking is applied.
        ASTAskQuery askQuery = (ASTAskQuery)   astNode;
        SPARQLTreeNode root  = new AskSPARQLTreeNode(0,
            context, id[0], context.rdfTermsOnly, context.plusRDFTerms, askQuery.getselDesc());

        root.setBindIds(askQuery.getBindVars());

        if( activeGraph != null ) {
          root.setIsGraphQuery(true); // don't create graph wrapper
          root.setActiveGraph(activeGraph);
        }
        ++id[0];

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          SimpleNode childNode = (SimpleNode) astNode.jjtGetChild(chnd);
          if ( childNode.id != 48 )
            continue;
          buildSPARQLTree(root, id, childNode, context,
              curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // inline data (VALUES)
      case 24: {
        // Any VALUES block turns order column projection off on the context, so the setting holds
        // for the rest of the translation using that context.
        context.projectOrderCols = false;

        List<String> varList = new ArrayList<String>();
        // One-element holder through which extractValues hands back the row array it allocates.
        Node[][][] values = new Node[1][][];

        SimpleNode childNode = (SimpleNode) astNode.jjtGetChild(0);
        if( childNode.id != 25 )
          throw new RDFException("Unexpected node type found under " +
              "JJTInlineData");

        extractValues(childNode, varList, values);

        // The node kind comes from the first matching rule: FORCE_UNION_ALL_VALUES=T gives the
        // plain VALUES node; FORCE_JSON_TABLE_VALUES=T gives the JSON_TABLE node; a cleared
        // jsonTableValuesEnabled (DISABLE_JSON_TABLE_VALUES) or already resolved data-block ids
        // give the plain node; otherwise JSON_TABLE is used. Example: with both force options
        // present, the plain node wins.
        boolean useTemp = false;
        if( context.forceUnionAllValues ) {
          useTemp = false;
        }
        else if( context.forceJsonTableValues ) {
          useTemp = true;
        }
        else if( !context.jsonTableValuesEnabled ) {
          useTemp = false;
        }
        else if( context.dataBlockIdsResolved ) {
          useTemp  = false; // JSON_TABLE not neccessary
        }
        else {
          useTemp = true;
        }

        SPARQLTreeNode node;
        if( useTemp ) {
          node = new JsonTableValuesSPARQLTreeNode(0,
              context, id[0], varList, values[0]);
        }
        else {
          node = new ValuesSPARQLTreeNode(0, context, id[0], varList, values[0]);
        }
        ++id[0];

        //-----------------------------------------------------------------------
        // Add to the tree ...
        //-----------------------------------------------------------------------
        if (sNode != null) {
          node.setParent(sNode);
          sNode.addChild(node);
        }

        return node;
      }

      // CONSTRUCT template
      case 46:  {
        // A template must have the graph term atom first and exactly one more child. A lone graph
        // atom means an empty template and gets its own message before the general count check.
        if (astNode.jjtGetNumChildren() == 1)
          throw new RDFException("An empty CONSTRUCT template is not allowed");

        if (astNode.jjtGetNumChildren() != 2)
          throw new RDFException("Syntax Tree Error: unexpected number of children under " +
              astNode.toString());

        if (((SimpleNode) astNode.jjtGetChild(0)).id != 73)
          throw new RDFException("Syntax Tree Error: Expecting TripleAtom under " +
              astNode.toString());

        ASTTripleAtom activeGraphNew = (ASTTripleAtom) astNode.jjtGetChild(0);

        // The cast requires sNode to be a TemplateSPARQLTreeNode; triples built below go into the
        // BGP opened here and closed after the loop.
        TemplateSPARQLTreeNode tNode = (TemplateSPARQLTreeNode) sNode;

        tNode.openBGP();
        tNode.setActiveGraph(activeGraphNew);

        for (int chnd = 1; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          // Template children are built with no new-branch request and suppressBGPNode true, so
          // nested group patterns add to this template node instead of creating BGP nodes; graph
          // masking is allowed again inside.
          buildSPARQLTree(tNode, id, childNode, context,
              false, true, activeGraphNew, false, sparqlQueryText, isCachable);
        }

        tNode.closeBGP();

        return sNode;
      }

      // triples block
      case 47: {
        // When the enclosing group asked for a new branch, a fresh BGP node is created under sNode
        // and becomes the target for this triples block and its chained successors. curOrBranch is
        // then cleared so the rest of the chain stays in the same node.
        if (curOrBranch) {
          SPARQLTreeNode bgpNode = new SimpleSPARQLTreeNode(0, context, id[0], isCachable);
          if (sNode != null) {
            bgpNode.setParent(sNode);
            sNode.addChild(bgpNode);
          }

          if( activeGraph != null ) {
            bgpNode.setIsGraphQuery(true); // don't create graph wrapper
            bgpNode.setActiveGraph(activeGraph);
          }
          ++id[0];

          sNode = bgpNode;
          curOrBranch = false;
          sNode.addUserHint(QueryUtils.extractHint0Contents(context.defaultBGPHint));
        }

        // A triples block holds subject, predicate and object, plus an optional fourth child with
        // the next block of the chain.
        if (astNode.jjtGetNumChildren() != 3 && astNode.jjtGetNumChildren() != 4)
          throw new RDFException("Syntax Tree Error: unexpected number of children under TriplesBlock");

        SimpleNode pNode = (SimpleNode) astNode.jjtGetChild(1);
        int predId = pNode.id;

        // predicate is a property path expression
        if (predId == 65 ||
            predId == 66 ||
            predId == 67 ||
            predId == 68 ||
            predId == 71 ||
            predId == 72) {

          // A path predicate is converted into a PPNode tree; an EFILTER anywhere inside the path
          // is refused before conversion starts.
          if (OptimizerUtils.containsNodeType(astNode.jjtGetChild(1), 57)) {
            throw new RDFException(
                "EFILTER clauses are not supported inside property path expressions");
          }

          // Conversion starts with no parent and forward direction 0; any converted path marks the
          // context as a property-path query.
          PPNode pNewNode = extractPPTree(null, astNode.jjtGetChild(1), 0);

          if( pNewNode != null)
            context.ppQuery = true;

          if(((SimpleNode) astNode.jjtGetChild(0)).id != 73 ||
              ((SimpleNode) astNode.jjtGetChild(2)).id != 73)
            throw new RDFException("Syntax Tree Error: unexpected child type under TriplesBlock");

          // The path tree records the single subject atom as its start node and the single object
          // atom as its end node, in addition to the triples block built from them.
          pNewNode.setStartNodes(Collections.singleton((ASTTripleAtom) astNode.jjtGetChild(0)));
          pNewNode.setEndNodes(Collections.singleton((ASTTripleAtom) astNode.jjtGetChild(2)));

          sNode.addTriplesBlock(new SimpleSPARQLTriplesBlock(
              (ASTTripleAtom) astNode.jjtGetChild(0), pNewNode,
              (ASTTripleAtom) astNode.jjtGetChild(2)));
        }
        else {
          // Without a path, all three children must be triple atoms (id 73), which is checked
          // before the block is added.
          for (int chnd = 0; chnd < 3; chnd++) {
            if(((SimpleNode) astNode.jjtGetChild(chnd)).id != 73)
              throw new RDFException("Syntax Tree Error: unexpected child type under TriplesBlock");
          }
          sNode.addTriplesBlock(new SimpleSPARQLTriplesBlock(
                  (ASTTripleAtom) astNode.jjtGetChild(0), (ASTTripleAtom) astNode.jjtGetChild(1),
                  (ASTTripleAtom) astNode.jjtGetChild(2)));
        }

        // The chained next block is built into the same sNode with curOrBranch as left above, so a
        // whole chain lands in one BGP node.
        if( astNode.jjtGetNumChildren() == 4 )
          buildSPARQLTree(sNode, id, astNode.jjtGetChild(3), context,
              curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);

        return sNode;
      }

      // group graph pattern
      case 48: {

        // A new BGP node is created unless a parent exists and suppression was requested; in that
        // case the group's content goes straight into the parent, and no id is consumed.
        SPARQLTreeNode root = sNode;

        if (sNode == null || !suppressBGPNode) {
          root = new SimpleSPARQLTreeNode(0, context, id[0], isCachable);
          if (sNode != null) {
            root.setParent(sNode);
            sNode.addChild(root);
          }

          if( activeGraph != null ) {
            root.setIsGraphQuery(true); // don't create graph wrapper
            root.setActiveGraph(activeGraph);
          }
          ++id[0];
        }

        boolean seenTriples         = false; // have seen a triples block
        boolean seenNonFilterGroup  = false; // have seen a child pattern that is not a lone filter

        ASTGroupGraphPattern ggpAstNode = (ASTGroupGraphPattern) astNode;

        root.addUserHint(QueryUtils.extractHint0Contents(context.defaultBGPHint));

        // only the outermost group graph pattern takes the query-level hints
        Node grandParent = astNode.jjtGetParent();
        // A group is the leader only when no AST ancestor is itself a group graph pattern, so the
        // query-level options are added as a hint once, to the outermost group.
        boolean isLeader = true;
        while (grandParent != null) {
          if(((SimpleNode) grandParent).id == 48) {
            isLeader = false;
            break;
          }
          grandParent = grandParent.jjtGetParent();
        }

        String querySettings = null;
        if( context.queryOptions != null )
          querySettings = context.queryOptions;

        if(isLeader &&
           querySettings != null ) {
          String options = QueryUtils.extractHint0Contents(querySettings);
          if( options != null )
            root.addUserHint(options);
        }

        // Hints go on in a fixed order: the default BGP hint, then the query options for the
        // leader, then the group's own comment. Null results of extractHint0Contents are skipped
        // for the last two, while the default hint is added without that check.
        if( ggpAstNode.comment.length() > 0 ) {
          String options = QueryUtils.extractHint0Contents(ggpAstNode.comment);
          if( options != null )
            root.addUserHint(options);
        }

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          // A child's new-branch flag comes from the children before it: a triples block opens a
          // new BGP node only after both an earlier triples block and a group pattern that is not
          // a lone FILTER. Example: triples, then an id 49 child holding more than one FILTER,
          // then triples; the first two see false, the third sees true and opens a new node. An id
          // 49 child holding only one FILTER (id 56) does not count.
          buildSPARQLTree(root, id, childNode,
              context, seenTriples && seenNonFilterGroup, false,
              activeGraph, noGraphMask, sparqlQueryText, isCachable);
          if (((SimpleNode) astNode.jjtGetChild(chnd)).id == 47) {
            seenTriples = true;
          }
          else if (((SimpleNode) astNode.jjtGetChild(chnd)).id == 49 &&
              (astNode.jjtGetChild(chnd).jjtGetNumChildren() != 1 ||
              ((SimpleNode) astNode.jjtGetChild(chnd).jjtGetChild(0)).id != 56)) {
            seenNonFilterGroup = true;
          }
        }

        return root;
      }

      // Ids 50 and 54 both create a SimpleSPARQLTreeNode, of type 1 for 50 and type 2 for 54.
      // Children are built with suppressBGPNode true, so a group pattern directly inside adds to
      // this node instead of nesting another BGP node.
      case 50:
      case 54: {
        int type = 1;
        if ( ((SimpleNode) astNode).id == 54 )
          type = 2;

        SPARQLTreeNode root = new SimpleSPARQLTreeNode(type, context,
            id[0], isCachable);

        if (sNode != null) {
          root.setParent(sNode);
          sNode.addChild(root);
        }

        if( activeGraph != null ) {
          root.setIsGraphQuery(true); // don't create graph wrapper
          root.setActiveGraph(activeGraph);
        }

        root.addUserHint(QueryUtils.extractHint0Contents(context.defaultBGPHint));

        ++id[0];

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          buildSPARQLTree(root, id, childNode, context,
              curOrBranch, true, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // GRAPH pattern
      case 51: {
        // A GRAPH node has exactly two children: the graph term atom, then the pattern.
        if (astNode.jjtGetNumChildren() != 2)
          throw new RDFException("Syntax Tree Error: unexpected number of children under " +
              astNode.toString());

        if (((SimpleNode) astNode.jjtGetChild(0)).id != 73)
          throw new RDFException("Syntax Tree Error: Expecting TripleAtom under " +
              astNode.toString());

        ASTTripleAtom activeGraphNew = (ASTTripleAtom) astNode.jjtGetChild(0);

        // The new node is always a graph query on the new graph term; children from index 1 are
        // built with that graph, suppression on and graph masking allowed again.
        SPARQLTreeNode root = new SimpleSPARQLTreeNode(0, context, id[0], isCachable);
        root.setIsGraphQuery(true);
        root.setActiveGraph(activeGraphNew);

        if (sNode != null) {
          root.setParent(sNode);
          sNode.addChild(root);
        }

        ++id[0];

        SimpleSPARQLTreeNode graphNode = (SimpleSPARQLTreeNode) root;
        for (int chnd = 1; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          buildSPARQLTree(graphNode, id, childNode, context,
              curOrBranch, true, activeGraphNew, false, sparqlQueryText, isCachable);
        }

        // Returns the parent rather than the GRAPH node, so a caller wanting the new node must
        // look among sNode's children.
        return sNode;
      }

      // SERVICE pattern
      case 52: {
        // SERVICE has two children; only the second, the pattern, is built into the tree, while
        // the endpoint is read through the AST node.
        if (astNode.jjtGetNumChildren() != 2)
          throw new RDFException(
              "Syntax Tree Error: unexpected number of children under " +
                  astNode.toString());

        SPARQLTreeNode root = null;
        String endpoint = "";

        try {
          endpoint = ((ASTServiceGraphPattern) astNode).getEndpoint();
        }
        catch (ParseException e) {
          throw new RDFException(e.getMessage());
        }

        boolean overloadedService = false;
        boolean semv = false;
        boolean rdbmodel = false;
        String overloadedModelName = "";

        // Endpoints under the three model prefixes are served locally against a named model, a
        // virtual model or an RDB model rather than a remote endpoint. The rest of the IRI,
        // upper-cased, is the model name. Example: the virtual-model prefix followed by vm1 gives
        // semv true and the name VM1.
        if( endpoint.startsWith("http://xmlns.oracle.com/models/") ) {
          overloadedService = true;
          overloadedModelName = endpoint.substring("http://xmlns.oracle.com/models/".length()).toUpperCase();
        }
        else if( endpoint.startsWith("http://xmlns.oracle.com/virtual_models/") ) {
          overloadedService = true;
          semv = true;
          overloadedModelName = endpoint.substring("http://xmlns.oracle.com/virtual_models/".length()).toUpperCase();
        }
        else if( endpoint.startsWith("http://xmlns.oracle.com/rdb_models/") ) {
          overloadedService = true;
          rdbmodel = true;
          overloadedModelName = endpoint.substring("http://xmlns.oracle.com/rdb_models/".length()).toUpperCase();
        }

        if( overloadedService ) {
          if (!context.overloadedServiceEnabled)
            throw new RDFException(String.format(OVERLOADED_SERVICE_DISABLED_ERROR, overloadedModelName));

          // The model name is spliced into object names and regular-expression replacements below;
          // this check limits it to letters, digits and underscores, so an empty name is rejected
          // as well.
          if (!Pattern.matches("\\w+", overloadedModelName))
            throw new RDFException("Invalid model name in SERVICE endpoint: " + endpoint);

          // The UNION test looks at the default graph SQL built by setTripleRowSources, which
          // joins sources with UNION ALL whenever several models, or a model and an index, are in
          // use.
          if (context.vmViewName == null && context.defaultGraph.contains("UNION"))
            throw new RDFException("Overloaded service is not allowed with multiple models nor with entailments");

          context.projectOrderCols = false;

          SQLGenContext localContext = null;
          try {
            // The service works on a clone so that models, graph SQL and view fields can be
            // redirected for its subtree without changing the outer context; SVP data is cleared
            // so property-table data derived for the outer model is not carried in.
            localContext = (SQLGenContext) context.clone();
            clearSpmInfo(localContext);
            localContext.models = new String[] { overloadedModelName };
            localContext.isRdfVWModel = rdbmodel;

            // Pattern.quote makes the prefix literal in the regex, and the replacement swaps any
            // RDFM model table name after the prefix for the service's model. Example: with prefix
            // P_ and graph SQL reading P_RDFM_M1, a service naming M2 yields P_RDFM_M2. When the
            // outer context has a virtual model, the SEMV or SEMU view names are matched instead,
            // and they too become RDFM names.
            String blankPrefix  = Pattern.quote(context.clnPfxForRdfObjName);
            String modelPattern = "(" + blankPrefix + ")(RDFM)_(\\w)+"; // any model
            String modelValue   = "$1RDFM_" + overloadedModelName;

            // When the outer context uses a virtual model, its default and named view SQL replace
            // the table SQL as the base of the substitution.
            if( localContext.vmViewName != null ) {
              localContext.defaultGraph = localContext.vmDefault;
              localContext.namedGraphs  = localContext.vmNamed;
              modelPattern = "(" + blankPrefix + ")(SEMV|SEMU)_(\\w)+";

            }
            // Both redirected strings are wrapped in parentheses.
            localContext.defaultGraph = "(" + localContext.defaultGraph.replaceAll(modelPattern, modelValue) + ")";
            localContext.namedGraphs  = "(" + localContext.namedGraphs.replaceAll(modelPattern, modelValue) + ")";

            //
            // override the VIEW information for this SERVICE
            // portion..
            //
            if( semv ) {
              // For a virtual-model service the redirected SQL becomes the view SQL, and its RDFM
              // names are then turned into SEMU or SEMV names. serviceSEMU picks which, and
              // ALLOW_DUP=T clears it in setQueryOptions, giving SEMV.
              localContext.vmDefault = localContext.defaultGraph;
              localContext.vmNamed   = localContext.namedGraphs;
              String vmPattern = "(" + blankPrefix + ")(RDFM)_(\\w)+";
              String vmValue;

              if (localContext.serviceSEMU) {
                localContext.vmViewName = localContext.clnPfxForRdfObjName + "SEMU_" + overloadedModelName;
                vmValue = "$1SEMU_" + overloadedModelName;
              }
              else {
                localContext.vmViewName = localContext.clnPfxForRdfObjName + "SEMV_" + overloadedModelName;
                vmValue = "$1SEMV_" + overloadedModelName;
              }

              localContext.vmDefault = localContext.vmDefault.replaceAll(vmPattern, vmValue);
              localContext.vmNamed = localContext.vmNamed.replaceAll(vmPattern, vmValue);
            }
            else {
              // A service on a plain or RDB model carries no view on the cloned context.
              localContext.vmViewName = null;
              localContext.vmDefault = null;
              localContext.vmNamed = null;
            }

            // bit 1: overloaded, bit 2: nested loop, bit 4: join overloaded
            int serviceFlags = 1;
            // The SERVICE comment can switch on the same behaviours as the query options
            // OVERLOADED_NL=T and JOIN_OVERLOADED=T. Bit 4 also turns top-down optimization off on
            // both the outer and the cloned context.
            String comment = ((ASTServiceGraphPattern) astNode).getComment().toUpperCase();

            if( localContext.overloadedNL ||
                comment.contains("OVERLOADED_NL=T") )
              serviceFlags |= 2;

            if( localContext.joinOverloaded ||
                comment.contains("JOIN_OVERLOADED=T") ) {
              serviceFlags |= 4;

              context.topDownOpt = false;
              localContext.topDownOpt = false;
            }

            // Without bit 2 the node is built normally from the pattern. With it, the node is
            // built from the pattern's SPARQL text, wrapped in a GRAPH clause when the service
            // sits inside GRAPH, so the active graph is kept in that text.
            if( (serviceFlags & 2) == 0 )
              root = new SimpleSPARQLTreeNode(0, localContext, id[0], isCachable);
            else {
              try {
                String childText = astNode.jjtGetChild(1).printSPARQLText();
                if( activeGraph != null ) {
                  childText = "{ GRAPH " + activeGraph.printSPARQLText() + childText + " }";
                }
                root = new SimpleSPARQLTreeNode(0, localContext,
                    id[0], childText, isCachable);
              } catch (ParseException e) {
                throw new RDFException(e.getMessage());
              }
            }

            // serviceFlags always has bit 1 set at this point; bits 2 and 4 depend on the options
            // above.
            root.setOverloadedServiceInfo(serviceFlags);

            if (sNode != null) {
              root.setParent(sNode);
              sNode.addChild(root);
            }

            if( activeGraph != null ) {
              root.setIsGraphQuery(true); // don't create graph wrapper
              root.setActiveGraph(activeGraph);
            }

            ++id[0];

            for (int chnd = 1; chnd < astNode.jjtGetNumChildren(); chnd++) {
              Node childNode = astNode.jjtGetChild(chnd);
              // The subtree is built with localContext, so every node under the service sees the
              // redirected models and graph SQL.
              buildSPARQLTree(root, id, childNode, localContext, curOrBranch, suppressBGPNode, activeGraph,
                  noGraphMask, sparqlQueryText, isCachable);
            }
          }
          catch(CloneNotSupportedException exc) {
            exc.printStackTrace();
          }
        }
        else {
          // A remote SERVICE is refused inside GRAPH.
          if (activeGraph != null)
            throw new RDFException("Syntax Tree Error: SERVICE should not be called inside of GRAPH clause");

          try {
            ((ASTServiceGraphPattern) astNode).validateGraphPattern();
            // The remote node keeps the endpoint, the pattern, the SILENT flag and the comment; a
            // ParseException from validateGraphPattern or the getters is rethrown as RDFException.
            root = new ServiceSPARQLTreeNode(0,
                context, id[0], endpoint,
                ((ASTServiceGraphPattern) astNode).getGraphPattern(),
                ((ASTServiceGraphPattern) astNode).getSilent(),
                ((ASTServiceGraphPattern) astNode).getComment());
          } catch (ParseException e) {
            throw new RDFException(e.getMessage());
          }

          if (sNode != null) {
            root.setParent(sNode);
            sNode.addChild(root);
          }

          ++id[0];

          for (int chnd = 1; chnd < astNode.jjtGetNumChildren(); chnd++) {
            Node childNode = astNode.jjtGetChild(chnd);
            buildSPARQLTree(root, id, childNode, context, curOrBranch,
                suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
          }
        }

        return root;
      }

      // UNION pattern
      case 55: {
        // Each UNION branch becomes a child of the union node, built with the same flags.
        SPARQLTreeNode root = new UnionSPARQLTreeNode(
            0, context, id[0]);

        if (sNode != null) {
          root.setParent(sNode);
          sNode.addChild(root);
        }

        if( activeGraph != null ) {
          root.setIsGraphQuery(true); // don't create graph wrapper
          root.setActiveGraph(activeGraph);
        }

        ++id[0];

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          buildSPARQLTree(root, id, childNode, context,
              curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }

        return root;
      }

      // FILTER
      case 56: {
        // Filters are attached to the current node rather than forming nodes of their own, and
        // each Filter records the active graph. sNode must be non-null here.
        List<Filter> filterList = extractFilters((SimpleNode) astNode, context, activeGraph);
        for (Filter filter : filterList) {
          sNode.addFilter(filter);
        }
        return sNode;
      }

      // Id 59 adds no node: its children are built straight into sNode with the same flags, and
      // sNode is returned.
      case 59: {
        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = astNode.jjtGetChild(chnd);
          buildSPARQLTree(sNode, id, childNode, context, curOrBranch,
              suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
        }
        return sNode;
      }

      default: {
        // Any other node kind must wrap exactly one child and is passed through to it; other child
        // counts are an error.
        if (astNode.jjtGetNumChildren() != 1) {
          throw new RDFException(
              "Syntax Tree Error: unexpected number of children under " +
                  astNode.toString());
        }
        return buildSPARQLTree(sNode, id, astNode.jjtGetChild(0), context,
            curOrBranch, suppressBGPNode, activeGraph, noGraphMask, sparqlQueryText, isCachable);
      }
    }
  }

  /**
   * Splits a data block's children into column names and rows. The leading run of variable atoms
   * (id 73, type 0) gives the upper-cased column names; the first other child marks where values
   * begin, and values are then cut into rows of numVar nodes.
   */
  private static void extractValues(SimpleNode dbValNode,
                                    List<String> varList,
                                    Node[][][] values) throws RDFException {
    boolean done      = false;
    int     valStart  = 0;

    // leading variable atoms name the columns, the remaining children are the values
    for (int cnode = 0; cnode < dbValNode.jjtGetNumChildren() && !done; cnode++) {
      Node     astNode = dbValNode.jjtGetChild(cnode);
      if( ((SimpleNode) astNode).id == 73 &&
          ((ASTTripleAtom) astNode).type == 0 ) {
        varList.add(((ASTTripleAtom) astNode).name.toUpperCase());
      }
      else {
        done = true;
        valStart = cnode;
      }
    }

    // valStart equals the number of variables. When the first child is already a value, or when
    // every child is a variable and valStart keeps its initial 0, numVar is 0 and values[0] is
    // left untouched.
    int numVar = valStart;
    if( numVar > 0 ) {
      // The total child count, variables included, must be a multiple of numVar; since the
      // variables themselves are numVar children, this means the values fill whole rows. Example:
      // 2 variables and 6 values give 8 children, 8 % 2 == 0, and 8 / 2 - 1 = 3 rows.
      if( (dbValNode.jjtGetNumChildren() % numVar) != 0 )
        throw new RDFException("Incorrect number of BINDINGS specified");
      values[0] = new Node[dbValNode.jjtGetNumChildren() / numVar - 1][];
      int      rCtr = 0;
      Node[]   row  = new Node[numVar];
      for (int cVal = valStart; cVal < dbValNode.jjtGetNumChildren(); cVal++) {
        // Because valStart equals numVar, cVal % numVar is the column: with numVar 2, cVal 2 and 3
        // fill columns 0 and 1 of the first row, and reaching cVal 3 stores the row and starts a
        // new one.
        row[cVal % numVar] = dbValNode.jjtGetChild(cVal);
        if( ((cVal + 1) % numVar) == 0 ) {
          values[0][rCtr] = row;
          row = new Node[numVar];
          rCtr++;
        }
      }
    }
  }

  /**
   * Builds a PPNode tree from a path expression, linking each new node under pNode when one is
   * given, and returns the node made for astNode. direction is 0 for forward and flips to 1 under
   * an inverse; it applies to the node built for that AST node, while children of alternative,
   * sequence, modifier and negated nodes are always built with 0.
   */
  protected static PPNode extractPPTree(PPNode pNode, Node astNode,
                                        int direction) throws RDFException {
    PPNode newPPNode = null;
    switch (((SimpleNode) astNode).id) {
      // alternative path
      case 65: {
        // Alternatives become children of one PPAltNode, in source order.
        newPPNode = new PPAltNode();
        newPPNode.setDirection(direction);

        if (pNode != null) {
          pNode.addChild(newPPNode);
          newPPNode.setParent(pNode);
        }

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = (Node) astNode.jjtGetChild(chnd);
          extractPPTree(newPPNode, childNode, 0);
        }
        return newPPNode;
      }

      // sequence path
      case 66: {
        // Sequence steps become children of one PPSeqNode, in source order.
        newPPNode = new PPSeqNode();
        newPPNode.setDirection(direction);

        if (pNode != null) {
          pNode.addChild(newPPNode);
          newPPNode.setParent(pNode);
        }

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = (Node) astNode.jjtGetChild(chnd);
          extractPPTree(newPPNode, childNode, 0);
        }
        return newPPNode;
      }

      // path element with modifier
      case 67:
        // A modified element holds the path and then its modifier; the modifier cases below fill
        // in the PPModNode made here rather than adding a node.
        if (astNode.jjtGetNumChildren() != 2) {
          throw new RDFException(
              "Syntax Tree Error: unexpected number of children under Path Elt");
        }

        newPPNode = new PPModNode();
        newPPNode.setDirection(direction);

        if (pNode != null) {
          pNode.addChild(newPPNode);
          newPPNode.setParent(pNode);
        }

        extractPPTree(newPPNode, (Node) astNode.jjtGetChild(0), 0);
        extractPPTree(newPPNode, (Node) astNode.jjtGetChild(1), 0);
        return newPPNode;

      // inverse path: flip the direction
      case 68:
      case 72:
        if (astNode.jjtGetNumChildren() != 1) {
          throw new RDFException(
              "Syntax Tree Error: unexpected number children under Inverse Path Elt");
        }

        // No node is made for the inverse itself: the child is built with the direction flipped by
        // (direction + 1) % 2, so 0 becomes 1 and a double inverse returns to 0.
        return extractPPTree(pNode, (Node) astNode.jjtGetChild(0), (direction + 1) % 2);

      // simple modifier: ?, * or +
      case 69: {
        // pNode must be the PPModNode from the modified-element case. The symbol ? maps to 0, * to
        // 1 and + to 2, and any other symbol is an error; simple modifiers pass false and -1, -1
        // for the exact flag and the occurrence bounds.
        PPModNode mPPNode = (PPModNode) pNode;
        ASTSimplePathMod mod = (ASTSimplePathMod) astNode;
        int modType;

        if (mod.name.equals("?")) {
          modType = 0;
        }
        else if (mod.name.equals("*")) {
          modType = 1;
        }
        else if (mod.name.equals("+")) {
          modType = 2;
        }
        else {
          throw new RDFException("Syntax Tree Error: unexpected property path modifier: " +
              mod.name);
        }

        mPPNode.setModDetails(modType, false, -1, -1);
        return mPPNode;
      }

      // custom quantifier
      case 70: {
        // A custom quantifier uses modifier type 3 with the exact flag and minimum and maximum
        // counts taken from the parsed modifier.
        PPModNode mPPNode = (PPModNode) pNode;
        ASTComplexPathMod mod = (ASTComplexPathMod) astNode;
        mPPNode.setModDetails(3, mod.exact,
            mod.minOcc, mod.maxOcc);
        return mPPNode;
      }

      // negated property set
      case 71: {
        // A negated property set holds its member IRIs as children of one PPNegatedNode.
        newPPNode = new PPNegatedNode();
        newPPNode.setDirection(direction);

        if (pNode != null) {
          pNode.addChild(newPPNode);
          newPPNode.setParent(pNode);
        }

        for (int chnd = 0; chnd < astNode.jjtGetNumChildren(); chnd++) {
          Node childNode = (Node) astNode.jjtGetChild(chnd);
          extractPPTree(newPPNode, childNode, 0);
        }
        return newPPNode;
      }

      // IRI
      case 73: {
        // An IRI is a leaf carrying its triple atom and the direction in force.
        newPPNode = new PPIRINode((ASTTripleAtom) astNode);
        newPPNode.setDirection(direction);
        if (pNode != null) {
          pNode.addChild(newPPNode);
          newPPNode.setParent(pNode);
        }
        return newPPNode;
      }

      // Any other node kind inside a path is rejected.
      default:
        throw new RDFException("Syntax Tree Error: unexpected node type encountered while processing property path");
    }
  }

  /**
   * Flattens a filter subtree into separate Filter objects. Nodes with id 79 or 56 are opened and
   * their children pushed in reverse, so the returned list keeps source order; every other node
   * becomes one Filter built with the context and active graph. Example: a 56 node whose only
   * child is a 79 node over conditions A and B yields [A, B].
   */
  protected static List<Filter> extractFilters(SimpleNode node, SQLGenContext context,
                                               ASTTripleAtom activeGraph) {
    List<Filter> filterList = new ArrayList<Filter>();
    Stack<SimpleNode> nodeStack = new Stack<SimpleNode>();
    nodeStack.push(node);
    SimpleNode currNode;

    while (!nodeStack.empty()) {
      currNode = nodeStack.pop();

      switch (currNode.id) {
        case 79:
        case 56:
          for (int i = currNode.jjtGetNumChildren() - 1; i >= 0; i--) {
            nodeStack.push((SimpleNode) currNode.jjtGetChild(i));
          }
          break;

        default:
          filterList.add(new Filter(currNode, context, activeGraph));
      }
    }

    return filterList;
  }

  /**
   * Applies the optimizers in list order to the result of cloneSubTree, each receiving the
   * previous output, and returns the last result; the AST passed in is never handed to an
   * optimizer itself.
   */
  protected static Node optimizeAST(Node astRoot, List<SparqlQueryOptimizer> optimizers,
                                    SQLGenContext context) throws RDFException, ParseException {
      Node root = (Node) astRoot.cloneSubTree();

      for (SparqlQueryOptimizer optimizer : optimizers) {
        root = optimizer.optimizeQuery(root);
      }

      return root;
  }

  /**
   * Builds a new map from SPARQL function names and function IRIs to the type name of their
   * result, then replaces context.funcTypeMap; validateFilterExpressions reads it. Several entries
   * depend on CLOB and STR flags set by setQueryOptions, and one on the database version, so it
   * needs a live connection on the context.
   */
  protected static void populateFuncTypeMap(SQLGenContext context) throws RDFException {
    Map<String, String> funcTypeMap = new HashMap<String, String>();

    // STR gives LITERAL only with the old STR optimization and no CLOB expression support;
    // CLOB_STR=T clears the former and CLOB_EXP_SUPPORT=T sets the latter, either one giving
    // SDO_RDF_TERM.
    if (context.useOldOptimizationForSTR && !context.clobExpSupport)
      funcTypeMap.put("STR", "LITERAL");
    else
      funcTypeMap.put("STR", "SDO_RDF_TERM");

    funcTypeMap.put("LANG", "LITERAL");
    funcTypeMap.put("LANGMATCHES", "BOOLEAN");
    funcTypeMap.put("DATATYPE", "URI");
    funcTypeMap.put("BOUND", "BOOLEAN");
    funcTypeMap.put("SAMETERM", "BOOLEAN");
    funcTypeMap.put("ISURI", "BOOLEAN");
    funcTypeMap.put("ISIRI", "BOOLEAN");
    funcTypeMap.put("ISBLANK", "BOOLEAN");
    funcTypeMap.put("ISLITERAL", "BOOLEAN");
    funcTypeMap.put("ISNUMERIC", "BOOLEAN");
    funcTypeMap.put("REGEX", "BOOLEAN");
    funcTypeMap.put("IN", "BOOLEAN");
    funcTypeMap.put("NOT IN", "BOOLEAN");
    funcTypeMap.put("EXISTS", "BOOLEAN");
    funcTypeMap.put("NOT EXISTS", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/hasVID", "BOOLEAN");

    // With CLOB expression support these functions return the full SDO_RDF_TERM type, without it
    // VC_RDF_TERM; the same switch is applied to the string and term constructors further down.
    if (context.clobExpSupport) {
      funcTypeMap.put("IF", "SDO_RDF_TERM");
      funcTypeMap.put("COALESCE", "SDO_RDF_TERM");
      funcTypeMap.put("REPLACE", "SDO_RDF_TERM");
    }
    else {
      funcTypeMap.put("IF", "VC_RDF_TERM");
      funcTypeMap.put("COALESCE", "VC_RDF_TERM");
      funcTypeMap.put("REPLACE", "VC_RDF_TERM");
    }

    funcTypeMap.put("COUNT", "INTEGER");
    funcTypeMap.put("SUM", "NUMERIC");
    funcTypeMap.put("AVG", "NUMERIC");

    // CLOB_AGG_SUPPORT=T moves the text-valued aggregates from VC_RDF_TERM to SDO_RDF_TERM; COUNT,
    // SUM and AVG keep numeric types either way.
    if (context.clobAggSupport) {
      funcTypeMap.put("GROUP_CONCAT", "SDO_RDF_TERM");
      funcTypeMap.put("MIN", "SDO_RDF_TERM");
      funcTypeMap.put("MAX", "SDO_RDF_TERM");
      funcTypeMap.put("SAMPLE", "SDO_RDF_TERM");
    }
    else {
      funcTypeMap.put("GROUP_CONCAT", "VC_RDF_TERM");
      funcTypeMap.put("MIN", "VC_RDF_TERM");
      funcTypeMap.put("MAX", "VC_RDF_TERM");
      funcTypeMap.put("SAMPLE", "VC_RDF_TERM");
    }

    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#boolean", "BOOLEAN");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#decimal", "NUMERIC");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#double", "DOUBLE");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#float", "FLOAT");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#integer", "INTEGER");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#int", "INTEGER");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#string", "SDO_RDF_TERM");
    funcTypeMap.put("http://www.w3.org/2001/XMLSchema#dateTime", "DATETIME");

    funcTypeMap.put("CONTAINS", "BOOLEAN");
    funcTypeMap.put("STRLEN", "INTEGER");
    funcTypeMap.put("STRSTARTS", "BOOLEAN");
    funcTypeMap.put("STRENDS", "BOOLEAN");

    try {
      // The ENCODE_FOR_URI type depends on the version reported for context.conn; a SQLException
      // from that lookup becomes an RDFException that keeps the cause.
      OracleDatabaseVersion dbVer =
          QueryUtils.getDatabaseVersion(context.conn);
      if (dbVer.isCompatible(OracleDatabaseVersion.V_19c))
        funcTypeMap.put("ENCODE_FOR_URI", "VC_RDF_TERM");
      else
        funcTypeMap.put("ENCODE_FOR_URI", "LITERAL");
    } catch (SQLException e) {
      throw new RDFException(e.getMessage(), e);
    }

    funcTypeMap.put("ABS", "NUMERIC");
    funcTypeMap.put("ROUND", "NUMERIC");
    funcTypeMap.put("CEIL", "NUMERIC");
    funcTypeMap.put("FLOOR", "NUMERIC");
    funcTypeMap.put("RAND", "NUMERIC");

    funcTypeMap.put("NOW", "DATETIME");
    funcTypeMap.put("YEAR", "INTEGER");
    funcTypeMap.put("MONTH", "INTEGER");
    funcTypeMap.put("DAY", "INTEGER");
    funcTypeMap.put("HOURS", "INTEGER");
    funcTypeMap.put("MINUTES", "INTEGER");
    funcTypeMap.put("SECONDS", "NUMERIC");

    funcTypeMap.put("MD5", "LITERAL");
    funcTypeMap.put("SHA1", "LITERAL");
    funcTypeMap.put("SHA256", "LITERAL");
    funcTypeMap.put("SHA384", "LITERAL");
    funcTypeMap.put("SHA512", "LITERAL");

    funcTypeMap.put("UUID", "URI");
    funcTypeMap.put("STRUUID", "LITERAL");

    if (context.clobExpSupport) {
      funcTypeMap.put("UCASE", "SDO_RDF_TERM");
      funcTypeMap.put("LCASE", "SDO_RDF_TERM");
      funcTypeMap.put("SUBSTR", "SDO_RDF_TERM");
      funcTypeMap.put("CONCAT", "SDO_RDF_TERM");
      funcTypeMap.put("STRBEFORE", "SDO_RDF_TERM");
      funcTypeMap.put("STRAFTER", "SDO_RDF_TERM");
      funcTypeMap.put("URI", "SDO_RDF_TERM");
      funcTypeMap.put("IRI", "SDO_RDF_TERM");
      funcTypeMap.put("BNODE", "SDO_RDF_TERM");
      funcTypeMap.put("STRLANG", "SDO_RDF_TERM");
      funcTypeMap.put("STRDT", "SDO_RDF_TERM");
      funcTypeMap.put("TIMEZONE", "SDO_RDF_TERM");
      funcTypeMap.put("TZ", "SDO_RDF_TERM");
    }
    else {
      funcTypeMap.put("UCASE", "VC_RDF_TERM");
      funcTypeMap.put("LCASE", "VC_RDF_TERM");
      funcTypeMap.put("SUBSTR", "VC_RDF_TERM");
      funcTypeMap.put("CONCAT", "VC_RDF_TERM");
      funcTypeMap.put("STRBEFORE", "VC_RDF_TERM");
      funcTypeMap.put("STRAFTER", "VC_RDF_TERM");
      funcTypeMap.put("URI", "VC_RDF_TERM");
      funcTypeMap.put("IRI", "VC_RDF_TERM");
      funcTypeMap.put("BNODE", "VC_RDF_TERM");
      funcTypeMap.put("STRLANG", "VC_RDF_TERM");
      funcTypeMap.put("STRDT", "VC_RDF_TERM");
      funcTypeMap.put("TIMEZONE", "VC_RDF_TERM");
      funcTypeMap.put("TZ", "VC_RDF_TERM");
    }

    funcTypeMap.put("http://xmlns.oracle.com/pg/isVertex", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isEdge", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isVertexProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isEdgeProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isValue", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isVertexLabelProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isVertexIdProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isEdgeLabelProperty", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/pg/isEdgeIdProperty", "BOOLEAN");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/sameCanonTerm", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/listagg", "LITERAL");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/textContains", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/textScore", "NUMERIC");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/like", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/textSnippet", "LITERAL");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfEquals", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfDisjoint", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfIntersects", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfTouches", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfCrosses", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfWithin", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfContains", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/sfOverlaps", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/relate", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/distance", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/buffer", "SDO_GEOM");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/envelope", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/convexHull", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/difference", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/symDifference", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/union", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/intersection", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/getSRID", "URI");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/boundary", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/area", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/metricArea", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/boundingCircle", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/concaveHull", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/geometryN", "SDO_GEOM");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/length", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/metricLength", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/perimeter", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/metricPerimeter", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/maxX", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/maxY", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/maxZ", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/minX", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/minY", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/minZ", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/metricDistance", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/metricBuffer", "SDO_GEOM");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/numGeometries", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/transform", "SDO_GEOM");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/coordinateDimension", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/dimension", "NUMERIC");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/geometryType", "URI");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/is3D", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/isEmpty", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/isMeasured", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/isSimple", "BOOLEAN");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/spatialDimension", "NUMERIC");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggBoundingBox", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggBoundingCircle", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggCentroid", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggConcaveHull", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggConvexHull", "SDO_GEOM");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/aggUnion", "SDO_GEOM");

    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/asWKT", "WKT");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/asGML", "GML");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/asGeoJSON", "GEOJSON");
    funcTypeMap.put("http://www.opengis.net/def/function/geosparql/asKML", "KML");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/withinDistance", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/idxWithinDistance", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/funcWithinDistance", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/relate", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/idxRelate", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/funcRelate", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/nearestNeighbor", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/area", "NUMERIC");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/centroid", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/length", "NUMERIC");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/maxMbrOrdinate", "NUMERIC");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/minMbrOrdinate", "NUMERIC");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/distance", "NUMERIC");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/buffer", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/convexHull", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/intersection", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/union", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/difference", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/xor", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/mbr", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/sdoJoin", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/sdoDistJoin", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/getSRID", "URI");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/aggrCentroid", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/aggrConcatLines", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/aggrConvexhull", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/aggrMBR", "SDO_GEOM");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/geo/aggrUnion", "SDO_GEOM");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/strlen", "INTEGER");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/substr", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/ucase", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/lcase", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/strstarts", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/strends", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/contains", "BOOLEAN");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/instr", "INTEGER");

    funcTypeMap.put("http://xmlns.oracle.com/rdf/strbefore", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/strafter", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/concat", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/ltrim", "LITERAL");
    funcTypeMap.put("http://xmlns.oracle.com/rdf/rtrim", "LITERAL");

    funcTypeMap.put("http://rdf4j.org/shacl-extensions#valueConformsToXsdDatatypeFunction", "BOOLEAN");

    // The map is assigned only after every entry is in, so a failure in the version lookup leaves
    // the previous map on the context.
    context.funcTypeMap = funcTypeMap;
  }

  /**
   * Maps function names and IRIs to the handler objects that translate them, then replaces
   * context.funcHandMap. One handler instance serves every key of its group. Functions that have a
   * type in funcTypeMap but no key here, such as LANG, REGEX or the aggregates, get no handler
   * entry.
   */
  protected static void populateFuncHandMap(SQLGenContext context) {
    Map funcHandMap = new HashMap();
    StringFilterHandler strFilterHandler = new StringFilterHandler(context);
    NumericFilterHandler numFilterHandler = new NumericFilterHandler();
    CalendarFilterHandler calendarFilterHandler = new CalendarFilterHandler();
    EncryptFilterHandler encryptFilterHandler = new EncryptFilterHandler(context);
    TermConstructFilterHandler termConstructFilterHandler = new TermConstructFilterHandler(context);
    Rdf4jFilterHandler rdf4jFilterHandler = new Rdf4jFilterHandler(context);

    funcHandMap.put("CONTAINS", strFilterHandler);
    funcHandMap.put("STRLEN", strFilterHandler);
    funcHandMap.put("UCASE", strFilterHandler);
    funcHandMap.put("LCASE", strFilterHandler);
    funcHandMap.put("STRSTARTS", strFilterHandler);
    funcHandMap.put("STRENDS", strFilterHandler);
    funcHandMap.put("SUBSTR", strFilterHandler);
    funcHandMap.put("CONCAT", strFilterHandler);
    funcHandMap.put("ENCODE_FOR_URI", strFilterHandler);
    funcHandMap.put("STRBEFORE", strFilterHandler);
    funcHandMap.put("STRAFTER", strFilterHandler);

    funcHandMap.put("ABS", numFilterHandler);
    funcHandMap.put("ROUND", numFilterHandler);
    funcHandMap.put("CEIL", numFilterHandler);
    funcHandMap.put("FLOOR", numFilterHandler);
    funcHandMap.put("RAND", numFilterHandler);

    funcHandMap.put("NOW", calendarFilterHandler);
    funcHandMap.put("YEAR", calendarFilterHandler);
    funcHandMap.put("MONTH", calendarFilterHandler);
    funcHandMap.put("DAY", calendarFilterHandler);
    funcHandMap.put("HOURS", calendarFilterHandler);
    funcHandMap.put("MINUTES", calendarFilterHandler);
    funcHandMap.put("SECONDS", calendarFilterHandler);

    funcHandMap.put("MD5", encryptFilterHandler);
    funcHandMap.put("SHA1", encryptFilterHandler);
    funcHandMap.put("SHA256", encryptFilterHandler);
    funcHandMap.put("SHA384", encryptFilterHandler);
    funcHandMap.put("SHA512", encryptFilterHandler);

    funcHandMap.put("IRI", termConstructFilterHandler);
    funcHandMap.put("URI", termConstructFilterHandler);
    funcHandMap.put("BNODE", termConstructFilterHandler);
    funcHandMap.put("STRLANG", termConstructFilterHandler);
    funcHandMap.put("STRDT", termConstructFilterHandler);
    funcHandMap.put("TIMEZONE", termConstructFilterHandler);
    funcHandMap.put("TZ", termConstructFilterHandler);
    funcHandMap.put("UUID", termConstructFilterHandler);
    funcHandMap.put("STRUUID", termConstructFilterHandler);

    PGFilterHandler pgFilterHandler = new PGFilterHandler();
    funcHandMap.put("http://xmlns.oracle.com/pg/isVertex", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isEdge", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isVertexProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isEdgeProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isValue", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isVertexLabelProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isVertexIdProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isEdgeLabelProperty", pgFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/pg/isEdgeIdProperty", pgFilterHandler);

    XSDConstructFilterHandler xsdConstructFilterHandler = new XSDConstructFilterHandler();
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#boolean", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#decimal", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#double", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#float", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#integer", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#string", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#dateTime", xsdConstructFilterHandler);
    funcHandMap.put("http://www.w3.org/2001/XMLSchema#int", xsdConstructFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/strlen", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/substr", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/ucase", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/lcase", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/strstarts", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/strends", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/contains", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/instr", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/strbefore", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/strafter", strFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/concat", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/ltrim", strFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/rtrim", strFilterHandler);

    funcHandMap.put("http://rdf4j.org/shacl-extensions#valueConformsToXsdDatatypeFunction", rdf4jFilterHandler);

    TextFilterHandler textFilterHandler = new TextFilterHandler(context);
    funcHandMap.put("http://xmlns.oracle.com/rdf/textContains", textFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/textScore", textFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/like", textFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/textSnippet", textFilterHandler);

    // The spatial handler takes strictOGC from the context, so STRICT_OGC=T counts only if
    // setQueryOptions parsed it before this runs.
    SpatialFilterHandler geoFilterHandler = new SpatialFilterHandler(context, context.strictOGC);

    // Mapping GeoSPARQL functions
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/relate", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/distance", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/buffer", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/envelope", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/convexHull", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/difference", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/symDifference", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/union", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/intersection", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/getSRID", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/boundary", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/withinDistance", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/idxWithinDistance", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/funcWithinDistance", geoFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/relate", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/idxRelate", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/funcRelate", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/nearestNeighbor", geoFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/area", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/centroid", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/length", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/maxMbrOrdinate", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/minMbrOrdinate", geoFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/distance", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/buffer", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/convexHull", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/intersection", geoFilterHandler);

    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/union", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/difference", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/xor", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/mbr", geoFilterHandler);

    //Join operations
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/sdoJoin", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/sdoDistJoin", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/getSRID", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfEquals", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfDisjoint", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfIntersects", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfTouches", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfCrosses", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfWithin", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfContains", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/sfOverlaps", geoFilterHandler);

    // Geometry aggregates
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/aggrCentroid", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/aggrConcatLines", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/aggrConvexhull", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/aggrMBR", geoFilterHandler);
    funcHandMap.put("http://xmlns.oracle.com/rdf/geo/aggrUnion", geoFilterHandler);

    // GeoSPARQL operations
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/area", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/metricArea", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/boundingCircle", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/concaveHull", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/geometryN", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/geometryN", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/length", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/metricLength", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/perimeter", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/metricPerimeter", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/maxX", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/maxY", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/maxZ", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/minX", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/minY", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/minZ", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/metricBuffer", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/metricDistance", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/numGeometries", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/transform", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/coordinateDimension", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/dimension", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/geometryType", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/is3D", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/isEmpty", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/isMeasured", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/isSimple", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/spatialDimension", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggBoundingBox", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggBoundingCircle", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggCentroid", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggConcaveHull", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggConvexHull", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/aggUnion", geoFilterHandler);

    funcHandMap.put("http://www.opengis.net/def/function/geosparql/asWKT", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/asGML", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/asGeoJSON", geoFilterHandler);
    funcHandMap.put("http://www.opengis.net/def/function/geosparql/asKML", geoFilterHandler);

    context.funcHandMap = funcHandMap;
  }

  /**
   * Produces the SQL for one query. The context is filled in a fixed order because later steps
   * read what earlier ones set: metadata lookups, function maps, graph lists, SPM data and the
   * default BGP hint all come before tree building, whose cases read defaultBGPHint and whose
   * preparation reads contextFlags.
   */
  protected static String translateSPARQL(SQLGenContext context,
      Node sparqlAST, ASTTopLevelQueryNode sparqlTopQuery, int[] pIDs,
      String sparqlQueryText,
      SPMComponents components)
      throws TypeException, FilterException,
      ParseException, RDFException, SQLException {

    // property path function info
    setSdoRdfPPFuncInfo(context, sparqlAST);

    //Initialize and set materialized views and virtual column info
    setImvcAndMatViewInfo(context);

    //initialize geo spatial parameters
    setNetworkSpatialInfo(context, sparqlAST);

    // Initialize the function type and handler maps
    populateFuncTypeMap(context);
    // Both maps are rebuilt on every translation, after the property path, IM virtual column and
    // spatial lookups above.
    populateFuncHandMap(context);

    context.pIDs = pIDs;

    if (sparqlTopQuery != null) {
      // Graph lists come from the top-level query's dataset description when one is passed;
      // otherwise the values already on the context stay.
      context.defaultGraphList = sparqlTopQuery.getsourceDesc().getDefaultGraphs();
      context.namedGraphsList = sparqlTopQuery.getsourceDesc().getNamedGraphs();
    }

    // SPM data is set before the tree is built; it reads the database unless model metadata is
    // already on the context.
    setSpmInfo(context);

    // build default bgp hint from context
    buildDefaultBGPHint(context);

    // Disable order column projection for RDF view models and when the IM virtual column flag is set
    if( context.isRdfVWModel || ((context.contextFlags & 8) > 0) )
      context.projectOrderCols = false;

    // Build the SPARQL Tree
    context.bgpIdCtr[0] = 0;
    // Both counters restart at 0, so node and filter ids begin at 0 for each translation using
    // this context.
    context.filterIdCtr = 0;

    // The top-level build has no active graph, empty scope sets and caching off.
    SPARQLTreeNode sparqlTreeRoot = buildSPARQLTree(sparqlAST, context, null,
        new HashSet<String>(), new HashSet<String>(), sparqlQueryText, false);

    // Preparation gets its own empty lexical-variable set, and the three-argument form also starts
    // the scope and bound sets empty.
    prepareSTreeForTrans(sparqlTreeRoot, context, new HashSet<String>());

    if( components != null ) {
        // SPM components are collected from the prepared tree only when the caller passes a
        // collector.
        components.addAllSPMComponents(sparqlTreeRoot.collectSPMComponents());
    }

    // SQL comes from the root's toSQL after all annotation; the debug dump reports its length in
    // characters.
    String genSQL = sparqlTreeRoot.toSQL();

    if (context.dmpSQL) {
      QueryUtils
          .log("%%%%%%%%%%% Bottom-up SQL: Size [" + genSQL.length() + "] %%%%%%%%%%%%%%%%%%%");
      QueryUtils.log(genSQL);
      QueryUtils
          .log("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
    }

    return genSQL;
  }

  /**
   * Copies caller option bits and the option string into context flags. First, unless model
   * metadata is already on the context, it checks through getIsMigrated that the value data is
   * migrated, asking the database at most once for this class.
   */
  protected static void setQueryOptions(SQLGenContext context,
      int queryOptions) throws RDFException {
    if (!context.isModelMetadataInited()) {
      try {
        if (!getIsMigrated(context.conn)) {
          throw new RDFException("RDF_VALUE$ Table needs data migration with SEM_APIS.MIGRATE_DATA_TO_CURRENT");
        }
      } catch (SQLException e) {
        // A SQLException during the check is printed and replaced by an RDFException that names
        // the parameter table.
        e.printStackTrace();
        throw new RDFException("Error checking data migration. Verify MDSYS.RDF_PARAMETER table");
      }
    }

    // Bits 0x20, 0x40 and 0x100 of queryOptions set their context flags directly, with or without
    // an option string; bit 4 sets notTableRewrite just below.
    context.allUnnamedTrips = (queryOptions & 0x20)  > 0;
    context.entUnnamedTrips = (queryOptions & 0x40)  > 0;
    context.nonEmptyNamed   = (queryOptions & 0x100) > 0;
    // Bits 0x200, 0x400, 0x800, 0x1000 and 0x2000 only feed locals read inside the option-string
    // block below, each ORed with its string form, so they take effect only when
    // context.queryOptions is non-null.
    boolean queryOptStrictDefault     = (queryOptions & 0x200) > 0;

    boolean constructStrictOption  =      (queryOptions & 0x400) > 0;
    boolean constructUniqueOption  =      (queryOptions & 0x800) > 0;
    boolean constructNoConstProj   =      (queryOptions & 0x1000) > 0;

    boolean queryOptPreserveCanon   =     (queryOptions & 0x2000) > 0;

    // set for table and internal literals tables rewrites
    context.notTableRewrite = (queryOptions & 4) > 0;

    // Everything below parses the option string. Matching is plain substring search on the
    // upper-cased copy, so option order does not matter and a name found anywhere sets its flag;
    // where an if-else chain is used, the first branch found wins. Dump markers and the RDB2RDF
    // options near the end are matched against the original text, so their case must match
    // exactly.
    if( context.queryOptions != null ) {
      String queryOpt = context.queryOptions;
      String queryOptTransformed = "";
      if( queryOpt != null )
        queryOptTransformed = queryOpt.toUpperCase();
      // The MIN_LABEL value runs from after the = to the next space or comma, or to the end.
      // Example: MIN_LABEL=L1,POLICY_NAME=P1 gives minLabel L1 and policyName P1. POLICY_NAME is
      // read only when MIN_LABEL is present, and both values come out upper-cased.
      int minL = queryOptTransformed.indexOf("MIN_LABEL=");
      if (minL!=-1) {
        minL += "MIN_LABEL=".length();
        StringBuffer ansBuff = new StringBuffer();
        while (minL < queryOptTransformed.length() && queryOptTransformed.charAt(minL)!=' ' && queryOptTransformed.charAt(minL)!=',')
          ansBuff.append(queryOptTransformed.charAt(minL++));
        context.minLabel = ansBuff.toString().trim();

        int pName = queryOptTransformed.indexOf("POLICY_NAME=");
        if (pName != -1) {
          pName += "POLICY_NAME=".length();
          ansBuff = new StringBuffer();
          while (pName < queryOptTransformed.length() && queryOptTransformed.charAt(pName) != ' '
          && queryOptTransformed.charAt(pName) != ',') {
            ansBuff.append(queryOptTransformed.charAt(pName++));
          }
          context.policyName = ansBuff.toString().trim();
        }
      }

      // ALLOW_DUP=T also clears serviceSEMU, so a virtual-model SERVICE then uses the SEMV view
      // name; setTripleRowSources skips duplicate removal when forceDup is set.
      if (queryOptTransformed.indexOf("ALLOW_DUP=T") >= 0) {
        context.forceDup = true;
        context.serviceSEMU = false;
      }

      if (queryOptTransformed.indexOf("RELAX_FILTER=T") >= 0)
        context.relaxFilter = true;

      // filterFlags bit 1 is set unless FAST_DATE_FILTER=F or STRICT_TERM_COMP=T is present, and
      // bit 2 unless STRICT_TERM_COMP=T is present; without an option string neither bit is set
      // here.
      if (queryOptTransformed.indexOf("FAST_DATE_FILTER=F")  < 0 &&
          queryOptTransformed.indexOf("STRICT_TERM_COMP=T") < 0 )
        context.filterFlags |= 1;

      if (queryOptTransformed.indexOf("STRICT_TERM_COMP=T") < 0 )
        context.filterFlags |= 2;

      if (queryOptTransformed.indexOf("DISABLE_VID_F_OPT") >= 0)
        context.filterFlags |= 4;

      if (queryOptTransformed.indexOf("DISABLE_SQL_XSD_CAST") >= 0)
        context.disableSqlXsdCast = true;

      // Disabling IM virtual columns also clears contextFlags bit 8, and setImvcAndMatViewInfo
      // keeps it clear when translation starts.
      if (queryOptTransformed.indexOf("DISABLE_IM_VIRTUAL_COL") >= 0 ) {
        context.disableIMVC = true;
        context.contextFlags &= ~8;
      }

      if (queryOptTransformed.indexOf("NO_TC=T") >=0 )
        context.noTC = true;

      // Disable MView opt
      if (queryOptTransformed.indexOf("DISABLE_MVIEW") >= 0 )
        context.disableMview = true;

      if (queryOptTransformed.indexOf("DISABLE_NO_MERGE") >= 0)
        context.disableNoMerge = true;

      if (queryOptTransformed.indexOf("ENABLE_NO_MERGE") >= 0)
        context.enableNoMerge = true;

      if (queryOptTransformed.indexOf("ENABLE_SUB_NO_MERGE") >= 0)
        context.enableSubNoMerge = true;

      if (queryOptTransformed.indexOf("DISABLE_GRAPH_MAT_VIEW") >= 0)
        context.disableGMVOpt = true;

      // The enable form counts only when the disable form is absent, and this option can only
      // clear disableNoSwap; the value no-swap option below follows the same rule.
      if (queryOptTransformed.indexOf("DISABLE_NO_SWAP_JOIN_INPUTS") < 0 &&
          queryOptTransformed.indexOf("ENABLE_NO_SWAP_JOIN_INPUTS")   >= 0 ) {
        context.disableNoSwap = false;
      }

      if (queryOptTransformed.indexOf("ENABLE_SUB_NO_SWAP_JOIN_INPUTS") >= 0)
        context.enableSubNoSwap = true;

      if (queryOptTransformed.indexOf("DISABLE_VALUE_NO_SWAP") < 0 &&
          queryOptTransformed.indexOf("ENABLE_VALUE_NO_SWAP")   >= 0) {
        context.disableValueNoSwap = false;
      }

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_LINK_HASH.getName())        >= 0)
        context.allLinkHash = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_LINK_NL.getName())          >= 0)
        context.allLinkNL = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_LINK_INDEX.getName())           >= 0)
        context.allLinkNoIndex    = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_NONLOCAL_VALUE_HASH.getName())   >= 0)
        context.allNLValueHash    = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_NONLOCAL_VALUE_NL.getName())     >= 0)
        context.allNLValueNL    = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_NONLOCAL_VALUE_NO_MERGE.getName())     >= 0)
        context.allValueNoMerge   = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_LOCAL_VALUE_HASH.getName())    >= 0)
        context.allLValueHash   = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_LOCAL_VALUE_NL.getName())      >= 0)
        context.allLValueNL   = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_VALUE_INDEX.getName())      >= 0)
        context.allLValueNoIndex  = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_NL_VALUE_INDEX.getName())      >= 0)
        context.allNLValueNoIndex  = true;

      if (queryOptTransformed.indexOf("FINAL_VALUE_HASH") >= 0)
        context.finalValJoinFlag |= 0x1;

      if (queryOptTransformed.indexOf("FINAL_VALUE_NL") >= 0)
        context.finalValJoinFlag |= 0x2;

      if (queryOptTransformed.indexOf("FINAL_VALUE_NO_INDEX") >= 0)
        context.finalValJoinFlag |= 0x4;

      // ALL_NO_INDEXES sets the three no-index flags and final-value bit 0x4 in one step.
      if (queryOptTransformed.indexOf("ALL_NO_INDEXES") >= 0) {
        context.allLinkNoIndex    = true;
        context.allLValueNoIndex  = true;
        context.allNLValueNoIndex = true;
        context.finalValJoinFlag |= 0x4;
      }

      if (queryOptTransformed.indexOf("ALL_BGP_HASH")         >= 0)
        context.allBgpHash   = true;

      if (queryOptTransformed.indexOf("ALL_BGP_NL")           >= 0)
        context.allBgpNL   = true;

      if (queryOptTransformed.indexOf("ALL_NO_MERGE")         >= 0)
        context.allNoMerge = true;

      if (queryOptTransformed.indexOf("ALL_BGP_SWAP_JOIN_INPUTS")   >= 0)
        context.allSwap  = true;

      if (queryOptTransformed.indexOf("ALL_ORDERED")          >= 0)
        context.allOrdered = true;

      if (queryOptTransformed.indexOf("NO_PUSH_VALUE")        >= 0)
        context.noPushVal = true;

      // TOP_DOWN_TRANS=T turns bottom-up translation off.
      if (queryOptTransformed.indexOf("TOP_DOWN_TRANS=T")     >= 0)
        context.useBottomUpTrans = false;

      if (queryOptTransformed.indexOf("ALL_PULL_PARENT_BGP")  >= 0)
        context.allPullBgp = true;

      if (queryOptTransformed.indexOf("ALL_MATERIALIZE")  >= 0)
        context.allMaterialize = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_MVP_HASH.getName())  >= 0)
        context.allMvpHash = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_MVP_NL.getName())    >= 0)
        context.allMvpNL = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_SVP_HASH.getName())  >= 0)
        context.allSvpHash = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_SVP_NL.getName())    >= 0)
        context.allSvpNL = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_PCN_HASH.getName())  >= 0)
        context.allPcnHash = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_PCN_NL.getName())    >= 0)
        context.allPcnNL = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_SPM_HASH.getName())  >= 0)
        context.allSpmHash = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.ALL_SPM_NL.getName())    >= 0)
        context.allSpmNL = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_SVP_INDEX.getName())  >= 0)
        context.allSvpNoIndex = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_MVP_INDEX.getName())  >= 0)
        context.allMvpNoIndex = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_PCN_INDEX.getName())  >= 0)
        context.allPcnNoIndex = true;

      if (queryOptTransformed.indexOf(Hint.QueryOption.NO_SPM_INDEX.getName())  >= 0)
        context.allSpmNoIndex = true;

      // extractPlainOption reads from the upper-cased string, so the proxy, charset and row count
      // values are stored upper-cased.
      String pVal = QueryUtils.extractPlainOption(queryOptTransformed, "SERVICE_PROXY");
      if (pVal != null)
        context.serviceProxy = pVal;

      pVal = QueryUtils.extractPlainOption(queryOptTransformed, "SERVICE_URL_CHARSET");
      if (pVal != null) {
        context.serviceURLCharset = pVal;
      }

      // HTTP_METHOD=POST_PAR sets 2 and POST_DIR sets 3; with both present the first wins, and
      // with neither httpMethod keeps its earlier value.
      if (queryOptTransformed.indexOf("HTTP_METHOD=POST_PAR") >= 0) {
        context.httpMethod = 2;
      }
      else if (queryOptTransformed.indexOf("HTTP_METHOD=POST_DIR") >= 0) {
        context.httpMethod = 3;
      }

      if (queryOptTransformed.indexOf("SERVICE_ESCAPE=F") >= 0)
        context.escapeService = false;

      if (queryOptTransformed.indexOf("USE_XMLPARSER=T") >= 0)
        context.useXMLParser = true;

      if (queryOptTransformed.indexOf("SERVICE_CLOB=F") >= 0)
        context.nullServiceCLOB = true;

      pVal = QueryUtils.extractPlainOption(queryOptTransformed, "SERVICE_NROWS");
      if (pVal != null)
        context.serviceNRows = pVal;

      // Service join pushdown also turns off the value-id lexical optimization.
      if (queryOptTransformed.indexOf("SERVICE_JPDWN=T") >= 0) {
        context.disableVidLexOpt = true;
        context.serviceJoinPushDown = true;
      }

      if (queryOptTransformed.indexOf("OVERLOADED_NL=T") >= 0)
        context.overloadedNL = true;

      // JOIN_OVERLOADED=T also turns off top-down optimization, as the per-SERVICE comment form
      // does.
      if (queryOptTransformed.indexOf("JOIN_OVERLOADED=T") >= 0) {
        context.joinOverloaded = true;
        context.topDownOpt = false;
      }

      if(queryOptTransformed.indexOf("START_PP_OPT=F") >= 0)
        context.startPPOpt = false;

      if(queryOptTransformed.indexOf("STRICT_PP_NODE_SET=T") >= 0)
        context.strictPPNodeSet = true;
      //
      // RDFTERM_ONLY / PLUS_RDFT
      //
      if(queryOptTransformed.indexOf("RDFT_ONLY=T") >= 0) {
        // RDFT_ONLY and PLUS_RDFT accept T or VC, and the VC form also sets vcTerms; these checks
        // only set flags, so giving both forms of one option leaves vcTerms on.
        context.rdfTermsOnly  = true;
      }

      if(queryOptTransformed.indexOf("PLUS_RDFT=T") >= 0) {
        context.plusRDFTerms = true;
      }

      if(queryOptTransformed.indexOf("RDFT_ONLY=VC") >= 0) {
        context.rdfTermsOnly  = true;
        context.vcTerms       = true;
      }

      if(queryOptTransformed.indexOf("PLUS_RDFT=VC") >= 0) {
        context.plusRDFTerms  = true;
        context.vcTerms       = true;
      }

      if(queryOptTransformed.indexOf("STRICT_OGC=T") >= 0) {
        context.strictOGC  = true;
      }

      final String allStatsHintKey = "ALL_USE_RDF_STATS";

      // The optional argument must follow the name with only spaces before the parenthesis.
      // Example: ALL_USE_RDF_STATS(ABC) stores ABC; ALL_USE_RDF_STATS X(ABC) has text X before the
      // parenthesis and stores null; with no parenthesis sPos is -1 and null is stored.
      // buildDefaultBGPHint writes a stored argument back into the hint.
      if(queryOptTransformed.indexOf(allStatsHintKey) >= 0) {
        context.allStatsHints = true;
        int key = queryOptTransformed.indexOf(allStatsHintKey) + allStatsHintKey.length();
        int sPos = queryOptTransformed.indexOf("(", key);
        int ePos = queryOptTransformed.indexOf(")", sPos);
        if( sPos >= 0 && ePos >= 0 && queryOptTransformed.substring(key, sPos).trim().length() == 0 ) {
          context.allStatsHintsArg = queryOptTransformed.substring(sPos + 1, ePos);
        }
        else {
          context.allStatsHintsArg = null; // ignore garbage argument
        }
      }

      if(queryOptTransformed.indexOf("GET_EXACT_VALUES") >= 0) {
        context.useExactValue  = true;
      }

      if(queryOptTransformed.indexOf("USE_OLD_HINTS=F")  >= 0) {
        context.useOldHintGenerator = false;
      }

      if(queryOptTransformed.indexOf("OPT_COALESCE=F") >= 0) {
        context.optJoinFlags |= 1;
      }

      // ngJoinFlags bit 1 is set unless NG_COALESCE=T is present, and prepareSTreeForTrans needs
      // that bit before it will merge BGPs.
      if(queryOptTransformed.indexOf("NG_COALESCE=T") < 0) {
        context.ngJoinFlags |= 1;
      }

      if(queryOptTransformed.indexOf("NG_JOIN_OPT=F") >= 0) {
        context.ngJoinFlags |= 2;
      }

      if(queryOptTransformed.indexOf("NG_JOIN_TRANS_OPT=F") >= 0) {
        context.ngJoinFlags |= 4;
      }

      if(queryOptTransformed.indexOf("OPT_INLINE_DATA=F") >= 0) {
        context.valuesClauseOpt = false;
      }

      if(queryOptTransformed.indexOf("ALL_LEX_JOIN") >= 0) {
        context.lexJoinFlags |= 1;
      }

      if(queryOptTransformed.indexOf("ALL_REJECT_FILTER") >= 0) {
        context.allRejectFilter = true;
      }

      // The VM_EXPR value is read from the original text, keeping its case; setTripleRowSources
      // uses it in place of the view as the default and named source when it is non-empty.
      if (queryOptTransformed.indexOf("USE_RAW_VM=T") >= 0) {
        String vmExpr = QueryUtils.extractBracketedOption(queryOpt, "VM_EXPR");
        context.vmExpression = vmExpr;
      }

      if (queryOptTransformed.indexOf("USE_LOCAL_VALUES=[") >= 0) {
        String lvExpr = QueryUtils.extractBracketedOption(queryOptTransformed, "USE_LOCAL_VALUES");
        context.localValues = lvExpr;
      }

      // Dump markers are lowercase and matched case-sensitively against the original text.
      if (queryOpt != null && queryOpt.indexOf("__dmpbupsql__") >= 0 )
        context.dmpSQL = true;

      if (queryOpt != null && queryOpt.indexOf("__dmpsparqlast__") >= 0 )
        context.dmpAST = true;

      if (queryOpt != null && queryOpt.indexOf("__dmpsparqltree__") >= 0 )
        context.dmpSTree = true;

      // Strict default comes from caller bit 0x200 or STRICT_DEFAULT=T; with it,
      // setTripleRowSources limits the default graph to rows without a graph when no default
      // restriction applies.
      if (queryOptStrictDefault ||
          queryOptTransformed.indexOf("STRICT_DEFAULT=T") >= 0 ) {
        context.allGraphsDefault = false;
      }

      // Matching unnamed triples in GRAPH also sets contextFlags bit 4, which blocks BGP merging
      // in prepareSTreeForTrans.
      if (queryOptTransformed.indexOf("GRAPH_MATCH_UNNAMED=T") >= 0) {
        context.graphMatchUnnamed = true;
        context.contextFlags |= 4;
      }

      if( queryOptTransformed.indexOf("USE_BIND_VAR=T") >= 0 ||
          queryOptTransformed.indexOf("USE_BIND_VAR=JDBC") >= 0 ||
          queryOptTransformed.indexOf("USE_BIND_VAR=PLSQL") >= 0 ) {
        context.useBindVars = true;
      }

      // Bind values are used when a __BIND_VALUES__=[ list is present or bind variables are
      // requested in PLSQL form.
      if( queryOptTransformed.indexOf("__BIND_VALUES__=[") >= 0 ||
          queryOptTransformed.indexOf("USE_BIND_VAR=PLSQL") >= 0 ) {
        context.useBindValues = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_CBIND_OPT") >= 0 ) {
        context.disableCBindOpt = true;
      }

      if ( queryOptTransformed.indexOf("DISTANCE_REWRITE=F") >= 0 ) {
          context.disableDistanceOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_OR_TO_IN_OPT") >= 0 ) {
        context.disableOrToInOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_DIST_GC_REWRITE=T") >= 0 ) {
        context.disableDistGCOpt = true;
      }

      if( queryOptTransformed.indexOf("FORCE_DIST_GC_REWRITE=T") >= 0 ) {
        context.forceDistGCOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_SCHEMA_PP_OPT") >= 0 ) {
         context.disableSPPOpt = true;
      }

      if( queryOptTransformed.indexOf("COBJ_PP_OPT=T") >= 0 ) {
        context.disableCObjPPOpt = false;
      }

      if( queryOptTransformed.indexOf("ZERO_PP_OPT=T") >= 0 ) {
        context.disableZeroPPOpt = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_SEQ_PP_OPT") >= 0 ) {
        context.disableSeqPPOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_ALT_PP_OPT") >= 0 ) {
        context.disableAltPPOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_INV_PP_OPT") >= 0 ) {
        context.disableInvPPOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_LATERAL_PP_OPT") >= 0 ) {
        context.disableLatPPOpt = true;
      }

      if( queryOptTransformed.indexOf("FORCE_LATERAL_PP_OPT=T") >= 0 ) {
        context.forceLatPPOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_FILTER_CONJ_OPT") >= 0 ) {
        context.disableFilterConjOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_EMPTY_STREE_OPT") >= 0 ) {
        context.optEmptySparqlTree = false;
      }

      if( queryOptTransformed.indexOf("STREE_MERGE_OPT=T") >= 0 ) {
        context.optStreeMerge = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_STREE_SPM_MERGE_OPT") >= 0 ) {
        context.spmStreeMerge = false;
      }

      if( queryOptTransformed.indexOf("VAR_EXP_LEX=T") >= 0 ) {
        context.simpleVarExpLex = true;
      }

      if( queryOptTransformed.indexOf("CLOB_STR=T") >= 0 ) {
        context.useOldOptimizationForSTR = false;
      }

      if( queryOptPreserveCanon ||
          queryOptTransformed.indexOf("PROJ_CANON_VALUES=T") >= 0 ) {
        context.useExactForExpr = false;
      }

      // MIN_SVP_CLUSTER_SIZE takes the value read by extractParenValue; a value that does not
      // parse as an int is logged and the earlier setting stays.
      int mSvpSPos = queryOptTransformed.indexOf("MIN_SVP_CLUSTER_SIZE");
      if( mSvpSPos >= 0 ) {
        String subVal = QueryUtils.extractParenValue(queryOptTransformed,
            mSvpSPos, "MIN_SVP_CLUSTER_SIZE");
        if( subVal != null ) {
          try {
            context.minSvpClusterSize = Integer.parseInt(subVal);
          }
          catch(Exception exc) {
            QueryUtils.log("Error setting minSvpClusterSize: " +
                exc.getMessage());
          }
        }
      }

      if( queryOptTransformed.indexOf("DISABLE_PP_SPM_OPT") >= 0 ) {
        context.spmPPEnabled = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_SPM_OPT") >= 0 ) {
        context.spmEnabled = false;
      }

      if( queryOptTransformed.indexOf("ENFORCE_SPM_OPT") >= 0 ) {
        context.spmEnforced = true;
      }

      if( queryOptTransformed.indexOf("COST_BASED_SPM_OPT") >= 0 ) {
        context.spmCostBased = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_SPM_VALUES_OPT") >= 0 ) {
        context.spmValuesEnabled = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_SPM_VALUE_PROJ_OPT") >= 0 ) {
        context.spmValueProjEnabled = false;
      }

      if( queryOptTransformed.indexOf("SPM_ALLOW_TEXT=T") >= 0 ) {
        context.spmAllowText = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_SVP_OPT") >= 0 ) {
        context.svpEnabled = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_MVP_OPT") >= 0 ) {
        context.mvpEnabled = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_PCN_OPT") >= 0 ) {
        context.pcnEnabled = false;
      }

      if( queryOptTransformed.indexOf("PREFER_PCN=T") >= 0) {
        context.preferPcn = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_JSON_TABLE_VALUES") >= 0 ) {
        context.jsonTableValuesEnabled = false;
      }

      if( queryOptTransformed.indexOf("FORCE_JSON_TABLE_VALUES=T") >= 0 ) {
        context.forceJsonTableValues = true;
      }

      if( queryOptTransformed.indexOf("FORCE_UNION_ALL_VALUES=T") >= 0 ) {
        context.forceUnionAllValues = true;
      }

      // DISABLE_AUTO_HINTS wins over AUTO_HINTS=T; AUTO_HINTS=T also turns link and value auto
      // hints on, which the two checks below can turn off again with their own disable options.
      if( queryOptTransformed.indexOf("DISABLE_AUTO_HINTS") >= 0 ) {
        context.useAutoHints = false;
      }
      else if( queryOptTransformed.indexOf("AUTO_HINTS=T") >= 0) {
        context.useAutoHints = true;

        context.useAutoLinkHints  = true;
        context.useAutoValueHints = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_AUTO_LINK_HINTS") >= 0 ) {
        context.useAutoLinkHints = false;
      }
      else if( queryOptTransformed.indexOf("AUTO_LINK_HINTS=T") >= 0) {
        context.useAutoLinkHints = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_AUTO_VALUE_HINTS") >= 0 ) {
        context.useAutoValueHints = false;
      }
      else if( queryOptTransformed.indexOf("AUTO_VALUE_HINTS=T") >= 0) {
        context.useAutoValueHints = true;
      }

      if( queryOptTransformed.indexOf("ALLOW_PP_DUP=T") >= 0) {
        context.allowPPDup = true;
      }
      //
      // Property path options
      //
      int maxDepthPos = queryOptTransformed.indexOf("ALL_MAX_PP_DEPTH");
      // ALL_MAX_PP_DEPTH sets the depth that buildDefaultBGPHint always writes into the hint; a
      // value that does not parse is logged and ignored.
      if( maxDepthPos >= 0 ) {
        String subVal = QueryUtils.extractParenValue(queryOptTransformed,
            maxDepthPos, "ALL_MAX_PP_DEPTH");
        if( subVal != null ) {
          try {
            context.ppMaxDepth = Integer.parseInt(subVal);
          }
          catch(Exception exc) {
            QueryUtils.log("Error setting ppMaxDepth: " +
                exc.getMessage());
          }
        }
      }

      // When both of a pair are given, hash wins over nested loop here, and BFS over DFS below.
      if( queryOptTransformed.indexOf("ALL_USE_PP_HASH") >= 0) {
        context.ppUseHash = true;
      }
      else if( queryOptTransformed.indexOf("ALL_USE_PP_NL") >= 0) {
        context.ppUseNL = true;
      }

      if( queryOptTransformed.indexOf("ALL_DISABLE_PP_SJ") >= 0) {
        context.disablePPsj = true;
      }

      if( queryOptTransformed.indexOf("ALL_DISABLE_PP_DIST_SJ") >= 0) {
        context.disablePPsjDist = true;
      }

      if( queryOptTransformed.indexOf("ALL_USE_PP_RW") >= 0) {
        context.ppUseRW = true;
      }

      if( queryOptTransformed.indexOf("ALL_RW_PP_DISTINCT") >= 0) {
        context.ppDistinctRW = true;
      }

      if( queryOptTransformed.indexOf("ALL_USE_PP_BFS") >= 0) {
        context.ppUseBFS = true;
      }
      else if( queryOptTransformed.indexOf("ALL_USE_PP_DFS") >= 0) {
        context.ppUseDFS = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_SEL_EXPR_NO_MERGE") >= 0 ) {
        context.disableSelExprNoMerge = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_ALIAS_LEN_OPT") >= 0 ) {
        context.disableAliasOpt = true;
      }

      // Each CONSTRUCT option is on when either the caller's bit or its string form is present.
      if( constructUniqueOption ||
          queryOptTransformed.indexOf("CONSTRUCT_UNIQUE=T") >=0 ) {
          context.constructUnique = true;
      }

      if( constructStrictOption ||
          queryOptTransformed.indexOf("CONSTRUCT_STRICT=T") >=0 ) {
        context.constructStrict = true;
      }

      if( constructNoConstProj ||
          queryOptTransformed.indexOf("DISABLE_CONSTRUCT_CONST_PROJ") >= 0 ) {
        context.constructNoConstProj = true;
      }

      if(queryOptTransformed.indexOf("CONSTRUCT_WIDE_COL=F") >= 0) {
        context.constructNarrowCols = true;
      }

      if(queryOptTransformed.indexOf("DO_UNESCAPE=T") >= 0) {
        context.unescapeResults  = true;
      }

      if( queryOptTransformed.indexOf("PG_MATCH=T") >= 0) {
        context.isPGQuery = true;
      }

      // These three escaping options are refused for a network whose storage form is UNESC; the
      // check runs only when the option itself is present.
      if( queryOptTransformed.indexOf("ESCAPE_STR_FUNC=F") >= 0) {
        if( context.networkStorageForm.equals("UNESC") ) {
          throw new RDFException("ESCAPE_STR_FUNC=F not supported for semantic " +
                                 "network with UTF-mode");
        }
        context.unescapeStrFunc = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_REGEX_UNESC") >= 0) {
        if( context.networkStorageForm.equals("UNESC") ) {
          throw new RDFException("DISABLE_REGEX_UNESC not supported for semantic " +
                                 "network with UTF-mode");
        }
        context.unescapeUniRegex = false;
      }

      if( queryOptTransformed.indexOf("UNESCAPE_ORASTR_FUNC=T") >= 0) {
        if( context.networkStorageForm.equals("UNESC") ) {
          throw new RDFException("UNESCAPE_ORASTR_FUNC=T not supported for semantic " +
                                 "network with UTF-mode");
        }
        context.unescapeOraStrFunc = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_VID_LEX_OPT") >= 0 ) {
        context.disableVidLexOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_ROWNUM_OPT") >= 0 ) {
        context.disableRowNumOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_RDFT_OPT") >= 0 ) {
        context.disableClobRDFTOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_INLINE_RDFT") >= 0 ) {
        context.disableInLineRDFT = true;
      }

      // DISABLE_ORDER_COL also stops order column projection, while DISABLE_PROJ_ORDER_COL stops
      // only the projection.
      if( queryOptTransformed.indexOf("DISABLE_ORDER_COL") >= 0 ) {
        context.useOrderCol = false;
        context.projectOrderCols = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_PROJ_ORDER_COL") >= 0 ) {
        context.projectOrderCols = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_SAMEAS_BLOOM") >= 0 ) {
        context.useBloomFilter = false;
      }

      if( queryOptTransformed.indexOf("CLOB_AGG_SUPPORT=T") >= 0 ) {
        context.clobAggSupport = true;
      }

      if( queryOptTransformed.indexOf("CLOB_EXP_SUPPORT=T") >= 0 ) {
        context.clobExpSupport = true;
      }

      if( queryOptTransformed.indexOf("FORCE_RDFT_STR_EXPR=T") >= 0 ) {
        context.rdftStrExp = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_RDFT_STR_EXPR") >= 0 ) {
        context.noRdftStrExp = true;
      }

      if( queryOptTransformed.indexOf("STRICT_AGG_CARD=T") >= 0 ) {
        context.strictAggCard = true;
      }
      //
      // Pushdown aggregate on valueId columns
      //
      if( queryOptTransformed.indexOf("VJOIN_AGG_PDWN=T") >= 0 ) {
        context.aggValPushDown = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_NULL_JOIN") >= 0 ) {
        context.disableNullJoin = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_NULL_EXPR_JOIN") >= 0 ) {
        context.disableNullExprJoin = true;
      }
      //
      // Describe options
      //
      if( queryOptTransformed.indexOf("DESCRIBE_INCL_NG=T") >= 0 ) {
        // Including named graphs in DESCRIBE also stops treating all graphs as default.
        context.describeIncludeNG = true;
        context.allGraphsDefault = false;
      }
      //
      // Inlining of ORDER BY, aggregates and SAMPLE
      //
      if( queryOptTransformed.indexOf("DISABLE_INLINE_ORDER_BY") >= 0 ) {
        context.inlineOrderBy = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_INLINE_AGG") >= 0 ) {
        context.inlineAggregates = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_INLINE_SAMPLE") >= 0 ) {
        context.inlineSample = false;
      }
      //
      // Hash value-ids for lexical filter opt
      //
      if( queryOptTransformed.indexOf("LEX_VID_HASH=T") >= 0 ) {
        context.hashVids = true;
      }
      //
      // DISTINCT OPT PDWN..
      //
      if( queryOptTransformed.indexOf("DISABLE_DISTINCT_PDWN") >= 0 ) {
        context.distinctPdwn = false;
      }

      if( queryOptTransformed.indexOf("DISABLE_NE_NEGATION") >= 0   ) {
        context.disableNotExists = true;
      }

      // Mask for NOT_EXISTS rewrites
      if( queryOptTransformed.indexOf("FORCE_MASK_FOR_NEGATION=T") >= 0 ) {
        context.forceMaskForNE = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_MASK_FOR_NEGATION") >= 0 ) {
        context.disableMaskForNE = true;
      }

      // NEGATION_MASK_THRESHOLD is parsed like the other parenthesized integers: a value that does
      // not parse is logged and ignored.
      int negTrePos = queryOptTransformed.indexOf("NEGATION_MASK_THRESHOLD");
      if( negTrePos >= 0 ) {
        String subVal = QueryUtils.extractParenValue(queryOptTransformed,
            negTrePos, "NEGATION_MASK_THRESHOLD");
        if( subVal != null ) {
          try {
            context.neMaskThreshold = Integer.parseInt(subVal);
          }
          catch(Exception exc) {
            QueryUtils.log("Error setting neMaskThreshold: " +
                exc.getMessage());
          }
        }
      }

      if (queryOptTransformed.indexOf("ALL_AJ_UNNEST") >= 0) {
        context.allUnnest = true;
      }

      if (queryOptTransformed.indexOf("ALL_AJ_NO_UNNEST") >= 0) {
        context.allNest = true;
      }

      if (queryOptTransformed.indexOf("ALL_AJ_HASH") >= 0) {
        context.allHashAj = true;
      }

      if (queryOptTransformed.indexOf("ALL_AJ_NL") >= 0) {
        context.allNlAj = true;
      }

      if (queryOptTransformed.indexOf("ALL_AJ_MERGE") >= 0) {
        context.allMergeAj = true;
      }

      if( queryOptTransformed.indexOf("RDFV_LEX_FOPT=T") >= 0  ) {
        context.forceRDFVFilterOpt = true;
      }

      if( queryOptTransformed.indexOf("DISABLE_RDFV_LEX_FOPT") >= 0  ) {
        context.disableRDFVFilterOpt = true;
      }
      if( queryOptTransformed.indexOf("DISABLE_LOCAL_LEX_FOPT") >= 0  ) {
        context.disableLocalLexFilterOpt = true;
      }
      if( queryOptTransformed.indexOf("TOP_DOWN_OPT=F") >= 0  ) {
        context.topDownOpt = false;
      }
      if( queryOptTransformed.indexOf("EXTENDED_VC=T") >= 0  ) {
        context.extendedVc = true;
      }
      if( queryOptTransformed.indexOf("DISABLE_JENA_OB_OPT") >= 0  ) {
        context.jenaOrderByWorkaround = false;
      }
      if( queryOptTransformed.indexOf("REDUCE_CLOB_REFS=T") >= 0  ) {
        context.inlineClobSubQ = true;
      }
      if( queryOptTransformed.indexOf("EXPR_UNDEF_VAR_CHECK=T") >= 0 ) {
        context.allowUnDefVarsInExpr = false;
      }
      if( queryOptTransformed.indexOf("INF_ONLY=T") >= 0 ) {
        context.infOnly = true;
      }

      if( queryOptTransformed.indexOf("AS_OF=[") >= 0 ) {
        // The bracketed AS_OF value is split at its first comma into a kind and an argument, both
        // upper-cased. TIMESTAMP requires isSafeTimestamp to accept the argument before it is
        // placed in a TO_TIMESTAMP call; SCN must parse as a long. Any other kind leaves
        // asOfClause unset.
        String asOfVal = QueryUtils.extractBracketedOption(queryOptTransformed, "AS_OF");
        String asOfArg;
        if (asOfVal.substring(0, asOfVal.indexOf(",")).equals("TIMESTAMP")) {
          asOfArg = asOfVal.substring(asOfVal.indexOf(",") + 1);
          if (!QueryUtils.isSafeTimestamp(asOfArg)) {
            throw new RDFException("Error setting timestamp:" +
                                   asOfArg);
          }
          context.asOfClause = "\nAS OF TIMESTAMP TO_TIMESTAMP('" + asOfArg +
                             "', 'YYYY-MM-DD HH24:MI:SS.FF')";
        }
        else if (asOfVal.substring(0, asOfVal.indexOf(",")).equals("SCN")) {
          asOfArg = asOfVal.substring(asOfVal.indexOf(",") + 1);
          try{
            // The SCN is parsed as a long and written back from that number, so only the digits
            // reach the SQL.
            long scn = Long.parseLong(asOfArg);
            // Example: AS_OF=[SCN,12345] gives the clause AS OF SCN 12345 on a new line, while an
            // argument of 12A fails to parse and raises RDFException.
            context.asOfClause = "\nAS OF SCN " + scn ;
          } catch(Exception exc) {
              throw new RDFException("Error setting SCN:" + asOfArg);
          }
        }
      }

      if( queryOpt != null ) {
        // Matchability levels 0, 1, 2 and 99 come from MIN, CONGRUENT, SIMILAR and MAX, first
        // match wins; with none of them the level keeps its earlier value.
        if(queryOpt.indexOf("RDB2RDF_SUBJECTMAP_MATCHABILITY=MIN") >= 0)
          context.r2r_smap_matchability_level = 0;
        else if(queryOpt.indexOf("RDB2RDF_SUBJECTMAP_MATCHABILITY=CONGRUENT") >= 0)
          context.r2r_smap_matchability_level = 1;
        else if(queryOpt.indexOf("RDB2RDF_SUBJECTMAP_MATCHABILITY=SIMILAR") >= 0)
          context.r2r_smap_matchability_level = 2;
        else if(queryOpt.indexOf("RDB2RDF_SUBJECTMAP_MATCHABILITY=MAX") >= 0)
          context.r2r_smap_matchability_level = 99;
      }

      // R2RFlags bits are ORed in from options matched in the original text; no option here clears
      // a bit.
      if( queryOpt != null && queryOpt.indexOf("__r2rlog__") >= 0 )
        context.R2RFlags |= 0x1L;

      if( queryOpt != null && queryOpt.indexOf("__r2rlog2__") >= 0 )
        context.R2RFlags |= 0x2L;

      if( queryOpt != null && queryOpt.indexOf("__r2rlog4__") >= 0 )
        context.R2RFlags |= 0x4L;

      if( queryOpt != null && queryOpt.indexOf("CONFORMANCE=T") >= 0 )
        context.R2RFlags |= 0x10L;

      if( queryOpt != null && queryOpt.indexOf("BFLOAT_AS_DOUBLE=T") >= 0 )
        context.R2RFlags |= 0x20L;

      if(queryOpt != null && queryOpt.indexOf("SKIP_BNODE_AUGM=T") >= 0)
        context.R2RFlags |= 0x40L;

      if(queryOpt != null && queryOpt.indexOf("SKIP_BNODE_GRAPH_AUGM=T") >= 0)
        context.R2RFlags |= 0x80L;

      // 0x100: no IRI escaping, 0x200: no literal/TTL escaping
      if(queryOpt != null && queryOpt.indexOf("RDB2RDF_ESCAPE=F") >= 0) {
        // RDB2RDF_ESCAPE=F sets both escape bits; otherwise each bit has its own option, and 0x200
        // is also set whenever the network storage form is UNESC.
        context.R2RFlags |= 0x100L;
        context.R2RFlags |= 0x200L;
      }
      else {
        if(queryOpt != null && queryOpt.indexOf("RDB2RDF_IRI_ESCAPE=F") >= 0)
          context.R2RFlags |= 0x100L;

        if( context.networkStorageForm.equals("UNESC") ||
            queryOpt != null && queryOpt.indexOf("RDB2RDF_TTL_ESCAPE=F") >= 0)
          context.R2RFlags |= 0x200L;
      }

      // The INLINE and EMBEDDED value components are exclusive, with INLINE checked first.
      if(queryOpt != null && queryOpt.indexOf("RDB2RDF_VALUE_COMPONENT=INLINE") >= 0)
        context.R2RFlags |= 0x400L;
      else if(queryOpt != null && queryOpt.indexOf("RDB2RDF_VALUE_COMPONENT=EMBEDDED") >= 0)
        context.R2RFlags |= 0x800L;

      if(queryOpt != null &&
         queryOpt.indexOf("RDB2RDF_NATIVE_FILTER=F") >= 0) // default TRUE
        context.R2RFlags |= 0x1000L;

      if(queryOpt != null &&
         queryOpt.indexOf("RDB2RDF_NO_MERGE_HINT=F") >= 0 ) // default TRUE
        context.R2RFlags |= 0x2000L;

      if(queryOpt != null &&
         queryOpt.indexOf("RDB2RDF_UNION_ALL_OPT=F") >= 0 ) // default TRUE
        context.R2RFlags |= 0x4000L;

      if(queryOpt != null &&
         queryOpt.indexOf("RDB2RDF_SKIP_SPARQL_2V_FILTER=T") >= 0 )
        context.R2RFlags |= 0x8000L;

      if(queryOpt != null && queryOpt.indexOf("RDB2RDF_USE_UTL_URL=T") >= 0 )
        context.R2RFlags |= 0x10000L;


      // Only one SQL form bit is set: FORCE_NO_CNF is checked first, then FORCE_CNF, then CNF.
      if(queryOpt != null && queryOpt.indexOf("RDB2RDF_SQL_FORM=FORCE_NO_CNF") >= 0 )
        context.R2RFlags |= 0x100000L;
      else if(queryOpt != null && queryOpt.indexOf("RDB2RDF_SQL_FORM=FORCE_CNF") >= 0 )
        context.R2RFlags |= 0x80000L;
      else if(queryOpt != null && queryOpt.indexOf("RDB2RDF_SQL_FORM=CNF") >= 0 )
        context.R2RFlags |= 0x40000L;

      if(queryOpt != null && queryOpt.indexOf("ESC_SBYTE_OPT=F") >= 0)
        context.R2RFlags |= 0x20000L;
    }
  }
  // Resets the SVP table info, e.g. for a cloned context of an overloaded SERVICE
  protected static void clearSpmInfo( SQLGenContext context ) {
    // Used on the cloned context of a local SERVICE: the SVP property map is replaced by an empty
    // one and both SVP table names are reset, so the outer model's SVP data is not used. MVP and
    // PCN fields are left as cloned.
    final String svpPrefix = "";

    Map<String, Set<String> > svpPropSetMap         = new HashMap<String, Set<String> >();

    context.svpPropSetMap                           = svpPropSetMap;
    context.simpleSvpTabName                        = svpPrefix;
    context.qualifiedSvpTabName                     = context.clnNetworkOwner +
                                                      "." + context.simpleSvpTabName;
  }
  /*******************************************************************************************
  Set SPM (SVP, MVP and PCN) table information.
  @param context the SQLGenContext for the SQL generation
  ********************************************************************************************/
  protected static void setSpmInfo( SQLGenContext context )
                                         throws SQLException {
    // Derives SVP, MVP and PCN table data for the first model and stores it on the context. Every
    // map, set and list starts empty and is stored even when the context does not qualify for SPM,
    // so none of these fields keeps a value from an earlier call.
    String svpPrefix = "";
    String mvpPrefix = "";
    String pcnPrefix = "";
    Map<String, Set<String> > svpPropSetMap         = new HashMap<String, Set<String> >();
    Map<String, Set<String> > svpValuePropSetMap    = new HashMap<String, Set<String> >();
    Set<String> svpSubjValTabs                      = new HashSet<String >();

    Map<String, Set<String> > mvpPropSetMap         = new HashMap<String, Set<String> >();
    Set<String> mvpObjValTabs                       = new HashSet<String >();
    Set<String> mvpSubjValTabs                      = new HashSet<String >();

    List<String> sortedPcnPropList                  = new ArrayList<String >();
    Map<String, String> pcnValuePropSetMap          = new HashMap<String, String>();
    Set<String> pcnSubjValTabs                      = new HashSet<String >();

    if( QueryUtils.isValidForSPMOpt(context) ) {
      svpPrefix = QueryUtils.getSvpTabPrefix( context.models[0],
          context.clnNetworkName );
      mvpPrefix = QueryUtils.getMvpTabPrefix( context.models[0],
          context.clnNetworkName );
      pcnPrefix = QueryUtils.getPcnTabPrefix( context.models[0],
          context.clnNetworkName );

      Map<String, List<String> > spmTabColMap = null;

      // The table-to-columns map is read from the database only when model metadata is not yet on
      // the context, and is then kept there for reuse.
      if( context.isModelMetadataInited() ) {
        spmTabColMap = context.spmTabColMap;
      }
      else {
        spmTabColMap = QueryUtils.getSPMTabsInfo(context.conn,
            context.clnNetworkOwner, context.clnNetworkName,
            svpPrefix, mvpPrefix, pcnPrefix);
        context.spmTabColMap = spmTabColMap;
      }
      // If no SPM table name contains '+', the tables use the pre-23c naming
      // convention, so the prefixes are converted to that format

      boolean allOldNaming = false;

      // A table name containing + marks the newer naming; when no name has one, all three prefixes
      // are converted to the older form before the lookups below. A null or empty map leaves the
      // prefixes unchanged.
      if( spmTabColMap != null && !spmTabColMap.isEmpty() ) {
        allOldNaming = true;
        for( String key : spmTabColMap.keySet() ) {
          if( key.contains("+") ) {
            allOldNaming = false;
            break;
          }
        }

        if( allOldNaming ) {
          svpPrefix = QueryUtils.convertToPre23cSPMPrefix(svpPrefix);
          mvpPrefix = QueryUtils.convertToPre23cSPMPrefix(mvpPrefix);
          pcnPrefix = QueryUtils.convertToPre23cSPMPrefix(pcnPrefix);
        }
      }

      if( context.svpEnabled )
      {
        svpPropSetMap      = QueryUtils.getSvpProperties(svpPrefix,
            spmTabColMap);
        svpValuePropSetMap = QueryUtils.getSvpValueProperties(svpPrefix,
            spmTabColMap);
        svpSubjValTabs     = QueryUtils.getSpmSubjValTabs(svpPrefix, spmTabColMap);
      }

      if( context.mvpEnabled )
      {
        mvpPropSetMap      = QueryUtils.getMvpProperties(mvpPrefix,
            spmTabColMap);
        mvpObjValTabs      = QueryUtils.getMvpValueProperties(mvpPrefix,
            spmTabColMap);
        mvpSubjValTabs     = QueryUtils.getSpmSubjValTabs(mvpPrefix, spmTabColMap);

        // Each MVP property keeps only its best-scoring table. A strictly higher score replaces
        // the current best, so among equal scores the first one in the set's iteration order
        // stays. Example: tables scoring 3 and 7 leave the 7 table. Starting from -1 lets a table
        // scoring 0 still be kept.
        for( Map.Entry<String, Set<String> > propTabsEntry : mvpPropSetMap.entrySet() ) {
          int bestScore = -1;
          String bestTab = "";
          for( String tab : propTabsEntry.getValue() ) {
            int score = getMvpTableScore(spmTabColMap.get(tab));
            if( score > bestScore ) {
              bestTab = tab;
              bestScore = score;
            }
          }
          propTabsEntry.setValue(new HashSet<String>(Arrays.asList(bestTab))); // keep the best table
        }
      }

      if( context.pcnEnabled )
      {
        sortedPcnPropList  = QueryUtils.getSortedPcnPropList(pcnPrefix,
            spmTabColMap);
        pcnValuePropSetMap = QueryUtils.getPcnValueProperties(pcnPrefix,
            spmTabColMap);
        pcnSubjValTabs     = QueryUtils.getSpmSubjValTabs(pcnPrefix,
            spmTabColMap);
      }
    }
    context.svpPropSetMap                           = svpPropSetMap;
    context.svpValuePropSetMap                      = svpValuePropSetMap;
    context.svpSubjValTabs                          = svpSubjValTabs;

    // With SPM the names are enquoted; otherwise simpleSQLName is applied with a length limit of
    // 128. The MVP prefix gets no owner in the SPM case but is qualified with the network owner
    // otherwise, while the PCN prefix is qualified in both.
    if( QueryUtils.isValidForSPMOpt(context) ) {
      context.simpleSvpTabName                        = QueryUtils.enquoteNameSQLName(svpPrefix);
      context.qualifiedMvpTabPrefix                   = mvpPrefix;
      context.qualifiedPcnTabPrefix                   = context.clnNetworkOwner +
          "." + QueryUtils.enquoteNameSQLName(pcnPrefix);
    }
    else {
      context.simpleSvpTabName                        = QueryUtils.simpleSQLName(svpPrefix, 128);
      context.qualifiedMvpTabPrefix                   = context.clnNetworkOwner + "." +
          QueryUtils.simpleSQLName(mvpPrefix, 128);
      context.qualifiedPcnTabPrefix                   = context.clnNetworkOwner + "." +
          QueryUtils.simpleSQLName(pcnPrefix, 128);
    }
    context.qualifiedSvpTabName                     = context.clnNetworkOwner +
        "." + context.simpleSvpTabName;
    context.mvpPropSetMap                           = mvpPropSetMap;
    context.mvpObjValTabs                           = mvpObjValTabs;
    context.mvpSubjValTabs                          = mvpSubjValTabs;

    context.sortedPcnPropList                       = sortedPcnPropList;
    context.pcnValuePropSetMap                      = pcnValuePropSetMap;
    context.pcnSubjValTabs                          = pcnSubjValTabs;

    // The lowercase __dmpbupsql__ marker also logs the derived names and maps.
    if( context.dmpSQL ) {
      QueryUtils.log("simpleSvpTabName=["+context.simpleSvpTabName+"]");
      QueryUtils.log("qualifiedSvpTabName=["+context.qualifiedSvpTabName+"]");
      QueryUtils.log("svpPropSetMap="+context.svpPropSetMap);
      QueryUtils.log("svpValuePropSetMap="+context.svpValuePropSetMap);
      QueryUtils.log("svpSubjValTabs="+context.svpSubjValTabs);

      QueryUtils.log("qualifiedMvpTabPrefix=["+context.qualifiedMvpTabPrefix+"]");
      QueryUtils.log("mvpPropSetMap="+context.mvpPropSetMap);
      QueryUtils.log("mvpObjValTabs="+context.mvpObjValTabs);
      QueryUtils.log("mvpSubjValTabs="+context.mvpSubjValTabs);

      QueryUtils.log("qualifiedPcnTabPrefix=["+context.qualifiedPcnTabPrefix+"]");
      QueryUtils.log("sortedPcnPropList="+context.sortedPcnPropList);
      QueryUtils.log("pcnValuePropSetMap="+context.pcnValuePropSetMap);
      QueryUtils.log("pcnSubjValTabs="+context.pcnSubjValTabs);
    }
  }
  /*******************************************************************************************
  Set optimizer hints, if any.
  @param hints the HashMap describing the query's namespace prefix Id's
  @param context the SQLGenContext for the SQL generation
  ********************************************************************************************/
  protected static void setOptimizerHints(HashMap hints,
      SQLGenContext context) throws RDFException, SQLException {
    // Builds context.optParamHint from the ORACLE_SEM_OPT_NS entry of hints; it starts empty, so
    // no earlier value survives. A value that is null or does not begin with the semtech namespace
    // adds nothing.
    context.optParamHint = "" ;
    StringBuffer hintString = new StringBuffer("");
    final String OPT_NS = "http://oracle.com/semtech#";
    final String OPT_PARAM = "OPT_PARAM";
    if( hints.containsKey("ORACLE_SEM_OPT_NS") )
    {
      String value = (String) hints.get("ORACLE_SEM_OPT_NS") ;
      if( value != null )
      {
        if ( value.startsWith(OPT_NS) )
        {
          String paramList = value.substring(OPT_NS.length()) ;

          // The rest is a comma list of name=value pairs, each becoming OPT_PARAM(name, value)
          // with the name quoted by enquoteLiteral. A value that parses as an int is written as
          // that number, and any other value is quoted too. Example: a=007,b=x gives OPT_PARAM
          // with 7 for a and the quoted x for b.
          String [] params = paramList.split(",") ;
          for( int i=0; i<params.length; i++)
          {
            String [] subDefs = params[i].split("=") ;
            // String.split drops trailing empty parts, so a= yields one part and a=b=c yields
            // three; both are rejected.
            if( subDefs.length != 2 )
              throw new RDFException( "Invalid OPT_PARAM specification: " + params[i]);

            String nameLit = QueryUtils.enquoteLiteral(subDefs[0]);
            String valLit  = null ;
            try
            { valLit = Integer.toString( Integer.parseInt(subDefs[1]) ); }
            catch (NumberFormatException nfe)
            { valLit = null; }
            if( valLit == null )
              valLit = QueryUtils.enquoteLiteral(subDefs[1]);

            hintString.append( " " );
            hintString.append( OPT_PARAM );
            hintString.append( "(" + nameLit + ", " + valLit + ")" );
          }
        }
      }
    }
    context.optParamHint = hintString.toString() ;
  }
  /****************************************************************************
  Build the triple row sources (basic, default graph and named graph).
  ****************************************************************************/
  protected static void setTripleRowSources(SQLGenContext context,
      String[] models, String index, long indexModelId, String indexStatus,
      String vm,  long[] defaultGList,  long[] namedGList,
      long[] defaultMList, String[] defaultMNameList, int queryOptions ) {
    // Builds the SQL row sources for triples: basicTriplesWith, basicTriples, defaultGraph and
    // namedGraphs from the model tables and the optional index, plus view-based default and named
    // sources when vm is given. Each model and the index contribute one SELECT per string, joined
    // with UNION ALL, and graph restrictions become WHERE clauses.
    context.optionsFlag    = queryOptions;
    context.precompIdxName     = index;
    context.precompIdxID       = indexModelId;
    context.idxStatus      = indexStatus;
    context.defaultGIDs        = defaultGList;
    context.namedGIDs          = namedGList;
    context.defaultMIDs        = defaultMList;
    context.defaultModels      = defaultMNameList;

    String graphIsNull       = "G_ID IS NULL ";
    String graphIsNotNull     = "G_ID IS NOT NULL ";

    String optimizedDistinctQuery = "";

    StringBuffer withb     = new StringBuffer();
    StringBuffer basicb    = new StringBuffer();
    StringBuffer defg      = new StringBuffer();
    StringBuffer namedg    = new StringBuffer();

    boolean multiModel                 = false; // Query has multiple models
    boolean invalidIndexExists         = false; // at least one invalid index

    int modelCondCts                   = 0; // number of model and index sources

    // The graph and model IN lists are built once and reused for every source.
    String defaultGCond                = QueryUtils.buildGidInList("G_ID", defaultGList, context);
    String namedGCond                  = QueryUtils.buildGidInList("G_ID", namedGList, context);

    String prefix                      = " WHERE ";
    List<String> listDefModels         = new ArrayList<String>(); // models part of default

    if( defaultMNameList != null )
      listDefModels.addAll(Arrays.asList(defaultMNameList));

    String defaultMCond  = QueryUtils.buildInList("MODEL_ID", defaultMList);

    // graphCondExists is true when any default restriction is in force; a source that meets none
    // of the positive rules then gets WHERE (1=0) and returns no rows for the default graph.
    boolean graphCondExists = (defaultGCond.length() > 0  ||
        defaultMCond.length() > 0 ||
        context.allUnnamedTrips ||
        context.entUnnamedTrips );

    // INF_ONLY=T drops every model table, so only the index source remains.
    if( context.infOnly ) {// ignore all tables provided
      models = null;
    }

    if  (models != null) {
      modelCondCts += models.length;
    }

    if  (index != null) {
      modelCondCts++;
    }

    // Example: two models and an index give modelCondCts 3 and multiSource true; one model alone
    // gives 1.
    boolean multiSource = modelCondCts > 1;

    if (models != null && models.length > 1) {
      multiModel = true;
    }

    // indexStatus is read only when an index is given; any status other than VALID counts as
    // invalid.
    if (index != null && ! indexStatus.equals("VALID")) {
      invalidIndexExists = true;
    }

    // ---------------------------------------------------------
    // Full Union over all tables..
    // ---------------------------------------------------------
    boolean complexUnion = false;

    // Several models or an invalid index call for duplicate removal: rows are grouped by subject,
    // predicate and canonical object, keeping MIN(END_NODE_ID). ALLOW_DUP=T (forceDup) turns this
    // off and also resets both reasons.
    if( invalidIndexExists || multiModel )
      complexUnion = true;
    else
      complexUnion = false;

    if( context.forceDup ) {
      complexUnion = false;
      multiModel   = false;
      invalidIndexExists = false;
    }

    // Several sources without duplicate removal are wrapped in a plain SELECT * FROM ( ... ),
    // closed after the last source.
    if( multiSource && !complexUnion )
    {
      withb.append( "\n" + "SELECT /*+ INLINE */ * FROM (" );
      basicb.append( "\n" + "SELECT * FROM (" );
      defg.append( "\n" + "SELECT * FROM (" );
      namedg.append( "\n" + "SELECT * FROM (" );
    }

    if( complexUnion )
    {
      withb.append( "\n" + "SELECT /*+ INLINE */ " +
      "START_NODE_ID, P_VALUE_ID, CANON_END_NODE_ID," +
      " MIN(END_NODE_ID) END_NODE_ID " +
      "FROM (" );
      basicb.append( "\n" + "SELECT START_NODE_ID, " +
      "P_VALUE_ID, CANON_END_NODE_ID," +
      " MIN(END_NODE_ID) END_NODE_ID " +
      "FROM (" );
      defg.append( "\n" + "SELECT START_NODE_ID, " +
      "P_VALUE_ID, CANON_END_NODE_ID," +
      " MIN(END_NODE_ID) END_NODE_ID, G_ID " +
      "FROM (" );
      namedg.append( "\n" + "SELECT START_NODE_ID, " +
      "P_VALUE_ID, CANON_END_NODE_ID," +
      " MIN(END_NODE_ID) END_NODE_ID, G_ID " +
      "FROM (" );
    }

    if  (models != null) {
      for (int i = 0; i < models.length; i++) {
        // prefix is reset for each model: WHERE for the first condition, or AND once the label
        // filter below has opened the WHERE clause.
        prefix = " WHERE ";

        // Every model after the first is joined with UNION ALL in all four strings.
        if( i > 0 )
        {
          withb.append( "\n" + "UNION ALL" );
          basicb.append( "\n" + "UNION ALL" );
          defg.append( "\n" + "UNION ALL" );
          namedg.append( "\n" + "UNION ALL" );
        }

        withb.append( "\n" + "SELECT /*+ INLINE */ START_NODE_ID, " +
        "P_VALUE_ID, CANON_END_NODE_ID, END_NODE_ID " +
        "FROM " + context.clnPfxForRdfObjName + "RDFM_" +
        models[i].toUpperCase() );

        basicb.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName +
            "RDFM_" +
        models[i].toUpperCase() );

        defg.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName +
            "RDFM_" +
        models[i].toUpperCase() );

        namedg.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName +
            "RDFM_" +
        models[i].toUpperCase() );

        // The AS OF clause follows the table name only in the default and named graph sources; the
        // basic sources and the index never get it.
        if( context.asOfClause != null ) {
          defg.append(context.asOfClause);
          namedg.append(context.asOfClause);
        }
        // The label filter is added only when both the policy name and the minimum label are set;
        // single quotes in them are doubled because they go inside SQL string literals.
        if( context.policyName.length() > 0 &&
            context.minLabel.length() > 0 )
        {
          prefix = " AND ";
          String olsPolicy = context.policyName.replace("'", "''");
          String olsLabel  = context.minLabel.replace("'", "''");
          basicb.append( " WHERE " +
              "ols_strictly_dominates(" +
              "char_to_label('" + olsPolicy + "','" +
              olsLabel + "'), " +
              context.networkOlsPolicyColname + ")=0 " );

          withb.append( " WHERE " +
              "ols_strictly_dominates(" +
              "char_to_label('" + olsPolicy +
              "','" +
              olsLabel +
              "'), "
              + context.networkOlsPolicyColname + ")=0 " );

          defg.append( " WHERE " +
              "ols_strictly_dominates(" +
              "char_to_label('" + olsPolicy +
              "','" +
              olsLabel +
              "'), "
              + context.networkOlsPolicyColname + ")=0 " );

          namedg.append( " WHERE " +
              "ols_strictly_dominates(" +
              "char_to_label('" + olsPolicy +
              "','" +
              olsLabel +
              "'), "
              + context.networkOlsPolicyColname + ")=0 " );
        }

        // Default graph rule per model, first match wins: with graph IDs, membership in the
        // default model list, or all-unnamed triples, rows must match the IDs or have a null G_ID;
        // else any restriction elsewhere gives (1=0); else, unless all graphs are default, only
        // null-G_ID rows. Example: model M1 in the default model list with no graph IDs gives (
        // G_ID IS NULL ).
        if( defaultGCond.length() > 0 ||
            listDefModels.contains(models[i].toUpperCase()) ||
            context.allUnnamedTrips )
        {
          defg.append( prefix + " (" );
          String orPrefix = "";

          if( defaultGCond.length() > 0 )
          {
            defg.append( defaultGCond );
            orPrefix = " OR ";
          }

          if (context.allUnnamedTrips) {
            defg.append( orPrefix + " " + graphIsNull );
          } else if (listDefModels.contains(models[i].toUpperCase())) {
            defg.append( orPrefix + " " + graphIsNull );
          }

          defg.append( ") " );
        }
        else if( graphCondExists  || namedGCond.length() > 0) {
          defg.append( prefix + "(1=0) ");
        }
        else if( !context.allGraphsDefault ) {
          defg.append( prefix + " " + graphIsNull );
        }
        // -------------------------------------------------------
        // named model may be empty because of invalid options
        // Ex: No default graphs and forceEmpty
        // -------------------------------------------------------
        if( namedGCond.length() > 0 )
        {
          // Named graph rule, first match wins: listed graph IDs, with unnamed triples too when
          // GRAPH_MATCH_UNNAMED=T; else no rows when only default graphs were listed and
          // nonEmptyNamed is off; else, unless unnamed triples match, every row that has a graph.
          namedg.append( prefix + "(" );
          namedg.append( namedGCond );

          if( context.graphMatchUnnamed )
          {
            namedg.append( " OR " + graphIsNull );
          }

          namedg.append( ")" );
        }
        else if( !context.nonEmptyNamed &&
            defaultGCond.length()>0 ) {
          namedg.append( prefix + "(1=0) ");
        }
        else if( !context.graphMatchUnnamed )
        {
          namedg.append( prefix + " " + graphIsNotNull );
        }
      } // for (int i = 0; i < models.length; i++)

    }// if  (models != null)

    // With several models and a valid index the GROUP BY closes over the model rows only, and the
    // index rows follow with UNION ALL ungrouped; with an invalid index the GROUP BY is closed
    // after the index instead.
    if( multiModel && !invalidIndexExists )
    {
      withb.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID" );

      basicb.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID" );

      defg.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID, G_ID" );

      namedg.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID, G_ID" );
    }

    if  (index != null)
    {
      prefix = " WHERE ";
      if( models != null && models.length>0 )
      {
        withb.append( "\n" + "UNION ALL" );
        basicb.append( "\n" + "UNION ALL" );
        defg.append( "\n" + "UNION ALL" );
        namedg.append( "\n" + "UNION ALL" );
      }

      withb.append( "\n" + "SELECT /*+ INLINE */ START_NODE_ID, " +
      "P_VALUE_ID, CANON_END_NODE_ID, END_NODE_ID " +
      "FROM " + context.clnPfxForRdfObjName + "RDFI_" +
      index.toUpperCase() );

      // In that multi-model case the index SELECT names its columns, while the other cases use
      // SELECT *.
      if( multiModel && !invalidIndexExists )
      {
        basicb.append( "\n" + "SELECT /*+ INLINE */ START_NODE_ID," +
        " P_VALUE_ID, CANON_END_NODE_ID, END_NODE_ID " +
        "FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );

        defg.append( "\n" + "SELECT /*+ INLINE */ START_NODE_ID," +
        " P_VALUE_ID, CANON_END_NODE_ID, END_NODE_ID, G_ID " +
        "FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );

        namedg.append( "\n" + "SELECT /*+ INLINE */ START_NODE_ID," +
        " P_VALUE_ID, CANON_END_NODE_ID, END_NODE_ID, G_ID " +
        "FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );
      }
      else
      {
        basicb.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );
        defg.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );
        namedg.append( "\n" + "SELECT * FROM " + context.clnPfxForRdfObjName + "RDFI_" +
        index.toUpperCase() );
      }
      if( context.policyName.length() > 0 &&
          context.minLabel.length() > 0 )
      {
        prefix = " AND ";
        String olsPolicy = context.policyName.replace("'", "''");
        String olsLabel  = context.minLabel.replace("'", "''");
        basicb.append( " WHERE " +
            "ols_strictly_dominates(" +
            "char_to_label('" + olsPolicy + "','" + olsLabel + "'), " +
            context.networkOlsPolicyColname + ")=0 " );

        withb.append( " WHERE " +
            "ols_strictly_dominates(" +
            "char_to_label('" + olsPolicy + "','" + olsLabel + "'), " +
            context.networkOlsPolicyColname + ")=0 " );

        defg.append( " WHERE " +
            "ols_strictly_dominates(" +
            "char_to_label('" + olsPolicy + "','" + olsLabel + "'), " +
            context.networkOlsPolicyColname + ")=0 " );

        namedg.append( " WHERE " +
            "ols_strictly_dominates(" +
            "char_to_label('" + olsPolicy + "','" + olsLabel + "'), " +
            context.networkOlsPolicyColname + ")=0 " );
      }

      // The index uses entUnnamedTrips where the models use the default model list; its named
      // graph rule matches that of the models.
      if( defaultGCond.length() > 0 ||
          context.entUnnamedTrips ||
          context.allUnnamedTrips )
      {
        defg.append( prefix + " (" );
        String orPrefix = "";

        if( defaultGCond.length() > 0 )
        {
          defg.append( defaultGCond );
          orPrefix = " OR ";
        }

        if (context.allUnnamedTrips) {
          defg.append( orPrefix + " " + graphIsNull );
        }
        else if (context.entUnnamedTrips) {
          defg.append( orPrefix + " " + graphIsNull );
        }

        defg.append( ") " );
      }
      else if( graphCondExists || namedGCond.length() > 0 ) {
        defg.append( prefix + "(1=0) ");
      }
      else if( !context.allGraphsDefault ) {
        defg.append( prefix + " " + graphIsNull );
      }
      // -------------------------------------------------------
      // named model may be empty because of invalid options
      // Ex: No default graphs and forceEmpty
      // -------------------------------------------------------
      if( namedGCond.length() > 0 )
      {
        namedg.append( prefix + "(" );
        namedg.append( namedGCond );

        if( context.graphMatchUnnamed )
        {
          namedg.append( " OR " + graphIsNull );
        }
        namedg.append( ")" );
      }
      else if( !context.nonEmptyNamed &&
          defaultGCond.length()>0 ) {
        namedg.append( prefix + "(1=0) ");
      }
      else if( !context.graphMatchUnnamed )
      {
        namedg.append( prefix + " " + graphIsNotNull );
      }
    }

    if( invalidIndexExists )
    {
      withb.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID" );
      basicb.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID" );
      defg.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID, G_ID" );
      namedg.append( "\n" + ") GROUP BY START_NODE_ID, P_VALUE_ID," +
      " CANON_END_NODE_ID, G_ID" );
    }

    if( multiSource && !complexUnion )
    {
      withb.append( "\n" + ")" );
      basicb.append( "\n" + ")" );
      defg.append( "\n" + ")" );
      namedg.append( "\n" + ")" );
    }

    if( vm !=  null )
    {
      // A virtual model makes vm the source of every view field. A raw VM_EXPR from USE_RAW_VM=T
      // replaces the default and named sources but not vmViewName, which the distinct graph query
      // still reads.
      context.vmViewName = vm;
      context.vmDefault = vm;
      context.vmNamed   = vm;
      context.useVM      = true;
      String orPrefix      = "";

      if( context.vmExpression != null && context.vmExpression.length() > 0 ) {
        context.vmDefault = context.vmExpression;
        context.vmNamed   = context.vmExpression;
      }
      if( context.entUnnamedTrips )
      {
        // With entailed unnamed triples the index model id is appended to the default model ids,
        // so unnamed rows of that model count as default. defaultMList must be non-null on this
        // path.
        long[] defaultMIDs = new long[defaultMList.length + 1];
        System.arraycopy(defaultMList, 0, defaultMIDs, 0, defaultMList.length);
        defaultMIDs[defaultMList.length] = indexModelId;
        defaultMCond = QueryUtils.buildInList("MODEL_ID",defaultMIDs);

      }
      if( context.asOfClause != null ) {
        context.vmDefault += context.asOfClause;
        context.vmNamed   += context.asOfClause;
      }
      // Default view rule, first match wins: graph IDs or all-unnamed triples, else default models
      // with a null G_ID; failing those, (1=0) when any restriction exists, else a null G_ID
      // unless all graphs are default. Example: model ids alone give ( SELECT * FROM view WHERE
      // (model list AND G_ID IS NULL) ).
      if( defaultGCond.length() > 0 ||
          defaultMCond.length() > 0 ||
          context.allUnnamedTrips )
      {
        context.vmDefault = " SELECT * FROM " + context.vmDefault + " WHERE ";

        if( defaultGCond.length() > 0 )
        {
          context.vmDefault = context.vmDefault + defaultGCond;
          orPrefix = " OR ";
        }

        if (context.allUnnamedTrips)
          context.vmDefault = context.vmDefault +
          orPrefix + graphIsNull;

        else if (defaultMCond.length() >0)
          context.vmDefault = context.vmDefault +
          orPrefix + "(" + defaultMCond + " AND " + graphIsNull + ")";

        context.vmDefault = "(" + context.vmDefault + ")";
      }
      else if( graphCondExists || namedGCond.length() > 0 ) {
        context.vmDefault = "( SELECT * FROM " + context.vmDefault + " WHERE (1=0) )";
      }
      else if( !context.allGraphsDefault )
      {
        context.vmDefault = "( SELECT * FROM " + context.vmDefault + " WHERE " +
        graphIsNull + ")";
      }

      // The named view and the distinct graph query get the same graph restriction, so the graphs
      // listed by one match the rows returned by the other.
      if( namedGCond.length() > 0 )
      {
        context.vmNamed = " SELECT * FROM " + context.vmNamed + " WHERE (" + namedGCond;
        String distinctQuery = " SELECT G_ID FROM ( SELECT DISTINCT G_ID FROM " +
        context.vmViewName + ") WHERE (" + namedGCond;

        if( context.graphMatchUnnamed )
        {
          context.vmNamed = context.vmNamed + " OR " + graphIsNull;
          distinctQuery = distinctQuery + " OR " + graphIsNull;
        }

        context.vmNamed = context.vmNamed + ")";
        optimizedDistinctQuery = distinctQuery + ")";
        context.vmNamed = "(" + context.vmNamed + ")";
      }
      else
      {
        if( !context.nonEmptyNamed &&
            defaultGCond.length()>0 )
        {
          context.vmNamed = " SELECT * FROM " + context.vmNamed + " WHERE (1=0) ";
          optimizedDistinctQuery = " SELECT G_ID FROM ( SELECT DISTINCT G_ID FROM " +
          context.vmViewName + ") WHERE (1=0)";
        }
        else
        {
          context.vmNamed = " SELECT * FROM " + context.vmNamed;
          optimizedDistinctQuery = " SELECT G_ID FROM ( SELECT DISTINCT G_ID FROM " +
          context.vmViewName + ")";

          // queryOptions bit 0x80 keeps rows without a graph in the named view even when unnamed
          // triples are not matched.
          if( !context.graphMatchUnnamed &&
              (queryOptions & 0x80) == 0 )
          {
            context.vmNamed = context.vmNamed + " WHERE " + graphIsNotNull;
            optimizedDistinctQuery = optimizedDistinctQuery + " WHERE " + graphIsNotNull;
          }
        }
        context.vmNamed = "(" + context.vmNamed + ")";
      }
    }

    // optDistinctGQuery is set only when a view built a distinct graph query; otherwise its
    // earlier value stays.
    if( optimizedDistinctQuery != null &&
        optimizedDistinctQuery.length()>0 )
              context.optDistinctGQuery = optimizedDistinctQuery;

    // Only basicTriples is wrapped in parentheses; the other three strings are stored as built.
    context.basicTriples      = "(" + basicb.toString() + ")";
    context.basicTriplesWith  =   withb.toString()  ;

    context.defaultGraph      =   defg.toString()   ;
    context.namedGraphs       = namedg.toString()   ;
  }
  /****************************************************************************
  Build the default BGP hint from the context options.
  ****************************************************************************/
  protected static void buildDefaultBGPHint( SQLGenContext context ) {
    // Collects the query-wide hint options into context.defaultBGPHint, which the tree builder
    // adds to the BGP nodes it creates. Within each group of exclusive choices the first set flag
    // wins, in the order of the checks.
    StringBuffer optHint = new StringBuffer("");

    // Example: allBgpNL and allBgpHash both set add only the nested-loop name; with allNoMerge the
    // no-merge name follows, and the whole group is wrapped in BGP_JOIN( ... ).
    if (context.allBgpNL)
      optHint.append( " " + Hint.JoinHint.USE_NL.getName());
    else if (context.allSwap)
      optHint.append( " " + Hint.JoinHint.SWAP_JOIN_INPUTS.getName());
    else if(context.allBgpHash)
      optHint.append( " " + Hint.JoinHint.USE_HASH.getName());

    if(context.allNoMerge)
      optHint.append( " " + Hint.JoinHint.NO_MERGE.getName());

    if( context.allPullBgp )
      optHint.append(" " + Hint.QueryOption.BGP_PUSH_DOWN.getName());

    if( optHint.length() > 0 ) {
      optHint.insert(0, "BGP_JOIN( " );
      optHint.append( " )" );
    }

    StringBuffer ajHint = new StringBuffer("");

    // Only one anti-join choice is kept, in the order unnest, no unnest, hash, nested loop, merge,
    // and it is wrapped in ANTI_JOIN( ... ).
    if (context.allUnnest) {
      ajHint.append( " " + Hint.AntiJoinHint.UNNEST.getName());
    }
    else if (context.allNest) {
      ajHint.append( " " + Hint.AntiJoinHint.NO_UNNEST.getName());
    }
    else if (context.allHashAj){
      ajHint.append( " " + Hint.AntiJoinHint.HASH_AJ.getName());
    }
    else if (context.allNlAj){
      ajHint.append( " " + Hint.AntiJoinHint.NL_AJ.getName());
    }
    else if (context.allMergeAj){
      ajHint.append( " " + Hint.AntiJoinHint.MERGE_AJ.getName());
    }
    
    if( ajHint.length() > 0 ) {
      ajHint.insert(0, "ANTI_JOIN( " );
      ajHint.append( " )" );
      optHint.append( " "+ajHint.toString());
    }

    if( context.allLinkNL )
      optHint.append( " " + Hint.QueryOption.ALL_LINK_NL.getName());
    else if( context.allLinkHash )
      optHint.append( " " + Hint.QueryOption.ALL_LINK_HASH.getName());

    if( context.allLinkNoIndex )
      optHint.append( " " + Hint.QueryOption.NO_LINK_INDEX.getName());

    if( context.allNLValueHash )
      optHint.append( " " + Hint.QueryOption.ALL_NONLOCAL_VALUE_HASH.getName());
    else if( context.allNLValueNL )
      optHint.append( " " + Hint.QueryOption.ALL_NONLOCAL_VALUE_NL.getName());

    if( context.allValueNoMerge )
      optHint.append( " " + Hint.QueryOption.ALL_NONLOCAL_VALUE_NO_MERGE.getName());

    if( context.allNLValueNoIndex )
      optHint.append( " " + Hint.QueryOption.NO_NL_VALUE_INDEX.getName());

    if( context.allLValueHash )
      optHint.append( " " + Hint.QueryOption.ALL_LOCAL_VALUE_HASH.getName());
    else if( context.allLValueNL )
      optHint.append( " " + Hint.QueryOption.ALL_LOCAL_VALUE_NL.getName());

    if( context.allLValueNoIndex )
      optHint.append( " " + Hint.QueryOption.NO_VALUE_INDEX.getName());

    // global property path hints

    optHint.append(" " + Hint.QueryOption.MAX_PP_DEPTH.getName() + "(" + context.ppMaxDepth + ")");

    if ( context.ppUseHash ) {
      optHint.append( " " + Hint.QueryOption.USE_PP_HASH.getName());
    }
    else if ( context.ppUseNL ) {
      optHint.append( " " + Hint.QueryOption.USE_PP_NL.getName());
    }
    if ( context.disablePPsj ) {
      optHint.append( " " + Hint.QueryOption.DISABLE_PP_SJ.getName());
    }
    if ( context.disablePPsjDist ) {
      optHint.append( " " + Hint.QueryOption.DISABLE_PP_SJ_DIST.getName());
    }
    if ( context.ppUseRW ) {
      optHint.append( " " + Hint.QueryOption.USE_PP_RW.getName());
    }
    if ( context.ppDistinctRW ) {
      optHint.append( " " + Hint.QueryOption.RW_PP_DISTINCT.getName());
    }
    if ( context.ppUseBFS ) {
      optHint.append( " " + Hint.QueryOption.USE_PP_BFS.getName());
    }
    if ( context.ppUseDFS ) {
      optHint.append( " " + Hint.QueryOption.USE_PP_DFS.getName());
    }

    if (context.allMaterialize)
      optHint.append(" MATERIALIZE");

    if (context.allOrdered)
      optHint.append(" ORDERED");

    if (context.allStatsHints) {
      if (context.allStatsHintsArg != null && context.allStatsHintsArg.length() > 0) {
        optHint.append(" " + String.format("%s(%s)", "USE_RDF_STATS", context.allStatsHintsArg));
      }
      else {
        optHint.append(" USE_RDF_STATS");
      }
    }

    if (context.allMvpHash) {
      optHint.append(" " + Hint.QueryOption.ALL_MVP_HASH.getName());
    }

    if (context.allMvpNL) {
      optHint.append(" " + Hint.QueryOption.ALL_MVP_NL.getName());
    }

    if (context.allSvpHash) {
      optHint.append(" " + Hint.QueryOption.ALL_SVP_HASH.getName());
    }

    if (context.allSvpNL) {
      optHint.append(" " + Hint.QueryOption.ALL_SVP_NL.getName());
    }

    if (context.allPcnHash) {
      optHint.append(" " + Hint.QueryOption.ALL_PCN_HASH.getName());
    }

    if (context.allPcnNL) {
      optHint.append(" " + Hint.QueryOption.ALL_PCN_NL.getName());
    }

    if (context.allSpmHash) {
      optHint.append(" " + Hint.QueryOption.ALL_SPM_HASH.getName());
    }

    if (context.allSpmNL) {
      optHint.append(" " + Hint.QueryOption.ALL_SPM_NL.getName());
    }

    if( context.allMvpNoIndex ) {
      optHint.append( " " + Hint.QueryOption.NO_MVP_INDEX.getName());
    }

    if( context.allSvpNoIndex ) {
      optHint.append( " " + Hint.QueryOption.NO_SVP_INDEX.getName());
    }

    if( context.allPcnNoIndex ) {
      optHint.append( " " + Hint.QueryOption.NO_PCN_INDEX.getName());
    }

    if( context.allSpmNoIndex ) {
      optHint.append( " " + Hint.QueryOption.NO_SPM_INDEX.getName());
    }

    // The depth hint is appended unconditionally above, so optHint is never empty here and the
    // result always has the HINT0={ ... } wrapper that extractHint0Contents reads in the tree
    // builder.
    if( optHint.length() > 0 ) {
      optHint.insert(0, "HINT0={ " );
      optHint.append( " }" );
    }

    context.defaultBGPHint = optHint.toString();
  }
  /****************************************************************************
  Check (once) whether the RDF_VALUE$ table data has been migrated.
  ****************************************************************************/
  protected static boolean getIsMigrated( Connection conn ) throws SQLException
  {
    // Asks the parameter table once whether the value table is flagged with invalid order columns;
    // a count above zero means not migrated. The answer is kept in the static field for all later
    // calls, whichever connection they pass.
    if (isMigrated == null) {
      isMigrated = "YES";
      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
        String sql = "SELECT count(*)" +
        " FROM MDSYS.RDF_PARAMETER" +
        " WHERE namespace = 'MDSYS'" +
        "   AND attribute = 'RDF_VALUE$'" +
        "   AND value     = 'INVALID_ORDER_COLUMNS' ";

        pStmt    = conn.prepareStatement(sql);
        rs       = pStmt.executeQuery();

        if (rs.next() && rs.getInt(1) > 0)
          isMigrated = "NO";
      }
      finally
      {
        // The result set and statement are closed in finally, also when the query fails.
        if (rs!= null) rs.close();
        if (pStmt != null) pStmt.close();
      }
    }

    if (isMigrated.equals("YES"))
      return true;
    else
      return false;
  }
  /****************************************************************************
  Create a namespace map holding the default prefixes.
  ****************************************************************************/
  public static HashMap setupNamespaceMap() {
    // Returns a new raw HashMap holding only the default prefixes.
    HashMap   namespace_map = new HashMap();
    addDefaultNamespacesToMap(namespace_map);
    return namespace_map;
  }
  /****************************************************************************
  Add the default prefixes that are not yet defined in the map.
  ****************************************************************************/
  public static void addDefaultNamespacesToMap(HashMap namespace_map) {
    // Adds each standard prefix only when the map lacks it, so prefixes the caller already defined
    // keep their own IRIs; a null map is ignored. orabn maps to the blank node prefix _:.
    if (namespace_map == null) return;
    if (!namespace_map.containsKey("rdf"))
      namespace_map.put("rdf"      , "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    if (!namespace_map.containsKey("rdfs"))
      namespace_map.put("rdfs"     , "http://www.w3.org/2000/01/rdf-schema#");
    if (!namespace_map.containsKey("xsd"))
      namespace_map.put("xsd"      , "http://www.w3.org/2001/XMLSchema#");
    if (!namespace_map.containsKey("owl"))
      namespace_map.put("owl"      , "http://www.w3.org/2002/07/owl#");
    if (!namespace_map.containsKey("dc"))
      namespace_map.put("dc"       , "http://purl.org/dc/elements/1.1/");
    if (!namespace_map.containsKey("dcterms"))
      namespace_map.put("dcterms"  , "http://purl.org/dc/terms/");
    if (!namespace_map.containsKey("orardf"))
      namespace_map.put("orardf"   , "http://xmlns.oracle.com/rdf/");
    if (!namespace_map.containsKey("orageo"))
      namespace_map.put("orageo"   , "http://xmlns.oracle.com/rdf/geo/");
    if (!namespace_map.containsKey("oraextf"))
      namespace_map.put("oraextf"  , "http://xmlns.oracle.com/rdf/extensions/");
    if (!namespace_map.containsKey("oraexta"))
      namespace_map.put("oraexta"  , "http://xmlns.oracle.com/rdf/aggExtensions/");
    if (!namespace_map.containsKey("oram"))
      namespace_map.put("oram"     , "http://xmlns.oracle.com/models/");
    if (!namespace_map.containsKey("oravm"))
      namespace_map.put("oravm"    , "http://xmlns.oracle.com/virtual_models/");
    if( !namespace_map.containsKey("orardbm")) {
      namespace_map.put("orardbm"  , "http://xmlns.oracle.com/rdb_models/");
    }
    if (!namespace_map.containsKey("ogc"))
      namespace_map.put("ogc"      , "http://www.opengis.net/ont/geosparql#");
    if (!namespace_map.containsKey("ogcsf"))
      namespace_map.put("ogcsf"    , "http://www.opengis.net/ont/sf#");
    if (!namespace_map.containsKey("ogcgml"))
      namespace_map.put("ogcgml"   , "http://www.opengis.net/ont/gml#");
    if (!namespace_map.containsKey("ogcf"))
      namespace_map.put("ogcf"     , "http://www.opengis.net/def/function/geosparql/");
    if (!namespace_map.containsKey("orapg"))
      namespace_map.put("orapg"    , "http://xmlns.oracle.com/pg/");
    if (!namespace_map.containsKey("vertex"))
      namespace_map.put("vertex"   , "http://xmlns.oracle.com/pg/vertex/");
    if (!namespace_map.containsKey("edge"))
      namespace_map.put("edge"     , "http://xmlns.oracle.com/pg/edge/");
    if (!namespace_map.containsKey("vertexProperty"))
      namespace_map.put("vertexProperty", "http://xmlns.oracle.com/pg/property/vertex/");
    if (!namespace_map.containsKey("edgeProperty"))
      namespace_map.put("edgeProperty", "http://xmlns.oracle.com/pg/property/edge/");
    if (!namespace_map.containsKey("label"))
      namespace_map.put("label"    , "http://xmlns.oracle.com/pg/label/");
    if (!namespace_map.containsKey("orabn"))
      namespace_map.put("orabn"    , "_:");
  }
  /****************************************************************************
  Retrieve the lateral property path function settings.
  ****************************************************************************/
  private static void setSdoRdfPPFuncInfo(SQLGenContext context, Node sparqlAST)
      throws SQLException {
    // Loads the lateral property path settings only when model metadata is not on the context and
    // the query has an unbound property path; each one-element array receives one flag from the
    // database call.
    if (!context.isModelMetadataInited()) {
      if(QueryUtils.hasUnboundPropertyPath(sparqlAST)) {
        boolean[] optEnabledRet    = new boolean[ 1 ];
        boolean[] rangeEnabledRet  = new boolean[ 1 ];
        boolean[] spmEnabledRet    = new boolean[ 1 ];

        QueryUtils.getSdoRdfPPFuncInfo(context.conn, optEnabledRet,
            rangeEnabledRet,
            spmEnabledRet);

        context.lateralPPOptEnabled      = optEnabledRet[0];
        context.lateralPPRangeOptEnabled = rangeEnabledRet[0];
        context.lateralPPSpmEnabled      = spmEnabledRet[0];
      }
    }
  }
  /****************************************************************************
  Set the IM virtual column / materialized view flag.
  ****************************************************************************/
  private static void setImvcAndMatViewInfo(SQLGenContext context)
      throws  SQLException {
    // Either disable option clears bit 8 and skips every lookup. Otherwise lookups run only when
    // model metadata is not on the context: the bit is set when the virtual model uses IM virtual
    // columns, or else when materialized views exist for the view or models. With metadata present
    // the bit keeps its current value.
    if( context.disableIMVC || context.disableMview ) {
      context.contextFlags &= ~8;
      return;
    }

    if (!context.isModelMetadataInited()) {
    if (QueryUtils.virtualModelUsesIMVC(context))
      context.contextFlags |= 8;
    boolean matViewsPresent = false;

    if((context.contextFlags & 8) != 8) {
      matViewsPresent = QueryUtils.matViewsPresentForModel(context.conn,
          context.vmViewName,
          context.models,
          context.clnNetworkOwner,
          context.clnNetworkName);
      if (matViewsPresent) {
        context.contextFlags |= 8;
      }
    }}
  }
  /**
   * Loads the network's spatial settings into the context, but only while context.srid is negative
   * and the query uses a spatial function.
   */
  private static void setNetworkSpatialInfo(SQLGenContext context,
      Node sparqlAST)
            throws RDFException, SQLException {
    // Retrieve geo properties for current network/model
    if(context.srid < 0 &&
        QueryUtils.hasSpatialFunction(sparqlAST)) {
      // One-element arrays serve as output parameters of getNetworkSpatialInfo; only the first
      // five are passed and read back.
      boolean[]   matSpaIndRet = new boolean[ 1 ];
      long [] sdoSridRet = new long[ 1 ];
      String [] geoColRet = new String[ 1 ];
      String [] tolRet = new String[ 1 ];
      String [] geoDimRet = new String[ 1 ];
      long [] minXYRet = new long[ 2 ];
      String [] metaGeoColRet = new String[ 3 ];

      QueryUtils.getNetworkSpatialInfo(context.conn,
          matSpaIndRet,
          sdoSridRet,
          geoColRet,
          tolRet,
          geoDimRet,
          true,
          context.clnNetworkOwner,
          context.clnNetworkName);

      context.matSpaIdx       = matSpaIndRet[0];
      context.srid            = sdoSridRet[0];
      context.geoColumn       = geoColRet[0];
      context.geoTolerance    = tolRet[0];
      context.geoDimension    = geoDimRet[0];
    }
  }

  /**
   * Scores a table by the kinds of columns it has, one bit per kind: 0x04 for a PID value column,
   * 0x01 for a PID column or START_NODE_ID, 0x02 for an S_ column. Each column gets at most one
   * bit, checked in that order, and ORing means several columns of one kind count once. Example:
   * START_NODE_ID, an S_ column and a PID value column give 7; START_NODE_ID alone gives 1.
   */
  private static int getMvpTableScore(List<String> columns) {
    int score = 0;
    for (String column : columns) {
      if (QueryUtils.PID_VALUE_COLUMN_PATTERN.matcher(column).matches())
        score |= 0x04;
      else if (QueryUtils.PID_COLUMN_PATTERN.matcher(column).matches() || SUBJECT.equals(column))
        score |= 0x01;
      else if (SUBJECT_VALUE_PATTERN.matcher(column).matches())
        score |= 0x02;
    }
    return score;
  }
}
