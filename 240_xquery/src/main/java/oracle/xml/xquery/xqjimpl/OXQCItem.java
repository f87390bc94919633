/*
 * Wraps one XQuery token as an XQJ item and hands it out as Java primitives, objects, DOM nodes,
 * XMLBeans objects, streams or serialized text. Most accessors first call semanticChecks. It
 * refuses work once the item or its owning sequence is closed, and when given a type it requires
 * the token's XQuery type to be a subtype of it; only then is the token cast to the matching token
 * class. getObject dispatches over the token's type to those typed getters. The output paths all
 * wrap the token in a one-element ConstantIterator and feed it to a serializer, normalizer or DOM
 * converter. An inner view class lets the OXQItem interface reach two non-public members.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.List;
import java.util.Properties;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQItem;
import oracle.xml.xquery.OXQItemAccessor;
import oracle.xml.xquery.adapter.dom.TokensToDom;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.serialization.SequenceNormalizer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.xdbc.Context;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * All item state is fixed at construction except the closed flag; createOXQView supplies this
 * class's view to the base accessor class.
 */
public class OXQCItem extends OXQCViewAccessor<OXQItemAccessor> implements XQItem {
    /**
     * Every typed getter casts this token to a concrete token class after the type check, so the
     * check must come first or a ClassCastException would replace the XQJ error.
     */
    private final Token item;
    /**
     * Null for a standalone item; when set, closing that sequence also makes this item report
     * closed through isClosed.
     */
    private final XQSequence seq;
    /**
     * Supplies the type mapper, type manager, DOM factory and DOM passthrough setting used by the
     * conversions below.
     */
    private final Context staticContextXDBC;
    private final TokenTypeMapper tokenTypeMapper;
    private final XQueryTypeManager xqueryTypeManager;
    /**
     * Volatile so that a close on one thread is seen by the open checks on another.
     */
    private volatile boolean closed;

    /**
     * Builds a standalone item with no owning sequence, so its lifetime depends only on close.
     */
    OXQCItem(Token item, Context staticContextXDBC) {
        this(item, null, staticContextXDBC);
    }

    OXQCItem(Token item, XQSequence seq, Context staticContextXDBC) {
        this.item = item;
        this.seq = seq;
        this.staticContextXDBC = staticContextXDBC;
        // The context must be non-null because both helpers are read from it here, once, and
        // cached for every later type lookup.
        tokenTypeMapper = staticContextXDBC.getTokenTypeMapper();
        xqueryTypeManager = staticContextXDBC.getTypeManager();
        return;
    }

    public void close() throws XQException {
        // Closing only sets a flag; the token stays referenced and getStaticContextXDBC still
        // answers, but every checked accessor then throws XQJ-0627.
        closed = true;
        return;
    }

    public boolean isClosed() {
        // && binds tighter than ||, so this reads as closed, or (a sequence is present and it is
        // closed).
        return closed || seq != null && seq.isClosed();
    }

    public boolean getBoolean() throws XQException {
        semanticChecks(XQueryType.BOOLEAN);
        return ((BooleanToken)item).getBooleanValue();
    }

    public byte getByte() throws XQException {
        // Any decimal subtype passes the type check; the kind then chooses between the
        // DecimalToken and IntegerToken representations, and any other kind falls through to
        // XQJ-0615.
        semanticChecks(XQueryType.DECIMAL);
        short kind = item.getKind();
        if (kind == 3079) {
            BigDecimal bd = ((DecimalToken)item).getDecimalValue();
            try {
                // byteValueExact rejects both fractions and overflow: 12.0 gives 12, while 12.5 or
                // 300 throw and become XQJ-0635 with the cause attached.
                return bd.byteValueExact();
            }
            catch (Exception e) {
                throw OXQCUtils.createXQException("XQJ-0635", e);
            }
        }
        if (kind == 3089) {
            BigInteger bi = ((IntegerToken)item).getIntegerValue();
            // Integer tokens are range-checked against the signed byte bounds before narrowing
            // because byteValue alone would wrap silently; 200 would become -56, so it is rejected
            // with XQJ-0635 instead.
            if (OXQCUtils.isInRange(bi, BigInteger.valueOf(-128L), BigInteger.valueOf(127L))) {
                return bi.byteValue();
            }
            throw OXQCUtils.createXQException("XQJ-0635");
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    public float getFloat() throws XQException {
        semanticChecks(XQueryType.FLOAT);
        return ((FloatToken)item).getFloatValue();
    }

    public short getShort() throws XQException {
        // Same scheme as getByte, with signed 16-bit bounds and error XQJ-0636; for example, 40000
        // held as an integer token fails the range check.
        semanticChecks(XQueryType.DECIMAL);
        short kind = item.getKind();
        if (kind == 3079) {
            BigDecimal bd = ((DecimalToken)item).getDecimalValue();
            try {
                return bd.shortValueExact();
            }
            catch (Exception e) {
                throw OXQCUtils.createXQException("XQJ-0636", e);
            }
        }
        if (kind == 3089) {
            BigInteger bi = ((IntegerToken)item).getIntegerValue();
            if (OXQCUtils.isInRange(bi, BigInteger.valueOf(-32768L), BigInteger.valueOf(32767L))) {
                return bi.shortValue();
            }
            throw OXQCUtils.createXQException("XQJ-0636");
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    public double getDouble() throws XQException {
        semanticChecks(XQueryType.DOUBLE);
        return ((DoubleToken)item).getDoubleValue();
    }

    public int getInt() throws XQException {
        // Same scheme with 32-bit bounds and XQJ-0637; a decimal 3.0 yields 3, while 3.1 fails the
        // exact conversion.
        semanticChecks(XQueryType.DECIMAL);
        short kind = item.getKind();
        if (kind == 3079) {
            BigDecimal bd = ((DecimalToken)item).getDecimalValue();
            try {
                return bd.intValueExact();
            }
            catch (Exception e) {
                throw OXQCUtils.createXQException("XQJ-0637", e);
            }
        }
        if (kind == 3089) {
            BigInteger bi = ((IntegerToken)item).getIntegerValue();
            if (OXQCUtils.isInRange(bi, BigInteger.valueOf(-2147483648L), BigInteger.valueOf(0x7FFFFFFFL))) {
                return bi.intValue();
            }
            throw OXQCUtils.createXQException("XQJ-0637");
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    /**
     * Reached only from getObject after its type dispatch has picked an integer subtype, so it
     * runs no semanticChecks of its own; a decimal token converts only when its fractional part is
     * zero.
     */
    private BigInteger getBigInteger() throws XQException {
        short kind = item.getKind();
        if (kind == 3079) {
            BigDecimal bd = ((DecimalToken)item).getDecimalValue();
            try {
                return bd.toBigIntegerExact();
            }
            catch (Exception e) {
                throw OXQCUtils.createXQException("XQJ-0639");
            }
        }
        if (kind == 3089) {
            // Integer tokens are returned whole, whatever their size.
            return ((IntegerToken)item).getIntegerValue();
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    /**
     * Accepts only the decimal kind; getObject sends integer subtypes to getBigInteger before it
     * reaches the DECIMAL test, so integer tokens do not arrive here from that path.
     */
    private BigDecimal getBigDecimal() throws XQException {
        if (item.getKind() == 3079) {
            return ((DecimalToken)item).getDecimalValue();
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    public XQItemType getItemType() throws XQException {
        // Only the open state is checked; any failure while building the type wrapper is reported
        // as XQJ-0745.
        doOpenCheck();
        try {
            return new OXQCXQueryItemType(OXQCUtils.getItemType(item, tokenTypeMapper, xqueryTypeManager, staticContextXDBC), staticContextXDBC);
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0745", e);
        }
    }

    public long getLong() throws XQException {
        // Same scheme with 64-bit bounds and XQJ-0638; an integer token of 2^63 exceeds
        // Long.MAX_VALUE and is rejected.
        semanticChecks(XQueryType.DECIMAL);
        short kind = item.getKind();
        if (kind == 3079) {
            BigDecimal bd = ((DecimalToken)item).getDecimalValue();
            try {
                return bd.longValueExact();
            }
            catch (Exception e) {
                throw OXQCUtils.createXQException("XQJ-0638");
            }
        }
        if (kind == 3089) {
            BigInteger bi = ((IntegerToken)item).getIntegerValue();
            if (OXQCUtils.isInRange(bi, BigInteger.valueOf(Long.MIN_VALUE), BigInteger.valueOf(Long.MAX_VALUE))) {
                return bi.longValue();
            }
            throw OXQCUtils.createXQException("XQJ-0638");
        }
        throw OXQCUtils.createXQException("XQJ-0615");
    }

    public String getAtomicValue() throws XQException {
        semanticChecks(XQueryType.ANYATOMICTYPE);
        // Any atomic value passes and comes back in its serialized lexical form; getObject uses
        // this for the string-derived, URI and NOTATION types.
        return ((AtomicToken)item).serialize();
    }

    String getUntypedAtomicValue() throws XQException {
        semanticChecks(XQueryType.UNTYPEDATOMIC);
        return ((UntypedAtomicToken)item).getStringValue();
    }

    /**
     * These package-private getters are reached through getObject after its dispatch, yet each
     * repeats semanticChecks, so a direct call with the wrong type still fails with XQJ-0615
     * rather than with a cast error.
     */
    Duration getDurationValue() throws XQException {
        semanticChecks(XQueryType.DURATION);
        return Convert.toDuration(((DurationToken)item).getDurationValue(), OXQCUtils.createDatatypeFactory());
    }

    XMLGregorianCalendar getDateValue() throws XQException {
        semanticChecks(XQueryType.DATE);
        return OXQCUtils.getXMLGregorianCalendar((DateToken)item);
    }

    XMLGregorianCalendar getDateTimeValue() throws XQException {
        semanticChecks(XQueryType.DATETIME);
        return Convert.toXMLGregorianCalendar(((DateTimeToken)item).getDateTimeValue(), OXQCUtils.createDatatypeFactory());
    }

    XMLGregorianCalendar getTimeValue() throws XQException {
        semanticChecks(XQueryType.TIME);
        return OXQCUtils.getXMLGregorianCalendar((TimeToken)item);
    }

    XMLGregorianCalendar getGDayValue() throws XQException {
        semanticChecks(XQueryType.GDAY);
        return OXQCUtils.getXMLGregorianCalendar((DayToken)item);
    }

    XMLGregorianCalendar getGMonthValue() throws XQException {
        semanticChecks(XQueryType.GMONTH);
        return OXQCUtils.getXMLGregorianCalendar((MonthToken)item);
    }

    XMLGregorianCalendar getGMonthDayValue() throws XQException {
        semanticChecks(XQueryType.GMONTHDAY);
        return OXQCUtils.getXMLGregorianCalendar((MonthDayToken)item);
    }

    XMLGregorianCalendar getGYearMonthValue() throws XQException {
        semanticChecks(XQueryType.GYEARMONTH);
        return OXQCUtils.getXMLGregorianCalendar((YearMonthToken)item);
    }

    XMLGregorianCalendar getGYearValue() throws XQException {
        semanticChecks(XQueryType.GYEAR);
        return OXQCUtils.getXMLGregorianCalendar((YearToken)item);
    }

    byte[] getBase64BinaryValue() throws XQException {
        semanticChecks(XQueryType.BASE64BINARY);
        // The array is cloned, so a caller changing the returned bytes cannot alter the token's
        // stored value.
        return (byte[])((Base64Token)item).getBase64Value().clone();
    }

    byte[] getHexBinaryValue() throws XQException {
        semanticChecks(XQueryType.HEXBINARY);
        return ((HexBinaryToken)item).getHexBinaryValue().clone();
    }

    QName getQNameValue() throws XQException {
        semanticChecks(XQueryType.QNAME);
        return ((QNameToken)item).asQName();
    }

    public XmlObject getXmlObject(XmlOptions xmlOptions) throws XQException {
        // A null type means only the open check applies, because any item kind may be handed to
        // the converter.
        semanticChecks(null);
        try {
            // The converter returns one entry per iterator item; with a single token, element 0 is
            // the result.
            return (XmlObject)XmlBeansUtil.getInstance().createXmlObjects(new ConstantIterator(item), xmlOptions)[0];
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0763", e);
        }
    }

    public XmlObject getXmlObject() throws XQException {
        return this.getXmlObject(null);
    }

    public Node getNode() throws XQException {
        semanticChecks(null);
        // The token is matched against the node type using the basic token factory before DOM
        // conversion; failures raised during the conversion below surface as XQJ-0747.
        SeqTypeMatching m = new SeqTypeMatching(null, staticContextXDBC, XQueryType.NODE, new ConstantIterator(item));
        m.setTokenFactory(BasicTokenFactory.INSTANCE);
        try {
            // Passes false where writeItemToDOM passes the context's DOM passthrough setting; the
            // first converted node is the one returned.
            return (Node)TokensToDom.convert(m, staticContextXDBC.getDomFactory().createDocumentBuilder(), false).get(0);
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0747", e);
        }
    }

    public URI getNodeUri() throws XQException {
        doOpenCheck();
        // Only the open state is checked here; what a non-node token yields is left to
        // OXQCUtils.getNodeUri.
        return OXQCUtils.getNodeUri(item);
    }

    private QName getNodeName() throws XQException {
        doOpenCheck();
        return OXQCUtils.getNodeName(item);
    }

    public Object getObject() throws XQException {
        doOpenCheck();
        // The effective kinds listed here are returned as DOM nodes through getNode; every other
        // token continues to the atomic type dispatch below.
        short effectiveKind = Token.Kind.getEffectiveKind(item);
        if (effectiveKind == 20482 || effectiveKind == 20483 || effectiveKind == 20481 || effectiveKind == 4097 || effectiveKind == 4098 || effectiveKind == 4099 || effectiveKind == 4100) {
            return this.getNode();
        }
        // The order of the tests matters because isSubtypeOf also holds for every ancestor type.
        // An xs:byte is a subtype of short, int, long, integer and decimal, so BYTE is tested
        // first to return a Byte rather than a wider type; narrow derived types therefore come
        // before their bases.
        XQueryType t = tokenTypeMapper.getXQueryType(item);
        if (t.isSubtypeOf(XQueryType.BOOLEAN)) {
            return this.getBoolean();
        }
        if (t.isSubtypeOf(XQueryType.BYTE)) {
            return this.getByte();
        }
        if (t.isSubtypeOf(XQueryType.SHORT)) {
            return this.getShort();
        }
        if (t.isSubtypeOf(XQueryType.INT)) {
            return this.getInt();
        }
        if (t.isSubtypeOf(XQueryType.LONG)) {
            return this.getLong();
        }
        if (t.isSubtypeOf(XQueryType.NEGATIVEINTEGER)) {
            return this.getBigInteger();
        }
        if (t.isSubtypeOf(XQueryType.NONPOSITIVEINTEGER)) {
            return this.getBigInteger();
        }
        if (t.isSubtypeOf(XQueryType.POSITIVEINTEGER)) {
            return this.getBigInteger();
        }
        // Unsigned types map to the next wider signed Java type because their ranges exceed the
        // signed type of the same width. unsignedByte spans 0 to 255, which does not fit a byte,
        // so it is read with getShort, and 255 passes the short range check.
        if (t.isSubtypeOf(XQueryType.UNSIGNEDBYTE)) {
            return this.getShort();
        }
        if (t.isSubtypeOf(XQueryType.UNSIGNEDSHORT)) {
            return this.getInt();
        }
        if (t.isSubtypeOf(XQueryType.UNSIGNEDINT)) {
            return this.getLong();
        }
        // unsignedLong and the remaining unbounded integer types can exceed a long, so they are
        // returned as BigInteger.
        if (t.isSubtypeOf(XQueryType.UNSIGNEDLONG)) {
            return this.getBigInteger();
        }
        if (t.isSubtypeOf(XQueryType.NONNEGATIVEINTEGER)) {
            return this.getBigInteger();
        }
        if (t.isSubtypeOf(XQueryType.INTEGER)) {
            return this.getBigInteger();
        }
        if (t.isSubtypeOf(XQueryType.DECIMAL)) {
            return this.getBigDecimal();
        }
        if (t.isSubtypeOf(XQueryType.FLOAT)) {
            return Float.valueOf(this.getFloat());
        }
        if (t.isSubtypeOf(XQueryType.DOUBLE)) {
            return this.getDouble();
        }
        // String-derived types, like anyURI and NOTATION further down, are returned as their
        // serialized string form.
        if (t.isSubtypeOf(XQueryType.ENTITY)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.IDREF)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.ID)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.NCNAME)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.NAME)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.NMTOKEN)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.LANGUAGE)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.TOKEN)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.NORMALIZEDSTRING)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.STRING)) {
            return this.getAtomicValue();
        }
        // Date and time types come back as XMLGregorianCalendar, durations as Duration, binary
        // types as copied byte arrays and QName as a javax QName.
        if (t.isSubtypeOf(XQueryType.DATE)) {
            return this.getDateValue();
        }
        if (t.isSubtypeOf(XQueryType.DATETIME)) {
            return this.getDateTimeValue();
        }
        if (t.isSubtypeOf(XQueryType.TIME)) {
            return this.getTimeValue();
        }
        if (t.isSubtypeOf(XQueryType.GDAY)) {
            return this.getGDayValue();
        }
        if (t.isSubtypeOf(XQueryType.GMONTH)) {
            return this.getGMonthValue();
        }
        if (t.isSubtypeOf(XQueryType.GMONTHDAY)) {
            return this.getGMonthDayValue();
        }
        if (t.isSubtypeOf(XQueryType.GYEAR)) {
            return this.getGYearValue();
        }
        if (t.isSubtypeOf(XQueryType.GYEARMONTH)) {
            return this.getGYearMonthValue();
        }
        if (t.isSubtypeOf(XQueryType.DURATION)) {
            return this.getDurationValue();
        }
        if (t.isSubtypeOf(XQueryType.BASE64BINARY)) {
            return this.getBase64BinaryValue();
        }
        if (t.isSubtypeOf(XQueryType.HEXBINARY)) {
            return this.getHexBinaryValue();
        }
        if (t.isSubtypeOf(XQueryType.QNAME)) {
            return this.getQNameValue();
        }
        if (t.isSubtypeOf(XQueryType.ANYURI)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.NOTATION)) {
            return this.getAtomicValue();
        }
        if (t.isSubtypeOf(XQueryType.UNTYPEDATOMIC)) {
            return this.getUntypedAtomicValue();
        }
        // A type that matches none of the tests above raises XQJ-0700.
        throw OXQCUtils.createXQException("XQJ-0700");
    }

    public String getItemAsString(Properties props) throws XQException {
        // The item is serialized into an in-memory StringWriter and returned whole, so the entire
        // serialized form is held as one string.
        Serializer serializer = new Serializer(props);
        this.semanticChecks(null);
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            serializer.serialize(new ConstantIterator(item), pw);
            return sw.toString();
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0748", e);
        }
    }

    /**
     * Package-private; outside callers reach it through OXQItemView, and any serializer failure
     * becomes XQJ-0748.
     */
    InputStream getItemAsInputStream(Properties props) throws XQException {
        Serializer serializer = new Serializer(props);
        this.semanticChecks(null);
        try {
            return serializer.getInputStream(new ConstantIterator(item));
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0748", e);
        }
    }

    public XMLStreamReader getItemAsStream() throws XQException {
        semanticChecks(null);
        try {
            // The normalizer turns the single-item iterator into the token stream the StAX reader
            // walks; writeItemToSAX reuses this reader, so both paths share the same checks.
            SequenceNormalizer sn = new SequenceNormalizer(new ConstantIterator(item));
            sn.setTokenFactory(BasicTokenFactory.INSTANCE);
            return new TokenStreamReader(sn);
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0748", e);
        }
    }

    /**
     * testType must be an OXQCXQueryItemType, because it is cast to reach its type and its static
     * context.
     */
    public boolean instanceOf(XQItemType testType) throws XQException {
        this.semanticChecks(null);
        if (testType == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        XQItemType thisItemType = this.getItemType();
        XQueryType thisType = ((OXQCXQueryItemType)thisItemType).getXQueryType();
        // The two types may belong to different type managers, so this item's type is first looked
        // up in the test type's manager. For an xs:int item tested against xs:decimal from another
        // context, the int found there is then compared with decimal.
        XQueryType foreign = CompilerTools.findByForeignType(((OXQCXQueryItemType)testType).getStaticContext().getTypeManager(), thisType);
        XQueryType target = ((OXQCXQueryItemType)testType).getXQueryType();
        // If that lookup fails, the target is translated into this item's manager instead;
        // XQJ-0754 is thrown only when neither direction resolves.
        if (foreign == null) {
            XQueryType foreignTarget = CompilerTools.findByForeignType(((OXQCXQueryItemType)thisItemType).getStaticContext().getTypeManager(), target);
            if (foreignTarget != null) {
                return thisType.isSubtypeOf(foreignTarget);
            }
            throw OXQCUtils.createXQException("XQJ-0754");
        }
        return foreign.isSubtypeOf(target);
    }

    public void writeItem(OutputStream os, Properties props) throws XQException {
        // Null destinations are rejected with distinct codes before delegating, so from these
        // entry points the private overload always receives exactly one non-null destination.
        if (os == null) {
            throw OXQCUtils.createXQException("XQJ-0655");
        }
        this.writeItem(null, os, props);
    }

    public void writeItem(Writer ow, Properties props) throws XQException {
        if (ow == null) {
            throw OXQCUtils.createXQException("XQJ-0656");
        }
        this.writeItem(ow, null, props);
    }

    /**
     * A non-null writer takes precedence over the stream; both arguments come either from the
     * public overloads or from a StreamResult.
     */
    private void writeItem(Writer ow, OutputStream os, Properties props) throws XQException {
        this.semanticChecks(null);
        try {
            Serializer serializer = new Serializer(props);
            ConstantIterator constantIterator = new ConstantIterator(item);
            if (ow != null) {
                serializer.serialize(constantIterator, ow);
            } else {
                serializer.serialize(constantIterator, os);
            }
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0748", e);
        }
    }

    /**
     * Each supported Result family goes to its own writer; no serialization properties are taken
     * here, so the StreamResult path passes null properties to the serializer.
     */
    public void writeItemToResult(Result result) throws XQException {
        if (result == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        if (result instanceof StreamResult) {
            StreamResult streamResult = (StreamResult)result;
            this.writeItem(streamResult.getWriter(), streamResult.getOutputStream(), null);
        } else if (result instanceof SAXResult) {
            this.writeItemToSAX(((SAXResult)result).getHandler());
        } else if (result instanceof DOMResult) {
            this.writeItemToDOM((DOMResult)result);
        }
    }

    private void writeItemToDOM(DOMResult domResult) throws XQException {
        try {
            this.semanticChecks(null);
            // Follows DOMResult placement: with both a node and a next sibling, the content goes
            // before the sibling; with only a node, it is appended; with no node, the result is
            // set to the converted node itself.
            Node domNode = domResult.getNode();
            Node domSib = domResult.getNextSibling();
            SequenceNormalizer sn = new SequenceNormalizer(new ConstantIterator(item));
            sn.setTokenFactory(BasicTokenFactory.INSTANCE);
            // The first entry of the converted list serves as a container; only its children are
            // copied into an existing target node.
            List nodes = TokensToDom.convert(sn, staticContextXDBC.getDomFactory().createDocumentBuilder(), staticContextXDBC.getDomPassthrough());
            if (domNode != null && domSib != null) {
                Node child = ((Node)nodes.get(0)).getFirstChild();
                while (child != null) {
                    // importNode deep-copies each child into the target's document and leaves the
                    // source tree intact, so getNextSibling on the source child still moves
                    // forward; inserting before the same sibling each time keeps the original
                    // order.
                    domNode.insertBefore(domNode.getOwnerDocument().importNode(child, true), domSib);
                    child = child.getNextSibling();
                }
            } else if (domNode != null) {
                Node child = ((Node)nodes.get(0)).getFirstChild();
                while (child != null) {
                    domNode.appendChild(domNode.getOwnerDocument().importNode(child, true));
                    child = child.getNextSibling();
                }
            } else {
                domResult.setNode((Node)nodes.get(0));
            }
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0748", e);
        }
    }

    public void writeItemToSAX(ContentHandler handler) throws XQException {
        if (handler == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        try {
            // Every failure is rewrapped as XQJ-0710, including the closed-item error that
            // getItemAsStream raises, so a closed item reports XQJ-0710 here rather than XQJ-0627.
            OXQCUtils.convertStAXToSAX(this.getItemAsStream(), handler);
        }
        catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0710", e);
        }
    }

    public Token getToken() throws XQException {
        // Exposes the raw token, guarded only by the open check.
        doOpenCheck();
        return item;
    }

    protected XQSequence getSequence() throws XQException {
        doOpenCheck();
        return seq;
    }

    protected Context getStaticContextXDBC() throws XQException {
        // Unlike the other accessors, this runs no open check, so callers can still reach the
        // context after close.
        return staticContextXDBC;
    }

    protected void doOpenCheck() throws XQException {
        if (isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0627");
        }
    }

    protected void semanticChecks(XQueryType type) throws XQException {
        doOpenCheck();
        // A null type skips the subtype test and checks only the open state; getBoolean on an
        // xs:integer item, for example, fails here with XQJ-0615 before its cast is reached.
        if (type != null && !tokenTypeMapper.getXQueryType(item).isSubtypeOf(type)) {
            throw OXQCUtils.createXQException("XQJ-0615");
        }
    }

    @Override
    protected OXQItemView createOXQView() {
        // Supplies the OXQItem view used by the base accessor class.
        return new OXQItemView();
    }

    /**
     * A delegating view bound to the enclosing item; it makes the package-private
     * getItemAsInputStream and the private getNodeName reachable through the OXQItem interface.
     */
    class OXQItemView
    implements OXQItem {
        OXQItemView() {
        }

        @Override
        public OXQCItem getXQView() {
            return OXQCItem.this;
        }

        @Override
        public InputStream getItemAsInputStream(Properties props) throws XQException {
            return this.getXQView().getItemAsInputStream(props);
        }

        @Override
        public QName getNodeName() throws XQException {
            // The outer getNodeName checks only that the item is open; what it returns for a
            // non-node item is decided by OXQCUtils.getNodeName.
            return this.getXQView().getNodeName();
        }
    }
}
