/*
 * Records named events with their epoch-second timestamps, keeps them in a file as one JSON line,
 * and posts them over HTTP as form parameters. pushInsertRecord collects timestamps in the static
 * valuePair map. pushSaveRecord merges that map into the file and clears it. pushSubmitCacheRecord
 * reads the file back, splits each comma-joined value into separate parameters and passes them to
 * sendRequest. pushInit or setRootFile must run first, or saveRecord only logs and returns; the
 * real-time and batch methods skip the file and post current timestamps directly.
 */
package com.brivitro.simple;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMethod {

	/**
	 * Record file that saveRecord writes and readFileAndSend reads; it stays null until
	 * setRootFile runs.
	 */
	private File rootFile;
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setDebug(boolean debug){
		this.isDebug = debug;
	}
	public File getRootFile() {
		return rootFile;
	}

	/**
	 * Treats the given path as a folder, creating it if absent, and keeps staticstic.xml inside it
	 * as the record file. Through pushInit, path/fileName therefore becomes a folder holding
	 * staticstic.xml. setDebug must come first for the creation log to appear.
	 */
	public void setRootFile(File rootFile) {
		
		if(!rootFile.exists()){
			rootFile.mkdirs(); // the path is the folder that holds the record file
		}
		File file = new File(rootFile.getPath()+"/staticstic.xml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(isDebug)
			Log.e(tag, "create file path is : " +rootFile.getPath());
		}
		this.rootFile = file;
	}

	/**
	 * Shared instance that getInstance creates on first use.
	 */
	static PushMethod instance = null;
	
	private static final String tag = "pushMethod";
	
	private boolean isDebug = false;
	
	private String url = null;
	
	//先插入，之后保存到磁盘
	private static Map<String, String> valuePair = new HashMap<String,String>();
	
	public static PushMethod getInstance(){
		
		if(instance==null){
			instance = new PushMethod();
		}
		return instance;
	}

	/**
	 * 初始化
	 * @param path     记录文件所在的路径
	 * @param fileName 记录文件名
	 */	
	public void pushInit(String path,String fileName){
			
		// Once setRootFile has made this path a folder, exists() is true and the createNewFile
		// branch below does nothing.
		File file = new File(path + File.separator +fileName);
		setRootFile(file);
		if(!file.exists()){
			 try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void pushInsertRecord(String key){
		try {
			insertMap(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void pushSaveRecord(){
		try {
			saveRecord();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实时上传
	 * @param data 上传的实时数据，不能为空
	 */
	public void pushSubmitRealTimeRecord(String data){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The event name becomes the parameter name and the current epoch-second timestamp its
		// value. Logging here happens whether or not debug is on.
		params.add(new BasicNameValuePair(data, getTimestamp()));
		params.add(new BasicNameValuePair(PushConstants.CLIENT_TYPE, PushConstants.ANDROID));
		
		for(NameValuePair pair:params){
			Log.e(tag,pair.getName()+"    "+pair.getValue());
		}
		//发起请求
		sendRequest(url, params);
	}
	
	/**
	 * 批量上传
	 * @param data 通过参数值控制上传的内容
	 */
	public void pushBatchRecord(String ...data){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	for(String str : data){
    		// Each name gets its own getTimestamp call. With no arguments, only the clientType
    		// pair is sent.
    		params.add(new BasicNameValuePair(str, getTimestamp()));
    	}
    	params.add(new BasicNameValuePair(PushConstants.CLIENT_TYPE, PushConstants.ANDROID));
    	
    	for(NameValuePair pair:params){
    		Log.e(tag,pair.getName()+"    "+pair.getValue());
    	}
    	//发起请求
    	sendRequest(url, params);
	}
	
	/**
	 * 非实时上传
	 * @param url
	 */
	public void pushSubmitCacheRecord(String url){
		try {
			// 将数据转成JSONObject 格式
			String result = readFileAndSend();
			System.out.println("result ->"+result);
			if (null != result) {
				JSONObject jsonObject = new JSONObject(result.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					String times = jsonObject.getString(key);
					// A stored value such as "50,100,160" becomes three pairs with the same name:
					// download=50, download=100 and download=160.
					if(times.contains(",")){
						String[] time = times.split(",");
						for (int i = 0; i < time.length; i++) {
							params.add(new BasicNameValuePair(key, time[i]));
							Log.e(tag, "pushSubmitCacheRecord key: "+key+ " --- times : " +time[i]);
						}
					}else{
						params.add(new BasicNameValuePair(key, times));
						Log.e(tag, "pushSubmitCacheRecord key: "+key+ " --- times : " +times);
					}
				}
				// 统计渠道标识
				params.add(new BasicNameValuePair(PushConstants.CLIENT_TYPE, PushConstants.ANDROID));
				sendRequest(url, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("as" + e.getMessage());
		}
	}
	
	/**
	 * 向map中插入键值
	 * @param key
	 * @param value
	 */
	public void insertKeyValue(String key,String value){
		
		// Both branches put, so the new value replaces any earlier one, whereas insertMap appends.
		if(valuePair.size()>0&&valuePair.containsKey(key)){
				valuePair.put(key, value);
		}	
		else{
			valuePair.put(key, value);
		}
		
		if(isDebug){
			Log.e(tag, "insertKeyValue "+key+"-->"+value);
		}
	}
	
	/**
	 * 更新map，同一个键的时间戳以逗号拼接
	 * @param key
	 * @throws IOException 
	 */
	private void insertMap(String key) throws IOException{	
		
		//当不是第一次加载的时候，是从map中取的，这个时候，应该先判断一下，该键值是否存在
		if(valuePair.size()>0&&valuePair.containsKey(key)){
			
				// An existing "100" with an insert at second 160 becomes "100,160", so one key
				// holds every unsaved occurrence.
				String value = valuePair.get(key);
				value = value + ","+getTimestamp();
				valuePair.put(key, value);
		}	
		else{
			valuePair.put(key, getTimestamp());
		}
		if(isDebug){
			Log.e(tag, "insertMap : "+key + "-->" + valuePair.get(key));
		}
	}
	
	/**
	 * 将map中的数据并入文件中已有的记录，写回文件，然后清空map
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
	 */
	private void saveRecord() throws UnsupportedEncodingException, IOException{
		
		File file = getRootFile();
		if(file==null){
			Log.e(tag, "the rootFile is null ,please set PushInit");
			return;
		}
		if(isDebug){
			Log.e(tag, "filePath : "+file.getPath());
		}
		// Nothing inserted since the last save: the file stays as it is.
		if (valuePair.isEmpty()) {
			return;
		}
		//重新组合，写进文件
		if (!file.exists()) {
			file.createNewFile();
		}
		 // Folds in the object an earlier save left, so the file keeps one object on one line,
		 // which pushSubmitCacheRecord reads whole.
		 String saved = file.length() > 0 ? readFileAndSend() : null;
		 if (saved != null) {
			 try {
				 JSONObject old = new JSONObject(saved);
				 Iterator<?> keys = old.keys();
				 while (keys.hasNext()) {
					 String key = keys.next().toString();
					 // File timestamps go before the map's. For example, a file value "50" and a
					 // map value "100,160" give "50,100,160". Keys found only in the file are
					 // carried over unchanged.
					 valuePair.put(key, valuePair.containsKey(key) ? old.getString(key) + "," + valuePair.get(key) : old.getString(key));
				 }
			 } catch (JSONException e) {
				 // If the old line does not parse, only the map's entries are written, because the
				 // FileOutputStream below truncates the file.
				 e.printStackTrace();
			 }
		 }
		 FileOutputStream out=new FileOutputStream(file);
		 //创建StringBuffer保存组合好的数据
		 StringBuffer sb = new StringBuffer();
		 
		 //组合前添加一个“{”大括号
		 sb.append("{");
		 
		 //将数据组合，整理成JSONObject格式
			Iterator<Map.Entry<String,String>> iter = valuePair.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
			    sb.append("\""+key+"\""+":"+"\""+value+"\""+",");
			}
			 //将最后一个字符替换为“}”大括号
			 sb.replace(sb.length()-1, sb.length(),"}");
			 out.write(sb.toString().getBytes("utf-8"));
			 out.close();
			 
			 // Clearing the map keeps the next save from writing these timestamps a second time,
			 // since they now live in the file and are merged from there.
			 valuePair.clear();
	}
	
	//获取时间戳
	private String getTimestamp() {
		// Integer division drops the milliseconds; for example, 1500 ms gives "1".
		return System.currentTimeMillis() / 1000 + "";
	}
	
	//发起请求
    public void sendRequest(String url,final List<NameValuePair> params){
    	 if(isDebug){
    	 Log.e(tag, "code : " +url +"--"+params.isEmpty());
    	 }

         // Post请求
         HttpPost httpRequest = new HttpPost(url);
         //设置参数
         try {
         	//设置编码UTF-8----防止乱码     
             HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");  
             httpRequest.setEntity(entity);  
         	
             //发送Post请求
             HttpClient httpClient = new DefaultHttpClient();
             HttpResponse httpResponse = httpClient.execute(httpRequest);
             
             if(isDebug){
             Log.e(tag, "code : " +httpResponse.getStatusLine().getStatusCode());
             }
             // Any status other than 200 ends the method without a log outside debug mode.
             if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
             	//获取Json数据
                 String strResult = EntityUtils.toString(httpResponse.getEntity());
                 if(isDebug)
                	 Log.e(tag, "result : " +strResult);
                 //格式化Json数据
                 JSONObject jsonObject = new JSONObject(strResult);
                  //调试模式下，确认上传成功之后删除这个文件
                  if(isDebug&&jsonObject.getString("code").equals("1")){          	  
                		  // The record file is deleted only in debug mode when the response's
                		  // "code" is "1". Otherwise the saved data stays, and the next
                		  // pushSubmitCacheRecord sends it again. A response without "code" throws
                		  // JSONException, which the generic handler catches.
                		  if(getRootFile()!=null)
                		  getRootFile().delete();                	  
                  }}
             }catch (ClientProtocolException e) {
                 e.printStackTrace();
                 Log.e(tag, "ClientProtocolException please check your ip");
             } catch (IOException e) {
                 e.printStackTrace();
                 Log.e(tag, "the file may be was destoryed");
             } catch (Exception e) {
            	 e.printStackTrace();
            	 Log.e(tag,"send request to server fail "+e.getLocalizedMessage());
			}
             return;
         }
    
	@SuppressWarnings("resource")
	private String readFileAndSend() {
		String encoding = "UTF-8";
		File file = getRootFile();

		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(
					fileInputStream, encoding);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String lineTxt = bufferedReader.readLine();
			bufferedReader.close();
			return lineTxt;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(PushConstants.TAG, "The file is not found");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(PushConstants.TAG, "The encoding is not unsupport");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(PushConstants.TAG, "IOException");
		}
		return null;
	}
}
