/*
 * A generic tree node that holds a key, a value, a list of children and a back-link to its parent.
 * Lookups by key walk the subtree depth-first in pre-order, comparing keys with equals. addChild
 * and setChildren set each child's parent link, while removeChild and remove take nodes out of a
 * children list.
 */
package oracle.dbtools.extension.rcv.models;

import java.util.ArrayList;
import java.util.List;

public class Node<K,V> {
    private K key;
    private V value;
    private List<Node<K,V>> children;
    private Node<K,V> parent;
    
    public Node(K key, V val) {
        this.key = key;
        this.value = val;
        this.children = new ArrayList<>();
        this.parent = null;
    }

    public K key() {
        return this.key;
    }

    public V value() {
        return this.value;
    }

    /**
     * Returns the live list, so adding to it directly skips setting the child's parent link.
     */
    public List<Node<K,V>> children() {
        return this.children;
    }

    /**
     * Collects every match in pre-order: this node first, then each child's subtree in list order.
     * For a root whose children B and C both have key x, getAll(x) returns [B, C]. A node with a
     * null key throws NullPointerException when visited.
     */
    public List<Node<K,V>> getAll(K targetKey) {

        List<Node<K,V>> targetNodes = new ArrayList<>();

        if (this.key.equals(targetKey)) {
            targetNodes.add(this);
        }
        
        if (this.children == null) {
            return targetNodes;
        }

        for(Node<K,V> n : this.children) {
            List<Node<K,V>> nodes = n.getAll(targetKey);
            for(Node<K,V> targetNode: nodes) {
                targetNodes.add(targetNode);
            }
        }

        return targetNodes;

    }

    /**
     * Returns the first match in pre-order, so a deep match under an earlier child wins over a
     * shallow match under a later one.
     */
    public Node<K,V> get(K targetKey) {

        if (this.key.equals(targetKey)) {
            return this;
        }
        
        if (this.children == null) {
            return null;
        }

        for(Node<K,V> n : this.children) {
            Node<K,V> targetNode = n.get(targetKey);
            if (targetNode != null) {
                return targetNode;
            }
        }

        return null;

    }

    /**
     * Sets only the back-link; it does not add this node to p's children.
     */
    public void setParent(Node<K,V> p) {
        this.parent = p;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list change this
     * tree.
     */
    public void setChildren(List<Node<K,V>> children) {
        for(Node<K,V> child : children) {
            child.parent = this;
        }
        this.children = children;
    }
    
    public Node<K,V> parent() {
        return this.parent;
    }

    public void setValue(V val) {
        this.value = val;
    }

    public void addChild(Node<K,V> child) {
        child.parent = this;
        this.children.add(child);
    }

    /**
     * Removes every direct child with the key, but does not search deeper and does not clear the
     * removed nodes' parent links.
     */
    public void removeChild(K key) {
        this.children.removeIf(child -> child.key().equals(key));
    }

    /**
     * Searches descendants only, not this node. The immediate return after list.remove stops the
     * for-each from going on over the changed list.
     */
    public Node<K,V> remove(K key) {
        for(Node<K,V> child : this.children) {
            if (child.key().equals(key)) {
                this.children.remove(child);
                return child;
            }

            Node<K,V> n = child.remove(key);
            if (n != null ) {
                return n;
            }
        }

        return null;
        
    }

}
