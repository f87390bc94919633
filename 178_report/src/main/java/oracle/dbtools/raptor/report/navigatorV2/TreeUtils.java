/*
 * Swing helpers for the report tree: finding the first JTree inside a component hierarchy,
 * attaching a mouse listener to a tree, and copying an object graph through Java serialization.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;

public class TreeUtils {

    /**
     * Finds the tree under root and hands it to the JTree overload.
     */
    public static void immatateDblClick(Component root) {
        immatateDblClick(findTree(root));
    }

    public static void immatateDblClick(JTree tree) {
        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
            }
        });
    }

    /**
     * Searches depth first, using the list as a stack. removeLast takes the most recently added
     * component, so for a container with children A then B, the subtree of B is searched before
     * that of A. Returns null when no JTree is found.
     */
    public static JTree findTree(Component root) {
        LinkedList<Component> searchQueue = new LinkedList<>();
        searchQueue.add(root);

        while (!searchQueue.isEmpty()) {
            Component current = searchQueue.removeLast();
            if (current instanceof JTree) {
                return (JTree) current;
            } else if (current instanceof Container) {
                searchQueue.addAll(Arrays.asList(((Container) current).getComponents()));
            }
        }

        return null;
   }
    
    /**
     * Makes a deep copy by writing root to an in-memory byte array and reading it back, so every
     * object reachable from root must be serializable. Any failure is printed and null is
     * returned; both streams are closed in finally, with close errors logged.
     */
    public static Object clone(Object root) {
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // serialize and pass the object
            oos.writeObject(root);
            oos.flush();
            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bin);
            // return the new object
            return ois.readObject();
        } catch (Exception e) {
            System.out.println("Exception in ObjectCloner = " + e);            
            return null;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                (Logger.getLogger(TreeUtils.class.getName())).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                (Logger.getLogger(TreeUtils.class.getName())).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
           }
        }
    }
}
