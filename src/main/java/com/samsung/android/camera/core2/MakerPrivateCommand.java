/*
 * Defines a closed set of maker-specific commands, each pairing a string name with an ID enum
 * value. The constructor is private, so the four static constants are the only instances. Equality
 * and hashing compare both the name and the ID. toString shows only the name.
 */
package com.samsung.android.camera.core2;

import java.util.Locale;
import java.util.Objects;

/**
 * Maker-specific command.
 */
public final class MakerPrivateCommand {

    /**
     * Command ID.
     */
    public enum ID {
        REQUEST_SLOW_MOTION_EVENT_RESULT,
        REQUEST_REMOVE_RECORD_SURFACE_TARGET,
        REQUEST_START_MULTI_EXPOSURE_MERGE,
        REQUEST_STOP_MULTI_EXPOSURE_MERGE,
    }

    /**
     * Each constant's lowercase name has the same spelling as its ID, and the name is what
     * toString prints.
     */
    public static final MakerPrivateCommand REQUEST_SLOW_MOTION_EVENT_RESULT = new MakerPrivateCommand("request_slow_motion_event_result", ID.REQUEST_SLOW_MOTION_EVENT_RESULT);
    public static final MakerPrivateCommand REQUEST_REMOVE_RECORD_SURFACE_TARGET = new MakerPrivateCommand("request_remove_record_surface_target", ID.REQUEST_REMOVE_RECORD_SURFACE_TARGET);
    public static final MakerPrivateCommand REQUEST_START_MULTI_EXPOSURE_MERGE = new MakerPrivateCommand("request_start_multi_exposure_merge", ID.REQUEST_START_MULTI_EXPOSURE_MERGE);
    public static final MakerPrivateCommand REQUEST_STOP_MULTI_EXPOSURE_MERGE = new MakerPrivateCommand("request_stop_multi_exposure_merge", ID.REQUEST_STOP_MULTI_EXPOSURE_MERGE);

    private final String mCommandName;
    private final ID mCommandID;

    private MakerPrivateCommand(String commandName, ID commandIndex) {
        mCommandName = commandName;
        mCommandID = commandIndex;
    }

    @Override
    public boolean equals(Object that) {
        // The superclass is Object, so this check is identity, and the same instance returns true
        // without comparing fields.
        if (super.equals(that))
            return true;

        // instanceof is false for null, so equals(null) falls through to false.
        if (that instanceof MakerPrivateCommand) {
            return Objects.equals(((MakerPrivateCommand) that).mCommandName, mCommandName)
                    && Objects.equals(((MakerPrivateCommand) that).mCommandID, mCommandID);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal commands get equal hash codes,
        // as HashMap and HashSet require.
        return Objects.hash(mCommandID, mCommandName);
    }

    @Override
    public String toString() {
        // With a single %s, the output is the name inside the prefix, e.g.
        // MakerPrivateCommand(request_stop_multi_exposure_merge).
        return String.format(Locale.UK, "MakerPrivateCommand(%s)", mCommandName);
    }
}
