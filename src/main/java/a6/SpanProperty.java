package a6;

/**
 * One span to apply: the range [start, end) and the span's value.
 */
public class SpanProperty {
    public int start;
    public int end;
    public int value;

    public SpanProperty() {
    }

    public SpanProperty(int value, int start, int end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }
}
