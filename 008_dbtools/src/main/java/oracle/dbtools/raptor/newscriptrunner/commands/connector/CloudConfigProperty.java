package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The cloud wallet archive a connection uses (SET CLOUDCONFIG WALLET file): its {@link WalletValue}.
 */
public enum CloudConfigProperty implements Property<WalletValue> {
    CLOUDCONFIG;

    @Override
    public String getShortName() {
        return null;
    }
}
