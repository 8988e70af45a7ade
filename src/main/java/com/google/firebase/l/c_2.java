package com.google.firebase.l;

import java.util.concurrent.ThreadFactory;

/**
 * Stateless thread factory kept as one shared instance; each thread is made by d_2.
 */
final class c_2 implements ThreadFactory {
  /**
   * One shared instance is enough, since the factory keeps no state of its own.
   */
  private static final c_2 INSTANCE = new c_2();

  private c_2() {}

  public static ThreadFactory a() {
    return INSTANCE;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return d_2.newHeartBeatThread(runnable);
  }
}
