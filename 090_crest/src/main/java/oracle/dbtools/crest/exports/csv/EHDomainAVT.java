/*
 * Writes a CSV of allowed values for domains. Export emits a header row, then one row for each
 * value of every domain that has a value list, numbering values per domain from 1. It then passes
 * the lines to saveToFile under the name returned by getFileName.
 */
package oracle.dbtools.crest.exports.csv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.Domain;

public class EHDomainAVT extends ExportHandler {

	public EHDomainAVT(CSVExporter csvExporter) {
		super(csvExporter);
	}

	@Override
	public void Export() {

		List lines = new ArrayList();
		StringBuffer line = null;
		line = new StringBuffer();
		line.append("Domain_ID").append(",");
		line.append("Num_Domain_ID").append(",");
		line.append("Sequence").append(",");
		line.append("Value").append(",");
		line.append("Short_Description").append(",");
		line.append("Domain_Name");
		lines.add(line.toString());

		// Every domain of the design is visited; unlike the attribute and column export, there is
		// no model selection check here.
		for (Iterator iterator = getDesign().getDomainSet().iterator(); iterator.hasNext();) {
			Domain element = (Domain) iterator.next();
			if (element.getValueList() != null) {
				Iterator valueIt = element.getValueIterator();
				// seq restarts for each domain and is incremented before use, so a domain's first
				// value gets 1.
				int seq = 0;
				while (valueIt.hasNext()) {
					seq++;
					Object val = valueIt.next();
					// The description comes from the value list's map, keyed by the value.
					String descr = (String) element.getValueList().getValuesDescriptionMap().get(val);
					line = new StringBuffer();
					line.append(element.getObjectID()).append(",");
					line.append(element.getNumID()).append(",");
					line.append(seq).append(",");
					line.append(val).append(",");
					line.append(replaceAndQuoteString(descr)).append(",");
					line.append(element.getName()).append(",");
					lines.add(line.toString());
				}
			}
		}
		saveToFile(lines);
	}

	@Override
	public String getFileName() {
		return "DM_Domain_AVT.csv";
	}

}
