package oracle.xml.xquery.runtime.compare;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;

/** Compare two tokens for ordering.
 *
 */
public class TokenComparator
        implements Comparator
{
    protected String            m_collatorURI;
    protected Context           m_context;
    protected Context           m_staticContext;
    protected ValueGreater      m_greater;
    protected ValueEqual        m_equal;

    // Default collator retrieved from context
    protected XQueryCollator    m_defaultCollator;

    /** Create a new comparison iterator.
     *@param context the run-time context reference.
     *@param staticContext the compile-time context reference.
     *@param factory the token factory.
     *@param collationURI the URI of the collation to compare to use.
     */
    public TokenComparator( Context context, Context staticContext,
            TokenFactory factory, String collationURI )
    {
        // Value comparators are used here so that untyped operands follow value comparison rules.
        // Cluster-only operators are allowed for ordering.
        m_context = context;
        m_staticContext = staticContext;
        m_collatorURI = collationURI;
        m_greater = new ValueGreater( context, staticContext, null );
        m_greater.setTokenFactory( factory );
        m_greater.allowClusterOnly();
        m_equal = new ValueEqual( context, staticContext, null );
        m_equal.setTokenFactory( factory );
        m_equal.allowClusterOnly();

        // No default collator
        m_defaultCollator = null;
    }

    /** Set the collator as an absolute or relative URI. */
    public final void setCollator( String collationURI )
    {
        // The collation URI is resolved on every compare call; a relative URI is resolved against
        // the static context.
        m_collatorURI = collationURI;
    }

    /** Compare two tokens for ordering (non-descending).  Any positive
     *  number is returned if the first argument comes after the second.
     *  A negative number is returned if the first argument comes before
     *  the second argument.  Zero is returned if the two arguments are
     *  equivalent in ordering.
     *@param token1 the first token to compare.
     *@param token2 the second token to compare.
     *@return 1 if the first token comes after the second in ascending order,
     *  -1 if the first token comes before the second token or 0 if the two
     *  tokens are equivalent.
     *@exception XQueryException if the types are not comparable.
     */
    public int compare( Token token1, Token token2 )
        throws XQueryException
    {
        // -1/0/1 => before/equivalent/after
        short kind1 = token1.getKind();
        // Two strings, two untyped values, or one of each are compared with a collator. Any other
        // pair of kinds goes through the typed value comparisons.
        short kind2 = token2.getKind();
        // 1025 is untypedAtomic, 3091 is string
        if ( kind1 != 1025 && kind1 != 3091 ||
                kind2 != 1025 && kind2 != 3091 ) {
            try
            {
                // Greater is tried in both directions before equality. A pair that matches none of
                // the three must involve NaN.
                if ( m_greater.compare( token1, token2 ) ) {
                    return 1;
                }

                if ( m_greater.compare( token2, token1 ) ) {
                    return -1;
                }

                if ( m_equal.compare( token1, token2 ) ) {
                    return 0;
                }

                // NaN values sort before all other values
                int result = 0;

                // A NaN first token gives -1, a NaN second token +1; when both are NaN the result
                // is 0.
                if ( isNaN( token1, kind1 ) ) {
                    --result;
                }

                if ( isNaN( token2, kind2 ) ) {
                    ++result;
                }

                return result;
            }
            catch ( XQueryException ex )
            {
                // When two types cannot be compared, they are ordered by the names of their kinds,
                // so mixed sequences still sort in a stable order. Any other error is rethrown.
                if ( ex.equals( XQueryTypeException.ITEMS_NOT_COMPARABLE ) )
                {
                    // Compare type names
                    return Token.Kind.toString( kind1 ).compareTo( Token.Kind.toString( kind2 ) );
                }

                throw ex;
            }
        }
        else {
            // Untyped values are ordered by their serialized text and strings by their string
            // value.
            String str1 = null, str2 = null;

            switch ( kind1 ) {
                case 1025:
                    str1 = ((UntypedAtomicToken) token1).serialize();
                    break;

                case 3091:
                    str1 = ((StringToken) token1).getStringValue();
                    break;
            }

            switch ( kind2 ) {
                case 1025:
                    str2 = ((UntypedAtomicToken) token2).serialize();
                    break;

                case 3091:
                    str2 = ((StringToken) token2).getStringValue();
                    break;
            }

            XQueryCollator collator;
            // An explicit collation URI is looked up again on every call. Only the default
            // collator is cached.
            if ( m_collatorURI != null ) {
                // Look up collation
                collator =
                    XQueryCollatorFactory.getCollatorRelative( m_collatorURI,
                        m_staticContext, m_context, null );
            }
            else {
                if (m_defaultCollator == null) {
                    // Lookup default collation
                    m_defaultCollator =
                        XQueryCollatorFactory.getDefaultCollator(
                                m_staticContext, m_context, null);
                }
                collator = m_defaultCollator;
            }

            return collator.compare( str1, str2 );
        }
    }

    /** Is the numeric value NaN? */
    private final static boolean isNaN( Token token, short type )
    {
        // Only the decimal, double and float kinds are checked here. Every other kind counts as
        // not NaN.
        switch ( type ) {
            case 3079:
                return Double.isNaN( ((DecimalToken) token).getDecimalValue()
                        .doubleValue() );
            case 3080:
                return Double.isNaN( ((DoubleToken) token).getDoubleValue() );
            case 3082:
                return Float.isNaN( ((FloatToken) token).getFloatValue() );
        }

        return false;
    }

    /** Check if two tokens are equal in their values.  Equivalent to
     *  calling compare() and testing for zero.
     *@param token1 the first token.
     *@param token2 the second token.
     *@return true if the two tokens are the same, else false.
     *@exception XQueryException if a dynamic error occurs.
     */
    public boolean equals( Token token1, Token token2 )
        throws XQueryException
    {
        // Equal ordering is not the same as eq. Two NaN values, or two types that cannot be
        // compared but have the same kind name, still give true here.
        return compare( token1, token2 ) == 0;
    }

    /** Implement standard Comparator interface. */
    public final int compare( Object object1, Object object2 ) {
        try {
            // Every element must be a Token, or a ClassCastException is thrown.
            return compare( (Token) object1, (Token) object2 );
        }
        catch ( XQueryException ex ) {
            // Wraps the checked error in an unchecked exception, because Comparator.compare cannot
            // throw XQueryException.
            throw new XQueryRuntimeSystemException( ex );
        }
    }
}
