/* Stand-in for the Yuntongxun IM SDK's ECMessageNotify: a message notice (none is sent here). */
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
