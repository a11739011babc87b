/*
 * Holds URI scheme names as string constants, one for each kind of source: local file, FTP, HTTP,
 * RTSP and SMB.
 */
package com.mivovel.data;

@SuppressWarnings("unused")
public final class Scheme {
	/**
	 * 本地文件
	 */
	public static final String FILE = "file";
	/**
	 * 文件共享
	 */
	public static final String FTP = "ftp";
	/**
	 * 超文本
	 */
	public static final String HTTP = "http";
	/**
	 * web 流
	 */
	public static final String RTSP = "rtsp";
	/**
	 * web 文件共享
	 */
	public static final String SMB = "smb";
}
