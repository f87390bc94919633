package oracle.dbtools.raptor.datatypes.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.sql.Connection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension.ExtensionAccess;
import oracle.dbtools.raptor.datatypes.DataTypeProvider;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;

/**
 * A data type provider over a table of type metadata properties: each type name maps to the name
 * it derives from and the attributes it overrides (none for an alias). A name the table does not
 * hold is asked of the next provider, then of the factory. A type the provider does not support
 * is handed to the next provider.
 */
public abstract class AbstractDataTypeProviderImpl implements DataTypeProvider {
    private final ExtensionAccess extensionAccess;
    private final URI dataTypeProviderURI;
    private final DataTypeProvider next;
    private final Map<String, NamedValue<Map<Attribute, Object>>> typeMetadataProps;

    protected AbstractDataTypeProviderImpl(ExtensionAccess extensionAccess, URI dataTypeProviderURI, DataTypeProvider next,
                                           Map<String, NamedValue<Map<Attribute, Object>>> typeMetadataProps) {
        this.extensionAccess = extensionAccess;
        this.dataTypeProviderURI = dataTypeProviderURI;
        this.next = next;
        this.typeMetadataProps = typeMetadataProps;
    }

    protected abstract DataTypeProviderAccess getDataTypeProviderAccess();

    protected ExtensionAccess getExtensionAccess() {
        return extensionAccess;
    }

    public DataTypeFactoryExtension getDataTypeFactoryExtension() {
        return extensionAccess.getDataTypeFactoryExtension();
    }

    public URI getDataTypeProviderURI() {
        return dataTypeProviderURI;
    }

    /** Whether the provider takes a type of this metadata; subclasses narrow it. */
    protected boolean customSupportedType(TypeMetadata typeMetadata) {
        return typeMetadata != null;
    }

    /** The expanded metadata for the requested one, or null to leave the type to the next provider. */
    protected TypeMetadata customFilterExpandedTypeMetadata(TypeMetadata expandedTypeMetadata, TypeMetadata typeMetadata) {
        return expandedTypeMetadata;
    }

    public DataType getDataType(DataTypeContext context, TypeMetadata typeMetadata) {
        TypeMetadata expanded = typeMetadata == null ? null : getTypeMetadata(typeMetadata.get_data_type());
        if (expanded != null && customSupportedType(typeMetadata)) {
            expanded = customFilterExpandedTypeMetadata(expanded, typeMetadata);
        } else {
            expanded = null;
        }
        if (expanded == null) {
            return next != null ? next.getDataType(context, typeMetadata) : null;
        }
        return newDataType(expanded);
    }

    /** A type of the metadata's implementation class (made from its metadata), else a plain one. */
    private static DataType newDataType(TypeMetadata typeMetadata) {
        Object impl = typeMetadata.get(Attribute.IMPL_CLASS);
        if (impl instanceof Class && DataType.class.isAssignableFrom((Class<?>) impl)
            && !Modifier.isAbstract(((Class<?>) impl).getModifiers())) {
            try {
                Constructor<?> constructor = ((Class<?>) impl).getConstructor(TypeMetadata.class);
                return (DataType) constructor.newInstance(typeMetadata);
            } catch (ReflectiveOperationException e) {
                throw new DataTypeException(e.getMessage(), e);
            }
        }
        return new DataTypeImpl(typeMetadata);
    }

    /**
     * The metadata of a type name of the table, its attributes laid over those of the name it
     * derives from; null for a name the table does not hold.
     */
    public TypeMetadata getTypeMetadata(String typeName) {
        return typeName == null ? null : expand(typeName, new HashSet<String>());
    }

    private TypeMetadata expand(String typeName, Set<String> seen) {
        NamedValue<Map<Attribute, Object>> entry = typeMetadataProps.get(typeName);
        if (entry == null || !seen.add(typeName)) {
            return null;
        }
        TypeMetadata parent = entry.getName() == null ? null : resolve(entry.getName(), seen);
        if (entry.getValue() == null) {
            return parent;
        }
        Map<Attribute, Object> attributes = new EnumMap<Attribute, Object>(Attribute.class);
        if (parent != null) {
            for (Attribute attribute : Attribute.values()) {
                attributes.put(attribute, parent.get(attribute));
            }
        }
        attributes.put(Attribute.DATA_TYPE, typeName);
        attributes.putAll(entry.getValue());
        return getDataTypeFactory().getTypeMetadata(attributes);
    }

    private TypeMetadata resolve(String typeName, Set<String> seen) {
        if (typeMetadataProps.containsKey(typeName)) {
            return expand(typeName, seen);
        }
        TypeMetadata md = next != null ? next.getTypeMetadata(typeName) : null;
        return md != null ? md : getDataTypeFactory().getTypeMetadata((Connection) null, typeName);
    }

    private DataTypeFactory getDataTypeFactory() {
        DataTypeFactory factory = extensionAccess != null ? extensionAccess.getDataTypeFactory() : null;
        return factory != null ? factory : DataTypeFactory.getInstance();
    }

    /** The metadata of the first type of the table with the JDBC type code, else the next provider's. */
    public TypeMetadata getTypeMetadata(Integer typeCode) {
        for (TypeMetadata md : getSupportedTypeMetadata().values()) {
            if (typeCode != null && typeCode.equals(md.get_type_code())) {
                return md;
            }
        }
        return next != null ? next.getTypeMetadata(typeCode) : null;
    }

    public Map<String, TypeMetadata> getSupportedTypeMetadata() {
        Map<String, TypeMetadata> result = new TreeMap<String, TypeMetadata>();
        for (String name : typeMetadataProps.keySet()) {
            TypeMetadata md = getTypeMetadata(name);
            if (md != null && customSupportedType(md)) {
                result.put(name, md);
            }
        }
        return result;
    }

    public Set<String> getSupportedTypes() {
        return getSupportedTypeMetadata().keySet();
    }

    public Set<Integer> getSupportedSQLTypes() {
        Set<Integer> codes = new TreeSet<Integer>();
        for (TypeMetadata md : getSupportedTypeMetadata().values()) {
            if (md.get_type_code() != null) {
                codes.add(md.get_type_code());
            }
        }
        return codes;
    }

    /** Builds a provider: its URI, the extension it is built on and the provider it is layered on. */
    public abstract static class Builder implements DataTypeProvider.Builder {
        private final URI dataTypeProviderURI;
        private ExtensionAccess extensionAccess;
        private URI superDataTypeProviderURI;

        protected Builder(URI dataTypeProviderURI) {
            this.dataTypeProviderURI = dataTypeProviderURI;
        }

        public Builder setExtensionAccess(ExtensionAccess extensionAccess) {
            this.extensionAccess = extensionAccess;
            return this;
        }

        public ExtensionAccess getExtensionAccess() {
            return extensionAccess;
        }

        public Builder setSuperDataTypeProviderURI(URI superDataTypeProviderURI) {
            this.superDataTypeProviderURI = superDataTypeProviderURI;
            return this;
        }

        public URI getSuperDataTypeProviderURI() {
            return superDataTypeProviderURI;
        }

        public URI getDataTypeProviderURI() {
            return dataTypeProviderURI;
        }
    }
}
