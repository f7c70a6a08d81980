package vc.bjn.catalyst.common.exceptions;

/**
 * A failure of the listener service's own work.
 */
public class ListenerServiceException extends Exception {

    /**
     * This is a checked exception, so callers must handle or declare it. The cause keeps the
     * underlying error.
     */
    public ListenerServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A system outside the listener service, such as an endpoint, failed or could not be reached.
     */
    public static class ExternalSystemException extends ListenerServiceException {

        /**
         * Catching ListenerServiceException also catches this.
         */
        public ExternalSystemException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
