/*
 * Validates a string against a named atomic schema type using XMLBeans and turns the result into
 * an XQuery atomic token. The public overloads default the namespace context to null and the
 * prefix resolution mode to '\0', then look the type up through the schema manager. They hand off
 * to the package-level validate, which feeds a begin and a text event to a new Validator and maps
 * its typed value through mapSimpleType. One SimpleEventForXMLBeans is shared by all calls on an
 * instance, so its use is synchronized.
 */
package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.XQuerySchemaManager;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.DefaultXQueryTypeProfile;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.validator.Validator;

/**
 * @see oracle.xml.xquery.schema.SimpleXMLValidator
 */

public final class SimpleXMLValidatorForXMLBeans implements SimpleXMLValidator {
  /**
   * When this is null, the overload that looks a type up by name throws IllegalStateException. The
   * package-level overload that takes a SchemaType does not use it.
   */
  private final XQuerySchemaManager m_schemaManager;
  /**
   * Reused for every validation; it is guarded by synchronizing on itself and cleared after each
   * use.
   */
  private final SimpleEventForXMLBeans m_event;

  public SimpleXMLValidatorForXMLBeans(XQuerySchemaManager xqsm) {
    m_schemaManager = xqsm;
    m_event = new SimpleEventForXMLBeans();
  }

  public AtomicToken validate(String stringValue, QNameToken typeQName, TokenFactory tfactory) throws XQueryException {
    return validate(stringValue, typeQName, tfactory, (NamespaceContext)null);
  }
                                                                     
  public AtomicToken validate(String stringValue, QNameToken typeQName, TokenFactory tfactory,
                              NamespaceContext namespaceContext) throws XQueryException {
    return validate(stringValue, typeQName, tfactory, namespaceContext, '\0');
  }

  public AtomicToken validate(String stringValue,
                              QNameToken typeQName,
                              TokenFactory tfactory,
                              NamespaceContext namespaceContext,
                              char prefixResolutionMode) throws XQueryException {
    if (m_schemaManager == null)
      throw new IllegalStateException();
    QName qname = typeQName.asQName();
    // A name with no loader, or a loader that does not know the type, leaves type null and leads
    // to the TYPE_NOT_FOUND error.
    SchemaTypeLoader loader = m_schemaManager.findNativeTypeLoader(qname);
    SchemaType type = (loader != null) ? loader.findType(qname) : null;
    if (type == null)
      throw XQueryTypeException.TYPE_NOT_FOUND.create(typeQName.canonicalString());
    return validate(stringValue, typeQName, tfactory, namespaceContext, prefixResolutionMode, type);
  }

  AtomicToken validate(String stringValue,
                       QNameToken typeQName,
                       TokenFactory tfactory,
                       NamespaceContext namespaceContext,
                       char prefixResolutionMode,
                       SchemaType type) throws XQueryException {
    // Only atomic simple types are accepted. List, union and non-simple types raise
    // BAD_CAST_OR_CTOR_VAL before any validation runs.
    if (type.getSimpleVariety() != SchemaType.ATOMIC)
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(stringValue, typeQName.canonicalString());
    // A new Validator per call holds this value's validation state, so only the shared event needs
    // the lock.
    Validator validator = new Validator(type, null, type.getTypeSystem(), XMLBeansUtil.DEFAULT_VALIDATION_OPTIONS, null);
    // The lock covers setting up the event, both events and the clear, so concurrent calls cannot
    // see each other's text or namespace context.
    synchronized(m_event) {
      try {
        m_event.setNamespaceContext(namespaceContext);
        m_event.setPrefixResolutionMode(prefixResolutionMode);
        // BEGIN is sent before the text is set; the TEXT event is the one that carries the value.
        validator.nextEvent(ValidatorListener.BEGIN, m_event);
        m_event.m_text = stringValue;
        validator.nextEvent(ValidatorListener.TEXT, m_event);
      } catch (XMLBeansUtil.ValidationException e) {
        // A ValidationException thrown during either event becomes BAD_CAST_OR_CTOR_VAL, with its
        // message built for this type name.
        throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL
          .create(stringValue, e.createErrorMessage(typeQName.canonicalString()));
      } finally {
        // Clearing in finally drops the text and the context reference even when validation
        // throws.
        m_event.clear();
      }
    }
    // A value the validator rejects without throwing is caught here.
    if (!validator.isValid())
      throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(stringValue, typeQName.canonicalString());
    DefaultXQueryTypeProfile typeProfile = new DefaultXQueryTypeProfile(typeQName, type);
    return mapSimpleType(type, validator, typeProfile, tfactory)[0];
  }

  /**
   * Maps the validated value by the built-in type that the schema type derives from, so a user
   * type restricting xs:int takes the integer branch while keeping its own type profile. Each
   * branch reads the validator's value in the form that type needs: string, bytes, boolean, QName,
   * duration, date, float, double or decimal.
   */
  static AtomicToken[] mapSimpleType(SchemaType st, Validator validator, XQueryTypeProfile typeProfile, TokenFactory tfactory) throws XQueryException {
    assert st.getSimpleVariety() == SchemaType.ATOMIC;
    SchemaType builtInType = XMLBeansUtil.getBuiltInType(st);
    AtomicToken returnValue;
    switch (builtInType.getBuiltinTypeCode()) {
    // xs:anySimpleType becomes an untyped atomic value that carries the validator's string value.
    case SchemaType.BTC_ANY_SIMPLE:
      returnValue = tfactory.createUntypedAtomic(validator.getStringValue());
      break;
    // String types
    case SchemaType.BTC_STRING:
    case SchemaType.BTC_NORMALIZED_STRING:
    case SchemaType.BTC_TOKEN:
    case SchemaType.BTC_NAME:
    case SchemaType.BTC_NCNAME:
    case SchemaType.BTC_LANGUAGE:
    case SchemaType.BTC_ID:
    case SchemaType.BTC_IDREF:
    case SchemaType.BTC_ENTITY:
    case SchemaType.BTC_NMTOKEN:
      // All string-derived types share one mapping; the type profile is what distinguishes them.
      returnValue = XMLValidatorUtil.mapString(validator.getStringValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_ANY_URI:
      returnValue = XMLValidatorUtil.mapURI(validator.getStringValue(), typeProfile, tfactory);
      break;
    // Binary types
    case SchemaType.BTC_BASE_64_BINARY:
      returnValue = XMLValidatorUtil.mapBase64Binary(validator.getByteArrayValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_HEX_BINARY:
      returnValue = XMLValidatorUtil.mapHexBinary(validator.getByteArrayValue(), typeProfile, tfactory);
      break;
    // Boolean type
    case SchemaType.BTC_BOOLEAN:
      returnValue = XMLValidatorUtil.mapBoolean(validator.getBooleanValue(), typeProfile, tfactory);
      break;
    // QName, Notation type
    case SchemaType.BTC_NOTATION:
      // NOTATION is built directly by the token factory, while QName goes through XMLBeansUtil.
      returnValue = tfactory.createNotation(validator.getQNameValue(), typeProfile);
      break;
    case SchemaType.BTC_QNAME:
      returnValue = XMLBeansUtil.mapQName(validator.getQNameValue(), typeProfile, tfactory);
      break;
    // Duration Type
    case SchemaType.BTC_DURATION:
      // Duration is the only mapping that also receives st itself, not just the profile.
      returnValue = XMLBeansUtil.mapDuration(validator.getGDurationValue(), typeProfile, st, tfactory);
      break;
    // Date/Time Types
    case SchemaType.BTC_DATE_TIME:
      returnValue = XMLBeansUtil.mapDateTime(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_TIME:
      returnValue = XMLBeansUtil.mapTime(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_DATE:
      returnValue = XMLBeansUtil.mapDate(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_G_YEAR_MONTH:
      returnValue = XMLBeansUtil.mapYearMonth(validator.getGDateValue(), typeProfile, tfactory);
      break;   
    case SchemaType.BTC_G_YEAR:
      returnValue = XMLBeansUtil.mapYear(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_G_MONTH_DAY:
      returnValue = XMLBeansUtil.mapMonthDay(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_G_DAY:
      returnValue = XMLBeansUtil.mapDay(validator.getGDateValue(), typeProfile, tfactory);
      break;
    case SchemaType.BTC_G_MONTH:
      returnValue = XMLBeansUtil.mapMonth(validator.getGDateValue(), typeProfile, tfactory);
      break;
    // Float
    case SchemaType.BTC_FLOAT:
      returnValue = XMLValidatorUtil.mapFloat(validator.getFloatValue(), typeProfile, tfactory);
      break;
    // Double
    case SchemaType.BTC_DOUBLE:
      returnValue = XMLValidatorUtil.mapDouble(validator.getDoubleValue(), typeProfile, tfactory);
      break;
    // Decimal
    case SchemaType.BTC_DECIMAL:
      returnValue = XMLValidatorUtil.mapDecimal(validator.getDecimalValue(), typeProfile, tfactory);
      break;
    // Integer and derived types
    case SchemaType.BTC_INTEGER:
    case SchemaType.BTC_LONG:
    case SchemaType.BTC_UNSIGNED_LONG:
    case SchemaType.BTC_INT:
    case SchemaType.BTC_UNSIGNED_INT:
    case SchemaType.BTC_SHORT:
    case SchemaType.BTC_UNSIGNED_SHORT:
    case SchemaType.BTC_BYTE:
    case SchemaType.BTC_UNSIGNED_BYTE:
    case SchemaType.BTC_POSITIVE_INTEGER:
    case SchemaType.BTC_NON_NEGATIVE_INTEGER:
    case SchemaType.BTC_NEGATIVE_INTEGER:
    case SchemaType.BTC_NON_POSITIVE_INTEGER:
      // Every integer subtype is read as a decimal and mapped through mapInteger. When called from
      // validate, a value outside the subtype's range, such as 300 for xs:byte, has already failed
      // isValid.
      returnValue = XMLValidatorUtil.mapInteger(validator.getDecimalValue(), typeProfile, tfactory);
      break;
    // list types
    case SchemaType.BTC_ENTITIES:
    case SchemaType.BTC_NMTOKENS:
    case SchemaType.BTC_IDREFS:
      // The list built-ins return the array from mapMultipleTokens directly, instead of the
      // single-element array built below.
      return XMLBeansUtil.mapMultipleTokens(validator.getStringValue(), typeProfile, tfactory);

    default:
      // Any other built-in code ends here and is reported with its numeric code.
      throw new IllegalStateException("unexpected built-in type: " + builtInType.getBuiltinTypeCode());
    }
    return new AtomicToken[] {returnValue};
  }
}
