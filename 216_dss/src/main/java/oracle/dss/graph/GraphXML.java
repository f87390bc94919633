package oracle.dss.graph;

import oracle.dss.dataView.DataviewAttributes;
import oracle.dss.dataView.DataviewXML;
import oracle.javatools.annotations.Concealed;

/**
 * GraphXML supports XML configuration.
 */ 
 
@Concealed
public class GraphXML extends DataviewXML
{
   @Concealed
   public GraphXML(DataviewAttributes owner)
   {
   	  super(owner);
   	  this.initDefaults(new GraphDefaultValues());
   }

   // resets the defaults when reset is 1 or 2
   @Concealed
   public void resetGraphXML(int reset)
   {
	  // Any other reset value leaves the current defaults in place.
	  if(reset == 1 || reset == 2)
	  {
		this.initDefaults(new GraphDefaultValues());
	  }
   }
}
