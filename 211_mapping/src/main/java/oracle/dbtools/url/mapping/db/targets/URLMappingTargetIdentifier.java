package oracle.dbtools.url.mapping.db.targets;

/**
 * Names the target a request was mapped to (a database pool, a store); a URL mapping registers it
 * in the request's scope.
 */
public interface URLMappingTargetIdentifier {
}
