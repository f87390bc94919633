/*
 * Expands a template string into generated text: backslash escapes become literal characters and
 * '$...$' spans are replaced by formatted parameter values. generate scans the value once and
 * hands each span to evaluateParam. evaluateParam splits an optional format from the name,
 * resolves the value through getResolvedParameterValue and passes the text through the settings'
 * escape processing. The whole string is reported through the completer synchronously, or a
 * failure is reported if any step throws.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.Formatter;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;

/**
 * Parses the text and substitutes embedded parameter references and escape sequences.
 */
@DefaultProperty("value")
public class Text extends AbstractGenerationElement {

    /**
     * The value to be transformed.
     */
    private final StringProperty valueProperty = new SimpleStringProperty();

    public String getValue() {
        return valueProperty.get();
    }

    public void setValue(final String value) {
        this.valueProperty.set(value);
    }

    public StringProperty valueProperty() {
        return valueProperty;
    }

    @Override
    boolean isSynchronous() {
        return true;
    }

    @Override
    void generate(final Consumer<GenerationResult> completer) {
        // A null value makes format.length() throw, and the catch below turns that into an
        // unsuccessful result.
        final String format = getValue();
        try {
            final StringBuilder formatted = new StringBuilder();
            final int formatLength = format.length();
            for (int p = 0; p < formatLength; p++) {
                final char c = format.charAt(p);
                switch (c) {
                    case '\\':
                        // The character after a backslash is decoded and appended; a backslash at
                        // the very end is dropped.
                        if (++p < formatLength) {
                            formatted.append(decodeLiteral(format.charAt(p)));
                        }
                        break;

                    case '$':
                        // start points just past the opening '$'; the scan stops at the next
                        // unescaped '$', so 'a$x\$y$b' hands the span 'x\$y' to evaluateParam.
                        final int start = ++p;
                        for (; p < formatLength; p++) {
                            final char nextC = format.charAt(p);
                            if (nextC == '$') {
                                break;
                            } else if (nextC == '\\') {
                                // Skipping the escaped character keeps an escaped '$' from ending
                                // the span.
                                p++;
                            }
                        }
                        // Only a closed span is expanded; for an unterminated '$' the scan has
                        // reached the end, so the rest of the text is dropped.
                        if (p < formatLength) {
                            formatted.append(evaluateParam(format.substring(start,
                                                                            p)));
                        }
                        break;

                    default:
                        formatted.append(c);
                }
            }
            completer.accept(new GenerationResult(true,
                                                                               formatted.toString()));
        } catch (final Exception toLog) {
            Logger.getLogger(Text.class.getName()).log(Level.WARNING,
                                                       "error generating '" + format + "'",
                                                       toLog);
            completer.accept(new GenerationResult(false,
                                                                           "generation error"));
        }
    }

    /**
     * Splits the span at unescaped colons: the last segment is the parameter name and everything
     * before it is the format.
     */
    private String evaluateParam(final String paramDefinition) {

        // extract the name and optional format
        String format = null;
        final StringBuilder name = new StringBuilder();
        final int length = paramDefinition.length();
        for (int p = 0; p < length; p++) {
            final char c = paramDefinition.charAt(p);
            switch (c) {
                case ':':
                    // Each colon moves the collected text into the format, rejoining earlier
                    // segments with ':'. So '#,##0:count' yields format '#,##0' and name 'count',
                    // and 'a:b:c' yields format 'a:b' and name 'c'.
                    format = format == null ? name.toString() : format + ":" + name;
                    name.setLength(0);
                    break;
                case '\\':
                    // An escaped character, including ':' or '$', is appended literally, without
                    // newline or tab decoding.
                    if (++p < length) {
                        name.append(paramDefinition.charAt(p));
                    }
                    break;
                default:
                    name.append(c);
            }
        }
        // use the optional format to format the value
        final StringBuilder value = new StringBuilder();
        final Object val = getResolvedParameterValue(name.toString());
        if (val != null) {
            if (format != null) {
                value.append(Formatter.format(format,
                                              val));
            } else {
                value.append(val.toString());
            }
        } else {
            // An unresolved name appears as '?name?' in the output instead of failing the
            // generation.
            value.append("?").append(name).append("?");
        }
        // Escape processing by the generation settings is applied to the parameter text only,
        // after formatting.
        return getGenerationSettings().processEscapes(value.toString());
    }

    /**
     * Only 'n' and 't' map to control characters; any other escaped character, such as '$' or a
     * backslash, stands for itself.
     */
    private char decodeLiteral(final char c) {
        switch (c) {
            case 'n':
                return '\n';
            case 't':
                return '\t';
            default:
                return c;
        }
    }

    /**
     * Unwraps an ObservableValue, or a DataObject's value property, to its current value.
     */
    private Object getResolvedParameterValue(final String name) {

        // resolve the parameter, unwrapping observable values and data objects
        Object value = null;
        final Object param = getGenerationParameterValue(name);
        if (param instanceof ObservableValue) {
            value = ((ObservableValue)param).getValue();
        } else if (param instanceof DataObject) {
            final ObservableValue<?> valueProperty = ((DataObject)param).valueProperty();
            if (valueProperty != null) {
                value = valueProperty.getValue();
            }
        }

        // When the unwrapped value is null, or the parameter was neither kind, the raw parameter
        // is used. A DataObject with no value is therefore formatted itself, and a missing
        // parameter stays null.
        if (value == null) {
            value = param;
        }
        return value;
    }
}
