package oracle.dbtools.http.transport;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * {@link DispatchHook Hook} to validate the transport used on the request. If the request is
 * targeting a controller with a {@link TransportPolicy#SECURE} policy, then the request must use
 * SSL otherwise a {@link ForbiddenException} will be raised.
 */
@Provides
@Priority(Integer.MAX_VALUE - 4)
public class TransportValidationHook extends DispatchHookBase implements DispatchHook {

    private final TransportValidation validation;

    @Inject
    TransportValidationHook(TransportValidation validation) {
        this.validation = validation;
    }

    @Override
    public HttpServletRequest before(Servlet servlet, HttpServletRequest request,
            HttpServletResponse response) throws ServletResponseException, IOException {

        // When verification is off, no request is rejected, whatever the target's policy.
        if (validation.verifyTransport()) {

            DispatchScore score = score(request);
            // Only metadata scores carry a transport policy; any other dispatch target passes
            // without a check.
            if (score instanceof MetaDataScore) {
                TransportPolicy policy = ((MetaDataScore) score).common().transport();

                // Rejects only SECURE targets reached over a non-secure channel, aborting dispatch
                // before the controller runs.
                if (TransportPolicy.SECURE == policy && !request.isSecure()) {
                    throw new InsecureTransportException();
                }
            }
        }

        // The request is returned unchanged; this hook can only veto.
        return request;
    }

}
