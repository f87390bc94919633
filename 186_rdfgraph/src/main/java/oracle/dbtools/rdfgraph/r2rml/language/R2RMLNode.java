package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.util.Pair;

/**
 * Superclass of modeler for all nodes within a Turtle-encoded R2RML mapping.
 * This is the base class of all tree nodes within an R2RML tree.
 */
public class R2RMLNode
{
    public final static String BASE_LABEL =
        R2RMLArb.getString("R2RMLNODE");

    String value = "";

    String nodeType = R2RMLConstants.R2RML_NODE;

    String description = "";
    /**
     * Ordered list of edges; the same predicate may occur more than once and first-match lookups
     * depend on this order.
     */
    List<Pair<String, R2RMLNode>> childEdges;

    public R2RMLNode() {
        childEdges = new ArrayList<Pair<String, R2RMLNode>>();
    }


    public R2RMLNode(String value, String nodeType) {
        this();
        this.value = value;
        this.nodeType = nodeType;
    }

    public R2RMLNode(String value) {
        this(value, R2RMLConstants.R2RML_NODE);
    }

    public R2RMLNode(String value, String nodeType, String description) {
        this(value, nodeType);
        this.description = description;
    }

    public List<Pair<String, R2RMLNode>> getChildEdges() {
        return childEdges;
    }

    public void addChildEdge(String edgeUri, R2RMLNode child) {
        Pair<String, R2RMLNode> edge = new Pair<String, R2RMLNode>(edgeUri, child);
        childEdges.add(edge);
    }

    public void addChildEdge(String edgeUri, R2RMLNode child, int index) {
        Pair<String, R2RMLNode> edge = new Pair<String, R2RMLNode>(edgeUri, child);
        // Index must be between 0 and the child count, otherwise IndexOutOfBoundsException.
        childEdges.add(index, edge);
    }

    public int getChildCount() {
        return childEdges.size();
    }

    public R2RMLNode getChildNode(String uriNode) {
        // Matches the child's value, not the edge predicate; a child with a null value throws.
        Optional<Pair<String, R2RMLNode>> result =
            childEdges.stream().filter(node -> node.second().getValue().equals(uriNode))
            .findFirst();

        if (result.isPresent())
            return result.get().second();
        return null;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public boolean isBlankNode() {
        // Blank nodes are recognised only by the Turtle "_:" label prefix.
        return getValue().startsWith("_:");
    }

    public List<R2RMLNode> getChildren() {
        List<R2RMLNode> nodes = new ArrayList<R2RMLNode>();
        for (Pair<String, R2RMLNode> edge : childEdges) {
            nodes.add(edge.second());
        }
        return nodes;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Return the base label to use in the tree.
     * @return string with base label
     */
    @Override
    public String toString() {
        return BASE_LABEL;
    }

    /**
     * Postprocess the current node.
     */
    public void compile() {
    }

    /**
     * Return true if the current node is a leaf.
     * @return flag telling if the current node is a leaf
     */
    public boolean isLeaf() {
        return getChildCount()==0;
    }

    /**
     * Get the first descendant that is an instance of the class:  depth first recursive search.
     */
    public R2RMLNode getFirstChildOfClass(Class clazz) {
        R2RMLNode ret = null;
        for (R2RMLNode child : getChildren()) {
            if (clazz.isInstance(child)) {
                return child;
            }
            // The subtree of an earlier child is searched fully before any later sibling is
            // checked.
            ret = child.getFirstChildOfClass(clazz);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    public R2RMLNode getFirstChildByPredicate(String predicateUri) {
        Pair<String, R2RMLNode> node =
            childEdges.stream().filter(edge -> edge.first().equals(predicateUri))
            .findFirst().orElse(null);

        if (node != null) {
            return node.second();
        }
        return null;
    }

    public <T extends R2RMLNode> List<T> getChildrenByPredicate(String predicateUri) {
        return childEdges.stream().filter(edge -> edge.first().equals(predicateUri))
             .map(edge -> (T)edge.second()).collect(Collectors.toList());
    }

    public <T extends R2RMLNode> List<T> getChildrenByPredicateSet(HashSet<String> predicateUris) {
        return childEdges.stream().filter(edge -> predicateUris.contains(edge.first()))
             .map(edge -> (T)edge.second()).collect(Collectors.toList());
    }

    public static String stripQuotes(String s) {
        // Removes every double quote and every backslash anywhere in the string, not just at the
        // ends; a null argument throws.
        return s.replaceAll("\\\"","").replaceAll("\\\\","");
    }

    /**
     * Remove first edge pointing to node. Return index of removed child or -1 if not found
     */
    public int removeChild(R2RMLNode child) {
        int index = 0;
        Iterator<Pair<String, R2RMLNode>> iter = childEdges.iterator();
        while (iter.hasNext()) {
            // Compared by identity, so an equal but distinct node is not removed.
            if (iter.next().second() == child) {
                iter.remove();
                return index;
            }
            index++;
        }
        return -1;
    }


    /**
     * Remove first edge with uri predicate. Return true if edge found and removed.
     */
    public boolean removeChildEdge(String predicateUri) {

        Iterator<Pair<String, R2RMLNode>> iter = childEdges.iterator();
        while (iter.hasNext()) {
            if (iter.next().first().equals(predicateUri)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Remove the first edge with predicate uri and add a new edge to child.
     * Return true if an edge was removed.
     */
    public boolean replaceSingleChildByPredicate(String pridicateUri, R2RMLNode newChild) {
        boolean ret;
        ret = removeChildEdge(pridicateUri);
        // The new edge is appended at the end even when one was removed, so the child's position
        // changes.
        addChildEdge(pridicateUri, newChild);
        return ret;
    }

}
