package app.contract;

/**
 * A view driven by a presenter. The presenter hands itself over when it is created.
 *
 * @param <P> the presenter type the view keeps
 */
public interface ViewContract<P> {
    void setPresenter(P presenter);
}
