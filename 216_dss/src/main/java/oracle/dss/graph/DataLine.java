package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/**
 * A DataLine object represents a data line in a graph.
 */
public class DataLine extends BaseDataComponent
{
    /**
     * @exclude
     */
    @Concealed
	public DataLine( CommonGraph commonGraph, IdentObj identObj){
		// The component is identified by the IdentObj passed in.
		super(commonGraph,identObj);
	}
}
