package oracle.dss.graph;

import java.io.OutputStream;
import java.io.Writer;

import oracle.dss.graph.pfj.GraphSVGWriter;
import oracle.javatools.annotations.Concealed;

/**
 * Provides writers for creating SVG output of a graph.
 * 
 */
@Concealed
public interface GraphSVGWriterProvider
{
	/**
     * Creates an SVG writer for the given graph that writes its output to an OutputStream.
     * 
     * @param commonGraph The graph to write as SVG.
     * @param ous The OutputStream the graph writes to.
     * @param embedFonts The font embedding setting.
     * @return The SVG writer.
     */

   public GraphSVGWriter createSVGWriter(CommonGraph commonGraph, OutputStream ous, String embedFonts);
     
    /**
     * Creates an SVG writer for the given graph that writes its output to a Writer.
     * 
     * @param commonGraph The graph to write as SVG.
     * @param wr The Writer the graph writes to.
     * @param embedFonts The font embedding setting.
     * @return The SVG writer.
     */
    
    public GraphSVGWriter createSVGWriter(CommonGraph commonGraph, Writer wr, String embedFonts);
  
}
