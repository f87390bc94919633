/*
 * An InputStream whose bytes are produced on demand. JSONChunker pulls XML events from an
 * X3PReader, lets the registered XMLToJSONWriter render them, and hands out the JSON bytes written
 * during each step. Closing the chunker closes the reader.
 */
package oracle.dbtools.rt.json.xml;

import java.io.IOException;

import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.ChunkedInputStream;
import oracle.dbtools.common.x3p.X3PReader;
import oracle.dbtools.rt.web.WebException;

class XMLToJSONStream extends ChunkedInputStream
{
    
	XMLToJSONStream(X3PReader reader, String docBase, JSONProfile profile)
	{
		super(chunker(reader, docBase, profile));
	}
	
	private static Chunker chunker(X3PReader reader, String docBase, JSONProfile profile)
	{
		return new JSONChunker(reader, docBase, profile);
	}
	
	private static class JSONChunker extends AbstractIterator<byte[]> implements Chunker
	{
		
		JSONChunker(X3PReader reader, String docBase, JSONProfile profile) 
		{
			// The writer resolves rewritten hrefs against docBase, so a null value is rejected up
			// front.
			if (docBase==null) throw new IllegalArgumentException("docBase cannot be null");
			this.reader = reader;
			this.writer = new XMLToJSONWriter(docBase, profile);
			// The writer must be the reader's handler before advance() first calls reader.next().
			reader.setHandler(writer);
		}
		
		@Override
		public byte[] advance()
		{ 
			try {
				byte[] chunk = null;
				boolean more = true;
				// keep pulling events until some output is produced or the input is exhausted
				for (boolean empty=true; empty && more;) {
					more = reader.next();
					chunk = writer.bytes();
					// Resetting after each copy makes every chunk hold only the output of the
					// latest events.
					writer.reset();
					empty = chunk.length==0;
				}
				// Once reader.next() returns false, the chunk returned can be empty.
				return chunk;
			}
			catch (IOException e) {throw WebException.internalError(e);}
		}
		
		public void close() throws IOException
		{
			reader.close();
		}
		
		private final X3PReader reader;
		private final XMLToJSONWriter writer;
		
	}
	
}
