package oracle.dbtools.raptor.console.impl;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.regex.Pattern;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.console.HighlighterService;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;

import org.jline.reader.Highlighter;
import org.jline.reader.LineReader;
import org.jline.reader.impl.ReaderUtils;
import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.jline.utils.WCWidth;

public class SqlclHighlighter implements Highlighter, HighlighterService {
	public static final String SYNTAX_HIGHLIGHTING_ENABLED = "syntax-highlighting-enabled";
	public static final String FOREGROUND_COLOR = "hightlight-foreground-color-";
	public static final String BACKGROUND_COLOR = "hightlight-background-color-";
	public static final String BOLD = "hightlight-bold-";
	public static final String UNDERLINE = "hightlight-underline-";
	public static final String INVERSE = "hightlight-inverse-";
	
	private LineReader reader;
	private Pattern errorPattern;
    private int errorIndex = -1;

	
	/**
	 * Setting the reader also resets every style stored in its variables to the defaults.
	 */
	public SqlclHighlighter reader(LineReader reader) {
		this.reader = reader;
		reset();
		return this;
	}

	@Override
	public void setErrorPattern(Pattern errorPattern) {
		this.errorPattern = errorPattern;
	}

	@Override
	public void setErrorIndex(int errorIndex) {
		this.errorIndex = errorIndex;
	}
	
	/**
	 * Highlights the syntax of the contents of the console following changes to
	 * the screen.
	 */	
	@Override
	public AttributedString highlight(LineReader reader, String buffer) {
		AttributedString attribString;
		if(isEnabled()) {
			try {
				attribString = highlightSyntax(buffer);
			}
			catch(Throwable e) {
				attribString = new AttributedString(buffer);
			}
		}
		else {
			attribString = new AttributedString(buffer);
		}
		
		String search = reader.getSearchTerm();
        if ((search != null && search.length() > 0) || reader.getRegionActive() != LineReader.RegionType.NONE) {
            attribString = overlayHighlightSearchOrActiveRegion(buffer, attribString);
        }

		return attribString;		
	}

	/**
	 * Styles the text provided based on the specified InputType
	 * @param type
	 * @param text
	 * @return The styled text.
	 */
	public String styleText(InputType type, String text) {
		AttributedStyle style = getStyleFor(type);
		AttributedStringBuilder sb = new AttributedStringBuilder();
		return sb.append(text, style).toAnsi();
	}
	
	/**
	 * Syntax highlights the text provided.
	 * @param text
	 * @return The syntax highlighted text.
	 */
	@Override
	public String highlightText(String text) {
		AttributedString attribString;
		if(isEnabled()) {
			attribString = highlightSyntax(text);
		}
		else {
			attribString = new AttributedString(text);
		}
		return attribString.toAnsi();
	}
	
	/**
	 * Indicates whether the syntax highlighting is on
	 * @return
	 */
	@Override
	public boolean isEnabled() {
	    return ReaderUtils.getBoolean(reader, SYNTAX_HIGHLIGHTING_ENABLED, false);
	}
	
	/**
	 * Turns syntax highlighting on or off
	 * @param newValue
	 */
	@Override
	public void setEnabled(boolean newValue) {
		reader.setVariable(SYNTAX_HIGHLIGHTING_ENABLED, newValue);		
	}
	
	/**
	 * Returns the foreground terminal color for the specified input type
	 * @param type
	 * @return
	 */
	@Override
	public TerminalColor getForegroundColor(InputType type) {
		return getTerminalColor(FOREGROUND_COLOR, type);
	}
	
	/**
	 * Returns the background terminal color for the specified input type
	 * @param type
	 * @return
	 */
	@Override
	public TerminalColor getBackgroundColor(InputType type) {
		return getTerminalColor(BACKGROUND_COLOR, type);
	}

	/**
	 * Determines whether text with the specified input type will be rendered bold
	 * @param type
	 * @return
	 */
	@Override
	public boolean isBold(InputType type) {
		Boolean flag = getFlag(BOLD, type);
		return flag != null ? flag : false;
	}
	
	/**
	 * Determines whether text with the specified input type will be underlined
	 * @param type
	 * @return
	 */
	@Override
	public boolean isUnderline(InputType type) {
		Boolean flag = getFlag(UNDERLINE, type);
		return flag != null ? flag : false;
	}
	
	/**
	 * Determines whether text with the specified input type will be rendered inverted (foreground and background colors swapped)
	 * @param type
	 * @return
	 */
	@Override
	public boolean isInverse(InputType type) {
		Boolean flag = getFlag(INVERSE, type);
		return flag != null ? flag : false;
	}

	/**
	 * Sets the foreground terminal color for the specified input type
	 * @param type
	 * @param color
	 */
	@Override
	public void setForegroundColor(InputType type, TerminalColor color) {
		setTerminalColor(FOREGROUND_COLOR, type, color);		
	}
	
	/**
	 * Sets the background terminal color for the specified input type
	 * @param type
	 * @param color
	 */
	@Override
	public void setBackgroundColor(InputType type, TerminalColor color) {
		setTerminalColor(BACKGROUND_COLOR, type, color);		
	}

	/**
	 * Sets whether the text with the specifed input type will be rendered bold
	 * @param type
	 * @param bold
	 */
	@Override
	public void setBold(InputType type, boolean bold) {
		setFlag(BOLD, type, bold);		
	}
	
	/**
	 * Sets whether the text with the specifed input type will be underlined
	 * @param type
	 * @param underline
	 */
	@Override
	public void setUnderline(InputType type, boolean underline) {
		setFlag(UNDERLINE, type, underline);		
	}

	/**
	 * Sets whether the text with the specifed input type will be rendered inverted (foreground and background colors swapped)
	 * @param type
	 * @param inverse
	 */
	@Override
	public void setInverse(InputType type, boolean inverse) {
		setFlag(INVERSE, type, inverse);		
	}
	
	/**
	 * Resets the foreground terminal color for the specified input type to its default
	 */
	@Override
	public void resetForegroundColor(InputType type) {
		// KEYWORD defaults to cyan and ERROR to red; every other type loses its own setting and so
		// inherits DEFAULT's color.
		switch(type) {
		case KEYWORD:
			setForegroundColor(InputType.KEYWORD, TerminalColor.CYAN);
			break;
		case ERROR:
			setForegroundColor(InputType.ERROR, TerminalColor.RED);
			break;
		default:
			clearVariable(FOREGROUND_COLOR, type);
			break;
		}		
	}
	
	/**
	 * Resets the background terminal color for the specified input type to its default
	 */
	@Override
	public void resetBackgroundColor(InputType type) {
		clearVariable(BACKGROUND_COLOR, type);		
	}

	/**
	 * Resets the bold flag for the specified input type to its default
	 * @param type
	 */
	@Override
	public void resetBold(InputType type) {
		clearVariable(BOLD, type);		
	}
	
	/**
	 * Resets the underline flag for the specified input type to its default
	 * @param type
	 */
	@Override
	public void resetUnderline(InputType type) {
		// ERROR is underlined by default; other types go back to inheriting from DEFAULT.
		switch(type) {
		case ERROR:
			setUnderline(InputType.ERROR, true);
			break;
		default:
			clearVariable(UNDERLINE, type);
			break;
		}
	}
	
	/**
	 * Resets the inverse flag for the specified input type to its default
	 * @param type
	 */
	@Override
	public void resetInverse(InputType type) {
		clearVariable(INVERSE, type);		
	}

	/**
	 * Resets all style properties for the specified input type to their defaults
	 * @param type
	 */
	@Override
	public void reset(InputType type) {
		resetForegroundColor(type);
		resetBackgroundColor(type);
		resetBold(type);
		resetUnderline(type);
		resetInverse(type);
	}

	/**
	 * Resets all style properties for all the input types to their defaults
	 */
	@Override
	public void reset() {
		reset(InputType.DEFAULT);
		reset(InputType.COMMENT);
		reset(InputType.STRING);
		reset(InputType.NUMBER);
		reset(InputType.PUNCTUATION);
		reset(InputType.KEYWORD);
		reset(InputType.IDENTIFIER);
		reset(InputType.ERROR);
	}

	/**
	 * Returns a syntax-highlighted version of the text provided from the current buffer.
	 * @param buffer
	 * @return
	 */
	private AttributedString highlightSyntax(String buffer) {
		AttributedStringBuilder sb = new AttributedStringBuilder();
		SqlEarley earley = SqlEarley.getInstance();
		Set<String> symbols = earley.symbolIndexes.keySet();
		ISQLCommand cmd = ParseUtil.parseLast(buffer);
		SQLCommand.StmtType stmtType =  cmd != null ? cmd.getStmtType() : SQLCommand.StmtType.G_C_UNKNOWN; 
		List<LexerToken> tokens = ParseUtil.tokenize(buffer);
		SyntaxError error = null;
		boolean isCreate = false;
		// The full Earley parse runs only on buffers under 4000 characters that end in a newline,
		// space, '/' or ';', so a long buffer or a partly typed word is tokenized and colored but
		// never checked for syntax errors.
		if(buffer.length() < 4000 && (buffer.endsWith("\n") || buffer.endsWith(" ") || buffer.endsWith("/") || buffer.endsWith(";"))) {
			List<LexerToken> src = Lexer.parse(buffer);
			if(2 < src.size()) {
				String s0 = src.get(0).content.toLowerCase();
				if("create".equals(s0)) {
					isCreate = true;
				}
				//only parse certain statements
				if("select".equals(s0) || "with".equals(s0) || "insert".equals(s0) || "delete".equals(s0) || "update".equals(s0) || "merge".equals(s0) 
					|| "create".equals(s0) || "alter".equals(s0) || "drop".equals(s0)  || "grant".equals(s0)  || "declare".equals(s0)  || "begin".equals(s0))  {
					Matrix matrix = new Matrix(earley);
					earley.parse(src, matrix);
					error = SyntaxError.checkSyntax(buffer, new String[] {"sql_statements" }, src, earley, matrix);					
				}
			}
		}
		
		int numTokens = tokens.size();
		for(int t = 0; t < numTokens; t++) {
			LexerToken token = tokens.get(t);
						
			// Any token reading "wrapped" in any letter case abandons all highlighting and returns
			// the buffer unstyled, even tokens already appended.
			if("wrapped".equalsIgnoreCase(token.content)) {
				return new AttributedString(buffer);
			}
	
			InputType type = null;
			AttributedStyle style;
			if(!isFilePathComponent(tokens, t)) {
				type = getInputType(symbols, stmtType, token);
				//mark the first non-whitespace token at or after the syntax error position
				if(error != null && error.end <= token.begin && token.type != Token.WS) {
					type = InputType.ERROR;
					error = null;
				}
				
				style = getStyleFor(type);				
			}
			else {
				style = AttributedStyle.DEFAULT;
			}
			if(type == InputType.COMPOSITE) {
				StringTokenizer st = new StringTokenizer(token.content, " ", true);
				int pos = -1;				
				while(st.hasMoreElements()) {
					//the command itself and its '-' options are keyword highlighted
					pos++;
					// With returnDelims true, each single space comes back as its own token, so
					// pos counts space tokens too; only the very first piece (pos 0) is the
					// command name, and spacing is kept exactly as typed.
					String t1 = st.nextToken();
					if(pos == 0) {
						sb.append(t1, getStyleFor(InputType.KEYWORD));
					}
					else if(t1.startsWith("-")) {
						sb.append(t1, getStyleFor(InputType.KEYWORD));
					}
					else {
						sb.append(t1, AttributedStyle.DEFAULT);
					}
				}
			}
			else {
				sb.append(token.content, style);
			}
		}
		
		return sb.toAttributedString();
	}
	
	private AttributedString overlayHighlightSearchOrActiveRegion(String buffer, AttributedString baseAttribString) {
		AttributedStringBuilder sb = new AttributedStringBuilder();
        int underlineStart = -1;
        int underlineEnd = -1;
        int negativeStart = -1;
        int negativeEnd = -1;
        String search = reader.getSearchTerm();
        if (search != null && search.length() > 0) {
            underlineStart = buffer.indexOf(search);
            if (underlineStart >= 0) {
                // Only the first occurrence of the search term is underlined; underlineEnd is
                // inclusive, for example term "ab" found at 5 gives 5..6.
                underlineEnd = underlineStart + search.length() -1;
            }
        }
        if (reader.getRegionActive() != LineReader.RegionType.NONE) {
            negativeStart = reader.getRegionMark();
            negativeEnd = reader.getBuffer().cursor();
            // The mark may sit before or after the cursor; swapping makes start <= end so the
            // on/off checks in the loop below fire in order.
            if (negativeStart > negativeEnd) {
                int x = negativeEnd;
                negativeEnd = negativeStart;
                negativeStart = x;
            }
            // In LINE mode the range is widened to whole lines: start moves back to just after the
            // previous '\n', end moves forward to just before the next one or to the last
            // character.
            if (reader.getRegionActive() == LineReader.RegionType.LINE) {
                while (negativeStart > 0 && reader.getBuffer().atChar(negativeStart - 1) != '\n') {
                    negativeStart--;
                }
                while (negativeEnd < reader.getBuffer().length() - 1 && reader.getBuffer().atChar(negativeEnd + 1) != '\n') {
                    negativeEnd++;
                }
            }
        }
        AttributedStyle overlayStyle = new AttributedStyle();
        for (int i = 0; i < buffer.length(); i++) {
            if (i == underlineStart) {
                overlayStyle = overlayStyle.underline();
            }
            if (i == negativeStart) {
                overlayStyle = overlayStyle.inverse();
            }
            // errorIndex turns inverse on and off at the same position, so it inverts exactly one
            // character; -1 matches no position.
            if (i == errorIndex) {
                overlayStyle = overlayStyle.inverse();
            }
            AttributedStyle baseStyle = baseAttribString.styleAt(i);
            // Bits are ORed, so the overlay can add underline or inverse on top of the syntax
            // style but never turns off an attribute the base style set.
            AttributedStyle style = new AttributedStyle(baseStyle.getStyle()|overlayStyle.getStyle(), baseStyle.getMask() | overlayStyle.getMask());
            sb.style(style);
            char c = buffer.charAt(i);
            if ( c != '\t' && c != '\n') {
                // A control character is drawn as two cells, for example 0x03 as '^' then 'C' (3 +
                // 64 = 67), wrapped in inverse so it stands out from typed text.
                if (c < 32) {   // replace control chars except tab and \n with reverse ^C
                    sb.style((Function<AttributedStyle, AttributedStyle>) AttributedStyle::inverseNeg).append('^').append((char) (c + 64)).style((Function<AttributedStyle, AttributedStyle>) AttributedStyle::inverseNeg);
                } else {
                    //only print non-zero width chars, i.e. ignore accents, etc modifying characters
                    //Note: this presumes all text following will be wrapped in a style call
                    int w = WCWidth.wcwidth(c);
                    // Characters with width 0 or -1 are dropped, so the result can be shorter than
                    // buffer; styles are set per character above, so later positions still get
                    // their own style.
                    if(w > 0) {
                        sb.append(c);    
                    }
                }
            } else {
                sb.append(c);
            }
            if (i == underlineEnd) {
                overlayStyle = overlayStyle.underlineOff();
            }
            if (i == negativeEnd) {
                overlayStyle = overlayStyle.inverseOff();
            }
            if (i == errorIndex) {
                overlayStyle = overlayStyle.inverseOff();
            }
        }
        if (errorPattern != null) {
            // Applied after the per-character pass, so every match of errorPattern is inverted
            // regardless of search or region styling.
            sb.styleMatches(errorPattern, AttributedStyle.INVERSE);
        }		
		
        return sb.toAttributedString();
	}

	//Determines the highlight InputType for a token
	private InputType getInputType(Set<String> symbols, SQLCommand.StmtType stmtType, LexerToken token) {
		InputType highlightType;
		switch(token.type) {
			case COMMENT:
			case LINE_COMMENT:
				highlightType = InputType.COMMENT;
				break;
			case QUOTED_STRING:
				highlightType = InputType.STRING;
				break;
			case DQUOTED_STRING:
				highlightType = InputType.IDENTIFIER;
				break;
			case BQUOTED_STRING:
				highlightType = InputType.STRING;
				break;
			case DIGITS:
                highlightType = InputType.NUMBER;
				break;
			case OPERATION:
				highlightType = InputType.PUNCTUATION;
				break;
			case IDENTIFIER:
				highlightType = getKeywordOrIdentifier(symbols, stmtType, token.content);
				break;
			case UNKNOWN:
			case INCOMPLETE:
				highlightType = InputType.ERROR;
				break;
			case DBTOOLS_COMMAND:
				highlightType = InputType.COMPOSITE;
				break;
			default:
				highlightType = InputType.DEFAULT;
				break;
		}
		return highlightType;
	}
	
	//Determines whether the token contents is a keyword or identifier
	private InputType getKeywordOrIdentifier(Set<String> symbols, SQLCommand.StmtType stmtType, String content) {
		InputType type = InputType.IDENTIFIER;
		
		// Keywords are colored only for SQL, PL/SQL, SQL*Plus and user-defined commands; in any
		// other statement type every identifier stays IDENTIFIER.
		switch(stmtType) {
		case G_C_SQL:
		case G_C_PLSQL:
		case G_C_SQLPLUS:
		case G_C_USERDEFINED:
			if(isSymbol(symbols, content)) {
				type = InputType.KEYWORD;
			}
			break;
		default:
			break;
		}

		return type;
	}
	
	//Determines whether the content provided is a key symbol
	private boolean isSymbol(Set<String> symbols, String content) {
		// Single-character content is never a keyword; grammar symbols are stored as upper case
		// inside single quotes, so content is upper-cased and quoted before the lookup.
		return content.length() > 1 && symbols.contains("'" + content.toUpperCase() + "'");
	}	
	
	//Determines whether the token is part of a file path component
	private boolean isFilePathComponent(List<LexerToken> tokens, int t) {
		boolean result = false;
		
		if(t > 0) {
			String leftToken = tokens.get(t - 1).content;
			result = File.separator.equals(leftToken) || ":".equals(leftToken);
		}
		
		if(!result) {
			if(t < tokens.size() - 1) {
				String rightToken = tokens.get(t + 1).content;
				result = File.separator.equals(rightToken) || ":".equals(rightToken);
			}
		}
		
		return result;
	}

	/**
	 * A type with no stored color falls back to DEFAULT's setting; null means neither is set, and
	 * the recursion stops at DEFAULT.
	 */
	private TerminalColor getTerminalColor(String keyPrefix, InputType type) {
		Object colorRep = reader.getVariable(keyPrefix + type.toString());
		if(colorRep != null && colorRep instanceof TerminalColor) {
			return (TerminalColor)colorRep;
		}
		else if(type != InputType.DEFAULT) {
			return getTerminalColor(keyPrefix, InputType.DEFAULT);
		}
		return null;
	}

	/**
	 * Same fallback as getTerminalColor: unset flags inherit from DEFAULT, and null means leave
	 * the attribute as it is.
	 */
	private Boolean getFlag(String keyPrefix, InputType type) {
		Object flagRep = reader.getVariable(keyPrefix + type.toString());
		if(flagRep != null && flagRep instanceof Boolean) {
			return (Boolean)flagRep;
		}
		else if(type != InputType.DEFAULT) {
			return getFlag(keyPrefix, InputType.DEFAULT);
		}
		return null;
	}
	
	private void clearVariable(String keyPrefix, InputType type) {
		reader.getVariables().remove(keyPrefix + type.toString());
	}
	
	private void setTerminalColor(String keyPrefix, InputType type, TerminalColor color) {
		// A null color is rejected here; clearing a color goes through resetForegroundColor or
		// resetBackgroundColor.
		if(color == null) {
			throw new NullPointerException();
		}
		reader.setVariable(keyPrefix + type.toString(), color);
	}
	
	private void setFlag(String keyPrefix, InputType type, boolean flag) {
		reader.setVariable(keyPrefix + type.toString(), flag);
	}
	
	//Determines the complete AttributedStyle for the input type specified
	private AttributedStyle getStyleFor(InputType type) {
		AttributedStyle style = AttributedStyle.DEFAULT;

		//Foreground color
		TerminalColor foregroundColor = getTerminalColor(FOREGROUND_COLOR, type);
		if(foregroundColor != null) {
			style = style.foreground(getColorCode(foregroundColor));
		}
		//Background color
		TerminalColor backgroundColor = getTerminalColor(BACKGROUND_COLOR, type);
		if(backgroundColor != null) {
			style = style.background(getColorCode(backgroundColor));
		}
		
		//Bold
		Boolean bold = getFlag(BOLD, type);
		if(bold != null) {
			if(bold) {
				style = style.bold();
			}
			else {
				style = style.boldOff();
			}
		}
		
		//Underline
		Boolean underline = getFlag(UNDERLINE, type);
		if(underline != null) {
			if(underline) {
				style = style.underline();
			}
			else {
				style = style.underlineOff();
			}
		}
		
		//Inverse
		Boolean inverse = getFlag(INVERSE, type);
		if(inverse != null) {
			if(inverse) {
				style = style.inverse();
			}
			else {
				style = style.inverseOff();
			}
		}
		
		return style;
	}
	
	private int getColorCode(TerminalColor color) {
		int colorCode;
		switch(color) {
		case RED:
			colorCode = AttributedStyle.RED;
			break;
		case BLUE:
			colorCode = AttributedStyle.BLUE;
			break;
		case BLACK:
			colorCode = AttributedStyle.BLACK;
			break;
		case CYAN:
			colorCode = AttributedStyle.CYAN;
			break;
		case GREEN:
			colorCode = AttributedStyle.GREEN;
			break;
		case MAGENTA:
			colorCode = AttributedStyle.MAGENTA;
			break;
		case WHITE:
			colorCode = AttributedStyle.WHITE;
			break;
		case YELLOW:
			colorCode = AttributedStyle.YELLOW;
			break;
		default:
			// Any color not listed maps to black.
			colorCode = AttributedStyle.BLACK;
			break;
		}
		return colorCode;
	}
}
