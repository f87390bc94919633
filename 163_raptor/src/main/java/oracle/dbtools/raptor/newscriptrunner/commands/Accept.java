/*
 * Handles the SQL*Plus style ACCEPT command: it parses the variable name and the HIDE, NOPROMPT,
 * PROMPT, DEFAULT, FORMAT and data type options from the command text, asks the user for a value
 * in a Swing dialog, and stores the value in the script context's map under the upper-cased
 * variable name. handleEvent saves the connection and context in fields that runAccept,
 * acceptValidate and write then read. Typed input is checked by converting it in the database with
 * a TO_ function, while alphanumeric input is checked locally against an A<n> length mask. A
 * rejected value is asked for again with an error line above the prompt, and cancelling the dialog
 * commits and ends the script.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.javatools.util.ClosureException;
import oracle.javatools.util.SwingClosure;

public class Accept extends CommandListener {

	/**
	 * Context and connection of the command being run. They are overwritten on each handleEvent
	 * and read by the private methods instead of being passed to them.
	 */
	private ScriptRunnerContext m_ctx = null;
	private Connection m_conn = null;
	
	/* (non-Javadoc)
	 * @see ISQLCommandListener#handleEvent()
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, final ISQLCommand command) {
		// The fields must be set before runAccept reads them. The method reports true whatever the
		// outcome, because errors are written to the output instead.
		m_ctx = ctx;
		m_conn = conn;
		runAccept(command);
		return true;
	}

	/* (non-Javadoc)
	 * @see ISQLCommandListener#beginEvent()
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, final ISQLCommand command) {
	}

	/* (non-Javadoc)
	 * @see ISQLCommandListener#endEvent()
	 */
	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, final ISQLCommand command) {
	}
	
	
    /**
     * Parses and runs one ACCEPT command. Options are removed in a fixed order: HIDE, then
     * NOPROMPT, then PROMPT with its text, then DEFAULT, then FORMAT. Whatever is left is taken as
     * the data type. Each step works on sParam and its upper-case copy aArgsChkUC, which are
     * trimmed the same way so that an index found in one can be used in the other. Any parse error
     * writes a message and leaves the variable unset.
     */
    private void runAccept(ISQLCommand command) {
		
    	String promptString = "";
        String defString = "";
        boolean isHide = false;
        String formatTypeName = null;
        String formatMaskName = null;
               
        // a command continued with a trailing dash, e.g.
        //
        // accept ap -
        // noprompt
        //
        // arrives as a single long line after the accept token,
        // with the dash and newline in the middle
        
        command.setSql(SQLPLUS.removeDashNewline(command.getSql()));
        
    	// aArgs[0] is the command's first word and aArgs[1] the rest, so "accept ap number" gives
    	// ["accept", "ap number"].
    	String aArgs[] = nextWordAndRest(command.getSql());

    	if (aArgs[1].trim().equals("")) {
            write(ScriptRunnerDbArb.format("LINE_COMMAND_ERR", 
            		new Integer (command.getStartLine() + 1), command.getSQLOrig(),
            		ScriptRunnerDbArb.getString("ACCEPT_STATEMENT_MUST_SPECIFY")), m_ctx);
            return;
    	}
    	String sVarName = aArgs[1];
        String sParam = "";
    	String aArgsChk[] = nextWordAndRest(sVarName);
    	String aArgsChkUC = null;
    	// The variable name is the first word and is stored upper-cased, so ap and AP name the
    	// same variable.
    	sVarName = aArgsChk[0].toUpperCase();
    	sParam = aArgsChk[1].trim();
    	aArgsChkUC = sParam.toUpperCase();
    	
    	// A trailing HIDE is taken off, also when it is the only option. The same holds for the
    	// NOPROMPT forms below.
    	if (aArgsChkUC.endsWith("HIDE") && aArgsChkUC.length() >= 4) {
    			sParam = sParam.substring(0, sParam.length() - 4).trim();
    			aArgsChkUC = aArgsChkUC.substring(0, aArgsChkUC.length() - 4).trim();
    			isHide = true;
    			
    	}
    	// strip a trailing NOPROMPT keyword or one of its abbreviations down to NOPR
    	String[] noPromptOptions = {"NOPROMPT","NOPROMP","NOPROM","NOPRO","NOPR"};
    	// Only the first matching form is removed, because of the break. The keyword is otherwise
    	// ignored: the dialog below is shown either way.
    	for (String option: noPromptOptions) {
    		if (aArgsChkUC.endsWith(option) && aArgsChkUC.length() >= option.length()) {
    			aArgsChkUC = aArgsChkUC.substring(0, aArgsChkUC.length() - option.length()).trim();
    			sParam = sParam.substring(0, sParam.length() - option.length()).trim();
    			break;
    		}
    	}
    	int indexOfPrompt = aArgsChkUC.indexOf("PROMPT");
    	int indexOfDefault = -1;
    	boolean terminate = false;
    	if (indexOfPrompt !=  -1) {
    		// sPromptStr[0] is the PROMPT word and sPromptStr[1] is everything after it, including
    		// any DEFAULT clause, which is cut off below.
    		String[] sPromptStr =  nextWordAndRest(sParam.substring(indexOfPrompt));
    		if (sPromptStr[1] == "") {
    			write(ScriptRunnerDbArb.format("LINE_COMMAND_ERR", 
                		new Integer (command.getStartLine() + 1), command.getSQLOrig(),
                		ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND")), m_ctx);
    			terminate = true;
    		} else {
    			promptString = sPromptStr[1].trim();
        		// DEF to DEFAULT are looked up as whole words, so a word of the prompt text that
        		// only contains "DEF" does not cut the prompt.
        		indexOfDefault = indexOfWord(promptString.toUpperCase(), "DEF");
        			if (indexOfDefault < 0) {
        				indexOfDefault = indexOfWord(promptString.toUpperCase(), "DEFA");
        			}	
        			if (indexOfDefault < 0) {
        				indexOfDefault = indexOfWord(promptString.toUpperCase(), "DEFAU");
        			}	
        			if (indexOfDefault < 0) {
        				indexOfDefault = indexOfWord(promptString.toUpperCase(), "DEFAUL");
        			}	
        			if (indexOfDefault < 0) {
        				indexOfDefault = indexOfWord(promptString.toUpperCase(), "DEFAULT");
        			}	
        		if (indexOfDefault != -1) {
        			// Example: PROMPT 'Enter id' DEFAULT 5 leaves 'Enter id' and a trailing space
        			// here. Removing the quotes then gives Enter id with that space as the dialog
        			// text.
        			promptString = promptString.substring(0, indexOfDefault);
        		}
        		promptString = promptString.replaceAll("['\"]", "");
    		}
        	// When PROMPT comes after other options, the options are cut to what precedes it, so
        	// the DEFAULT, FORMAT and type steps below see only that part. When PROMPT comes
        	// first, only the keyword is removed and the prompt text stays in the options, where a
        	// DEFAULT after it is still found.
        	if (indexOfPrompt > 0) {
        		aArgsChkUC = aArgsChkUC.substring(0, indexOfPrompt).trim();
        		sParam = sParam.substring(0, indexOfPrompt).trim();
        	} else {
        		aArgsChkUC = aArgsChkUC.replaceAll("(?i:prompt)", "").trim();
        		sParam = sParam.replaceAll("(?i:prompt)", "").trim();
        	}
    	}
    	 
    	int indexOfDefaultStr = -1;
    	if (!terminate)	{
	  	   	// Only the full word DEFAULT is looked for here, unlike the prompt cut above. The
	  	   	// value is everything after it with every quote character removed, and the options are
	  	   	// cut to what precedes it.
	  	   	indexOfDefaultStr =  aArgsChkUC.indexOf("DEFAULT");
	   		if (indexOfDefaultStr != -1) {
	   			String[] sDefault =  nextWordAndRest(sParam.substring(indexOfDefaultStr));
	   			sParam = sParam.substring(0, indexOfDefaultStr).trim();
	   			if (sDefault[1].equals("")) {
	    			write(ScriptRunnerDbArb.format("LINE_COMMAND_ERR", 
	                		new Integer (command.getStartLine() + 1), command.getSQLOrig(),
	                		ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND")), m_ctx);
	    			terminate = true;
	    		} else {
	    			defString = sDefault[1].trim();
		    		defString = defString.replaceAll("['\"]", "");
	    		}
	   		}
    	}
    	
    	int indexOfFormat = -1;
    	if (!terminate)	{
	  	   	// FORMAT is searched in a fresh upper-case copy because sParam has just been shortened
	  	   	// while aArgsChkUC has not.
	  	   	indexOfFormat =  sParam.toUpperCase().indexOf("FORMAT");
	   		if (indexOfFormat != -1) {
	   			String[] sDefault =  nextWordAndRest(sParam.substring(indexOfFormat));
	   			sParam = sParam.substring(0, indexOfFormat).trim();
	   			if (sDefault[1].equals("")) {
	    			write(ScriptRunnerDbArb.format("LINE_COMMAND_ERR", 
	                		new Integer (command.getStartLine() + 1), command.getSQLOrig(),
	                		ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND")), m_ctx);
	    			terminate = true;
	    		} else {
	    			formatMaskName = sDefault[1].trim();
	    			// One pair of matching surrounding quotes is removed. The length check keeps a
	    			// lone quote character from counting as both ends.
	    			if (formatMaskName.startsWith("\"") && formatMaskName.endsWith("\"") && formatMaskName.length() > 1)  {
	    				formatMaskName = formatMaskName.substring(1, formatMaskName.length()-1);
	    			} else if (formatMaskName.startsWith("'") && formatMaskName.endsWith("'") && formatMaskName.length() > 1) {
	    				formatMaskName = formatMaskName.substring(1, formatMaskName.length()-1);
	    			}
	    		}
	   		}
    	}
    	
    	if (!terminate) {
    		sParam = sParam.trim();
    		String sParamUC = sParam.toUpperCase();
    		// What is left of the options is the type. NUM to NUMBER map to NUMBER, and DATE and
    		// the two binary types are kept as given. Anything else, an empty rest included,
    		// leaves formatTypeName null, which acceptValidate treats as alphanumeric. Example: "x
    		// number format 999 default 0" yields type NUMBER, mask 999 and default 0.
    		if (sParamUC.equals("NUM") ||
    				sParamUC.equals("NUMB") ||
    				sParamUC.equals("NUMBE") ||
    				sParamUC.equals("NUMBER"))	{
    			formatTypeName = "NUMBER";
    		} else if (sParamUC.equals("DATE") || sParamUC.equals("BINARY_FLOAT") || sParamUC.equals("BINARY_DOUBLE")) {
    			formatTypeName = sParamUC;
    		}
     	} 
     	 
    	 if (!terminate) {
    		 boolean try_again = true;
    		 boolean gotValidInput = false;
             String errorMessage = null;
             String inputVal = null;
             
             // try_again stays true, so the loop ends only through the break once a value has
             // passed validation, or through a return on cancel or on a bad format model.
             while (try_again) {
            	 
            	 if (gotValidInput) break;
            	 // After a rejected value, the error message is shown above the prompt text in the
            	 // same dialog.
            	 String l_prompt = (errorMessage != null ? errorMessage + "\n" + promptString : promptString );
            	 
            	 // a null value means the prompt dialog was cancelled
            	 inputVal = getPromptedField(l_prompt, isHide);
    			 if (inputVal == null) {
    				 try {
    		   	         // Cancelling commits on the connection given to handleEvent, writes the
    		   	         // outcome and marks the context as exited, so the variable is not set.
    		   	         m_conn.commit();
    		             write("Commit", m_ctx);
    		         }
    		         catch (SQLException e) {
    		             write(ScriptRunnerDbArb.format("ERROR_ON", "Commit"), m_ctx);
    		         }
    				 
    				  m_ctx.setExited(true);
    				  //we are done
    				 
    				 return;
    			 }
    			 else if (inputVal != null)
    			 {
    				 if (inputVal.equals("")) {
    					 // An empty answer takes the DEFAULT value, which is itself empty when no
    					 // DEFAULT was given.
    					 inputVal = defString;
    					 
    				 }
    			 }
    			 
   			 
    			 // A one-element array lets acceptValidate report a bad format model separately
    			 // from its boolean verdict on the input.
    			 Boolean[] isInvalidModel = new Boolean[1];
    			 isInvalidModel[0] = Boolean.FALSE;
    			 
        		 gotValidInput = acceptValidate(inputVal, formatTypeName, formatMaskName, isInvalidModel); 
        		 // A bad model, or a check that could not run, ends the command with an error
        		 // instead of asking again.
        		 if (!(isInvalidModel[0].equals(Boolean.FALSE))) {
        			 write(ScriptRunnerDbArb.format("LINE_COMMAND_ERR", 
        		                		new Integer (command.getStartLine() + 1), command.getSQLOrig(),
        		                		ScriptRunnerDbArb.getString("ACCEPT_STATEMENT_MUST_SPECIFY")), m_ctx);
        			 return;
        		 } else if (!gotValidInput) {
        			String s = "";
        			if (isHide) {
        				// A hidden value is never echoed; a fixed row of asterisks takes its place
        				// in the message.
        				s = "*********";
        			} else {
        				s = inputVal;
        			}
    				errorMessage = ScriptRunnerDbArb.format("INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL", s, formatMaskName);
        			write(ScriptRunnerDbArb.format("INVALID_INPUT_FOR_FORMAT_REENTER_OR_CANCEL", s, formatMaskName), m_ctx);
    				try {
						// write does not flush, so the stream is flushed here to show the message
						// before the next dialog opens.
						m_ctx.getOutputStream().flush();
					} catch (IOException e) {
						Logger.getLogger(getClass().getName()).
							 log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
            	} 
             } // end while try_again
    		 // The text is stored as entered and validated, not in the database's converted form.
    		 m_ctx.getMap().put(sVarName, inputVal);
             return;
         
    	} // end if (!terminate)
    	
        return;
    } // end runAccept
    
    /**
     * Returns true when inputVal fits the type and mask. It sets isInvalidModel[0] to TRUE when
     * the type or mask cannot be used or the check fails for another reason, and the caller reads
     * that flag before the result. As runAccept sets it, formatType is only null, NUMBER, DATE,
     * BINARY_FLOAT or BINARY_DOUBLE, and it is joined into the SQL text.
     */
    private boolean acceptValidate(String inputVal, String formatType, String formatMask, Boolean[] isInvalidModel) {
		boolean ret = false;
 
		try {
			
			if (formatType == null) {   // "alphanumeric"
				// An alphanumeric mask must be A followed by digits, so A20 accepts up to 20
				// characters. A bare A leaves an empty digit string, which fails to parse and is
				// reported as a bad model, as is any other mask.
				if (formatMask != null && formatMask.matches("^[aA][0-9]*$")) {
					String s1 = formatMask.replaceAll("^[aA]([0-9]*)$", "$1");
				    Integer nLen = null;
					try {
						nLen = Integer.parseInt(s1);
					} catch (NumberFormatException ndfe) {
						isInvalidModel[0] = Boolean.TRUE;
						return false;
					}
					if (inputVal.matches(".{0," + nLen.toString() + "}")) {
						return true;
					} else
						return false;

				} else if (formatMask != null && !formatMask.matches("^[aA][0-9]*$")) {
					isInvalidModel[0] = Boolean.TRUE;
					return false;
				}
				// no format mask: any input is accepted
				return true;
			} else {
				Connection conn = m_ctx.getCurrentConnection();
				DBUtil dbUtil = DBUtil.getInstance(conn);

				HashMap<String, String> resolvedSharedSysvars = new HashMap<String, String>();
				ResultSet rs = null;
				PreparedStatement ps = null;
				boolean can_remove_wa = false;
				
				try {
					// The connection is locked through the resolver while the query runs. If it
					// cannot be locked, the check is not run and is reported as a bad model. The
					// finally block unlocks only when this lock succeeded.
					can_remove_wa = DBUtil.getConnectionResolver().lock(m_ctx.getCurrentConnection());
					
					if (!can_remove_wa) {
						isInvalidModel[0] = Boolean.TRUE;
						return false;
					}
					
					if (formatMask != null && !formatMask.equals("")) {
						// Conversion in the database does the check. For NUMBER with mask 999 the
						// query is select TO_CHAR(TO_NUMBER(:v,:f)) from dual, and it raises an
						// error when the input does not fit.
						ps = m_ctx.getCurrentConnection().prepareStatement("select TO_CHAR(TO_" + formatType + "(:v,:f)) from dual");
						ps.setString(1, inputVal);
						ps.setString(2, formatMask);
					} else {
						ps = m_ctx.getCurrentConnection().prepareStatement("select TO_CHAR(TO_" + formatType + "(:v)) from dual");
						ps.setString(1, inputVal);
					}
					rs = ps.executeQuery();
					if (rs.next()) {
						String test = rs.getString(1);
						// A null or empty converted value passes only for empty input, since empty
						// text converts to null instead of failing.
						if (test == null || test.equals("")) {
							if (!(inputVal == null || inputVal.equals("")))
								return false;
							return true;
						} else {
							return true;
						}	
					} 
					return true;
				} catch (SQLException e) {
					String message = e.getMessage();
					if (message == null) {
						isInvalidModel[0] = Boolean.TRUE;
						return false;
					}
					// Only the first line of the driver's message is parsed, looking for a leading
					// ORA-nnnnn code.
					int i = message.indexOf('\n');
					if (i != -1) {
						message = message.substring(0, i);
					}

					if (message.matches("^[oO][rR][aA]-[0-9]*.*")) {
						Integer errorCode = null;
						try {
							errorCode = Integer.parseInt(message.replaceAll(
									"^[oO][rR][aA]-([0-9]*).*", "$1"));
						} catch (NumberFormatException ndfe) {
							isInvalidModel[0] = Boolean.TRUE;
							return false;
						}
						// Codes 1481 and 1810 through 1829 are handled as a bad format model that
						// ends the command. Any other ORA code is taken as input that does not
						// convert, so the user is asked again.
						if (errorCode == 1481 || 
							(errorCode > 1809 && errorCode < 1830)) {
							isInvalidModel[0] = Boolean.TRUE;
							return false;
						} else {
							return false;
						}
					}
					// A message without an ORA code is treated as a bad model.
					isInvalidModel[0] = Boolean.TRUE;
					return false;
				} finally {
					// Close errors are ignored so that they cannot replace the result already
					// being returned.
					if (rs != null) { try {rs.close();} catch (Exception e) {}}
					if (ps != null) { try {ps.close();} catch (Exception e) {}}
					if (can_remove_wa) {
						try {
							DBUtil.getConnectionResolver().unlock(m_ctx.getCurrentConnection());
						} catch (Exception ex) {}
					}	
				}
				
			}
		} catch (Exception e) {
			// Any other exception is reported as a bad model with a false result.
			isInvalidModel[0] = Boolean.TRUE;
			return ret;
		}
	}
    
    // position of keyword as a whole word, or -1
    private static int indexOfWord(String text, String keyword) {
        // The \b on both sides makes DEF match in "DEF 5" but not inside DEFAULT, and quoting
        // makes the keyword match literally. The result is the start offset of the first match.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + java.util.regex.Pattern.quote(keyword) + "\\b").matcher(text);
        return m.find() ? m.start() : -1;
    }

    /**
     * Splits trimmed text at its first whitespace outside double quotes into [word, rest], with
     * the rest trimmed and empty when no such whitespace exists. Blank text returns null. Example:
     * "a b" c, written with the double quotes, gives the quoted "a b" as the word and c as the
     * rest. Single quotes do not group.
     */
    private String[] nextWordAndRest(String textString) {
		int i = 0;
		String aResult[] = null;
		boolean isInQuotes = false;
		boolean spaceFound = false;
				
		textString = textString.trim();

		if (textString.length() == 0)
		{
			return null;
		}
		for (i = 0; i < textString.length(); i++)
		{
			// whitespace inside double quotes does not end the word
			if (textString.charAt(i) == '"' && isInQuotes)
				isInQuotes = false;
			else if (textString.charAt(i) == '"' && !isInQuotes)
				isInQuotes = true;
			if (Character.isWhitespace(textString.charAt(i)) && !isInQuotes)
			{
				spaceFound = true;
				break;
			}
		}
		if (spaceFound)
		{
			aResult = new String[2];
			aResult[1] = textString.substring(i).trim();
			aResult[0] = textString.substring(0, i);
		}
		else {
			aResult = new String[2];
			aResult[1] = "";
			aResult[0] = textString;
		}
		return aResult;
    }

    /**
     * Shows the input dialog and keeps the entered text in m_result, which stays null when the
     * user cancels or closes the dialog. With hiding on, it uses a password field in a JOptionPane
     * dialog with its own OK and Cancel buttons. Otherwise it uses a plain input dialog whose
     * initial text is empty.
     */
    private static class PromptClosure extends SwingClosure {
        private String m_result = null;
        private String m_promptName;
        private boolean m_hide;
        
        PromptClosure(String promptName, boolean hide) { 
        	m_promptName = promptName;
        	m_hide = hide;
        }
                
        @Override
        protected void runImpl() throws Exception {
            if (m_hide) {
            	final JPasswordField passwordField = new JPasswordField();
            	passwordField.setName("passwordField");
            	passwordField.setEchoChar('*');
            	passwordField.setEnabled(true);
            	
            	final JButton okBtn =
            			new JButton(oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.3"));
            	final JButton cancelBtn =
            			new JButton(oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.4"));
            	okBtn.setActionCommand(oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.3"));
            	cancelBtn.setActionCommand(oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.4"));
            	
                JLabel l_lbl= 
                	new JLabel(ScriptRunnerDbArb.getString("ENTER_VALUE"));
             
                final JDialog dialog;

            	JPanel pnl_1 = new JPanel(new BorderLayout());
            	pnl_1.add(l_lbl);

            	JPanel pnl_2 = new JPanel(new BorderLayout());
            	pnl_2.add(passwordField);

            	BorderLayout layout1 = new BorderLayout();
            	final JPanel panel1 = new JPanel(layout1);
            	layout1.setVgap(5);
            	panel1.add(pnl_1, BorderLayout.NORTH);
            	panel1.add(pnl_2, BorderLayout.CENTER);
            	panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 23));

            	BorderLayout layout2 = new BorderLayout();
            	final JPanel panel2 = new JPanel(layout2);
            	panel2.add(okBtn, BorderLayout.CENTER);
            	panel2.add(cancelBtn, BorderLayout.EAST);
            	layout2.setHgap(5);

            	BorderLayout layout = new BorderLayout();
            	JPanel panel = new JPanel(layout);
            	layout.setVgap(10);
            	panel.add(panel1, BorderLayout.PAGE_START);               
            	panel.add(panel2, BorderLayout.SOUTH);
            	
            	JOptionPane pane = 
            		new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, 
            		null, new Object[] {panel} );

            	// createDialog gives a modal dialog, so setVisible below blocks until a button
            	// disposes it or it is closed. In this mode the prompt text is the dialog title
            	// and the label shows the generic enter-value text.
            	dialog = pane.createDialog(null, m_promptName);
            	
            	// Focus is requested once the dialog is shown, so the user can type without
            	// clicking the field.
            	dialog.addComponentListener(new ComponentAdapter() {
                    public void componentShown(ComponentEvent e) {
                    	passwordField.setEnabled(true);
                    	passwordField.requestFocusInWindow();                    	
                    };
                });
                
            	okBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	// The password characters become a String only on OK; Cancel leaves
                    	// m_result null.
                    	m_result = new String(passwordField.getPassword());
                    	dialog.dispose();
                    }
                });
            	cancelBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	dialog.dispose();
                    }
                });
                dialog.setVisible(true);
            } else {
                // showInputDialog returns null on cancel, so both modes report a cancel the same
                // way. Here the prompt is the message and the generic enter-value text is the
                // title.
                m_result = (String) JOptionPane.showInputDialog(null, m_promptName, ScriptRunnerDbArb.getString("ENTER_VALUE"), 
                		JOptionPane.PLAIN_MESSAGE, 
                        null, null, "");
            }
        }

    }

    /**
     * Returns the entered text, or null on cancel or failure, which runAccept treats as a request
     * to stop the script.
     */
    private String getPromptedField(String promptName, boolean hide) {
        PromptClosure q = new PromptClosure(promptName, hide);
        try {
            q.run();
        }
        catch (ClosureException e) {
            // a failure leaves the result null, which is handled as a cancel
        }
        return q.m_result;
    }
    
	/**
	 * Writes msg to the context's buffered output in the script runner's byte encoding, without
	 * flushing. An I/O error is logged at WARNING and the message is dropped.
	 */
	public void write(String msg, ScriptRunnerContext ctx) {
		BufferedOutputStream out = ctx.getOutputStream();
		try {
			out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(msg));
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).
				 log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

}
