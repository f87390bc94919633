package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.adapter.rdb.compiler.SQLProbe;
import oracle.xml.xquery.adapter.rdb.compiler.SQLTools;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.IntegerToken;

public class RulePushReorderingClauses extends AbstractBottomUpRule
{
  public Expression rewritePost(OptimizerData optData, Expression expr) throws XQueryException
  {
    if (expr.getExpressionKind() != '\u0014') {
      return fail(0);
    }

    GeneralFLWGDORExpression gdor = (GeneralFLWGDORExpression)expr;
    Map sqlProbes = SQLTools.findPushableClauses(gdor);
    boolean changed = processClauses(gdor.getClauses(), false, new HashMap(), sqlProbes);
    gdor.replaceAnnotation("interesting_order_optimization_complete", !changed);
    return changed? pass(0, gdor) : fail(1);
  }


  private boolean processClauses(List clauses, boolean changed, Map rightBranchVars, Map pushableProbes)
      throws XQueryException
  {
    int[] n = new int[1];
    boolean[] stop = new boolean[1];

    for (n[0] = clauses.size()-1; n[0] >= 0; n[0]--) {

      GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)clauses.get(n[0]);

      if (pushableProbes.containsKey(clause))  {
        break;
      }

      if (clause.getKind() != '\u0006' && clause.getKind() != '\u0005')
      {
        if (clause.getKind() == '\u0001')
        {
          GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause)clause;
          Boolean annot = (Boolean)letClause.getLetVariable().getSequence().
                getAnnotation("interesting_order_optimization_complete");
          if (annot != null && annot.booleanValue() == false) {
            return true;
          }
          if (CompilerTools.isNestingLet(clauses, n[0])) {
            GeneralFLWGDORExpression.Clause innerClause = getNestedReorderingClause(letClause);
            if (innerClause != null) {
              GeneralFLWGDORExpression.GroupbyClause gClause =
                  (GeneralFLWGDORExpression.GroupbyClause)clauses.get(n[0]-1);
              if (gClause.getImplementation() == GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation.PRECLUSTERED) {
                innerClause = fixAndRemoveInnerClause(innerClause, letClause, gClause);
                GeneralFLWGDORExpression.Clause composedClause;
                if (innerClause.getKind() == '\u0006') {
                  composedClause = composeGByAndInnerOBy(gClause,
                    (GeneralFLWGDORExpression.OrderbyClause)innerClause);
                } else {
                  composedClause = composeGByAndInnerCBy(gClause,
                    (GeneralFLWGDORExpression.ClusterbyClause)innerClause);
                }
                clauses.add(n[0]-1, composedClause);
              }
            }
          }
        }
        continue;
      }

      ReorderingClauseInfo info = new ReorderingClauseInfo(clause);
      info.m_insertPoint = n[0];

      changed = (clause.getKind() == '\u0006')?
          moveOrderbyClause(clauses, n, info, rightBranchVars, pushableProbes, stop, changed) :
          moveClusterbyClause(clauses, n, info, rightBranchVars, pushableProbes, stop, changed);

      clauses.remove(n[0]);
      if (info.m_clause != null)
      {
        // insert one clause:
        clauses.add(info.m_insertPoint, info.m_clause);
        n[0] = info.m_insertPoint;

        // We can now push the by clause if the clause preceding it is pushable.
        if (n[0] > 0 && pushableProbes.containsKey(clauses.get(n[0]-1))) {
          SQLProbe prevProbe = (SQLProbe)pushableProbes.get(clauses.get(n[0]-1));
          if (pushableToSQL(prevProbe, info.m_clause)) {
            pushableProbes.put(info.m_clause, prevProbe);
          }
        }
      }

      if (stop[0]) {
        return true;
      }
    }

    for (n[0] = clauses.size()-1; n[0] >= 0; n[0]--) {
      GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)clauses.get(n[0]);
      if (pushableProbes.containsKey(clause)) {
        break;
      }
      if (clause.getKind() == '\u0007') {
        GeneralFLWGDORExpression.JoinClause join =
            (GeneralFLWGDORExpression.JoinClause)clause;
        changed = processClauses(join.getClauses(), changed, rightBranchVars, pushableProbes);
      }
    }
    return changed;
  }

  private boolean moveOrderbyClause(List clauses, int[] n, ReorderingClauseInfo info,
      Map rightBranchVars, Map pushableProbes, boolean[] stop, boolean changed) {
    for (int i = n[0] - 1; i >= 0; i--)
    {
      GeneralFLWGDORExpression.Clause clause =
          (GeneralFLWGDORExpression.Clause)clauses.get(i);

      if (pushableProbes.containsKey(clause)) {
        break;
      }

      if (clause.getKind() == '\0')
      {
        GeneralFLWGDORExpression.ForClause forClause =
            (GeneralFLWGDORExpression.ForClause)clause;
        if (!info.m_freeVars.remove(forClause.getForVariable()))
        {
          if (forClause.getCountVariable() == null) {
            info.m_insertPoint = i;
            changed = true;
            continue;
          }
        }
        return changed;
      }

      if (clause.getKind() == '\u0001') {
        GeneralFLWGDORExpression.LetClause letClause =
            (GeneralFLWGDORExpression.LetClause)clause;
        if (!info.m_freeVars.remove(letClause.getLetVariable())) {
          if (CompilerTools.isNestingLet(clauses, i)) {
            Boolean annot = (Boolean)letClause.getLetVariable().getSequence().getAnnotation("interesting_order_optimization_complete");
            if (!annot.booleanValue()) {
              stop[0] = true;
              return changed;
            }
            GeneralFLWGDORExpression.GroupbyClause gClause =
                (GeneralFLWGDORExpression.GroupbyClause)clauses.get(i-1);
            GeneralFLWGDORExpression.Clause innerClause = getNestedReorderingClause(letClause);
            if (gClause.getImplementation() == GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation.PRECLUSTERED &&
                !info.m_freeVars.removeAll(gClause.getApplyVariables()) &&
                !info.m_freeVars.remove(gClause.getPartitionVariable())) {
              i--;
              if (innerClause != null) {
                innerClause = fixAndRemoveInnerClause(innerClause, letClause, gClause);
                if (innerClause.getKind() == '\u0006') {
                  composeOByGByAndInnerOBy(info, gClause, (GeneralFLWGDORExpression.OrderbyClause)innerClause);
                } else {
                  composeOByGByAndInnerCBy(info, gClause, (GeneralFLWGDORExpression.ClusterbyClause)innerClause);
                }
              } else {
                composeOByAndGBy(info, gClause);
              }
            } else {
              return changed;
            }
          }
          info.m_insertPoint = i;
          changed = true;
          continue;
        }
        return changed;
      }

      if (clause.getKind() == '\u0002') {
        info.m_insertPoint = i;
        changed = true;
      }
      else if (clause.getKind() == '\u0003') {
        GeneralFLWGDORExpression.GroupbyClause gClause =
            (GeneralFLWGDORExpression.GroupbyClause)clause;
        if (gClause.getImplementation() == GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation.PRECLUSTERED &&
            !info.m_freeVars.removeAll(gClause.getApplyVariables()) &&
            !info.m_freeVars.remove(gClause.getPartitionVariable())) {
          composeOByAndGBy(info, gClause);
          info.m_insertPoint = i;
          changed = true;
        } else {
          return changed;
        }
      }
      else if (clause.getKind() == '\u0004') {
        return changed;
      }
      else if (clause.getKind() == '\u0005') {
        // drop cluster by clauses
        clauses.remove(i);
        n[0]--;
        info.m_insertPoint = i;
        changed = true;
      }
      else if (clause.getKind() == '\u0006') {
        composeOByAndOBy(info, (GeneralFLWGDORExpression.OrderbyClause)clause);
        clauses.remove(i);
        n[0]--;
        info.m_insertPoint = i;
        changed = true;
      }
      else if (clause.getKind() == '\b') {
        return changed;
      }
      else if (clause.getKind() == '\u0007')
      {
        GeneralFLWGDORExpression.JoinClause jClause =
            (GeneralFLWGDORExpression.JoinClause)clause;
        Set rightVars = CompilerTools.cacheAndGetRightJoinBranchVars(jClause,
          rightBranchVars);
        if (rightVars.containsAll(info.m_freeVars))
        {
          if (CompilerTools.joinMaintainsOrderOnRightBranch(jClause)) {
            List innerClauses = jClause.getClauses();
            innerClauses.add(info.m_clause);
            info.m_clause = null;
            changed = true;
            return changed;
          }
          return changed;
        }

        if (new HashSet(info.m_freeVars).removeAll(rightVars))
        {
          GeneralFLWGDORExpression.OrderbyClause oClause =
              (GeneralFLWGDORExpression.OrderbyClause)info.m_clause;
          if ((oClause.getPresortedSeparator() > 0) ||
              !CompilerTools.joinMaintainsOrderOnLeftBranch(jClause)) {
            return changed;
          }
          List oExprs = oClause.getOrderingExpressions();
          int nExprs = oExprs.size();
          for (int j = 0; j < nExprs; j++) {
            Expression expr = (Expression)oExprs.get(j);
            if (expr.getFreeVariables().removeAll(rightVars)) {
              break;
            }
            oClause.setPresortedSeparator(j+1);
          }
          if (oClause.getPresortedSeparator() > 0)
          {
            int sep = oClause.getPresortedSeparator();

            List sortedExprs = new ArrayList();
            for (int j = 0; j < sep; j++) {
              sortedExprs.add(((Expression)oClause.getOrderingExpressions().get(j)).copy());
            }
            List collations = new ArrayList(oClause.getCollations().subList(0, sep));
            GeneralFLWGDORExpression.OrderbyClause sortedClause =
                new GeneralFLWGDORExpression.OrderbyClause(sortedExprs,
                new ArrayList(oClause.getOrderingDirections().subList(0, sep)),
                new ArrayList(oClause.getEmptyOrders().subList(0, sep)),
                collations,
                new ArrayList(oClause.getClusterOnlyFlags().subList(0, sep)),
                oClause.getIsStable());
            clauses.add(i++, sortedClause);
            // the full order by goes after the join
            info.m_insertPoint = i + 1;
            n[0]++;
            changed = true;
            return changed;
          }
          return changed;
        }

        if (CompilerTools.joinMaintainsOrderOnLeftBranch(jClause)) {
          info.m_insertPoint = i;
          changed = true;
        } else {
          return changed;
        }
      }
      else {
        info.m_insertPoint = i;
        changed = true;
      }
    }
    return changed;
  }

  private boolean moveClusterbyClause(List clauses, int[] n, ReorderingClauseInfo info,
      Map rightBranchVars, Map pushableProbes, boolean[] stop, boolean changed) {
    for (int i = n[0] - 1; i >= 0; i--)
    {
      GeneralFLWGDORExpression.Clause clause =
          (GeneralFLWGDORExpression.Clause)clauses.get(i);

      if (pushableProbes.containsKey(clause)) {
        break;
      }

      if (clause.getKind() == '\0')
      {
        GeneralFLWGDORExpression.ForClause forClause =
            (GeneralFLWGDORExpression.ForClause)clause;
        if (!info.m_freeVars.remove(forClause.getForVariable()))
        {
          if (forClause.getCountVariable() == null) {
            info.m_insertPoint = i;
            changed = true;
            continue;
          }
        }
        return changed;
      }

      if (clause.getKind() == '\u0001') {
        GeneralFLWGDORExpression.LetClause letClause =
            (GeneralFLWGDORExpression.LetClause)clause;
        if (!info.m_freeVars.remove(letClause.getLetVariable())) {
          if (CompilerTools.isNestingLet(clauses, i)) {
            info.m_clause = null;
            changed = true;
            return changed;
          }
          info.m_insertPoint = i;
          changed = true;
          continue;
        }
        return changed;
      }

      if (clause.getKind() == '\u0002') {
        info.m_insertPoint = i;
        changed = true;
      }
      else if (clause.getKind() == '\u0003') {
        // Drop the clusterby clause.
        info.m_clause = null;
        changed = true;
        return changed;
      }
      else if (clause.getKind() == '\u0004') {
        return changed;
      }
      else if (clause.getKind() == '\u0005') {
        // drop cluster by clauses
        clauses.remove(i);
        n[0]--;
        info.m_insertPoint = i;
        changed = true;
      }
      else if (clause.getKind() == '\u0006') {
        return changed;
      }
      else if (clause.getKind() == '\b') {
        return changed;
      }
      else if (clause.getKind() == '\u0007')
      {
        GeneralFLWGDORExpression.JoinClause jClause =
            (GeneralFLWGDORExpression.JoinClause)clause;
        Set rightVars = CompilerTools.cacheAndGetRightJoinBranchVars(jClause,
          rightBranchVars);
        if (rightVars.containsAll(info.m_freeVars))
        {
          if (CompilerTools.joinMaintainsOrderOnRightBranch(jClause)) {
            List innerClauses = jClause.getClauses();
            innerClauses.add(info.m_clause);
            info.m_clause = null;
            changed = true;
            return changed;
          }
          return changed;
        }

        if (info.m_freeVars.removeAll(rightVars))
        {
          convertCByToOBy(info);
          stop[0] = true;
          return changed;
        }

        if (CompilerTools.joinMaintainsOrderOnLeftBranch(jClause)) {
          info.m_insertPoint = i;
          changed = true;
        } else {
          return changed;
        }
      }
      else {
        info.m_insertPoint = i;
        changed = true;
      }
    }
    return changed;
  }

  private boolean pushableToSQL(SQLProbe probe, GeneralFLWGDORExpression.Clause clause)
  {
    boolean pushable = false;
    if (clause.getKind() == '\u0006') {
      pushable = probe.addOrderByClause((GeneralFLWGDORExpression.OrderbyClause)clause);
    }

    return pushable;
  }

  private GeneralFLWGDORExpression.Clause getNestedReorderingClause(GeneralFLWGDORExpression.LetClause letClause) {
    List clauses = ((GeneralFLWGDORExpression)letClause.getLetVariable().getSequence()).getClauses();
    if (clauses.size() >= 2) {
      GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)clauses.get(1);
      if (clause.getKind() == '\u0005' ||
          clause.getKind() == '\u0006') {
        return clause;
      }
    }
    return null;
  }

  private GeneralFLWGDORExpression.Clause fixAndRemoveInnerClause(GeneralFLWGDORExpression.Clause innerClause,
      GeneralFLWGDORExpression.LetClause letClause, GeneralFLWGDORExpression.GroupbyClause groupByClause) {
    ((GeneralFLWGDORExpression)letClause.getLetVariable().getSequence()).getClauses().remove(innerClause);
    List exprs = (innerClause.getKind() == '\u0005') ?
        ((GeneralFLWGDORExpression.ClusterbyClause)innerClause).getClusteringExpressions() :
        ((GeneralFLWGDORExpression.OrderbyClause)innerClause).getOrderingExpressions();
    int nExpr = exprs.size();
    for (int i = 0; i < nExpr; i++) {
      Expression expr = (Expression)exprs.get(i);
      Expression newExpr = detunnelExpression(expr,
             groupByClause.getPartitionVariable().getInputExpressions());
      exprs.set(i, newExpr);
    }
    return innerClause;
  }

  private Expression detunnelExpression(Expression expr, List partInput)
  {
    if (expr.getExpressionKind() == '\u0002') {
      FirstOrderExpression arg = (FirstOrderExpression)expr;
      if (arg.getOperator() == CompilerConstants.GET_FIELD_VALUE)
      {
        int pos = CompilerTools.intValue((IntegerToken)((ConstantExpression)arg.getArguments().get(1)).getValue());
        return (Expression)partInput.get(pos);
      }
    }
    for (Iterator it = expr.getChildren().iterator(); it.hasNext();)
    {
      Expression child = (Expression)it.next();
      Expression newChild = detunnelExpression(child, partInput);
      if (child != newChild) {
        expr.replaceChild(child, newChild);
      }
    }
    return expr;
  }

  private void composeOByAndGBy(ReorderingClauseInfo info, GeneralFLWGDORExpression.GroupbyClause gClause)
  {
    Substitution mapping = new Substitution();
    for (Iterator it = gClause.getGroupbyVariables().iterator(); it.hasNext();) {
      ForLetVariable var = (ForLetVariable)it.next();
      mapping.put(var, var.getSequence());
    }
    for (Iterator it = gClause.getFuncDepVariables().iterator(); it.hasNext();) {
      ForLetVariable var = (ForLetVariable)it.next();
      mapping.put(var, var.getSequence());
    }
    GeneralFLWGDORExpression.OrderbyClause rewritedOBy = (GeneralFLWGDORExpression.OrderbyClause)info.m_clause.copy(mapping);
    List oExprs = rewritedOBy.getOrderingExpressions();
    List directions = rewritedOBy.getOrderingDirections();
    List nulls = rewritedOBy.getEmptyOrders();
    List collations = rewritedOBy.getCollations();
    List clusters = rewritedOBy.getClusterOnlyFlags();
    for (Iterator it = gClause.getGroupbyVariables().iterator(); it.hasNext();) {
      ForLetVariable var = (ForLetVariable)it.next();
      oExprs.add(var.getSequence().copy());
      directions.add(Boolean.TRUE);
      nulls.add(EmptyOrder.ANY);
      collations.add(null);
      clusters.add(Boolean.TRUE);
    }

    info.setClause(rewritedOBy);
  }

  // Prepends the group by expressions to the inner order by clause, using the default
  // direction and empty order, no collation and cluster-only flags.
  private GeneralFLWGDORExpression.Clause composeGByAndInnerOBy(GeneralFLWGDORExpression.GroupbyClause gClause,
      GeneralFLWGDORExpression.OrderbyClause oClause)
  {
    List gExprs = new ArrayList();
    List directions = new ArrayList();
    List nulls = new ArrayList();
    List collations = new ArrayList();
    List clusters = new ArrayList();

    for (Iterator it = gClause.getGroupbyVariables().iterator(); it.hasNext();) {
      ForLetVariable var = (ForLetVariable)it.next();
      gExprs.add(var.getSequence().copy());
      directions.add(Boolean.TRUE);
      nulls.add(EmptyOrder.ANY);
      collations.add(null);
      clusters.add(Boolean.TRUE);
    }
    oClause.getOrderingExpressions().addAll(0, gExprs);
    oClause.getOrderingDirections().addAll(0, directions);
    oClause.getEmptyOrders().addAll(0, nulls);
    oClause.getCollations().addAll(0, collations);
    oClause.getClusterOnlyFlags().addAll(0, clusters);
    return oClause;
  }

  private void composeOByGByAndInnerOBy(ReorderingClauseInfo info,
      GeneralFLWGDORExpression.GroupbyClause gClause,
      GeneralFLWGDORExpression.OrderbyClause oClause)
  {
    composeOByAndGBy(info, gClause);
    GeneralFLWGDORExpression.OrderbyClause currOByClause = (GeneralFLWGDORExpression.OrderbyClause)info.m_clause;
    currOByClause.getOrderingExpressions().addAll(oClause.getOrderingExpressions());
    currOByClause.getOrderingDirections().addAll(oClause.getOrderingDirections());
    currOByClause.getEmptyOrders().addAll(oClause.getEmptyOrders());
    currOByClause.getCollations().addAll(oClause.getCollations());
    currOByClause.getClusterOnlyFlags().addAll(oClause.getClusterOnlyFlags());
    info.setClause(currOByClause);
  }

  private GeneralFLWGDORExpression.Clause composeGByAndInnerCBy(GeneralFLWGDORExpression.GroupbyClause gClause,
                                                                GeneralFLWGDORExpression.ClusterbyClause cClause)
  {
    List gExprs = new ArrayList();
    for (Iterator it = gClause.getGroupbyVariables().iterator(); it.hasNext();) {
      ForLetVariable var = (ForLetVariable)it.next();
      gExprs.add(var.getSequence().copy());
    }
    cClause.getClusteringExpressions().addAll(0, gExprs);
    return cClause;
  }

  private void composeOByGByAndInnerCBy(ReorderingClauseInfo info,
      GeneralFLWGDORExpression.GroupbyClause gClause,
      GeneralFLWGDORExpression.ClusterbyClause cClause)
  {
    composeOByAndGBy(info, gClause);
    GeneralFLWGDORExpression.OrderbyClause currOByClause = (GeneralFLWGDORExpression.OrderbyClause)info.m_clause;
    List exprs = currOByClause.getOrderingExpressions();
    List dirs = currOByClause.getOrderingDirections();
    List nulls = currOByClause.getEmptyOrders();
    List collations = currOByClause.getCollations();
    List clusters = currOByClause.getClusterOnlyFlags();
    for (Iterator it = cClause.getClusteringExpressions().iterator(); it.hasNext();) {
      Expression expr = (Expression)it.next();
      exprs.add(expr);
      dirs.add(Boolean.TRUE);
      nulls.add(EmptyOrder.ANY);
      collations.add(null);
      clusters.add(Boolean.TRUE);
    }
    info.setClause(currOByClause);
  }

  private void convertCByToOBy(ReorderingClauseInfo info)
  {
    GeneralFLWGDORExpression.ClusterbyClause cClause = (GeneralFLWGDORExpression.ClusterbyClause)info.m_clause;
    List oExprs = new ArrayList();
    List directions = new ArrayList();
    List nulls = new ArrayList();
    List collations = new ArrayList();
    List clusters = new ArrayList();

    for (Iterator it = cClause.getClusteringExpressions().iterator(); it.hasNext();) {
      Expression expr = (Expression)it.next();
      oExprs.add(expr);
      directions.add(Boolean.TRUE);
      nulls.add(EmptyOrder.ANY);
      collations.add(null);
      clusters.add(Boolean.TRUE);
    }
    info.m_clause =
        new GeneralFLWGDORExpression.OrderbyClause(oExprs, directions, nulls, collations, clusters, false);
  }

  private void composeOByAndOBy(ReorderingClauseInfo info, GeneralFLWGDORExpression.OrderbyClause clause)
  {
    GeneralFLWGDORExpression.OrderbyClause oClause = (GeneralFLWGDORExpression.OrderbyClause)info.m_clause;
    if (!oClause.getIsStable()) {
      return;
    }

    GeneralFLWGDORExpression.OrderbyClause rewritedClause = (GeneralFLWGDORExpression.OrderbyClause)info.m_clause.copy(new Substitution());
    rewritedClause.getOrderingExpressions().addAll(clause.getOrderingExpressions());
    rewritedClause.getOrderingDirections().addAll(clause.getOrderingDirections());
    rewritedClause.getEmptyOrders().addAll(clause.getEmptyOrders());
    rewritedClause.getCollations().addAll(clause.getCollations());
    rewritedClause.getClusterOnlyFlags().addAll(clause.getClusterOnlyFlags());
    info.setClause(rewritedClause);
  }

  private static class ReorderingClauseInfo
  {
    GeneralFLWGDORExpression.Clause m_clause;
    Set m_freeVars;
    int m_insertPoint;

    ReorderingClauseInfo(GeneralFLWGDORExpression.Clause clause)
    {
      setClause(clause);
      m_insertPoint = -1;
    }

    void setClause(GeneralFLWGDORExpression.Clause clause) {
      m_clause = clause;
      m_freeVars = m_clause.getFreeVariables();
    }
  }
}
