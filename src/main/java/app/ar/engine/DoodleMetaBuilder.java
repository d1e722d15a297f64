package app.ar.engine;

import android.graphics.Color;

import com.samsung.android.arscene.metadata.MetaDataDoodle;


// Formats the values of the PEN_TYPE / PEN_COLOR / PEN_SIZE in the MetaData field.
public final class DoodleMetaBuilder {

    public static final ToolCatalog toolCatalog = new ToolCatalog();
    public static final ColorCatalog colorCatalog = new ColorCatalog();
    public static final SizeCatalog sizeCatalog = new SizeCatalog();

    /**
     * A single map built once and shared by every builder instance.
     */
    public static final PenTypeMap penTypeMap = new PenTypeMap();

    public int brushType;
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
