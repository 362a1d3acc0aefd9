/*
 * Stand-in for the Yuntongxun IM SDK's ECError: the result code the IM calls hand their listeners
 * (200 when the relay of the backend replacement took the request).
 */
package com.yuntongxun.ecsdk;

public class ECError {
    public int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
