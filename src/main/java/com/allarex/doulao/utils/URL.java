/*
 * Holds server endpoint paths and builds request signatures. encryption sorts its arguments and
 * joins them with "&". It then AES-encrypts that text through AESUtil, strips newlines and passes
 * the result to JNICode's getCode.
 */
package com.allarex.doulao.utils;

import android.util.Log;

import com.pelridex.hotpot.code.JNICode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class URL {

	/** 搜索附近老友接口  **/
	public static final String nearbyLaoyou="/AuraMesh_New/AuraFinder/findPeoples_user";
	
    public static final String nearbyshop="/AuraMesh_New/AuraFinder/findPeoples_shop";
  
	/**
	 * 接口签名
	 * @param strings 输入的参数列
	 * @return
	 */
	public static String encryption(String ... strings){
    	String sign = "";
    	//参数排序
    	List<String> array = Arrays.asList(strings);
    	// Arrays.asList is backed by the varargs array, so sorting also reorders an array the
    	// caller passed in; for example "b=2","a=1" becomes "a=1&b=2".
    	Collections.sort(array);
    	//添加进解析到的参数 
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i < array.size(); i++) {
			buffer.append(array.get(i)).append("&");
		}
    	//去掉末尾的&
    	String UrlParam = buffer.toString().substring(0, buffer.toString().length()-1);
    	System.out.println(UrlParam);

    	//AES加密
    	try {
    		String newUrl = AESUtil.encrypt("YOUR_AES_KEY", UrlParam);
			newUrl = newUrl.replace("\n", "");
			Log.e("AES", newUrl);
    		Log.e("sign", JNICode.getJniCode().getCode(newUrl.trim()));
    		sign = JNICode.getJniCode().getCode(newUrl.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return sign;
    }
}
