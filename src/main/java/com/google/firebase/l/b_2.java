/*
 * A single shared factory object whose a method builds the component by passing the container to
 * d_2.create.
 */
package com.google.firebase.l;

import com.google.firebase.components.h;

final class b_2 implements h {
  private static final b_2 INSTANCE = new b_2();

  private b_2() {}

  public static h b() {
    return INSTANCE;
  }

  @Override
  public Object a(com.google.firebase.components.e container) {
    return d_2.create(container);
  }
}
