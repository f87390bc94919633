// Stand-in for the cloud SDK (the maker's library, not served): how a generative AI model is served.
package com.oracle.bmc.generativeaiinference.model;

public abstract class ServingMode {
    /** The model (on demand) or endpoint (dedicated) that serves the request. */
    public abstract String getId();
}
