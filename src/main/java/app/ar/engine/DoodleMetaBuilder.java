package app.ar.engine;

import android.graphics.Color;
import android.util.SparseArray;

import com.samsung.android.arscene.metadata.MetaDataDoodle;


// Formats the values of the PEN_TYPE / PEN_COLOR / PEN_SIZE in the MetaData field.
public final class DoodleMetaBuilder {

    /**
     * Pen type to brush type.
     */
    public static final ShotModeMap brushTypes = new ShotModeMap();
    /**
     * Pattern pen texture to brush type, texture id and colour.
     */
    public static final StickerIconMap patternTextures = new StickerIconMap();
    /**
     * Pattern pen texture to its pattern info; the code holds no such data, so a lookup finds none.
     */
    public static final SparseArray<Object> patternInfos = new SparseArray<>();
    /**
     * Texture of brush type 6 to its texture id.
     */
    public static final ModeCodeMap brushTextures = new ModeCodeMap();

    /**
     * A single map built once and shared by every builder instance.
     */
    public static final PenTypeMap penTypeMap = new PenTypeMap();

    public int brushType;
    /**
     * The pattern pen's texture key (patternTextures and penTypeMap); 0 for the other pens.
     */
    public int patternKey;
    public int textureId;
    public Object patternInfo;

    /**
     * Defaults to white until set; strokeSize stays 0 unless assigned.
     */
    public int color = Color.WHITE;
    public int strokeSize;

    /**
     * Anchor type is always 0 here. Pen type, color and size are taken from the current field
     * values at call time.
     */
    public final MetaDataDoodle buildMetaData(String faceId, String faceData) {
        return new MetaDataDoodle.Builder()
                .setAnchorType(0)
                .setAnchorFaceInfo(faceId, faceData)
                .setPenType(this.brushType, this.textureId)
                .setPenColor(this.color)
                .setPenSize(this.strokeSize)
                .build();
    }
}
