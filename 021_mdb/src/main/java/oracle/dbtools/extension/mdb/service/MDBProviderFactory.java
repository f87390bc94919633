/*
 * Supplies the MDBService implementation to the context's provider container. It declares
 * MDBService as its type with the SERVICE role and creates a new MDBProvider on each create call.
 */
package oracle.dbtools.extension.mdb.service;

import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

/**
 * Makes the context's MDB service (registered in 021's META-INF/services).
 */
public class MDBProviderFactory implements ProviderFactory<MDBService> {

    @Override
    public Class<MDBService> getType() {
        return MDBService.class;
    }

    @Override
    public ProviderFactory.Role getRole() {
        return ProviderFactory.Role.SERVICE;
    }

    @Override
    public MDBService create(ProviderFactory.CreateContext context) {
        return new MDBProvider();
    }
}
