/*
 * Runs one of several cleanup or lifecycle operations on the object given to accept. The operation
 * is fixed by the action code passed at construction, so one Consumer type serves several
 * operations.
 */
package com.samsung.android.camera.core2.util;

import java.nio.file.Path;
import java.util.function.Consumer;

public final
class ActionConsumer implements Consumer {

    public final int action;

    public ActionConsumer(int i) {
        this.action = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The argument is cast to the type each case expects, so a mismatched object throws
        // ClassCastException. Codes 4 and 6 both delete files; 5 and any code outside 0 to 6
        // delete a directory.
        switch (this.action) {
            case 0:
                UniqueThread.UniqueThreadGroup.restartThread((UniqueThread) obj);
                return;
            case 1:
                UniqueThread.UniqueThreadGroup.interruptThread((UniqueThread) obj);
                return;
            case 2:
                BasketCollector.clearData((BasketCollector.Item) obj);
                return;
            case 3:
                ((DynamicLibraryLoader) obj).join();
                return;
            case 4:
                FileUtils.deleteFiles((Path) obj);
                return;
            case 5:
                FileUtils.deleteDirectory((Path) obj);
                return;
            case 6:
                FileUtils.deleteFiles((Path) obj);
                return;
            default:
                FileUtils.deleteDirectory((Path) obj);
                return;
        }
    }
}
