// Stand-in for Firebase's component runtime (its host is not here): a provider that asks the one it
// wraps once, on first use, and keeps the value.
package com.google.firebase.components;

import com.google.firebase.m.b_2;

public class w<T> implements b_2<T> {
  private b_2<T> provider;
  private T value;

  public w(b_2<T> provider) {
    this.provider = provider;
  }

  @Override
  public synchronized T get() {
    if (provider != null) {
      value = provider.get();
      provider = null;
    }
    return value;
  }
}
