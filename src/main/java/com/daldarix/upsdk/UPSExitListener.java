/*
 * One-method contract; its boolean result is all it returns to the caller.
 */
package com.daldarix.upsdk;

/**
 * 主页按返回键时调用，返回true时关闭主页
 */
public interface UPSExitListener {
    boolean onProcessExit();
}
