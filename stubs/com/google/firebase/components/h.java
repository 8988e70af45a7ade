// Stand-in for Firebase's component runtime (its host is not here): makes a component's instance
// from the container that serves its dependencies.
package com.google.firebase.components;

public interface h {
  Object a(e container);
}
