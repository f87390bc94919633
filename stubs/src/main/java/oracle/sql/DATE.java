// Stand-in for the maker's JDBC date type (oracle.sql.DATE), which no registry serves: called
// members only.
package oracle.sql;

import java.sql.Date;

public class DATE
{
    private final long m_millis;

    public DATE(Date date)
    {
        m_millis = date.getTime();
    }

    public Date dateValue()
    {
        return new Date(m_millis);
    }
}
