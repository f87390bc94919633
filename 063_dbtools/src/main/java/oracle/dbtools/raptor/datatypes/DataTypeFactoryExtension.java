package oracle.dbtools.raptor.datatypes;

import java.io.Closeable;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extension point of a {@link DataTypeFactory}: the data type providers (and contexts) built
 * on it, found by their URI. A provider names the URI of the provider it is layered on, which the
 * extension resolves when the provider is built.
 */
public class DataTypeFactoryExtension {
    private final DataTypeFactory dataTypeFactory;
    private final Map<URI, DataTypeProvider> providers = new LinkedHashMap<URI, DataTypeProvider>();
    private final ExtensionAccess access = new ExtensionAccess() {
        public DataTypeFactory getDataTypeFactory() {
            return dataTypeFactory;
        }

        public DataTypeFactoryExtension getDataTypeFactoryExtension() {
            return DataTypeFactoryExtension.this;
        }

        public DataTypeProvider resolveDataTypeProvider(URI dataTypeProviderURI) {
            return getDataTypeProvider(dataTypeProviderURI);
        }
    };

    public DataTypeFactoryExtension(DataTypeFactory dataTypeFactory) {
        this.dataTypeFactory = dataTypeFactory;
    }

    public DataTypeFactory getDataTypeFactory() {
        return dataTypeFactory;
    }

    /** The provider registered under the URI; null for a null or unknown URI. */
    public synchronized DataTypeProvider getDataTypeProvider(URI dataTypeProviderURI) {
        return dataTypeProviderURI == null ? null : providers.get(dataTypeProviderURI);
    }

    /** Builds the provider over this extension and registers it under its URI. */
    public synchronized DataTypeProvider addDataTypeProvider(DataTypeProvider.Builder builder) {
        DataTypeProvider provider = builder.setExtensionAccess(access).build().getDataTypeProvider();
        providers.put(provider.getDataTypeProviderURI(), provider);
        return provider;
    }

    /** The privileged view the parts built on this extension reach it through. */
    public interface ExtensionAccess {
        DataTypeFactory getDataTypeFactory();

        DataTypeFactoryExtension getDataTypeFactoryExtension();

        /** The provider registered under the URI, or null. */
        DataTypeProvider resolveDataTypeProvider(URI dataTypeProviderURI);
    }

    /** A part built on the extension: a provider or a context. */
    public interface Extendable extends Closeable {
        DataTypeFactoryExtension getDataTypeFactoryExtension();

        /** Privileged view of the part, for its owner. */
        interface ExtendableAccess {
            DataTypeFactory getDataTypeFactory();

            ExtensionAccess getExtensionAccess();
        }

        interface Builder {
            ExtendableAccess build();

            Builder setExtensionAccess(ExtensionAccess extensionAccess);

            ExtensionAccess getExtensionAccess();
        }
    }
}
