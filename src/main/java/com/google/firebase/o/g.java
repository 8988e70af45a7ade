/*
 * A factory that carries a library name and an extractor; when the container calls a, it passes
 * both, with the container, to h.create, which applies the extractor to the container's Context.
 */
package com.google.firebase.o;

import android.content.Context;

final class g implements com.google.firebase.components.h {
  private final String libraryName;
  private final h.a_2<Context> extractor;

  private g(String libraryName, h.a_2<Context> extractor) {
    this.libraryName = libraryName;
    this.extractor = extractor;
  }

  public static com.google.firebase.components.h b(
      String libraryName, h.a_2<Context> extractor) {
    return new g(libraryName, extractor);
  }

  @Override
  public Object a(com.google.firebase.components.e container) {
    return h.create(libraryName, extractor, container);
  }
}
