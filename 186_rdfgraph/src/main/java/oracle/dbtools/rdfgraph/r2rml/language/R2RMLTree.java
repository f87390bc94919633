/*
 * Holds an R2RML mapping as a node tree under a root node and serializes it. genR2RMLNTriples and
 * getRDFStatements walk the tree the same way: depth first, with an explicit stack and one cached
 * edge iterator per node, emitting one triple per parent-child edge except edges leaving the root.
 * getSimpleTurtle reuses the statement order from getRDFStatements to nest blank-node objects in
 * Turtle brackets. getTriplesMapByURI looks only among the root's direct children.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.dbtools.rdfgraph.utils.RDFStatement;
import oracle.dbtools.util.Pair;

public class R2RMLTree {

    public void setRoot(R2RMLNode root) {
        this.root = root;
    }

    public R2RMLNode getRoot() {
        return root;
    }

    /**
     * Edges leaving the root produce no triple, so the root only groups the triples maps placed
     * under it.
     */
    R2RMLNode root = new R2RMLRootNode(R2RMLArb.getString("R2RML_MAPPING"));

    /**
     * Each pop handles one edge of the popped node. The node is pushed back if it has edges left,
     * then the object is pushed on top, so the object's whole subtree is written before the node's
     * next edge. Example: TM with edges [logicalTable to LT, subjectMap to SM], where LT has
     * [tableName to T], writes TM-LT, then LT-T, then TM-SM. Nodes without edges add nothing.
     */
    public String genR2RMLNTriples(R2RMLNode node) {
        StringBuffer filebuf = new StringBuffer();
        Stack<Object> stack = new Stack<Object>();            
        HashMap<R2RMLNode, Iterator<Pair<String, R2RMLNode>>> 
            edgesMap = new HashMap<R2RMLNode, Iterator<Pair<String, R2RMLNode>>>();    
        Iterator<Pair<String, R2RMLNode>> iterator;       
        
        
        R2RMLNode subject = node;
        stack.add(subject);
        
        while (!stack.isEmpty()) {
            subject = (R2RMLNode)stack.pop();  
            
            
            // Caching the iterator lets a node that was pushed back resume at its next edge. A
            // node reached again through another parent also resumes instead of restarting, so its
            // edges are not repeated.
            if(edgesMap.containsKey(subject)) {                
                iterator = edgesMap.get(subject);
                
                
            } else {                
                List<Pair<String, R2RMLNode>> edges =  subject.getChildEdges();
                iterator = edges.iterator(); 
                edgesMap.put(subject, iterator);
                                
            }
            
            if(iterator.hasNext()){
                
                Pair<String, R2RMLNode> edge = iterator.next();                
                String predicate = edge.first();
                R2RMLNode object = edge.second();
                if(!(subject instanceof R2RMLRootNode)) {                    
                    filebuf.append(subject.getValue() + " " + predicate +" "+object.getValue()+" .  \n");
                }
                if(iterator.hasNext())                                     
                    stack.add(subject);
                
                // A TriplesMapNode object is written as a reference but not descended into unless
                // the current subject is the start node. This keeps a link such as
                // rr:parentTriplesMap from repeating the referenced map's triples, while the
                // root's triples-map children are still expanded.
                if (subject == node || !(object instanceof TriplesMapNode))
                    stack.add(object);                
            }
        }

        return filebuf.toString() ;
    }
    
    
    /**
     * Uses the same traversal and order as genR2RMLNTriples, but collects the subject, predicate
     * and object values as RDFStatement objects; getSimpleTurtle depends on this depth-first
     * order.
     */
    public List<RDFStatement> getRDFStatements(R2RMLNode node) {                
        List<RDFStatement> statements = new ArrayList<RDFStatement>();
        Stack<Object> stack = new Stack<Object>();            
        HashMap<R2RMLNode, Iterator<Pair<String, R2RMLNode>>> 
            edgesMap = new HashMap<R2RMLNode, Iterator<Pair<String, R2RMLNode>>>();    
        Iterator<Pair<String, R2RMLNode>> iterator;       
        
        
        R2RMLNode subject = node;
        stack.add(subject);
        
        while (!stack.isEmpty()) {
            subject = (R2RMLNode)stack.pop();  
            
            
            if(edgesMap.containsKey(subject)) {                
                iterator = edgesMap.get(subject);
                
                
            } else {                
                List<Pair<String, R2RMLNode>> edges =  subject.getChildEdges();
                iterator = edges.iterator(); 
                edgesMap.put(subject, iterator);
                                
            }
            
            if(iterator.hasNext()){
                
                Pair<String, R2RMLNode> edge = iterator.next();                
                String predicate = edge.first();
                R2RMLNode object = edge.second();
                if(!(subject instanceof R2RMLRootNode)) {                    
                    statements.add(new RDFStatement(subject.getValue(),predicate,object.getValue()));
                }
                if(iterator.hasNext())                                     
                    stack.add(subject);
                
                if (subject == node || !(object instanceof TriplesMapNode))
                    stack.add(object);                
            }
        }
        return statements;
    }
    

    
    
    /**
     * Blank node labels use the N-Triples "_:" prefix; any other term is treated as an IRI or
     * literal to be shortened.
     */
    public boolean isBnode(String arg) {
        
        return arg.startsWith("_:");       
            
    } 
    
    /**
     * The stack holds the labels of blank nodes whose "[" is still open, and indent tracks its
     * depth, with two spaces per level. A statement whose object is a blank node opens a bracket.
     * The statements that follow with that blank node as subject are written inside it, until a
     * statement with another subject closes brackets back to the right level.
     */
    public String getSimpleTurtle(R2RMLNode node) {
        int cn= 0;
        StringBuffer filebuf = new StringBuffer();
        List<RDFStatement> statements = getRDFStatements(node);
        Stack<Object> stack = new Stack<Object>();
        int indent= 0;
        
        filebuf.append("@prefix rr: <http://www.w3.org/ns/r2rml#>.");
        filebuf.append(System.getProperty("line.separator"));
        filebuf.append("@prefix xsd: <http://www.w3.org/2001/XMLSchema#> .");
        filebuf.append(System.getProperty("line.separator"));
        for (Map.Entry<String, String> prefix : RDFPrefixManager.getPrefixes().entrySet()) { // each prefix shortenURI may write
            // rr and xsd are already written above in fixed form, so they are skipped here to
            // avoid declaring them twice.
            if (!prefix.getKey().equals("rr") && !prefix.getKey().equals("xsd")) {
                filebuf.append("@prefix " + prefix.getKey() + ": <" + prefix.getValue() + "> .");
                filebuf.append(System.getProperty("line.separator"));
            }
        }
        filebuf.append(System.getProperty("line.separator"));
        String parent = null;
        for( RDFStatement st : statements) {                
            
            if(stack.isEmpty()) {
                //starts a root statement
                indent=0;                
                // The comparison is by identity, so only the very first statement skips the
                // terminating period.
                if (st != statements.get(0))
                    filebuf.append(".\n"); // ends the root statement before, whose object was no blank node (";")
                filebuf.append(RDFPrefixManager.shortenURI(st.getRDFTerms()[0]) + " " +
                               RDFPrefixManager.shortenURI(st.getRDFTerms()[1])+" ");
                if(isBnode(st.getRDFTerms()[2])) {
                    stack.push((st.getRDFTerms()[2]));
                    indent++;
                    filebuf.append("[ \n");
                } else {
                    filebuf.append(RDFPrefixManager.shortenURI(st.getRDFTerms()[2])+ " ; \n");                    
                }
                
            } else {                
                parent = (String)stack.peek();
                //If the subject is not a blank node, all open blank nodes are closed first.
                if(!isBnode(st.getRDFTerms()[0])) {
                    while(!stack.isEmpty()) {
                        indent--;
                        // new char[n] is filled with NUL characters, so replacing them gives n
                        // spaces: indent 2 becomes four spaces.
                        filebuf.append(new String(new char[indent*2]).replace("\0", " ")+"]" );
                        parent =(String) stack.pop();  
                        // Only the outermost closing bracket gets a period, ending the whole
                        // top-level statement before the new subject is written.
                        if(stack.empty())
                            filebuf.append(" . ");
                        filebuf.append("\n");
                    }
                    filebuf.append(new String(new char[indent*2]).replace("\0", " ")+ RDFPrefixManager.shortenURI(st.getRDFTerms()[0]) + " " +
                                   RDFPrefixManager.shortenURI(st.getRDFTerms()[1])+" ");
                }
                
                //the blank node subject is the currently open parent blank node. 
                if(isBnode(st.getRDFTerms()[0]) && parent.equals(st.getRDFTerms()[0])) {
                    filebuf.append(new String(new char[indent*2]).replace("\0", " ")+
                                   RDFPrefixManager.shortenURI(st.getRDFTerms()[1])+" ");                    
                }

                if(isBnode(st.getRDFTerms()[0]) && !parent.equals(st.getRDFTerms()[0])) {
                    // The subject is an outer open bracket. Brackets are closed until the subject
                    // is the innermost open one.
                    if(stack.search(st.getRDFTerms()[0]) > -1 ) { 
                        // Each bracket closed here ends with "] ;" because the enclosing blank
                        // node continues with the current statement's predicate.
                        while(!stack.peek().equals(st.getRDFTerms()[0])) {
                            indent--;
                            filebuf.append(new String(new char[indent*2]).replace("\0", " ")+"] ; \n");                        
                            parent =(String) stack.pop();
                        }
                        filebuf.append(new String(new char[indent*2]).replace("\0", " ")+
                                       RDFPrefixManager.shortenURI(st.getRDFTerms()[1])+" ");
                    }                    
                }

                
                // A blank node object opens a nested bracket one level deeper, as for a top-level
                // statement; any other object is shortened and followed by " ;".
                if(isBnode(st.getRDFTerms()[2])) {                    
                    stack.push((st.getRDFTerms()[2]));
                    indent++;
                    filebuf.append("[ \n");                    
                } else {
                    filebuf.append(RDFPrefixManager.shortenURI(st.getRDFTerms()[2])+ " ; \n");
                }
                cn++;
                
                               
                                
                
            }
        }
        // Brackets still open after the last statement are closed innermost first, and then the
        // final period ends the output.
        while(!stack.isEmpty()) {   
            indent--;
            filebuf.append(new String(new char[indent*2]).replace("\0", " ")+"] \n" );
            parent =(String) stack.pop();                            
        }
        filebuf.append(".");
        return filebuf.toString();
    }

    public TriplesMapNode getTriplesMapByURI(String uri) {
        // Compares values exactly and returns null when no child matches; the match is cast, so it
        // must be a TriplesMapNode.
        return (TriplesMapNode) getRoot().getChildren().stream().filter(child -> child.getValue().equals(uri)).findFirst().orElse(null); 
    }

    /**
     * Serializes the whole mapping starting from the root, whose own edges produce no triple.
     */
    public String genR2RMLNTriples() {
        return genR2RMLNTriples(getRoot());
        
    }
  
    
    
}
