/*
 * A shared singleton factory whose a method builds the component by handing the container to
 * c_2.create.
 */
package com.google.firebase.o;

final class b_2 implements com.google.firebase.components.h {
  private static final b_2 INSTANCE = new b_2();

  private b_2() {}

  public static com.google.firebase.components.h b() {
    return INSTANCE;
  }

  @Override
  public Object a(com.google.firebase.components.e container) {
    return c_2.create(container);
  }
}
