/*
 * Builds, once per process, the catalogue of metric groups that the performance monitor shows. The
 * constructor queries the database for distinct metric names, returning either all of them or only
 * the public ones depending on a system property. parseData then streams the bundled metrics.xml:
 * each metricGroup element becomes a MetricGroup through parseGroup, and each metric inside it
 * becomes a MetricInfo through parseMetric. Each name found in the XML is removed from the queried
 * set, so only names the file does not list end up in a final miscellaneous group. getInstance
 * runs the constructor and then parseData, and caches the result.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Loading metrics.xml file once with parsing to LinkedHashSet<MetricGroup>
 * 
 */
public class Metrics {

	/**
	 * Implementation of singleton design pattern
	 */
	private static Metrics instance;

	/**
	 * Used only by the constructor's name query.
	 */
	private Connection conn;
	// Metric groups from metrics.xml plus the miscellaneous group
	private LinkedHashSet<MetricGroup> allMetrics;
	private final String GET_ALL_METRICS = "select distinct( trim(METRIC_NAME)) FROM GV$TTSTATS_ELEMENT_METRICS;";
	private final String VM_SHOW_PROPERTY = "ott.show.all.grid.metrics";
	private final String GET_PUBLIC_METRICS = "select distinct( trim(METRIC_NAME))  FROM GV$TTSTATS_ELEMENT_METRICS where METRIC_NAME not like '%zzinternal%';";
	/**
	 * Starts as every name the query returned; parseMetric removes the names listed in
	 * metrics.xml, and parseData turns what is left into the miscellaneous group.
	 */
	private LinkedHashSet<String> allMetricsInQuery;

	private Metrics(Connection conn) {
		this.conn = conn;
		this.allMetricsInQuery = new LinkedHashSet<String>();
		String vmProperty = System.getProperty(VM_SHOW_PROPERTY);
		String query = GET_PUBLIC_METRICS;
		// Only a value equal to "true", ignoring case, selects the unfiltered query; a missing or
		// any other value keeps names containing zzinternal out.
		if (vmProperty != null
				&& vmProperty.compareToIgnoreCase("true") == 0) {
			query = GET_ALL_METRICS;
		}

		// A failed query is swallowed, leaving the set empty, so the miscellaneous group then has
		// no metrics.
		try (Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery(query);
			while (rs.next()) {
				allMetricsInQuery.add(rs.getString(1));
			}
		} catch (SQLException e) {
		}

	}

	/**
	 * @param conn
	 *            : Input Database connection for extracting metrics, available
	 *            from the database
	 * @return instance of this class
	 */
	public static Metrics getInstance(Connection conn) {
		// Only the first call's connection is used; later calls return the cached instance
		// whatever connection they pass.
		if (instance == null) {
			instance = new Metrics(conn);
			// Must follow the constructor, because parseData consumes the names the constructor
			// loaded.
			instance.parseData();
		}
		return instance;
	}

	/**
	 * @return all metrics, available from the database
	 */
	public LinkedHashSet<MetricGroup> getAllMetrics() {
		return allMetrics;
	}

	private void parseData() {
		String name = null;
		try {
			InputStream is = Metrics.class.getResourceAsStream("metrics.xml");
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// Entity references to outside resources are not resolved while reading the bundled
			// file.
			xmlInputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
					Boolean.FALSE);
			XMLEventReader eventReader = xmlInputFactory
					.createXMLEventReader(is);
			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();
				switch (event.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:
					StartElement startElement = event.asStartElement();
					name = startElement.getName().getLocalPart();
					// The set is created only here, and parseGroup adds to it, so metricGroup
					// elements must come after the allMetrics start tag.
					if (name.equals("allMetrics")) {
						allMetrics = new LinkedHashSet<MetricGroup>();
					} else if (name.equals("metricGroup")) {
						// parseGroup reads events up to the group's end tag, so this loop resumes
						// after the whole group.
						parseGroup(eventReader);
					}
					break;
				}

			}

		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		// Add info about miscellaneous metrics
		MetricGroup mGrMiscellaneous = new MetricGroup();
		mGrMiscellaneous.setName("miscellaneous");
		mGrMiscellaneous.setVisibleName(MetricsMessages
				.getString("miscellaneous"));
		// Only names the XML did not list remain here.
		for (String metricName : allMetricsInQuery) {
			if (metricName.startsWith("cg.")) {
				// "cg." metrics are not shown
				continue;
			}
			MetricInfo mInfo = new MetricInfo();
			mInfo.setName(metricName);
			String trans = MetricsMessages.getString(metricName);
			// getString returns the metric name itself when the bundle has no entry, so this
			// branch only covers a bundle entry with empty text.
			if (trans.isEmpty()) {
				// No display text for this metric
				mInfo.setVisibleName(metricName);
			} else {
				mInfo.setVisibleName(trans);
			}
			mGrMiscellaneous.getMetrics().add(mInfo);
		}
		// Added last; LinkedHashSet keeps insertion order, so this group follows the groups from
		// the XML.
		allMetrics.add(mGrMiscellaneous);

	}

	/**
	 * Reads one metricGroup's children until its end tag, names the group from its name element
	 * and adds one MetricInfo per metric element.
	 */
	private void parseGroup(XMLEventReader eventReader)
			throws XMLStreamException {
		XMLEvent event;
		String name;
		MetricGroup mGroup = new MetricGroup();
		while (eventReader.hasNext()) {
			event = eventReader.nextEvent();
			if (event.getEventType() == XMLStreamConstants.START_ELEMENT) {
				name = event.asStartElement().getName().getLocalPart();
				if (name.equals("name")) {
					// Expects the text to come directly after the name start tag; it is trimmed
					// before use as the name and bundle key.
					event = eventReader.nextEvent();
					mGroup.setName((event.asCharacters().getData().trim()));
					mGroup.setVisibleName(MetricsMessages.getString(mGroup
							.getName()));
				}
				if (name.equals("metric")) {
					parseMetric(mGroup, eventReader);
				}
			}
			if (event.getEventType() == XMLStreamConstants.END_ELEMENT) {
				if (event.asEndElement().getName().getLocalPart()
						.equals("metricGroup")) {
					break;
				}
			}
		}
		allMetrics.add(mGroup);
	}

	/**
	 * Reads one metric element until its end tag and adds the resulting MetricInfo to mGroup.
	 */
	private void parseMetric(MetricGroup mGroup, XMLEventReader eventReader)
			throws XMLStreamException {
		XMLEvent event;
		String name;
		MetricInfo mInfo = new MetricInfo();
		while (eventReader.hasNext()) {
			event = eventReader.nextEvent();
			if (event.getEventType() == XMLStreamConstants.START_ELEMENT) {
				name = event.asStartElement().getName().getLocalPart();
				if (name.equals("name")) {
					event = eventReader.nextEvent();
					// Removing the trimmed name here is what keeps this metric out of the
					// miscellaneous group.
					mInfo.setName((event.asCharacters().getData().trim()));
					mInfo.setVisibleName(MetricsMessages.getString(mInfo
							.getName()));
					// Remove already found metrics
					allMetricsInQuery.remove(mInfo.getName());
				}

			}
			if (event.getEventType() == XMLStreamConstants.END_ELEMENT) {
				if (event.asEndElement().getName().getLocalPart()
						.equals("metric")) {
					break;
				}
			}
		}
		mGroup.getMetrics().add(mInfo);
	}
}
