/*
 * Wraps a TokenIterator with lookahead of any depth: peek(i) pulls tokens from the input into a
 * buffer, and next() hands out buffered tokens in order before it reads the input again.
 * m_peekIndex counts the buffered tokens next() has already returned, and the buffer is reset once
 * they are all consumed, or on close().
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.AbstractIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class PeekTokenIterator extends AbstractIterator {

	TokenBuffer m_peek;
	int m_peekIndex;
	TokenIterator m_input;
	boolean m_open;
	
	public PeekTokenIterator(TokenIterator input) {
		m_input = input;
		m_peek = new TokenBuffer();
		m_peekIndex = 0;
		m_open = false;
	}
	
	@Override
	public void open() throws XQueryException {
		m_input.open();
		m_open = true;
	}

	@Override
	public void close() throws XQueryException {
		m_input.close();
		m_open = false;
		clear();
	}

	@Override
	public Token next() throws XQueryException {
		if (m_peekIndex < m_peek.size()) {
			return m_peek.get(m_peekIndex++);
		}
		
		// Clear peek buffer
		// as it isn't needed anymore
		
		clear();

		return m_input.next();
	}

	public Token peek(int i) throws XQueryException {
		
		// i counts from the next token to be returned; for example, with 3 buffered tokens and
		// m_peekIndex 1, peek(2) asks for slot 3, so one token is read from the input.
		int peek_i = i + m_peekIndex;

		if (peek_i < m_peek.size()) {
			return m_peek.get(peek_i);
		}

		// Fill buffer
		
		do {
			Token item = m_input.next();
			if (item == null) {
				// The input ended before slot peek_i; the tokens read so far stay buffered for
				// next().
				return null;
			}
			else {
				m_peek.add(item);
			}
		}
		while (peek_i >= m_peek.size());
		
		// Return requested index
		
		return m_peek.get(peek_i);
	}

	@Override
	public TokenIterator clone(CloningContext context) throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public boolean hasNext() throws XQueryException {
		// True while buffered tokens remain, even after the input is exhausted.
		return m_peekIndex < m_peek.size() || m_input.hasNext();
	}

	@Override
	public boolean isOpen() {
		return m_open;
	}

	@Override
	public Token peekNext() throws XQueryException {
		return peek(0);
	}

	@Override
	public void skipItems(long count) throws XQueryException {
		GenericIterator.skipItems(this, count);
	}

	@Override
	public void skipToNextNode() throws XQueryException {
		GenericIterator.defaultSkipToNextNode(this);
	}
	
	private final void clear() {
		m_peekIndex = 0;
		m_peek.clear();
	}

}
