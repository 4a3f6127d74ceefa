/*
 * Buffers JSON report records in an app-private file and uploads them to a report server in
 * size-bounded batches. saveRecordsAsync and its single-record wrappers check their input and
 * queue a SaveTask on a single-thread executor. processRecords appends new records to the cached
 * object and splits the result into chunks. It stamps each chunk with fillCommonFields, sends it
 * through ReportClient.send, and the status code decides whether the chunk is dropped, the
 * remaining chunks are written back, or the cache is cleared. cachedData is the in-memory copy
 * shared by these paths, and writeFile serialises file writes on lock.
 */
package cn.jiguang.core.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.SpConstants;
import cn.jiguang.core.config.ConfigChecker;
import cn.jiguang.log.Logger2;
import cn.jiguang.util.StringUtils2;
import cn.jiguang.util.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
	
	/**
	 * Filled once by the static block. Log texts, JSON keys, charset names, file keys and the
	 * probed host are all looked up here by fixed index, so moving an entry changes every method
	 * that uses that index.
	 */
	static final String[] strings;
	static final String logTag;
	/**
	 * Filled lazily by getBaseUrl through setBaseUrl; isBaseUrl reassigns it on each call.
	 */
	private static String baseUrl;

	private static String appKey;
	/**
	 * Appended by setBaseUrl when the domain lacks it, and by resolveBaseUrl after the host.
	 */
	private static String pathSuffix;

	private final static String cacheKey;

	/**
	 * Has one worker thread, so the tasks queued by saveRecordsAsync run one at a time in
	 * submission order.
	 */
	private static ExecutorService executor;

	/**
	 * In-memory mirror of the cache file. It is null when not yet loaded or after clearCache, and
	 * processRecords reloads it from the file when it is null.
	 */
	public static JSONObject cachedData;

	/**
	 * Monitor held by writeFile so that two writes to the cache file never interleave.
	 */
	private static Object lock;

	static{
		// 字符串在运行时按固定密钥异或解码
		String[] encoded = {
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
		};
		// Each entry passes through decode before any method runs, and its position in the array
		// is its lookup index.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;
		logTag = ReportCache.class.getSimpleName();
		baseUrl = "";
		appKey = decode("");
		pathSuffix = decode("");
		cacheKey = new StringBuilder(strings[19]).append(appKey).toString();
		executor = Executors.newSingleThreadExecutor();
		cachedData = null;
		lock = new Object();
	}

	/**
	 * XORs each char with a key picked by its position modulo 5. For example, index 6 gives 6 % 5
	 * = 1 and so uses key 77. XOR is its own inverse, so running the same loop twice restores the
	 * input. The result is interned.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	/**

	 * 建立sessionId

	 * @return 成功:sessionId ; 失败: null
	 */
	public static String createSessionId(){

		// Builds the id as the decimal assignId followed by digest(assignId + digest(signSecret));
		// for assignId 123 that is "123" plus the token. It returns null when assignId is 0 or the
		// digest comes back empty.
		String sessionId = null;

		//获取assignId
		long assignId = ConfigChecker.getAssignId();

		if(assignId == 0){
			Logger2.debug(logTag, strings[40]);
			return null;
		}

		String token = SystemInfo.digest(assignId + SystemInfo.digest(ConfigChecker.getSignSecret()));

		if(!StringUtils2.isEmpty(token)){
			sessionId = assignId + "" +  token;
		}

		return sessionId;
	}

	/**

	 * 对gzip压缩后的数据计算签名

	 * @return 成功:rid; 失败： null

	 */
	public static String buildSignedId(String bodyRecordsJson, int callId){

		// Works like createSessionId, but the gzip-and-encode form of the body is also appended to
		// the digest input, which ties the id to that exact payload.
		if(StringUtils2.isEmpty(bodyRecordsJson)){
			Logger2.debug(logTag, strings[37]);
			return null;
		}

		//json数组进行gzip
		String bodyRecordsGBase64 = gzipEncode(bodyRecordsJson);

		//获取assignId
		long assignId = ConfigChecker.getAssignId();

		if(assignId == 0){
			Logger2.debug(logTag, strings[36]);
			return null;
		}
		String rid = null;

		String token = SystemInfo.digest(assignId + SystemInfo.digest(ConfigChecker.getSignSecret()) + bodyRecordsGBase64);

		if(!StringUtils2.isEmpty(token)){
			rid = assignId + "" + token;
		}

		return rid;
	}

	/**
	 * 将record 拆分成多个数组
	 * 从最后一条record开始，每个数组里的record 累计不超过40K
	 * 累计总量超过200K时，当前record放入最后一个数组后即返回
	 * @param oldAllRecords
	 * @return
	 */
	private static ArrayList<JSONArray> splitIntoChunks(final JSONArray oldAllRecords, int currentCachedSize){
		// Walks from the last (newest) record back to the first, so newer records fill earlier
		// chunks. A chunk grows until adding the next record would pass 40960 bytes. For record
		// sizes 30K, 20K and 15K taken last-first, the result is [[30K], [20K, 15K]]. If the very
		// first record is already over 40960, the still-empty array is added first, which gives an
		// empty chunk that processRecords skips.
		ArrayList<JSONArray> sourceList = new ArrayList<JSONArray>();

		JSONArray newDataArray = new JSONArray();

		if(oldAllRecords != null && oldAllRecords.length() > 0){
			int cachedSize = oldAllRecords.length();
			//累计的总数据量
			int lastSize = 0;
			//当前数组的数据量
			int chunkSize = 0;

			for(int i = cachedSize - 1; i >= 0 ; i--) {
				JSONObject record = oldAllRecords.optJSONObject(i);
				if (record != null) {
					try {
						int recordSize = record.toString().getBytes(strings[32]).length;
						lastSize += recordSize;
						//总量超过200K，放在当前JSONArray中且为最后一个
						if(lastSize > 204800){
							newDataArray.put(record);
							sourceList.add(newDataArray);
							return sourceList;
						}
						if ((recordSize + chunkSize) > 40960){
							// 每个包保留最大40K的数据
							sourceList.add(newDataArray);
							newDataArray = new JSONArray();
							chunkSize = recordSize;
							newDataArray.put(record);
						} else {
							chunkSize += recordSize;
							newDataArray.put(record);
						}
					}catch (Exception e){
						Logger2.error(logTag, e.getMessage());
					}
				}
			}

			if (newDataArray.length() > 0) {
				sourceList.add(newDataArray);
			}
		}
		return sourceList;
	}

	/**
	 * 读取本地缓存文件并解析为JSONObject
	 * @param c
	 * @param cacheKey
	 * @return 失败返回null
	 */
	public static JSONObject loadJsonFile(Context c, String cacheKey){

		// Opens the file named by cacheKey; fileName is only the label used in log lines. It
		// returns null for an empty key, a null context, a missing file, empty content, or text
		// that does not parse as JSON.
		JSONObject obj = null;

		if(cacheKey == null || cacheKey.length() <= 0){
			Logger2.debug(logTag, strings[57]);
			return obj;
		}

		String fileName = getFileName(cacheKey);

		if (c == null){
			Logger2.debug(logTag, new StringBuilder(strings[58]).append(fileName).toString());
			return obj;
		}

		FileInputStream fis = null;

		try {
			fis = c.openFileInput(cacheKey);
			// Sizes the buffer from available() and fills it with a single read call.
			byte[] buffer = new byte[fis.available() +1];
			fis.read(buffer);

			String value = new String(buffer, strings[32]);

			if (StringUtils2.isEmpty(value)){
				Logger2.debug(logTag, fileName+strings[59]);
				return obj;
			}

			obj = new JSONObject(value);

		} catch (FileNotFoundException e) {
			Logger2.debug(logTag, new StringBuilder(strings[47]).append(fileName).append(strings[56]).append(e.getMessage()).toString());
		} catch (UnsupportedEncodingException e) {
			Logger2.debug(logTag, new StringBuilder(strings[50]).append(fileName).append(strings[54]).append(e.getMessage()).toString());
		} catch (IOException e) {
			Logger2.debug(logTag, new StringBuilder(strings[53]).append(fileName).append(strings[54]).append(e.getMessage()).toString());
		} catch (JSONException e) {
			Logger2.debug(logTag, new StringBuilder(strings[55]).append(fileName).append(strings[52]).append(e.getMessage()).toString());
		} finally {
			closeQuietly(fis);
		}

		return obj;
	}


	/**
	 * 	
	 * 清空缓存文件
	 * 
	 * @param c context
	 */
	public static void reset(Context c){
		// Empties the strings[30] file, then the main cache through clearCache, which also drops
		// cachedData, and then writes the main cache file empty once more.
		Logger2.debug(logTag, strings[31]);
		
		writeFile(c, strings[30], null);
		
		clearCache(c);

		writeFile(c, strings[1], null);
	}

	/**
	 * An empty domain returns "" and leaves baseUrl unchanged. Otherwise strings[62] is prefixed
	 * and pathSuffix appended, each only when missing, so calling it twice with the same domain
	 * gives the same URL.
	 */
	public static String setBaseUrl(String domain){
		if (StringUtils2.isEmpty(domain)){
			Logger2.warn(logTag, strings[64]);
			return "";
		}

		if (!domain.startsWith(strings[62])){
			domain = strings[62] + domain;
		}

		baseUrl = domain;
		if (!baseUrl.endsWith(pathSuffix)){
			baseUrl += pathSuffix;
		}

		Logger2.verbose(logTag, new StringBuilder(strings[63]).append(baseUrl).toString());

		return baseUrl;
	}

	/**
	 * Uses a DNS lookup of host strings[19] as a probe. If resolution throws, it falls back to the
	 * configured base URL; if it succeeds, it returns strings[18] plus that host plus pathSuffix.
	 */
	public static String resolveBaseUrl(int seqId){

		try {
			InetAddress.getByName(strings[19]);

		}catch (Exception e){
			Logger2.debug(logTag, strings[17], e);

			return getBaseUrl();
		}

		
		return strings[18]
				+ strings[19] + pathSuffix;
	}

	/**
	 * Same probe as resolveBaseUrl, but on success it appends the caller's domain instead of
	 * pathSuffix, and it logs nothing on failure.
	 */
	public static String buildUrl(String domain){

		try {
			InetAddress.getByName(strings[19]);

		}catch (Exception e){
			return getBaseUrl();
		}

		return strings[18]
				+ strings[19] + domain ;
	}
	
	/**
	 * 在子线程里保存并上报数据
	 *
	 * @param context
	 * @param oldAllRecords
	 */
	public static void saveRecords(Context context, final JSONArray oldAllRecords){
		saveRecordsAsync(context, oldAllRecords, "");
	}

	/**
	 * Runs synchronously on the caller's thread, including the network send. The callback receives
	 * 0 only when send returns 200, and -1 on every other path. This method never reads or writes
	 * cachedData or the cache file, so records whose send fails are not kept.
	 */
	public static void saveRecordsWithCallback(Context context, final JSONArray oldAllRecords, final ResultCallback resultCallback){
		Logger2.verbose(logTag, strings[33]);
		
		JSONObject oldCachedObject = new JSONObject();

		int resultCode = -1;
		if (context == null || oldAllRecords == null || oldAllRecords.length() <= 0){
			Logger2.warn(logTag, new StringBuilder(strings[34]).append(context).append(strings[35]).append(oldAllRecords).toString());
			if (resultCallback != null) resultCallback.onResult(resultCode);
			return;
		}
		
		try {
			// The byte size is only logged, so a charset failure is ignored.
			int bodyRecordsSize = oldAllRecords.toString().getBytes(strings[22]).length;
			Logger2.debug(logTag, new StringBuilder(strings[25]).append(bodyRecordsSize).toString());
		} catch (UnsupportedEncodingException e1) {

		}

		try {
			oldCachedObject.put(strings[0], oldAllRecords);
		} catch (JSONException e) {
			Logger2.debug(logTag, new StringBuilder(strings[27]).append(e).toString());
			if (resultCallback != null) resultCallback.onResult(resultCode);;
			return;
		}

		try {
			// A false result means assignId or the package name was missing, and it is reported as
			// -1.
			boolean ret = fillCommonFields(oldCachedObject, context);
			if (!ret){
				if (resultCallback != null) resultCallback.onResult(resultCode);;
				return ;
			}
		} catch (Exception e) {
			Logger2.debug(logTag, new StringBuilder(strings[29]).append(e).toString());
			if (resultCallback != null) resultCallback.onResult(resultCode);;
			return;
		}

		//访问网络去上报数据
		try {
			// toString(1) indents the JSON for the dump; if that throws, the compact form is
			// logged instead.
			Logger2.dumpDebug(logTag, new StringBuilder(strings[20]).append(oldCachedObject.toString(1)).toString());
		} catch (JSONException e) {
			Logger2.dumpDebug(logTag,  new StringBuilder(strings[20]).append(oldCachedObject.toString()).toString());
		}
		int code = ReportClient.send(context, oldCachedObject, true);
		if (code == 200){
			resultCode = 0;
		}
		if (resultCallback != null) resultCallback.onResult(resultCode);;
	}

	/**
	 * 在子线程里操作缓存
	 * @param context
	 * @param oldAllRecords
	 * @param requestDomain
	 */
	public static void saveRecordsAsync(Context context, final JSONArray oldAllRecords, final String requestDomain){
		// A null context or an empty array is only logged and dropped; nothing is queued and
		// nothing is cached.
		if (context == null){
			Logger2.debug(logTag, strings[39]);
			return;
		}
		if (oldAllRecords == null || oldAllRecords.length() <= 0) {
			Logger2.debug(logTag, strings[38]);
			return;
		}

		executor.execute(new SaveTask(context, oldAllRecords, requestDomain));
	}
	
	/**
	 * Wraps one record in a new array and queues it with an empty request domain.
	 */
	public static void saveRecord(Context context, final JSONObject oldRecord){
		JSONArray recordsCache = new JSONArray();
		recordsCache.put(oldRecord);
		saveRecordsAsync(context, recordsCache, "");
	}

	public static void saveRecordAs(Context context, final JSONObject oldRecord, final String requestDomain){
		JSONArray recordsCache = new JSONArray();
		recordsCache.put(oldRecord);
		saveRecordsAsync(context, recordsCache, requestDomain);
	}

	/**
	 * 新增数据后，删除最早的缓存记录，使缓存不超过200K
	 * @param context context
	 * @param currentCachedSize 新增数据的大小
	 */
	public static void trimCache(Context context , int currentCachedSize) {
		// Does nothing until cachedData is loaded. New data of 204800 bytes or more clears the
		// whole cache. Otherwise the oldest records are dropped from the front until the bytes
		// removed cover the excess. Example: cache 190000 plus new 30000 gives an excess of 15200;
		// with leading records of 10000 and 8000 bytes, both go (18000 removed), and the rest
		// stay.
		if (cachedData == null) {
			return;
		}
		try {
			JSONObject cachedObject = cachedData;

			// 保存上报的缓存不超过200K
			if (currentCachedSize >= 204800) {
				// 说明这是一条很大的数据 直接清空缓存
				clearCache(context);

			} else {

				int oldCachedSize = 0;

				try {
					oldCachedSize = cachedObject.toString().getBytes(strings[22]).length;
				} catch (UnsupportedEncodingException e) {
				}
				// 新增加日志数据总长度
				int currentTotalSize = oldCachedSize + currentCachedSize;

				// 缓存里面的数据 <= 200K
				if (currentTotalSize > 204800) {
					// 需要删除部分缓存数据
					int needRemovedSize = currentTotalSize - 204800;

					// 拿到缓存中全部的日志数据
					JSONArray oldAllRecords = cachedObject.optJSONArray(strings[0]);
					if (oldAllRecords != null && oldAllRecords.length() > 0) {

						int beforeRemovedSize = 0;
						JSONArray newDataArray = new JSONArray();

						for (int i = 0; i < oldAllRecords.length(); i++) {
							JSONObject record = oldAllRecords.getJSONObject(i);
							if (record != null) {
								// The check runs before this record's size is added, so a record
								// is dropped whenever the bytes removed so far are still below the
								// target.
								if (beforeRemovedSize >= needRemovedSize) {
									newDataArray.put(record);
								}
								beforeRemovedSize += record.toString().getBytes(strings[22]).length;
							}

						}
						if (newDataArray.length() > 0) {
							cachedObject.put(strings[0], newDataArray);
						} else {
							// If every record was dropped, cachedData becomes null and writeFile
							// empties the file.
							cachedObject = null;
						}

						cachedData = cachedObject;
						writeFile(context, strings[1], cachedObject);
					}
				}
			}
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * 缓存合并
	 * @param context context
	 * @param oldCached oldCached
	 * @param records records
	 */
	
	private static void mergeAndSave(Context context, JSONObject oldCached, ArrayList<JSONArray> records){
		// Flattens the remaining chunks, in list order, back into one records array, and stores it
		// with whatever envelope fields oldCached already carries. With no chunks left it clears
		// the cache, then still writes an object with an empty records array.
		JSONArray jsonArray = new JSONArray();
		if (records.size() <= 0) {
			clearCache(context);
		} else {
			for (int i = 0; i < records.size(); i++) {
				JSONArray jsonArrayChild = records.get(i);
				for (int j = 0; j < jsonArrayChild.length(); j++) {
					if (jsonArrayChild.optJSONObject(j) != null) {
						jsonArray.put(jsonArrayChild.optJSONObject(j));
					}
				}
			}
		}
		
		try {
			oldCached.put(strings[0], jsonArray);
		} catch (JSONException e) {
		}
		
		cachedData = oldCached;
		writeFile(context, strings[1], oldCached);
	}
	
	/**
	 * 缓存移除记录
	 * @param context context
	 * @param oldCached oldCached
	 * @param records records
	 */
	
	static void removeChunkAndSave(Context context, JSONObject oldCached, JSONArray removeChunk, ArrayList<JSONArray> records){
		// With a single chunk left, that chunk is the one just handled, so the whole cache is
		// cleared. With more than one, the chunk is removed and the rest are written back. A null
		// chunk, or an empty list, changes nothing.
		if (records.size() == 1) {
			clearCache(context);
		} else if (removeChunk != null && records.size() > 1){
			records.remove(removeChunk);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < records.size(); i++) {
				JSONArray jsonArrayChild = records.get(i);
				for (int j = 0; j < jsonArrayChild.length(); j++) {
					if (jsonArrayChild.optJSONObject(j) != null) {
						jsonArray.put(jsonArrayChild.optJSONObject(j));
					}
				}
			}
			try {
				oldCached.put(strings[0], jsonArray);
			} catch (JSONException e) {
			}
			
			cachedData =  oldCached;
			writeFile(context, strings[1], oldCached);
		}
	}
	
	/**
	 * 删除应用缓存信息
	 * 
	 * @param context context
	 */
	private static void clearCache(Context context){
		// Resets the memory copy first, then truncates the file. If that write fails, it deletes
		// the file as a fallback.
		cachedData = null;
		
		boolean deleteSucceed = writeFile(context, strings[1], null);
		if (!deleteSucceed) {
			try{
				if (context.deleteFile(strings[1])){
					Logger2.error(logTag, new StringBuilder(strings[4]).append(getFileName(strings[1])).toString());
				}
			}catch (IllegalArgumentException e){
				Logger2.error(logTag, new StringBuilder(strings[5]).append(e.getMessage()).toString());
			}catch (Exception e) {
				Logger2.error(logTag, new StringBuilder(strings[5]).append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * 合并新数据与缓存，分包上报，并根据上报结果更新缓存
	 * @param context context
	 * @param records 新增数据
	 * @param sdkType 上报来源的SDK类型名
	 */
	static void processRecords(Context context, JSONArray records, String sdkType) {
		// Lazily loads the cache and appends the new records. When the network is unavailable, it
		// only writes the merged object and returns. One cachedObject serves as the envelope for
		// every chunk, so fields set by fillCommonFields carry over from chunk to chunk.
		String key = strings[1];
		if (cachedData == null) {
			cachedData = loadJsonFile(context, key);
		}
		JSONObject cachedObject = cachedData;
		if (cachedObject == null) {
			cachedObject = new JSONObject();
		}
		JSONArray allRecords = cachedObject.optJSONArray(strings[0]);
		if (allRecords == null) {
			allRecords = new JSONArray();
		}
		try {
			if (records != null && records.length() > 0) {
				for (int i = 0; i < records.length(); i++) {
					allRecords.put(records.get(i));
				}
			}
			// 无网络时只保存到缓存
			if (!SystemInfo.isNetworkAvailable(context)) {
				cachedObject.put(strings[0], allRecords);
				writeFile(context, strings[1], cachedObject);
				return;
			}
		} catch (JSONException e) {
		}
		// A JSONException while appending does not stop the send; whatever was appended is still
		// split and sent.
		if (allRecords.length() > 0) {
			ArrayList<JSONArray> chunks = splitIntoChunks(allRecords, 40960);
			ArrayList<JSONArray> remainingChunks = new ArrayList<>();
			remainingChunks.addAll(chunks);
			try {
				Logger2.debug(logTag, new StringBuilder(strings[25]).append(allRecords.toString().getBytes(strings[22]).length).toString());
			} catch (UnsupportedEncodingException e) {
			}
			Logger2.debug(logTag, new StringBuilder(strings[26]).append(chunks.size()).append(strings[24]).toString());
			boolean stopped = false;
			for (int i = 0; i < chunks.size(); i++) {
				JSONArray chunk = chunks.get(i);
				// A 401 sets stopped after clearing the cache, and this check ends the loop at the
				// next chunk.
				if (stopped) {
					return;
				}
				// Removes the empty chunk that splitIntoChunks can produce, so it is never sent.
				if (chunk.length() <= 0) {
					remainingChunks.remove(chunk);
				} else {
					try {
						cachedObject.put(strings[0], chunk);
					} catch (JSONException e) {
						Logger2.debug(logTag, new StringBuilder(strings[27]).append(e).toString());
						removeChunkAndSave(context, cachedObject, chunk, remainingChunks);
						continue;
					}
					try {
						// Without assignId or package name no chunk can be sent, so every
						// remaining chunk, this one included, is written back and processing
						// stops.
						if (!fillCommonFields(cachedObject, context)) {
							mergeAndSave(context, cachedObject, remainingChunks);
							return;
						}
					} catch (Exception e) {
						Logger2.debug(logTag, new StringBuilder(strings[29]).append(e).toString());
						mergeAndSave(context, cachedObject, remainingChunks);
						return;
					}
					if (cachedObject != null) {
						try {
							Logger2.dumpDebug(logTag, new StringBuilder(strings[20]).append(cachedObject.toString(1)).toString());
						} catch (JSONException e) {
							Logger2.dumpDebug(logTag, new StringBuilder(strings[20]).append(cachedObject.toString()).toString());
						}
					}
					int code = ReportClient.send(context, cachedObject, true);
					// Only sends from JANALYTICS log their result at info level.
					if (!TextUtils.isEmpty(sdkType) && sdkType.equals(SdkType.JANALYTICS.name())) {
						Logger2.info(logTag,
								new StringBuilder().append(sdkType).append(strings[21]).append(code == 200 ? strings[23] : strings[28]).toString());
					}
					// Codes -5 to -2 and 200 discard the chunk. Codes -1, 404, 429, 500 and any
					// unlisted code persist the remaining chunks, this one included, and the loop
					// goes on to the next chunk. Code 401 wipes the cache.
					switch (code) {
						case -5:
						case -4:
						case -3:
						case -2:
							removeChunkAndSave(context, cachedObject, chunk, remainingChunks);
							break;
						case -1:
						case 404:
						case 429:
						case 500:
							mergeAndSave(context, cachedObject, remainingChunks);
							break;
						case 200:
							removeChunkAndSave(context, cachedObject, chunk, remainingChunks);
							break;
						case 401:
							clearCache(context);
							stopped = true;
							break;
						default:
							mergeAndSave(context, cachedObject, remainingChunks);
							break;
					}
				}
			}
		}
	}

	//设置缓存数据并写入文件
	static void updateCache(Context context, JSONObject jsonObject) {
		cachedData = jsonObject;
		writeFile(context, strings[1], jsonObject);
	}

	/**
	 * Refreshes baseUrl first, then compares by exact string equality, so a trailing slash or
	 * scheme difference counts as a mismatch.
	 */
	public static boolean isBaseUrl(String url){
		baseUrl = getBaseUrl();

		if (StringUtils2.isEmpty(url) || StringUtils2.isEmpty(baseUrl)){
			return false;
		}

		return url.equals(baseUrl);
	}
	private static String getBaseUrl(){
		// If the configured report domain is empty too, setBaseUrl leaves baseUrl empty, and the
		// next call tries again.
		if (StringUtils2.isEmpty(baseUrl)){
			setBaseUrl(ConfigChecker.getReportDomain());
		}
		return baseUrl;
	}

	/**
	 * 	base64编码
	 * 
	 * @param str str
	 * @return 编码结果，失败返回null
	 */
	public static String base64Encode(String str){
		String base64 = null;
		
		try{
			// Uses the URL-safe alphabet without line breaks, and the platform default charset for
			// the bytes. A null str throws inside the try block, so the method returns null.
			base64 = Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		}catch(Exception e){
			Logger2.error(strings[2], strings[3]);
		}
		
		return base64;
	}

    private static String gzipEncode(String str) {
        String result = null;

        try {
            byte[] source = str.getBytes(strings[32]);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream gzipOutputStream = new GZIPOutputStream(baos);

            gzipOutputStream.write(source);
            // The stream must be closed before toByteArray so that the gzip trailer is flushed
            // into baos. The method returns null if encoding or compression fails.
            gzipOutputStream.close();

            byte[] sourceZip = baos.toByteArray();
            baos.close();
            result = SystemInfo.encodeBytes(sourceZip);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * 	获取文件名
	 * @param folderName folderName
	 * @return 文件名，参数为空时返回null
	 */
	private static String getFileName(String folderName){
		String fileName = null;
		if (!StringUtils2.isEmpty(folderName)){
			// Maps the main cache key to one display name and any other key to a second; these
			// names appear only in log lines.
			fileName = folderName.equals(strings[1]) ? strings[60] : strings[61];
		} else{
			Logger2.debug(logTag, strings[45]);
		}
		
		return fileName;
	}
	/**
	 * 	
	 * 	写文件
	 * @param c context
	 * @param folderName 上报文件夹名
	 * @param cachedObject cachedObject
	 * 
	 * @return 写入成功返回true
	 */
	public static boolean writeFile(Context c, String folderName, JSONObject cachedObject){
		// A null object writes an empty string, and MODE_PRIVATE overwrites, so the file is
		// truncated. It returns true only after the bytes are written; every failure is logged and
		// returns false.
		if (StringUtils2.isEmpty(folderName)) {
			Logger2.debug(logTag, strings[45]);
			return false;
		}
		String fileName = getFileName(folderName);
		
		if (c == null){
			Logger2.debug(logTag, new StringBuilder(strings[48]).append(fileName).toString());
			return false;
		}

		FileOutputStream fos = null;
		synchronized (lock) {

			String value = "";
			if (cachedObject != null) {
				value = cachedObject.toString();
				// The full indented dump is logged only for the main cache key.
				if (folderName.equals(strings[1])) {
					try {
						Logger2.verbose(logTag,
								new StringBuilder(strings[43]).append(cachedObject.toString(1)).toString());
					} catch (Exception e) {
						Logger2.debug(logTag, strings[44], e);
					}
				}
			}

			try {
				fos = c.openFileOutput(folderName, Context.MODE_PRIVATE);
				fos.write(value.getBytes(strings[32]));
				return true;
			} catch (FileNotFoundException e) {
				Logger2.debug(logTag,
						new StringBuilder(strings[47]).append(fileName).append(strings[49]).append(e.getMessage())
								.toString());
			} catch (UnsupportedEncodingException e) {
				Logger2.debug(logTag,
						new StringBuilder(strings[50]).append(fileName).append(strings[42]).append(e.getMessage())
								.toString());
			} catch (IOException e) {
				Logger2.debug(logTag,
						new StringBuilder(strings[41]).append(fileName).append(strings[42]).append(e.getMessage())
								.toString());
			} catch (NullPointerException e){
				Logger2.debug(logTag, new StringBuilder(strings[51]).append(fileName).append(strings[46]).append(e.getMessage()).toString());
			} finally {
				closeQuietly(fos);
			}
		}
		return false;
	}

	
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}



	/**
	 * 
	 * 	公共字段
	 * @param obj obj
	 * @param context context
	 * @return 成功返回true
	 * @throws JSONException JSONException
	 */
	private static boolean fillCommonFields(JSONObject obj, Context context) throws JSONException{
		// Fills the envelope in place. assignId and package name are required; token and
		// reportExtra are optional and only warned about when missing. On a false return, the
		// fields already put stay in obj.
		obj.put(strings[13], "");

		boolean result = false;

		long assignId = ConfigChecker.getAssignId();

		if(assignId == 0){
			Logger2.error(logTag, strings[12]);
			return result;
		}

		obj.put(strings[9], assignId);

		String packageName = SystemInfo.getPackageName(context);
		if (StringUtils2.isEmpty(packageName)) {
			Logger2.error(logTag, strings[10]);
			return result;
		} else {
			obj.put(strings[8], packageName);
		}

		ConfigHelper.getInstance().fill(obj);

		obj.put(strings[15], strings[11]);

		String token = ConfigChecker.getToken();
		if(!StringUtils2.isEmpty(token)){
			obj.put(strings[6], token);
		}else{
			Logger2.warnDetail(logTag, strings[16]);
		}

		if (!StringUtils2.isEmpty(SpConstants.reportExtra)){
			obj.put(strings[14], SpConstants.reportExtra);
		}else {
			Logger2.warnDetail(logTag, strings[7]);
		}
		
		result = true;
		return result;
	}
}
