package oracle.xml.xquery.adapter.rdb.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import oracle.xml.xquery.adapter.rdb.adapter.ColumnsMetadata;
import oracle.xml.xquery.adapter.rdb.adapter.KeySpecification;
import oracle.xml.xquery.adapter.rdb.adapter.RelationalDataService;
import oracle.xml.xquery.adapter.rdb.adapter.UpdateLockingStrategy;
import oracle.xml.xquery.adapter.rdb.config.SQLSubstitution;
import oracle.xml.xquery.adapter.rdb.sql.lang.ColumnDescription;
import oracle.xml.xquery.adapter.rdb.sql.lang.SQLPrinter;
import oracle.xml.xquery.adapter.rdb.sql.tree.SQLParameter;
import oracle.xml.xquery.adapter.rdb.sql.tree.SQLStatement;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.compiler.normalizer.NormalizeAnnotation;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.runtime.node.InflateRec;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.update.runtime.xxdm.PromoteToXXDM;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class UVMRelationalExpander implements UVMIterator
{
  private static final Logger m_debugLogger =
    Logger.getLogger(UVMRelationalExpander.class.getName());

  private static final int ST_DONE = 0;
  private static final int ST_INIT = 1;
  private static final int ST_EMIT_ESQL = 2;
  private static final int ST_EMIT_ESQL_ON_HOLD = 3;
  private static final int ST_EMIT_RETURN = 4;


  private final Context m_ctx;
  private final Context m_staticContext;
  private final Operator m_op;
  private final TokenIterator m_arg;
  private final XQuerySourceLocation m_sourceLoc;

  private MutableVariable m_resultVar;
  private MutableVariable m_execSQLResultVar;

  private int m_state;
  private int m_varCounter;
  private ItemIterator m_ii;
  private RelationalDataService m_dataservice;
  private Instruction m_instOnHold;

  public UVMRelationalExpander(
    Context ctx,
    Context staticContext,
    Operator op,
    TokenIterator arg,
    XQuerySourceLocation sloc)
  {
    m_ctx = ctx;
    m_staticContext = staticContext;
    m_op = op;
    m_arg = arg;
    m_sourceLoc = sloc;
    m_state = ST_INIT;
    m_ii = new ItemIterator();
  }

  public Instruction next() throws XQueryException
  {
    for (;;)
      switch (m_state)
      {
        case ST_DONE:
        {
          return null;
        }
        case ST_INIT:
        {
          m_dataservice = RelationalDataService.lookup(m_op, m_ctx);
          m_state = ST_EMIT_ESQL;

          m_resultVar =
            new MutableVariable(
              m_ctx,
              CompilerTools.newVariableName(
                "relres",
                m_varCounter++));
          m_resultVar.setType(XQueryType.ITEM_STAR);
          List args = new ArrayList();
          Expression emptyExpr =
            new FirstOrderExpression(m_ctx, CompilerConstants.CONCATENATE, args);
          return new MSet(new ExpressionHandle(emptyExpr), m_resultVar, true);
        }
        case ST_EMIT_ESQL:
        {
          if (!m_arg.hasNext())
          {
            m_arg.close();
            m_state = ST_EMIT_RETURN;
            continue;
          }

          // decode the corresponding SQL statement for the update and 
          // run it against the database.
          OperatorAnnotation annot = m_op.getAnnotation();
          int kind;
          // to get all metadata for resulting updates are used:
          // * list of the changed elements (all have to be in the resulting modifications
          //    in spite of an update or not! ). 
          // * whether there is a key (in this case a result of the esql execution will
          //  be wrapped to provide a key)
          //
          ArrayList changed = new ArrayList();
          ArrayList checked = new ArrayList();
          Operator esqlOp;
          boolean hasKey = false;

          switch (annot.getModelingKind())
          {
            case CREATE:
            {
              kind = 1;
              esqlOp = CompilerConstants.EXECUTE_SQL_INSERT_INTERNAL;
              hasKey = m_dataservice.getColumnsMetadata().hasKey();

              m_ii.bind(m_arg);
              m_ii.open();
              populateCheckedAndChanged(m_ii, kind, changed, checked);
              m_ii.close();
            }
            break;
            case UPDATE:
            {
              kind = 2;
              esqlOp = CompilerConstants.EXECUTE_SQL_UPDATE_INTERNAL;

              XElementToken token = (XElementToken) m_arg.next();

              if (token.getUpdateKind() == 0)
              {
                // ignore the entity;
                continue;
              }
              analyzeXToken(token, changed, checked);
            }
            break;
            case DELETE:
            {
              kind = 3;
              esqlOp = CompilerConstants.EXECUTE_SQL_DELETE_INTERNAL;

              m_ii.bind(m_arg);
              m_ii.open();
              populateCheckedAndChanged(m_ii, kind, changed, checked);
              m_ii.close();
            }
            break;
            default:
              throw new IllegalStateException("Unexpected kind = " +
                annot.getModelingKind() + " encountered");
          }

          SQLModificationBuilder builder =
            new SQLModificationBuilder(m_ctx, m_staticContext);

          SQLStatement sql = builder.buildModificationStatement(m_op, kind, changed, checked);
          String sqlTxt = SQLTools.print(sql, SQLPrinter.Config.BASE_SQL);

          Pair subst = SQLSubstitution.getSubstitutedSQL(sql.getContext(), sqlTxt);

          String subCall = null;
          String subSQL = null;
          String finalSQL = null;

          if (subst != null)
          {
            subCall = (String)subst.first();
            subSQL = (String)subst.second();
            finalSQL = SQLSubstitution.createFinalQuery(sql, subSQL); 
          } else
          {
            finalSQL = SQLTools.print(sql, SQLPrinter.Config.FINAL_SQL);      
          }

          SQLTools.logSQL(m_debugLogger, m_op.getName(), sqlTxt, subSQL, finalSQL);            

          String datasourceName = sql.getContext().getFinalDatasourceName();

          TokenFactory tf = m_ctx.getTokenFactory();

          List<ConstantExpression> constantExpressions =
            new ArrayList<ConstantExpression>();
          List<Expression> queryBindsAsArguments = new ArrayList<Expression>();

          for (Iterator it2 = SQLTreeSearch.Queries.findParameters(sql);
            it2.hasNext();
            )
          {
            SQLParameter param = (SQLParameter) it2.next();
            queryBindsAsArguments.add((Expression) param.getXQueryNode());

            ColumnDescription colDesc =
              builder.getParameterBoundColumn(param);

            constantExpressions.add(
              new ConstantExpression(
                m_ctx,
                tf.createInteger(
                  colDesc != null
                    ? colDesc.getPositionInSchema()
                    : -1L)));
          }

          List<Expression> args = new ArrayList<Expression>();

          args.add(
            new ConstantExpression(
              m_ctx,
              tf.createString(datasourceName)));

          args.add(
            new FirstOrderExpression(
              m_ctx,
              CompilerConstants.CONCATENATE,
              constantExpressions));

          // add the final sql
          args.add(
            new ConstantExpression(
              m_ctx,
              tf.createString(finalSQL)));

          // add the binds
          args.addAll(queryBindsAsArguments);

          // add the information about the operator itself 
          args.add(new ConstantExpression(m_ctx, m_op.getName()));

          args.add(
            new ConstantExpression(
              m_ctx,
              tf.createInteger(m_op.getArity())));

          args.add(
            subCall != null
              ? (Expression) new ConstantExpression(
                m_ctx,
                tf.createString(subCall))
              : (Expression) CompilerTools.generateEmptySeqExpr(m_ctx));

          // add the base SQL
          args.add(
            new ConstantExpression(
              m_ctx,
              tf.createString(sqlTxt)));

          // the error number to be used
          args.add(CompilerTools.generateEmptySeqExpr(m_ctx));

          Expression execExpr =
            new FirstOrderExpression(m_ctx, esqlOp, args);
          execExpr.setSourceLocation(m_sourceLoc);
          NormalizeAnnotation.disable(execExpr);

          m_execSQLResultVar =
            new MutableVariable(
              m_ctx,
              CompilerTools.newVariableName(
                "relsql",
                m_varCounter++));

          m_execSQLResultVar.setType(
            TypeCheckerImpl.LD.returnType(execExpr));
          MSet execESQL =
            new MSet(
              new ExpressionHandle(execExpr),
              m_execSQLResultVar,
              true);

          List concatList = new ArrayList();
          concatList.add(m_resultVar.createRef(m_ctx));

          // if hasKey result of the executed sql wrapped by 
          // validate{<key specs>, insert output} which will add
          // a key to the resulting update list.

          if (hasKey)
          {
            concatList.add(
              createKeyConstructorExpression(m_execSQLResultVar));
          } else
          {
            concatList.add(m_execSQLResultVar.createRef(m_ctx));
          }

          Expression concatExpr =
            new FirstOrderExpression(
              m_ctx,
              CompilerConstants.CONCATENATE,
              concatList);
          concatExpr.setSourceLocation(m_sourceLoc);
          NormalizeAnnotation.disable(concatExpr);

          m_instOnHold =
            new MSet(new ExpressionHandle(concatExpr), m_resultVar, true);

          m_state = ST_EMIT_ESQL_ON_HOLD;
          return execESQL;
        }
        case ST_EMIT_ESQL_ON_HOLD:
        {
          if (m_instOnHold == null)
            throw new IllegalStateException();
          m_state = ST_EMIT_ESQL;
          return m_instOnHold;
        }
        case ST_EMIT_RETURN:
        {
          m_state = ST_DONE;
          return new Return(m_resultVar);
        }
        default:
          throw new IllegalStateException();
      }
  }

  private Expression createKeyConstructorExpression(MutableVariable var)
    throws XQueryException
  {
    KeySpecification keySpec =
      m_dataservice.getColumnsMetadata().getKeySpecification();

    QNameToken keyName = keySpec.getKeyElementName();

    List keySpecColumns = keySpec.getKeyColumns();
    int keySpecColCount = keySpecColumns.size();

    List<Expression> args = new ArrayList<Expression>(1 + keySpecColCount);

    args.add(new ConstantExpression(m_ctx, keyName));
    TokenFactory tf = m_ctx.getTokenFactory();

    for (int i = 0; i < keySpecColCount; i++)
    {
      ColumnDescription col = (ColumnDescription) keySpecColumns.get(i);
      FirstOrderExpression getFldVal =
        new FirstOrderExpression(
          m_ctx,
          CompilerConstants.GET_FIELD_VALUE,
          CollectionTools.newList(
            var.createRef(m_ctx),
            new ConstantExpression(m_ctx, tf.createInteger(i))));

      getFldVal.setSourceLocation(m_sourceLoc);
      NormalizeAnnotation.disable(getFldVal);

      NodeConstructor elemCons =
        new NodeConstructor(
          m_ctx,
          CollectionTools.newList(
            new ConstantExpression(m_ctx, col.getName()),
            getFldVal),
          '\u0001',
          true);

      elemCons.setSourceLocation(m_sourceLoc);
      NormalizeAnnotation.disable(elemCons);
      args.add(elemCons);
    }

    NodeConstructor keyCons =
      new NodeConstructor(m_ctx, args, '\u0001');
    keyCons.setSourceLocation(m_sourceLoc);
    NormalizeAnnotation.disable(keyCons);

    // validate the key constructor
    FirstOrderExpression valExpr =
      new FirstOrderExpression(
        m_ctx,
        CompilerConstants.VALIDATE,
        CollectionTools.newList(keyCons));

    valExpr.setSourceLocation(m_sourceLoc);
    NormalizeAnnotation.disable(valExpr);

    return valExpr;
  }

  public static boolean isApplicable(OperatorAnnotation op)
  {
    if (op.getDataSourceKind()
      != OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE)
      return false;

    OperatorAnnotation.ModelingKind modelingKind = op.getModelingKind();
    return modelingKind == OperatorAnnotation.ModelingKind.CREATE
      || modelingKind == OperatorAnnotation.ModelingKind.UPDATE
      || modelingKind == OperatorAnnotation.ModelingKind.DELETE;
  }

  /**
   * Populate checked and changed lists of <code>XElementToken</code> objects
   * with the information about the modifications made for the operator. 
   * Every column element that has content is converted to an XXDM element
   * and added to the list of changed elements; if the locking strategy
   * checks the column, it is also added to the list of checked elements.
   */
  private void populateCheckedAndChanged(
    TokenIterator ti,
    int pulKind,
    List<XElementToken> changed,
    List<XElementToken> checked) 
    throws XQueryException
  {
    ColumnsMetadata dmdServ =
      m_dataservice.getColumnsMetadata();
    UpdateLockingStrategy lckStr =
      m_dataservice.getUpdateLockingStrategy();

    TokenFactory tf = m_ctx.getTokenFactory();
    TokenIterator inflated =
      InflateRec.inflate(ti, tf).getSource(false);

    inflated.open();
    try
    {
    inflated.next(); // skip the top-level token

    Token t;
    while (!Token.Kind.isEnd((t = inflated.next()).getKind()))
    {
      if (t.getKind() == 4101)
      {
        FullNodeToken full = (FullNodeToken) t;
        QNameToken lname = full.getQName();

        ColumnDescription colD =
          dmdServ.getColumnByXQueryName(lname);

        if (colD == null)
        {
          throw XQueryDynamicException.TBD.create(
            new Object[] { "Cannot find column: " + lname });
        }

        // look for the content of the column element
        TokenIterator tiContent = full.getSource(false);

        tiContent.open();
        try
        {
        Token tkn;
        short kind;
        do
        {
          tiContent.next();
          tkn = tiContent.peekNext();
          kind = tkn.getKind();
        } while (!Token.Kind.isSimple(kind)
          && !Token.Kind.isEnd(kind)
          && !SQLTools.isFullNodeOfKind(tkn, (short) 20483));

        if (!Token.Kind.isEnd(kind))
        {
          // the element is changed in any way;        
          tkn = tiContent.next();
          XElementToken xToken =
            createChangedToken(
              lname,
              tkn,
              pulKind);
          changed.add((XElementToken) xToken.materialize());

          if (lckStr.isChecked(colD, pulKind))
            checked.add((XElementToken) xToken.materialize());
        }
        } finally
        {
          tiContent.close();
        }
      }
    }
    } finally
    {
      inflated.close();
    }
  }

  private XElementToken createChangedToken(
    QNameToken lname,
    Token t,
    int pulKind)
    throws XQueryException
  {
    XQueryTypeProfile type;
    Token content;

    if (Token.Kind.isSimple(t))
    {
      type = XQueryType.ANYSIMPLETYPE.profile();
      content =
        BasicXTokenFactory.INSTANCE.createXAtomic((AtomicToken) t, pulKind);
    } else if (SQLTools.isFullNodeOfKind(t, (short) 20483))
    {
      type = XQueryType.ANYTYPE.profile();
      TokenIterator ti = ((FullNodeToken) t).getSource(false);
      ti.open();
      try
      {
        content = PromoteToXXDM.convert(ti, pulKind);
      } finally
      {
        ti.close();
      }
    } else
    {
      throw new IllegalArgumentException(Token.Kind.toString(t.getKind()));
    }

    TokenBuffer tb = new TokenBuffer();
    tb.add(content);
    return BasicXTokenFactory.INSTANCE.createXElement(
      lname,
      type,
      null,
      null,
      tb,
      pulKind);
  }

  private void analyzeXToken(
    XElementToken xToken,
    List<XElementToken> changed,
    List<XElementToken> checked)
    throws XQueryException
  {
    ColumnsMetadata dmdServ =
      m_dataservice.getColumnsMetadata();

    UpdateLockingStrategy lckStr =
      m_dataservice.getUpdateLockingStrategy();

    TokenIterator tiContent = xToken.getChildren();
    tiContent.open();

    int pulKind = xToken.getUpdateKind();

    XToken xt;
    while ((xt = (XToken) tiContent.next()) != null)
    {
      assert xt.getXKind() == 2;
      if ((pulKind == 1 || pulKind == 2)
        && xt.getUpdateKind() != 0)
        changed.add((XElementToken) xt.materialize());

      if (pulKind == 2 || pulKind == 3)
      {
        QNameToken lname = ((XElementToken) xt).getQName();
        ColumnDescription colD =
          dmdServ.getColumnByXQueryName(lname);

        if (colD == null)
        {
          throw XQueryDynamicException.TBD.create(
            new Object[] { "Cannot find column: " + lname.canonicalString() });
        }

        if (lckStr.isChecked(colD, xt.getUpdateKind()))
          checked.add((XElementToken) xt.materialize());
      }
    }

    tiContent.close();
  }
}
