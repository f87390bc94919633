// Stand-in for the maker's JDBC timestamp type (oracle.sql.TIMESTAMP), which no registry serves:
// called members only.
package oracle.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TIMESTAMP
{
    private final Timestamp m_value;

    public TIMESTAMP(Timestamp value)
    {
        m_value = value;
    }

    public Date dateValue() throws SQLException
    {
        return new Date(m_value.getTime());
    }
}
