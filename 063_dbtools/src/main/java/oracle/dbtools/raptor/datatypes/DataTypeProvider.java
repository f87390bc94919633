/*
 * Declares a provider that answers for a set of type names, SQL type codes and TypeMetadata
 * entries, and builds a DataType for a given DataTypeContext. It names itself by a URI. Its
 * Builder records extension access and a super provider URI, and build() then returns a
 * DataTypeProviderAccess handle that exposes the provider, the factory and the extension access.
 */
package oracle.dbtools.raptor.datatypes;

import java.net.URI;
import java.util.Map;
import java.util.Set;

public interface DataTypeProvider extends DataTypeFactoryExtension.Extendable {
    DataType getDataType(DataTypeContext context, TypeMetadata metadata);

    Set<String> getSupportedTypes();

    Set<Integer> getSupportedSQLTypes();

    Map<String, TypeMetadata> getSupportedTypeMetadata();

    TypeMetadata getTypeMetadata(String typeName);

    TypeMetadata getTypeMetadata(Integer typeCode);

    URI getDataTypeProviderURI();

    interface DataTypeProviderAccess extends DataTypeFactoryExtension.Extendable.ExtendableAccess {
        DataTypeProvider getDataTypeProvider();

        @Override
        DataTypeFactoryExtension.ExtensionAccess getExtensionAccess();

        @Override
        DataTypeFactory getDataTypeFactory();
    }

    interface Builder extends DataTypeFactoryExtension.Extendable.Builder {
        DataTypeProviderAccess build();

        DataTypeProvider.Builder setExtensionAccess(DataTypeFactoryExtension.ExtensionAccess extensionAccess);

        Builder setSuperDataTypeProviderURI(URI superDataTypeProviderURI);

        URI getSuperDataTypeProviderURI();

        URI getDataTypeProviderURI();
    }
}
