package oracle.dbtools.migration.teradata.parser;

import oracle.dbtools.migration.translation.api.IHierarchicalTranslationNameScope;

import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * Subclass CommonTree so we can hold whatever substitution text we like
 * While any tree walking is done (say unaliasing) at the higher levels, below 
 * this point we can hold the new text in this object
 * 
 *
 */
public class TDWalkerTree extends CommonTree {
	//statement scoped object repository when translating each statement
	private IHierarchicalTranslationNameScope _repoObjectScope;
	//replacement text of a node and its children
	private String _tranText;
	//holding of the previous translated text
	private String _prevTranText;
	//flag that can be set down the tree, so walking is not carried out
	private boolean _ignoreWhileLookup;
	
    public TDWalkerTree() {
        super();
    }

    public TDWalkerTree(Token token) {
        super(token);
    }

    /**
     * 
     * Copy the node, sharing the same token.
     * 
     * @param copy
     */
    public TDWalkerTree(TDWalkerTree copy) {
        super(copy);
        // The copy shares the token instead of duplicating it, so changing the token's text or
        // comments shows up in both nodes.
        token = copy.token; // reference copy
        startIndex = copy.startIndex;
        stopIndex = copy.stopIndex;
    }


    @Override
    public Tree dupNode() {
        return new TDWalkerTree(this);
    }

    public String getTranslatedText() {
    	return _tranText;    	
    }
    
    /**
     * Hint that at a lower level ignore while lookup so 
     * move on to the next sibling.
     */    
    public void setIgnoreWhileLookup() {
    	_ignoreWhileLookup = true;
    }
        
    /**
     * Pushup other nodes can look for this hint and ignore this tree or leaf node
     */    
    public boolean isIgnoreWhileLookup() {
    	return _ignoreWhileLookup;
    }
    
    /**
     * Set the translated text, keeping any previous translated text.
     */
    public void setTranslatedText(String t) {
    	// Only the latest earlier text is kept. Setting null afterwards keeps the old previous
    	// value, and null never becomes the previous value.
    	if(_tranText!=null) {
    		_prevTranText=_tranText;
    	}
    	_tranText = t;
    }
    
    
    public boolean hasTranslatedText() {
    	return (_tranText!=null);
    }
    
    /**
     * Reset the flag
     */
    public void resetLookUp() {
    	_ignoreWhileLookup = false;
    }
    
    /**
     * The text that was replaced by the latest translation
     * @return
     */
    public String getUnAliasReplacedText(){
    	return _prevTranText;
    }
    
    public void setRepoObjectScope(IHierarchicalTranslationNameScope r) {
    	_repoObjectScope=r;    	
    }
    
    public IHierarchicalTranslationNameScope getRepoObjectScope() {
    	return _repoObjectScope;    	
    }    

    // The helper reads the children as a plain list of nodes, as ANTLR 3 handed them out before
    // its runtime typed them List<? extends Object>.
    @Override
    public List getChildren() {
    	return super.getChildren();
    }
    
    
    
    /**
     * Overrides normal functionality which uses token text if token.
     */
    @Override
    public String toString() {
        if (this.isNil()) {
            return "nil";
        }
        if (this.getType() == Token.INVALID_TOKEN_TYPE) {
            return "<errornode>";
        }
        // A node with no token gives null here instead of a string.
        if (token == null) {
            return null;
        }
        // Returns the token's own toString, which for CommonTokenWithComment also pulls in
        // surrounding comments and consumes them.
        return token.toString();
    }

	/**
	 * This deep copy carries translated text down to the children, but the root copy starts
	 * without any. Comment and scope fields are not copied.
	 */
	public static  TDWalkerTree copy(TDWalkerTree copy) {
        TDWalkerTree cpy = new TDWalkerTree(copy);
        copyRecursive(cpy, copy);
        return cpy;
    }

    private static void copyRecursive(TDWalkerTree cpy, TDWalkerTree copy) {
        if (copy.getChildren() != null) {
            for (Object obj : copy.getChildren()) {
                TDWalkerTree objCpy = new TDWalkerTree((TDWalkerTree) obj);
                // make sure the new cloned object keeps the translated text
                objCpy.setTranslatedText(  ((TDWalkerTree)obj).getTranslatedText()  );
                // The parent is set explicitly before addChild, which keeps the copied subtree
                // linked to its new parent.
                objCpy.setParent(cpy);
                cpy.addChild(objCpy);
                copyRecursive(objCpy, (TDWalkerTree) obj);
            }
        }
    }
}
