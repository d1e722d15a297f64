/*
 * Stand-in for the configuration of the phone maker's analytics SDK: the tracking id and the app
 * version the logs are filed under.
 */
package analytics;

public class AnalyticsConfig {
    public String trackingId;
    public String userVersion;
}
