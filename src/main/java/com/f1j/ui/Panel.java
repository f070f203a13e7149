package com.f1j.ui;

/**
 * The component a view paints in: a Component that also carries the document lock of its adapter.
 */
public interface Panel extends Component {
    /**
     * Pair each getLock with a releaseLock, also when the work in between throws.
     */
    public void getLock();

    public void releaseLock();

    public com.f1j.mvc.Adapter getAdapter();

    public com.f1j.mvc.Controller getController();

    public com.f1j.mvc.View getView();

    public boolean isDestroyed();
}
