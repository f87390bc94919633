/*
 * Scans the script line by line with a small state machine, so that quotes, quoted identifiers and
 * comments running over several lines hide the characters that would end a statement. Lines are
 * counted from 1, so each statement carries the lines it spans. The one BLOCK pattern serves both
 * splitting and type, which classifies a statement by its first word once leading comments are
 * stripped.
 */
package oracle.dbtools.restsql.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.rest.script.model.SQLRequest;

/**
 * Splits a script into its statements: a statement ends at a {@code ;} outside quotes and comments,
 * or at a line holding only {@code /}; a block ({@code begin}, {@code declare}, or the creation of a
 * procedure, function, package, trigger or type) ends only at a {@code /} line (or the end of the
 * script). A statement keeps no trailing {@code ;} but for a block; empty statements are dropped.
 */
public final class ScriptSplitter {
	private ScriptSplitter() {
	}

	static List<SQLRequest> split(final String script) {
		final List<SQLRequest> statements = new ArrayList<>();
		final StringBuilder current = new StringBuilder();
		int line = 1;
		int start = 1;
		boolean block = false;
		// The -1 limit keeps trailing empty lines, so lines.length is the number of the script's
		// last line, where the final statement ends.
		final String[] lines = script.split("\r?\n", -1);
		State state = State.CODE;
		for (final String text : lines) {
			if (state == State.CODE && text.trim().equals("/")) {
				add(statements, current, start, line - 1);
				block = false;
				start = line + 1;
				line++;
				continue;
			}
			// Blank lines before a statement are discarded, so its start line is the first one
			// with text.
			if (current.toString().trim().isEmpty()) {
				current.setLength(0);
				start = line;
			}
			for (int i = 0; i < text.length(); i++) {
				final char c = text.charAt(i);
				final char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
				switch (state) {
				case CODE:
					if (c == '\'') {
						state = State.STRING;
					} else if (c == '"') {
						state = State.IDENTIFIER;
					} else if (c == '-' && next == '-') {
						current.append(text, i, text.length());
						i = text.length();
						continue;
					} else if (c == '/' && next == '*') {
						state = State.COMMENT;
					} else if (c == ';') {
						if (!block) {
							block = BLOCK.matcher(current).lookingAt();
						}
						if (!block) {
							add(statements, current, start, line);
							start = line;
							continue;
						}
					}
					break;
				case STRING:
					if (c == '\'') {
						state = State.CODE;
					}
					break;
				case IDENTIFIER:
					if (c == '"') {
						state = State.CODE;
					}
					break;
				case COMMENT:
					if (c == '*' && next == '/') {
						current.append(c);
						i++;
						current.append('/');
						state = State.CODE;
						continue;
					}
					break;
				default:
					break;
				}
				current.append(c);
			}
			current.append('\n');
			line++;
		}
		add(statements, current, start, lines.length);
		return statements;
	}

	private static void add(final List<SQLRequest> statements, final StringBuilder current, final int start, final int end) {
		final String text = current.toString().trim();
		current.setLength(0);
		// Statements of only whitespace and comments are dropped, and end is raised to start when
		// it is smaller.
		if (!text.isEmpty() && !COMMENT_ONLY.matcher(text).matches()) {
			statements.add(new SQLRequest(Collections.singletonList(text), start, Math.max(start, end)));
		}
	}

	/**
	 * @return the statement's kind as the service reports it
	 */
	public static String type(final String statement) {
		// For a leading line comment followed by CREATE OR REPLACE PROCEDURE p, the word is create
		// and BLOCK matches, giving plsql. By contrast, create table t gives ddl.
		final String head = LEADING_COMMENTS.matcher(statement).replaceFirst("").toLowerCase(Locale.ROOT);
		final String word = head.split("[\\s(;]", 2)[0];
		switch (word) {
		case "select":
		case "with":
		case "values":
			return "query";
		case "insert":
		case "update":
		case "delete":
		case "merge":
			return "dml";
		case "create":
		case "alter":
		case "drop":
		case "truncate":
		case "grant":
		case "revoke":
		case "comment":
		case "rename":
			return BLOCK.matcher(head).lookingAt() ? "plsql" : "ddl";
		case "begin":
		case "declare":
		case "call":
			return "plsql";
		default:
			return "sql";
		}
	}

	private enum State {
		CODE, STRING, IDENTIFIER, COMMENT
	}

	private static final Pattern LEADING_COMMENTS = Pattern.compile("^(\\s|--[^\n]*\n|/\\*.*?\\*/)*", Pattern.DOTALL);
	private static final Pattern COMMENT_ONLY = Pattern.compile("(\\s|--[^\n]*(\n|$)|/\\*.*?\\*/)*", Pattern.DOTALL);
	private static final Pattern BLOCK = Pattern.compile("(\\s|--[^\n]*\n|/\\*.*?\\*/)*(begin|declare|create\\s+(or\\s+replace\\s+)?"
			+ "(editionable\\s+|noneditionable\\s+)?(procedure|function|package|trigger|type))\\b",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
}
