package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbStructuredPropertyAccess;

import java.net.URL;
import java.util.Iterator;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.layout.URL2String;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.StructuredPropertyAccess;

/**
 * Static helpers only; the class is declared abstract so it is not instantiated.
 */
public abstract class EditorUtil {

    /**
     *  Compares the {@link oracle.ide.Context} of two different editors, or of a new editor with some instances
     * opened previously.
     * @param c1 doesn't matter which instance of {@link oracle.ide.Context} is first, since the method is symmetric
     * @param c2 doesn't matter which instance of {@link Context} is second, since the method is symmetric
     * @return true if contexts of the editors are exactly the same, or both of them references the same Node, or
     * referenced Nodes have the same URL;  false otherwise
     */
    public static boolean isSameNode(Context c1, Context c2) {

        // Either context being null gives false, even when both are null. This differs from
        // isSameNode(Node, Node), where two nulls are the same.
        if(c1 == null | c2 == null)
            return false;

        // first check the Nodes, then the URLs
        Node n1 = c1.getNode();
        Node n2 = c2.getNode();

        return isSameNode(n1, n2);
    }

    /**
     * Compares if two different nodes are the same.
     * @param n1 doesn't matter which instance of {@link Node} is first, as it is symmetric
     * @param n2 doesn't matter which instance of {@link Node} is second, as it is symmetric
     * @return true if contexts of the editors are exactly the same, or both of them references the same Node, or
     * referenced Nodes have the same URL;  false otherwise
     */
    static boolean isSameNode(Node n1, Node n2) {
        //If both of the references are null, the next assert will return false, because of null != null, so handle this separetly
        boolean ret = false;

        // The same reference, including both null, is a match. Otherwise both URLs go to
        // URLFileSystem.equals, and one null never matches.
        if(n1 == n2)
            ret = true;
        else if(n1 != null && n2 != null) {
            URL url1 = n1.getURL();
            URL url2 = n2.getURL();
            if(URLFileSystem.equals(url1, url2))
                ret = true;
        }
        return ret;
    }

    
    public static boolean isSameURL(URL url1, URL url2) {
        // Same rule as isSameNode for nodes: identical references, both null included, match, and
        // one null never does.
        boolean ret = false;
        if(url1 == url2) 
            ret = true;
        else if(url1 != null && url2 != null) {
            if(URLFileSystem.equals(url1, url2))
                ret = true;
        }
        return ret;
    }
    
    
    
    /**
     * Access the persisted document context state information.
     *
     * @param element the element to from which the context informations is loaded.
     * @return the loaded context state information.
     */
    public static Context loadContext(StructuredPropertyAccess element) {
        // Returns null when the "document" URL is absent, empty or cannot be resolved to a node.
        // Project and workspace are optional.
        Context ret = null;

        Node node = getNode("document", element);
        if (node != null) {
            Context ideContext = Context.newIdeContext(node);

            Node projectNode = getNode("project", element);
            if (projectNode instanceof Project) {
                ideContext.setProject((Project) projectNode);
            } else if (projectNode == null) {
                ideContext.setProject(null);
            }

            Node workspaceNode = getNode("workspace", element);
            if (workspaceNode instanceof Workspace) {
                ideContext.setWorkspace((Workspace) workspaceNode);
            }

            ret = ideContext;
        }
        return ret;
    }

    private static Node getNode(String urlProp, StructuredPropertyAccess element) {
        URL url = getURL(urlProp, element);
        Node node = null;
        // Only URLs that exist, or that end in .helpT or .help whether or not they exist, are
        // turned into nodes. A failure in findOrCreate is printed and yields null.
        if (url != null &&
                (URLFileSystem.exists(url) ||
                 URLFileSystem.hasSuffix(url, ".helpT") ||
                 URLFileSystem.hasSuffix(url, ".help"))) {
            try {
                node = NodeFactory.findOrCreate(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return node;
    }

    public static URL getURL(String urlProp, StructuredPropertyAccess element) {
        String urlString = element.getProperty(urlProp, null);
        URL url = null;
        // An absent property and an empty one both give null.
        if (urlString != null && urlString.length() > 0) {
            url = URL2String.toURL(urlString);
        }
        return url;
    }

    /**
     * Persist the document context state information.
     *
     * @param element the parent node to which the context information will be saved.
     */
    static void saveContext(Context context, StructuredPropertyAccess element) {
        // Only parts present in the context are written. A key already in element for a missing
        // part is left unchanged, so loadContext may still read it back.
        Project project = context.getProject();
        if (project != null) {
            URL projectURL = project.getURL();
            String projectString = URL2String.toString(projectURL);
            element.setProperty("project", projectString);
        }

        Workspace workspace = context.getWorkspace();
        if (workspace != null) {
            URL workspaceURL = workspace.getURL();
            String workspaceString = URL2String.toString(workspaceURL);
            element.setProperty("workspace", workspaceString);
        }

        Node node = context.getNode();
        if (node != null) {
            URL nodeURL = node.getURL();
            String nodeString = URL2String.toString(nodeURL);
            element.setProperty("document", nodeString);
        }
    }


    static boolean isOldEditor(Editor editor) {
        Boolean oldEditor =
            (Boolean)editor.getEditorAttribute("old_editor");
        // An absent attribute gives false; a value that is not a Boolean throws
        // ClassCastException.
        return Boolean.TRUE.equals(oldEditor);
    }
    
    public static void updateProject(
        Project project,NbStructuredPropertyAccess element){
        if (element==null){
            return;
        }
        // Only the first "state" child is updated. A null project writes an empty string, which
        // getURL reads back as null, so getProject then returns null.
        Iterator childNodes = element.getChildNodes("state");
        if (childNodes.hasNext()){
            StructuredPropertyAccess child = 
                (StructuredPropertyAccess)childNodes.next();
            String projectString = "";
            if (project!=null){
                URL projectURL = project.getURL();                 
                projectString = URL2String.toString(projectURL);
            }
             child.setProperty("project", projectString);            
        }
    }

    /**
     * Find project for given node with editor associates.
     * @param element
     * @return associated project
     */
    public static Project getProject(NbStructuredPropertyAccess element) {
        
        if (element == null) {
            return null;
        }
        Iterator childNodes = element.getChildNodes("state");
        URL projectUrl = null;
        if (childNodes.hasNext()) {
            StructuredPropertyAccess child =
                (StructuredPropertyAccess)childNodes.next();
            projectUrl = EditorUtil.getURL("project", child);
        }

        Project project = null;
        if (projectUrl != null) {
            // Lookup only, no node is created; a found node that is not a Project gives null.
            Node node = NodeFactory.find(projectUrl);
            // Check wether node is project
            if (node instanceof Project) {
                project = (Project)node;
            }
        }
        return project;
    }

    public static void updateURL(URL newURL,NbStructuredPropertyAccess element){
        if(element==null || newURL==null){
            return;
        }
        // Rewrites "document" in the first "state" child only; nothing happens when there is none.
        Iterator childNodes = element.getChildNodes("state");
        if (childNodes.hasNext()){
            StructuredPropertyAccess child = 
                (StructuredPropertyAccess)childNodes.next();
             String nodeString = URL2String.toString(newURL);
             child.setProperty("document", nodeString);            
        }
    }       
}
