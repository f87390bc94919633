/*
 * Tree node holding one row of a monitored execution plan as public string and number fields,
 * which callers fill directly. getValue turns a column header name into that column's display
 * text, and toString and tooltip both show the operation text.
 */
package oracle.dbtools.sqlmonitor.nodes;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;

public class DetailTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	public String                 operation  = null;
        public String                 name       = null;
        public String                 id         = null;
        public String                 pId        = null;
        /**
         * A separate field that hides the protected parent inherited from DefaultMutableTreeNode,
         * so getParent() and the tree structure never read or change it.
         */
        public DetailTreeNode         parent     = null;
        public String                 est_rows   = null;
        public String                 cost       = null;
        public String                 executions = null;
        public String                 actual_rows= null;
        public String                 memory     = null;
        public String                 temp       = null;
        /**
         * Timing values stay 0 until set; getValue renders them for the TIMELINE column.
         */
        public int                    sec_from_start = 0;
        public int                    run_duration = 0;
        public String                 status     = null;
        public int                    total_duration= 0;
        public String				  cpu        = null;
        public String				  wait       = null;
        public boolean                active     = false;
        /**
         * Starts as black (RGB 0) until a caller assigns another colour.
         */
        public Color				  color      = new Color(0);

        public DetailTreeNode(String relation) {
                super();
                operation = relation;
        }

        /**
         * Leaves operation null, so toString and tooltip return null until it is set.
         */
        public DetailTreeNode() {
		}

        public String tooltip() {
        	return operation;
        }
        
        public String toString() {
        	return operation;
        }
        
       /**
        * Matches the header text exactly and case-sensitively; any unknown header, including null,
        * gives "???" rather than null. A listed field that is still unset gives null.
        */
       public String getValue(String sqlmonitor_constant) {
    	   if ("OPERATION".equals(sqlmonitor_constant)) {
    		   return operation;
	       }else if ("NAME".equals(sqlmonitor_constant)) {
	    	   return name;			    	   
	       }else if ("ESTIMATED_ROWS".equals(sqlmonitor_constant)) {
	    	   return est_rows;			    	   			    	   			    	   
	       }else if ("COST".equals(sqlmonitor_constant)) {
	    	   return cost;			    	   			    	   
	       }else if ("TIMELINE".equals(sqlmonitor_constant)) {
	    	   // Joins three integers with slashes: total_duration 100, sec_from_start 20 and
	    	   // run_duration 30 give "100/20/30".
	    	   return String.valueOf(total_duration)+"/"+String.valueOf(sec_from_start)+"/"+String.valueOf(run_duration); 			    	   			    	   				    	   
	       }else if ("EXECUTIONS".equals(sqlmonitor_constant)) {
	    	   return executions; 			    	   			    	   			    	   
	       }else if ("ACTUAL_ROWS".equals(sqlmonitor_constant)) {
	    	   return actual_rows;   
	       }else if ("MEMORY/MEMORY(MAX)".equals(sqlmonitor_constant)) {
	    	   return  memory;  		    	   
	       }else if ("TEMP/TEMP(MAX)".equals(sqlmonitor_constant)) {
	    	   return temp; 			    	   				    	   
	       }else if ("CPU".equals(sqlmonitor_constant)) {
	    	   return cpu; 
	       }else if ("WAIT".equals(sqlmonitor_constant)) {
	    	   return wait; 
	       }
    	   return "???";
       }
}
