/*
 * Holds one scanning rule read from an XML element: attributes give its name, description,
 * recognizer flag and code type, and child text gives the example, expression, replacement and
 * recommendation. Attributes on the expression child set a parameter count and regex option keys,
 * and attributes on the replacement child set the replacement type, class and script type.
 * getPattern turns the option keys present into java.util.regex flags, and the replacement queries
 * sort a rule by its type attribute.
 */
package oracle.dbtools.raptor.migration.applications.rules.parser;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Regex {
	private static final String DOTALL= "dotall";
	private static final String CANON_EQ = "canon_eq";
	private static final String UNIX_LINES = "unix_lines";
	private static final String CASE_INSENSITIVE = "case_insensitive";
	private static final String COMMENTS = "comments";
	private static final String MULTILINE = "multiline";
	private static final String LITERAL ="literal";
	private static final String UNICODE_CASE ="unicode_case";
	private static final String PARAMS = "params";
	private static final String TYPE = "type";
	private static final String CLASS = "class";
	private static final String TRANSLATOR = "translator";
	private static final String SCRIPT = "script";
	private static final String REGEX = "regex";
	private static final String TEXT = "text";

	/**
	 * Keys are lowercase option names found as attributes of the expression element; later only a
	 * key's presence is tested, never its value.
	 */
	private Properties patternOptions = new Properties();
	private String m_name;
	private String m_description;
	private boolean m_recognizer;
	private String m_codeType;
	private String m_category;
	private String m_exampleCode;
	private String m_expression;
	private String m_replacement;
	private Pattern m_pattern;
	/**
	 * Zero or a negative value means the expression takes no parameters.
	 */
	private int m_params= 0;
	private String m_classString;
	private String m_recommendation;
	private String m_scriptType;
	private String m_type;

	/**
	 * A non-numeric params attribute makes Integer.parseInt throw NumberFormatException out of the
	 * constructor.
	 */
	public Regex(Node node){
		setName(XMLHelper.getAttributeNode(node, "name"));
		setDescription(XMLHelper.getAttributeNode(node, "description"));
		setRecognizer(XMLHelper.getAttributeNode(node, "recognizer"));
		setCodeType(XMLHelper.getAttributeNode(node, "codetype"));
		setCategory(XMLHelper.getAttributeNode(node, "codetype"));
		setExampleCode(XMLHelper.getNodeValue(node, "example"));
		setReplacement(XMLHelper.getNodeValue(node, "replacement"));
		setRecommendation(XMLHelper.getNodeValue(node, "recommendation"));
		setExpression(XMLHelper.getNodeValue(node, "expression"));
		
		NodeList childNodes = node.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++) {
			// Element and attribute names are lowercased before comparison, so Expression or
			// CASE_INSENSITIVE match too.
			if(childNodes.item(i).getNodeName().toLowerCase().equals("expression")){
				NamedNodeMap nnm = childNodes.item(i).getAttributes();
				for(int j = 0; j < nnm.getLength(); j++) {
					String name = nnm.item(j).getNodeName();
					String value = nnm.item(j).getNodeValue();

					if(name.toLowerCase().equals(PARAMS)){
						setParams(Integer.parseInt(value));
					}

					// The value is stored but never read: case_insensitive="false" still turns the
					// flag on.
					if(name.toLowerCase().equals(CASE_INSENSITIVE)){
						patternOptions.put(CASE_INSENSITIVE , value);
					}

					if(name.toLowerCase().equals(MULTILINE)){
						patternOptions.put(MULTILINE , value);
					}

					if(name.toLowerCase().equals(UNIX_LINES)){
						patternOptions.put(UNIX_LINES , value);
					}

					if(name.toLowerCase().equals(UNICODE_CASE)){
						patternOptions.put(UNICODE_CASE , value);
					}

					if(name.toLowerCase().equals(COMMENTS)){
						patternOptions.put(COMMENTS , value);
					}

					if(name.toLowerCase().equals(DOTALL)){
						patternOptions.put(DOTALL, value);
					}

					if(name.toLowerCase().equals(LITERAL)){
						patternOptions.put(LITERAL, value);
					}

					if(name.toLowerCase().equals(CANON_EQ)){
						patternOptions.put(CANON_EQ, value);
					}
				}
			}
			
			if(childNodes.item(i).getNodeName().toLowerCase().equals("replacement")){
				NamedNodeMap nnm = childNodes.item(i).getAttributes();
				for(int j = 0; j < nnm.getLength(); j++) {
					String name = nnm.item(j).getNodeName();
					String value = nnm.item(j).getNodeValue();

					// Any of type, class and script may be absent, leaving its field null.
					if(name.toLowerCase().equals(TYPE)){
						setType(value);
					}
					
					if(name.toLowerCase().equals(CLASS)){
						setClassString(value);
					}
					
					if(name.toLowerCase().equals(SCRIPT)){
						setScriptType(value);
					}
				}
			}

		}
	}

	private void setType(String type) {
		m_type = type;
	}

	private void setScriptType(String script) {
		m_scriptType = script;
	}

	private void setCategory(String category) {
		m_category = category;
	}

	public String getCategory(){
		return m_category;
	}

	private void setClassString(String classString) {
		m_classString = classString;
	}

	public String getClassString() {
		return m_classString;
	}

	public boolean isRegex(){
		String expression = getExpression();
		// Each test uses ">= 0", so a metacharacter at any position counts. For example,
		// "^abc" and "a^bc" both give true. A null expression throws.
		if(expression.indexOf("\\") >= 0 
				|| expression.indexOf("(") >= 0
				|| expression.indexOf(")") >= 0
				|| expression.indexOf("^") >= 0
				|| expression.indexOf("$") >= 0
				|| expression.indexOf("[") >= 0
				|| expression.indexOf("+") >= 0
				|| expression.indexOf("*") >= 0
				|| expression.indexOf("]") >= 0){
			return true;
		} 
		return false;
	}

	/**
	 * Once m_pattern holds a pattern, whether from this method, getPattern(), setPattern or
	 * generatePattern, it is returned unchanged and options is not used.
	 */
	public final Pattern getPattern(int options){
		if(m_pattern == null) {
			// -1 means compile without any flags
			if(options == -1) {
				m_pattern = Pattern.compile(getExpression());
			} else {
				m_pattern = Pattern.compile(getExpression(), options);
			}
		}
		return m_pattern;
	}

	/**
	 * Unlike the overload, compiles afresh on every call and replaces the cached pattern, using
	 * the flags from the expression's attributes; Pattern.compile throws PatternSyntaxException on
	 * an invalid expression.
	 */
	public final Pattern getPattern(){
		if(getPatternOptions() != 0){
			m_pattern = Pattern.compile(getExpression(), getPatternOptions());
		} else {
			m_pattern = Pattern.compile(getExpression());
		}
		return m_pattern;
	}

	/**
	 * ORs in one flag per option key present; for example case_insensitive and multiline give 2 |
	 * 8 = 10, which getPattern passes to Pattern.compile.
	 */
	private final int getPatternOptions() {
		int options = 0;

		if(isCaseInsensitive())	{
			options = options | Pattern.CASE_INSENSITIVE; 	
		}

		if(isMultiLine()){									
			options = options | Pattern.MULTILINE; 		
		}

		if(isDotAll()){										
			options = options | Pattern.DOTALL; 				
		}

		if(isUnixLines()){									
			options = options | Pattern.UNIX_LINES; 		
		}

		if(isCommentsOn()){									
			options = options | Pattern.COMMENTS; 			
		}

		if(isLiteralOn()){									
			options = options | Pattern.LITERAL; 			
		}

		if(isUnicodeCaseOn()){								
			options = options | Pattern.UNICODE_CASE; 		
		}

		if(isCanonEqOn()){									
			options = options | Pattern.CANON_EQ; 			
		}

		return options;
	}

	/**
	 * Like the other option checks, true whenever the attribute was present, whatever its value.
	 */
	public final boolean isMultiLine(){									
		if(patternOptions.get(MULTILINE) != null){
			return true;
		} else {
			return false;
		}
	}

	private boolean isCanonEqOn() {								
		if(patternOptions.get(CANON_EQ) != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isUnicodeCaseOn() {							
		if(patternOptions.get(UNICODE_CASE) != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLiteralOn() {								
		if(patternOptions.get(LITERAL) != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isCommentsOn() {							
		if(patternOptions.get(COMMENTS) != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isUnixLines() {							
		if(patternOptions.get(UNIX_LINES) != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isDotAll() {								
		if(patternOptions.get(DOTALL) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pattern set here is what getPattern(int) then returns; getPattern() still recompiles
	 * over it.
	 */
	public final void setPattern(Pattern pattern){
		m_pattern = pattern;
	}

	public final String getName(){
		return m_name;
	}
	public final void setName(String name){
		m_name = name;
	}

	public final String getDescription(){
		return m_description;
	}
	public final void setDescription(String description){
		m_description = description;
	}

	public final boolean isRecognizer(){
		return m_recognizer;
	}
	public final void setRecognizer(boolean recognizer){
		m_recognizer = recognizer;
	}
	/**
	 * The text is trimmed and lowercased, so " TRUE " gives true; null or any other text gives
	 * false.
	 */
	public void setRecognizer(String _recognizer) {
		if(_recognizer != null && _recognizer.toLowerCase().trim().equals("true")){
			setRecognizer(true);
		} else {
			setRecognizer(false);
		}
	}

	public final String getcodeType(){
		return m_codeType;
	}
	public final void setCodeType(String codeType){
		m_codeType = codeType;
	}

	public final String getExampleCode(){
		return m_exampleCode;
	}
	public final void setExampleCode(String exampleCode){
		m_exampleCode = exampleCode;
	}

	public final String getExpression(){
		return m_expression;
	}

	/**
	 * @return the required rule for scanning
	 */
	public final String getExpressionWithParameters(){			
		// For example params="2" sends 2 and the raw expression to RegexUtil.getExpression; with
		// no params attribute the raw expression comes back.
		if(hasParams())										// check if the regex requires parameters
			return RegexUtil.getExpression(getParams(), m_expression);
		else
			return m_expression;
	}

	public final void setExpression(String expression){
		m_expression = expression;
	}

	public final String getReplacement(){
		return m_replacement;
	}
	public final void setReplacement(String replacement){
		m_replacement = replacement;
	}

	public boolean isDirectReplacement() {
		// A replacement element with no type attribute counts as direct, as do text and regex in
		// any letter case.
		if(m_type == null || m_type.toLowerCase().equals(TEXT) || m_type.toLowerCase().equals(REGEX)){
			return true;
		}
		return false;
	}

	/**
	 * This, isClassReplacementSet and isTranslatorSet lowercase m_type with no null check, so with
	 * no type attribute they throw NullPointerException; isDirectReplacement is true in that case.
	 */
	public boolean isScriptReplacement() {
		if(m_type.toLowerCase().equals(SCRIPT)) {
			if(getScriptType() != null && getScriptType().length() > 0){
				return true;
			}
		}
		return false;
	}
	
	public final boolean isClassReplacementSet() {				
		// A class type also needs a class attribute with non-empty text.
		if (m_type.toLowerCase().equals(CLASS) && m_classString != null && (!m_classString.equals(""))) {
			return true;
		}
		return false;
	}

	public final boolean isTranslatorSet() {					
		if (m_type.toLowerCase().equals(TRANSLATOR)) {
			return true;
		}
		return false;
	}

	/**
	 * Compiles with no flags, ignoring the option keys. A null or empty expression leaves
	 * m_pattern as it was, and so does a compile failure, which is printed to standard output
	 * instead of thrown.
	 */
	public final void generatePattern() {
		if(getExpression() != null && (!getExpression().equals(""))){
			try {
				m_pattern = Pattern.compile(getExpression());
			} catch (Exception e){
				System.out.println(MessageFormat.format("Pattern compilation failed for: {0} : {1}", getName(), getExpression()));
			}
		}
	}

	/**
	 * Only a positive count counts, and getParams likewise returns 0 for negative values.
	 */
	public boolean hasParams(){
		return (m_params > 0 ? true : false);
	}

	public int getParams() {
		if(hasParams()) {
			return m_params;
		}
		return 0;
	}

	public void setParams(int params) {
		m_params = params;
	}

	public boolean isCaseInsensitive(){							
		if(patternOptions.get(CASE_INSENSITIVE) != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getRecommendation() {
		return m_recommendation;
	}

	public void setRecommendation(String recomendation) {
		m_recommendation = recomendation;
	}

	public boolean hasRecommendation() {
		// Whitespace-only text counts as no recommendation.
		if(m_recommendation != null && (!m_recommendation.trim().equals(""))) {
			return true;
		}
		return false;
	}

	public String getErrorTags() {
		return "My Tag\n";
	}

	/**
	 * False for a missing or unknown type and for a class type without class text, while
	 * translator, text and regex are always valid; a script lacking either piece falls through the
	 * branches to the final false.
	 */
	public boolean validReplacement() {
		if(getReplacementType() != null) {
			// All types are compared in lower case. A script needs both a script type and
			// non-empty replacement text.
			if (getReplacementType().toLowerCase().equals(CLASS) && getClassString() != null && !getClassString().equals("")) {
				return true;
			} else if(getReplacementType().toLowerCase().equals(TRANSLATOR)) {
				return true;
			} else if (getReplacementType().toLowerCase().equals(SCRIPT)) {
				if(getScriptType() != null && getScriptType().length() > 0 && getReplacement() != null 
						&& getReplacement().length() > 0){
					return true;
				}
			} else if (getReplacementType().toLowerCase().equals(TEXT)) {
				return true;
			} else if (getReplacementType().toLowerCase().equals(REGEX)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		return false;
	}

	public String getScriptType() {
		return m_scriptType;
	}

	public String getReplacementType() {
		return m_type;
	}
}
