/*
 * Contract for native code that takes a string and returns one.
 */
package com.quarobex.config;

//本地调用H5方法公共接口
public interface FormH5Inter {
    String jsMethod(String jumpObject);
}
