/**
 * Declares the module that SQLcl finds through ServiceLoader as a SQLCLService provider, and lists
 * what it needs: SQLcl core and Arbori, LangChain4j with the OCI Generative AI bindings, and PDF
 * and Office document parsers.
 */
open module oracle.dbtools.extension.aienrichment {

    requires java.sql;

    // standard lib
    requires java.logging;

    // used as provider
    provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.extension.aienrichment.AIEnrichmentExtension;

    // Because the module is declared open, reflective libraries such as Jackson can reach every
    // package at runtime without separate opens clauses.
    requires com.fasterxml.jackson.databind;
    requires oracle.dbtools.common.arbori;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires langchain4j;
    requires langchain4j.community.oci.genai;
    requires langchain4j.core;
    requires langchain4j.document.parser.apache.pdfbox;
    requires langchain4j.document.parser.apache.poi;
    requires oci.java.sdk.common;
    requires commons.logging;
    requires jakarta.activation;
    requires oci.java.sdk.generativeaiinference;
    requires oracle.dbtools.rag;


}
