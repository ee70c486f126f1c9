package jp.telroto.shared;

public final class R {
  private R() {}
}
