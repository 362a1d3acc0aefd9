/*
 * Stand-in for the Yuntongxun IM SDK's ECMessageBody: the base of the text, image, file and voice
 * bodies an ECMessage carries.
 */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
