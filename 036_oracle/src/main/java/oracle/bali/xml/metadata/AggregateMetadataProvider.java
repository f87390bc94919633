/*
 * Fans every MetadataProvider call out over a fixed, ordered array of providers and merges their
 * answers. Single-value lookups for items and functions return the first non-null answer in array
 * order. Collection lookups concatenate all answers in that order. Whole-map lookups let earlier
 * providers override later ones. Each provider call is isolated: an exception is logged at WARNING
 * with the key and the provider, and the loop moves on, so one failing provider does not hide the
 * others' results. Instances come only from create, which hands back the null provider when there
 * is nothing to aggregate.
 */
package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * MetadataProvider that combines the results of several MetadataProviders.
 */
public final class AggregateMetadataProvider implements MetadataProvider {
    /**
     * @param metadataProviders
     *                the collection of MetadataProviders to aggregate
     */
    public static MetadataProvider create(
            Collection<MetadataProvider> metadataProviders) {
        // A null or empty collection yields NullMetadataProvider's shared instance instead of an
        // aggregate over an empty array, so every aggregate holds at least one provider.
        if ((metadataProviders == null) || metadataProviders.isEmpty()) {
            return NullMetadataProvider.getInstance();
        } else {
            return new AggregateMetadataProvider(metadataProviders);
        }
    }

    /**
     * Constructor.
     * 
     * @param metadataProviders
     *                the collection of MetadataProviders to aggregate
     */
    private AggregateMetadataProvider(
            Collection<MetadataProvider> metadataProviders) {
        // The providers are copied into an array here, so later changes to the caller's collection
        // do not affect this aggregate; array order is the priority order used by every lookup.
        _metadataProviders = metadataProviders
                .toArray(new MetadataProvider[0]);
    }

    public final Map getMetadata(Object key) {
        Map combinedMetadata = new HashMap();

        // Walks the providers from last to first so that putAll from an earlier provider
        // overwrites a later one's entry: if provider 0 maps "a" to 1 and provider 1 maps "a" to
        // 2, provider 1 is merged first and provider 0 then replaces it, leaving "a" -> 1.
        for (int i = _metadataProviders.length - 1; i >= 0; i--) {
            try {
                // an individual "retrieve all metadata for key" operation
                Map metadataMap = _metadataProviders[i].getMetadata(key);
                
                combinedMetadata.putAll(metadataMap);
            } catch (Exception e) {
                // A failure drops only this provider's contribution; entries already merged from
                // later providers stay in the result.
                if (_LOGGER.isLoggable(Level.WARNING)) {
                    LogRecord lr = new LogRecord(Level.WARNING,
                            "Error retriving metadata for item {0} from provider {1}");
                    lr.setParameters(new Object[] { key,
                            _metadataProviders[i] });
                    lr.setThrown(e);
                    _LOGGER.log(lr);
                }
            }
        }

        return combinedMetadata;
    }
    
    public final Object getMetadataItem(Object key, Object itemKey) {
        for (int i = 0; i < _metadataProviders.length; i++) {
            try {
                // an individual "retrieve single metadata item for key"
                // operation
                Object metadataItem = _metadataProviders[i].getMetadataItem(key,
                        itemKey);
                
                // Returns at the first non-null item, so later providers are not consulted once an
                // earlier one answers; if every provider gives null or fails, the result is null.
                if (metadataItem != null) {
                    return metadataItem;
                }
            } catch (Exception e) {
                if (_LOGGER.isLoggable(Level.WARNING)) {
                    LogRecord lr = new LogRecord(Level.WARNING,
                            "Error retriving metadata item {0} for item {1} from provider {2}");
                    lr.setParameters(new Object[] { key, itemKey,
                            _metadataProviders[i] });
                    lr.setThrown(e);
                    _LOGGER.log(lr);
                }
            }
        }

        return null;
    }

    public Object getFunction(String namespaceUri, String localName) {
        for (int i = 0; i < _metadataProviders.length; i++) {
            try {
                Object function = _metadataProviders[i].getFunction(
                        namespaceUri, localName);
                // Same first-non-null rule as getMetadataItem; the warning below names only
                // localName, not the namespace.
                if (function != null) {
                    return function;
                }
            } catch (Exception e) {
                if (_LOGGER.isLoggable(Level.WARNING)) {
                    LogRecord lr = new LogRecord(Level.WARNING,
                            "Error retriving function for item {0} from provider {1}");
                    lr.setParameters(new Object[] { localName,
                            _metadataProviders[i] });
                    lr.setThrown(e);
                    _LOGGER.log(lr);
                }
            }
        }

        return null;
    }

    public Collection getPseudoXmlKeys(Object baseKey) {
        Collection combinedKeys = new LinkedList();

        for (int i = 0; i < _metadataProviders.length; i++) {
            try {
                Collection pseudoKeys = _metadataProviders[i]
                        .getPseudoXmlKeys(baseKey);
                // Keys from all providers are appended in provider order; duplicates across
                // providers are kept, and null or empty results are skipped.
                if ((pseudoKeys != null) && !pseudoKeys.isEmpty()) {
                    combinedKeys.addAll(pseudoKeys);
                }
            } catch (Exception e) {
                if (_LOGGER.isLoggable(Level.WARNING)) {
                    LogRecord lr = new LogRecord(Level.WARNING,
                            "Error retriving pseudoXmlKeys for item {0} from provider {1}");
                    lr.setParameters(new Object[] { baseKey,
                            _metadataProviders[i] });
                    lr.setThrown(e);
                    _LOGGER.log(lr);
                }
            }
        }

        // The merged keys are returned as a read-only view, whereas getGlobalMetadata returns its
        // ArrayList directly.
        return Collections.unmodifiableCollection(combinedKeys);
    }

    public final List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName) {
        List<StructuredMetadataBean> combinedList = new ArrayList<StructuredMetadataBean>();
        
        for (int i = 0; i < _metadataProviders.length; i++) {
            try {
                List<StructuredMetadataBean> globalMetadataList = _metadataProviders[i].getGlobalMetadata(globalItemName);
                if ( globalMetadataList != null && !globalMetadataList.isEmpty()) {
                    combinedList.addAll(globalMetadataList);
                }
            } catch (Exception e) {
                if (_LOGGER.isLoggable(Level.WARNING)) {
                    LogRecord lr = new LogRecord(Level.WARNING,
                        "Error retriving global Metadata item {0} from provider {1}");
                    lr.setParameters(new Object[] { globalItemName,
                        _metadataProviders[i]});
                    lr.setThrown(e);
                    _LOGGER.log(lr);
                }
            }
        }
        return combinedList;
    }

    private final MetadataProvider[] _metadataProviders;

    private static final Logger _LOGGER = Logger
            .getLogger(AggregateMetadataProvider.class.getName());
}
