package com.google.firebase.o;

/** A library's name and version, as the user agent shows them. */
public final class f {
  private final String a;
  private final String b;

  private f(String libraryName, String version) {
    this.a = libraryName;
    this.b = version;
  }

  public static f a(String libraryName, String version) {
    return new f(libraryName, version);
  }

  public String b() {
    return a;
  }

  public String c() {
    return b;
  }
}
