package xyz.fenverio.flutter.debug;

/**
 * 生成 Flutter debug包 的 R.java 文件
 */
public final class R {

  private R() {
  }
}
