/*
 * Writes a CSV of allowed values for attributes and columns. Export first gathers the logical
 * design's attributes, when that model is selected, and then the columns of each selected
 * relational design. It writes one row per value in each element's value list, after a header row,
 * and passes all lines to saveToFile under the name from getFileName.
 */
package oracle.dbtools.crest.exports.csv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

public class EHAVT extends ExportHandler {

	/**
	 * Holds the attributes and columns gathered by Export. Each one is later cast to
	 * ContainedObjectWithDomain to read its value list.
	 */
	private List elements = new ArrayList();

	public EHAVT(CSVExporter csvExporter) {
		super(csvExporter);
	}

	@Override
	public void Export() {

		// The header row goes first; saveToFile receives the rows in the order they were added.
		List lines = new ArrayList();
		StringBuffer line = null;
		line = new StringBuffer();
		line.append("DataElement_ID").append(",");
		line.append("Num_DataElement_ID").append(",");
		line.append("Type").append(",");
		line.append("Sequence").append(",");
		line.append("Value").append(",");
		line.append("Short_Description").append(",");
		line.append("Container_Name").append(",");
		line.append("DataElement_Name");
		lines.add(line.toString());

		LogicalDesign lgd = getDesign().getLogicalDesign();
		// The logical design's attributes are included only when the exporter reports that model
		// as selected; otherwise they are skipped and only columns are collected.
		if(getCsvExporter().isModelSelected(lgd)) {
			Iterator it = lgd.getAttributeSet().iterator();
			while (it.hasNext()) {
				elements.add(it.next());
			}
		}

		for (Iterator iterator = getDesign().getRelationalDesigns().iterator(); iterator.hasNext();) {
			RelationalDesign rd = (RelationalDesign) iterator.next();
			if(getCsvExporter().isModelSelected(rd)) {
				Iterator it = rd.getColumnSet().iterator();
				while (it.hasNext()) {
					elements.add(it.next());
				}				
			}
		}

		Iterator elemIt = elements.iterator();
		while (elemIt.hasNext()) {
			ContainedObjectWithDomain element = (ContainedObjectWithDomain) elemIt.next();
			// Elements without a value list produce no rows at all.
			if (element.getValueList() != null) {
				Iterator valueIt = element.getValueIterator();
				// seq is incremented before it is written, so it starts at 1 for each element. An
				// element with three values gives rows numbered 1, 2 and 3.
				int seq = 0;
				while (valueIt.hasNext()) {
					seq++;
					Object val = valueIt.next();
					// The description is looked up in the value list's map, using the value itself
					// as the key.
					String descr = (String) element.getValueList().getValuesDescriptionMap().get(val);
					line = new StringBuffer();
					line.append(element.getObjectID()).append(",");
					line.append(element.getNumID()).append(",");
					// Any element that is not an Attribute is labelled Column.
					if (element instanceof Attribute) {
						line.append("Attribute").append(",");
					} else {
						line.append("Column").append(",");
					}
					line.append(seq).append(",");
					line.append(val).append(",");
					line.append(replaceAndQuoteString(descr)).append(",");
					line.append(element.getContainer().getName()).append(",");
					line.append(element.getName()).append(",");
					lines.add(line.toString());
				}
			}
		}
		saveToFile(lines);
	}

	@Override
	public String getFileName() {
		return "DM_AVT.csv";
	}

}
