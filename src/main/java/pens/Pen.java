package pens;

/**
 * The pen the drawing engine draws with: its type (the pen type id), its texture (the color value,
 * or for a pattern pen the pattern code) and its stroke size.
 */
public abstract class Pen {
    public final int type;
    public final int texture;
    public final int stroke;

    protected Pen(int type, int texture, int stroke) {
        this.type = type;
        this.texture = texture;
        this.stroke = stroke;
    }

    public final int getType() {
        return this.type;
    }

    public final int getTexture() {
        return this.texture;
    }

    public final int getStroke() {
        return this.stroke;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(type=" + this.type + ", texture=" + Integer.toHexString(this.texture) + ", stroke=" + this.stroke + ")";
    }
}
