/*
 * Interprets the ICAP reply headers returned by AVClient, treating each as newline-separated lines
 * and matching by line prefix.
 */
package oracle.dbtools.icap;

import java.util.logging.Logger;

public class AVRespond {
	
	private static final String X_INFECTION_FOUND = "X-Infection-Found:";
	private static final String CONTINUE = "ICAP/1.0 100";
	private static final String OK = "ICAP/1.0 200";
    private static final String CREATED = "ICAP/1.0 201";
    private static final String NO_CONTENT = "ICAP/1.0 204";
    private static final String FORBIDDEN = "ICAP/1.0 403";
    
	/**
	 * Logs under AVClient's logger name, so that logger's level also controls this output.
	 */
	private static final Logger LOG = Logger.getLogger(AVClient.class.getName());

	/**
	 * Compares only the first 12 characters, the protocol and status code; for example ICAP/1.0
	 * 100 Continue yields true and ICAP/1.0 204 yields false.
	 */
	public boolean canContinue(String server_response) {
		boolean the_return = true;
		
		if (server_response.length() > 12) {
			server_response = server_response.substring(0, 12);
		}

		LOG.fine(server_response);
		
		if (server_response.equals(CONTINUE)) {
			the_return = true;
		} else {
			the_return = false;
		}
		return the_return;
	}

	public boolean needsContent(String headers) {
		return getHeader(NO_CONTENT, null, headers);
	}

	private boolean getHeader(String name, String value, String header) {
		String[] lines = header.split("\n");
		for (String line : lines) {
			if (line.startsWith(name)
					&& (value == null || line.contains(value))) {
				return true;
			}
		}
		return false;
	}

	public boolean isInfected(String header) {
		String[] lines = header.split("\n");
		for (String line : lines) {
			if (line.startsWith(X_INFECTION_FOUND)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text after Threat= with the line's last character dropped, so a line ending
	 * Threat=Foo; gives Foo; returns null when no line starts with X-Infection-Found.
	 */
	public String getThreat(String header) {
		String[] lines = header.split("\n");
		for (String line : lines) {
			if (line.startsWith(X_INFECTION_FOUND)) {
				return line.substring(line.indexOf("Threat=")
						+ "Threat=".length(), line
						.length() - 1);
			}
		}
		return null;
	}

}
