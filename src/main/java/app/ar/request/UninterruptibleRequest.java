package app.ar.request;

/**
 * Marks a request that a stop of the queue does not wake while it waits.
 */
public interface UninterruptibleRequest {
}
