/*
 * Lets a target derive another target from a servlet request, returning it paired with the request
 * path prefix that selected it.
 */
package oracle.dbtools.common.pools;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.util.RequestPathSegments;

public interface ResolvableTarget<T> {

    ResolvedTarget<T> resolve(ServletRequest request);

    default String firstPathSegment(ServletRequest request) {
        return RequestPathSegments.firstSegment(request);
    }

    default ResolvedTarget<T> resolved(String basePath, T target) {
        return new ResolvedTarget<>(basePath, target);
    }

    class ResolvedTarget<T> {

        private ResolvedTarget(String basePath, T target) {
            this.basePath = basePath;
            this.target = target;
        }

        public String basePath() {
            return basePath;
        }

        public T target() {
            return this.target;
        }

        /**
         * True only when no path segment was consumed and the held target is the very same
         * instance, compared by reference and not by equals.
         */
        public boolean isSame(T target) {
            return basePath == null && this.target == target;
        }

        private final String basePath;

        private final T target;
    }
}
