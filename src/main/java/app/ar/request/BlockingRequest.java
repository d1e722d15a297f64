package app.ar.request;

/**
 * Marks a request that holds the queue after execute until it is signaled or times out.
 */
public interface BlockingRequest {
}
