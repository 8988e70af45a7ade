/*
 * Decides which kind of heartbeat to report for a tag at the current moment, based on two checks
 * made through storageProvider. b() registers the component with b_2's factory, which calls create
 * to build an instance from the container's Context and set. The storage is reached through
 * storageProvider on every call to a.
 */
package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f {
  private static final ThreadFactory THREAD_FACTORY = c_2.a();

  private final Executor backgroundExecutor;
  private com.google.firebase.m.b_2<g> storageProvider;

  d_2(Context applicationContext, Set<e> heartBeatSources) {
    this(
        new w<>(com.google.firebase.l.a_2.a(applicationContext)),
        heartBeatSources,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            THREAD_FACTORY));
  }

  d_2(
      com.google.firebase.m.b_2<g> heartBeatStorageProvider,
      Set<e> heartBeatSources,
      Executor executor) {
    this.storageProvider = heartBeatStorageProvider;
    this.backgroundExecutor = executor;
  }

  public static com.google.firebase.components.d_2<f> b() {
    com.google.firebase.components.d_2.b_2<f> builder = com.google.firebase.components.d_2.a(f.class);
    builder.b(q.h(Context.class));
    builder.b(q.i(e.class));
    builder.e(b_2.b());
    return builder.c();
  }

  // Creates the instance for the component factory.
  static f create(com.google.firebase.components.e container) {
    return new d_2(container.a(Context.class), container.b(e.class));
  }

  static g storageOf(Context context) {
    return g.a(context);
  }

  static Thread newHeartBeatThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public f.a_2 a(String heartBeatTag) {
    // One timestamp feeds both checks so they judge the same moment.
    long currentTime = System.currentTimeMillis();
    boolean shouldSendSdkHeartBeat = storageProvider.get().d(heartBeatTag, currentTime);

    boolean shouldSendGlobalHeartBeat = storageProvider.get().c(currentTime);

    // Both checks true gives COMBINED, only the global check gives GLOBAL, only the tag check
    // gives SDK, and neither gives NONE.
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      return f.a_2.SDK;
    }
    return f.a_2.NONE;
  }
}
