/*
 * Holds the shared numeric codes, sizes and names used across the AR scene code: pen and mesh
 * kinds, animation ids, node types and states, anchor kinds, touch events, image formats and
 * message ids. It has no methods and no mutable state; every field is a static final primitive or
 * String with a constant initializer. The compiler therefore copies each value into the classes
 * that use it, so changing a value here takes effect only after those callers are recompiled.
 * Codes are plain ints grouped by nested class, and the same number often means different things
 * in different groups, so always go through the qualified constant.
 */
package com.samsung.android.arscene.common;

public final class VizARConstants {
    /**
     * Pen widths and scale factors. The code gives no unit, so only compare them with each other.
     */
    public static class Size {
        /**
         * The snack range runs from 0.0025 to 0.04. The minimum equals PEN_SIZE_MIN below, which
         * also works out to 0.0025.
         */
        public static final float PEN_SIZE_SNACK_MIN = 0.0025f;
        public static final float PEN_SIZE_SNACK_MAX = 0.04f;
        /**
         * Face variants of the snack range are wider on both ends: 0.01 to 0.145, against 0.0025
         * to 0.04 for the plain range.
         */
        public static final float PEN_SIZE_SNACK_MIN_FACE = 0.01f;
        public static final float PEN_SIZE_SNACK_MAX_FACE = 0.145f;
        /**
         * The face pen minimum of 0.01 is four times PEN_SIZE_MIN, which is 0.0025.
         */
        public static final float PEN_SIZE_MIN_FACE = 0.01f;
        public static final float PEN_SIZE_MAX_FACE = 0.225f;
        public static final float PEN_SIZE_GLOW_MIN_FACE = 0.04f;
        /**
         * Derived from the face maximum: 0.225 × 3.0 = 0.675. Editing PEN_SIZE_MAX_FACE moves this
         * bound too.
         */
        public static final float PEN_SIZE_GLOW_MAX_FACE = PEN_SIZE_MAX_FACE * 3.0f;

        /**
         * Written as halves: 0.005 / 2 = 0.0025 here and 0.12 / 2 = 0.06 on the next line. Keep
         * the division if the full widths are what gets tuned.
         */
        public static final float PEN_SIZE_MIN = 0.005f / 2.0f;
        public static final float PEN_SIZE_MAX = 0.12f / 2.0f;
        /**
         * The face contour scale is about 3.47 times this one (0.56376 / 0.1624 ≈ 3.471).
         */
        public static final float SPACE_CONTOUR_TO_MESH_SCALE = 0.1624f;
        public static final float FACE_CONTOUR_TO_MESH_SCALE = 0.56376f;
        /**
         * Text scales keep an exact 3:1 face-to-space ratio (0.57 / 0.19 = 3.0).
         */
        public static final float SPACE_TEXT_SCALE = 0.19f;
        public static final float FACE_TEXT_SCALE = 0.57f;
        /**
         * Only a space value exists for image-to-mesh scaling; there is no face counterpart in
         * this class.
         */
        public static final float SPACE_IMAGE_TO_MESH_SCALE = 0.24f;
    }

    /**
     * Integer codes for 3D text: animation, render mode, update kind, alignment and font theme.
     */
    public static class Text {
        // Animation
        public static class Animation {
            /**
             * -1 marks no animation. The real ids run contiguously from 0 to 11.
             */
            public static final int NONE = -1;
            public static final int BOUNCE = 0;
            public static final int GROW = 1;
            public static final int GROW_BOTTOM = 2;
            public static final int JUMP = 3;
            public static final int ROTATE = 4;
            public static final int WAVE = 5;
            public static final int PROXIMITY_SPIN_Y = 6;
            public static final int PROXIMITY_SPIN_Z = 7;
            public static final int COLOR_CHANGE = 8;
            public static final int AMBIENT_COLOR = 9;
            public static final int JUMP_FLIP = 10;
            public static final int HAPPY_DANCE = 11;
        }

        // Mode
        public static class Mode {
            /**
             * Modes are contiguous from 0 to 7, so EXTRUSION_DARK_PLATE is the highest.
             */
            public static final int NORMAL = 0;
            public static final int PLATE = 1;
            public static final int EXTRUSION_DARK = 2;
            public static final int EXTRUSION_CONTRAST = 3;
            public static final int EXTRUSION_SINGLE = 4;
            public static final int EXTRUSION_FLAT = 5;
            public static final int STROKE = 6;
            public static final int EXTRUSION_DARK_PLATE = 7;
        }

        public static class UpdateType {
            /**
             * Four update kinds, numbered 0 to 3.
             */
            public static final int MESH_FULL = 0;
            public static final int MESH_COLOR = 1;
            public static final int MATERIAL_COLOR = 2;
            public static final int MATERIAL = 3;
        }

        // Alignment
        public static class Alignment {
            /**
             * These values are not contiguous, and CENTER (17) is smaller than LEFT (19). Compare
             * against the constants and never use them as array indexes or a range.
             */
            public static final int LEFT = 19;
            public static final int CENTER = 17;
            public static final int RIGHT = 21;
        }

        public static class FontType {
            /**
             * Font themes are numbered 0 to 4.
             */
            public static final int THEME_DEFAULT = 0;
            public static final int THEME_TIDY = 1;
            public static final int THEME_GRADIENT = 2;
            public static final int THEME_TYPEWRITER = 3;
            public static final int THEME_SLIM = 4;
        }
    }

    public static class Picking {
        public static class Animation {
            /**
             * Picking animations use -1 for none and 0 to 5 otherwise. They share numbers with
             * other animation groups, so FLOAT is 1 both here and in GLTF3D.Animation, while
             * BOUNCE_ON_SPOT (0) has the same value as Text.Animation.BOUNCE.
             */
            public static final int NONE = -1;
            public static final int BOUNCE_ON_SPOT = 0;
            public static final int FLOAT = 1;
            public static final int HOP_ORIGINAL = 2;
            public static final int HOP_STRETCHED = 3;
            public static final int SPIN_ROTATE = 4;
            public static final int BLEND = 5;
        }

        public static class Status {
            /**
             * FAILED is the only negative status. The other statuses run from 0 to 3.
             */
            public static final int FAILED = -1;
            public static final int IDLE = 0;
            public static final int IN_PROCESS = 1;
            public static final int NOT_STABLE = 2;
            public static final int CONTOUR_FOUND = 3;
        }
    }

    public static class GLTF3D {
        public static class Animation {
            /**
             * GLTF3D animations reuse small ints with their own meanings. HAPPY_DANCE is 0 here
             * but 11 in Text.Animation, so an id must be read together with its node kind.
             */
            public static final int NONE = -1;
            public static final int HAPPY_DANCE = 0;
            public static final int FLOAT = 1;
            public static final int BACK_FLIP = 2;
            public static final int JUMP_AND_FLIP = 3;
            public static final int SPIN_ROTATE = 4;
        }
    }

    public static class Shadow {
        public static class Quality {
            /**
             * The value rises as the level goes from HIGH (0) down to NO_SHADOW (3). Code that
             * compares quality numerically would treat a larger number as less shadow.
             */
            public static final int HIGH = 0;
            public static final int MID = 1;
            public static final int LOW = 2;
            public static final int NO_SHADOW = 3;
        }
    }

    public static class PickingImageFormat {
        /**
         * These numbers clash with ImageFormat: 0 is ARGB8888 here but JPEG there, although both
         * groups use 2 for the NV21 layout.
         */
        public static final int IMAGE_FORMAT_ARGB8888 = 0;
        public static final int IMAGE_FORMAT_RGB888 = 1;
        public static final int IMAGE_FORMAT_YUVNV21 = 2;
    }

    public static class Doodle {
        /**
         * A negative sentinel for doodles, kept apart from DrawState.INVALID, which is the
         * positive value 3.
         */
        public static final int DOODLE_INVALID = -1;

        // Draw state
        public static class DrawState {
            /**
             * INVALID is 3, placed after the three real stroke phases rather than at -1.
             */
            public static final int START_STROKE = 0;
            public static final int END_STROKE = 1;
            public static final int ADD_POINT_TO_STROKE = 2;
            public static final int INVALID = 3;
        }

        // Mesh type
        public static class PenMesh {
            /**
             * Mesh kinds run from 0 to 9. This BUBBLE2 (7) is a different constant from
             * Pen.BUBBLE2 (26).
             */
            public static final int LINE = 0;
            public static final int TILE = 1;
            public static final int VOLUME = 2;
            public static final int VARY_VOLUME = 3;
            public static final int FIXED = 4;
            public static final int ONE_SIDED = 5;
            public static final int RIBBON = 6;
            public static final int BUBBLE2 = 7;
            public static final int BUBBLE4 = 8;
            public static final int VARY_SPEED = 9;
        }

        // Pen
        public static class Pen {
            /**
             * Pen ids run from 0 to 13, then jump to 21 through 26. Nothing here uses 14 to 20, so
             * do not treat pen ids as a dense range.
             */
            public static final int FLAT = 0;
            public static final int SOLID = 1;
            public static final int PBR = 2;
            public static final int GLOW = 3;
            public static final int GLASS = 4;
            public static final int HIGHLIGHT = 5;
            public static final int STAMP = 6;
            public static final int ORGANIC = 7;
            public static final int PARTICLE = 8;
            public static final int TEXTURE = 9;
            public static final int SOLID_MATT = 10;
            public static final int PATH = 11;
            public static final int WIREFRAME = 12;
            public static final int METALLIC = 13;
            /**
             * This block starts the second run of ids after the gap, at 21.
             */
            public static final int GLASS_LITE = 21;
            public static final int MELT = 22;
            public static final int UNLIT = 23;
            public static final int EFFECT = 24;
            public static final int BUBBLE1 = 25;
            public static final int BUBBLE2 = 26;
        }

        // Stamp Pen
        public static class StampPen {
            /**
             * Stamp ids start at 1, not 0, and run contiguously to 38.
             */
            public static final int HEART = 1;
            public static final int STAR = 2;
            public static final int CANDY = 3;
            public static final int NEON = 4;
            public static final int NOTE = 5;
            public static final int CROWN = 6;
            public static final int CLOUD = 7;
            public static final int LOVE = 8;
            public static final int SMILE = 9;
            public static final int EARTH = 10;
            public static final int BLAHS = 11;
            public static final int CAT = 12;
            public static final int CLOUDS = 13;
            public static final int CLOUDFLAT = 14;
            public static final int CLOUDPAINT1 = 15;
            public static final int CLOUDPAINT2 = 16;
            public static final int EARTHS = 17;
            public static final int GOLDED = 18;
            public static final int HAPPY = 19;
            public static final int HAPPYNEWYEAR = 20;
            public static final int HEARTS = 21;
            public static final int HEY = 22;
            public static final int ITSNEW = 23;
            public static final int JORDAN = 24;
            public static final int LAKERS = 25;
            public static final int LETS = 26;
            public static final int LOVEIT = 27;
            public static final int LUCK = 28;
            public static final int NFL = 29;
            public static final int OHLALA = 30;
            public static final int OUI = 31;
            public static final int PLAY = 32;
            public static final int QUEEN = 33;
            public static final int SMILES = 34;
            public static final int STARS = 35;
            public static final int THUMB = 36;
            public static final int TODAY = 37;
            public static final int TREE = 38;
        }

        // PBR Pen
        public static class PBRPen {
            /**
             * PBR variants are contiguous from 0 to 22.
             */
            public static final int METAL = 0;
            public static final int LOLIPOP_1 = 1;
            public static final int LOLIPOP_2 = 2;
            public static final int LOLIPOP_3 = 3;
            public static final int BLACK_DOT = 4;
            public static final int PINK_METAL = 5;
            public static final int PURPLE_METAL = 6;
            public static final int WHITE_METAL = 7;
            public static final int GRADIENT = 8;
            public static final int DYNAMIC_GRADIENT = 9;
            public static final int FABRIC = 10;
            public static final int FABRIC_BLUE = 11;
            public static final int FABRIC_GREEN = 12;
            public static final int FABRIC_ORANGE = 13;
            public static final int FABRIC_OLIVE = 14;
            public static final int FABRIC_PURPLE = 15;
            public static final int FABRIC_YELLOW = 16;
            public static final int FABRIC_TEAL = 17;
            public static final int BRICK_WALL = 18;
            public static final int WOOD = 19;
            public static final int LIGHT_PINK_METAL = 20;
            public static final int LIGHT_PURPLE_METAL = 21;
            public static final int MOSAIC = 22;
        }

        // Particle Pen
        public static class ParticlePen {
            /**
             * Numbering is offset from the names: PARTICLE_n has the value n − 1, so PARTICLE_1 is
             * 0 and PARTICLE_8 is 7. The named variants continue from 8 to 11.
             */
            public static final int PARTICLE_1 = 0;
            public static final int PARTICLE_2 = 1;
            public static final int PARTICLE_3 = 2;
            public static final int PARTICLE_4 = 3;
            public static final int PARTICLE_5 = 4;
            public static final int PARTICLE_6 = 5;
            public static final int PARTICLE_7 = 6;
            public static final int PARTICLE_8 = 7;
            public static final int PARTICLE_NEON = 8;
            public static final int PARTICLE_5_LITE = 9;
            public static final int PARTICLE_SMOKE = 10;
            public static final int PARTICLE_SMOKE_GLOW = 11;
        }

        // Organic Pen
        public static class OrganicPen {
            /**
             * Organic variants are contiguous from 0 to 10.
             */
            public static final int FUR = 0;
            public static final int LEATHER = 1;
            public static final int CARVED_STONE = 2;
            public static final int CARVED_WOOD = 3;
            public static final int MARSHMALLOW = 4;
            public static final int SNACK = 5;
            public static final int MARSHMALLOW_LITE = 6;
            public static final int SNACK_LITE = 7;
            public static final int FUR_LITE = 8;
            public static final int FUR_GLOW = 9;
            public static final int ROPE = 10;
        }
    }

    public static class Node {
        // Type
        public static class Type {
            /**
             * Node type codes are distinct but neither contiguous nor declared in order. For
             * example, DOODLE (0xB) comes after ANCHOR (0xC), and 0x9 and 0xF are not used. Match
             * exact constants and never test a range.
             */
            public static final int BACKGROUND_SOURCE_IMAGE = 0x0;
            public static final int BACKGROUND_SOURCE_VIDEO = 0x1;
            public static final int BACKGROUND_SOURCE_CAMERA = 0x2;
            public static final int GLTF3D = 0x8;
            public static final int ANCHOR = 0xC;
            public static final int DOODLE = 0xB;
            public static final int RAW_MESH = 0xD;
            public static final int TEXT_3D = 0xA;
            public static final int TEXT_3D_GROUP = 0x10;
            public static final int GIF = 0xE;
            public static final int JPG = 0x11;
            public static final int PICKING = 0x13;
            public static final int DOODLE_FILL = 0x12;

            /**
             * Subtypes live in the same number space as the main types at 0x14 to 0x17. None of
             * them equals a main type code, so a single int field can hold either kind without a
             * clash.
             */
            public static final int GLTF3D_SUBTYPE_CANVAS = 0x14;
            public static final int GLTF3D_SUBTYPE_FRAME = 0x15;
            public static final int GLTF3D_SUBTYPE_SIMPLE = 0x16;
            public static final int GLTF3D_SUBTYPE_NONE = 0x17;
        }

        // State
        public static class State {
            /**
             * States are contiguous from 0 to 6. UPDATED (6) comes after DELETE (5) in value, so a
             * numeric order does not follow any lifecycle order.
             */
            public static final int GAME_NODE_STATE_UNINITIALIZED = 0x0;
            public static final int GAME_NODE_STATE_LOADED = 0x1;
            public static final int GAME_NODE_STATE_ANCHORED = 0x2;
            public static final int GAME_NODE_STATE_IDLE = 0x3;
            public static final int GAME_NODE_STATE_EXIT = 0x4;
            public static final int GAME_NODE_STATE_DELETE = 0x5;
            public static final int GAME_NODE_STATE_UPDATED = 0x6;
        }

        // Name
        public static class Name {
            /**
             * String node names, matched by text rather than by number.
             */
            public static final String GAME_NODE = "GAME_NODE";
            public static final String GAME_NODE_FACE = "GAME_NODE";
            public static final String GAME_NODE_DOODLE = "GAME_NODE_DOODLE";
            public static final String GAME_NODE_DOODLE_FILL = "GAME_NODE_DOODLE_FILL";
            public static final String GAME_NODE_FACE_DOODLE = "GAME_NODE_FACE_DOODLE";
            public static final String GAME_NODE_FACE_DOODLE_FILL = "GAME_NODE_FACE_DOODLE_FILL";
            public static final String GAME_NODE_FACE_TEXT = "GAME_NODE_FACE_TEXT";
            public static final String GAME_NODE_FACE_OBJ = "GAME_NODE_FACE_OBJ";
            public static final String GAME_NODE_TEXT = "GAME_NODE_TEXT";
            public static final String GAME_NODE_OBJ = "GAME_NODE_OBJ";
            public static final String GAME_NODE_GIF = "GAME_NODE_GIF";
            public static final String GAME_NODE_FACE_GIF = "GAME_NODE_FACE_GIF";
            public static final String GAME_NODE_JPG = "GAME_NODE_JPG";
            public static final String GAME_NODE_PICKING = "GAME_NODE_PICKING";
            public static final String GAME_NODE_FACE_JPG = "GAME_NODE_FACE_JPG";
            public static final String GAME_NODE_FACE_STAMP = "GAME_NODE_FACE_STAMP";
            public static final String GAME_NODE_STAMP = "GAME_NODE_STAMP";

            /**
             * Pet variants mirror the face and plain names for doodle, fill, object, gif, text and
             * stamp.
             */
            public static final String GAME_NODE_PET_DOODLE = "GAME_NODE_PET_DOODLE";
            public static final String GAME_NODE_PET_DOODLE_FILL = "GAME_NODE_PET_DOODLE_FILL";
            public static final String GAME_NODE_PET_OBJ = "GAME_NODE_PET_OBJ";
            public static final String GAME_NODE_PET_GIF = "GAME_NODE_PET_GIF";
            public static final String GAME_NODE_PET_TEXT = "GAME_NODE_PET_TEXT";
            public static final String GAME_NODE_PET_STAMP = "GAME_NODE_PET_STAMP";
            public static final String GAME_NODE_GROUP_DOODLE = "GAME_NODE_GROUP_DOODLE";
            /**
             * A separate name used where a node has no parent.
             */
            public static final String NO_PARENT = "NO_PARENT";
        }
    }

    public static class TouchEvent {
        /**
         * TOUCH_NONE is -1, and the real events run from 0 to 3.
         */
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_MOVE = 2;
        public static final int TOUCH_LONG_PRESS = 3;
        public static final int TOUCH_NONE = -1;
    }

    public static class AnchorType {
        /**
         * ANCHOR_NONE is 9, the highest value, not a negative sentinel, so a check such as type <
         * 0 will not detect it.
         */
        public static final int FACE_ANCHOR = 0;
        public static final int SPACE_ANCHOR = 1;
        public static final int HORIZONTAL_SURFACE_UP = 2;
        public static final int HORIZONTAL_SURFACE_DOWN = 3;
        public static final int VERTICAL_SURFACE = 4;
        public static final int NON_PLANAR_SURFACE = 5;
        public static final int VIRTUAL_ANCHOR = 6;
        public static final int PLANE_ANCHOR = 7;
        public static final int SURFACE_ANY = 8;
        public static final int ANCHOR_NONE = 9;
    }

    public static class CameraFacing {
        /**
         * Only two facings exist, 0 and 1.
         */
        public static final int BACK = 0;
        public static final int FRONT = 1;
    }

    public static class ImageFormat {
        /**
         * JPEG and HEIF are encoded formats while NV21 is a raw layout. Do not mix these codes
         * with PickingImageFormat, whose 0 and 1 mean other formats.
         */
        public static final int JPEG = 0;
        public static final int HEIF = 1;
        public static final int NV21 = 2;
    }

    public static class MessageType {
        /**
         * Message ids are distinct but have gaps, since 4, 10 to 15, 20, 26 to 31 and 42 to 47 are
         * missing. Receivers should switch on exact constants.
         */
        public static final int INFO = 1;
        public static final int STILL_IMAGE = 2;
        public static final int SNAP_IMAGE = 3;
        public static final int HOST_COMPLETED = 5;
        public static final int RESOLVE_COMPLETED = 6;
        public static final int START_STROKE = 7;
        public static final int OBJECT_SELECT = 8;
        public static final int PLANE_AVAILABLE = 9;
        public static final int UNDO_LIST = 16;
        public static final int REDO_LIST = 17;
        public static final int MAX_OBJECT = 18;
        public static final int OBJECT_EDIT = 19;
        public static final int AUTOFILL = 22;
        /**
         * TEXT_EDIT (21) is declared after AUTOFILL (22), so the declaration order here is not
         * sorted by value.
         */
        public static final int TEXT_EDIT = 21;
        public static final int SCALE = 23;
        public static final int TRANSLATE = 24;
        public static final int UNDO_FACE_OBJECT = 25;
        /**
         * Face undo and redo are 25 and 32, not adjacent values. Pet undo and redo that follow are
         * 33 and 34.
         */
        public static final int REDO_FACE_OBJECT = 32;
        public static final int UNDO_PET_OBJECT = 33;
        public static final int REDO_PET_OBJECT = 34;
        public static final int UNDO_STACK = 35;
        public static final int REDO_STACK = 36;
        public static final int INIT_STACK = 37;
        public static final int DESTROY_STACK = 38;
        /**
         * Picking results come as the pair 39 for error and 40 for success.
         */
        public static final int PICKING_ERROR = 39;
        public static final int PICKING_SUCCESS = 40;
        public static final int OBJECT_DESELECT = 41;
        /**
         * The ids continue from 48 to 55 after a gap at 42 to 47.
         */
        public static final int PREVIEW_UPDATED = 48;
        public static final int ANIMATION_COMPLETED = 49;
        public static final int SURFACE_TO_SPACE_ANCHOR_SWITCH = 50;
        public static final int SPACE_TO_SURFACE_ANCHOR_SWITCH = 51;
        public static final int MINMAX_SCALE_REACHED = 52;
        public static final int REMOVE_FACE_ACTION = 53;
        public static final int OBJECT_TAP = 54;
        public static final int ROTATE = 55;
    }

}
