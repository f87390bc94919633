package oracle.dbtools.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.script.ScriptException;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.util.Directory;
import oracle.dbtools.util.Service;

/**
 * Base of the scanners: reads an arbori rule pack, evaluates it against each parsed file, and
 * turns the tuples of quoted rule predicates into Issues with 0-based line and column.
 */
public abstract class CodeScan {

	String[] ruleFiles;
	public Set<String> ruleExclusions = new HashSet<String>();
	protected Parsed parsedFile;
	
	public CodeScan(String[] ruleFiles) {
		this.ruleFiles = ruleFiles;
	}


	public abstract Set<String> fileExtensions();

	/**
	 * The prefix of the rule names this scanner reports. Several scanners can be
	 * combined when listing rules, so the prefix tells their rules apart. A prefix
	 * starting with "APEX-" marks an apex security scanner.
	 */
	public abstract String rulePrefix();

	/**
	 * Tells whether the whole parse tree should be skipped - here when it
	 * contains wrapped code.
	 */
	protected boolean skipTree(ParseNode node) {
		for (ParseNode descendant: node.descendants()) {
			if (descendant.contains("wrap")) {
				return true;
			}
		}
		return false;
	}


	protected void resetOnFileBoundary() {

	}

	/**
	 * Whether a running count of scanned files is printed to standard output: on a terminal (a
	 * carriage return rewrites its line; piped output holds the report alone).
	 */
	protected boolean reportsFileProgress() {
		return System.console() != null;
	}

	public final boolean supports(String file) {
		int dot = file.lastIndexOf('.');
		// Only the text after the last dot is compared, lowercased, so "a.PKB" matches "pkb" and a
		// name with no dot never matches; fileExtensions must hold lowercase entries.
		return 0 <= dot && fileExtensions().contains(file.substring(dot+1).toLowerCase());
	}

	protected abstract Earley parser() throws IOException;

	protected abstract List<LexerToken> lex(String file);

	protected abstract String rootSymbol();

	protected String issueTarget(Parsed parsed, ParseNode location) {
		return null;
	}

	private Parsed compile() throws IOException {
		String program = readProgram();
		Parsed target = new Parsed(program, Program.getArboriParser(), "program");
		return target;
	}

	List<String> rules() throws IOException {
		Parsed target = compile();
		List<String> ret = new LinkedList<>();
		for(ParseNode node: target.getRoot().descendants()) {
			if(node.contains("rule")) {
				// Each rule node contributes the text of its first token; listRules expects it to
				// be the quoted rule name followed by a colon.
				ret.add(target.getSrc().get(node.from).content);
			}
		}
		return ret;
	}
	public Map<String, String> ruleDescriptions() { return Map.of(); }

	/**
	 * The scanners discovered via the service loader that support apex application
	 * files (".apx") and whose rule prefix starts with "APEX-".
	 */
	public static List<CodeScan> apexSecurityScanners() {
		// Every provider is instantiated to be tested; "application.apx" only probes for the apx
		// extension.
		return ServiceLoader.load(CodeScan.class).stream()
					.map(ServiceLoader.Provider::get)
					.filter(scanner -> scanner.supports("application.apx"))
					.filter(scanner -> scanner.rulePrefix().startsWith("APEX-"))
					.collect(Collectors.toList());
	}

	protected String readProgram() throws IOException {
		StringBuilder prg = new StringBuilder();
		for (int i = 0; i < ruleFiles.length; i++) {
			String ruleFile = ruleFiles[i];
			// A "../" path is read as a classpath resource, so "../arbori/x.arbori" becomes
			// "/oracle/dbtools/arbori/x.arbori"; all files are concatenated in order with no
			// separator.
			if (ruleFile.startsWith("../")) {
				String resource = "/oracle/dbtools/"+ruleFile.substring(3);
				prg.append(Service.readFile(CodeScan.class, resource));
			}
			else {
				prg.append(Program.getContent(ruleFile));
			}
		}
		return prg.toString();
	}

	/**
	 * Examines content for each file in a SQL Script (or any in file2content)
	 * and determines which lines generated issues, each of which is mapped to an Issue
	 * @param file2content [key: each file (name); value: content/file]
	 * @param se executor checked for cancellation; may be null
	 * @return [key: each file (which contains one or more keys);
	 * 		    value: a collection of issues identified in that file]
	 */
	public static int total = 0;
	public Map<String, Collection<Issue>> report(Map<String, String> file2content, ScriptExecutor se) {
		Map<String,Collection<Issue>> ret = new TreeMap<>();
		
		try {
			Map<String,Map<String, MaterializedPredicate>> file2Predicates = new TreeMap<>();
			Map<String,Parsed> file2Parsed = new TreeMap<>();
			Logger LOGGER = Logger.getLogger(ScriptExecutor.class.getName());
			String prg = readProgram(); // Get the arbori rule pack to apply to files
		
			for (String file: file2content.keySet()) { 
				if (reportsFileProgress()) {
					// total is static, so the count keeps growing across calls and scanner
					// instances; the carriage return rewrites one console line.
					total++;
					System.out.print("scanned "+total+" files..."+'\r');
				}
				resetOnFileBoundary();

				// ret is still empty here because issues are built only in the second loop.
				if(se != null && se.getInterrupted()) {
					LOGGER.warning("\nCancelled codescan");
					return ret;
				}
				String input = file2content.get(file);
				
				Earley parser = parser();
				try {
					parsedFile = new Parsed(input, lex(input), parser, rootSymbol());
				} catch (SyntaxError e) {
					// a file the grammar does not read is logged and left out, as below
					LOGGER.severe(e.getDetailedMessage());
					continue;
				}
				// A skipped file gets no entry in the result map.
				if (skipTree(parsedFile.getRoot())) {
					continue;
				}
				parsedFile.matrix = null;
				// A fresh Program is built and compiled for each file; only the rule text is
				// shared.
				Program program = new Program(parser, this); 
				try {
					// Converts the rules texts into tuple logic program
					program.compile(prg, this);
				} catch (ScriptException e) {
					// AssertionError is not an Exception, so a rule pack that fails to compile
					// escapes the catch below and ends the whole report.
					throw new AssertionError(e);
				}
				
				// Applies the converted rule set to the parse result
				Map<String, MaterializedPredicate> predicateVectors = program.eval(parsedFile, this);
				file2Predicates.put(file, predicateVectors);
				file2Parsed.put(file, parsedFile);
			} //for	
				
			for (String file: file2Predicates.keySet()) { // convert predicateVectors into issue reports
				try {
					Map<String, MaterializedPredicate> predicateVectors = file2Predicates.get(file);
					Parsed target = file2Parsed.get(file);

					int[] lineMap = Service.lineMap(target.getInput());
					// Issues equal by line, column and rule number are kept once, since the set
					// orders by Issue.compareTo.
					Set<Issue> issues = new TreeSet<>();
					for (String key: predicateVectors.keySet()) {
						// Only quoted keys with a colon are reported; a key "\"R-1: Avoid x\""
						// gives rule "R-1" and message "Avoid x", the text past the colon, trimmed.
						if(!key.contains(":") ||  !key.startsWith("\"") ) {
							continue;
						}
						String ruleNo = key.substring(1,  key.length()-1);
						String msg = null;
						int offset;
						if(0 < (offset = ruleNo.indexOf(":")) ) {
							msg = ruleNo.substring(offset+1).trim();
							ruleNo = ruleNo.substring(0, offset);
						}
						// Exclusions match the rule number alone, without the message.
						if (ruleExclusions.contains(ruleNo)) { 
							continue;
						}
						MaterializedPredicate rulePred = predicateVectors.get(key);
						List<String> cols = new LinkedList<>();
						for(int i = 0; i < rulePred.arity(); i++) {
							String col = rulePred.getAttribute(i);
							// Attributes with these characters are not used as the location;
							// "node" wins if present, else the first remaining one.
							if(col.contains("^") || col.contains("+") || col.contains("-") ) {
								continue;
							}
							cols.add(col);
						}
						if (cols.isEmpty()) {
							continue;
						}
						String attr = cols.get(0);
						if(cols.contains("node")) {
							attr = "node";
						}
						for (Tuple t: rulePred.getTuples()) {
							for (int i = 0; i < rulePred.arity(); i++) {
								ParseNode cell = rulePred.getAttribute(t, attr);
								int pos = target.getSrc().get(cell.from).begin;
								// pos is the character offset where the cell's first token starts;
								// the column counts from that line's start.
								int ln = Service.charPos2LineNo0(lineMap, pos);
								int col = pos - Service.lineNo2CharPos0(lineMap, ln);
								Issue issue = new Issue(ln,col,ruleNo, msg, issueTarget(target, cell));
								issues.add(issue);
							}
						}
					}					
					
					ret.put(file, issues);
				}
				catch (SyntaxError e) {
					LOGGER.severe(e.getDetailedMessage());
				}
				catch (AssertionError e) {
					LOGGER.severe(e.getMessage());
				}
			}
			// multiFileReport sees every file's predicates and its issues are merged into the
			// per-file sets.
			Map<String, Collection<Issue>> addendum = multiFileReport(file2Predicates, file2Parsed);
			for (String file: addendum.keySet()) {
				Collection<Issue> add = addendum.get(file);
				Collection<Issue> prior = ret.get(file);
				prior.addAll(add);
			}
		} 
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
		return ret;

	}

	public Map<String, Collection<Issue>> multiFileReport(Map<String, Map<String, MaterializedPredicate>> file2Predicates,
														  Map<String, Parsed> file2Parsed) {
		return new TreeMap<>(); //do nothing
	}

	public Map<String, Collection<Issue>> report(String folder, String[] extensions, ScriptExecutor se) throws Exception {
		// Integer.MAX_VALUE leaves the directory depth unlimited.
		return report(folder, extensions, se, Integer.MAX_VALUE);
	}

	public Map<String, Collection<Issue>> report(String folder, String[] extensions, ScriptExecutor se, int maxDepth) throws Exception {
		Logger LOGGER = Logger.getLogger(ScriptExecutor.class.getName());
		Map<String, String> file2content = new TreeMap<>();
		List<String> files = Directory.visitor4Directory(folder, extensions, null, maxDepth);
		int threshold = 1000000;
		for (String file: files) { 
			if (se != null && se.getInterrupted()) {
				LOGGER.warning("\nCancelled codescan");
				return new TreeMap<>();
			}
			String input = Service.readFile(file);
			// Content longer than 1,000,000 characters is cut to its first 1,000,000 before
			// scanning.
			if (threshold < input.length()) {
				input = input.substring(0, threshold);
			}
			file2content.put(file, input);
		}
		return report(file2content, se);
	}

	/**
	 * Scans one text under the key "N/A"; yields null when that key gets no entry, as for wrapped
	 * code.
	 */
	public Collection<Issue> report(String input) {
		String N_A = "N/A";
		Map<String, String> tmp = new TreeMap<>();
		tmp.put(N_A, input);
		Map<String, Collection<Issue>> ret = report(tmp, null);
		return ret.get(N_A);
	}

	public static Map<String, String> listRules() throws IOException {
		Map<String, String> ret = new TreeMap<>();
		List<CodeScan> scanners = new ArrayList<>();
		scanners.add(BestPractice.getInstance());
		scanners.add(PsrChecks.getInstance());
		scanners.addAll(apexSecurityScanners());
		for (CodeScan scanner: scanners) {
			Map<String, String> descriptions = scanner.ruleDescriptions();
			// Descriptions take precedence over rule text, and their values are quoted to look
			// like rule text; a later scanner overwrites an equal key.
			if(!descriptions.isEmpty()) {
				for (Map.Entry<String, String> rule: descriptions.entrySet()) {
					ret.put(rule.getKey(), "\""+rule.getValue()+"\"");
				}
				continue;
			}
			List<String> rules = scanner.rules();
			for (String rule: rules) {
				if(!rule.startsWith("\""+scanner.rulePrefix())) {
					continue;
				}
				int pos = rule.indexOf(':');
				// The key is the text between the opening quote and the first colon.
				ret.put(rule.substring(1, pos), rule);
			}
		}
		return ret;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> all = listRules();
		for (String name: all.keySet()) {
			System.out.println(name+" -> "+all.get(name));
		}
	}

}
