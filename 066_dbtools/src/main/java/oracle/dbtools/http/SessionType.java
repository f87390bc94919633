package oracle.dbtools.http;

/**
 * A kind of connection to a web service (REST development, the REST data services administration,
 * ...): its named connections are kept apart from the others' under its id.
 */
public abstract class SessionType {
	protected SessionType(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	private final String id;
	private final String name;
}
