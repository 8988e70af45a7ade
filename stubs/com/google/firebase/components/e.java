// Stand-in for Firebase's component runtime (its host is not here): the container that serves a
// component's dependencies, one instance of a type or the set of all registered for it.
package com.google.firebase.components;

import java.util.Set;

public interface e {
  <T> T a(Class<T> anInterface);

  <T> Set<T> b(Class<T> anInterface);
}
