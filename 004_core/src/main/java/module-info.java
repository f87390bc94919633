// packages "oracle.dbtools.rag.core", "oracle.dbtools.rag.core.config", "oracle.dbtools.rag.enums", "oracle.dbtools.rag.exceptions", "oracle.dbtools.rag.ingest", "oracle.dbtools.rag.utils", "oracle.dbtools.rag.xml"
open module oracle.dbtools.rag {
	// The module is declared open, so every package is reachable by reflection at runtime, not
	// only the exported ones.
	requires java.sql;
	requires oracle.dbtools.common.core;
	requires oracle.dbtools.common;
	requires com.oracle.database.jdbc;
	requires oracle.dbtools.common.arbori;
	
	requires langchain4j;
    requires langchain4j.core;
    requires langchain4j.embeddings;
    requires langchain4j.oracle;
    requires langchain4j.community.oci.genai;
    requires langchain4j.document.parser.apache.pdfbox;
    requires langchain4j.document.parser.apache.poi;
    
    requires com.fasterxml.jackson.databind;
    
    requires oci.java.sdk.common;
    requires oci.java.sdk.generativeai;
    requires oci.java.sdk.generativeaiinference;
    
    requires oracle.dbtools.common.oci;
    
    requires com.github.wnameless.json.flattener;
	
	// Only these packages are exported; xml is left out and stays internal to the module.
	exports oracle.dbtools.rag.ingest;
	exports oracle.dbtools.rag.core;
	exports oracle.dbtools.rag.utils;
	exports oracle.dbtools.rag.exceptions;
	exports oracle.dbtools.rag.enums;
    exports oracle.dbtools.rag.core.config;
}
