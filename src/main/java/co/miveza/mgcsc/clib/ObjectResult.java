/*
 * Empty type that MivezaObjectDetection.objectDetection returns in arrays from native code.
 */
package co.miveza.mgcsc.clib;

public class ObjectResult {
}
