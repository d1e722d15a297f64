package app.callbacks;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Logs the error that ends a presenter's pen model subscription. kind names the subscription: 7
 * the toolbar's pen type, 8 to 11 the pen drawer's types, colours, stroke and stamps, 12 its pen.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    public final int kind;

    public ErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        String tag = kind == 7 ? "DrawingToolbarPresenter" : "PenDrawerPresenter";
        Log.e(tag, "pen stream " + kind + " failed", error);
    }
}
