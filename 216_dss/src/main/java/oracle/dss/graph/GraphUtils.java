/*
 * Sorts numeric graph type codes into families and answers per-code feature questions, mostly with
 * inclusive range tests or switch lists, so every method is static and keeps no state.
 * verifyGraphMeasureLayout uses getGraphTypeGroup to decide whether to rearrange the data layout,
 * and calls DataDirector.pivot when the measure or time dimension sits in the wrong place.
 * is3DDisabled finds the matching Type in a GraphTypeConverter's type list and reads its 3D flags.
 * getSeriesCount combines the type checks with the graph's row or column counts.
 */
package oracle.dss.graph;

import java.util.Vector;

import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;
import oracle.dss.util.DataException;
import oracle.dss.util.DataSource;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayoutAccess;
import oracle.dss.util.LayoutContext;
import oracle.javatools.annotations.Concealed;

/**
 * A class that represents a collection of Graph component utilities.
 * Graph types are identified by their numeric graph type codes.
 */

@Concealed
public class GraphUtils 
{
	@Concealed
	public final static int DEFAULT_GROUP = 0;
	@Concealed
	public final static int STOCK_GROUP = 1;
	@Concealed
	public final static int BUBBLE_GROUP = 2;
	@Concealed
	public final static int SCATTER_GROUP = 3;
	@Concealed
	public final static int POLAR_GROUP = 4;

	/**
	 * Codes that are not listed fall through to DEFAULT_GROUP, so 90 gives BUBBLE_GROUP while 85
	 * gives DEFAULT_GROUP. The ranges match isScatterGraph, isPolarGraph, isStockGraph and
	 * isBubbleGraph below.
	 */
	@Concealed
	static public int getGraphTypeGroup(int GT)
	{
		int retValue = DEFAULT_GROUP;
		switch(GT)
		{
		case 61:
		case 62:
		case 63:
		case 64:
			retValue = SCATTER_GROUP;
		break;
		case 65:
		case 66:
			retValue = POLAR_GROUP;
			break;
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 88:
			retValue = STOCK_GROUP;
			break;
		case 89:
		case 90:
		case 91:
		case 92:
			retValue = BUBBLE_GROUP;
			break;
		default:;
		}
		return retValue;
	}

	/**
	 * Does nothing for DEFAULT_GROUP types or when the data source is not a LayoutContext. The
	 * groups edge is 0 when rows are shown as series and 1 otherwise, and a negative measure edge
	 * or layer ends the method before any pivot.
	 */
	@Concealed
	static public void verifyGraphMeasureLayout(CommonGraph _graph)throws DataException 
	{
		int GroupType = GraphUtils.getGraphTypeGroup(_graph.getGraphType());
		if(GroupType != GraphUtils.DEFAULT_GROUP)
		{
			DataSource dsrc = _graph.getDataSource();
			if (dsrc instanceof LayoutContext) 
			{
				// force pivot measure to the correct edge and layer
				LayoutAccess la = ((LayoutContext) dsrc).createCubeLayoutAccess();
				DataAccess da = _graph.getModel().getDataAccess();
				DataDirector dd = _graph.getModel().getDataDirector();
				int groupsEdge = 0;
				if (!_graph.isDataRowShownAsASeries()) 
					groupsEdge = 1;
				int measureEdge = la.getMeasureEdge();
				int measureLayer = la.getMeasureLayer();
				if (measureEdge < 0 || measureLayer < 0)
					return;
				int groupsLayerCount = da.getLayerCount(groupsEdge);
				// The measure must be the last layer of the groups edge. For example, with
				// groupsEdge 1 holding 3 layers and the measure at edge 0, layer 2, it pivots to
				// layer 2 of edge 1 with flag 3; an edge with no layers gets target 0 and flag 4.
				if ((measureEdge != groupsEdge) || (measureLayer != groupsLayerCount - 1))
				{
					// pivot measure to last layer on groups edge
					// (pivot flag 4 when the edge has no layers, 3 otherwise)
					int targetLayer = 0;
					int op = 4;
					if (groupsLayerCount != 0)
					{
						op = 3;
						targetLayer = groupsLayerCount - 1;
					}
					dd.pivot(measureEdge, groupsEdge, measureLayer, targetLayer, op);
				}
				if (GroupType==STOCK_GROUP)
				{
					int dimEdge = -1;
					int timeLayer = -1;
					int layerCount = 0;
					int edgeCount = da.getEdgeCount();
					// The layer count is read again because the measure pivot above can change the
					// number of layers on the groups edge.
					groupsLayerCount = da.getLayerCount(groupsEdge);
					// Both loops check timeLayer, so the search stops at the first layer that the
					// layout reports as the "time" special dimension.
					for (int edge = 0; edge < edgeCount; edge++) 
					{
						if( timeLayer != -1 )
							break;
						layerCount = da.getLayerCount(edge);
						for (int layer = 0; layer < layerCount; layer++) 
						{
							if( timeLayer != -1 )
								break;
							if (la.isSpecialDimension(edge, layer, "time")) 
							{
								dimEdge = edge;
								timeLayer = layer;
							}
						}
					}
					// When no layer is reported as time, no second pivot happens.
					if(timeLayer != -1)
					{
						// pivot time dimension to second to last layer on
						// groups edge
						if ((dimEdge != groupsEdge)
						|| (timeLayer != groupsLayerCount - 2))
							dd.pivot(dimEdge, groupsEdge, timeLayer,
								groupsLayerCount - 1, 2);
					}
				}
			}
		}
	}

	/**
	 * Returns true when either argument is null or no Type id matches the converted type.
	 * Otherwise the 3D choice is disabled unless the type supports both 3D and non-3D; for
	 * example, supports3D true with supportsNon3D false returns true.
	 */
	@Concealed
	static public boolean is3DDisabled(GraphTypeConverter converter, UIGraphType uiGraphType) 
	{
		Type type = null;
		if(converter != null && uiGraphType != null)
		{
			GraphTypeAndSubtype typeAndSubType = converter.getTypeAndSubtype(uiGraphType);
			Vector types = converter.getTypes();

			for (int i = 0; i < types.size(); i++) 
			{
				type = (Type)types.elementAt(i);
				// If no id matches, type is reset to null.
				if (typeAndSubType.type == type.id)
					break;
				type = null;
			}
		}
		if(type == null)
			return true;
		return !(type.supports3D && type.supportsNon3D);
	}
		
	/**
	 * The same three codes appear in the Graph overload, so a change to this set must be made in
	 * both places.
	 */
	@Concealed
	static public boolean isGradientDisabled(int graphType) 
	{
		return graphType == 76
			|| graphType == 79
			|| graphType == 12;
	}

	/**
	 * Applies the same rule as the converter overload, with the Type found through getCurrentType;
	 * a null graph or an unmatched type gives true.
	 */
	@Concealed
	public static boolean is3DDisabled(Graph graph) 
	{
		Type type = getCurrentType(graph);
		if(type == null)
			return true;
		return !(type.supports3D && type.supportsNon3D);
	}
	
	@Concealed
	public static boolean isGradientDisabled( Graph graph ) 
	{
		if(graph != null) 
		{
			int graphType = graph.getGraphType();
			return graphType == 76
				|| graphType == 79
				|| graphType == 12;
		}
		return true;
	}
	
	/**
	 * Scans the converter's types in order and returns the first whose id equals the graph's
	 * converted type, or null when the graph is null or nothing matches.
	 */
	private static Type getCurrentType(Graph graph) 
	{
		if(graph != null) 
		{
			GraphTypeConverter converter = graph.getGraphTypeConverter();
			GraphTypeAndSubtype typeAndSubtype = converter.getTypeAndSubtype(graph);
			Vector types = converter.getTypes();
			for (int i = 0; i < types.size(); i++) 
			{
				Type type = (Type) types.elementAt(i);
				if (typeAndSubtype.type == type.id)
					return type;
			}
		}
		return null;
	}

	/**
	 * All range checks below include both end points.
	 */
	@Concealed
	static public boolean isBubbleGraph(int gt)
		{return gt>=89 && gt<=92;}
	@Concealed
	static public boolean isLineGraph(int gt)
		{return gt>=41 && gt<=54;}
	/**
	 * Pie codes come from two separate ranges, 55 to 60 and 93 to 94.
	 */
	@Concealed
	static public boolean isPieGraph(int gt)
		{return((gt>=55 && gt<=60)
			|| (gt>=93 && gt<=94));}
	@Concealed
	static public boolean isPolarGraph(int gt)
		{return((gt==65) || (gt==66));}
	@Concealed
	static public boolean isRadarGraph(int gt)
		{return((gt>=67) && (gt<=69));}
	@Concealed
	static public boolean isScatterGraph(int gt)
		{return((gt>=61) && (gt<=64));}
	@Concealed
	static public boolean isStockGraph(int gt)
		{return((gt>=70) && (gt<=84))
			|| (gt==88);}
	@Concealed
	static public boolean isPercentGraph(int gt)
		{
		switch(gt)
			{
		case 23:
		case 30:
		case 35:
		case 47:
			return true;
			}
		return false;
		}
	@Concealed
	static public boolean is3DGraph(int gt)
		{return((gt>=0) && (gt<=14));}
	/**
	 * True for any code in the scatter, polar or bubble ranges, that is 61 to 66 and 89 to 92.
	 */
	static public boolean isDotType(int gt)
		{
		if(!(GraphUtils.isScatterGraph(gt) ||
			GraphUtils.isBubbleGraph(gt) ||
			GraphUtils.isPolarGraph(gt)))
			return false;
		return true;
		}
	/**
	 * False for codes 0 to 14 except 12, and for 96, 70 to 72 and 84. For example, 12 gives true
	 * and 13 gives false.
	 */
	@Concealed
	static public boolean isLegendEnabled(int gt)
		{
		if((is3DGraph(gt) && gt != 12) ||
		gt == 96 ||
		(gt >= 70 && gt <= 72) ||
		(gt == 84))
			return false;
		return true;
		}
	/**
	 * These codes are a subset of the stock codes; getSeriesCount and isAllSeriesSupported rely on
	 * this list.
	 */
	static public boolean isCandleOrVolume(int gt)
		{
		switch(gt)
			{
		case 70:
		case 71:
		case 72:
		case 83:
		case 84:
		case 88:
			return true;
			}
		return false;
		}

	/**
	 * Candle or volume codes give 1 and code 96 gives 2. Otherwise the count is the row count when
	 * rows are series, or else the column count, capped by getSeriesObjectCount. For example, 10
	 * rows with 8 series objects gives 8. An EdgeOutOfRangeException thrown before the assignment
	 * leaves 0.
	 */
	static public int getSeriesCount(CommonGraph graph)
	{
		int seriesCount = 0;
		int graphType = graph.getGraphType();
		if(isCandleOrVolume(graphType))
			seriesCount = 1;
		else if(graphType == 96)
			seriesCount = 2;
		else
		{
			try
			{
				if(graph.isDataRowShownAsASeries())
					seriesCount = graph.getRowCount();
				else
					seriesCount = graph.getColumnCount();
				if(seriesCount > graph.getSeriesObjectCount())
					seriesCount = graph.getSeriesObjectCount();
			}
			catch(EdgeOutOfRangeException ex)
			{}
		}
		return seriesCount;
	}
	static public boolean isAllSeriesSupported(int graphType)
	{
		return !(graphType == 12 ||
			isCandleOrVolume(graphType) ||
			graphType == 96);
	}

	/**
	 * Only codes 97 and 98 return true.
	 */
	@Concealed
	static public boolean isMarkerTypeSupported(int graphType)
		{
		if(graphType != 97 &&
			graphType != 98)
			return false;
		return true;
		}
	/**
	 * Lines are supported for the line range 41 to 54, the radar range 67 to 69, and codes 96, 97
	 * and 98.
	 */
	@Concealed
	static public boolean isLineSupported(CommonGraph graph)
		{
		int graphType = graph.getGraphType();
		if(!(GraphUtils.isLineGraph(graphType) 	||
			GraphUtils.isRadarGraph(graphType) 	||
			graphType == 97 		||
			graphType == 98 		||
			graphType == 96))
			return false;
		return true;
		}
	/**
	 * Widens the isLineSupported set with the scatter and polar ranges.
	 */
	@Concealed
	static public boolean isMarkerShapeSupported(int graphType)
		{
		if(!(GraphUtils.isLineGraph(graphType) 		||
			GraphUtils.isScatterGraph(graphType) 	||
			GraphUtils.isPolarGraph(graphType) 		||
			GraphUtils.isRadarGraph(graphType) 		||
			graphType == 96 	||
			graphType == 97 			||
			graphType == 98))
			return false;
		return true;
		}
	/**
	 * Listed codes return false and every other code returns true, so an unlisted code such as 1
	 * supports fit lines.
	 */
	@Concealed
	static public boolean isFitlineSupported(int graphType)
		{
		switch(graphType)
			{
		case 0:
		case 4:
		case 6:
		case 7:
		case 18:
		case 20:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 32:
		case 34:
		case 35:
		case 42:
		case 44:
		case 46:
		case 47:
		case 55:
		case 56:
		case 57:
		case 58:
		case 65:
		case 66:
		case 67:
		case 69:
		case 70:
		case 71:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 83:
		case 88:
		case 93:
		case 94:
		case 96:
        	return false;
			}
		return true;
		}
	@Concealed
	static public boolean isAssignedToY2Supported(int gt){return(CommonGraph.isDualY(gt));}
	/**
	 * Pie codes, codes 0 to 14 and stock codes are excluded; all others return true.
	 */
	@Concealed
	static public boolean isReferenceLineSupported(int graphType)
		{
		if(GraphUtils.isPieGraph(graphType)
			|| GraphUtils.is3DGraph(graphType) 
			|| GraphUtils.isStockGraph(graphType))
			return false;
		return true;
		}
	
	/**
	 * Only the listed codes return true; the default branch sets false for everything else.
	 */
	public static boolean isDataLabelInTheCenterSupported(int gt) 
		{
		boolean yesNo = false;
		switch(gt) 
			{
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 88:
			case 93:
			case 94:
			case 96:
				yesNo = true;
				break;
			default:
				yesNo = false;
				break;
			}
		return yesNo;
		}
	
	/**
	 * Returns a noun for the type's data items and an empty string for unlisted codes; for
	 * example, 48 and 90 both give "". For codes 41 to 47 the word depends on whether the data
	 * line is displayed.
	 */
	public static String getDataLabelString(CommonGraph graph) 
		{
		int gt = graph.getGraphType();
		String str = "";
		switch(gt) 
			{
			case 0:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 96:
				str+="bars";
				break;
			case 4:
				str+="cubes";
				break;
			case 6:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				str+="areas";
				break;
			case 7:
				str+="ribbons";
				break;
			case 12:
				str+="surface";
				break;
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
				if(graph.isLineDataLineDisplayed())
					str+="lines";
				else
					str+="points";
				break;
			case 55:
			case 57:
			case 93:
				str+="pie slices";
				break;
			case 56:
			case 58:
			case 94:
				str+="ring slices";
				break;
			case 61:
			case 62:
			case 65:
			case 97:
			case 98:
				str+="markers";
				break;
			case 67:
				str+="lines";
				break;
			case 70:
			case 71:
			case 72:
			case 76:
			case 79:
			case 83:
			case 84:
			case 88:
				str+="stock markers";
				break;
			case 89:
			case 91:
				str+="bubbles";
				break;
			}
		return str;
		}
	
	public static boolean isGridlineSupported(int gt) 
		{
		switch(gt) 
			{
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 35:
			case 40:
			case 55:
			case 56:
			case 57:
			case 58:
			case 93:
			case 94:
				return false;
			}
		return true;
		}

	/**
	 * Returns false for 55 to 66, 85 to 87 and 89 to 94, and true for all other codes.
	 */
	public static boolean isO1AxisSupported(int gt) 
		{
		if( ((gt >= 55) && (gt <= 66)) ||
			((gt >= 85) && (gt <= 87)) ||
			((gt >= 89) &&(gt <= 94)))
			return false;
		return true;
		}
		
	/**
	 * True only when the series effect is 1 or 2; the getter is called once for each comparison.
	 */
	public static boolean hasGradient(CommonGraph graph) 
		{
		return graph.getSeriesEffect() == 1 || graph.getSeriesEffect() == 2;
		}
	
	/**
	 * Code 95 counts as a bar in addition to 17 to 23, while 24 to 30 are handled separately by
	 * isHorizontalBarGraph.
	 */
	public static boolean isBarGraph(int gt) 
		{
		switch(gt) 
			{
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 95:
				return true;
			}
		return false;
		}
		
	public static boolean isHorizontalBarGraph(int gt) 
		{
		switch(gt) 
			{
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				return true;
			}
		return false;
		}

	public static boolean isAreaGraph(int gt) 
		{
		switch(gt) 
			{
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				return true;
			}
		return false;
		}
}
