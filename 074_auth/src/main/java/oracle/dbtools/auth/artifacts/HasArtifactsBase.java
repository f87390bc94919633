package oracle.dbtools.auth.artifacts;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Base class of a source of named security artifacts (challenges, realms): a subclass gives its
 * artifacts and the name of each, and an artifact is found by its name.
 * 
 * @param <T> the artifact type
 */
public abstract class HasArtifactsBase<T> {
	protected HasArtifactsBase(final Log log) {
		this.log = log;
	}

	/**
	 * @return the first artifact of that name, or null when there is none
	 */
	protected T artifact(String name) {
		for (T artifact : artifacts()) {
			if (name(artifact).equals(name)) {
				return artifact;
			}
		}
		log.finest("no artifact named: " + name);
		return null;
	}

	/**
	 * @return the artifacts of this source
	 */
	protected abstract Iterable<T> artifacts();

	protected abstract String name(T artifact);

	protected final Log log;
}
