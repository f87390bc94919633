/*
 * Converts an atomic token to an xs:integer token. cast dispatches on the token kind: booleans
 * become 1 or 0, and decimal, double and float values go through the static helpers.
 * Integer-kinded tokens are returned unchanged or rebuilt, and every other kind is serialized and
 * parsed from its lexical form. The numeric helpers produce a long-valued integer when the value
 * fits in a long and a big integer otherwise.
 */
package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.common.BEA_DoubleToken;
import oracle.xml.xquery.tokens.common.BEA_FloatToken;
import oracle.xml.xquery.types.XQueryType;

/**
 * Casts atomic values to xs:integer.
 */
public class IntegerCast extends AbstractCast {

    public IntegerCast(final SimpleXMLValidator smpValidator, final TokenFactory tf) {
        super(smpValidator, tf);
    }

    public Token cast(Token op) throws XQueryException {
        // The simple-kind check runs only when runtime debugging is enabled.
        if (XQRL.DEBUG_RUNTIME)
            if (!Token.Kind.isSimple(op)) {
                throw new IllegalArgumentException();
            }
        switch (op.getKind()) {
        case 3076: // boolean
            if (((BooleanToken) op).getBooleanValue() == true) {
                return m_tokenFactory.createInteger(1L);
            } else {
                return m_tokenFactory.createInteger(0L);
            }
        case 3079: // decimal
            return fromDecimal(((DecimalToken) op).getDecimalValue(), m_tokenFactory);
        case 3080: // double
            return fromDouble(((DoubleToken) op).getDoubleValue(), m_tokenFactory);
        case 3082: // float
            return fromFloat(((FloatToken) op).getFloatValue(), m_tokenFactory);
        case 3089: // integer
            // A token whose type name is exactly xs:integer is reused as is; an integer-kinded
            // token with another type name is rebuilt so the result carries xs:integer.
            if (XQueryType.INTEGER.name().equals(op.getTypeQName())) return op;
            return m_tokenFactory.createInteger(((IntegerToken)op).getIntegerValue());
        default:
            // Any other kind is cast from its serialized text, so a token serializing as "12"
            // yields 12.
            return fromString(((AtomicToken) op).serialize(), m_tokenFactory);
        }
    }

    /**
     * Fractions are truncated toward zero by the long cast or by toBigInteger, so -2.7f gives -2.
     */
    public static Token fromFloat(final float f, final TokenFactory tf)
        throws XQueryException {
        // NaN and infinities have no integer value, so they are rejected with the float's
        // serialized form in the error.
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            throw XQueryDynamicException.BAD_LEX_VAL.create(BEA_FloatToken
                .serialize(f));
        }
        // values outside the long range need a big integer
        return f > Long.MAX_VALUE || f < Long.MIN_VALUE ?
        tf.createInteger(BigDecimal.valueOf(f).toBigInteger()) : tf.createInteger((long)f);
    }

    public static Token fromDouble(final double d, final TokenFactory tf)
        throws XQueryException {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw XQueryDynamicException.BAD_LEX_VAL.create(BEA_DoubleToken
                .serialize(d));
        }
        // A double such as 1e20 exceeds Long.MAX_VALUE and becomes the big integer
        // 100000000000000000000 through BigDecimal.
        return d > Long.MAX_VALUE || d < Long.MIN_VALUE ? tf.createInteger(BigDecimal.valueOf(d).toBigInteger()) :
                tf.createInteger((long)d);
    }

    /**
     * The long bounds are held as BigDecimal so fromDecimal compares exactly.
     */
    private static final BigDecimal max_long = BigDecimal.valueOf(Long.MAX_VALUE);
    private static final BigDecimal min_long = BigDecimal.valueOf(Long.MIN_VALUE);

    /**
     * Within the bounds, longValue drops the fraction, so 3.9 gives 3; 1e19 lies above max_long
     * and takes the big-integer path.
     */
    public static Token fromDecimal(final BigDecimal b, final TokenFactory tf) {
        return b.compareTo(max_long) > 0 || b.compareTo(min_long) < 0 ?
                tf.createInteger(b.toBigInteger()) : tf.createInteger(b.longValue());
    }

    public static Token fromString(final String str, final TokenFactory tf)
        throws XQueryException {
            return XMLValidatorUtil.mapInteger(XMLBeansUtil
                .validateInteger(str), XQueryType.INTEGER.profile(), tf);
    }
}
