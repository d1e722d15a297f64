/*
 * Wraps a file path and a selector into a Consumer of attribute views. Selector 0 forwards the
 * path and a POSIX view to FileUtils.dumpPosixAttributes, and any other value forwards them to
 * dumpAclEntries.
 */
package com.samsung.android.camera.core2.util;

import java.nio.file.Path;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.util.function.Consumer;

public final class FileAttributeConsumer implements Consumer {
    public final int selector;
    public final Path path;

    public FileAttributeConsumer(Path path, int selector) {
        this.selector = selector;
        this.path = path;
    }

    @Override
    public final void accept(final Object param) {
        // Any selector other than 0, negatives included, takes the ACL branch. A POSIX view passed
        // with a nonzero selector therefore fails the cast with ClassCastException.
        switch (selector) {
            case 0:
                FileUtils.dumpPosixAttributes(path, (PosixFileAttributeView) param);
                break;
            default:
                FileUtils.dumpAclEntries(path, (AclFileAttributeView) param);
                break;
        }
    }
}
