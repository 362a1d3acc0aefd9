/*
 * Base class for server requests sent through the app's shared Volley queue. Subclasses provide
 * parameters through setParams and must implement onResponse and onErrorResponse themselves.
 * execute signs the parameters, then puts them in the query string for GET or in the form body for
 * any other method.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allarex.doulao.DoulaoApplication;
import com.pelridex.hotpot.code.JNICode;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络请求(群聊、群功能、用户等接口)，与NetLink使用同一个服务器地址和签名方式
 * 参数在execute时由setParams取得：GET放在地址里，POST放在表单里，都加上签名code和newhash
 */
public abstract class VolleyRequest implements Response.Listener, Response.ErrorListener {

	private Context context;
	private int requestMethod = Request.Method.GET;
	private String turl = "";
	private RequestQueue mQueue;

	/**
	 * @param context 上下文
	 * @param RequestMethod 请求方法
	 * @param path 接口路径
	 */
	public VolleyRequest(Context context, int RequestMethod, String path) {
		this.context = context;
		// The application context must be a DoulaoApplication, or this cast throws
		// ClassCastException.
		mQueue = ((DoulaoApplication) context.getApplicationContext()).getRequestQueue();
		requestMethod = RequestMethod;
		turl = NetLink.SERVER_ADDS + path;
	}

	/**
	 * 请求参数，可以返回null
	 */
	public abstract Map<String, String> setParams();

	/**
	 * 参数加上签名：code为各参数值加逗号，newhash为各参数值连接后的摘要
	 */
	private Map<String, String> signedParams() {
		// setParams is called again on every execute, so each request is signed with fresh values.
		Map<String, String> params = setParams();
		if (params == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		String code = "";
		String hash = "";
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Keys and values are trimmed before they are sent and signed. A null key or value
			// throws NullPointerException here.
			String key = entry.getKey().toString().trim();
			String val = entry.getValue().toString().trim();
			map.put(key, val);
			// The values are joined in the iteration order of the map from setParams, not in the
			// order they were added. Values "a" and "b" give code "a,b," and hash input "ab".
			code += val + ",";
			hash += val;
		}
		map.put("code", code);
		// newhash is the result of JNICode.getNewCode on the concatenated values.
		map.put("newhash", JNICode.getJniCode().getNewCode(hash));
		return map;
	}

	/***
	 * 启动请求
	 */
	public void execute() {
		final Map<String, String> params = signedParams();
		String url = turl;
		if (params != null && requestMethod == Request.Method.GET) {
			String query = "";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The first pair starts with "?" and the rest with "&", so a base address that
				// already has a query would get a second "?".
				query += (query.length() == 0 ? "?" : "&") + entry.getKey() + "=" + encode(entry.getValue());
			}
			url += query;
		}
		System.out.println("VolleyRequest:" + url);
		StringRequest stringRequest = new StringRequest(requestMethod, url, this, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A GET sends an empty body, because its parameters are already in the URL.
				if (params == null || requestMethod == Request.Method.GET) {
					return new HashMap<String, String>();
				}
				return params;
			}
		};
		// Each request waits 30 seconds and is retried once, with a backoff multiplier of 1.0.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	static String encode(String value) {
		try {
			// URLEncoder turns spaces into "+", so they are changed to "%20": "a b" becomes
			// "a%20b".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			// If encoding fails, the raw value is used as it is.
			return value;
		}
	}

	/**
	 * 请求失败时的提示
	 */
	public void errorMessage(Context context, VolleyError error) {
		// Nothing in this class calls errorMessage. A subclass calls it from its own error
		// handler.
		Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
	}
}
