package a6;

/**
 * A text span that carries one int value (a size or a color), so spans of one kind can be merged
 * or split by value.
 */
public interface ValueSpan {
    int getValue();
}
