package oracle.dss.gauge;

import oracle.javatools.annotations.Concealed;

/**
 * Thrown to indicate that a metric value has exceeded the range of minimum and maximum values.
 * 
 */
@Concealed
public class MetricOutOfBoundsException extends GaugeException
{

	  /**
     * Constructs a new <code>MetricOutOfBoundsException</code>.
     *
     * @param info The additional information.
     */
    public MetricOutOfBoundsException(String info)
    {
      super(info, null);
    }

    /**
     * Fixed serialization version; change it only if the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

}
