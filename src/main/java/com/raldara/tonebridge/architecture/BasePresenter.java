package com.raldara.tonebridge.architecture;

/**
 * Base of the presenters: holds the view it is attached to (null until attachView).
 */
public abstract class BasePresenter<V> {

  private V view;

  public void attachView(V view) {
    this.view = view;
  }

  public V getView() {
    return view;
  }

  public void onResume() {
  }

  public void onPause() {
  }
}
