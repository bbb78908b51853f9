package org.soltetia.nativeusage;

public final class R {
  private R() {}
}
