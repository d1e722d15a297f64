/*
 * Groups integer-coded camera options as nested enums, each constant pairing a name with the int
 * it stands for. Callers convert outward with getId or getValue. Only FilterMode offers the
 * reverse lookup, from, which maps an unknown id to NONE instead of failing.
 */
package com.samsung.android.camera.core2;

import java.util.Arrays;

public interface PrivateMetadata {
    enum FilterMode {

        NONE(0),
        BASIC(100),
        USER_GENERATED(102);

        private final int id;

        FilterMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Public entry point for the id comparison. It delegates to the private idMatches, so a
         * change there alters both this method and from.
         */
        public static boolean matchesId(int id, FilterMode mode) {
            return idMatches(id, mode);
        }

        // Falls back to NONE when no mode has the given id
        public static FilterMode from(int id) {
            // Streams the constants and keeps the one whose id equals the input; the ids are
            // distinct, so findAny has at most one candidate. For example, from(102) gives
            // USER_GENERATED, while from(101) matches nothing and falls back to NONE.
            return Arrays.stream(values())
                    .filter(mode -> matchesId(id, mode))
                    .findAny()
                    .orElse(FilterMode.NONE);
        }

        private static boolean idMatches(int id, FilterMode mode) {
            return mode.getId() == id;
        }
    }

    enum LabsCaptureMode {
        MODE_NONE(0),
        MODE_STAR_EFFECT(1),
        MODE_SMART_SCAN(2);

        private final int value;

        LabsCaptureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum CompositionGuideMode {
        /**
         * MODE_NONE is -1, so a value of 0 here already means MODE_LITE rather than off.
         */
        MODE_NONE(-1),
        MODE_LITE(0),
        MODE_NORMAL(1);

        private final int value;

        CompositionGuideMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum CompositionGuideCommand {
        COMMAND_RESET(1),
        COMMAND_CHECK_STABLE_TO_RESET(2);

        private final int value;

        CompositionGuideCommand(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum DngLinearCompressionMode {
        DEFAULT(0),
        NON_LINEAR_12BIT(1),
        LINEAR_12BIT(2);

        private final int value;

        DngLinearCompressionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
