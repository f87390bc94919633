package oracle.dbtools.migration.teradata.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Subclass to the standard token object so we can collapse comments into
 * the translation from the Walking Engine.
 *
 */
public class CommonTokenWithComment extends CommonToken {
	
	private String _beforeComment;
	private String _afterComment;

	public CommonTokenWithComment(int type) {
		super(type);
	}

	public CommonTokenWithComment(CharStream input, int type, int channel,
			int start, int stop) {
		super(input, type, channel, start, stop);
	}

	public CommonTokenWithComment(int type, String text) {
		super(type, text);
	}

	public CommonTokenWithComment(Token v) {
		super(v);
	}

	/**
	 * Collect the hidden channel comments directly preceding this token.
	 * 
	 * Comments of type 929 are only grabbed if on the same line as the token.
	 */
	public void grabBeforeComment() {
		// The search starts at this token's own stream index and walks backwards through comments
		// tracked by the stream.
		int next = index;
		StringBuilder sb = new StringBuilder("");
		Token t = null;
		int type = -911;
		int lineNoc = -911;
		int channel = -911;
		if (_beforeComment == null) {
			// The loop stops at the first index with no tracked comment, so only an unbroken run
			// of hidden comments just before the token is gathered.
			do {
				next--;
				t = TDTranslationHelper.getInstance().getComment(next);
				if (t != null) {
					lineNoc = t.getLine();
					type = t.getType();
					channel = t.getChannel();
					if (type == 928
							|| (type == 929 && (lineNoc == this.line))) {
						sb.append(t.getText());
						sb.append(' ');
						// remove from hash so that you cannot get it again
						TDTranslationHelper.getInstance().commentGrabbed(next);
					}
				} else {
					channel = -911;
				}
			} while (_beforeComment == null && next > 0&& channel == Token.HIDDEN_CHANNEL);
			// Set to a non-null value, possibly empty, so later calls do not search or consume the
			// comments again.
			_beforeComment = sb.toString();
		}
	}

	/**
	 * Collect the hidden channel comments directly following this token.
	 */
	public void grabAfterComment() {
		int next = index;
		StringBuilder sb = new StringBuilder();
		Token t = null;
		int type = -911;
		int lineNoc = -911;
		int channel = -911;
		if (_afterComment == null) {
			do {
				// This walks forward through the run of tracked comments; a 929 comment is taken
				// here on any line, unlike in grabBeforeComment.
				next++;
				t = TDTranslationHelper.getInstance().getComment(next);
				if (t != null) {
					lineNoc = t.getLine();
					type = t.getType();
					channel = t.getChannel();
					if (type == 928
							|| (type == 929)) {
						sb.append(t.getText());
						sb.append(' ');
						// remove from hash so that you cannot get it again
						TDTranslationHelper.getInstance().commentGrabbed(next);
					}
				} else {
					channel = -911;
				}
			} while (_afterComment == null && next > 0
					 && channel == Token.HIDDEN_CHANNEL);
			_afterComment = sb.toString();
		}
	}

	@Override
	public String toString() {

		// getText is read here, before the grab calls below, so the token text itself is taken as
		// it stands.
		String text = super.getText();
		// if type is a quoted identifier
		if (getType() == 967) {
			// quoted identifiers
			if (text.trim().startsWith("\"") && text.trim().endsWith("\"")) {
			} else {
				// Only a type 967 token that is not already wrapped in double quotes is rewritten
				// into a valid identifier.
				text = TDTranslationHelper.getInstance().createValidIdentifier(
						text, null);
			}
		} 
		
		// append the comment before and/or after if present
		StringBuilder tmp = new StringBuilder();
		// The before comment has to be grabbed ahead of the after comment so that the preceding
		// run is consumed first.
		grabBeforeComment();
		if (_beforeComment != null && _beforeComment.length() > 0) {

			tmp.append("/*");
			tmp.append(_beforeComment);
			tmp.append(' ');
			tmp.append("*/");
			tmp.append(text);
			tmp.append(' ');
		}
		
		grabAfterComment();
		// When a before comment was written, the text has already been appended after it, so it is
		// not added a second time here.
		if (_beforeComment == null || _beforeComment.length() == 0) {
			tmp.append(text);
			tmp.append(' ');			
		}		
		
		if (_afterComment != null && _afterComment.length() > 0) {
			tmp.append("/*");
			tmp.append(_afterComment);
			tmp.append("*/");
		}
		return tmp.toString().trim();
	}
	
	
	/**
	 * Grab some layout text before and after the text this token represents in monitored mode
	 * 
	 * @param tokenRewriteStream
	 */
	public void grabMonitoredSourceTokenText(CommentCaptureTokenStream tokenRewriteStream ) {
		
		Token t = null;
		Token t2 = null;
		int type = -911;
		// The channel value is read but not used below.
		int channel = this.channel;
		type = this.type;
		
		int thisTokenIndex = this.index;
		
		/**
		 * Check to see if at the start of the input by looking at the index
		 * if so the before comment is never set
		 */
		if (tokenRewriteStream != null) {
			if (thisTokenIndex != 0) {
				// At index 0 there is no token before this one, so the before text stays unset.
				t = tokenRewriteStream.get(thisTokenIndex - 1);
				CommonTokenWithComment tcwc = (CommonTokenWithComment)t ;
				if (tcwc.channel != Token.HIDDEN_CHANNEL) {
					// Only a neighbour on a visible channel supplies the surrounding text, so a
					// hidden neighbour leaves the field as it was.
					_beforeComment = tcwc.getText();
				}
			}

			if (type != Token.EOF) {
				/**
				 * If not the last in the list grab the next othwise its EOF
				 */
				if(thisTokenIndex+1 < tokenRewriteStream.getTokens().size()) {
					t2 = tokenRewriteStream.get(thisTokenIndex + 1);
					CommonTokenWithComment tcwc = (CommonTokenWithComment)t2 ;
					if (tcwc.channel != Token.HIDDEN_CHANNEL) {
						_afterComment = tcwc.getText();
					}					
				} else {
					//last one so set to an empty string so is layout maintained when translating
					_afterComment = "";
				}
			}
		}
	}
	

	/**
	 * Build up a string version of the translation, including the text of the
	 * tokens surrounding it One for each token
	 */
	public String getCommentTextWithSourceMarker() {
		StringBuilder sb = new StringBuilder();

		// check the tokens either side can be stripped into the translation
		// always
		if (_beforeComment != null && _beforeComment.trim().length() > 0) {
			sb.append(_beforeComment);
			// only use marker if there is token text
			if (this.text != null && this.text.trim().length() > 0) {
				// The " --- " marker only goes in when the token has visible text; otherwise the
				// surrounding text is joined straight on.
				sb.append(" --- ");
			}
			
			sb.append(this.text);
		} else {
			sb.append(this.text);			
		}
		
		if (_afterComment != null && _afterComment.trim().length() > 0) {
			// only use marker if there is token text
			if (this.text != null && this.text.trim().length() > 0) {
				sb.append(" --- ");
			}
			sb.append(_afterComment);
		}

		if (sb.length() > 0) {
			sb.append('\n');
		}

		return (sb.toString());
	}
	
}
