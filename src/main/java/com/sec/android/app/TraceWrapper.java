/*
 * Routes section, async-section and counter trace calls to androidx.tracing.Trace only when the
 * shared TracerImpl reports type 2; for any other type each method returns without doing anything.
 * All methods read the same static tracer, created when the class loads.
 */
package com.sec.android.app;

import tracer.Tracer;

import tracerimpl.TracerImpl;

import androidx.tracing.Trace;

public class TraceWrapper {
    private static final String TAG = "TraceWrapper";
    private static final Tracer TRACE_IMPL = new TracerImpl();

    /**
     * Begin and end are matched by section name and cookie together, so asyncTraceEnd must receive
     * the same two values.
     */
    public static void asyncTraceBegin(String sectionName, int cookie) {
        switch (((TracerImpl) TRACE_IMPL).type) {
            case 2:
                Trace.beginAsyncSection(sectionName, cookie);
                break;
            default:
                break;
        }
    }

    public static void asyncTraceEnd(String sectionName, int cookie) {
        switch (((TracerImpl) TRACE_IMPL).type) {
            case 2:
                Trace.endAsyncSection(sectionName, cookie);
                break;
            default:
                break;
        }
    }

    public static void traceBegin(String sectionName) {
        switch (((TracerImpl) TRACE_IMPL).type) {
            case 2:
                Trace.beginSection(sectionName);
                break;
            default:
                break;
        }
    }

    public static void traceCounter(String counterName, int counterValue) {
        switch (((TracerImpl) TRACE_IMPL).type) {
            case 2:
                Trace.setCounter(counterName, counterValue);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the most recent traceBegin section on the calling thread, so begin and end calls
     * should pair up on one thread.
     */
    public static void traceEnd() {
        switch (((TracerImpl) TRACE_IMPL).type) {
            case 2:
                Trace.endSection();
                break;
            default:
                break;
        }
    }
}
