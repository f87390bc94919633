/*
 * Synthetic HTTP response whose delegate feeds header names and values, and every body byte, into
 * a running digest as they are written. addHeader digests each pair as it arrives, and the output
 * stream is wrapped so that body bytes pass through the digest. resetBuffer starts a fresh digest
 * seeded only with the headers still held, so discarded body bytes stop counting.
 */
package oracle.dbtools.http.etags;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.util.Digests;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.logging.Log;

class DigestedServletResponse extends SyntheticHttpResponse {

    DigestedServletResponse(Log log, HttpServletRequest request, ContentTypes contentTypes,
            HttpServletResponse response) {
        super(log, request, contentTypes, new DigestedDelegate());
    }

    private static class DigestedDelegate extends SyntheticHttpResponse.Delegate {

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);

            digest(name, value);
        }

        @Override
        public void reset() {
            super.reset();
        }

        @Override
        public void resetBuffer() {
            super.resetBuffer();

            // A new builder is needed because bytes already digested cannot be removed; the
            // remaining headers are digested again, with their names lower-cased.
            digest = Digests.builder();
            EntityHeaders headers = super.headers();
            for (Map.Entry<CharSequence, String> header : headers.entries()) {
                String normalized = header.getKey().toString().toLowerCase();
                String value = header.getValue();
                digest(normalized, value);
            }
        }

        @Override
        protected OutputStream outputStream(int bufferSize) throws IOException {
            return digest.stream(super.outputStream(bufferSize));
        }

        private void digest(String name, String value) {
            try {
                digest.digest(name);
                digest.digest(value);
            } catch (IOException e) {
                throw UnrecoverableException.unrecoverable(e);
            }
        }

        /**
         * Replaced on each resetBuffer, so only output streams opened after that call feed the new
         * builder.
         */
        private Digests.Builder digest = Digests.builder();
    }
}
