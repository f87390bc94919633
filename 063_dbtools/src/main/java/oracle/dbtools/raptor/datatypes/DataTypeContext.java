/*
 * Declares a context that resolves a DataType from TypeMetadata and gives access to the connection
 * provider. Its ContextAccess handle comes from Builder.build(), after the builder has been given
 * extension access and connection provider access. The handle exposes the factory, the extension
 * access and the context itself, and has a call to clean up the data type cache.
 */
package oracle.dbtools.raptor.datatypes;

public interface DataTypeContext extends DataTypeFactoryExtension.Extendable {
    String CONNECTION_PROVIDER = "connection_provider";

    DataTypeConnectionProvider getDataTypeConnectionProvider();

    DataType getDataType(TypeMetadata typeMetadata);

    @Override
    DataTypeFactoryExtension getDataTypeFactoryExtension();

    interface ContextAccess extends DataTypeFactoryExtension.Extendable.ExtendableAccess, PropertyChanger {
        @Override
        DataTypeFactory getDataTypeFactory();

        @Override
        DataTypeFactoryExtension.ExtensionAccess getExtensionAccess();

        DataTypeContext getDataTypeContext();

        void cleanupDataTypeCache();
    }

    interface Builder extends DataTypeFactoryExtension.Extendable.Builder {
        ContextAccess build();

        Builder setExtensionAccess(DataTypeFactoryExtension.ExtensionAccess extensionAccess);

        Builder setConnectionProviderAccess(DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess);

        DataTypeConnectionProvider.ConnectionProviderAccess getConnectionProviderAccess();
    }
}
