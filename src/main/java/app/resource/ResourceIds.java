/*
 * Holds a fixed array of two integer resource ids, stored as literal values.
 */
package app.resource;

public abstract class ResourceIds {
    public static final int[] ids = {2130903614, 2130903932};
}
