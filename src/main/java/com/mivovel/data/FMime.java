/*
 * Loads a table of content groups, each with its file extensions, MIME strings and header byte
 * ranges, from a JSON asset on a background thread, then answers lookups by group name. The
 * singleton from get() starts the load. Until the load completes, or if it fails, indexMap stays
 * null: each lookup by group returns an empty result and getTypes() returns null. Lookups go
 * through indexMap, which maps a group name to its position in the parallel contents, mimes and
 * exts lists. getType supplies the start and end offsets that getFileHeader uses to sum a file's
 * header bytes. release() clears the tables so that the next get() builds a fresh instance and
 * loads again.
 */
package com.mivovel.data;

import android.os.Build;

import com.mivovel.FUtil;
import com.mivovel.entity.Bean;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分析文件资源的mime type信息
 */
@SuppressWarnings("unused")
public final class FMime extends Bean {
	public static final String CONTENT_TEXT = "text/";
	public static final String CONTENT_VIDEO = "video/";
	public static final String CONTENT_AUDIO = "audio/";
	public static final String CONTENT_APPLICATION = "application/";
	public static final String CONTENT_IMAGE = "image/";
	public static final String TYPE_IMAGE = "image/*";
	public static final String TYPE_AUDIO = "audio/*";
	public static final String TYPE_VIDEO = "video/*";
	public static final String TYPE_TEXT = "text/*";
	public static final String TYPE_TEXT_PLAIN = "text/plain";
	public static final String TYPE_APPLICATION = "application/application/";
	
	private static FMime mMimeType;
	
	/**
	 * Every lookup tests this first, because it stays null until the load has published all
	 * tables.
	 */
	private volatile HashMap<String,Integer> indexMap;
	
	/**
	 * contents, mimes and exts share one index per JSON group: entry i of each list comes from
	 * array element i.
	 */
	private ArrayList<Content> contents;
	private ArrayList<String[]> mimes;
	private ArrayList<String[]> exts;
	/**
	 * Every supported Type across all groups, in file order.
	 */
	private volatile ArrayList<Type> allTypes;
	
	private FMime() {
		// 后台从assets加载mime类型表
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader br = null;
				try {
					// Delays the load by one second, so lookups made in that window find no
					// tables.
					Thread.sleep(1000);
					br = new BufferedReader(new InputStreamReader(new BufferedInputStream(
							FUtil.get().app().getResources().getAssets().open(FPath.ASSETS_FILE_JSON_MIME_TYPE))));
					String line;
					StringBuilder builder = new StringBuilder();
					while ((line = br.readLine())!= null) {
				       builder.append(line);
				    }
					// Whole file is parsed as one JSON array; any malformed entry throws into the
					// catch below and leaves the tables unset.
					JSONArray jsonArray = new JSONArray(builder.toString());
					// The tables are built in locals and copied to the fields only after the whole
					// array parses, so readers never see a half-filled table.
					final ArrayList<Type> allTypes = new ArrayList<>();
					final HashMap<String,Integer> indexMap = new HashMap<>();
					final ArrayList<String[]> mimes = new ArrayList<>();
					final ArrayList<String[]> exts = new ArrayList<>();
					final ArrayList<Content> contents = new ArrayList<>();
					JSONObject jsonObject;
					Type type;
					Content content;
					ArrayList<String> mimeList;
					ArrayList<String> extList;
					for (int i=0; i<jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						content = new Content();
						content.content = jsonObject.getString("content");
						JSONArray array = jsonObject.getJSONArray("types");
						JSONObject object,infoJson;
						content.types = new ArrayList<>();
						mimeList = new ArrayList<>();
						extList = new ArrayList<>();
						for (int j=0; j<array.length(); j++) {
							object = array.getJSONObject(j);
							type = new Type();
							type.ext = object.getString("ext");
							type.type = object.getString("type");
							infoJson = object.getJSONObject("info");
							int sdk = infoJson.getInt("sdk");
							// A type whose sdk is above the device's API level is left out of
							// every table, so a group can end up with empty arrays.
							if (isVersionSupport(sdk)) {
								type.header = infoJson.getInt("header");
								type.start = infoJson.getInt("start");
								type.end = infoJson.getInt("end");
								// The MIME string is the group name followed by the type; for
								// example, group "video/" and type "mp4" give "video/mp4".
								mimeList.add(content.content + type.type);
								extList.add(type.ext);
								content.types.add(type);
								allTypes.add(type);
							}
						}
						String[] arrayMime = new String[mimeList.size()];
						for (int k=0; k<arrayMime.length; k++)
							arrayMime[k] = mimeList.get(k);
						mimes.add(arrayMime);
						String[] arrayExt = new String[extList.size()];
						for (int k=0; k<arrayExt.length; k++)
							arrayExt[k] = extList.get(k);
						exts.add(arrayExt);
						// If a group name repeats, the later index replaces the earlier one, so
						// only the last such group can be reached by name.
						indexMap.put(content.content, i);
						contents.add(content);
					}
					FMime.this.contents = contents;
					FMime.this.mimes = mimes;
					FMime.this.exts = exts;
					FMime.this.allTypes = allTypes;
					// indexMap is assigned last, so this volatile write makes the four tables
					// above visible to any thread that then reads indexMap as non-null.
					FMime.this.indexMap = indexMap;
				} catch (Exception e) {
					// On any failure the fields stay null, and this instance serves empty lookups
					// until release() and a new get().
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Clears tables if the background load has built them, and drops the instance.
	 */
	public static synchronized void release() {
		if (mMimeType != null) {
			if (mMimeType.indexMap != null) {
				mMimeType.indexMap.clear();
				mMimeType.contents.clear();
				mMimeType.mimes.clear();
				mMimeType.exts.clear();
				mMimeType.allTypes.clear();
			}
			mMimeType = null;
		}
	}
	
	/**
	 * 获取MimeType实例
	 */
	public static FMime get() {
		// The unsynchronized test skips the lock once the instance exists, and the second test
		// inside the lock stops two threads from both creating an instance and starting two loads.
		if (mMimeType == null) {
			synchronized (FMime.class) {
				if (mMimeType == null) {
					mMimeType = new FMime();
				}
			}
		}
		return mMimeType;
	}
	
	/**
	 * 获取支持的所有类型 
	 */
	public ArrayList<Type> getTypes() {
		// Null until the background load publishes its tables.
		return allTypes;
	}
	
	/**
	 * 根据mime类型获取支持的类型
	 */
	public ArrayList<Type> getTypes(String content) {
		// A group name not in indexMap gives an empty list.
		if (content == null || indexMap == null) return new ArrayList<>();
		Integer index = indexMap.get(content);
		if (index == null) return new ArrayList<>();
		// The list returned is the group's own list held in the table, so any change a caller
		// makes to it changes the table.
		return this.contents.get(index).getTypes();
	}
	
	/**
	 * 根据mime类型获取返回的mime type列表
	 */
	public String[] getMimes(String content) {
		if (content == null || indexMap == null) return new String[0];
		Integer index = indexMap.get(content);
		if (index == null) return new String[0];
		return this.mimes.get(index);
	}
	
	/**
	 * 根据mime类型获取返回的ext type列表
	 */
	public String[] getExts(String content) {
		// Before the load finishes, or for a group not loaded, an empty array is returned.
		if (indexMap == null) return new String[0];
		Integer index = indexMap.get(content);
		if (index == null) return new String[0];
		return this.exts.get(index);
	}
	
	/**
	 * 检查mime列表中是否包含
	 */
	public boolean isDeviceSupportExt(String ext, String content) {
		// ext must be non-null because equals is called on it; an unknown group gives an empty
		// array and therefore false.
		String[] variable = getExts(content);
		boolean has = false;
		for (int i=0; i<variable.length; i++){
			if (ext.equals(variable[i])) {
				has = true;
				break;
			}
		}
		return has;
	}
	
	/**
	 * 获取支持的文件类型信息
	 */
	public Type getType(String ext, String content) {
		// The first Type in the group whose ext matches wins; the result is null when nothing
		// matches or the tables are not loaded.
		ArrayList<Type> types = getTypes(content);
		Type type = null;
		for (int i=0; i<types.size(); i++) {
			if (ext.equals(types.get(i).ext)) {
				type = types.get(i);
				break;
			}
		}
		return type;
	}
	
	/**
	 * 获取文件的header长度
	 */
	public int getHeader(String ext, String content) {
		Type type = getType(ext, content);
		// Gives 0 when getType finds no match.
		return (type == null ? 0 : type.header);
	}
	
	/**
	 * 获取文件header
	 */
	public int getFileHeader(File file, Type type) throws IOException {
		// type must be non-null; its start and end offsets select the bytes to sum.
		return getFileHeader(file, type.start, type.end);
	}
	
	/**
	 * 获取文件header
	 */
	public int getFileHeader(File file, int start, int end) throws IOException {
		// The file must be longer than end bytes.
		if (file.length() <= end) throw new IOException("file.length() <= end");
		FileInputStream fis = new FileInputStream(file);
		// Reads end - start bytes beginning at offset start; for example, start 0 and end 4 read
		// bytes 0 through 3.
		byte[] header = new byte[end - start];
		try {
			fis.skip(start);
			fis.read(header, 0, header.length);
		} finally {
			fis.close();
		}
		if (header.length <= 0) throw new IOException("header.length <= 0,file = "+file);
		int count = 0;
		for (int i=0; i<header.length; i++) {
			// Java bytes are signed, so 0x80 to 0xFF add -128 to -1: bytes 1, 2, 3, 4 give 10,
			// while 0x01 and 0xFF give 0 and throw below.
			count += header[i];
		}
		if (count <= 0) throw new IOException("count <= 0,file = "+file);
		return count;
	}
	
	private boolean isVersionSupport(int sdk) {
		// True when the device's API level is at least sdk.
		return Build.VERSION.SDK_INT >= sdk;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		FMime mimeType = (FMime)o;
		
		// Equality and the hash cover only the tables, so two instances that have not loaded
		// compare equal.
		if (indexMap != null ? !indexMap.equals(mimeType.indexMap) : mimeType.indexMap != null) return false;
		if (contents != null ? !contents.equals(mimeType.contents) : mimeType.contents != null) return false;
		if (mimes != null ? !mimes.equals(mimeType.mimes) : mimeType.mimes != null) return false;
		if (exts != null ? !exts.equals(mimeType.exts) : mimeType.exts != null) return false;
		
		return allTypes != null ? allTypes.equals(mimeType.allTypes) : mimeType.allTypes == null;
	}
	
	@Override
	public int hashCode() {
		int result = indexMap != null ? indexMap.hashCode() : 0;
		result = 31 * result + (contents != null ? contents.hashCode() : 0);
		result = 31 * result + (mimes != null ? mimes.hashCode() : 0);
		result = 31 * result + (exts != null ? exts.hashCode() : 0);
		result = 31 * result + (allTypes != null ? allTypes.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return "MimeType{" +
				"indexMap=" + indexMap +
				", contents=" + contents +
				", mimes=" + mimes +
				", exts=" + exts +
				", allTypes=" + allTypes +
				'}';
	}
	
	/**
	 * 类型实体
	 */
	public static class Type extends Bean {
		/**
		 * ext and type come straight from the JSON entry; header, start and end are read from its
		 * info object.
		 */
		private String ext;
		private String type;
		private int header;
		private int start;
		private int end;
		
		public String getExt() {
			return ext;
		}
		
		public String getType() {
			return type;
		}
		
		public int getHeader() {
			return header;
		}
		
		public int getStart() {
			return start;
		}
		
		public int getEnd() {
			return end;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			
			Type type1 = (Type)o;
			
			if (header != type1.header) return false;
			if (start != type1.start) return false;
			if (end != type1.end) return false;
			if (ext != null ? !ext.equals(type1.ext) : type1.ext != null) return false;
			return type != null ? type.equals(type1.type) : type1.type == null;
		}
		
		@Override
		public int hashCode() {
			int result = ext != null ? ext.hashCode() : 0;
			result = 31 * result + (type != null ? type.hashCode() : 0);
			result = 31 * result + header;
			result = 31 * result + start;
			result = 31 * result + end;
			return result;
		}
		
		@Override
		public String toString() {
			return "Type{" +
					"ext='" + ext + '\'' +
					", type='" + type + '\'' +
					", header=" + header +
					", started=" + start +
					", end=" + end +
					'}';
		}
	}
	
	/**
	 * 文件信息实体（对应mime类型）
	 */
	private static class Content extends Bean {
		/**
		 * content is the group name used as the indexMap key; types holds the group's supported
		 * entries in file order.
		 */
		private String content;
		private ArrayList<Type> types;
		
		public ArrayList<Type> getTypes() {
			return types;
		}
		
		public String getContent() {
			return content;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			
			Content content1 = (Content)o;
			
			if (content != null ? !content.equals(content1.content) : content1.content != null) return false;
			return types != null ? types.equals(content1.types) : content1.types == null;
		}
		
		@Override
		public int hashCode() {
			int result = content != null ? content.hashCode() : 0;
			result = 31 * result + (types != null ? types.hashCode() : 0);
			return result;
		}
		
		@Override
		public String toString() {
			return "Content{" +
					"content='" + content + '\'' +
					", types=" + types +
					'}';
		}
	}
}
