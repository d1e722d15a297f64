/*
 * Enumerates shooting modes, each bound to a fixed integer id; valueOf(int) maps an id back to its
 * constant by scanning values() and falls back to NONE when no constant carries that id.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;

public enum ShootingMode {
    NONE(0),
    AUTO(1),
    BEAUTY(2),
    PANORAMA(4),
    PRO(5),
    FOOD(9),
    SPORTS(15),
    DUAL_BOKEH(21),
    SINGLE_BOKEH(25),
    SUPER_NIGHT(31),
    ST_REAR(33),
    ST_FRONT(34),
    EXPERT_RAW(38),
    AI_HIGHRES(39),
    HIGHRES_EXPERT_RAW(40),
    MULTI_EXPOSURE(42),
    ASTRO(43);

    private final int id;

    ShootingMode(int id) {
        this.id = id;
    }

    public static ShootingMode valueOf(int id) {
        return Arrays.stream(values())
                .filter(mode -> mode.getId() == id)
                .findAny()
                .orElse(NONE);
    }

    public int getId() {
        return id;
    }
}
