// Stand-in for Firebase's component runtime (its host is not here): a dependency of a component on
// one instance of a type, or on the set of all registered for it.
package com.google.firebase.components;

public final class q {
  private final Class<?> a;
  private final boolean b;

  private q(Class<?> anInterface, boolean set) {
    this.a = anInterface;
    this.b = set;
  }

  public static q h(Class<?> anInterface) {
    return new q(anInterface, false);
  }

  public static q i(Class<?> anInterface) {
    return new q(anInterface, true);
  }
}
