/*
 * Mutable holder for a parser class name, which defaults to the TSQL parser class, and for
 * SchemaDetails, which is null until set; the split worksheet view hands one instance to both of
 * its worksheets.
 */
package oracle.dbtools.migration.gui;

import oracle.dbtools.migration.translation.SchemaDetails;

public class ParserSetting {

    public String getParserString() {
		return s_parser;
	}

    public void setParserString(String s_parser) {
		this.s_parser = s_parser;
	}

    public SchemaDetails getSchemaDetails() {
		return s_schemaDetails;
	}

    public void setSchemaDetails(SchemaDetails s_schemaDetails) {
		this.s_schemaDetails = s_schemaDetails;
	}

	String s_parser = "oracle.dbtools.migration.parser.tsql.TSQLParserMain";
	SchemaDetails s_schemaDetails = null;
}
