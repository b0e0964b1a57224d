package com.mivovex.SDK.AndroidBSP;

public final class R {
  private R() {
  }
}
