/*
 * Stand-in for the tracer interface of the phone maker's trace library, behind
 * com.sec.android.app.TraceWrapper.
 */
package tracer;

public interface Tracer {
}
