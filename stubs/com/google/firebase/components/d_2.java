// Stand-in for Firebase's component runtime (its host is not here): a component, the type it is
// registered under, its dependencies and the factory that makes its instance.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

public final class d_2<T> {
  private final Class<T> anInterface;
  private final Set<q> dependencies;
  private final h factory;
  private final boolean setContribution;

  private d_2(Class<T> anInterface, Set<q> dependencies, h factory, boolean setContribution) {
    this.anInterface = anInterface;
    this.dependencies = dependencies;
    this.factory = factory;
    this.setContribution = setContribution;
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
    return factory;
  }

  public static final class b_2<T> {
    private final Class<T> anInterface;
    private final Set<q> dependencies = new HashSet<>();
    private final boolean setContribution;
    private h factory;

    private b_2(Class<T> anInterface, boolean setContribution) {
      this.anInterface = anInterface;
      this.setContribution = setContribution;
    }

    public b_2<T> b(q dependency) {
      dependencies.add(dependency);
      return this;
    }

    public b_2<T> e(h factory) {
      this.factory = factory;
      return this;
    }

    public d_2<T> c() {
      // No check that a factory was set; the runtime's build rejects a missing factory.
      return new d_2<>(anInterface, dependencies, factory, setContribution);
    }
  }
}
