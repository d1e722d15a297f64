/*
 * Mutable settings holder; auto device id starts off and sessionTimeout starts at -1.
 */
package analytics;

public final class TrackerConfig {
    public String trackingId;
    public String uiVersion;
    public boolean autoDeviceIdEnabled = false;
    public int sessionTimeout = -1;
}
