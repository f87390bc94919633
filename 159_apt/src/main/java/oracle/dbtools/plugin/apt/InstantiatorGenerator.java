/*
 * Turns a TypeDescriptor into generated source text by filling a Tashesque template with the
 * type's package, its names and its constructor dependencies. The template is parsed once, either
 * from a given stream or from the instantiator_template.txt resource. Each generate call then
 * renders that template against a fresh value map, so one instance can serve many types.
 */
package oracle.dbtools.plugin.apt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InstantiatorGenerator {

    final private Tashesque template;

    static InstantiatorGenerator read(InputStream stream) throws IOException {
        return new InstantiatorGenerator(Tashesque.read(stream));
    }
    static InstantiatorGenerator read() throws IOException {
        // The resource name is resolved relative to this class's package. If the resource is
        // absent, the stream is null and the read in Tashesque.read throws NullPointerException.
        try (InputStream stream = InstantiatorGenerator.class.getResourceAsStream("instantiator_template.txt")) {
            return read(stream);
        }
    }
    InstantiatorGenerator(Tashesque template) {
        this.template = template;
    }

    String generate(TypeDescriptor descriptor, String instantiatorTypeName) {
        final String typeName = descriptor.fullyQualifiedTypeName;
        final String packageName = descriptor.packageName;
        final List<String> parameters = descriptor.dependencies;
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("packageName", packageName);
        values.put("typeName", typeName);
        values.put("instantiatorTypeName", instantiatorTypeName);
        List<Map<String, Object>> dependencies = new ArrayList<>();
        values.put("dependencies", dependencies);
        final int parameterCount = parameters.size();
        StringBuilder argList = new StringBuilder();
        // For dependencies [a.B, c.D] this loop yields argList "arg0,arg1" and the element maps
        // {dependencyName=a.B, dependencyPos=0} and {dependencyName=c.D, dependencyPos=1}. With no
        // dependencies, argList is the empty string.
        for (int i = 0; i < parameterCount; i++) {
            Map<String, Object> element = new LinkedHashMap<>();
            final String dependencyName = parameters.get(i);
            element.put("dependencyName", dependencyName);
            element.put("dependencyPos", i);
            dependencies.add(element);
            argList.append("arg" + i);
            if (i < parameterCount - 1) argList.append(',');
        }
        values.put("argList", argList.toString());
        final String text = template.render(values);

        return text;
    }
}
