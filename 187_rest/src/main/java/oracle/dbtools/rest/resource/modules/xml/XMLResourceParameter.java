package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * A parameter of a handler read from its XML form; its type is named in the XML type system.
 */
public interface XMLResourceParameter extends ResourceParameter {
	public interface Builder {
		Builder name(String name);

		Builder aliasing(String aliasing);

		Builder kind(ResourceGeneratorParameter.Kind kind);

		Builder access(ParameterAccess access);

		Builder type(String type);

		XMLResourceParameter build();
	}
}
