/*
 * Single-method callback that a saver calls once its work has ended.
 */
package com.allarex.doulao.Listener;

/**
 * 保存(下载)完成监听
 */
public interface SaveListenter {

    void saveEnd();
}
