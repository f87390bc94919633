package oracle.bali.xml.dom.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeList implementation backed by an array.
 */
public class ArrayNodeList 
implements NodeList
{
    /**
     * Creates a new ArrayNodeList backed by the given array.
     */
    public ArrayNodeList(Node[] array)
    {
        // The array is kept by reference, not copied, so later writes to it show through item()
        // and getLength().
        _array = array;
    }
    

    // interface NodeList -----------------------------------------------------

    public Node item(int i)
    {
        // An index outside 0..length-1 returns null, as NodeList.item does.
        if (i < 0 || i >= _array.length)
            return null;
        return _array[i];
    }

    public int getLength()
    {
        return _array.length;
    }
    

    // instance members -------------------------------------------------------

    private final Node[] _array;
    
  }
