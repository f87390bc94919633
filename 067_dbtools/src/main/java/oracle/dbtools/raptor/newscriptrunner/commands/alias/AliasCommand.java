/*
 * Handles the ALIAS command: the text is split on whitespace, the first word must be "alias", and
 * the second word picks listing, describing, dropping, saving, loading or showing aliases, or else
 * defining one of the form name=query. Aliases are read and changed through the Aliases singleton,
 * which each listing queries by name. Optional nulldefaults and group=name words are stripped from
 * the text before dispatch and passed on when an alias is defined. Name-only listings go through
 * systemStyle and printColumns; the name, group and description table comes from
 * searchForToken1Group.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.query.Bind;

/*
 *  alias list [alias]
 *  alias desc alias_name description
 *  alias [nulldefaults] [group=group_name] alias_name=alias_command
 *  alias drop alias_name
 */
public class AliasCommand extends CommandListener implements IHelp {
	private static String LIST = "list";
	private static String DROP = "drop";
	private static String ALIAS = "alias";
	private static String SAVE = "save";
	private static String LOAD = "load";
	private static String DESC = "desc";
	private static String SYSTEM = "system";
	private static String NULLDEFAULTS = "nulldefaults";
	private static String GROUP = "group";
	private static String GROUPS = "groups";
	
	@Override
	public String getCommand() {
		return "ALIAS";
	}

	@Override
	public String getHelp() {
		return CommandsHelp.getString(getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		int nullskip = 0;
		String group = null;
		String noNullDefaults = cmd.getSql().trim();
		// Runs of spaces, tabs and line breaks count as one separator, so tokens hold no
		// whitespace even when the raw text has several separators.
		String tokens[] = noNullDefaults.split("[ \t\r\n][ \t\r\n]*");
		if(tokens.length >0) {
			String query = null;
			if (tokens[0].toLowerCase().equals(getCommandName())) {
				
				// Outside SQL Developer and SQLcl the command only writes a message and still
				// counts as handled.
				if (!ctx.isProductNameSQLDeveloper() && !ctx.isProductNameSQLcl()) {
					ctx.write(Messages.getString("AliasCommand.33"));
					return true;
				}
				
				ArrayList<String> aliases = Aliases.getInstance().getAliases();
				
				// A bare "alias" lists user aliases only: system ones are skipped, duplicates
				// removed and names sorted into columns.
				if (tokens.length == 1) {
					ArrayList<String> locallist = new ArrayList<>();
					Iterator<String> it = aliases.iterator();
					while (it.hasNext()) {
						final Alias current = Aliases.getInstance()
								.get(it.next());
						if (!current.isSystem()) {
							locallist.add(current.getName());
						}
					}
					List<String> depdupeCommands = new ArrayList<String>(new LinkedHashSet<String>(locallist));
					Collections.sort(depdupeCommands);
					try {
						ctx.write(printColumns(depdupeCommands,ctx)+"\n");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return (true);
				} 
				else if (tokens.length > 1) {
					String key = "";
					//loop twice - nulldefaults and group= may come in either order

					for (int i = 0; i < 2; i++) {
						// Each check looks only at tokens[1], so "alias group=dev nulldefaults
						// ls=..." needs the first pass to strip group=dev and the second to strip
						// nulldefaults; requiring a third token keeps the alias body from being
						// consumed.
						if ((nullskip != 1) && tokens[1].toLowerCase().equals(NULLDEFAULTS) && (tokens.length>2)) {
							nullskip = 1;
							int start = noNullDefaults.indexOf(tokens[1]);
							// indexOf finds the word at its own position, since the first word is
							// alias and cannot contain it; the word and the one separator after it
							// are cut, then the text is re-split.
							noNullDefaults = noNullDefaults.substring(0, start) + noNullDefaults.substring(start + tokens[1].length() + 1);
							noNullDefaults = noNullDefaults.trim();
							tokens = noNullDefaults.split("[ \t\r\n][ \t\r\n]*");
						} 

						// The endsWith test keeps out a bare "group=", whose split has no index 1;
						// "group=a=b" yields group a.
						if (null == group && tokens[1].toLowerCase().startsWith(GROUP+"=") && !tokens[1].endsWith("=") && (tokens.length>2)) {
							//Extract the group name
							group = tokens[1].split("=")[1];
							int start = noNullDefaults.indexOf(tokens[1]);
							noNullDefaults = noNullDefaults.substring(0, start) + noNullDefaults.substring(start + tokens[1].length() + 1);
							noNullDefaults = noNullDefaults.trim();
							tokens = noNullDefaults.split("[ \t\r\n][ \t\r\n]*");					
						}
					}
					
					// Each distinct non-null group is listed once, in natural string order.
					if (tokens[1].toLowerCase().equals(GROUPS) && tokens.length ==2) {
						ArrayList<String> groups = new ArrayList<>();
						HashSet<String> dedup = new HashSet<>();
						Iterator<String> it = aliases.iterator();
						while (it.hasNext()) {
							final Alias current = Aliases.getInstance()
									.get(it.next());
							if (null!= current.getGroup() && dedup.add(current.getGroup())) {
								groups.add(current.getGroup());
							}
						}
						groups.sort(null);
						try {
							ctx.write(printColumns(groups,ctx)+"\n");
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						return true;

					} else
						if(tokens[1].toLowerCase().equals(DROP)) {
							// Drop takes exactly one name; the text written is what Aliases.drop
							// returns.
							if(tokens.length == 3) {
								ctx.write(Aliases.getInstance().drop(tokens[2]) +"\n");
								return true;
							} else {
								ctx.write(Messages.getString("AliasCommand.21"));
								return true;
							}
						}
					else
						if(tokens[1].toLowerCase().equals(DESC)) {
							String alias = "";

							if(tokens.length>2) { 
								alias = tokens[2];
							}

							if( tokens.length >= 4) {
								if(aliases.contains(alias)) {
									Alias described = Aliases.getInstance().get(alias);
									// Each pass cuts up to the next space character and trims, so
									// "alias desc ls Lists  files" leaves "Lists  files" with its
									// inner spacing kept; only spaces, not tabs, split the leading
									// words here.
									String newValue = noNullDefaults;
									// strip the leading "alias desc <name>" words
									for(int i = 0; i < 3; i++) 
										newValue = newValue.substring(newValue.indexOf(" ") + 1).trim();		
									described.setDesc(newValue);
									return true;
								}
							} else {
								ctx.write(MessageFormat.format("ALIAS-22: {0} Not enough arguments\n",alias));
							}
						} else if(tokens[1].toLowerCase().equals(SYSTEM)) {
							// Lists only aliases flagged as system.
							systemStyle(aliases, ctx, null);
							return true;
						} else if(tokens[1].toLowerCase().equals(LIST)) {
							String alias = "";
							if(tokens.length>2 && (tokens[2].length()>0)) {
								alias = tokens[2];
								if(aliases.contains(alias)) {
									final Alias withProperties = Aliases.getInstance().get(alias);
									String withProp = alias;
									if (withProperties.isNullDefaults()) {
										withProp = alias + " " + NULLDEFAULTS.toUpperCase(Locale.US);										
									}
									// The header reads name, NULLDEFAULTS if set, group, then " -
									// description", as in "ls NULLDEFAULTS dev - list files".
									String aliasdesc=withProp;
									if (null != withProperties.getGroup()) {
										aliasdesc += " "+withProperties.getGroup();
									}
									if(withProperties.getDesc().length() > 0) {
										aliasdesc += " - " + Aliases.getInstance().get(alias).getDesc();
									}
									// A new char array holds only NUL characters, so replacing
									// them gives a dash line as long as the header: "ls - list
									// files" gets 15 dashes.
									String line = new String(new char[aliasdesc.length()]).replace("\0", "-");
									ctx.write(MessageFormat.format("{0}\n{1}\n\n", aliasdesc, line));
									// Only the lowest-version query is shown.
									ctx.write(Aliases.getInstance().get(alias).getQuery() + "\n\n");
								} else {
									ctx.write(MessageFormat.format(
											Messages.getString("AliasCommand.27"),
											alias));
								}
							} else {		
								// With no name, every alias is listed as a table sorted by group,
								// then name.
								searchForToken1Group(null, ctx, aliases);
							} 
							return true;
						} else
							if(tokens[1].toLowerCase().equals(SAVE)) {
								// Save and load work only when the script.runner.jline property is
								// set; without a file argument the no-argument Aliases methods are
								// used.
								if(ctx.getProperty("script.runner.jline") != null) {
									if(tokens.length>2 && tokens[2] != null) {
										ctx.write(Aliases.getInstance().save(tokens[2]));
									} else {
										ctx.write(Aliases.getInstance().save());
									}
								} else {
									ctx.write(Messages.getString("AliasCommand.29"));
								}
								return true;
							} else
								if(tokens[1].toLowerCase().equals(LOAD)) {
									if(ctx.getProperty("script.runner.jline") != null) {
										if (tokens.length>2 && tokens[2] != null) {
											ctx.write(Aliases.getInstance().load(tokens[2]));
										} else {
											ctx.write(Aliases.getInstance().load());

										}
									} else {
										ctx.write(Messages.getString("AliasCommand.30"));
									}
									return true;						
								} else {
									// Text with = is a definition unless the second word starts
									// with =. The key is the word before the first =, plus the
									// following word if any, joined without a space: "alias my
									// ls=..." gives "myls", and later words before = are ignored.
									if (noNullDefaults.contains("=") && !tokens[1].startsWith("=")) {
										String[] preEqSplit = noNullDefaults.split("=")[0].split("\\s+");
										key = preEqSplit[1];
										if (preEqSplit.length>2) {
											key+=preEqSplit[2];
										}
										// The name alias itself is refused in any letter case.
										if(key.equalsIgnoreCase("alias")) {
											ctx.write(Messages.getString("AliasCommand.10"));
											return true;
										}
										String payload = noNullDefaults.substring(noNullDefaults.indexOf("=") + 1).trim();
										// ":name" takes the query from the bind variable looked up
										// upper-cased; an unknown or empty bind, or a bare colon,
										// is refused.
										if (payload.startsWith(":")) {
											if (payload.length() > 1) {
												payload = payload.substring(1);
												Bind bind = ctx.getVarMap().get(payload.toUpperCase());
												if (bind != null) {
													query = bind.getValue();
												}
											}
											if (query == null || query.equals("")) {
												ctx.write(Messages.getString("AliasCommand.16"));
												return true;
											}
										} else {
											String payloadUpper = payload.toUpperCase();
											// A q-quoted payload must end with the closing
											// delimiter ScriptParser.getEndQuoteString gives for
											// the character after q', then a quote; substring then
											// drops the three opening and two closing characters.
											if (payload.length() > 5 && payloadUpper.startsWith("Q'") && payload.endsWith(
													ScriptParser.getEndQuoteString(payload.substring(2, 3)) + "'")) {
												payload = payload.substring(3, payload.length() - 2);
											} else if (payload == null || payload.equals("")) {
												ctx.write(Messages.getString("AliasCommand.20"));
												return true;
											}
											query = payload;
										}
										// The description starts empty; nullskip is 1 only if
										// nulldefaults was stripped, and group stays null unless
										// group= was given.
										Aliases.getInstance().add(key, query, "",nullskip==1,group);
										return true;
									} else if (tokens.length > 1 && systemStyle(aliases, ctx, tokens[1]) ) {
										return true;
									} else {
										ctx.write(Messages.getString("AliasCommand.31"));
										return true;
									}
								}				
					}
				else {
					ctx.write(Messages.getString("AliasCommand.32"));
					ctx.write(getHelp());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lists, in sorted columns, the system aliases when group is null, else those whose group
	 * equals it exactly, and reports whether any matched; a line is written even when none do.
	 */
	private boolean systemStyle(ArrayList<String> aliases, ScriptRunnerContext ctx, String group) {
		boolean retVal = false;
		//list the system aliases, or those of the given group
		ArrayList<String> locallist = new ArrayList<>();
		Iterator<String> it = aliases.iterator();
		while (it.hasNext()) {
			final Alias current = Aliases.getInstance().get(it.next());
			if ((null == group && current.isSystem()) ||
					(null != group && null != current.getGroup() && current.getGroup().equals(group))) {
				locallist.add(current.getName());
				retVal = true;
			}
		}
		List<String> depdupeCommands = new ArrayList<String>(new LinkedHashSet<String>(locallist));
		Collections.sort(depdupeCommands);
		try {
			ctx.write(printColumns(depdupeCommands,ctx)+"\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Writes one line per alias, or per alias of the given group when it is non-null, and reports
	 * whether any was written. i, the longest trimmed name, is the pad width for names, capped at
	 * 30, and for groups, capped at 20.
	 */
	private boolean searchForToken1Group(String group, ScriptRunnerContext ctx, ArrayList<String> aliases) {
		boolean found = false;
		final ArrayList<String[]> interrumSort = new ArrayList<>(); 

		Iterator<String> it = aliases.iterator();
		int i = 0;
		while (it.hasNext()) {
			String trimmedName = it.next().trim();
			if (trimmedName.length() > i)
				i = trimmedName.length();
		}

		it = aliases.iterator();
		//sort
		while (it.hasNext()) {
			String aliasName = it.next();
			final Alias current = Aliases.getInstance().get(aliasName);
			String[] tosort = new String[] {current.getName(),current.getGroup(),current.getDesc()};
			interrumSort.add(tosort);
		}
		// Rows sort by group, aliases without one first, then by name; nullFirst gives -1 when
		// only the left value is null and 1 when only the right is.
		Collections.sort(interrumSort, new Comparator<String[]>() {
			public int nullFirst( String o1, String o2 ) { 
				if ( o1 == null && o2 != null ) { 
					return Character.valueOf( 'a' ).compareTo( 'b' );
				} else if ( o1 != null && o2 != null ) { 
					return o1.compareTo( o2 ); 
				} else if ( o1 != null && o2 == null ) { 
					return Character.valueOf( 'b' ).compareTo( 'a');
				}
				return 0; 
			}
			@Override
			public int compare(String[] o1, String[] o2) {
				int compare = nullFirst(o1[1], o2[1]);
				if (compare == 0) {
					compare = nullFirst(o1[0], o2[0]);
				}
				return compare;
			}
		});
		for(String [] sorted : interrumSort) {
			String paddedName=sorted[0];
			String sortedGroup = sorted[1];
			String desc = sorted[2];
			if (i < 30) {
				paddedName = String.format("%1$-" + i + "s", paddedName);
			} else {
				paddedName = String.format("%1$-30s", paddedName);
			}		

			String thisGroup = sortedGroup;
			if ((null == group) ||
					(null != thisGroup && thisGroup.equals(group))) {
				found=true;
				String toWrite = paddedName;
				String padGroup = thisGroup;
				if (null != padGroup) {
					if (i < 20) {
						padGroup = String.format("%1$-" + i + "s", padGroup);
					} else {
						padGroup = String.format("%1$-20s", padGroup);
					}
				}
				if (null != thisGroup) {
					toWrite += " "+padGroup;
				}
		
				if (desc.length()>0) {
					toWrite += " - " + desc;
				}
				toWrite += "\n";
				ctx.write(toWrite);
			} 
		}
		return found;
	}

	public String getCommandName() {
		return (ALIAS);
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	/**
	 * Lays items out left to right in equal-width columns, each the longest item plus 3; the line
	 * width is 82, or the console width on the command line when wider. With width 82 and a
	 * longest item of 10, columns are 13 wide and 6 fit per line. A null or empty collection gives
	 * "".
	 */
	public String printColumns(Collection<? extends CharSequence> items, ScriptRunnerContext ctx) throws IOException {
		StringBuilder s = new StringBuilder();
		if (items != null && !items.isEmpty()) {
			int width = 82;
			// conReader.getWidth is for SQLcl only, SQLDev does not run from a console 
    			if (ctx.isCommandLine() && ctx.getSQLPlusConsoleReader().getWidth() > width) {
				width = ctx.getSQLPlusConsoleReader().getWidth();
			}
			int maxWidth = 0;
			for (CharSequence item : items) {
				maxWidth = Math.max(maxWidth, item.length());
			}
			maxWidth = maxWidth + 3;
			StringBuilder buff = new StringBuilder();
			int cols = width / maxWidth;

			int col = 0;
			for (CharSequence item : items) {
				String name = item.toString();
				// When one column is wider than the line, cols is 0, and the col > 0 test puts
				// each item on its own line without an empty first line.
				if (col > 0 && col >= cols) {
					s.append(buff.toString()+"\n");
					buff.setLength(0);
					col = 0;
				}
				buff.append(name);
				for (int i = 0; i < maxWidth - item.length(); i++) {
					buff.append(' ');
				}
				col++;
			}
			// The last line gets no newline; the callers shown add one.
			if (buff.length() > 0) {
				s.append(buff.toString());
			}
			return s.toString();
		}
		return "";
	}

}
