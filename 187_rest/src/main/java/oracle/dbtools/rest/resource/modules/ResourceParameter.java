/*
 * Describes one resource parameter: its name, access mode, aliasing and kind, plus a type name
 * read under either the XML or the DATABASE type system.
 */
package oracle.dbtools.rest.resource.modules;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public interface ResourceParameter {
	String name();

	ParameterAccess access();

	String aliasing();

	ResourceGeneratorParameter.Kind kind();

	TypeSystem typeSystem();

	String type();

	enum TypeSystem {
		XML, DATABASE;
	}

}
