package oracle.dbtools.raptor.query;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.xml.parser.v2.XMLNode;

public class ObjectQueries {

	private List<Query> m_queryList;

	private Query m_default;
	private Map<VersionEntry, Query> m_queryMap = new TreeMap<VersionEntry, Query>();

	private XMLNode m_node;

	public ObjectQueries(XMLNode queries) {
		m_node = queries;
		initQueries(queries);
	}

	public String getQueriesAttribute(String attributeName) {
		if (m_node.getAttributes().getNamedItem(attributeName) != null) {
			return m_node.getAttributes().getNamedItem(attributeName).getTextContent();
		}
		return null;
	}

	public void addQuery(Version minVersion, Version maxVersion, Query query) {
		m_queryMap.put(new VersionEntry(minVersion, maxVersion), query);
	}

	public void setDefaultQuery(Query query) {
		m_default = query;
	}

	public Query getQuery(String queryName) {
		return QueryUtils.getQuery(m_queryList, queryName);
	}

	public Query getQuery(String queryName, boolean is10G) {
		return QueryUtils.getQuery(m_queryList, queryName, is10G);
	}

	public Query getQuery(Connection conn) {
		return QueryUtils.getQuery(m_queryList, conn);
	}

	/** The query for the identified connection. */
	public Query getQuery(oracle.dbtools.db.ConnectionIdentifier id) {
		return getQuery(id.getConnection());
	}
	
	/**
	 * Entries iterate in ascending minimum version, so once the version is below an entry's
	 * minimum no later entry can match. Among the ranges that hold the version, the last one in
	 * that order is kept. If none match, the query with no version bounds is returned, which may
	 * be null.
	 */
	public Query getQuery(Version version) {
		Query theQuery = null;
		// entries are sorted by minimum version; the last matching range wins
		for (VersionEntry ent : m_queryMap.keySet()) {
			if (ent.m_min != null && version.compareTo(ent.m_min) < 0)
				break;
			// A null maximum means the range has no upper bound.
			if (ent.m_max != null && version.compareTo(ent.m_max) > 0)
				continue;
			theQuery = m_queryMap.get(ent);
		}

		if (theQuery == null)
			return m_default;
		return theQuery;
	}

	public int getLoadedQueryCount() {
		return m_queryList.size();
	}

	/**
	 * private class that implements Comparable for version numbers which also
	 * does certain tests for range allocation; nulls in the min or max value are
	 * handled by compareTo
	 */
	private class VersionEntry implements Comparable<VersionEntry> {
		private Version m_min;
		private Version m_max;

		/**
		 * Only a null maximum is handled by hashCode; a null minimum would throw there,
		 * whatever this assertion allows.
		 */
		private VersionEntry(Version min, Version max) {
			// make sure both aren't null
			assert (min != null || max != null);
			m_min = min;
			m_max = max;
		}

		/**
		 * orders by minimum version, then by maximum version, with a missing
		 * maximum first
		 * 
		 * @param other
		 */
		@Override
		public int compareTo(VersionEntry other) {
			int theVal = 0;

			if (this == other) {
				return 0;
			}
			// An entry with no minimum sorts before one with a minimum.
			if (m_min == null) {
				if (other.m_min != null) {
					return -1;
				}
			} else if (other.m_min == null) {
				return 1;
			} else {
				theVal = m_min.compareTo(other.m_min);
			}
			if (theVal != 0) {
				return theVal;
			}
			// With equal minimums, an entry with no maximum sorts before one with a maximum.
			if (m_max != null) {
				if (other.m_max == null) {
					return 1;
				} else {
					theVal = m_max.compareTo(other.m_max);
				}
			} else if (other.m_max != null) {
				return -1;
			} else { // both are null;
				theVal = 0;
			}

			return theVal;
		}

		@Override
		public boolean equals(Object anotherObject) {
			return (this == anotherObject || ((anotherObject instanceof VersionEntry)
					&& ModelUtil.areEqual(this.m_min, ((VersionEntry) anotherObject).m_min)
					&& ModelUtil.areEqual(this.m_max, ((VersionEntry) anotherObject).m_max)));
		}

		@Override
		public int hashCode() {
			return m_min.hashCode() + (m_max != null ? m_max.hashCode() : 0);
		}
	}

	/**
	 * A null argument falls back to the node given to the constructor. The list is rebuilt, but
	 * the version map is not cleared, so calling this again adds entries again. A query with
	 * neither bound becomes the default; if several have neither, the last one wins.
	 */
	public void initQueries(XMLNode queriesNode) {
		if (queriesNode == null) {
			queriesNode = m_node;
		}

		m_queryList = new ArrayList<Query>();
		if (queriesNode != null) {
			m_queryList.addAll(Query.getQueries(queriesNode));

			for (Query query : m_queryList) {
				Version min = query.getMinversion();
				Version max = query.getMaxversion();
				if (min == null && max == null) {
					setDefaultQuery(query);
				} else {
					addQuery(min, max, query);
				}
			}
		}

	}
}
