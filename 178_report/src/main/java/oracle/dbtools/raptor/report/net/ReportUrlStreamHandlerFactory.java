/*
 * Maps the "sqldev.reports" URL protocol to the nested handler; any other protocol gets null,
 * which under the factory contract leaves it to the other registered or default handlers.
 */
package oracle.dbtools.raptor.report.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class ReportUrlStreamHandlerFactory implements URLStreamHandlerFactory{

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// The match is exact and case-sensitive.
		if (protocol.equals("sqldev.reports"))
		{
			return new ReportURLHandler();
		}
		return null;
		
	}
	static class ReportURLHandler extends AbstractURLStreamHandler
	{

		@Override
		public URLConnection openConnection(URL u) throws IOException {
			return null;
		}
		
		
	}

}
