/*
 * Empty type that the MivezaSmartCrop crop methods return in arrays from native code.
 */
package co.miveza.mgcsc.clib;

public class CropWindow {
}
