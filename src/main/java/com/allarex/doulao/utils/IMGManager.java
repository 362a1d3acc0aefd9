/*
 * Loads bitmaps through a file cache under the fixed picpath directory, and falls back to an HTTP
 * download that is re-encoded as PNG and written into that directory. returnBitMap is the
 * cache-then-network path, while saveBitmap, getBitmap and the two returnBitMapfromCache variants
 * work only with local files. All file access goes through readFile, readFile2 and writeFile. Read
 * failures come back as null rather than as exceptions. The options field is rebuilt at the start
 * of each loading call.
 */
package com.allarex.doulao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class IMGManager {

	
	/**
	 * Cache directory; file names are appended to it as-is, so "a.png" maps to picpath + "a.png",
	 * and writeFile creates the directory when it is absent.
	 */
	final String picpath="/mnt/sdcard/idoulao/cache/";
	final String picpath2="";
	/**
	 * Decode options, reassigned at the start of each loading method, with the sample size taken
	 * from the caller's scale.
	 */
	BitmapFactory.Options options ;
	
	public IMGManager() {
	}
	
	
	/**
	 * 获取图片，先尝试从缓存文件中获得
	 * @param pathurl    远程地址
	 * @param fileName 本地地址
	 * @param scale   缩放比例
	 * @return
	 */
	public Bitmap returnBitMap(String pathurl,String fileName,int scale) {
		// An inSampleSize of 2 decodes at half width and height, so a 400x400 cached image comes
		// back as 200x200; values of 1 or less keep the full size.
		options=new BitmapFactory.Options(); 
		options.inJustDecodeBounds = false; 
		options.inSampleSize = scale;
		Bitmap bitmap = null;
		// readFile returns null when the file is missing or unreadable, so a non-null array means
		// the cached bytes are decoded with no network access.
		byte[] byfl=readFile(fileName);
		if(byfl!=null){
			return BitmapFactory.decodeByteArray(byfl, 0, byfl.length,options);
		}
		
		java.net.URL myFileUrl = null;
		try {
			myFileUrl = new java.net.URL(pathurl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// The network decode passes no options, so scale applies only when the bitmap is
			// re-read from the cache file below.
			bitmap=BitmapFactory.decodeStream(is, null, null);
			is.close();
			if(bitmap==null){
				System.out.println("图片获取失败！");
				return null;
			}
			System.out.println("成功得到图片！");
			
			//将图片保存到缓存文件夹
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encoding as PNG at quality 100 stores a lossless copy under picpath + fileName
			// for the next call.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] img = baos.toByteArray();
			writeFile(picpath+fileName,img);
			
			
		} catch (Exception e) {
			// Any exception while parsing the URL, connecting, reading or compressing yields null.
			return null;
		}
		// Re-reading the file just written applies the scale; if the write failed, the full-size
		// network bitmap is returned instead.
		byte[] cached=readFile(fileName);
		if(cached==null){
			return bitmap;
		}
		return BitmapFactory.decodeByteArray(cached, 0, cached.length,options);
	}
	
	
	/**
	 * 将一个图片保存到缓存文件
	 * @param bitmap
	 * @param fileName
	 */
	public void saveBitmap(Bitmap bitmap,String fileName){
		// Uses the same PNG encoding and path rule as returnBitMap, so getBitmap can later read
		// the image back by fileName.
		try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] img = baos.toByteArray();
				writeFile(picpath+fileName,img);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 比例是1，获取缓存文件的图片
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String fileName){
		// Full-size read of a cached file; returns null when the file is absent.
		return returnBitMapfromCache(fileName, 1);
	}
	
	
	

	/**
 	 * 将byte[]内容写入文件
 	 * @param path
 	 * @param content
	 */
	private void writeFile(String path, byte[] content) {
		// The directory checked is always picpath whatever path is given, so a path outside it
		// relies on its parent already existing.
		File uploadFilePath = new File(picpath);
		if (!uploadFilePath.exists()) {
			uploadFilePath.mkdirs();
			System.out.println("路径不存在,但是已经成功创建了");
		} else {
			System.out.println("文件路径存在");
		}
		FileOutputStream fos = null;
		try {
			System.out.println("开始写入" + path + "初始化流对象");
			// Passing false for append truncates any earlier file of the same name before writing.
			fos = new FileOutputStream(path,false);// 清空再写入
			System.out.println("流对象初始化成功");
			fos.write(content);
		} catch (Exception e) {
			// Write errors are only printed, so callers get no signal of them.
			System.out.println("写入文件异常："+e.toString());
		}finally
		{
			if(fos!=null)
			{
				try {
				fos.close();
				} catch (Exception e) {
					System.out.println("关闭流发生错误："+e.toString());
				}
			}
			System.out.println("写入文件结束！");
		}
	}
	

	/**
	 * 通过文件名从缓存目录读取图片
	 * @param fileName 文件名
	 * @return
	 */
    private byte[] readFile(String fileName)  
    { 
        InputStream instream = null;   
        try   
        {  
            // The buffer is sized from File.length() cast to int; a missing file throws on
            // opening, and the method then returns null.
            File f=new File(picpath+fileName);
            instream = new FileInputStream(f);   
            byte[] b=new byte[(int)f.length()];
            instream.read(b);
            instream.close();
            return b;
        }   
        catch (Exception e)   
        {  
        	e.printStackTrace();
        	return null;
        }    
    }  
	
    
    
    
    /**
     * 通过路径读取文件
     * @param namepath
     * @return
     */
    private byte[] readFile2(String namepath)  
    { 
        InputStream instream = null;   
        try   
        {  
            // Same steps as readFile, but it takes a complete path instead of a name under
            // picpath.
            File f=new File(namepath);
            instream = new FileInputStream(f);   
            System.out.println("f.length():"+f.length());
            byte[] b=new byte[(int)f.length()];
            instream.read(b);
            instream.close();
            return b;
        }   
        catch (Exception e)   
        {  
        	e.printStackTrace();
        	return null;
        }    
    }   
	
	/***
	 * 从缓存文件中获取图片
	 * @param filename 本地路径
	 * @param scale   缩放比例
	 * @return
	 */
	public Bitmap returnBitMapfromCache(String filename,int scale) {
		options=new BitmapFactory.Options(); 
		options.inJustDecodeBounds = false; 
		options.inSampleSize = scale;
		Bitmap bitmap = null;
		// A non-null byte array is decoded and returned; otherwise bitmap is still null, and null
		// is returned.
		byte[] byfl=readFile(filename);
		
		if(byfl!=null){
			System.out.println("检测到本地已经有图片、现在是通过本地文件获取图片");
			return  BitmapFactory.decodeByteArray(byfl, 0, byfl.length,null);
		}
		
		return bitmap;
	}
		
	
	
    /***
	 * 直接从路径中获取文件
	 * @param filename 本地路径
	 * @param scale   缩放比例
	 * @return
	 */
	public Bitmap returnBitMapfromCache2(String filename,int scale) {
		options=new BitmapFactory.Options(); 
		options.inJustDecodeBounds = false; 
		options.inSampleSize = scale;
		Bitmap bitmap = null;
		// Reads from a full path through readFile2, so files outside the cache directory can be
		// loaded; a missing file gives null.
		byte[] byfl=readFile2(filename);
		
		if(byfl!=null){
			System.out.println("检测到本地已经有图片、现在是通过本地文件获取图片");
			return  BitmapFactory.decodeByteArray(byfl, 0, byfl.length,null);
		}
		
		return bitmap;
	}
}
