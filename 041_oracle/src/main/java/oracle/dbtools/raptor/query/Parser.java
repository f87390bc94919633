/*
 * Finds SQL bind variables by lexing the text and treating a colon token followed by an identifier
 * or digits token as one bind. getBinds turns each match into a Bind with its offsets, and
 * getBindNames reduces that list to names. inlineBinds rebuilds the SQL with each bind replaced by
 * its mapped value. Callers share one instance obtained from getInstance.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

public class Parser {
	public static void main(String[] args) throws Exception {
		Map<String,String> m = new HashMap<String, String>();
		m.put("1", Integer.toString(1));
		m.put("b", "be");
		// Demonstrates inlining: the binds :1 and :b are replaced by their values from the map,
		// each as a quoted literal.
		System.out.println(getInstance().inlineBinds("select 1 from dual where x=:1 and y=:b", m));
	}
	private static Object LOCK= new Object();
	
	private static Parser _instance;
	
	
	/**
	 * Creation is synchronized on LOCK, so concurrent first calls still produce a single instance.
	 */
	public static Parser getInstance(){
		synchronized (LOCK) {
			if (_instance == null) {
				_instance = new Parser();
			}
		}
		return _instance;
	}
	
	public ArrayList<String> getBindNames(String sql) {
		return getBindNames(sql,false);
	}
	
	public ArrayList<String> getBindNames(String sql, boolean allowDuplicates) {
		ArrayList<Bind> bs = getBinds(sql,allowDuplicates);
		ArrayList<String> bindNamesAL = new ArrayList<String>();
		for (Bind b : bs) {
			bindNamesAL.add(b.getName().intern());
		}
		return bindNamesAL;
	}
	
	public ArrayList<Bind>  getBinds(String sql){
		return getBinds(sql,false);
	}
	/*
	 * get bind tokens.
	 */
	public ArrayList<Bind>  getBinds(String sql, boolean allowDuplicates){
		ArrayList<Bind> bindNamesAL = new ArrayList<Bind>();
		if (sql == null) {
			return bindNamesAL;
		}
		List<LexerToken> toks = LexerToken.parse(sql, true);
		boolean preProcess = false;
		int bbegin =  0;
		for (LexerToken t : toks) {
			if (preProcess){
				// Without allowDuplicates, a repeated name is skipped by a linear, case-sensitive
				// search of the list built so far. A colon followed by any other token type yields
				// no bind.
				if ((allowDuplicates || !contains(bindNamesAL, t.content)) && (t.type == Token.IDENTIFIER || t.type == Token.DIGITS)) {
					// build the bind from the token following the colon
					Bind b = new Bind(t.content, null, t.content,"NULL_VALUE",t.content);					
					b.setBegin(bbegin);
					b.setEnd(t.end);
					bindNamesAL.add(b);
				}
				
				// Reset whatever the outcome, so only the token directly after the colon can
				// become a bind name.
				preProcess=false;
			} else {
				if (":".equals(t.content)) {
					preProcess = true;
					bbegin=t.begin;
				}

			}
		}
		return bindNamesAL;
	}
	
	public String inlineBinds(String sql, Map<String,String> bindNamesAL) {
		StringBuilder sb = new StringBuilder();
		List<LexerToken> toks = LexerToken.parse(sql, true);
		boolean preProcess = false;
		for (LexerToken t : toks) {
			if (preProcess){
				if (t.type == Token.IDENTIFIER || t.type == Token.DIGITS) {
					// A name missing from the map gives null, which String.valueOf writes as the
					// quoted text 'null'. A value such as O'Brien is written as 'O''Brien'.
					Object bval = bindNamesAL.get(t.content);
					if (bval instanceof Integer) {
						sb.append(bval);
					} else {
						// escape quotes so the value stays a single literal
						sb.append("'"+String.valueOf(bval).replace("'", "''")+"'");
					}
				} else {
					// This is not a bind, so the colon and the token after it are copied back
					// unchanged.
					sb.append(":").append(t.content);
				}
				preProcess=false;
			} else {
				if (":".equals(t.content)) {
					preProcess = true;
				} else {
					sb.append(t.content);
				}
			}
		}
		// A colon at the very end had no following token, so it is restored here.
		if (preProcess) {
			sb.append(":");
		}
		return sb.toString();
	}
	
	
	private static boolean contains(ArrayList<Bind> bindNamesAL, String content) {
		for (Bind  b: bindNamesAL) {
			if (b.getName().equals(content)) {
				return true;
			}
		}
		return false;
	}

	
}
