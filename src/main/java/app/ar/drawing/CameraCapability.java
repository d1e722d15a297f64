package app.ar.drawing;

/**
 * What the engine knows of one camera's capabilities; CameraCapabilityInfo is the one kind.
 */
public interface CameraCapability {
}
