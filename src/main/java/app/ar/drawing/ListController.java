/*
 * Controls a countable list: clear it, count it, refresh it, and add or remove IntCallback
 * listeners.
 */
package app.ar.drawing;

public interface ListController {
    void clear();

    int getCount();

    void addListener(IntCallback intCallback);

    void refresh();

    void removeListener(IntCallback intCallback);
}
