/*
 * Lets each MVP view build the presenter that will be bound to it.
 */
package mvp;

/**
 * A view of the MVP screens: it creates the presenter that is attached to it.
 */
public interface BaseView<P> {
    P createPresenter();
}
