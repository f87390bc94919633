/*
 * Abstract tree node that a tree table renders row by row. Subclasses supply the tooltip, the
 * icon, the depth and a value for each column name. This class supplies defaults for colour,
 * editability and the numeric statistics. Two node trees are compared through match and
 * matchExists, and when the root's cascadeDiff flag is set, match also requires whole subtrees to
 * line up child by child.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.controls.treetable.Expansible;
import oracle.dbtools.raptor.images.OverlayIcon;
import oracle.dbtools.worksheet.WorksheetResources;

public abstract class RowSrcNode extends DefaultMutableTreeNode implements Expansible {   
   public abstract String tooltip();
   public abstract Icon getIcon();
   public abstract String getValue(String name);
   public abstract int depth();
   
   // For use with treeTable (modify column values)
   public Color getColor() {
       return Color.BLACK;
   }
   public boolean isNodeColEditable(int col) {
       return false;
   }
   
   public boolean stucturallyTheSame(RowSrcNode node) {
       return true;
   }
   /**
    * True when this node matches the given node or any node below it, searched depth first; it
    * recurses on the argument's children, not on this node's.
    */
   public boolean matchExists(RowSrcNode node) {
       if( match(node))
           return true;
       for (int i = 0; i < node.getChildCount(); i++) {
           if( matchExists((RowSrcNode) node.getChildAt(i)))
              return true;
       }
       return false;
   }   
   /**
    * Only the root's copy is read (see match), so setting it on an inner node has no effect on
    * matching.
    */
   boolean cascadeDiff = false;
   public boolean match(RowSrcNode node) {
       if(!stucturallyTheSame(node))
           return false;
       // With cascade on, a node matches only if every descendant also matches by position; when
       // the root ignores predicates, this deep check applies only to nodes whose operation text
       // contains "Predicates".
       if( ((RowSrcNode)getRoot()).cascadeDiff && (!((RowSrcNode)getRoot()).ignorePredicates()||operation().contains("Predicates"))) {
           return matchDescendants(node);
       }
       return true;
   }

    public boolean ignorePredicates() { return false; }

    /**
     * Children are compared pairwise by index, so children that are equal but in a different order
     * count as different.
     */
    private boolean matchDescendants(RowSrcNode node) {
       if(!stucturallyTheSame(node))
           return false;
       int childCount = getChildCount();
       if( childCount != node.getChildCount()) {
           return false;
       }
       for (int i=0; i<childCount; i++) {
           if( !((RowSrcNode) getChildAt(i)).matchDescendants((RowSrcNode) node.getChildAt(i))) {
               return false;
           }
       }
       return true;
   }



   public String imageName() {
       String name = null;
       if(getIcon()!=null) {
           if( getIcon() instanceof OverlayIcon) {
               name = WorksheetResources.getString("RED_ICON");
           } else {
               name = getIcon().toString();
           }
           // Keeps only the part after the last separator, trying '/' before '\\'; for example
           // "img/a.png" becomes "a.png", while a separator at index 0 is left in place.
           int idx = name.lastIndexOf('/');
           if (idx<0) idx = name.lastIndexOf('\\');
           if( idx>0) 
                name = name.substring(idx+1);
       }
       return name;
   }
   public boolean isSpanned() {
       return false;
   }
   public Long rows() {
       return null;
   }
   public Long cardinality() {
       return null;
   }
   public Long individualRunTime() {
       return null;
   }
   public String operation() {
       return tooltip();
   }
   public RowSrcNode clone(RowSrcNode myRoot) {
       throw new AssertionError("abstract method");
   }
}
