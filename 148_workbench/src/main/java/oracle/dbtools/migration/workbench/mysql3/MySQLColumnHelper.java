package oracle.dbtools.migration.workbench.mysql3;

/**
 * A MySQL column type as the server writes it (varchar(20), decimal(10,2), int(11) unsigned,
 * enum('a','b')): its type name in capitals and its precision and scale.
 */
public class MySQLColumnHelper {
    private final String m_dataTypeName;
    private Integer m_precision;
    private Integer m_scale;

    public MySQLColumnHelper(String columnType) {
        String type = columnType.trim();
        int open = type.indexOf('(');
        m_dataTypeName = (open < 0 ? type.split("\\s+")[0] : type.substring(0, open)).trim().toUpperCase();
        if (open >= 0 && !"ENUM".equals(m_dataTypeName) && !"SET".equals(m_dataTypeName)) {
            String[] args = type.substring(open + 1, type.indexOf(')', open)).split(",");
            m_precision = Integer.valueOf(args[0].trim());
            if (args.length > 1) {
                m_scale = Integer.valueOf(args[1].trim());
            }
        }
    }

    public String getDataTypeName() {
        return m_dataTypeName;
    }

    public Integer getPrecision() {
        return m_precision;
    }

    public Integer getScale() {
        return m_scale;
    }

    public boolean hasPrecisionAndScale() {
        return m_precision != null && m_scale != null;
    }
}
