package com.brivavik;

public final class R {
  private R() {}
}
