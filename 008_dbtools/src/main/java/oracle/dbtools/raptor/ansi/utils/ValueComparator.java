/*
 * Holds one highlight rule whose public type, test and color fields are bound from JSON.
 * preProcess must run before getPattern: it uppercases the type and compiles test only for REGEX
 * rules.
 */
package oracle.dbtools.raptor.ansi.utils;

import java.util.Optional;
import java.util.regex.Pattern;

class ValueComparator {

	public String type;
	public  String test;
	public  String color;
	private Optional<Pattern> regexPattern;

	String getType() {
		return type != null ? type : "";
	}

	String getColor() {
		return color != null ? color : "";
	}

	String getTest() {
		return test != null ? test : "";
	}

	public Optional<Pattern> getPattern() {
		return this.regexPattern;
	}

	public void preProcess() {
		type = type.toUpperCase();
		if(type.equals("REGEX")) {
				regexPattern = Optional.of(Pattern.compile(test));
		} else {
			regexPattern = Optional.empty();
		}
	}
}
