/*
 * Translates PGQL expression trees in two ways. translateQueryExpression walks a QueryExpression
 * recursively and returns SQL text, with QueryExpTransOptions deciding MAX wrapping, alias use,
 * WHERE versus SELECT context, path aggregates and the scope that nested subqueries see. Scalar
 * and EXISTS subqueries go through QueryTranslator.translateQuery with a merged parent scope.
 * translateForSubSelect instead returns a rewritten QueryExpression: it uses a variable-to-table
 * map and MetadataConnector to turn property accesses into column accesses, id calls into key
 * expressions and label calls into constants. The options objects are shared and mutated during a
 * walk: translateAggregate clears addAggregate, processSubquery writes into
 * translationInfo.subqueryInfo, and translateSubquery swaps a subquery's constraints and restores
 * them after translating.
 */
package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.BindValueInfo;
import oracle.pg.rdbms.pgql.DbmsUtils;
import oracle.pg.rdbms.pgql.PgqlUtils;
import oracle.pg.rdbms.pgql.QueryContext;
import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.translation.expression.NullExpression;
import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.QueryEdge;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.SelectQuery;
import oracle.pgql.lang.ir.VertexPairConnection;

/**
 * Static-only helper. The string translator and the IR rewriter below share the escaping helpers
 * at the end of the class.
 */
class ExpressionTranslator
{
  final static String DECODE = "DECODE";
  final static String MOD = "MOD";
  final static String REGEXP_INSTR = "REGEXP_INSTR";
  final static String REGEXP_REPLACE = "REGEXP_REPLACE";
  final static String REPLACE = "REPLACE";
  /**
   * Regex that matches a comma, an opening or closing parenthesis, or a double quote.
   * escapeKeyColumn uses it to decide whether a string key value must be enquoted inside a
   * composite id.
   */
  final static String REGEXP_EXP = "(\\,|\\(|\\)|\")";

  /**
   * Options for one string translation. The same instance is passed down the whole recursion, so
   * any field changed by one branch (translateAggregate clears addAggregate) is still changed for
   * the sibling branches translated after it.
   */
  static class QueryExpTransOptions
  {
    /**
     * When true, property accesses and the id/label/is_source_of/is_destination_of references are
     * wrapped in MAX(...) by aggregateIfRequired.
     */
    boolean addAggregate;
    /**
     * When true, EXP_AS_VAR references and anonymous variable references are printed as quoted
     * alias names instead of inlining the expression they stand for.
     */
    boolean useAlias;
    /**
     * In a WHERE context, in-scope property accesses are printed as variable.property, and path
     * aggregates read the EXP_PATH property of the path. The flag is also forwarded to nested
     * subqueries.
     */
    boolean forWhere;
    /**
     * When false, a nested subquery also sees the select-list aliases of the current query (see
     * translateSubquery).
     */
    boolean forSelect;
    /**
     * Aggregations computed over path elements, keyed by the aggregation node. Entries here are
     * translated to xmltable-based scalar subqueries instead of plain SQL aggregates.
     */
    Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations;
    MetadataConnector metadataConnector;
    QueryContext ctx;
    /**
     * Constraints added temporarily to a subquery's graph pattern while it is translated. When
     * null, the subquery keeps its own constraints unchanged.
     */
    Set<QueryExpression> extraConstraints;
    /**
     * Passed unchanged into the SubqueryInfo built for nested queries.
     */
    Map<QueryVariable, String> parentConf;
    QueryTranslator.SubqueryInfo subqueryInfo;

    public QueryExpTransOptions(boolean addAggregate, boolean useAlias, boolean forWhere, boolean forSelect,
        Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
        MetadataConnector metadataConnector, QueryContext ctx, QueryTranslator.SubqueryInfo subqueryInfo)
    {
      // Convenience form with no extra constraints and no parent conf, both null.
      this(addAggregate, useAlias, forWhere, forSelect, pathAggregations, metadataConnector, ctx, null, null, subqueryInfo);
    }

    public QueryExpTransOptions(boolean addAggregate, boolean useAlias, boolean forWhere, boolean forSelect,
        Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
        MetadataConnector metadataConnector, QueryContext ctx, Set<QueryExpression> extraConstraints,
        Map<QueryVariable, String> parentConf, QueryTranslator.SubqueryInfo subqueryInfo)
    {
      this.addAggregate = addAggregate;
      this.useAlias = useAlias;
      this.forWhere = forWhere;
      this.forSelect = forSelect;
      this.pathAggregations = pathAggregations;
      this.metadataConnector = metadataConnector;
      this.ctx = ctx;
      this.extraConstraints = extraConstraints;
      this.parentConf = parentConf;
      this.subqueryInfo = subqueryInfo;
    }
  }

  /**
   * Dispatches on the expression type and builds SQL text bottom-up. Each composite case
   * translates its children with the same options object and splices the results into an operator,
   * function call or CASE template. Types not listed throw UnsupportedOperationException.
   */
  static String translateQueryExpression(QueryExpression queryExpression, QueryExpTransOptions transOptions)
  {

    switch(queryExpression.getExpType())
    {
      case INTEGER:
      case DECIMAL:
      case STRING:
      case BOOLEAN:
      case DATE:
      case TIME:
      case TIMESTAMP:
        // Literal expressions are emitted exactly as the IR prints them.
        return queryExpression.toString();
      case TIME_WITH_TIMEZONE:
      case TIMESTAMP_WITH_TIMEZONE:
        // Present time and timestamp with a '+hh:mi' offset
        // instead of the 'Z' shortcut for +00:00
        return queryExpression.toString().replace("Z", "+00:00");
      case SUB:
      {
        // Every binary operator result is parenthesised so nested expressions keep their grouping.
        // For example, a - (b + c) becomes "(a - (b + c))" no matter how the operators would bind
        // in SQL.
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "-", transOptions);
      }
      case ADD:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "+", transOptions);
      }
      case MUL:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "*", transOptions);
      }
      case DIV:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "/", transOptions);
      }
      case MOD:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        String translatedExp1 = translateQueryExpression(binaryExpression.getExp1(), transOptions);
        String translatedExp2 = translateQueryExpression(binaryExpression.getExp2(), transOptions);
        // Modulo is emitted as the function form MOD(x, y), without the outer parentheses the
        // binary operators get.
        return MOD + "(" + translatedExp1 + ", " + translatedExp2 + ")";
      }
      case AND:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "AND", transOptions);
      }
      case OR:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "OR", transOptions);
      }
      case EQUAL:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "=", transOptions);
      }
      case NOT_EQUAL:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "<>", transOptions);
      }
      case GREATER:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, ">", transOptions);
      }
      case GREATER_EQUAL:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, ">=", transOptions);
      }
      case LESS:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "<", transOptions);
      }
      case LESS_EQUAL:
      {
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "<=", transOptions);
      }
      case CONCAT:
      {
        // string concatenation with the SQL || operator
        return translateBinaryExpression((QueryExpression.BinaryExpression) queryExpression, "||", transOptions);
      }
      case UMIN:
      {
        QueryExpression.UnaryExpression unaryExpression = (QueryExpression.UnaryExpression) queryExpression;
        // The operand is parenthesised so that a negated compound expression keeps its meaning,
        // e.g. -(a + b) rather than -a + b.
        return "-(" + translateQueryExpression(unaryExpression.getExp(), transOptions) + ")";
      }
      case NOT:
      {
        QueryExpression.UnaryExpression unaryExpression = (QueryExpression.UnaryExpression) queryExpression;
        return "NOT(" + translateQueryExpression(unaryExpression.getExp(), transOptions) + ")";
      }
      case AGGR_COUNT:
      {
        // Plain aggregates pass an empty separator. Only LISTAGG supplies one, and
        // getAggregateTranslation adds a separator argument only when the separator is non-empty.
        return translateAggregate((QueryExpression.Aggregation.AbstractAggregation)queryExpression, "COUNT", "", transOptions);
      }
      case AGGR_MIN:
      {
        return translateAggregate((QueryExpression.Aggregation.AbstractAggregation)queryExpression, "MIN", "", transOptions);
      }
      case AGGR_MAX:
      {
        return translateAggregate((QueryExpression.Aggregation.AbstractAggregation)queryExpression, "MAX", "", transOptions);
      }
      case AGGR_SUM:
      {
        return translateAggregate((QueryExpression.Aggregation.AbstractAggregation)queryExpression, "SUM", "", transOptions);
      }
      case AGGR_AVG:
      {
        return translateAggregate((QueryExpression.Aggregation.AbstractAggregation)queryExpression, "AVG", "", transOptions);
      }
      case AGGR_LISTAGG:
      {
        QueryExpression.Aggregation.AggrListagg listagg = (QueryExpression.Aggregation.AggrListagg) queryExpression;
        return translateAggregate(listagg, "LISTAGG", listagg.getSeparator(), transOptions);
      }
      case VARREF:
      {
        // Variable references resolve in a fixed order: first a parent EXP_AS_VAR, then anonymous
        // variables under useAlias, then the variable's own type.
        QueryVariable variable = ((QueryExpression.VarRef) queryExpression).getVariable();

        // A variable that comes from an enclosing query and is an expression alias is printed as
        // the quoted text of that expression, i.e. the column under which the enclosing query
        // exposes it.
        boolean isParentVar = transOptions.subqueryInfo.parentVariables.containsKey(variable.getName());
        if (isParentVar && variable.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR)
        {
          return PgqlUtils.escapeAndEnquoteIdentifier(((ExpAsVar) variable).getExp().toString());
        }

        // always translate VARREFs for anonymous variables as aliases
        // because these variables can be used on the right hand side of an
        // ExpAsVar and therefore will be included as a subquery for which
        // we flip this flag
        if (variable.isAnonymous() && transOptions.useAlias)
        {
          return PgqlUtils.escapeAndEnquoteIdentifier(queryExpression.toString());
        }
        else
        {
          switch(variable.getVariableType())
          {
            // Expression aliases become their quoted name when aliases are in use. Otherwise the
            // aliased expression is inlined and translated with the same options.
            case EXP_AS_VAR:
              if (transOptions.useAlias)
              {
                return PgqlUtils.escapeAndEnquoteIdentifier(variable.getName());
              }
              else
              {
                return translateQueryExpression(((ExpAsVar) variable).getExp(), transOptions);
              }
            case VERTEX:
            case EDGE:
              // Vertex and edge references are printed as the quoted variable text, a column
              // produced elsewhere in the generated query.
              return  PgqlUtils.escapeAndEnquoteIdentifier(queryExpression.toString());
            default:
              // Any other variable type, such as a path, cannot be projected here.
              throw new IllegalArgumentException("Cannot project variable of type " + variable.getVariableType());
          }

        }
      }
      case BIND_VARIABLE:
      {
        QueryExpression.BindVariable bv = (QueryExpression.BindVariable) queryExpression;
        // Bind variables are replaced by the encoding produced by BindValueInfo rather than by
        // their value.
        return BindValueInfo.getBvEncoding(bv);
      }
      case STAR:
      {
        return "*";
      }
      case SCALAR_SUBQUERY:
      {
        // A scalar subquery that prints as "null" is emitted as the NULL literal without running
        // the nested translation.
        if ("null".equals(queryExpression.toString()))
        {
          return "null";
        }
        // The nested SELECT is parenthesised so that it can stand as a scalar value inside the
        // surrounding SQL.
        String translatedExp1 = translateSubquery((QueryExpression.ScalarSubquery) queryExpression, transOptions);
        return "(" + translatedExp1 + ")";
      }
      case EXISTS:
      {
        String translatedExp1 = translateSubquery((QueryExpression.Function.Exists) queryExpression, transOptions);
        return "EXISTS (" + translatedExp1 + ")";
      }
      case PROP_ACCESS:
      {
        QueryExpression.PropertyAccess propertyAccess = (QueryExpression.PropertyAccess) queryExpression;

        // A property counts as in scope only in a WHERE context, and only if its variable is local
        // or the parent query is itself being translated for its WHERE. For example, forWhere true
        // with a parent variable and forParentWhere false is out of scope, so the quoted alias
        // text is used, wrapped in MAX when addAggregate is set.
        boolean isParentVar = transOptions.subqueryInfo.parentVariables.containsKey(propertyAccess.getVariable().getName());
        boolean varIsInScope = transOptions.forWhere && (!isParentVar || transOptions.subqueryInfo.forParentWhere);

        if (varIsInScope)
          return escapePropertyAccess(propertyAccess);

        return aggregateIfRequired(
                PgqlUtils.escapeAndEnquoteIdentifier(propertyAccess.toString()),
            transOptions.addAggregate);
      }
      case CAST:
      {
        QueryExpression.Function.Cast cast = (QueryExpression.Function.Cast) queryExpression;
        String translatedExp1 = translateQueryExpression(cast.getExp(), transOptions);
        // Any "TIMEZONE" in the target type name is rewritten as "TIME ZONE". For example, a
        // target of TIMESTAMP WITH TIMEZONE becomes CAST(x AS TIMESTAMP WITH TIME ZONE).
        return "CAST(" + translatedExp1 + " AS " + cast.getTargetTypeName().replace("TIMEZONE", "TIME ZONE") + ")";
      }
      case FUNCTION_CALL:
      {
        QueryExpression.FunctionCall functionCall = (QueryExpression.FunctionCall) queryExpression;

        String schemaName = functionCall.getSchemaName();
        String packageName = functionCall.getPackageName();
        // The name is lowercased only for matching built-ins. Generic calls below are emitted with
        // the original getFunctionName() spelling.
        String functionName = functionCall.getFunctionName().toLowerCase();

        // Arguments are translated up front for every branch, including the id, label and
        // has_label branches that ignore the list and build their text separately.
        List<String> translatedArgs = functionCall.getArgs()
            .stream()
            .map(x -> translateQueryExpression(x, transOptions))
            .collect(Collectors.toList());

        if (schemaName == null)
        {
          // non-qualified table function
          if (packageName == null)
          {
            // These four calls are not computed here. They are referenced as the quoted printed
            // call text, a column the enclosing query provides, and are wrapped in MAX when
            // aggregating.
            if (functionName.equals("id") || functionName.equals("label")
                     || functionName.equals("is_source_of") || functionName.equals("is_destination_of"))
            {
              return aggregateIfRequired(PgqlUtils.escapeAndEnquoteIdentifier(functionCall.toString()), transOptions.addAggregate);
            }
            else if (functionName.equals("has_label"))
            {
              // has_label(x, 'L') is rewritten as label(x) = 'L'. The synthetic label call goes
              // back through this method and so takes the quoted-column branch above.
              String translatedExp1 = translateQueryExpression(new QueryExpression.FunctionCall("label", Collections.singletonList(functionCall.getArgs().get(0))), transOptions);
              String translatedExp2 = translateQueryExpression(functionCall.getArgs().get(1), transOptions);
              return "(" + translatedExp1 + " = " + translatedExp2 + ")";
            }
            else if (functionName.equals("java_regexp_like"))
            {
              // A Java-style regex test becomes REGEXP_INSTR(s, p) > 0, which is true when the
              // pattern matches at any position.
              return REGEXP_INSTR + "(" + translatedArgs.get(0) + ", " + translatedArgs.get(1) + ") > 0";
            }
            else if (functionName.equals("all_different"))
            {
              // With zero or one argument nothing can differ, so a tautology keeps the predicate
              // valid SQL.
              if (translatedArgs.size() < 2)
              {
                return "1 = 1";
              }

              // Every pair is compared once. For arguments a, b and c the output is ((a <> b) AND
              // (a <> c) AND (b <> c)), that is n*(n-1)/2 comparisons.
              StringBuilder translatedExp = new StringBuilder("(");
              boolean appendAnd = false;
              for (int i = 0; i < translatedArgs.size() - 1; i++)
              {
                for (int j = i + 1; j < translatedArgs.size(); j++)
                {
                  if (appendAnd)
                  {
                    translatedExp.append(" AND ");
                  }
                  appendAnd = true;
                  translatedExp.append("(").append(translatedArgs.get(i)).append(" <> ").append(translatedArgs.get(j)).append(")");
                }
              }

              translatedExp.append(")");
              return translatedExp.toString();
            }
            else if (functionName.equals("ceiling"))
            {
              // PGQL ceiling maps to the SQL CEIL function with the arguments passed through.
              return "CEIL(" + String.join(", ", translatedArgs) + ")";
            }
            else
            {
              // Any other unqualified function keeps its original-case name, passed through
              // escapeAndEnquoteIdentifier with its flag set to false. Schema and package names
              // use the one-argument form.
              return PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getFunctionName(),false) + "(" + String.join(", ", translatedArgs) + ")";
            }
          }

          // package-qualified table function
          return PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getPackageName())
              + "."
              + PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getFunctionName(),false)
              + "("
              + String.join(", ", translatedArgs)
              + ")";
        }
        // schema-qualified table function-package
        return PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getSchemaName())
            + "."
            + PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getPackageName())
            + "."
            + PgqlUtils.escapeAndEnquoteIdentifier(functionCall.getFunctionName(),false)
            + "("
            + String.join(", ", translatedArgs)
            + ")";
      }
      case EXTRACT_EXPRESSION:
      {
        QueryExpression.ExtractExpression extract = (QueryExpression.ExtractExpression) queryExpression;
        String translatedExp1 = translateQueryExpression(extract.getExp(), transOptions);
        // The extract field is inserted as printed by the IR, e.g. EXTRACT(YEAR FROM x).
        return "EXTRACT(" + extract.getField() + " FROM " + translatedExp1 + ")";
      }
      case IN_EXPRESSION:
      {
        QueryExpression.InPredicate inPredicate = (QueryExpression.InPredicate) queryExpression;
        String translatedExp1 = translateQueryExpression(inPredicate.getExp(), transOptions);
        // The value list goes through the IN_VALUE_LIST case, which prints it as the IR does; its
        // elements are not translated one by one.
        String translatedExp2 = translateQueryExpression(inPredicate.getInValueList(), transOptions);
        return translatedExp1 + " IN " + translatedExp2;
      }
      case IN_VALUE_LIST:
      {
        return queryExpression.toString();
      }
      case IS_NULL:
      {
        QueryExpression.IsNull isNull = (QueryExpression.IsNull) queryExpression;
        String translatedExp1 = translateQueryExpression(isNull.getExp(), transOptions);
        return translatedExp1 + " IS NULL";
      }
      case IF_ELSE:
      {
        QueryExpression.IfElse ifElse = (QueryExpression.IfElse) queryExpression;
        String translatedExp1 = translateQueryExpression(ifElse.getExp1(), transOptions);
        String translatedExp2 = translateQueryExpression(ifElse.getExp2(), transOptions);
        String elseExp = "";
        // Without an else branch the CASE has no ELSE, so it yields NULL when the condition is not
        // true.
        if (ifElse.getExp3() != null)
        {
          String translatedExp3 = translateQueryExpression(ifElse.getExp3(), transOptions);
          elseExp = " ELSE " + translatedExp3;
        }
        return "CASE WHEN " + translatedExp1 + " THEN " + translatedExp2 + elseExp + " END";
      }

      case SIMPLE_CASE:
      {
        QueryExpression.SimpleCase simpleCase = (QueryExpression.SimpleCase) queryExpression;

        // Produces the SQL simple CASE, for example CASE x WHEN 1 THEN 'a' WHEN 2 THEN 'b' ELSE
        // 'c' END, translating the operand and every WHEN/THEN pair in order.
        StringBuilder translatedExp = new StringBuilder("CASE ")
          .append(translateQueryExpression(simpleCase.getCaseOperand(), transOptions));

        for (QueryExpression.WhenThenExpression whenThen : simpleCase.getWhenThenExps())
        {
          translatedExp.append(" WHEN ").append(translateQueryExpression(whenThen.getWhen(), transOptions))
                       .append(" THEN ").append(translateQueryExpression(whenThen.getThen(), transOptions));
        }

        if (simpleCase.getElseExp() != null)
          translatedExp.append(" ELSE ")
                       .append(translateQueryExpression(simpleCase.getElseExp(), transOptions));

        translatedExp.append(" END");

        return translatedExp.toString();
      }

      case SUBSTRING:
      {
        QueryExpression.SubstringExpression substring = (QueryExpression.SubstringExpression) queryExpression;
        String translatedExp1 = translateQueryExpression(substring.getExp(), transOptions);
        String translatedExp2 = translateQueryExpression(substring.getStartPosition(), transOptions);
        String translatedExp3 = "";
        // The length is optional, giving either SUBSTR(s, start) or SUBSTR(s, start, len).
        if (substring.getStringLength() != null)
          translatedExp3 = ", " + translateQueryExpression(substring.getStringLength(), transOptions);
        return "SUBSTR(" + translatedExp1 + ", " + translatedExp2 + translatedExp3 + ")";
      }
      default:
        // This default also covers AGGR_ARRAY_AGG, which only translateForSubSelect accepts.
        throw new UnsupportedOperationException("Expression " + queryExpression + " of type " + queryExpression.getExpType() + " is not supported");
    }
  }

  /**
   * Translates a nested SELECT into SQL text. It extends the subquery's constraints and scope with
   * the current query's state, runs the full query translator, restores the constraints, and
   * strips any WITH clause from the result.
   */
  private static String translateSubquery(QueryExpression.Subquery subquery, QueryExpTransOptions transOptions)
  {
    SelectQuery select = subquery.getQuery();

    // Special constraint for the sub select
    Set<QueryExpression> originalConstraints = select.getGraphPattern().getConstraints();

    // The extra constraints are merged into a copy of the original set, which is put on the
    // subquery's pattern. The original set object is put back once translation has finished.
    if (transOptions.extraConstraints != null)
    {
      Set<QueryExpression> newConstraints = new HashSet<>(originalConstraints);
      newConstraints.addAll(transOptions.extraConstraints);
      select.getGraphPattern().setConstraints(newConstraints);
    }
    
    // Add parent variables to sub select

    Map<String, Pair<Boolean, QueryVariable>> parentVariables = new HashMap<>(transOptions.subqueryInfo.parentVariables);
    // The current query's variables are added after the inherited parent variables, so on a name
    // clash the nearer scope wins.
    parentVariables.putAll(transOptions.subqueryInfo.variables);

    // Select-list aliases join the subquery's scope only when the subquery is not itself part of
    // the SELECT list.
    if (!transOptions.forSelect)
      parentVariables.putAll(transOptions.subqueryInfo.selectAliases);

    // Add parent GROUP BY variables to subselect
    Map<String, Pair<Boolean, QueryVariable>> parentGbVariables = null;
    // GROUP BY scope stays null when the current query has no group-by variables, even if an
    // enclosing query has some.
    if (transOptions.subqueryInfo.gbVariables != null)
    {
      parentGbVariables = new HashMap<>(transOptions.subqueryInfo.gbVariables);
      if (transOptions.subqueryInfo.parentGbVariables != null)
        parentGbVariables.putAll(transOptions.subqueryInfo.parentGbVariables);
    }

    // Add parent Connections and Variable to sub select.
    Set<VertexPairConnection> parentConnections = new HashSet<>(transOptions.subqueryInfo.parentConnections);
    // Vertex-pair connections of all enclosing levels and of the current level are merged for the
    // nested translator.
    parentConnections.addAll(transOptions.subqueryInfo.connections);

    // Builds the nested scope from the merged maps, the current WHERE flag, parentConf and the
    // negation of addAggregate.
    QueryTranslator.SubqueryInfo subqueryInfo = new QueryTranslator.SubqueryInfo(parentVariables, parentGbVariables, parentConnections,
            transOptions.forWhere, transOptions.parentConf, !transOptions.addAggregate);
    
    // Runs the full query translator on the subquery and pretty-prints the resulting SQL.
    String translatedExp = QueryTranslator.translateQuery(select, transOptions.metadataConnector, transOptions.ctx, subqueryInfo).prettyPrint();

    // Restores the constraints replaced above, so the subquery's IR is unchanged for any later
    // translation of the same tree.
    select.getGraphPattern().setConstraints(originalConstraints);
    String[] translation = { translatedExp };
    // removeWithClause receives a one-element array so it can replace the string. The result is
    // read back from element 0.
    DbmsUtils.removeWithClause(translation);
    return translation[0];
  }

  /**
   * Wraps the expression in MAX when aggregation is required, e.g. x becomes MAX(x). Otherwise the
   * text is returned unchanged.
   */
  static String aggregateIfRequired(String expression, boolean addAggregate)
  {
    if (addAggregate)
    {
      return "MAX(" + expression + ")";
    }
    else
    {
      return expression;
    }
  }

  /**
   * Shared template for infix operators: (left op right), with both sides translated recursively
   * using the same options.
   */
  private static String translateBinaryExpression(QueryExpression.BinaryExpression binaryExpression, String operator, QueryExpTransOptions transOptions)
  {
    String translatedExp1 = translateQueryExpression(binaryExpression.getExp1(), transOptions);
    String translatedExp2 = translateQueryExpression(binaryExpression.getExp2(), transOptions);
    return "(" + translatedExp1 + " " + operator + " " + translatedExp2 + ")";
  }


  /**
   * Two strategies. An aggregate registered as a path aggregate becomes a scalar subquery that
   * unpacks the path's XML-encoded element values with xmltable and aggregates them. Any other
   * aggregate is a direct SQL aggregate over its translated operand.
   */
  private static String translateAggregate(QueryExpression.Aggregation.AbstractAggregation agg, String operator, String separator, QueryExpTransOptions transOptions)
  {
    String translatedExp;

    if (transOptions.pathAggregations.containsKey(agg))
    {
      PathTranslator.PathAggregateInfo info = transOptions.pathAggregations.get(agg);
      String aggTrans;
      // In WHERE the XML comes from the EXP_PATH property of the path variable. Elsewhere it comes
      // from a column named by the quoted aggregate text.
      if (transOptions.forWhere)
        aggTrans = (new QueryExpression.PropertyAccess(info.queryPath, "EXP_PATH")).toString();
      else
        aggTrans = PgqlUtils.escapeAndEnquoteIdentifier(agg.toString());

      // The xmltable column is varchar2(4000), so MIN, MAX, SUM and AVG need a cast to compare or
      // add the values as the proper type.
      String exp = castForMinMax("exp", agg, transOptions);

      // For a non-distinct SUM with expNumber 2 this yields (select SUM(CAST(exp AS number)) from
      // xmltable('/EXP_PATH/EXPRESSIONS' passing xmltype(X) columns exp varchar2(4000) path
      // '/EXPRESSIONS/EXP2')), where X is aggTrans.
      translatedExp = "(select " + getAggregateTranslation(operator, agg.isDistinct(), exp, separator, info.isReversed) +
          " from xmltable('/EXP_PATH/EXPRESSIONS' passing xmltype("+ aggTrans +") columns " +
          "exp varchar2(4000) path '/EXPRESSIONS/EXP" + transOptions.pathAggregations.get(agg).expNumber + "'))";
    }
    else
    {
      // Clears MAX wrapping so the aggregate's operand is not itself wrapped in MAX. Because the
      // options object is shared, the flag also stays cleared for the remaining traversal.
      transOptions.addAggregate = false;
      translatedExp = translateQueryExpression(agg.getExp(), transOptions);

      // Direct aggregates are never reversed, so a LISTAGG here is ordered ascending by rownum.
      translatedExp =  getAggregateTranslation(operator, agg.isDistinct(), translatedExp, separator, false);
    }

    return translatedExp;
  }

  /**
   * Picks the SQL cast applied to the extracted "exp" column of a path aggregate, based on the
   * aggregate kind.
   */
  private static String castForMinMax(String expression, QueryExpression.Aggregation.AbstractAggregation agg, QueryExpTransOptions transOptions)
  {
    String dataType;

    switch(agg.getExpType())
    {
      case AGGR_MIN:
      case AGGR_MAX:

        // MIN and MAX keep the operand's type: an explicit CAST target if there is one, else the
        // data type recorded for the path property. Any other operand shape is rejected.
        if (agg.getExp().getExpType().equals(QueryExpression.ExpressionType.CAST))
        {
          dataType = ((QueryExpression.Function.Cast) agg.getExp()).getTargetTypeName();
          return "CAST(" + expression + " as " + dataType + ")";
        }
        else if (agg.getExp().getExpType().equals(QueryExpression.ExpressionType.PROP_ACCESS))
        {
          // Concatenating with "" turns the recorded data type into its string form for the CAST
          // text.
          dataType = transOptions.pathAggregations.get(agg).dataType + "";
          return "CAST(" + expression + " as " + dataType + ")";
        }
        throw new UnsupportedOperationException("Path aggregate MIN/MAX on expressions is not supported");

      case AGGR_SUM:
      case AGGR_AVG:
        // SUM and AVG always cast to number, because the extracted values are strings.
        dataType = "number";
        return "CAST(" + expression + " AS " + dataType + ")";
      default:
        // COUNT and LISTAGG work on the raw string values, so no cast is applied.
        return expression;
    }
  }

  /**
   * Assembles operator(DISTINCT? exp, separator?) plus a WITHIN GROUP clause for LISTAGG. For
   * example, a distinct reversed LISTAGG with a non-empty separator gives LISTAGG(DISTINCT exp,
   * <separator literal>) WITHIN GROUP (ORDER BY rownum desc).
   */
  private static String getAggregateTranslation(String operator, boolean isDistinct, String exp, String separator, boolean isReversed)
  {
    String distinct = isDistinct ? "DISTINCT " : "";
    String separatorTrans = "";
    String withinClause = "";

    if ("LISTAGG".equals(operator))
      withinClause = " WITHIN GROUP (ORDER BY rownum" + (isReversed ? " desc" : "") + ")";

    // An empty separator adds no second argument. Only the LISTAGG callers pass a non-empty one.
    if (separator.length() > 0)
      separatorTrans = ", " + oracle.pgql.lang.ir.PgqlUtils.printLiteral(separator);

    return operator + "(" + distinct + exp + separatorTrans + ")" + withinClause;
  }


  ////////////////////////////////////////// QUERY EXPRESSION TRANSLATION FOR SUB SELECT ///////////////////////////////////////

  static  class SubSelectTransOptions
  {
    /**
     * Maps each pattern variable to the element table it is bound to in the current translation.
     * Property columns, key columns and labels are all looked up through this table name.
     */
    Map<QueryVariable, String> conf;
    MetadataConnector metadataConnector;
    /**
     * WHERE context flag. It decides whether parent variables are resolved locally and whether
     * processSubquery records constraints.
     */
    boolean forWhere;
    /**
     * Supplies the parent-variable checks, path aggregations, edge connections and subquery scope.
     * processSubquery also writes parentConf and extra constraints into its subqueryInfo.
     */
    TranslationInfo translationInfo;
    public SubSelectTransOptions(Map<QueryVariable, String> conf, MetadataConnector metadataConnector, boolean forWhere, TranslationInfo translationInfo)
    {
      this.conf = conf;
      this.metadataConnector = metadataConnector;
      this.forWhere = forWhere;
      this.translationInfo = translationInfo;
    }
  }

  /**
   * Prints variable.property with both identifiers passed through printIdentifier with its flag
   * set to true.
   */
  static String escapePropertyAccess(QueryExpression.PropertyAccess propertyAccess)
  {
    return   oracle.pgql.lang.ir.PgqlUtils.printIdentifier(propertyAccess.getVariable().getName(), true)
        + "."
        + oracle.pgql.lang.ir.PgqlUtils.printIdentifier(propertyAccess.getPropertyName(), true);
  }


  /**
   * Rewrites a PGQL expression into a new expression tree over real tables and columns instead of
   * producing text. Literals, bind variables, STAR, IN value lists and subqueries are returned as
   * the same object. Every other composite node is rebuilt from its rewritten children.
   */
  static QueryExpression translateForSubSelect(QueryExpression queryExpression, SubSelectTransOptions transOptions)
  {
    QueryExpression.ExpressionType type = queryExpression.getExpType();

    switch(type)
    {
      case INTEGER:
      case DECIMAL:
      case STRING:
      case BOOLEAN:
      case DATE:
      case TIME:
      case TIMESTAMP:
      case TIME_WITH_TIMEZONE:
      case TIMESTAMP_WITH_TIMEZONE:
        // Timezone literals pass through unchanged here; their offset formatting happens only in
        // the string translator.
        return queryExpression;
      case SUB:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.ArithmeticExpression.Sub(translatedExp1, translatedExp2);
      }
      case ADD:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.ArithmeticExpression.Add(translatedExp1, translatedExp2);
      }
      case MUL:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.ArithmeticExpression.Mul(translatedExp1, translatedExp2);
      }
      case DIV:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.ArithmeticExpression.Div(translatedExp1, translatedExp2);
      }
      case MOD:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);

        List<QueryExpression> args = new ArrayList<>();
        args.add(translatedExp1);
        args.add(translatedExp2);
        // MOD is rebuilt as a function call named MOD, matching the function form the string
        // translator emits.
        return new QueryExpression.FunctionCall(MOD, args);
      }
      case AND:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.LogicalExpression.And(translatedExp1, translatedExp2);
      }
      case OR:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.LogicalExpression.Or(translatedExp1, translatedExp2);
      }
      case EQUAL:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.Equal(translatedExp1, translatedExp2);
      }
      case NOT_EQUAL:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.NotEqual(translatedExp1, translatedExp2);
      }
      case GREATER:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.Greater(translatedExp1, translatedExp2);
      }
      case GREATER_EQUAL:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.GreaterEqual(translatedExp1, translatedExp2);
      }
      case LESS:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.Less(translatedExp1, translatedExp2);
      }
      case LESS_EQUAL:
      {
        QueryExpression.BinaryExpression binaryExpression = (QueryExpression.BinaryExpression) queryExpression;
        QueryExpression translatedExp1 = translateForSubSelect(binaryExpression.getExp1(), transOptions);
        QueryExpression translatedExp2 = translateForSubSelect(binaryExpression.getExp2(), transOptions);
        return new QueryExpression.RelationalExpression.LessEqual(translatedExp1, translatedExp2);
      }
      case CONCAT:
      {
        QueryExpression.ConcatExpression concat = (QueryExpression.ConcatExpression) queryExpression;
        return new QueryExpression.ConcatExpression(translateForSubSelect(concat.getExp1(), transOptions),
            translateForSubSelect(concat.getExp2(), transOptions));
      }
      case UMIN:
      {
        QueryExpression.UnaryExpression unaryExpression = (QueryExpression.UnaryExpression) queryExpression;
        QueryExpression translatedExp = translateForSubSelect(unaryExpression.getExp(), transOptions);
        return new QueryExpression.ArithmeticExpression.UMin(translatedExp);
      }
      case NOT:
      {
        QueryExpression.UnaryExpression unaryExpression = (QueryExpression.UnaryExpression) queryExpression;
        QueryExpression translatedExp = translateForSubSelect(unaryExpression.getExp(), transOptions);
        return new QueryExpression.LogicalExpression.Not(translatedExp);
      }
      case AGGR_COUNT:
      {
        // Each aggregate delegates to the aggregation overload with a constructor reference, so
        // the node is rebuilt as the same aggregate kind.
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrCount::new, null);
      }
      case AGGR_MIN:
      {
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrMin::new, null);
      }
      case AGGR_MAX:
      {
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrMax::new, null);
      }
      case AGGR_SUM:
      {
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrSum::new, null);
      }
      case AGGR_AVG:
      {
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrAvg::new, null);
      }
      case AGGR_LISTAGG:
      {
        QueryExpression.Aggregation.AggrListagg agg = (QueryExpression.Aggregation.AggrListagg) queryExpression;
        // LISTAGG passes a null constructor, which makes the overload build an AggrListagg
        // carrying this separator.
        return translateForSubSelect(agg, transOptions, null, agg.getSeparator());
      }
      case VARREF:
      {
        QueryExpression.VarRef varRef = (QueryExpression.VarRef) queryExpression;
        // A bare vertex or edge reference becomes its composite id expression, e.g. the table name
        // followed by its key values in parentheses.
        return getVarRefAccess(varRef, transOptions, true);
      }
      case BIND_VARIABLE:
      case STAR:
      {
        return queryExpression;
      }
      case SCALAR_SUBQUERY:
      {
        QueryExpression.ScalarSubquery subquery = (QueryExpression.ScalarSubquery) queryExpression;

        // Subqueries are not rewritten here. In a WHERE context processSubquery only records scope
        // and label constraints for their later translation.
        processSubquery(subquery, transOptions);

        return subquery;
      }
      case EXISTS:
      {
        QueryExpression.Function.Exists exists = (QueryExpression.Function.Exists) queryExpression;

        processSubquery(exists, transOptions);

        return exists;
      }
      case PROP_ACCESS:
      {
        QueryExpression.PropertyAccess propertyAccess = (QueryExpression.PropertyAccess) queryExpression;
        // Expression aliases that stand for a plain variable reference are resolved to that
        // underlying vertex or edge.
        QueryVariable variable = getQueryVariable(propertyAccess.getVariable());

        String propertyName = propertyAccess.getPropertyName();

        // A parent variable's property stays untouched unless the variable is bound in conf and
        // the parent is being translated for its WHERE. Otherwise the parent variable is read
        // through the enclosing query.
        if (transOptions.translationInfo.isParentVariable(variable.getName()) &&
            (!transOptions.conf.containsKey(variable) || !transOptions.translationInfo.isForParentWhere()))
        {
          return propertyAccess;
        }

        String tableName = transOptions.conf.get(variable);

        if (variable.getVariableType() == QueryVariable.VariableType.VERTEX)
        {
          // Metadata maps the property to a column of the bound table. A property the table lacks
          // yields a NullExpression.
          return getPropertyAccess(variable, tableName, propertyName, transOptions.metadataConnector::isPropertyForVertexTable, transOptions.metadataConnector::getColumnNameForVertexTable);
        }
        else if (variable.getVariableType() == QueryVariable.VariableType.EDGE)
        {
          return getPropertyAccess(variable, tableName, propertyName, transOptions.metadataConnector::isPropertyForEdgeTable, transOptions.metadataConnector::getColumnNameForEdgeTable);
        }
        else
        {
          // Properties are resolved only on vertices and edges; expression aliases that do not
          // unwrap to one of them are rejected.
          throw new UnsupportedOperationException ("Property access on unsupported variable type: " + variable.getVariableType());
        }
      }
      case CAST:
      {
        QueryExpression.Function.Cast cast = (QueryExpression.Function.Cast) queryExpression;
        // The cast keeps its target type. Only the operand is rewritten.
        return new QueryExpression.Function.Cast(
            translateForSubSelect(cast.getExp(), transOptions),
            cast.getTargetTypeName());
      }
      case FUNCTION_CALL:
      {
        QueryExpression.FunctionCall functionCall = (QueryExpression.FunctionCall) queryExpression;

        String schemaName = functionCall.getSchemaName();
        String packageName = functionCall.getPackageName();
        String functionName = functionCall.getFunctionName().toLowerCase();

        List<QueryExpression> translatedArgs = functionCall.getArgs()
            .stream()
            .map(argument -> translateForSubSelect(argument, transOptions))
            .collect(Collectors.toList());

        if (schemaName == null)
        {
          // non-qualified table function
          if (packageName == null)
          {
            // id(x) becomes the composite key expression of x's table, and label(x) becomes a
            // constant label string for that table.
            if (functionName.equals("id"))
            {
              return translateKeyAccess(functionCall, transOptions);
            }
            else if (functionName.equals("label"))
            {
              return translateLabel(functionCall, transOptions.conf, transOptions.metadataConnector);
            }
            else if (functionCall.getFunctionName().equalsIgnoreCase("has_label"))
            {
              // has_label(x, 'L') becomes an equality between x's constant table label and the
              // rewritten second argument.
              QueryExpression labelTranslation = translateLabel(new QueryExpression.FunctionCall("label", Collections.singletonList(functionCall.getArgs().get(0))), transOptions.conf, transOptions.metadataConnector);
              QueryExpression labelStr = translateForSubSelect(functionCall.getArgs().get(1), transOptions);
              return new QueryExpression.RelationalExpression.Equal(labelTranslation, labelStr);
            }
            else if (functionName.equals("_ora_comp_key_f_"))
            {
              // The first argument is resolved to its key columns as an _ora_comp_key_f_ call
              // instead of a concatenated id string.
              return getVarRefAccess((QueryExpression.VarRef)functionCall.getArgs().get(0), transOptions, false);
            }
            else if (functionName.equals("is_source_of"))
            {
              // Whether an edge starts or ends at a vertex is decided from the pattern itself and
              // becomes a constant.
              return isSrcOrDstOf(functionCall, functionName, QueryEdge::getSrc);
            }
            else if (functionName.equals("is_destination_of"))
            {
              return isSrcOrDstOf(functionCall, functionName, QueryEdge::getDst);
            }

            // Other calls are rebuilt with rewritten arguments and the original-case name and
            // qualifiers.
            return new QueryExpression.FunctionCall(functionCall.getFunctionName(), translatedArgs);
          }

          return new QueryExpression.FunctionCall(functionCall.getPackageName(), functionCall.getFunctionName(), translatedArgs);
        }

        return new QueryExpression.FunctionCall(functionCall.getSchemaName(), functionCall.getPackageName(), functionCall.getFunctionName(),
            translatedArgs);
      }
      case EXTRACT_EXPRESSION:
      {
        QueryExpression.ExtractExpression extractExpression = (QueryExpression.ExtractExpression) queryExpression;
        QueryExpression translatedExp = translateForSubSelect(extractExpression.getExp(), transOptions);
        return new QueryExpression.ExtractExpression(extractExpression.getField(), translatedExp);
      }
      case IN_EXPRESSION:
      {
        QueryExpression.InPredicate inPredicate = (QueryExpression.InPredicate) queryExpression;
        QueryExpression translatedExp = translateForSubSelect(inPredicate.getExp(), transOptions);
        QueryExpression translatedInValueList = translateForSubSelect(inPredicate.getInValueList(), transOptions);
        return new QueryExpression.InPredicate(translatedExp, translatedInValueList);
      }
      case IN_VALUE_LIST:
      {
        return queryExpression;
      }
      case IS_NULL:
      {
        QueryExpression.IsNull isNull = (QueryExpression.IsNull) queryExpression;
        QueryExpression translatedExp = translateForSubSelect(isNull.getExp(), transOptions);
        return new QueryExpression.IsNull(translatedExp);
      }
      case IF_ELSE:
      {
        QueryExpression.IfElse ifElse = (QueryExpression.IfElse) queryExpression;
        QueryExpression translatedCondition = translateForSubSelect(ifElse.getExp1(), transOptions);
        QueryExpression translatedTrueBranch = translateForSubSelect(ifElse.getExp2(), transOptions);
        // A missing else branch stays null in the rebuilt node.
        QueryExpression translatedElseBranch = ifElse.getExp3() == null ? null : translateForSubSelect(ifElse.getExp3(), transOptions);

        return new QueryExpression.IfElse(translatedCondition, translatedTrueBranch, translatedElseBranch);
      }
      case SIMPLE_CASE:
      {
        QueryExpression.SimpleCase simpleCase = (QueryExpression.SimpleCase) queryExpression;

        // The rebuilt simple CASE also carries its IfElse form, rewritten through the IF_ELSE
        // case, which always returns an IfElse, so the cast holds.
        return new QueryExpression.SimpleCase(translateForSubSelect(simpleCase.getCaseOperand(), transOptions),
                                 simpleCase.getWhenThenExps().stream()
                                    .map(exp -> new QueryExpression.WhenThenExpression(
                                            translateForSubSelect(exp.getWhen(), transOptions),
                                            translateForSubSelect(exp.getThen(), transOptions)))
                                    .collect(Collectors.toList()),
                                 simpleCase.getElseExp() == null ? null : translateForSubSelect(simpleCase.getElseExp(), transOptions),
                                 (QueryExpression.IfElse) translateForSubSelect(simpleCase.getIfElseRepresentation(), transOptions));
      }

      case SUBSTRING:
      {
        QueryExpression.SubstringExpression substring = (QueryExpression.SubstringExpression) queryExpression;
        return new QueryExpression.SubstringExpression(
                translateForSubSelect(substring.getExp(), transOptions),
                translateForSubSelect(substring.getStartPosition(), transOptions),
                substring.getStringLength() == null ? null : translateForSubSelect(substring.getStringLength(), transOptions));
      }
      // ARRAY_AGG is accepted only in this rewriter; the string translator rejects it.
      case AGGR_ARRAY_AGG:
      {
        return translateForSubSelect((QueryExpression.Aggregation.AbstractAggregation) queryExpression,
            transOptions, QueryExpression.Aggregation.AggrArrayAgg::new, null);
      }
      default:
        throw new UnsupportedOperationException("Expression " + queryExpression + " of type " + queryExpression.getExpType() + " is not supported");
    }
  }

  /**
   * Only in a WHERE context, it stores the current conf as the parent conf. For each subquery
   * vertex already bound to a table in conf, it queues a constraint label(v) = that table's label.
   * Vertices with no binding in conf get no constraint.
   */
  private static void processSubquery(QueryExpression.Subquery subquery, SubSelectTransOptions transOptions)
  {   
    if (transOptions.forWhere)
    {
      transOptions.translationInfo.subqueryInfo.parentConf = transOptions.conf;

      GraphPattern graphPattern = subquery.getQuery().getGraphPattern();
      for (QueryVertex vertex : graphPattern.getVertices())
      {
        String table = transOptions.conf.get(vertex);

        if (table != null)
          transOptions.translationInfo.subqueryInfo.extraConstraints.add(new QueryExpression.RelationalExpression.Equal(
              new QueryExpression.FunctionCall("label", Collections.singletonList(new QueryExpression.VarRef(vertex))),
              new QueryExpression.Constant.ConstString(transOptions.metadataConnector.getLabelForVertexTable(table))));
      }
    }
  }

  /**
   * Rewrites an aggregation. A path aggregate stays as is in WHERE and otherwise is replaced by
   * the EXP_PATH property of its path. Any other aggregate is rebuilt around its rewritten
   * operand.
   */
  private static QueryExpression translateForSubSelect(QueryExpression.Aggregation.AbstractAggregation agg,
      SubSelectTransOptions transOptions,
      BiFunction<Boolean, QueryExpression, QueryExpression.Aggregation.AbstractAggregation> constructor, String separator)
  {
    Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations = transOptions.translationInfo.getPathAggregations();

    if (pathAggregations.containsKey(agg))
    {
      if (transOptions.forWhere)
        return agg;
      return new QueryExpression.PropertyAccess(pathAggregations.get(agg).queryPath, "EXP_PATH");
    }

    QueryExpression translatedExp = translateForSubSelect(agg.getExp(), transOptions);

    // A null constructor means LISTAGG, which needs the separator in addition to the distinct flag
    // and operand.
    if (constructor == null)
      return new QueryExpression.Aggregation.AggrListagg(agg.isDistinct(), translatedExp, separator);
    else
      return constructor.apply(agg.isDistinct(), translatedExp);

  }

  /**
   * Resolves a property to a column in two steps: the table must know the property, and the
   * resolver must return a column name. If either fails the result is a NullExpression, so an
   * absent property evaluates to NULL rather than raising an error.
   */
  private static QueryExpression getPropertyAccess(QueryVariable variable, String tableName, String propertyName, BiFunction<String, String, Boolean> tableNameValidator, BiFunction<String, String, String> columnNameResolver)
  {
    if (!tableNameValidator.apply(tableName, propertyName))
      return new NullExpression();

    String columnName = columnNameResolver.apply(tableName, propertyName);

    if (columnName == null)
      return new NullExpression();

    // The property name is replaced by the physical column name, keeping the same variable.
    return new QueryExpression.PropertyAccess(variable, columnName);
  }

  /**
   * Returns the label of the table a vertex or edge is bound to, as a string constant. An
   * expression alias is accepted only when it directly references a vertex or edge. The asserts
   * are checked only when assertions are enabled.
   */
  private static QueryExpression translateLabel(QueryExpression.FunctionCall functionCall, Map<QueryVariable, String> conf, MetadataConnector metadataConnector)
  {
    assert(functionCall.getArgs().size() == 1);
    assert (functionCall.getArgs().get(0) instanceof QueryExpression.VarRef);

    QueryExpression.VarRef varRef = (QueryExpression.VarRef) functionCall.getArgs().get(0);

    QueryVariable var = varRef.getVariable();
    if (var.getVariableType() == QueryVariable.VariableType.VERTEX)
    {
      return new QueryExpression.Constant.ConstString(metadataConnector.getLabelForVertexTable(conf.get(var)));
    }
    else if (var.getVariableType() == QueryVariable.VariableType.EDGE)
    {
      return new QueryExpression.Constant.ConstString(metadataConnector.getLabelForEdgeTable(conf.get(var)));
    }
    if (var.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR)
    {
      ExpAsVar expAsVar = (ExpAsVar) var;

      if (expAsVar.getExp().getExpType() == QueryExpression.ExpressionType.VARREF)
      {
        QueryExpression.VarRef vRef = (QueryExpression.VarRef) expAsVar.getExp();
        if (vRef.getVariable().getVariableType() == QueryVariable.VariableType.VERTEX)
        {
          QueryVertex vertex = (QueryVertex) vRef.getVariable();
          return new QueryExpression.Constant.ConstString(metadataConnector.getLabelForVertexTable(conf.get(vertex)));
        }
        else if(vRef.getVariable().getVariableType() == QueryVariable.VariableType.EDGE)
        {
          QueryEdge edge = (QueryEdge) vRef.getVariable();
          return new QueryExpression.Constant.ConstString(metadataConnector.getLabelForEdgeTable(conf.get(edge)));
        }
      }
    }

    // Any other variable kind, or an alias of a non-variable expression, ends here.
    throw new IllegalArgumentException("Invalid var type");
  }

  /**
   * id(x) resolves the same way as a bare reference to x: a composite id string.
   */
  private static QueryExpression translateKeyAccess(QueryExpression.FunctionCall functionCall, SubSelectTransOptions transOptions)
  {
    assert functionCall.getArgs().size() == 1;
    assert functionCall.getArgs().get(0) instanceof QueryExpression.VarRef;

    QueryExpression.VarRef varRef = (QueryExpression.VarRef) functionCall.getArgs().get(0);

    return getVarRefAccess(varRef, transOptions, true);
  }

  /**
   * Builds the key access for a variable reference. It returns parent variables untouched, inlines
   * expression aliases, and otherwise reads the key columns of the bound table, either
   * concatenated into a TABLE(k1,k2) string or wrapped in an _ora_comp_key_f_ call.
   */
  private static QueryExpression getVarRefAccess(QueryExpression.VarRef varRef, SubSelectTransOptions transOptions, boolean getCompositeId)
  {
    QueryVariable var = getQueryVariable(varRef);

    String elementTable = transOptions.conf.get(var);

    // && binds tighter than ||, so a parent variable is kept when it is unbound in conf, or when
    // neither the parent WHERE nor the current WHERE is being translated.
    if (transOptions.translationInfo.isParentVariable(var.getName()) &&
        (!transOptions.conf.containsKey(var) || !transOptions.translationInfo.isForParentWhere() && !transOptions.forWhere))
    {
      return varRef;
    }
    else if (elementTable == null)
    {
      QueryVariable var2 = null;

      if (transOptions.translationInfo.subqueryInfo.selectAliases.containsKey(var.getName()))
        var2 = transOptions.translationInfo.subqueryInfo.selectAliases.get(var.getName()).second;

      if (transOptions.translationInfo.subqueryInfo.variables.containsKey((var.getName())))
        var2 = transOptions.translationInfo.subqueryInfo.variables.get(var.getName()).second;

      if (var2 != null)
      {
        if (var2.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR)
          return translateForSubSelect(((ExpAsVar) var2).getExp(), transOptions);
      }
    }

    String referencedTable = elementTable;
    List<String> keyColumns;

    switch (var.getVariableType())
    {
      case EXP_AS_VAR:
        return translateForSubSelect(((ExpAsVar) var).getExp(), transOptions);
      case VERTEX:
        // If the vertex is reached through an edge, its key is read from that edge row's source or
        // destination key columns, taking the first component of each pair, instead of from the
        // vertex table.
        Pair<VertexPairConnection, TranslationInfo.Position> edge = transOptions.translationInfo.getEdgeConnection(var);

        if (edge == null)
        {
          keyColumns = transOptions.metadataConnector.getVertexTableKey(elementTable);
        }
        else
        {
          // The variable switches to the edge and referencedTable to the edge's table, while
          // elementTable still names the vertex table used as the id prefix.
          var = edge.first;
          referencedTable = transOptions.conf.get(var);

          if (edge.second == TranslationInfo.Position.SRC)
            keyColumns = transOptions.metadataConnector.getEdgeTableSrcKey(referencedTable).stream().map(x -> x.first).collect(Collectors.toList());
          else
            keyColumns = transOptions.metadataConnector.getEdgeTableDstKey(referencedTable).stream().map(x -> x.first).collect(Collectors.toList());
        }
        break;
      case EDGE:
        keyColumns = transOptions.metadataConnector.getEdgeTableKey(elementTable);
        break;
      default:
        throw new IllegalArgumentException("Invalid var type:" + var.getVariableType());
    }

    // Composite id form. A single key ID on table PERSONS gives 'PERSONS' || '(' || ID || ')'. Two
    // keys insert ',' between the escaped values. keyColumns must hold at least one column, or
    // get(0) throws.
    if (getCompositeId)
    {
      QueryExpression concatKeys = escapeKeyColumn(var, keyColumns.get(0), referencedTable, transOptions.metadataConnector);
      for (int i = 1; i < keyColumns.size(); i++)
      {
        concatKeys = new QueryExpression.ConcatExpression(concatKeys, new QueryExpression.Constant.ConstString(","));
        concatKeys = new QueryExpression.ConcatExpression(concatKeys, escapeKeyColumn(var, keyColumns.get(i), referencedTable, transOptions.metadataConnector));
      }

      // The prefix is the escaped element table name, enquoted only if it contains a quote, comma
      // or parenthesis.
      return new QueryExpression.ConcatExpression(new QueryExpression.ConcatExpression(new QueryExpression.ConcatExpression(new QueryExpression.Constant.ConstString(escapeTableName(elementTable)),
          new QueryExpression.Constant.ConstString("(")),
          concatKeys),
          new QueryExpression.Constant.ConstString(")"));
    }
    else
    {
      // Non-concatenated form: the table name constant followed by one property access per key
      // column, in key order.
      List<QueryExpression> args = new ArrayList<>();
      args.add(new QueryExpression.Constant.ConstString(elementTable));

      for (String keyColumn : keyColumns)
      {
        args.add(new QueryExpression.PropertyAccess(var, keyColumn));
      }
      return new QueryExpression.FunctionCall("_ora_comp_key_f_", args);
    }
  }

  static QueryVariable getQueryVariable(QueryExpression.VarRef varRef)
  {
    return getQueryVariable(varRef.getVariable());
  }

  /**
   * Unwraps an expression alias one level when it directly references another variable. Any other
   * variable is returned as given.
   */
  static QueryVariable getQueryVariable(QueryVariable variable)
  {
    if (variable.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR)
    {
      QueryExpression exp = ((ExpAsVar) variable).getExp();

      if (exp.getExpType() == QueryExpression.ExpressionType.VARREF)
      {
        variable = ((QueryExpression.VarRef) exp).getVariable();
      }
    }
    return variable;
  }

  /**
   * Builds an expression that leaves string key values readable but unambiguous inside a composite
   * id. Non-string key columns are returned as plain column accesses.
   */
  static QueryExpression escapeKeyColumn(QueryVariable var, String columnName, String elementTable, MetadataConnector metadataConnector)
  {
    QueryExpression.PropertyAccess prop = new QueryExpression.PropertyAccess(var, columnName);

    if (var.getVariableType() == QueryVariable.VariableType.VERTEX && metadataConnector.isNotVertexStringKeyColumn(elementTable, columnName))
      return prop;
    if (var.getVariableType() == QueryVariable.VariableType.EDGE && metadataConnector.isNotEdgeStringKeyColumn(elementTable, columnName))
      return prop;

    QueryExpression.Constant.ConstString regexExp = new QueryExpression.Constant.ConstString(REGEXP_EXP);
    QueryExpression.Constant.ConstString doubleQuoteExp = new QueryExpression.Constant.ConstString("\"");
    QueryExpression.Constant.ConstString replaceExp = new QueryExpression.Constant.ConstString("\"\"");

    List<QueryExpression> instrArgs = new ArrayList<>();
    instrArgs.add(prop);
    instrArgs.add(regexExp);

    QueryExpression.FunctionCall instr = new QueryExpression.FunctionCall(REGEXP_INSTR, instrArgs);

    List<QueryExpression> replaceArgs = new ArrayList<>();
    replaceArgs.add(prop);
    replaceArgs.add(doubleQuoteExp);
    replaceArgs.add(replaceExp);

    QueryExpression.FunctionCall replace = new QueryExpression.FunctionCall(REGEXP_REPLACE, replaceArgs);

    // Enquoted form: the value with every double quote doubled, between double quotes.
    QueryExpression.ConcatExpression enquote = new QueryExpression.ConcatExpression(new QueryExpression.ConcatExpression(doubleQuoteExp, replace), doubleQuoteExp);

    List<QueryExpression> decodeArgs = new ArrayList<>();
    decodeArgs.add(instr);
    decodeArgs.add(new QueryExpression.Constant.ConstString("0"));
    decodeArgs.add(prop);
    decodeArgs.add(enquote);

    // DECODE chooses the raw value when REGEXP_INSTR finds none of the special characters (result
    // 0) and the enquoted form otherwise. For example, ab stays ab, a,b becomes "a,b" and a"b
    // becomes "a""b".
    return new QueryExpression.FunctionCall(DECODE, decodeArgs);
  }

  /**
   * In an effort to keep the generated SQL queries human readable, we do not enquote identifiers by default because this will
   * impact readability of the queries. We only do so when necessary, as is done in escapeTableName.
   *
   */
  static String escapeTableName(String tableName)
  {
    // The same characters that REGEXP_EXP detects trigger quoting. PERSONS stays PERSONS, while
    // A"B becomes "A""B".
    if (tableName.contains("\"") || tableName.contains("(") || tableName.contains(",") || tableName.contains(")"))
    {
      return '"' + tableName.replace("\"", "\"\"")  + '"';
    }
    return tableName;
  }

  /**
   * Path variant of escapeKeyColumn: string key values only get their commas escaped, with no
   * quoting.
   */
  static QueryExpression escapeKeyColumnForPath(QueryVariable var, String columnName, String elementTable, MetadataConnector metadataConnector)
  {
    QueryExpression.PropertyAccess prop = new QueryExpression.PropertyAccess(var, columnName);

    if (var.getVariableType() == QueryVariable.VariableType.VERTEX && metadataConnector.isNotVertexStringKeyColumn(elementTable, columnName))
      return prop;
    if (var.getVariableType() == QueryVariable.VariableType.EDGE && metadataConnector.isNotEdgeStringKeyColumn(elementTable, columnName))
      return prop;

    return escapeCommas(prop);
  }

  /**
   * Builds REPLACE(exp, ',', '\,'), so a value a,b becomes a\,b and commas inside a value cannot
   * be confused with separators.
   */
  static QueryExpression escapeCommas(QueryExpression exp)
  {
    List<QueryExpression> replaceArgs = new ArrayList<>();
    replaceArgs.add(exp);
    replaceArgs.add(new QueryExpression.Constant.ConstString(","));
    replaceArgs.add(new QueryExpression.Constant.ConstString("\\,"));

    return new QueryExpression.FunctionCall(REPLACE, replaceArgs);
  }

  /**
   * Checks that the call has exactly an edge and then a vertex, after unwrapping aliases. It then
   * compares the vertex with the pattern's source or destination endpoint of that edge, chosen by
   * getVertex.
   */
  private static QueryExpression isSrcOrDstOf(QueryExpression.FunctionCall functionCall, String functionName, Function<QueryEdge, QueryVertex> getVertex)
  {
    List<QueryExpression> args = functionCall.getArgs();

    if (args.size() != 2)
      throw new IllegalArgumentException("Function " + functionName + " should have two arguments");

    if (args.get(0).getExpType() != QueryExpression.ExpressionType.VARREF)
      throw new IllegalArgumentException("Function " + functionName + " should receive an edge as first argument");

    QueryVariable edge = getQueryVariable((QueryExpression.VarRef)args.get(0));

    if (edge.getVariableType() != QueryVariable.VariableType.EDGE)
      throw new IllegalArgumentException("Function " + functionName + " should receive an edge as first argument");

    if (args.get(1).getExpType() != QueryExpression.ExpressionType.VARREF)
      throw new IllegalArgumentException("Function " + functionName + " should receive a vertex as second argument");

    QueryVariable vertex = getQueryVariable((QueryExpression.VarRef)args.get(1));

    if (vertex.getVariableType() != QueryVariable.VariableType.VERTEX)
      throw new IllegalArgumentException("Function " + functionName + " should receive a vertex as second argument");

    // The answer is known from the pattern, so it is emitted as the string constant Y or N.
    return new QueryExpression.Constant.ConstString(getVertex.apply((QueryEdge) edge).equals(vertex) ? "Y" : "N");
  }
}
