package app.preference;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

/**
 * One stored pen setting. Subclasses read and write the stored value (load, save); setValue saves
 * a value and hands it to the subscribers of getValues().
 */
public abstract class PreferenceHandler {
    private BehaviorProcessor<Object> values;

    public abstract Object load();

    public abstract void save(Object value);

    public final void setValue(Object value) {
        save(value);
        processor().onNext(value);
    }

    /**
     * The stored value first, then every value set.
     */
    public final Flowable<Object> getValues() {
        return processor();
    }

    // Created on first use: load() reads subclass fields, which are still unset while this
    // constructor runs.
    private synchronized BehaviorProcessor<Object> processor() {
        if (values == null) {
            values = BehaviorProcessor.createDefault(load());
        }
        return values;
    }
}
