package oracle.xml.xquery.xdbc.util;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.IteratorNotOpenException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Execution of an expression produces an iterator or a sequence (the same thing
 * when not a scripting expression).
 * 
 * This class can evaluate the iterator eagerly or lazily: Eager: creation
 * implies a full expression evaluation. Lazy: the evaluation occurs
 * item per item. Possibly the execution is not fully carried out.
 * 
 */

public final class MaterializedQueryResults {
	private TokenIterator m_source;
	private MaterializedTokenStream m_tokenStream;
	private boolean m_closed;
	private boolean m_eager;
	/**
	 * Holds the QueryResultIterator instances that are open, so the source is only closed once
	 * none remain.
	 */
	private Set m_clients;

	/**
	 * Creates a MaterializedQueryResults based on the specified result iterator
	 * with lazy result set population. The supplied result iterator is not yet
	 * open.
	 */
	public MaterializedQueryResults(TokenIterator source) throws XQueryException {
		this(source, false);
	}

	/**
	 * Creates a MaterializedQueryResults based on the specified result iterator.
	 * If eager is true, the result set is populated eagerly. Otherwise the
	 * result set is populated lazily. The supplied result iterator is not yet
	 * open.
	 */
	public MaterializedQueryResults(TokenIterator source, boolean eager) throws XQueryException {
		m_source = source;
		// The source is opened here and owned by this object from then on, so callers must hand it
		// over unopened.
		m_source.open();
		boolean initialized = false;
		try {
			m_tokenStream = MaterializedTokenStream.create().init(m_source, eager);
			initialized = true;
		} finally {
			if (!initialized) {
				m_source.close();
			}
		}
		m_eager = eager;
		// In eager mode the stream has already consumed every result, so the source can be
		// released at once.
		if (eager) {
			m_source.close();
		}
		m_closed = false;
		m_clients = new HashSet();
	}

	/**
	 * Creates a sibling iterator over the materialized token stream. Can be
	 * called an arbitrary number of times.
	 */
	public TokenIterator createIterator() throws IteratorNotOpenException {
		// Every call gives an independent cursor over the same materialized tokens, and the new
		// iterator registers itself on creation.
		return new QueryResultIterator(m_tokenStream.createIterator());
	}

	/**
	 * Closes any resources if the last iterator has been closed by the
	 * application.
	 */
	public void close() throws XQueryException {
		// Marking closed does not close the source while any client iterator is still registered;
		// the last deRegister does that.
		m_closed = true;
		cleanup();
	}

	public boolean isOpen() {
		return !m_closed;
	}
	
	/*
	 * Check all conditions to close the underlying result set
	 */
	private void cleanup() throws XQueryException {
		// All four conditions are required, so the source is closed once only, after close() and
		// after the last client is gone.
		if (m_source != null && m_source.isOpen() && m_closed && m_clients.size() == 0) {
			m_source.close();
		}
	}

	void register(QueryResultIterator qri) throws IteratorNotOpenException {
		// In lazy mode the source is the only producer, so a new client after close() cannot be
		// served. In eager mode everything is already materialized, so new clients are allowed.
		if (!m_eager && !m_clients.contains(qri) && m_closed) {
			throw new IteratorNotOpenException();
		}
		// The set ignores duplicates, so the constructor's register followed by open() leaves a
		// single entry.
		m_clients.add(qri);
	}

	void deRegister(QueryResultIterator qri) throws XQueryException {
		// An iterator closed twice, or never registered, fails here and does not leave the count
		// wrong.
		if (!m_clients.remove(qri)) {
			throw new IllegalStateException("register/deRegister mismatch");
		}
		cleanup();
	}

	private final class QueryResultIterator implements TokenIterator {
		private TokenIterator m_iter;

		QueryResultIterator(TokenIterator iter) throws IteratorNotOpenException {
			m_iter = iter;
			register(this);
		}

		public void open() throws XQueryException {
			register(this);
			m_iter.open();
		}

		public boolean isOpen() {
			return m_iter.isOpen();
		}

		public boolean hasNext() throws XQueryException {
			return m_iter.hasNext();
		}

		public Token peekNext() throws XQueryException {
			return m_iter.peekNext();
		}

		public Token next() throws XQueryException {
			return m_iter.next();
		}

		public void skipToNextNode() throws XQueryException {
			m_iter.skipToNextNode();
		}

		/**
		 * Closing the inner iterator first means cleanup() runs only after this cursor is
		 * finished.
		 */
		public void close() throws XQueryException {
			m_iter.close();
			deRegister(this);
		}

		public void setName(String name) {
			m_iter.setName(name);
		}

		public String getName() {
			return m_iter.getName();
		}

		/**
		 * Skipping goes through this wrapper's own next() calls, not through m_iter directly.
		 */
		public void skipItems(final long number) throws XQueryException {
			GenericIterator.skipItems(this, number);
		}
	}
}
