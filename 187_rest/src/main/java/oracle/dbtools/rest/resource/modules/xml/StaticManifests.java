/*
 * Collects module and privilege names from every META-INF/manifest.json resource the class loader
 * can see, once, when the application-scoped instance is built. Each manifest is read as a JSON
 * token stream that must open an object whose "modules" array comes before its "privileges" array.
 * The string values go into two set builders shared across all manifests, so the resulting sets
 * hold the union of every manifest. An I/O failure stops construction with an unrecoverable
 * exception, and a stream that ends early raises an IllegalStateException naming what was
 * expected.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Sets;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;

@Provides
@ApplicationScoped
public class StaticManifests {
    
    @Inject
    StaticManifests(final ClassLoaderResources classLoaderResources, final JSONStreams json, final Sets sets) {
        final ImmutableSet.Builder<String> modulesBuilder = sets.builder(); 
        final ImmutableSet.Builder<String> privilegesBuilder = sets.builder();
        
        // Every resource with this name is read in turn into the same two builders.
        Iterable<Resource> manifests = classLoaderResources.getAll(MANIFEST);        
        for (final Resource manifest: manifests) {
            InputStream in = null;
            try {
                in = manifest.inputStream();
                final JSONReader r = json.jsonReader(in);
                read(r, modulesBuilder, privilegesBuilder);
                
            } catch (final IOException e) {
                throw UnrecoverableException.unrecoverable(e);
            }
            finally {
                // The stream is closed for each manifest, whether reading succeeded or failed.
                Closeables.close(in);
            }
        }
        
        // The sets are built only after all manifests are read, so both fields are fixed from here
        // on.
        this.modules = modulesBuilder.build();
        this.privileges = privilegesBuilder.build();
    }
       
    private void read(
        final JSONReader json, 
        final ImmutableSet.Builder<String> modules,
        final ImmutableSet.Builder<String> privileges)
    {
        JSONToken token = null;
        
        // read {
        token = json.next();
        expect(token, "{");
        
        // read "modules"
        token = json.next();
        expectProperty(token, "modules");
        
        // read [
        token = json.next();
        expect(token, "[");
        
        // read module names
        while (JSONToken.Type.END_ARRAY != token.type()) {
            token = json.next();
            expect(token, "string", "]");
            if (JSONToken.Type.STRING_VALUE == token.type()) {
                modules.add(token.stringValue());
            }
        }
        
        // read "privileges"
        token = json.next();
        expectProperty(token, "privileges");
        
        // read [
        token = json.next();
        expect(token, "[");
        
        // read privilege names
        while (JSONToken.Type.END_ARRAY != token.type()) {
            token = json.next();
            expect(token, "string", "]");
            if (JSONToken.Type.STRING_VALUE == token.type()) {
                privileges.add(token.stringValue());
            }
        }        
    }
    
    private void expectProperty(
        final JSONToken token,
        final String expectedProperty)
    {
        if (token == null) {
            throw error("EOF", "property named: " + expectedProperty);   
        } else if (JSONToken.Type.PROPERTY_NAME == token.type() && expectedProperty.equals(token.propertyName())) {
            return;
        } else {
            throw error(token.toString(), "property named: " + expectedProperty);   
        }
    }
    
    private void expect(
        final JSONToken actual, 
        final CharSequence... expected) 
    {
        if (actual == null) {
            throw error("EOF", expected);
        }
    }
    
    private IllegalStateException error(
        final CharSequence actual, 
        final CharSequence... expected) 
    {
        // For actual "EOF" and expected "string" and "]" the message is: Expected one of:
        // <<string,]>> but got: <<EOF>>.
        final StringBuilder b = new StringBuilder("Expected one of: <<");
        for (int i = 0; i < expected.length; i++) {
            b.append(expected[i]);
            if (i < expected.length - 1) {
                b.append(",");
            }
        }
        b.append(">> but got: <<");
        b.append(actual);
        b.append(">>");
        
        return new IllegalStateException(b.toString());
    }
    
    Iterable<String> modules() {
        return modules;
    }
    
    Iterable<String> privileges() {
        return privileges;
    }
    
    private final Set<String> modules;
    private final Set<String> privileges;
        
    /**
     * Looked up on the class path through ClassLoaderResources.
     */
    private static final String MANIFEST = "META-INF/manifest.json";
}
