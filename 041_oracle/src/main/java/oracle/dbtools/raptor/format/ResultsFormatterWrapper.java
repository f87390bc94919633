package oracle.dbtools.raptor.format;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.NLSUtils;

/**
 * The base of the row sources of the formatters: the column names, sizes, precisions and scales,
 * the formatter that prints (the parent) and the row count; values are shown by the connection's
 * NLS settings.
 */
public abstract class ResultsFormatterWrapper implements IResultsFormatterWrapper {
    protected IResultFormatter m_formatter;
    protected int m_rowNum = 0;
    private List<String> m_columnNames = new ArrayList<String>();
    private int[] m_sizes = new int[0];
    private int[] m_precisions = new int[0];
    private int[] m_scales = new int[0];

    public void setParent(IResultFormatter formatter) {
        m_formatter = formatter;
    }

    protected void setColumnNames(List<String> names) {
        m_columnNames = names;
    }

    protected void setColumnSizes(int[] sizes) {
        m_sizes = sizes;
    }

    protected void setPrecisions(int[] precisions) {
        m_precisions = precisions;
    }

    protected void setScales(int[] scales) {
        m_scales = scales;
    }

    public int getColumnCount() {
        return m_columnNames.size();
    }

    public String getColumnName(int column) {
        return m_columnNames.get(column);
    }

    public int getColumnSize(int column) {
        return column < m_sizes.length ? m_sizes[column] : 0;
    }

    public int getPrecision(int column) {
        return column < m_precisions.length ? m_precisions[column] : 0;
    }

    public int getScale(int column) {
        return column < m_scales.length ? m_scales[column] : 0;
    }

    /** The rows printed so far. */
    public int getRowNum() {
        return m_rowNum;
    }

    /** The value as the connection's settings show it. */
    public Object getValue(Object value) {
        return NLSUtils.getValue(getConnection(), value);
    }

    public Object getValue(Object value, FormatType formatType) {
        return NLSUtils.getValue(getConnection(), value, formatType);
    }

    /** True when the thread printing was asked to stop. */
    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
