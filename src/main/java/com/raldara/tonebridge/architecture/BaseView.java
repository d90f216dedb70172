package com.raldara.tonebridge.architecture;

/**
 * A view that is driven by a presenter of type P.
 */
public interface BaseView<P> {

  void attachPresenter(P presenter);
}
