package oracle.dbtools.util.objectpriv;

/** XML schemas of another schema are changed only by their owner: no system privilege allows it. */
class XmlSchemaCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return null;
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return null;
	}
}
