// Stand-in for Firebase's component runtime (its host is not here): a component, the type it is
// registered under, its dependencies and the factory that makes its instance.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

public final class d_2<T> {
  private final Class<T> a;
  private final Set<q> b;
  private final h c;
  private final boolean d;

  private d_2(Class<T> anInterface, Set<q> dependencies, h factory, boolean setContribution) {
    this.a = anInterface;
    this.b = dependencies;
    this.c = factory;
    this.d = setContribution;
  }

  public static <T> b_2<T> a(Class<T> anInterface) {
    return new b_2<>(anInterface, false);
  }

  /** A contribution to the set of all instances registered for the type. */
  public static <T> b_2<T> h(Class<T> anInterface) {
    return new b_2<>(anInterface, true);
  }

  public static <T> d_2<T> g(T value, Class<T> anInterface) {
    return h(anInterface).e(container -> value).c();
  }

  /** The factory, which the host calls with its container. */
  public h f() {
    return c;
  }

  public static final class b_2<T> {
    private final Class<T> a;
    private final Set<q> b = new HashSet<>();
    private final boolean c;
    private h d;

    private b_2(Class<T> anInterface, boolean setContribution) {
      this.a = anInterface;
      this.c = setContribution;
    }

    public b_2<T> b(q dependency) {
      b.add(dependency);
      return this;
    }

    public b_2<T> e(h factory) {
      this.d = factory;
      return this;
    }

    public d_2<T> c() {
      return new d_2<>(a, b, d, c);
    }
  }
}
