package oracle.dss.util.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A number converter configured by properties: the type ("number", "currency" or "percent"), the
 * fraction digits (-1: left to the format), the scaling ("auto", "none", "thousand", "million",
 * "billion", "trillion", "quadrillion") and the auto precision ("on" or "off"). While a
 * BaseViewFormat holds one, its number type, decimal digits and scale factor read and write these
 * properties.
 */
public class DvtNumberConverter implements NumberConverter, Cloneable
{
    private String m_type = "number";
    private boolean m_typeUsed = false;
    private int m_fractionDigits = -1;
    private String m_scaling = null;
    private String m_autoPrecision = null;
    private Locale m_locale;

    public DvtNumberConverter()
    {
        this(Locale.getDefault());
    }

    public DvtNumberConverter(Locale locale)
    {
        m_locale = locale;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public void setTypeUsed(boolean typeUsed)
    {
        m_typeUsed = typeUsed;
    }

    public int getFractionDigits()
    {
        return m_fractionDigits;
    }

    public void setFractionDigits(int fractionDigits)
    {
        m_fractionDigits = fractionDigits;
    }

    public String getScaling()
    {
        return m_scaling;
    }

    public void setScaling(String scaling)
    {
        m_scaling = scaling;
    }

    public String getAutoPrecision()
    {
        return m_autoPrecision;
    }

    public void setAutoPrecision(String autoPrecision)
    {
        m_autoPrecision = autoPrecision;
    }

    /**
     * @return a new format for the type, locale and fraction digits
     */
    public DecimalFormat getDecimalFormat()
    {
        NumberFormat nf;
        if ("currency".equals(m_type))
            nf = NumberFormat.getCurrencyInstance(m_locale);
        else if ("percent".equals(m_type))
            nf = NumberFormat.getPercentInstance(m_locale);
        else
            nf = NumberFormat.getNumberInstance(m_locale);
        if (m_fractionDigits >= 0)
        {
            nf.setMinimumFractionDigits(m_fractionDigits);
            nf.setMaximumFractionDigits(m_fractionDigits);
        }
        return (DecimalFormat)nf;
    }

    /**
     * Divides the value by the scaling, formats it and appends the scaling's abbreviation.
     */
    public String getAsString(double value)
    {
        int factor = m_scaling == null || m_scaling.equalsIgnoreCase("auto") ? 0
                : BaseViewFormat.convertNonAutoScalingToScaleFactor(m_scaling);
        String[] suffix = {"", BaseViewFormat.DEFAULT_SCALE_DOWN_THOUSANDS_STRING,
                BaseViewFormat.DEFAULT_SCALE_DOWN_MILLIONS_STRING, BaseViewFormat.DEFAULT_SCALE_DOWN_BILLIONS_STRING,
                BaseViewFormat.DEFAULT_SCALE_DOWN_TRILLIONS_STRING, BaseViewFormat.DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING};
        return getDecimalFormat().format(value / Math.pow(1000, factor)) + suffix[factor];
    }

    /**
     * @return a copy that changes independently of this one
     */
    public DvtNumberConverter cloneDvtNumberConverter()
    {
        try
        {
            return (DvtNumberConverter)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
