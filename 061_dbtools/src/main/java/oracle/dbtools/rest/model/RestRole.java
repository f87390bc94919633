package oracle.dbtools.rest.model;

/**
 * Plain bean for a REST role, which privileges require.
 */
public class RestRole {
	private String _name;

	public RestRole() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}
}
