/*
 * Wraps NativeInterface calls for AMR-NB encoder setup and encoding, sending text messages,
 * downloading files and uploading message files. It also builds client ids from a link id or a
 * timestamp. The send, download and upload methods each pass the native JSON string to bq.a and
 * return its result. Both upload overloads go through the private nine-argument a, which adds the
 * link id and shifts the upload mode before calling native code.
 */
package com.yuntongxun.ecsdk.core.b.a;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.bq;
import com.yuntongxun.ecsdk.core.log.c;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.platformtools.j;
import com.yuntongxun.ecsdk.platformtools.l;

/**
 * IM 常用接口：发送文本消息、上传及下载消息文件
 */
public class f {
	
	/**
	 * The tag is built by c.a(f.class) and is the first argument of every c call in this class.
	 */
	private final static String a_4 = c.a(f.class);
	
	/**
	 * 上传方式常量
	 */
	public static final class a {
		/**
		 * Upload modes count from 1. The private a subtracts 1, so b (2) reaches native code as 1.
		 */
		public static final int a = 1;
		public static final int b = 2;
		public static final int c = 3;
		public static final int d = 4;
		private final static int[] e = new int[] { a , b , c ,d };

		protected a() {
		}
	}

	public static int a(byte[] data , int datalen , byte[] outdata) {
		// Passes 0 as the last argument and returns the native count unchanged. A null outdata
		// appears as length 0 in the c.c message rather than throwing.
		int relen = NativeInterface.AmrNBEncode(data, datalen, outdata, 0);
		c.c(a_4, "[AmrNBEncode] inputlen: " + datalen + " , outLen:" + (outdata!=null?outdata.length:0) + " , relLen:" + relen );
		return relen;
	}
	
	/**
	 * 发送文本消息
	 * @param to 接收者
	 * @param message 发送内容
	 * @param extra 扩展字段
	 */	
	public static bq a(String to , String message , String extra) {
		// The type is the ordinal of ECMessage.Type.TXT, and the final argument is an empty
		// string.
		String retjson = NativeInterface.sendMessage(ECMessage.Type.TXT.ordinal(), to, message, extra , "");
		c.d( a_4,  new StringBuilder("[sendTextMessage] msgType: ")
														.append(ECMessage.Type.TXT.name())
														.append(", to:").append(to)
														.append(" ,message:").append(message)
														.append(" ,userdata:").append(extra).toString());
		
		return bq.a(retjson);
	}
	
	/**
	 * 下载媒体文件
	 * @param url 消息体文本内容的att
	 * @param savePathName 保存媒体文件路径
	 * @param decodeKey 
	 * @param msgType 消息类型
	 */	
	public static bq a(String url , String savePathName, String decodeKey , int msgType) {
		
		// The log below prints savePathName under the label pathName.
		String retjson = NativeInterface.downloadFile(url, savePathName, decodeKey, 0, msgType);
		
		c.d(a_4 , "[downFileRequest] " + retjson +" , pathName:" + savePathName);
		
		return bq.a(retjson);
	}
	
	/**
	 * 上传文件
	 * @param to 接收者
	 * @param filePath 上传文件路径
	 * @param extra 扩展字段
	 * @param msgType 上传文件的消息类型
	 */
	public static bq a (String to , String filePath , String fileName , String extra , int msgType) {
		
		// Unlike the six-argument overload, each string passes through j.g first and the mode is
		// fixed at a.b.
		String appkey = com.yuntongxun.ecsdk.core.g.f.h();
		String token = com.yuntongxun.ecsdk.core.g.f.i();
		String retjson = a(	j.g(""),
											j.g(to),
											j.g(appkey),
											j.g(token),
											j.g(filePath), 
											j.g(fileName), 
											j.g(extra),
											msgType,a.b);
		
		c.d(a_4, "[upLoadMsgFile] " + retjson + " , pathName:" + filePath );
		
		return bq.a(retjson);
	}
	/**
	 * 上传文件
	 * @param to 接收者
	 * @param filePath 上传文件路径
	 * @param extra 扩展字段
	 * @param msgType 上传文件的消息类型
	 * @param uploadMode 上传方式
	 */
	public static bq a (String to , String filePath , String fileName , String extra , int msgType,int uploadMode) {
		String appkey = com.yuntongxun.ecsdk.core.g.f.h();
		String token = com.yuntongxun.ecsdk.core.g.f.i();
		// Strings are passed unchanged, with an empty from and the caller's uploadMode.
		String retjson = a(	"",
				to,
				appkey,
				token,
				filePath, 
				fileName, 
				extra,
				msgType,uploadMode);
		c.d(a_4, "[upLoadMsgFile] " + retjson + " , pathName:" + filePath );
		return bq.a(retjson);
	}

    private static String a(String from, String to,
                                           String appkey, String token, String filePath,
                                           String fileName, String extra, int msgType,int uploadMode) {
        // The link id is fetched again on each upload and goes to native code as the last
        // argument.
        String linkId = com.yuntongxun.ecsdk.core.g.f.j();
        c.d(a_4, "link id %s", linkId);
        // 底层的上传方式从 0 开始
        return NativeInterface.uploadFile(from, to, appkey, token,
				filePath, fileName, extra, msgType, 
				0,uploadMode-1,linkId);
    }
    
	/**
	 * 对当前时间拼接后缀的字节取值
	 * 
	 * @param suffix 后缀字符串
	 * @return 拼接后的值
	 */
	public static String a(String suffix) {
		// getBytes uses the platform default charset. For example, millis 1234 with suffix "7"
		// gives l.a the bytes of "12347".
		return l.a((System.currentTimeMillis() + suffix).getBytes());
	}


	/**
	 * 拼接客户端唯一标识
	 * @param index
     * @return
     */
	public static String a(int index) {
		StringBuilder buf = new StringBuilder();
		final String linkId = com.yuntongxun.ecsdk.core.g.f.j();
		// When j.h(linkId) is false the id is linkId|index, so link id L with index 3 gives L|3.
		// Otherwise the timestamp form a("3") is used.
		if(!j.h(linkId)) {
			buf.append(linkId).append("|").append(index);
		}else {
			buf.append(a(String.valueOf(index)));
		}
		return buf.toString();
	}

	/**
	 * 初始化IM引擎
	 */
	public static void a() {
		// Create runs before init with argument 0. Both return codes are only passed to c.c and
		// are neither checked nor returned.
		int ret = NativeInterface.AmrNBCreateEnc();
		int retInit = NativeInterface.AmrNBEncoderInit(0);
		c.c(a_4, "[initIMNative] retCreate: " + ret + " , retInit:" + retInit);
	}
}
