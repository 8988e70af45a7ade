// Stand-in for Firebase's component runtime (its host is not here): a provider of one value.
package com.google.firebase.m;

public interface b_2<T> {
  T get();
}
