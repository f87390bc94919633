/*
 * Supplies the Hungarian texts of validator warnings and errors as a ListResourceBundle, keyed by
 * the public string constants declared below. ResourceBundle lookup calls getContents, which hands
 * back the static contents table. Each row of that table pairs one constant with a message whose
 * {n} markers are argument slots in java.text.MessageFormat style. Each of the 36 constants
 * appears exactly once as a key, so no row overrides another. Callers must pass arguments at the
 * indices each message names, since several messages skip indices.
 */
package oracle.bali.xml.validator.resource;

import java.util.ListResourceBundle;

/**
 * The _hu suffix follows ResourceBundle's naming rule, so looking up this bundle family for a
 * Hungarian locale resolves to this class. Keys not found here fall through to any parent bundle
 * in the chain.
 */
public class ValidatorBundle_hu extends ListResourceBundle
{
  /**
   * Returns the shared static table itself. ListResourceBundle reads it once, when first asked for
   * a key, and builds its own lookup map from it, so the order of rows has no effect on lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each constant's value equals its own name, so passing the constant or the literal text to
   * getString finds the same row. A key with no row in this bundle or any parent makes getString
   * throw MissingResourceException rather than return a default message.
   */
  public static final String WARNING_GRAMMAR_UNAVAILABLE = "WARNING_GRAMMAR_UNAVAILABLE";
  /**
   * This message uses only the {1} slot, so the element name must still be the second argument.
   * With a one-element argument array, MessageFormat leaves the literal {1} in the output.
   */
  public static final String WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE = "WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE";
  public static final String ERROR_ELEMENT_UNKNOWN = "ERROR_ELEMENT_UNKNOWN";
  public static final String ERROR_ELEMENT_UNEXPECTED = "ERROR_ELEMENT_UNEXPECTED";
  /**
   * A two-slot message: with arguments ("a", "b"), "a" fills {0} as the element that was found and
   * "b" fills {1} as the element that was expected.
   */
  public static final String ERROR_ELEMENT_UNEXPECTED_DETAILED = "ERROR_ELEMENT_UNEXPECTED_DETAILED";
  public static final String ERROR_ELEMENT_SIMPLE_TYPE = "ERROR_ELEMENT_SIMPLE_TYPE";
  public static final String ERROR_ELEMENT_SIMPLE_TYPE_ANON = "ERROR_ELEMENT_SIMPLE_TYPE_ANON";
  public static final String ERROR_ELEMENT_MISSING = "ERROR_ELEMENT_MISSING";
  public static final String ERROR_ELEMENT_MISSING_UNSPECIFIED = "ERROR_ELEMENT_MISSING_UNSPECIFIED";
  /**
   * In this sentence {1} is written before {0}. Arguments are still matched by index, not by where
   * the marker sits in the text, so callers pass them in the same order as for any other locale.
   */
  public static final String ERROR_ELEMENT_MISSING_BEFORE = "ERROR_ELEMENT_MISSING_BEFORE";
  public static final String ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED = "ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED";
  public static final String ERROR_ELEMENT_AMBIGUOUS = "ERROR_ELEMENT_AMBIGUOUS";
  public static final String ERROR_ELEMENT_RESTRICTED = "ERROR_ELEMENT_RESTRICTED";
  public static final String ERROR_ELEMENT_FIXED = "ERROR_ELEMENT_FIXED";
  public static final String WARNING_ELEMENT_TYPE_NULL = "WARNING_ELEMENT_TYPE_NULL";
  public static final String ERROR_ATTRIBUTE_UNKNOWN = "ERROR_ATTRIBUTE_UNKNOWN";
  public static final String ERROR_ATTRIBUTE_SIMPLE_TYPE = "ERROR_ATTRIBUTE_SIMPLE_TYPE";
  public static final String ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON = "ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON";
  public static final String ERROR_ATTRIBUTE_MISSING = "ERROR_ATTRIBUTE_MISSING";
  public static final String ERROR_ATTRIBUTE_FIXED = "ERROR_ATTRIBUTE_FIXED";
  public static final String ERROR_ATTRIBUTE_UNEXPECTED = "ERROR_ATTRIBUTE_UNEXPECTED";
  public static final String ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE = "ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE";
  public static final String WARNING_ATTRIBUTE_TYPE_NULL = "WARNING_ATTRIBUTE_TYPE_NULL";
  public static final String WARNING_ATTRIBUTE_UNKNOWN = "WARNING_ATTRIBUTE_UNKNOWN";
  public static final String WARNING_ATTRIBUTE_UNEXPECTED = "WARNING_ATTRIBUTE_UNEXPECTED";
  public static final String ERROR_CHARACTER_DATA_NOT_ALLOWED = "ERROR_CHARACTER_DATA_NOT_ALLOWED";
  public static final String ERROR_TOO_MANY = "ERROR_TOO_MANY";
  public static final String ERROR_TOO_FEW = "ERROR_TOO_FEW";
  public static final String ERROR_SEQUENCE = "ERROR_SEQUENCE";
  public static final String ERROR_UNIQUE_IN_FILE = "ERROR_UNIQUE_IN_FILE";
  public static final String ERROR_UNBOUND_IDREF = "ERROR_UNBOUND_IDREF";
  /**
   * The identity-constraint messages print {3}, {4} and {5} after the container=, selectExpr= and
   * fieldExpr= labels, so callers need at least six arguments for all markers to be filled.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * Uses the same pattern as the unique-constraint row. Having a separate key lets a locale word
   * the two cases differently without any change to callers.
   */
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * Adds a seventh slot, {6}, printed after refer=. An array of only six arguments leaves that
   * marker as literal text.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";
  /**
   * Uses {1} and {3} to {5} but neither {0} nor {2}. For {5} to be filled the array still needs
   * six entries, and the unused slots may hold anything.
   */
  public static final String KEYREF_KEY_IS_NULL_OR_BLANK = "KEYREF_KEY_IS_NULL_OR_BLANK";
  /**
   * This message has no markers, so any arguments passed with it are ignored.
   */
  public static final String ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT = "ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT";

  /**
   * Each row is a two-element {key, message} array, as ListResourceBundle requires. The trailing
   * commas after some messages and after the last row are legal in Java array initializers and add
   * no elements. Double quotes inside messages are written as \" escapes. No message contains an
   * apostrophe, which matters because MessageFormat treats a single quote as the start of quoted,
   * unformatted text.
   */
  static final Object[][] contents =
  {
    {
      WARNING_GRAMMAR_UNAVAILABLE,
      "A(z) {0} n\u00e9vter\u00fclethez nincs el\u00e9rhet\u0151 nyelvi strukt\u00fara, a(z) {1} elem tartalm\u00e1t nem lehet \u00e9rv\u00e9nyes\u00edteni"
    },

    {
      WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE,
      "A hi\u00e1nyz\u00f3 n\u00e9vter\u00fclethez nem \u00e1ll rendelkez\u00e9sre nyelvi strukt\u00fara, a(z) {1}  elem tartalm\u00e1t nem lehet \u00e9rv\u00e9nyes\u00edteni"
    },

    {
      ERROR_ELEMENT_UNKNOWN,
      "A(z) {0} elem nem defini\u00e1lt a(z) {1} f\u00f6l\u00e9rendeltben"
    },

    {
      ERROR_ELEMENT_UNEXPECTED,
      "V\u00e1ratlan elem: {0}"
    },

    {
      ERROR_ELEMENT_UNEXPECTED_DETAILED,
      "{0} nem v\u00e1rt elem, a v\u00e1rt elem: {1}"
    },

    {
      ERROR_ELEMENT_SIMPLE_TYPE,
      "A(z) {0} elem \u00e9rt\u00e9ke nem {1} t\u00edpus\u00fa"
    },

    {
      ERROR_ELEMENT_SIMPLE_TYPE_ANON,
      "A(z) {0} elem \u00e9rt\u00e9ke nem a v\u00e1rt t\u00edpus\u00fa"
    },

    {
      ERROR_ELEMENT_MISSING,
      "A k\u00f6telez\u0151 {0} al\u00e1rendelt hi\u00e1nyzik a(z) {1} elemb\u0151l"
    },

    {
      ERROR_ELEMENT_MISSING_UNSPECIFIED,
      "Egy k\u00f6telez\u0151 al\u00e1rendelt hi\u00e1nyzik a(z) {0} elemb\u0151l"
    },

    {
      ERROR_ELEMENT_MISSING_BEFORE,
      "A(z) {1} el\u0151l hi\u00e1nyzik a k\u00f6telez\u0151 {0} elem"
    },

    {
      ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED,
      "A(z) {0} el\u0151l hi\u00e1nyzik egy k\u00f6telez\u0151 elem"
    },

    {
      ERROR_ELEMENT_AMBIGUOUS,
      "A(z) {0} elem nem egy\u00e9rtelm\u0171, csak az azt megel\u0151z\u0151 hi\u00e1nyz\u00f3 elemek felv\u00e9tele ut\u00e1n lehet \u00e9rv\u00e9nyes\u00edteni"
    },

    {
      ERROR_ELEMENT_RESTRICTED,
      "A(z) {0} elem nem enged\u00e9lyezett a(z) {1} f\u00f6l\u00e9rendeltben"
    },

    {
      ERROR_ELEMENT_FIXED,
      "A(z) {0} elemnek pontos \u00e9rt\u00e9kkel kell rendelkeznie: {1}"
    },
    
    {
      WARNING_ELEMENT_TYPE_NULL,
      "A(z) {0} elem defini\u00e1lva van a nyelvi strukt\u00far\u00e1ban, de null t\u00edpus\u00fa"
    },
      
    {
      ERROR_ATTRIBUTE_UNKNOWN,
      "A(z) {0} attrib\u00fatum nincs defini\u00e1lva a(z) {1} elemre vonatkoz\u00f3an"
    },

    {
      ERROR_ATTRIBUTE_SIMPLE_TYPE,
      "A(z) {0} attrib\u00fatum \u00e9rt\u00e9ke nem {1} t\u00edpus\u00fa"
    },

    {
      ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON,
      "A(z) {0} attrib\u00fatum \u00e9rt\u00e9ke nem a v\u00e1rt t\u00edpussal rendelkezik"
    },

    {
      ERROR_ATTRIBUTE_MISSING,
      "A sz\u00fcks\u00e9ges {0} attrib\u00fatum hi\u00e1nyzik a(z) {1} elemb\u0151l"
    },

    {
      ERROR_ATTRIBUTE_FIXED,
      "A(z) {0} attrib\u00fatumnak pontos \u00e9rt\u00e9kkel kell rendelkeznie: {1}"
    },

    {
      ERROR_ATTRIBUTE_UNEXPECTED,
      "Nem v\u00e1rt attrib\u00fatum ({0}) "
    },
    
    {
      ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE,
      "A(z) {0} \u00e9s {1} attrib\u00fatomok k\u00f6z\u00fcl csak egy adhat\u00f3 meg "
    },


    {
      WARNING_ATTRIBUTE_TYPE_NULL,
      "A(z) {1} elemen tal\u00e1lhat\u00f3 {0} attrib\u00fatum defini\u00e1lva van a nyelvi strukt\u00far\u00e1ban, de null t\u00edpussal rendelkezik"
    },

    {
      WARNING_ATTRIBUTE_UNKNOWN,
      "A(z) {0} attrib\u00fatum nincs defini\u00e1lva a(z) {1} elemre vonatkoz\u00f3an"
    },

    {
      WARNING_ATTRIBUTE_UNEXPECTED,
      "Nem v\u00e1rt attrib\u00fatum ({0})",
    },

    {
      ERROR_CHARACTER_DATA_NOT_ALLOWED,
      "A karakteradatok nem enged\u00e9lyezettek a(z) {0} elemben",
    },

    {
      ERROR_TOO_MANY,
      "A(z) {0} elem maxim\u00e1lis el\u0151fordul\u00e1si sz\u00e1ma a f\u00f6l\u00e9rendeltben {1}",
    },

    {
      ERROR_TOO_FEW,
      "A(z) {0} elem minim\u00e1lis el\u0151fordul\u00e1si sz\u00e1ma a f\u00f6l\u00e9rendeltben {1}",
    },

    {
      ERROR_SEQUENCE,
      "A(z) {0} elem nem megfelel\u0151 sorrendben van a(z) {1} f\u00f6l\u00e9rendeltben",
    },

    {
      ERROR_UNIQUE_IN_FILE,
      "T\u00f6bbsz\u00f6r\u00f6s azonos\u00edt\u00f3: \"{0}\", a dokumentumon bel\u00fcl az \u00e9rt\u00e9knek egyedinek kell lennie",
    },

    {
      ERROR_UNBOUND_IDREF,
      "{0} nem \u00e9rv\u00e9nyes hivatkoz\u00e1s a dokumentumban defini\u00e1lt azonos\u00edt\u00f3ra",
    },

    {
      UNIQUE_IDENTITY_CONSTRAINT_VIOLATION,
      "A(z) {1} {2} \"{0}\" \u00e9rt\u00e9k\u00e9nek egyedinek kell lennie a hat\u00f3k\u00f6r\u00f6n bel\u00fcl (container={3} selectExpr={4} fieldExpr={5})",
    },

    {
      KEY_IDENTITY_CONSTRAINT_VIOLATION,
      "A(z) {1} {2} \"{0}\" \u00e9rt\u00e9k\u00e9nek egyedinek kell lennie a hat\u00f3k\u00f6r\u00f6n bel\u00fcl (container={3} selectExpr={4} fieldExpr={5})",
    },

    {
      KEYREF_IDENTITY_CONSTRAINT_VIOLATION,
      "A(z) {1} {2} \"{0}\" \u00e9rt\u00e9ke nem \u00e9rv\u00e9nyes hivatkoz\u00e1s (container={3} selectExpr={4} fieldExpr={5} refer={6})",
    },

    {
      KEYREF_KEY_IS_NULL_OR_BLANK,
      "A(z) {1} kulcs\u00e9rt\u00e9ke nem lehet null vagy \u00fcres (container={3} selectExpr={4} fieldExpr={5})",
    },

    {
      ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT,
      "A dokumentum nem rendelkezik gy\u00f6k\u00e9relemmel"
    },
  };

}
