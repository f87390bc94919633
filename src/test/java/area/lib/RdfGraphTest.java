/*
 * Reads R2RML mappings written as N-Triples into the editor's tree through R2RMLTreeBuilder, then
 * checks what the tree gives back: N-Triples matching the input triple for triple, a Turtle view
 * with blank nodes nested in brackets, and object maps edited through their table model. Every
 * test starts from load, which joins its lines, or the shared MAPPING when given none, into one
 * UTF-8 stream. Written output is compared through triples, which turns lines into a sorted set so
 * that line order and spacing before the final dot do not matter.
 */
package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.rdfgraph.r2rml.editor.objectmap.ObjectMapTableModel;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.R2RMLTreeBuilder;
import oracle.dbtools.rdfgraph.utils.RDFStatementIterator;

import org.junit.jupiter.api.Test;

/**
 * The R2RML mapping editor's jobs of the RDF graph library (186): a mapping read from N-Triples
 * into the editor's tree and written back (N-Triples, and the Turtle view), and an object map's
 * type changed in its table.
 */
class RdfGraphTest {
  /**
   * Namespace of the R2RML vocabulary; every predicate in MAPPING is built on it.
   */
  private static final String RR = "http://www.w3.org/ns/r2rml#";
  /**
   * One triples map TM1 with a logical table, a subject map and one predicate-object map whose
   * object map reads the ENAME column; tests pick single entries by index, so the order of the
   * eight lines matters.
   */
  private static final String[] MAPPING = {
      "<http://ex/TM1> <" + RR + "logicalTable> _:lt .",
      "_:lt <" + RR + "tableName> \"\\\"EMP\\\"\" .",
      "<http://ex/TM1> <" + RR + "subjectMap> _:sm .",
      "_:sm <" + RR + "template> \"http://data.example.com/emp/{EMPNO}\" .",
      "<http://ex/TM1> <" + RR + "predicateObjectMap> _:pom .",
      "_:pom <" + RR + "predicate> <http://ex/name> .",
      "_:pom <" + RR + "objectMap> _:om .",
      "_:om <" + RR + "column> \"ENAME\" ."};

  /**
   * With no arguments the shared MAPPING is used; the text always ends in a newline after its last
   * triple.
   */
  private static R2RMLTree load(String... mapping) {
    byte[] text = String.join("\n", mapping.length == 0 ? MAPPING : mapping).concat("\n").getBytes(StandardCharsets.UTF_8);
    return new R2RMLTreeBuilder(new RDFStatementIterator(new ByteArrayInputStream(text))).buildTree();
  }

  /**
   * Blank lines are dropped and any whitespace before the closing dot collapses to one space, so
   * "a b c  ." equals "a b c ."; the TreeSet ignores order and counts duplicates once.
   */
  private static Set<String> triples(String nTriples) {
    Set<String> set = new TreeSet<String>();
    for (String line : nTriples.split("\n")) {
      if (!line.isBlank()) {
        set.add(line.trim().replaceAll("\\s+\\.$", " ."));
      }
    }
    return set;
  }

  @Test
  void mappingReadIntoTheTreeIsWrittenBackTripleForTriple() {
    R2RMLTree tree = load();
    // Triples maps are looked up by their URI in angle brackets, as written in N-Triples.
    TriplesMapNode tmap = tree.getTriplesMapByURI("<http://ex/TM1>");
    assertNotNull(tmap);
    assertNotNull(tmap.getSubjectMapNode());
    assertEquals(1, tmap.getPOMaps().size());
    // Writing back yields exactly the eight input triples, blank node labels _:lt, _:sm, _:pom and
    // _:om included.
    assertEquals(new TreeSet<String>(Arrays.asList(MAPPING)), triples(tree.genR2RMLNTriples()));
  }

  @Test
  void turtleViewNestsEachBlankNodeUnderTheEdgeThatIntroducesIt() {
    R2RMLTree tree = load();
    // The view of the root abbreviates the R2RML namespace as rr and writes each blank node as a
    // bracketed block indented two spaces per level, so no _: label remains.
    String turtle = tree.getSimpleTurtle(tree.getRoot());
    assertTrue(turtle.startsWith("@prefix rr: <" + RR + ">."), turtle);
    assertTrue(turtle.contains("@prefix xsd: <http://www.w3.org/2001/XMLSchema#> ."), turtle); // as xsd:int is shortened
    assertTrue(turtle.contains("<http://ex/TM1> rr:predicateObjectMap [ \n"
        + "  rr:predicate <http://ex/name> ; \n"
        + "  rr:objectMap [ \n"
        + "    rr:column \"ENAME\" ; \n"
        + "  ] \n] \n."), turtle);
    assertTrue(!turtle.contains("_:"), turtle);
  }

  @Test
  void turtleViewEndsATopLevelStatementWhoseObjectIsAnIri() {
    // Here the subject map is an IRI rather than a blank node, so it gets a statement of its own:
    // the TM1 statement ends with " ; " and a line holding the dot, and SM1 starts the next line.
    R2RMLTree tree = load(MAPPING[0], MAPPING[1], "<http://ex/TM1> <" + RR + "subjectMap> <http://ex/SM1> .",
        "<http://ex/SM1> <" + RR + "template> \"http://data.example.com/emp/{EMPNO}\" .");
    String turtle = tree.getSimpleTurtle(tree.getRoot());
    assertTrue(turtle.contains("<http://ex/TM1> rr:subjectMap <http://ex/SM1> ; \n.\n<http://ex/SM1> rr:template "), turtle);
  }

  @Test
  void turtleViewDeclaresEachPrefixItShortensWith() {
    // The predicate becomes rdfs:label, so the view must both shorten that IRI and declare the
    // rdfs prefix.
    R2RMLTree tree = load(String.join("\n", MAPPING).replace("<http://ex/name>", "<http://www.w3.org/2000/01/rdf-schema#label>"));
    String turtle = tree.getSimpleTurtle(tree.getRoot());
    assertTrue(turtle.contains("rr:predicate rdfs:label ;"), turtle);
    assertTrue(turtle.contains("@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> ."), turtle);
  }

  @Test
  void changingAnObjectMapFromColumnToTemplateReplacesItsBlankNode() {
    R2RMLTree tree = load();
    PredicateObjectMap pom = (PredicateObjectMap) tree.getTriplesMapByURI("<http://ex/TM1>").getPOMaps().get(0);
    // Row 0 of the object map's table: column 1 holds the kind of map, column 0 its value.
    ObjectMapTableModel model = new ObjectMapTableModel(pom);
    assertEquals("Column", model.getValueAt(0, 1));
    Object value = model.getValueAt(0, 0);

    // Switching the kind to Template keeps one row and the same value but gives the object map a
    // new blank node: _:pom points at it, _:om is gone, and the value now appears under
    // rr:template.
    model.setValueAt("Template", 0, 1);

    assertEquals(1, model.getRowCount());
    assertEquals("Template", model.getValueAt(0, 1));
    assertEquals(value, model.getValueAt(0, 0));
    String written = tree.genR2RMLNTriples();
    assertTrue(written.contains("_:pom <" + RR + "objectMap> _:"), written);
    assertTrue(!written.contains("_:om "), written);
    assertTrue(written.contains("<" + RR + "template> " + value), written);
  }

  @Test
  void turtleViewClosesEachBracketBackToAnOuterSubject() { // a join condition two brackets down, the predicate after it
    // Here the object map refers to another triples map with a join condition two brackets below
    // the predicate-object map, and the predicate triple comes last, so the view must close both
    // inner brackets before writing rr:predicate at the outer level.
    R2RMLTree tree = load(MAPPING[0], MAPPING[1], MAPPING[2], MAPPING[3], MAPPING[4],
        "_:pom <" + RR + "objectMap> _:om .", "_:om <" + RR + "parentTriplesMap> <http://ex/TM2> .",
        "_:om <" + RR + "joinCondition> _:jc .", "_:jc <" + RR + "child> \"MGR\" .", "_:jc <" + RR + "parent> \"EMPNO\" .",
        MAPPING[5]);
    String turtle = tree.getSimpleTurtle(tree.getRoot());
    assertTrue(turtle.contains("      rr:parent \"EMPNO\" ; \n    ] ; \n  ] ; \n  rr:predicate <http://ex/name> ; \n] \n."), turtle);
  }

  @Test
  void aMappingAfterALongCommentedOutBlockIsRead() { // each skipped line took a stack frame
    String[] mapping = MAPPING.clone();
    // A block of 100,000 comment lines precedes the first triple; the rest must still read back as
    // the same eight triples.
    mapping[0] = "# old mapping\n".repeat(100_000) + mapping[0];
    assertEquals(new TreeSet<String>(Arrays.asList(MAPPING)), triples(load(mapping).genR2RMLNTriples()));
  }

  @Test
  void aMappingStillBeingWrittenIsReadAndDescribed() { // a map of no predicate, one of no logical table
    // No logical table, and the predicate line is left out: the object map's description is its
    // column, ENAME, and the triples map's description ends with a space.
    R2RMLTree tree = load(MAPPING[2], MAPPING[3], MAPPING[4], MAPPING[6], MAPPING[7]);
    TriplesMapNode tmap = tree.getTriplesMapByURI("<http://ex/TM1>");
    assertEquals("ENAME", ((PredicateObjectMap) tmap.getPOMaps().get(0)).getDescription());
    assertTrue(tmap.getDescription().endsWith(" "), tmap.getDescription());
  }
}
