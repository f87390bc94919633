/*
 * Base for aggregates that return the smallest or largest value of the first argument sequence;
 * subclasses supply the direction through doComparison. execute resolves a collation, either from
 * the optional second argument or a cached default, and builds an XQueryComparator. It then feeds
 * every item to addToAggregate. addToAggregate type-checks each item, widens the running type when
 * a later item needs a broader one, casts the item to that type and keeps it if it is NaN or wins
 * the comparison. setTokenFactory forwards to m_cast so casts create tokens through the same
 * factory.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.runtime.collation.XQueryComparator;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Abstract min/max implementation.
 * TODO: Reduce duplicate code! (min/max)
 */
public abstract class MinMax extends FunctionIterator
{
  
  /**
   * Shared checker that maps an item type to an accepted type, or to XQueryType.NONE when the type
   * is not allowed.
   */
  private final static PolymorphicFunctions.MinMax TYPE_CHECKER = new PolymorphicFunctions.MinMax();
  
  /**
   * Current winner, materialized so it stays valid after the input advances.
   */
  private Token               m_minMaxToken;
  /**
   * Type that compared values are cast to; it can widen as items arrive.
   */
  private XQueryType          m_minMaxType;

  /**
   * Rebuilt on each execute with the current collator; it is protected so subclasses can reach it
   * from doComparison.
   */
  protected XQueryComparator  m_comparator;
  
  /**
   * A single cast object, retargeted whenever m_minMaxType changes.
   */
  private final GenericCast m_cast;
  
  /**
   * Cached across executions that have no collation argument.
   */
  private XQueryCollator      m_defaultCollator;
  
  protected MinMax(Context ctx, Context zctx, TokenIterator [] subIters)
  {
    super(ctx, zctx, subIters);
    m_cast = new GenericCast(ctx, zctx, null, null); 
  }

  @Override
  public void setTokenFactory(TokenFactory tokenFactory)
  {
    super.setTokenFactory(tokenFactory);
    m_cast.setTokenFactory(tokenFactory);
  }
  
  @Override
  protected final void init()
    throws XQueryException
  {
    super.init();

    if (XQRL.DEBUG_RUNTIME)
      assertArity(1,2);

    // Reset on each evaluation, so the first item of the next run starts a fresh aggregate.
    m_minMaxToken = null;
    m_minMaxType = null;
  }
    
  protected final Token execute()
    throws XQueryException
  {
    XQueryCollator  collator;

    Token token = m_subIters[0].next();
    // Empty input gives an empty result before any collation lookup.
    if (token == null)
    {
      return null;
    }

    if (m_subIters.length == 2)
    {
      StringToken collToken = (StringToken)m_subIters[1].next();
      collator = XQueryCollatorFactory.getCollatorRelative(collToken.getStringValue(),
                                                           m_staticContext, m_context, m_sourceLoc);
    }
    else
    {
      // TODO: this should be only retrieved when needed!
      if (m_defaultCollator == null)
      {
        m_defaultCollator = XQueryCollatorFactory.getDefaultCollator(m_staticContext, m_context, m_sourceLoc);
      }
      collator = m_defaultCollator;
    }

    // TODO: this should be only created when needed!
    m_comparator = new XQueryComparator(m_context, m_staticContext, m_tokenFactory, collator);

    // A do-while is used because the first token was already read by the empty check.
    do
    {
      addToAggregate(token);
    }
    while ((token = m_subIters[0].next()) != null);

    // returns m_minMaxToken cast to the final m_minMaxType
    m_cast.setTargetType(m_minMaxType);
    // The kept token is cast to the final running type and materialized as the result.
    return m_cast.cast(m_minMaxToken).materialize();
  }

  private void addToAggregate(Token token)
    throws XQueryException
    {
    XQueryType tokenType = m_context.getTokenTypeMapper().getXQueryType(token);
    if (tokenType == null)
      {
      // An item whose type the mapper cannot resolve is reported as BAD_TYPE.
      reportUserError(XQueryTypeException.BAD_TYPE, token.getTypeQName().canonicalString());
      }

    XQueryType checkedType = TYPE_CHECKER.typeCheck(tokenType, false);
    // NONE means the item's type is not accepted by min and max.
    if(checkedType.equals(XQueryType.NONE))
      {
      String fname = getOperator().getName().getName();
      reportUserError(XQueryDynamicException.BAD_ARG_TYPE, tokenType, m_minMaxType, fname);
      }

    // The first item sets both the running winner and the running type.
    if(m_minMaxToken == null)
      {
      m_minMaxToken   = token.materialize();
      m_minMaxType    = tokenType;
      m_cast.setTargetType(m_minMaxType);
      } 
    else
      {
      // if types similar, comparison succeeds or is skipped
      if (! m_minMaxType.equals(checkedType))
        {
        // check for true inclusion of checkedType in m_minMaxType
        // checks for inclusion of int in number
        if (checkedType.isPromotableTo(m_minMaxType, false)) // returns true only for true inclusion
          {
          // keep minMaxType
          } 
        else 
          {
          // If the running type promotes to the item's type, the running type widens and the
          // current winner is recast, so later comparisons see one type. If neither type promotes
          // to the other, the mix is reported as BAD_ARG_TYPE.
          if (m_minMaxType.isPromotableTo(checkedType, false)) // returns true only for true inclusion
            {
            m_minMaxType  = checkedType;
            m_cast.setTargetType(m_minMaxType);
            m_minMaxToken = m_cast.cast(m_minMaxToken).materialize();
            }
          else
            {
            reportUserError(XQueryDynamicException.BAD_ARG_TYPE, checkedType);
            }
          }
        }  
      // a NaN value becomes the result and the rest of the input is skipped
      token = m_cast.cast(token);
      // A NaN replaces the winner without any comparison. processNaNValue has already drained the
      // input, so execute's loop ends after this item.
      if (processNaNValue(token) || doComparison(token, m_minMaxToken)) {
        m_minMaxToken   = token.materialize();
      }
    }
  }
  
  /**
   * Only double and float tokens can be NaN; every other kind returns false and leaves the input
   * untouched.
   */
  private final boolean processNaNValue(Token token)
    throws XQueryException {
    boolean nan;
    switch (token.getKind())
    {
    case 3080: // double
      nan = Double.isNaN(((DoubleToken)token).getDoubleValue());
      break;
    case 3082: // float
      nan = Float.isNaN(((FloatToken)token).getFloatValue());
      break;
    default:
      nan = false;
    }
    
    if (nan)
    {
      // drain the remaining input if token is NaN
      while(m_subIters[0].next() != null);
    }
    
    return nan;
  }
  
  /**
   * Returns true when token should replace otherToken, the current winner; the subclass's choice
   * decides between minimum and maximum.
   */
  protected abstract boolean doComparison(Token token, Token otherToken)
    throws XQueryException;

}
