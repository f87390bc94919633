package oracle.dbtools.migration.teradata.parser;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;

public class TDWalkerTreeAdaptor extends CommonTreeAdaptor {

    TDWalkerTreeAdaptor() {
    }

  	@Override
  	public Object create(Token payload) {
  		// Every node the parser builds becomes a TDWalkerTree, so the casts in this adaptor and in
  		// the walker depend on this method.
  		return new TDWalkerTree(payload);
  	}

  	/**
  	Dup the node.
  	*/
        @Override
  	public Object dupNode(Object t) {
		return (TDWalkerTree) super.dupNode(t);
  	}

  	/**
  	Get the child at index i from tree t.
  	*/
        @Override
  	public Object getChild(Object t, int i) {
		return (TDWalkerTree) super.getChild(t, i);
  	}

  	/**
  	Get the parent for node t.
  	*/
        @Override
  	public Object getParent(Object t) {
		return (TDWalkerTree) super.getParent(t);
  	}

  	/**
  	Create a token that can carry comments.
  	*/
  	@Override
  	public Token createToken(int tokenType, String text) {
		// Tokens created during tree rewrites are comment-carrying too, matching what TDLexerExt
		// produces.
		return (Token) new CommonTokenWithComment(tokenType, text);
  	}

	@Override
	public Token createToken(Token fromToken) {
		return (Token) new CommonTokenWithComment(fromToken);
	}	

    @Override
	public Object create(int tokenType, String text) {
		return (TDWalkerTree) super.create(tokenType, text);
	}


    /**
  	For construction of nil (unitialized) nodes, which may contain children.
  	*/
    @Override
	public Object nil() {
		// Nil nodes go through create(null), so they are TDWalkerTree instances as well.
		return (TDWalkerTree) create(null);
	}

	/**
	Create an error node from start and end tokens.
	*/
        @Override
	public Object errorNode(TokenStream input, Token start, Token stop,
			RecognitionException e) {
		return create(Token.INVALID_TOKEN_TYPE, getText(super.errorNode(input, start, stop, e)));
	}

    /**
    Dup everything from the tree downwards.
    */
    @Override
	public Object dupTree(Object t) {
	  	// The cast assumes the base adaptor built each node through create or dupNode here, so
	  	// every copy is a TDWalkerTree.
	  	return (TDWalkerTree)dupTree (t, null);
	}


	/**
	Dup everything from the tree t downwards.
  	*/
    @Override
	public Object dupTree(Object t, Object parent) {
		return (TDWalkerTree) super.dupTree(t, parent);
	}


	/** Make newRoot the root of oldRoot.
	*/

    @Override
	public Object becomeRoot(Object _newRoot, Object _oldRoot) {
		return (TDWalkerTree) super.becomeRoot(_newRoot, _oldRoot);
	}

    /** Post process the tree built by a rule.
	*/
    @Override
	public Object rulePostProcessing(Object root) {
		return (TDWalkerTree) super.rulePostProcessing(root);
	}

    /** Create a new node from token and make it the root of oldRoot.
*/
    @Override
	public Object becomeRoot(Token newRootSrc, Object oldRoot) {
		return (TDWalkerTree)super.becomeRoot(newRootSrc, oldRoot);
	}

    @Override
	public Object create(int tokenType, Token fromToken) {
		return (TDWalkerTree) super.create(tokenType, fromToken);
	}

    /**
    Create a node from a copy of the token with new type and text.
*/
    @Override
	public Object create(int tokenType, Token fromToken, String text) {
	     	return (TDWalkerTree) super.create(tokenType, fromToken, text);
	}

    /**
    Delete child i of t.
    */

    @Override
	public Object deleteChild(Object t, int i) {
    	return (TDWalkerTree) super.deleteChild(t, i);
    }


}
