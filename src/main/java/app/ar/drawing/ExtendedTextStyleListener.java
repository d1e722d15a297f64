/*
 * Marker interface that adds no members beyond those of BaseListener.
 */
package app.ar.drawing;

public interface ExtendedTextStyleListener extends BaseListener {}
