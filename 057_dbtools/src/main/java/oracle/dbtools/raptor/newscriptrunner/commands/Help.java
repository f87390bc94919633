/*
 * Answers the HELP command by writing either the help text for one topic or a column listing of
 * all topic names. handleEvent drops the first word of the command and turns the rest into a
 * lookup key plus a slash-separated page path. getHelpProperty then builds sorted maps of lazy
 * text suppliers, first from the HelpMessages keys and then from the registered IHelp commands,
 * which replace entries with the same key. The lookup tries command help, then a synonym mapped to
 * a parser type name, then SET sub-topics. If all three fail, buildHelpHelp lists every topic.
 * Subclasses may override highlightBold and write to change the output.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class Help extends CommandListener
{
		private final String linesep = System.lineSeparator();

		@Override
		public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
				// Appending a space before indexOf guarantees a match, so a bare "help" leaves an
				// empty string and "help set pagesize" leaves "set pagesize".
				String in = (cmd.getLoweredTrimmedSQL() + " ").substring((cmd.getLoweredTrimmedSQL() + " ").indexOf(" ")).trim();
				try {
						// messy handling of set help - just push "set" & the first word to HelpOnOrIndex()
						String command = null;
						// An empty input splits into one empty word, so command becomes "" and
						// HelpOnOrIndex falls to the index.
						String[] words = in.split("\\s+");
						if (words.length >= 2) {
								if (words[0].toLowerCase().equals("set")) {
										// For example, "set pagesize 10" gives command
										// "setpagesize", which matches a SET-prefixed key once
										// upper-cased, while pagePath keeps every word as
										// "SET/PAGESIZE/10".
										command = words[0] + words[1];
								} else {
										command = words[0];
								}
						} else if (words.length == 1) {
								command = words[0];
						}
						String pagePath = String.join("/", words).toUpperCase();
						String helpContent = HelpOnOrIndex(command, pagePath, ctx) + linesep;
						write(ctx, helpContent);
				} catch (Exception e) {
						ctx.write(e.getLocalizedMessage() + "\n");
						// Only the message is shown to the user, and the full exception goes to
						// the log at WARNING.
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				return true;
		} // end of handleEvent()

		@Override
		public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		@Override
		public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}

		// can be overridden in order to highlight command names
		protected String highlightBold(String text)
		{
				return text;
		}

		protected void write(ScriptRunnerContext ctx, String content)
		{
				ctx.write(content);
		}

		private String HelpOnOrIndex(String command, String pagePath, ScriptRunnerContext ctx) throws Exception
		{
				// Passing empty strings to getHelpProperty makes every lookup miss, because no map
				// holds an empty key, and it yields an empty requested tag, so the index is
				// printed without the not-found prefix.
				if (command == null || command.equals("") || command.equalsIgnoreCase("help") || command.equalsIgnoreCase("index") || command.equalsIgnoreCase("all") || command.equalsIgnoreCase("?")) {
						// if no parameter show default message
						return getHelpProperty("", "", ctx);
				} else {
						//here we have sql*plus specific help messages
						String help = "";
						help += getHelpProperty(command, pagePath, ctx);
						return help;
				}
		}

		private String getHelpProperty(String command, String pagePath, ScriptRunnerContext ctx) throws Exception
		{
				// The maps are sorted so the listings come out in alphabetical key order. The SET
				// and SHOW suppliers read setHelps and showHelps only when invoked, so entries
				// added later in both loops are still included.
				SortedMap<String, Supplier<String>> setHelps = new TreeMap<>();
				SortedMap<String, Supplier<String>> showHelps = new TreeMap<>();
				SortedMap<String, Supplier<String>> commandHelps = new TreeMap<>();
				Collection<String> sqlplusTags = new HashSet<>();

				Enumeration<String> tagsEnumeration = HelpMessages.getKeys();
				if (tagsEnumeration == null) {
						throw new Exception(Messages.getString("NO_HELP_KEYS"));
				}
				ArrayList<String> tags = Collections.list(tagsEnumeration);
				for (String tag : tags) {
						String key = tag.toUpperCase();
						// The plain SET entry lists every SET sub-topic after its own header,
						// whereas a key such as "SETPAGESIZE" is kept only in setHelps.
						if (key.equals("SET")) { // for "set" or "set help", we list ALL the set help in this one command
								commandHelps.put(key, () -> buildSetHelp(() -> buildHelpMessageHelp("SET"), setHelps));
						} else if (key.startsWith("SET")) { // quite hacky & could be improved
								setHelps.put(key, () -> buildHelpMessageHelp(tag));
						} else if (key.equals("SHOW")) { // show global help, but also list show with their parameters appended
								commandHelps.put(key, () -> buildShowHelp(() -> buildHelpMessageHelp("SHOW"), showHelps));
						} else if (key.startsWith("SHOW")) {
								showHelps.put(key, () -> buildHelpMessageHelp(tag));
						} else if (tag.trim().length() > 0) {
								commandHelps.put(key, () -> buildHelpMessageHelp(tag));
						}
				}

				Map<String, String> expandedCommands = new HashMap<>();

				// override or add in (newer) help messages from command registry
				for (IHelp help : CommandRegistry.getCommandsWithHelp()) {
						String tag = help.getCommand();
						String key = tag.toUpperCase();
						if (key.equals("SET")) {
								commandHelps.put(key, () -> buildSetHelp(getHelpSupplier(help, ctx, pagePath), setHelps));
						} else if (key.startsWith("SET")) {
								setHelps.put(key, getHelpSupplier(help, ctx, pagePath));
						} else if (key.equals("SHOW")) {
								commandHelps.put(key, () -> buildShowHelp(getHelpSupplier(help, ctx, pagePath), showHelps));
						} else if (key.startsWith("SHOW")) {
								showHelps.put(key, getHelpSupplier(help, ctx, pagePath));
						} else if (tag.trim().length() > 0) {
								// For parser-typed commands the help is stored under the type's
								// name, and each synonym maps to that name, so a request by
								// synonym resolves in the second lookup below.
								if (help instanceof CommandListener) {
										Type type = ((CommandListener) help).getParserType();
										if (type != null) {
												for (String synonym : type.getSynonyms().get()) {
														expandedCommands.put(synonym, type.getName());
												}
												commandHelps.put(type.getName(), getHelpSupplier(help, type, ctx, pagePath));
										} else {
												commandHelps.put(key, getHelpSupplier(help, ctx, pagePath));
										}
								} else {
										commandHelps.put(key, getHelpSupplier(help, ctx, pagePath));
								}
						}

						// These keys are later handed to printColumns, which passes only these
						// names through highlightBold.
						if (!help.isSqlPlus()) {
								sqlplusTags.add(key);
						}
				}

				String retVal = null;
				String reqKey = command.toUpperCase();

				// check if we have single command help
				Supplier<String> helpSupplier = commandHelps.get(reqKey);
				if (helpSupplier == null) {
						String expandedReqKey = expandedCommands.get(reqKey);
						if (expandedReqKey != null) {
								helpSupplier = commandHelps.get(expandedReqKey);
						}
				}
				// A supplier can return null when the message is missing or its Optional is empty,
				// which leaves retVal null so the later fallbacks still run.
				if (helpSupplier != null) {
						retVal = helpSupplier.get();
				}
				// check if we have single set command help
				if (retVal == null) {
						helpSupplier = setHelps.get(reqKey);
						if (helpSupplier != null) {
								retVal = helpSupplier.get();
						}
				}
				// if not, just do a general overview (with requested text in case of mis-typed command)
				if (retVal == null) {
						// Slashes become spaces again so the not-found message echoes what was
						// typed, for example "FOO BAR".
						retVal = buildHelpHelp(ctx, pagePath.replace("/", " "), commandHelps, sqlplusTags);
				}
				return retVal;
		} // end of getHelpProperty()

		private Supplier<String> getHelpSupplier(IHelp iHelp, ScriptRunnerContext ctx, String pagePath)
		{
				return () -> {
						Optional<String> stringOpt = iHelp.getHelp(ctx, pagePath);
						return stringOpt.isPresent() ? stringOpt.get() : null;
				};
		}

		/**
		 * The page path is expanded only when the supplier is invoked, and a null expansion yields
		 * null help.
		 */
		private Supplier<String> getHelpSupplier(IHelp iHelp, Type type, ScriptRunnerContext ctx, String pagePath)
		{
				return () -> {
						String expandedPagePath = expandPagePath(type, pagePath);
						if (expandedPagePath != null) {
								Optional<String> stringOpt = iHelp.getHelp(ctx, expandedPagePath);
								return stringOpt.isPresent() ? stringOpt.get() : null;
						}
						return null;
				};
		}

		/**
		 * The first path component is replaced by the type's name. Each later component is
		 * replaced by the name of a nested type that lists it as a synonym, and the walk then
		 * descends into that type. Unmatched components are copied unchanged without descending.
		 * For example, "A/B/C", where B is a synonym of nested type N, becomes "<type name>/N/C".
		 * Synonym matching uses the set's contains, applied to the upper-cased path components.
		 */
		private String expandPagePath(Type type, String pagePath)
		{
				StringBuilder buff = new StringBuilder(type.getName());
				String[] pageComponents = pagePath.split("/");
				for (int c = 1; c < pageComponents.length; c++) {
						String pageComponent = pageComponents[c];
						buff.append('/');
						boolean foundComponent = false;
						for (Type nestedType : type.getNestedTypes()) {
								if (nestedType.getSynonyms().get().contains(pageComponent)) {
										buff.append(nestedType.getName());
										type = nestedType;
										foundComponent = true;
										break;
								}
						}
						if (!foundComponent) {
								buff.append(pageComponent);
						}
				}
				return buff.toString();
		}

		private String printColumns(Collection<? extends CharSequence> items, ScriptRunnerContext ctx, Collection<String> sqlplusTags)
		{
				StringBuilder s = new StringBuilder();

				if (items == null || items.isEmpty()) {
						return "";
				}

				// The width is at least 82 and grows to the console width on the command line.
				int width = 82;
				if (ctx.isCommandLine()) {
						if (ctx.getSQLPlusConsoleReader().getWidth() > width) {
								width = ctx.getSQLPlusConsoleReader().getWidth();
						}
				}

				int maxWidth = 0;
				for (CharSequence item : items) {
						maxWidth = Math.max(maxWidth, item.length());
				}
				// Each column is the longest name plus 3, so a 12-character maximum gives 15-wide
				// cells and 82 / 15 = 5 columns. If a name is wider than the line, cols is 0 and
				// each item goes on its own line.
				maxWidth += 3;

				StringBuilder buff = new StringBuilder();
				int cols = width / maxWidth;
				int col = 0;
				for (CharSequence item : items) {
						String name = item.toString();
						if (sqlplusTags.contains(name)) {
								name = highlightBold(name);
						}
						if (col < cols) {
								buff.append(name);
								// The padding is computed from the raw item length, so any markup
								// added by highlightBold does not count toward the column width.
								for (int i = 0; i < (maxWidth - item.length()); i++) {
										buff.append(' ');
								}
								col++;
						} else {
								s.append(buff.toString()).append(linesep);
								buff.setLength(0);
								col = 0;
								buff.append(name);
								for (int i = 0; i < (maxWidth - item.length()); i++) {
										buff.append(' ');
								}
								col++;
						}
				}

				if (buff.length() > 0) {
						s.append(buff.toString());
				}

				return s.toString();
		}

		/**
		 * Appends the header, then one line per SET key with underscores turned into spaces and
		 * the "SET" prefix cut off. For example, "SET_PAGESIZE" becomes "  PAGESIZE".
		 */
		private String buildSetHelp(Supplier<String> setHeaderSupplier, SortedMap<String, Supplier<String>> setHelps)
		{

				StringBuilder retBuff = new StringBuilder();
				retBuff.append(setHeaderSupplier.get());
				for (String mytag : setHelps.keySet()) {
						String name = mytag.replace("_", " ");
						if (name.startsWith("SET")) {
								retBuff.append(" ").append(name.substring(3)).append(linesep);
						}
				}
				return retBuff.toString();
		}

		/**
		 * Every SHOW supplier is invoked here, and each result is indented five spaces under the
		 * SHOW header.
		 */
		private String buildShowHelp(Supplier<String> showHeaderSupplier, SortedMap<String, Supplier<String>> showHelps)
		{

				StringBuilder retBuff = new StringBuilder();
				retBuff.append(showHeaderSupplier.get());
				for (String mytag : showHelps.keySet()) {
						String tagHelp = showHelps.get(mytag).get();
						retBuff.append("     ").append(tagHelp).append(linesep);
				}
				return retBuff.toString();
		}

		private String buildHelpHelp(ScriptRunnerContext ctx, String requestedTag, SortedMap<String, Supplier<String>> commandHelps, Collection<String> sqlplusTags)
		{
				String retVal = "";
				if (requestedTag != null && requestedTag.length() > 0) {
						retVal += MessageFormat.format(Messages.getString("Help.ObjectNotFound"), requestedTag);
				}
				retVal += Messages.getString("LIST_OF_HELP_TOPICS");

				StringBuilder retBuff = new StringBuilder();

				// Classic mode uses a fixed width of 120 with cells one wider than the longest
				// key. A longest key of 20 gives 120 / 21 = 5 columns, and the padding comes from
				// a zero-filled char array turned into spaces.
				if ((ctx.getProperty("sqlplus.classic.mode") != null && Boolean.parseBoolean(ctx.getProperty("sqlplus.classic.mode").toString()))) {// aping Sqlplus.... TODO we really should do this properly
						int cols = 120;
						int maxlen = 0;
						for (String item : commandHelps.keySet()) {
								if (item.length() > maxlen) {
										maxlen = item.length();
								}
						}
						int noscols = cols / (maxlen + 1);
						String output = "";
						String line = "";

						int col = 0;
						for (String item : commandHelps.keySet()) {
								if (col >= noscols) {
										output += line + linesep;
										line = "";
										col = 0;
								}
								String pad = new String((new char[maxlen + 1 - item.length()])).replace('\0', ' ');
								line += item + pad;
								col++;
						}
						if (line.length() > 0) {
								output += line + linesep;
						}
						retVal += output;
				} else {
						// Unlike the classic branch, this listing passes sqlplusTags so the
						// selected names can be highlighted.
						retVal += printColumns(commandHelps.keySet(), ctx, sqlplusTags);
						if (ctx.isCommandLine()) {
								retVal = "" + retVal;
						}
				}
				return retVal;
		}

		/**
		 * Returns null for a missing message so the lookup in getHelpProperty can fall through.
		 */
		private String buildHelpMessageHelp(String tag)
		{
				String help = HelpMessages.getString(tag);

				if (wasError(help)) {
						help = null;
				}
				return help;
		}

		/**
		 * A null result, or text both starting and ending with '!', is treated as a missing
		 * message.
		 */
		private boolean wasError(String retval)
		{
				return ((retval == null) || (retval.startsWith("!") && retval.endsWith("!")));
		}

}
