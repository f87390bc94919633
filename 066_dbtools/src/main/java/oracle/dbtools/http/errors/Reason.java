/*
 * Pairs a target name with a Translatable message and delegates all translation to that message.
 * The target becomes the error parameter of the error reason header and the target placeholder in
 * the HTML reason list.
 */
package oracle.dbtools.http.errors;

import java.io.PrintWriter;
import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

public class Reason implements Translatable {
    
    /**
     * Instances are created only through the static reason factory.
     */
    private Reason( String target, Translatable reason ) {
        this.target = target;
        this.reason = reason;
    }
    
    public Translatable reason() {
        return reason;
    }
    
    public String target() {
        return target;
    }
    
    @Override
    public String toString( Iterable<Locale> localePreference ) {
        return reason.toString(localePreference);
    }
    
    @Override
    public String toString() {
        return reason.toString();
    }
    
    public static Reason reason( String target, Translatable reason ) {
        return new Reason(target, reason);
    }
    
    /**
     * Writes an unordered list in which each item is the wrapped message printed through
     * PrintWriter.print, which uses its toString with no locale preference.
     */
    public static void render( PrintWriter writer, Iterable<Reason> reasons ) {
        writer.print("<ul>");
        for(Reason reason : reasons) {
            writer.print("<li>");
            writer.print(reason.reason());
            writer.print("</li>");
        }
        writer.print("</ul>");
    }
    
    private final Translatable  reason;
    private final String target;
    
}
