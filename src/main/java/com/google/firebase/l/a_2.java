package com.google.firebase.l;

import android.content.Context;

/**
 * Provides the heartbeat storage of a Context; each get() hands on to d_2.
 */
final class a_2 implements com.google.firebase.m.b_2<g> {
  private final Context context;

  private a_2(Context context) {
    this.context = context;
  }

  /**
   * Only keeps the Context; nothing is looked up until get() is called.
   */
  public static com.google.firebase.m.b_2<g> a(Context context) {
    return new a_2(context);
  }

  @Override
  public g get() {
    // Asked again on every call, since nothing is cached here.
    return d_2.storageOf(context);
  }
}
