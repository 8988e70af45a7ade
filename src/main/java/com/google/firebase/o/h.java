/*
 * Builds components of type f. a fills the component from a fixed name and version, while b leaves
 * the version to the extractor, which runs on the Context when the factory from g is called.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.q;

public class h {
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    return com.google.firebase.components.d_2.g(f.a(name, version), f.class);
  }

  public static com.google.firebase.components.d_2<?> b(
      String name, a_2<Context> extractor) {
    com.google.firebase.components.d_2.b_2<f> builder = com.google.firebase.components.d_2.h(f.class);
    builder.b(q.h(Context.class));
    builder.e(g.b(name, extractor));
    return builder.c();
  }

  // Creates the library version for the component factory.
  static f create(
      String name, a_2<Context> extractor, com.google.firebase.components.e container) {
    // The version string is whatever the extractor returns for this Context.
    return f.a(name, extractor.a(container.a(Context.class)));
  }

  public interface a_2<T> {
    String a(T rawObject);
  }
}
