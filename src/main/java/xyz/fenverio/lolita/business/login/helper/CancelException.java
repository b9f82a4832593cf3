package xyz.fenverio.lolita.business.login.helper;

/**
 * 用户取消了登录或登出
 */
public class CancelException extends RuntimeException {
}
