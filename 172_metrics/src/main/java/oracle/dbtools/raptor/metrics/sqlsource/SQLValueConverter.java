/*
 * Converts engine values to the JDBC objects used with SQL and back again. Booleans, reals and
 * integers all travel as BigDecimal, and date-times as Timestamp. Every method maps null to null.
 * Raw values coming back are read through Number, so any numeric JDBC type is accepted.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import oracle.dbtools.raptor.metrics.engine.ValueConverter;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;

/**
 * Convert engine data types to JDBC and back again
 * Mapping of NUMBER to BigDecimal
 */
class SQLValueConverter extends ValueConverter
{
    @Override
    public BigDecimal booleanToRaw(final Object value)
    {
        // true becomes 1 and false becomes 0, matching rawToBoolean, which treats any nonzero
        // number, such as 2, as true.
        return value != null ? new BigDecimal(((Boolean)value) ? 1 : 0) : null;
    }

    @Override
    public Boolean rawToBoolean(final Object raw)
    {
        return raw != null ? ((Number)raw).longValue() != 0L : null;
    }

    @Override
    public BigDecimal realToRaw(final Object value)
    {
        // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 turns into a
        // long decimal expansion rather than exactly 0.1.
        return value != null ? new BigDecimal(((Double)value).doubleValue()) : null;
    }

    @Override
    public Double rawToReal(final Object raw)
    {
        return raw != null ? ((Number)raw).doubleValue() : null;
    }

    @Override
    public BigDecimal integerToRaw(final Object value)
    {
        return value != null ? new BigDecimal(((Long)value).longValue()) : null;
    }

    @Override
    public Long rawToInteger(final Object raw)
    {
        // longValue drops any fraction, so a raw 2.7 comes back as 2.
        return raw != null ? ((Number)raw).longValue() : null;
    }

    @Override
    public Timestamp dateTimeToRaw(final Object value)
    {
        return value != null ? Timestamp.valueOf((LocalDateTime)value) : null;
    }

    @Override
    public LocalDateTime rawToDateTime(final Object raw)
    {
        LocalDateTime value = null;
        if(raw != null)
        {
            // The types are checked in this order; a raw value of any other type falls through and
            // yields null.
            if(raw instanceof Timestamp)
                value = ((Timestamp)raw).toLocalDateTime();
            else if(raw instanceof Date)
                value = new Timestamp(((Date)raw).getTime()).toLocalDateTime();
            else if(raw instanceof TIMESTAMP)
            {
                try
                {
                    value = ((TIMESTAMP)raw).timestampValue().toLocalDateTime();
                }
                catch(final SQLException e)
                {
                    // The checked SQLException is wrapped so that this override can keep its
                    // unchecked signature.
                    throw new RuntimeException(e);
                }
            }
            else if(raw instanceof TIMESTAMPLTZ)
            {
                // Fast parsing of the raw byte representation
                final byte[] b = ((TIMESTAMPLTZ)raw).getBytes();
                // Reads the fields straight from the byte array. The year comes from the first two
                // bytes, each offset by 100; month and day are taken as stored; hour, minute and
                // second are each offset by 1; and the nanoseconds are a big-endian int built from
                // bytes 7 to 10.
                final int year = (b[0] - 100) * 100 + b[1] - 100;
                final int month = b[2];
                final int day = b[3];
                final int hour = b[4]-1;
                final int minute = b[5]-1;
                final int second = b[6]-1;
                final int nano = ((b[7] & 0xff) << 24) +
                        ((b[8] & 0xff) << 16) +
                        ((b[9] & 0xff) <<  8) +
                        (b[10] & 0xff);
                value = LocalDateTime.of(year, month, day, hour, minute, second, nano);
            }
        }
        return value;
    }
}
