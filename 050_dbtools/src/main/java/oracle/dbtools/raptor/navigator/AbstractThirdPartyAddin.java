package oracle.dbtools.raptor.navigator;

import oracle.ide.Addin;

/**
 * The addin of another database's extension: on start it registers its connection subtype, so that
 * the database navigator lists the connections of that subtype.
 */
public abstract class AbstractThirdPartyAddin implements Addin {

    public void initialize() {
        ThirdPartyCreator.registerThirdParty(getSubType());
    }

    /** The connection subtype (the connection's {@code subtype} property) of the extension's database. */
    public abstract String getSubType();
}
