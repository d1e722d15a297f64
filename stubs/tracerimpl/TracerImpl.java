/*
 * Stand-in for the tracer of the phone maker's trace library that TraceWrapper creates. Its type
 * 2 is the one TraceWrapper sends through androidx.tracing, so trace sections reach the platform
 * trace as on an ordinary phone.
 */
package tracerimpl;

import tracer.Tracer;

public final class TracerImpl implements Tracer {
    public final int type = 2;
}
