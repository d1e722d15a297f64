/*
 * Stand-in for the singleton of the phone maker's analytics SDK. This build sends no analytics,
 * so the instance carries nothing.
 */
package analytics;

public class AnalyticsInstance {
}
