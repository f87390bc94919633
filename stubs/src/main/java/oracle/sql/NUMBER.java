// Stand-in for the maker's JDBC number type (oracle.sql.NUMBER), which no registry serves: called
// members only.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER
{
    private final BigDecimal m_value;

    public NUMBER(BigDecimal value)
    {
        m_value = value;
    }

    public double doubleValue()
    {
        return m_value.doubleValue();
    }
}
