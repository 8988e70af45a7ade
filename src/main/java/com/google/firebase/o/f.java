package com.google.firebase.o;

/** A library's name and version, as the user agent shows them. */
public final class f {
  private final String libraryName;
  private final String version;

  private f(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  /**
   * Nothing is checked. The user agent shows b() and c() as "name/version", e.g. "x/1".
   */
  public static f a(String libraryName, String version) {
    return new f(libraryName, version);
  }

  public String b() {
    return libraryName;
  }

  public String c() {
    return version;
  }
}
