/*
 * Presents the package's base Connection class as an oracle.jdbc OracleConnection, so callers that
 * expect Oracle's extended connection interface can use it. The constructor removes the driver
 * prefix from the URL before building the base connection and then hands the full URL to setURL.
 * Standard java.sql.Connection calls write a log entry through LogUtil and then delegate to the
 * superclass, which holds all connection state. The three simplest statement factories are the
 * exception: they build ORestStatement, ORestPreparedStatement and ORestCallableStatement objects
 * bound to this connection. Most Oracle-specific extensions log and throw
 * UnsupportedOperationException with a formatted resource message, while a smaller set returns
 * null, false or 0, or does nothing, without logging.
 */
package oracle.dbtools.jdbc.orest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.ShardingKey;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Flow;

import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.jdbc.LogicalTransactionId;
import oracle.jdbc.LogicalTransactionIdEventListener;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleOCIFailover;
import oracle.jdbc.OracleSavepoint;
import oracle.jdbc.OracleShardingKey;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQNotificationRegistration;
import oracle.jdbc.dcn.DatabaseChangeRegistration;
import oracle.jdbc.diagnostics.SecuredLogger;
import oracle.jdbc.pool.OracleConnectionCacheCallback;
import oracle.sql.ARRAY;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.TypeDescriptor;

/**
 * The class extends the base Connection to reuse its connection state and its java.sql behaviour,
 * and it implements OracleConnection so that code typed against Oracle's interface accepts it.
 * Abstract interface methods that the superclass does not cover need a body here. That is why so
 * many members below exist only to throw, or to return an empty value.
 */
public class ORestConnection extends Connection implements OracleConnection {
        
    /**
     * The field is static and not final, so every instance shares one string. getDriverName
     * reports it, and assigning a new value would change the name reported by every connection,
     * including ones already open.
     */
    private static String DRIVER_NAME = "Oracle REST 'instance of OracleConnection' JDBC driver";
        
    /**
     * This batch dequeue returns null without logging or throwing. The three-argument
     * single-message dequeue overloads throw instead, so callers of this form must check for null
     * rather than catch an exception.
     */
    public AQMessage[] dequeue(String queueName, AQDequeueOptions opt, byte[] tdo, int version, int deqsize) throws SQLException {
        return null;
    }

    /**
     * Returns null in every case; no network connection identifier is produced or tracked here.
     */
    public String getNetConnectionId() throws SQLException {
        return null;
    }

    /**
     * The three logging controls accept the call and change nothing, so neither an enable nor a
     * disable call has any effect on what LogUtil records.
     */
    public void disableLogging() throws SQLException {}

    public void enableLogging() throws SQLException {}

    public void dumpLog() throws SQLException {}

    /**
     * Returns null, so a caller that chains a call on the returned logger gets a
     * NullPointerException.
     */
    public SecuredLogger getLogger() throws SQLException {
        return null;
    }
    
    /**
     * OracleConnection.super selects the default body declared on the interface itself, not
     * anything inherited from the base Connection class. Whatever that default does happens here,
     * with no logging in this class.
     */
    public Flow.Publisher<Void> commitAsyncOracle() throws SQLException {
        return OracleConnection.super.commitAsyncOracle();
    }

    /**
     * Asynchronous rollback takes the interface default, while the synchronous rollback() further
     * down logs and delegates to the base class. The two paths therefore do not share code in this
     * class.
     */
    public Flow.Publisher<Void> rollbackAsyncOracle() throws SQLException {
        return OracleConnection.super.rollbackAsyncOracle();
    }

    /**
     * The asynchronous close also takes the interface default rather than routing through this
     * class's close(), so the log entry written by close() is not produced from here.
     */
    public Flow.Publisher<Void> closeAsyncOracle() throws SQLException {
        return OracleConnection.super.closeAsyncOracle();
    }

    /**
     * Returns null for any queue, options, type descriptor or version. The overloads without a
     * version argument throw UnsupportedOperationException instead.
     */
    public AQMessage dequeue(String queueName, AQDequeueOptions opt, byte[] tdo, int version) throws SQLException {
        return null;
    }

    /**
     * Returns 0 whatever the array holds, including for an empty or null array, and enqueues
     * nothing. The single-message enqueue overload throws instead.
     */
    public int enqueue(String queueName, AQEnqueueOptions opt, AQMessage[] mesgs) throws SQLException {
        return 0;
    }

    /**
     * Batch dequeue by type name follows the same no-op rule as the other deqsize overload and
     * returns null.
     */
    public AQMessage[] dequeue(String queueName, AQDequeueOptions opt, String typeName, int deqsize) throws SQLException {
        return null;
    }

    /**
     * Unlike the other unsupported members, this one throws without logging first. A freshly
     * created Exception has its own creating method as stack frame 0, so getMethodName yields
     * "_getPC". getSimpleName gives the runtime class, which for a subclass is that subclass's
     * name. Both strings fill the placeholders of the RESTJDBC_UNSUPPORTED message.
     * UnsupportedOperationException is unchecked, so it escapes even methods without a throws
     * clause, and a catch of SQLException does not stop it.
     */
    public java.sql.Connection _getPC() {
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }
    
    /**
     * The superclass is built from the stripped URL, because Java requires the super call first
     * and only a static helper can run inside its argument list. setURL then receives the
     * untouched db_url, so the base class sees both the stripped form and the original one.
     */
    public ORestConnection(String db_url, Properties info) throws SQLException {
        // A null db_url fails inside stripUrl with a NullPointerException before the base class is
        // constructed.
        super(ORestConnection.stripUrl(db_url), info);
        setURL(db_url);
        // The no-argument LogUtil.log() call is the logging hook used by nearly every member
        // below. It records that the call happened and carries no message of its own.
        LogUtil.log();
    }
    
    /**
     * The helper is static because it runs inside the super(...) argument, before an instance
     * exists. It returns the input unchanged unless both the prefix and an "@" are present.
     */
    private static String stripUrl(String inURL) {
        String retVal=inURL;
        // indexOf finds the first "@". For "jdbc:oracle:orest:a@b@c", at points at the first "@",
        // so the result is "b@c": later "@" characters are kept.
        int at = inURL.indexOf("@");
        // Both tests are required. "jdbc:oracle:thin:@x" is returned unchanged because the prefix
        // differs, and "jdbc:oracle:orest:x" is unchanged because it has no "@". The prefix test
        // is case-sensitive.
        if(inURL.startsWith("jdbc:oracle:orest") && at != -1){
            // Everything after the "@" is kept. For example, "jdbc:oracle:orest:@x" gives "x", and
            // an input that ends in "@" gives the empty string.
            retVal = inURL.substring(at+1);
        }
        return retVal;
    }
    
    /**
     * Returns the shared static name. It is the same for every instance and does not depend on the
     * URL.
     */
    public String getDriverName() {
        return DRIVER_NAME;
    }

    /**
     * The no-argument abort always throws. abort(Executor), further down, delegates to the
     * superclass, so only the standard JDBC form works.
     */
    public void abort() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Logical transaction id listeners cannot be added, with or without an executor, and cannot be
     * removed either, so no listener is ever notified through this class.
     */
    public void addLogicalTransactionIdEventListener(LogicalTransactionIdEventListener listener) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The executor argument is never used; this overload fails in the same way as the
     * single-argument form.
     */
    public void addLogicalTransactionIdEventListener(LogicalTransactionIdEventListener listener, Executor executor)
            throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Connection attributes can be neither applied nor read back: getConnectionAttributes and
     * getUnMatchedConnectionAttributes also throw.
     */
    public void applyConnectionAttributes(Properties attributes) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The archive request is rejected for every argument combination, and none of its arguments is
     * inspected.
     */
    public void archive(int arg0, int arg1, String arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * attachServerConnection and detachServerConnection both throw, so a server connection is
     * never attached or released through this class.
     */
    public boolean attachServerConnection() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * beginRequest and endRequest both throw, so pooling code that brackets work with request
     * boundaries fails at the first call.
     */
    public void beginRequest() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * A cancel request surfaces as an unchecked UnsupportedOperationException rather than a
     * SQLException. Code that calls it from another thread and catches only SQLException will see
     * it propagate.
     */
    public void cancel() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Application context values can be neither set nor cleared: setApplicationContext throws the
     * same way.
     */
    public void clearAllApplicationContext(String namespace) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The props argument is ignored and the connection closes just as with close(). The call goes
     * straight to super.close() rather than this.close(), so the log gets one entry for this
     * method and not a second one from close().
     */
    public void close(Properties props) throws SQLException {
        LogUtil.log();
        super.close();
    }

    /**
     * Every flag value, including 0 and negative numbers, produces the same plain close of the
     * base connection.
     */
    public void close(int flag) throws SQLException {
        LogUtil.log();
        super.close();  
    }

    /**
     * The options set is ignored, including when it is empty or null. The base class commits
     * exactly as for commit(), and this path skips the extra log entry that this class's commit()
     * would write.
     */
    public void commit(EnumSet<CommitOption> options) throws SQLException {
        LogUtil.log();
        super.commit();
    }

    /**
     * None of Oracle's own value factories (ARRAY, BINARY_DOUBLE, BINARY_FLOAT, DATE, INTERVAL,
     * NUMBER and the TIMESTAMP family) is supported here. The standard createArrayOf and
     * createStruct delegate to the superclass instead.
     */
    public ARRAY createARRAY(String typeName, Object elements) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The factory rejects every input, including NaN and the infinities, before the value is
     * examined.
     */
    public BINARY_DOUBLE createBINARY_DOUBLE(double value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The float factory fails the same way as the double one; the value never reaches a
     * conversion.
     */
    public BINARY_FLOAT createBINARY_FLOAT(float value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Every createDATE overload throws, whether it gets a java.sql.Date, Time, Timestamp or
     * String, and with or without a Calendar.
     */
    public DATE createDATE(Date date) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));

    }

    /**
     * A java.sql.Time cannot be turned into an Oracle DATE here.
     */
    public DATE createDATE(Time time) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * A Timestamp is likewise rejected, so fractional seconds are never truncated or converted in
     * this class.
     */
    public DATE createDATE(Timestamp timestamp) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The string is not parsed, so a malformed date string gets the same
     * UnsupportedOperationException as a valid one.
     */
    public DATE createDATE(String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Adding a Calendar does not change the outcome; the calendar is never consulted.
     */
    public DATE createDATE(Date date, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The calendar-aware Time form throws like the plain one.
     */
    public DATE createDATE(Time time, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The calendar-aware Timestamp form throws like the plain one.
     */
    public DATE createDATE(Timestamp timestamp, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The interval string is not parsed; day-second intervals cannot be created.
     */
    public INTERVALDS createINTERVALDS(String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Year-month intervals are rejected in the same way, without looking at the string.
     */
    public INTERVALYM createINTERVALYM(String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Every createNUMBER overload throws, whatever the input type, from boolean through BigInteger
     * and String.
     */
    public NUMBER createNUMBER(boolean value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The byte form is rejected.
     */
    public NUMBER createNUMBER(byte value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The short form is rejected.
     */
    public NUMBER createNUMBER(short value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The int form is rejected, so no overflow or range check takes place here.
     */
    public NUMBER createNUMBER(int value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The long form is rejected.
     */
    public NUMBER createNUMBER(long value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The float form is rejected before any rounding could happen.
     */
    public NUMBER createNUMBER(float value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The double form is rejected.
     */
    public NUMBER createNUMBER(double value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * A BigDecimal is not converted, whatever its scale.
     */
    public NUMBER createNUMBER(BigDecimal value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * A BigInteger is not converted, whatever its size.
     */
    public NUMBER createNUMBER(BigInteger value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Neither the string nor the int argument named arg1 is read before the exception is raised.
     */
    public NUMBER createNUMBER(String value, int arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Oracle-specific arrays cannot be created. The standard createArrayOf delegates to the
     * superclass and is the working route for arrays.
     */
    public Array createOracleArray(String typeName, Object elements) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Most createTIMESTAMP overloads throw. The exception is createTIMESTAMP(Timestamp, Calendar),
     * which returns null without logging, so the result depends on which overload the compiler
     * picks.
     */
    public TIMESTAMP createTIMESTAMP(Date date) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Converting an Oracle DATE to TIMESTAMP is rejected as well.
     */
    public TIMESTAMP createTIMESTAMP(DATE date) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Time form throws.
     */
    public TIMESTAMP createTIMESTAMP(Time time) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The single-argument Timestamp form throws, whereas adding a Calendar argument yields null
     * instead.
     */
    public TIMESTAMP createTIMESTAMP(Timestamp timestamp) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The string is not parsed.
     */
    public TIMESTAMP createTIMESTAMP(String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Every TIMESTAMPLTZ factory takes a Calendar and throws regardless of its value or the source
     * type.
     */
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Date date, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Time source is rejected.
     */
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Time time, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Timestamp source is rejected.
     */
    public TIMESTAMPLTZ createTIMESTAMPLTZ(Timestamp timestamp, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The string source is rejected without parsing.
     */
    public TIMESTAMPLTZ createTIMESTAMPLTZ(String value, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Oracle DATE source is rejected.
     */
    public TIMESTAMPLTZ createTIMESTAMPLTZ(DATE date, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The TIMESTAMPTZ factories throw, except createTIMESTAMPTZ(Timestamp, ZoneId), which returns
     * null without logging.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Date date) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Time form throws.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Time time) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The plain Timestamp form throws; only the ZoneId variant returns null instead.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp timestamp) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The string form throws without parsing.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Oracle DATE form throws.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(DATE date) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Adding a Calendar still throws for a java.sql.Date source.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Date date, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The calendar-aware Time form throws.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Time time, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The calendar-aware Timestamp form throws, unlike the ZoneId variant.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp timestamp, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The calendar-aware string form throws.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(String value, Calendar calendar) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The three-argument dequeue forms throw, while the four- and five-argument forms above return
     * null. Queue code written against this connection can therefore see either outcome, depending
     * on the overload.
     */
    public AQMessage dequeue(String queueName, AQDequeueOptions opt, byte[] tdo) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The type-name form throws like the byte-descriptor form.
     */
    public AQMessage dequeue(String queueName, AQDequeueOptions opt, String typeName) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Releasing a server connection under a tag is not possible, matching attachServerConnection.
     */
    public void detachServerConnection(String tag) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Ending a request throws, matching beginRequest.
     */
    public void endRequest() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The java.sql.ShardingKey overloads pass straight to the superclass without logging. The
     * OracleShardingKey overloads at the end of the class return false or do nothing instead.
     * Which group runs is fixed at compile time by the declared type of the arguments.
     */
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, ShardingKey superShardingKey, int timeout) throws SQLException {
        return super.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
    }

    /**
     * The single-key form with a timeout delegates in the same way, so its result is whatever the
     * base class decides.
     */
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout) throws SQLException {
        return super.setShardingKeyIfValid(shardingKey, timeout);
    }

    /**
     * Setting a sharding key and a super sharding key goes to the superclass unchanged.
     */
    public void setShardingKey(ShardingKey shardingKey, ShardingKey superShardingKey) throws SQLException {
        super.setShardingKey(shardingKey, superShardingKey);
    }

    /**
     * Setting a single java.sql sharding key goes to the superclass unchanged.
     */
    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        super.setShardingKey(shardingKey);
    }

    /**
     * Single-message enqueue throws, while the array form returns 0.
     */
    public void enqueue(String queueName, AQEnqueueOptions opt, AQMessage mesg) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Type descriptors cannot be fetched, whether for the whole schema or for named lists, so no
     * user-defined type metadata is available here.
     */
    public TypeDescriptor[] getAllTypeDescriptorsInCurrentSchema() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Returns null rather than an empty Properties object. Code that iterates the result needs a
     * null check, whereas the String overload below goes to the interface default.
     */
    public Properties getServerSessionInfo() throws SQLException {
        return null;
    }

    /**
     * The named lookup defers to OracleConnection's default body, so its result does not come from
     * the null returned by the no-argument form.
     */
    public String getServerSessionInfo(String s) throws SQLException {
        return OracleConnection.super.getServerSessionInfo(s);
    }

    /**
     * The authentication adaptor name cannot be queried.
     */
    public String getAuthenticationAdaptorName() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * getAutoClose and setAutoClose both throw, so the auto-close setting cannot be read or
     * changed through this class.
     */
    public boolean getAutoClose() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Keyed statement caching is unsupported in every form: getCallWithKey, getStatementWithKey,
     * prepareCallWithKey and prepareStatementWithKey all throw.
     */
    public CallableStatement getCallWithKey(String key) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    public Properties getConnectionAttributes() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Release priority can be neither read nor set.
     */
    public int getConnectionReleasePriority() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No throws clause is needed because UnsupportedOperationException is unchecked. The same
     * holds for the other members below that omit one.
     */
    public boolean getCreateStatementAsRefCursor() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * getCurrentSchema throws even though getSchema delegates to the superclass, so only getSchema
     * yields a schema name.
     */
    public String getCurrentSchema() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The algorithm-name queries throw, while getChecksumProviderName and
     * getEncryptionProviderName at the end of the class return null. Callers see either an
     * exception or null, depending on the method they use.
     */
    public String getDataIntegrityAlgorithmName() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Database change notification is unsupported throughout: registering, looking up and every
     * unregister overload throw.
     */
    public DatabaseChangeRegistration getDatabaseChangeRegistration(int registrationId) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The default execute batch cannot be read, and setDefaultExecuteBatch throws too.
     */
    public int getDefaultExecuteBatch() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The default row prefetch cannot be read or set.
     */
    public int getDefaultRowPrefetch() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * getDefaultTimeZone throws. getSessionTimeZone is the member here that reads a zone, through
     * the inherited getTimeZoneID.
     */
    public TimeZone getDefaultTimeZone() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The descriptor cache cannot be read, and putDescriptor throws, so nothing can be stored in
     * it either.
     */
    public Object getDescriptor(String sqlName) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The encryption algorithm name cannot be queried.
     */
    public String getEncryptionAlgorithmName() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * End-to-end metrics and their sequence number can be neither read nor written.
     */
    public short getEndToEndECIDSequenceNumber() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No metrics array is ever returned.
     */
    public String[] getEndToEndMetrics() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The explicit statement cache flag cannot be read or set.
     */
    public boolean getExplicitCachingEnabled() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The implicit statement cache flag cannot be read or set.
     */
    public boolean getImplicitCachingEnabled() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The include-synonyms flag cannot be read or set.
     */
    public boolean getIncludeSynonyms() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No SQL type name can be mapped to a Java object here.
     */
    public Object getJavaObject(String sqlName) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No logical transaction id is available, which is consistent with listeners for it being
     * rejected.
     */
    public LogicalTransactionId getLogicalTransactionId() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Throws rather than returning the Properties passed to the constructor. Whatever the base
     * class keeps from info is not exposed through this method.
     */
    public Properties getProperties() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The remarks reporting flag cannot be read or set.
     */
    public boolean getRemarksReporting() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The restrict-get-tables flag cannot be read or set.
     */
    public boolean getRestrictGetTables() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No SQL type name is derived for an object.
     */
    public String getSQLType(Object obj) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * This is the one OracleConnection time zone accessor that works here. It returns the id from
     * the inherited getTimeZoneID, and it reports a failure as null instead of throwing. A null
     * result can therefore mean either that the lookup failed or that getTimeZoneID itself
     * returned null.
     */
    public String getSessionTimeZone() {
        String timeZoneID = null;
        try {
            timeZoneID = getTimeZoneID();
        } catch (SQLException e) {
            // The SQLException is logged with its message and then dropped, so the caller never
            // sees it and gets null.
            LogUtil.log(null, e.getMessage(), e);
        }
        return timeZoneID;      
    }

    /**
     * The offset form throws, and setSessionTimeZone throws too, so the session time zone can only
     * be read here, through getSessionTimeZone.
     */
    public String getSessionTimeZoneOffset() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Both statement cache size getters throw, and so do all three setters.
     */
    public int getStatementCacheSize() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Keyed lookup of a cached prepared statement is rejected.
     */
    public PreparedStatement getStatementWithKey(String key) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The older cache size getter behaves like getStatementCacheSize.
     */
    public int getStmtCacheSize() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The struct attribute character set id is not available.
     */
    public short getStructAttrCsId() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Type descriptor lookups by a two-dimensional name list are rejected.
     */
    public TypeDescriptor[] getTypeDescriptorsFromList(String[][] typeNames) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Lookups by plain names in the current schema are rejected.
     */
    public TypeDescriptor[] getTypeDescriptorsFromListInCurrentSchema(String[] typeNames) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Unmatched connection attributes cannot be read, matching the rest of the attribute methods.
     */
    public Properties getUnMatchedConnectionAttributes() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The user name cannot be read through this Oracle-specific method.
     */
    public String getUserName() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The XA flags can be neither read nor set; the getters and setters for both throw.
     */
    public boolean getUsingXAFlag() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The XA error flag getter throws like the using-XA getter.
     */
    public boolean getXAErrorFlag() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * isDRCPEnabled throws, while isDRCPMultitagEnabled returns false and the other DRCP getters
     * return null. DRCP checks therefore behave differently depending on the member called.
     */
    public boolean isDRCPEnabled() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Whether this is a logical connection cannot be asked.
     */
    public boolean isLogicalConnection() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Proxy sessions can be neither opened nor detected.
     */
    public boolean isProxySession() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * isUsable throws. isValid(int) delegates to the superclass, and isValid with a
     * ConnectionValidation level always returns false.
     */
    public boolean isUsable() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * There is no statement cache, so this query has nothing to report and throws.
     */
    public boolean needToPurgeStatementCache() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Opening a proxy session is rejected for every type and property set.
     */
    public void openProxySession(int type, Properties props) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The Oracle savepoint forms throw. The standard setSavepoint, rollback(Savepoint) and
     * releaseSavepoint delegate to the superclass and are the working route for savepoints.
     */
    public void oracleReleaseSavepoint(OracleSavepoint savepoint) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Rolling back to an OracleSavepoint throws; use the java.sql Savepoint overload.
     */
    public void oracleRollback(OracleSavepoint savepoint) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Unnamed Oracle savepoints cannot be created.
     */
    public OracleSavepoint oracleSetSavepoint() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Named Oracle savepoints cannot be created.
     */
    public OracleSavepoint oracleSetSavepoint(String name) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The return type is written in full because the simple name OracleConnection already refers
     * to the imported oracle.jdbc interface, and Java cannot import two types with the same simple
     * name.
     */
    public oracle.jdbc.internal.OracleConnection physicalConnectionWithin() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Both pingDatabase forms throw, so liveness must be checked through isValid(int).
     */
    public int pingDatabase() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The timeout is never read.
     */
    public int pingDatabase(int timeout) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Preparing a call under a key is rejected.
     */
    public CallableStatement prepareCallWithKey(String key) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Preparing a statement under a key is rejected.
     */
    public PreparedStatement prepareStatementWithKey(String key) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * There is no explicit cache to purge.
     */
    public void purgeExplicitCache() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * There is no implicit cache to purge.
     */
    public void purgeImplicitCache() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Descriptors cannot be stored.
     */
    public void putDescriptor(String sqlName, Object descriptor) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * AQ notifications cannot be registered, and unregisterAQNotification throws too.
     */
    public AQNotificationRegistration[] registerAQNotification(String[] arg0, Properties[] arg1, Properties arg2)
            throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No connection cache callback can be installed.
     */
    public void registerConnectionCacheCallback(OracleConnectionCacheCallback callback, Object arg1, int arg2)
            throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Registering for database change notification is rejected.
     */
    public DatabaseChangeRegistration registerDatabaseChangeNotification(Properties props) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The raw Class parameter type matches the interface signature; neither the class form nor the
     * class-name form of registration is supported.
     */
    public void registerSQLType(String sqlName, Class javaClass) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The class-name form throws just like the Class form.
     */
    public void registerSQLType(String sqlName, String javaClassName) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No failover callback can be registered.
     */
    public void registerTAFCallback(OracleOCIFailover callback, Object arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Removing a listener throws, matching the add methods.
     */
    public void removeLogicalTransactionIdEventListener(LogicalTransactionIdEventListener listener) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Application context values cannot be set.
     */
    public void setApplicationContext(String namespace, String attribute, String value) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The auto-close setting cannot be changed.
     */
    public void setAutoClose(boolean autoClose) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Release priority cannot be set.
     */
    public void setConnectionReleasePriority(int priority) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Ref-cursor statement creation cannot be switched on or off.
     */
    public void setCreateStatementAsRefCursor(boolean createStatementAsRefCursor) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The execute batch size is not stored, for any row count including zero or negative values.
     */
    public void setDefaultExecuteBatch(int rows) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The prefetch row count is not stored.
     */
    public void setDefaultRowPrefetch(int rows) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * A default time zone cannot be installed.
     */
    public void setDefaultTimeZone(TimeZone timeZone) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * End-to-end metrics cannot be set.
     */
    public void setEndToEndMetrics(String[] metrics, short sequenceNumber) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Explicit caching cannot be enabled or disabled.
     */
    public void setExplicitCachingEnabled(boolean enabled) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Implicit caching cannot be enabled or disabled.
     */
    public void setImplicitCachingEnabled(boolean enabled) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The synonym setting is not stored.
     */
    public void setIncludeSynonyms(boolean includeSynonyms) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * PL/SQL warning settings are not applied.
     */
    public void setPlsqlWarnings(String setting) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The remarks setting is not stored.
     */
    public void setRemarksReporting(boolean remarksReporting) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The restrict-get-tables setting is not stored.
     */
    public void setRestrictGetTables(boolean restrictGetTables) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The session time zone cannot be changed here, so getSessionTimeZone keeps reporting what
     * getTimeZoneID supplies.
     */
    public void setSessionTimeZone(String timeZone) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The statement cache size cannot be set.
     */
    public void setStatementCacheSize(int size) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The older single-argument cache size setter throws as well.
     */
    public void setStmtCacheSize(int size) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The boolean argument named arg1 is not read; the call throws like the other cache setters.
     */
    public void setStmtCacheSize(int size, boolean arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The using-XA flag is not stored.
     */
    public void setUsingXAFlag(boolean usingXAFlag) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * No wrapper can be attached, and the no-argument unwrap throws as well.
     */
    public void setWrapper(OracleConnection wrapper) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The XA error flag is not stored.
     */
    public void setXAErrorFlag(boolean xaErrorFlag) {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Shutting down the database is rejected for every mode.
     */
    public void shutdown(DatabaseShutdownMode mode) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * This startup form throws, while startup(DatabaseStartupMode, String) near the end returns
     * without doing anything or logging.
     */
    public void startup(DatabaseStartupMode mode) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The string and int startup form throws, and its arguments are not read.
     */
    public void startup(String arg0, int arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * AQ notification registrations cannot be removed.
     */
    public void unregisterAQNotification(AQNotificationRegistration registration) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * Every unregisterDatabaseChangeNotification overload throws, whether it is given a
     * registration object or numeric ids.
     */
    public void unregisterDatabaseChangeNotification(DatabaseChangeRegistration registration) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The int id form throws.
     */
    public void unregisterDatabaseChangeNotification(int registrationId) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The long id form throws, and its string argument is not read.
     */
    public void unregisterDatabaseChangeNotification(long registrationId, String arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The three-argument form throws, and its extra arguments are not read.
     */
    public void unregisterDatabaseChangeNotification(int registrationId, String arg1, int arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The no-argument unwrap throws, while unwrap(Class) below delegates to the superclass. Only
     * the standard JDBC form can return an underlying object.
     */
    public OracleConnection unwrap() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }
      
    /**
     * Each call builds a new ORestStatement tied to this connection. The type- and
     * holdability-taking overloads go to the superclass instead of constructing one here.
     */
    public Statement createStatement() throws SQLException {
        LogUtil.log();
        return new ORestStatement(this);
    }

    /**
     * The SQL text is handed to a new ORestPreparedStatement as given, without being checked here.
     * The other prepareStatement overloads are answered by the superclass.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        LogUtil.log();
        return new ORestPreparedStatement(this, sql);
    }

    /**
     * Connection in the return type is the imported base class from oracle.dbtools.jdbc, not
     * java.sql.Connection, and the value comes from the superclass.
     */
    public Connection getConnection() {
        LogUtil.log();
        return super.getConnection();
    }

    /**
     * The URI is whatever the superclass holds after construction; it is only passed through here.
     */
    public String getUri() {
        LogUtil.log();
        return super.getUri();
    }

    /**
     * The token comes from the superclass and is returned as is.
     */
    public String getOauth2Token() {
        LogUtil.log();
        return super.getOauth2Token();
    }

    /**
     * This close() logs, then lets the superclass release the connection; the close(Properties)
     * and close(int) forms reach the same super.close().
     */
    public void close() throws SQLException {
        LogUtil.log();
        super.close();
    }

    /**
     * The schema name comes from the superclass. setSchema below does not forward to it, so that
     * call never changes what this returns.
     */
    public String getSchema() throws SQLException {
        LogUtil.log();
        return super.getSchema();
    }

    /**
     * Only logs; the schema argument is discarded and no SQLException is raised, so a caller that
     * switches schema and then reads it back gets the previous value.
     */
    public void setSchema(String schema) throws SQLException {
        LogUtil.log();
    }

    /**
     * The standard unwrap is answered by the superclass, unlike the Oracle no-argument unwrap,
     * which throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        LogUtil.log();
        return super.unwrap(iface);
    }

    /**
     * The wrapper check goes to the superclass, without adding this class's OracleConnection
     * interface to the answer here.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        LogUtil.log();
        return super.isWrapperFor(iface);
    }

    /**
     * Each call builds a new ORestCallableStatement for the given SQL. The overloads with result
     * set options go to the superclass.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        LogUtil.log();
        return new ORestCallableStatement(this, sql);
    }

    /**
     * SQL translation is left entirely to the superclass.
     */
    public String nativeSQL(String sql) throws SQLException {
        LogUtil.log();
        return super.nativeSQL(sql);
    }

    /**
     * Auto-commit state lives in the superclass; this method only adds the log entry.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        LogUtil.log();
        super.setAutoCommit(autoCommit);
    }

    /**
     * Reads the auto-commit state that setAutoCommit passed to the superclass.
     */
    public boolean getAutoCommit() throws SQLException {
        LogUtil.log();
        return super.getAutoCommit();
    }

    /**
     * commit(EnumSet) reaches the same super.commit(), so both forms commit alike; only the log
     * entry differs.
     */
    public void commit() throws SQLException {
        LogUtil.log();
        super.commit();
    }

    /**
     * Plain rollback delegates, while the asynchronous form above uses the interface default.
     */
    public void rollback() throws SQLException {
        LogUtil.log();
        super.rollback();
    }

    /**
     * Closed state comes from the superclass, which every close form here updates through
     * super.close().
     */
    public boolean isClosed() throws SQLException {
        LogUtil.log();
        return super.isClosed();
    }

    /**
     * Metadata comes from the superclass.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        LogUtil.log();
        return super.getMetaData();
    }

    /**
     * The read-only flag is held by the superclass.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        LogUtil.log();
        super.setReadOnly(readOnly);
    }

    /**
     * Reads the flag that setReadOnly passed down.
     */
    public boolean isReadOnly() throws SQLException {
        LogUtil.log();
        return super.isReadOnly();
    }

    /**
     * The catalog is stored by the superclass, unlike the schema, whose setter here does not
     * forward.
     */
    public void setCatalog(String catalog) throws SQLException {
        LogUtil.log();
        super.setCatalog(catalog);
    }

    /**
     * Reads the catalog from the superclass.
     */
    public String getCatalog() throws SQLException {
        LogUtil.log();
        return super.getCatalog();
    }

    /**
     * The isolation level is validated and stored, if at all, by the superclass.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        LogUtil.log();
        super.setTransactionIsolation(level);
    }

    /**
     * Reads the isolation level from the superclass.
     */
    public int getTransactionIsolation() throws SQLException {
        LogUtil.log();
        return super.getTransactionIsolation();
    }

    /**
     * Warnings come from the superclass; nothing in this class adds any.
     */
    public SQLWarning getWarnings() throws SQLException {
        LogUtil.log();
        return super.getWarnings();
    }

    /**
     * Clearing is done by the superclass.
     */
    public void clearWarnings() throws SQLException {
        LogUtil.log();
        super.clearWarnings();
    }

    /**
     * With result set type and concurrency given, no ORestStatement is created here; the
     * superclass decides what to return.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        LogUtil.log();
        return super.createStatement(resultSetType, resultSetConcurrency);
    }

    /**
     * The three-argument prepareStatement goes to the superclass rather than to
     * ORestPreparedStatement.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        LogUtil.log();
        return super.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * The three-argument prepareCall goes to the superclass rather than to ORestCallableStatement.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        LogUtil.log();
        return super.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * getTypeMap throws, yet setTypeMap delegates, so a map can be handed to the superclass but
     * not read back through this class.
     */
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    /**
     * The map passes to the superclass unchanged.
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        LogUtil.log();
        super.setTypeMap(map);
    }

    /**
     * Holdability is stored by the superclass.
     */
    public void setHoldability(int holdability) throws SQLException {
        LogUtil.log();
        super.setHoldability(holdability);
    }

    /**
     * Reads holdability from the superclass.
     */
    public int getHoldability() throws SQLException {
        LogUtil.log();
        return super.getHoldability();
    }

    /**
     * The standard savepoint methods delegate, so they, not the Oracle savepoint variants, are the
     * working route.
     */
    public Savepoint setSavepoint() throws SQLException {
        LogUtil.log();
        return super.setSavepoint();
    }

    /**
     * Named savepoints delegate as well.
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        LogUtil.log();
        return super.setSavepoint(name);
    }

    /**
     * Rolling back to a standard Savepoint delegates.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        LogUtil.log();
        super.rollback(savepoint);
    }

    /**
     * Releasing a standard Savepoint delegates.
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        LogUtil.log();
        super.releaseSavepoint(savepoint);
    }

    /**
     * The holdability-aware createStatement also goes to the superclass.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        LogUtil.log();
        return super.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The holdability-aware prepareStatement goes to the superclass.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        LogUtil.log();
        return super.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The holdability-aware prepareCall goes to the superclass.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        LogUtil.log();
        return super.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The generated-keys flag is passed to the superclass unchanged.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        LogUtil.log();
        return super.prepareStatement(sql, autoGeneratedKeys);
    }

    /**
     * The column index array is passed on as given, without a null check here.
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        LogUtil.log();
        return super.prepareStatement(sql, columnIndexes);
    }

    /**
     * The column name array is passed on as given.
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        LogUtil.log();
        return super.prepareStatement(sql, columnNames);
    }

    /**
     * LOB and XML factories all delegate, unlike the Oracle value factories above, which throw.
     */
    public Clob createClob() throws SQLException {
        LogUtil.log();
        return super.createClob();
    }

    /**
     * Blob creation delegates.
     */
    public Blob createBlob() throws SQLException {
        LogUtil.log();
        return super.createBlob();
    }

    /**
     * NClob creation delegates.
     */
    public NClob createNClob() throws SQLException {
        LogUtil.log();
        return super.createNClob();
    }

    /**
     * SQLXML creation delegates.
     */
    public SQLXML createSQLXML() throws SQLException {
        LogUtil.log();
        return super.createSQLXML();
    }

    /**
     * The timeout is passed to the superclass unchanged. This form, not
     * isValid(ConnectionValidation, int), gives a real answer.
     */
    public boolean isValid(int timeout) throws SQLException {
        LogUtil.log();
        return super.isValid(timeout);
    }

    /**
     * Only SQLClientInfoException can escape here, as the signature declares; the name and value
     * go to the superclass as given.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        LogUtil.log();
        super.setClientInfo(name, value);
    }

    /**
     * The whole property set goes to the superclass.
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        LogUtil.log();
        super.setClientInfo(properties);
    }

    /**
     * Reads one client info value from the superclass.
     */
    public String getClientInfo(String name) throws SQLException {
        LogUtil.log();
        return super.getClientInfo(name);
    }

    /**
     * Reads all client info from the superclass.
     */
    public Properties getClientInfo() throws SQLException {
        LogUtil.log();
        return super.getClientInfo();
    }

    /**
     * Standard arrays are created by the superclass, unlike createARRAY and createOracleArray,
     * which throw.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        LogUtil.log();
        return super.createArrayOf(typeName, elements);
    }

    /**
     * Struct creation delegates.
     */
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        LogUtil.log();
        return super.createStruct(typeName, attributes);
    }

    /**
     * Unlike the no-argument abort, this form delegates, passing the executor through.
     */
    public void abort(Executor executor) throws SQLException {
        LogUtil.log();
        super.abort(executor);
    }

    /**
     * The timeout in milliseconds is passed to the superclass unchanged.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        LogUtil.log();
        super.setNetworkTimeout(executor, milliseconds);
    }

    /**
     * Reads the timeout from the superclass.
     */
    public int getNetworkTimeout() throws SQLException {
        LogUtil.log();
        return super.getNetworkTimeout();
    }  
    
    /**
     * Returns null without logging, while the one-argument Timestamp form throws.
     */
    public TIMESTAMP createTIMESTAMP(Timestamp timestamp, Calendar calendar) throws SQLException {
        return null;
    }

    /**
     * Returns null without logging for any timestamp and zone.
     */
    public TIMESTAMPTZ createTIMESTAMPTZ(Timestamp timestamp, ZoneId zone) throws SQLException {
        return null;
    }

    /**
     * The DRCP getters here return null or false without logging, while isDRCPEnabled throws.
     */
    public String getDRCPPLSQLCallbackName() throws SQLException {
        return null;
    }

    /**
     * No DRCP return tag is produced.
     */
    public String getDRCPReturnTag() throws SQLException {
        return null;
    }

    /**
     * No DRCP state is reported; callers get null.
     */
    public OracleConnection.DRCPState getDRCPState() throws SQLException {
        return null;
    }

    /**
     * Always returns false.
     */
    public boolean isDRCPMultitagEnabled() throws SQLException {
        return false;
    }

    /**
     * Oracle sharding keys are accepted and ignored, whereas the java.sql.ShardingKey forms
     * delegate to the superclass.
     */
    public void setShardingKey(OracleShardingKey shardingKey, OracleShardingKey superShardingKey) throws SQLException {

    }

    /**
     * Reports false for every key pair and timeout, so no Oracle sharding key is ever accepted as
     * valid.
     */
    public boolean setShardingKeyIfValid(OracleShardingKey shardingKey, OracleShardingKey superShardingKey, int timeout) throws SQLException {
      return false;
    }

    /**
     * Returns without starting anything or logging, unlike the other startup overloads, which
     * throw.
     */
    public void startup(OracleConnection.DatabaseStartupMode mode, String pfile) throws SQLException {

    }

    /**
     * Reports false for every validation level and timeout, so a caller using this form always
     * treats the connection as invalid, even when isValid(int) says otherwise.
     */
    public boolean isValid(OracleConnection.ConnectionValidation checkLevel, int timeout) throws SQLException {
      return false;
    }

    /**
     * Returns null, while getDataIntegrityAlgorithmName throws.
     */
    public String getChecksumProviderName() throws SQLException {
      return null;
    }

    /**
     * Returns null, while getEncryptionAlgorithmName throws.
     */
    public String getEncryptionProviderName() throws SQLException {
      return null;
    }

    /**
     * The single Oracle sharding key is ignored.
     */
    public void setShardingKey(OracleShardingKey shardingKey) throws SQLException {

    }

    /**
     * Reports false for every key and timeout.
     */
    public boolean setShardingKeyIfValid(OracleShardingKey shardingKey, int timeout) throws SQLException {
      return false;
    }
}
