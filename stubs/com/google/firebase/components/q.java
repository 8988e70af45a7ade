// Stand-in for Firebase's component runtime (its host is not here): a dependency of a component on
// one instance of a type, or on the set of all registered for it.
package com.google.firebase.components;

public final class q {
  private final Class<?> anInterface;
  private final boolean set;

  private q(Class<?> anInterface, boolean set) {
    this.anInterface = anInterface;
    this.set = set;
  }

  public static q h(Class<?> anInterface) {
    return new q(anInterface, false);
  }

  public static q i(Class<?> anInterface) {
    return new q(anInterface, true);
  }
}
