package oracle.dbtools.migration.teradata.parser;

import org.antlr.runtime.Token;
import org.antlr.runtime.TokenRewriteStream;

/**
 * Custom token stream so we check all token on the channel that ignores them.
 *
 */
@SuppressWarnings("unchecked")
public class CommentCaptureTokenStream extends TokenRewriteStream  {
    
    @SuppressWarnings("rawtypes")
	public CommentCaptureTokenStream(TDLexerExt tokenSource) {
        super(tokenSource);
    }

    @Override
    protected int skipOffTokenChannels(int i) {
        // The base call returns the first index at or after i on the parser's channel, so every
        // index from i up to ret is an off-channel token still to be handled.
        int ret = super.skipOffTokenChannels(i);
        Token prev = null;
        Token next = null;
        int prevType = -911;
        int nextType = -911;

        // for every token that was ignored
        if (ret != i) {
            for (int a = i; a < ret; a++) {
                // The null check on the next line comes too late to matter, since getType and
                // getChannel have already been called on t.
                Token t = (Token) tokens.get(a);
                int type = t.getType();
                int channel = t.getChannel();
                if (t != null && channel == Token.HIDDEN_CHANNEL) {
                    String text = (t.getText());
                    // flatten simple sql -- and /* text */ comments that can be placed within SQL or below within groupings (i.e. TD_scripts)
                    if (text != null) {
                        // strip the leading -- and any /* */ markers from the comment text
                        if (type == 928 || type == 929) {
                        	// Trimming first lets a leading "--" be found at index 0 even when the
                        	// comment text starts with whitespace.
                        	text=text.trim();
                        	if(text.indexOf("--")==0) {
                        		text=text.substring(2);
                        	}
                            text = text.replaceAll("/\\*", "");
                            text = text.replaceAll("\\*/", "");
                            t.setText(text);
                            //track the tokens either side of the comment
                            ((CommonTokenWithComment)t).grabMonitoredSourceTokenText(this);
                        }
                    }
                    //track all the comments to avoid needing the prev and next tokens
                    TDTranslationHelper.getInstance().trackCommentToken(a,t);
                }
            }
        }
        return ret;
    }
}
