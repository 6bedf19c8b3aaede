/*
 * Runs once in the background at start-up to keep a local ad list and its images on external
 * storage. run chooses between the cached text file named after the package, a server request, and
 * the bundled fallback in getLocalFile. getInternetData posts the package name and hands the JSON
 * reply to parseJsonMulti, which downloads the images and flattens the entries into one string:
 * 'data=', then ';'-separated entries of seven '@@'-joined fields, then '&&time=' and a refresh
 * period in hours. The time of the last server contact is kept in KeepData under 'uptime'.
 */
package com.renmera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.KeepData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpThread extends Thread{
	/**
	 * Supplies resources, system services and KeepData for the whole run.
	 */
	private StartActivity startactivity;
	/**
	 * Loop guard; run clears it at the end of the first pass, so the body executes once.
	 */
	private boolean flag=true;
	private String url,packageName,language;
	private KeepData kd_other;
    /**
     * Assigned at the start of run; getLocalFile and parseJsonMulti rely on them, so they must not
     * be called before run sets them.
     */
    private File myFile,SDFile;
	
	/**
	 * Gets the package name by resolving an explicit intent for StartActivity, and reads the
	 * language code from a string resource; both select file names and which ad set is used.
	 */
	public HttpThread(StartActivity sa){
		this.startactivity=sa;
		url="http://ads.example/android/ads.php"; 
		kd_other=new KeepData(startactivity);
		PackageManager packageManager = startactivity.getPackageManager();
		Intent intent_pkg=new Intent(startactivity,StartActivity.class);
		ResolveInfo res = packageManager.resolveActivity(intent_pkg, 0);
		packageName = res.activityInfo.packageName;
		language = startactivity.getResources().getString(R.string.language);
		url="http://ads.example/android/ads.php";
	}
	
	public void run(){
		   while(flag){
				// The cache file sits at the external storage root and is named after the package,
				// with .txt.
				SDFile = Environment.getExternalStorageDirectory();     					
	            myFile =new File(SDFile.getAbsolutePath()+File.separator+packageName+".txt");									
				ConnectivityManager connManager = (ConnectivityManager) startactivity.getSystemService(Context.CONNECTIVITY_SERVICE);										
				NetworkInfo info = connManager.getActiveNetworkInfo();											
				// Nothing is done unless external storage is mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// No cache yet: fetch from the server when a network is available; otherwise,
					// or when the reply is empty, write the bundled list.
					if(!myFile.exists()){
						if (info != null && info.isAvailable()) {
							String result = getInternetData(url);
							if(result==""){
								result=getLocalFile();
							}
										
						}else{
							String result=getLocalFile();
						}			
					}else{	
						StringBuffer sb = new StringBuffer();								
						try{
							FileInputStream fis = new FileInputStream(myFile);
							BufferedReader br = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
							String line;    	    									
							while( (line = br.readLine()) != null){
								sb.append(line);    	    										
							}
							fis.close();    								
						}catch(IOException e){
							   e.printStackTrace();
						}					
						// The refresh period sits after '&&' as 'time=N'; a file with no '&&' is
						// never refreshed.
						String[] arr = sb.toString().split("&&");
						if(arr.length>1){
							String timeStr=arr[1].replace("time=", "");	
							long this_time = System.currentTimeMillis();
							int online_time = Integer.parseInt(timeStr);		
							long last_update=kd_other.getLongValue("uptime");
							// Seconds since the last successful server probe, compared with N
							// hours; for time=24 the list is refetched once 86400 seconds have
							// passed.
							long elapsed=(this_time-last_update)/1000;
							long interval=online_time*3600;		
							if(elapsed>=interval){
								// The cache is overwritten only when the server returns a usable
								// list; otherwise the old file stays.
								String result = getInternetData(url);
							}
						}	
					}
				}
			   
				flag=false;
		   }
	}
	
	//本地文本文件读取
	private String getLocalFile(){			
		InputStream in;
		String result="";
		try {
			in = startactivity.getResources().openRawResource(R.drawable.en);
			if(language.equals("zh")){				
				in.close();
				in = startactivity.getResources().openRawResource(R.drawable.zh);
			}else if(language.equals("ja")){
				in.close();
				in = startactivity.getResources().openRawResource(R.drawable.ja);
			}
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer);      
			// The bundled text is decoded as GBK, and the image_finddiff placeholder is rewritten
			// to the package prefix so that its names match the images copied below.
			result = EncodingUtils.getString(buffer, "gbk");
			result=result.replace("image_finddiff", packageName+"_");
			in.close();     //关闭文件流     
			// Replacing the cache file also discards any older server list.
			if(myFile.exists()){
				myFile.delete();
			}
			myFile.createNewFile();
			FileOutputStream fos1 = new FileOutputStream(myFile);
		    byte[] tag = result.getBytes();
		    fos1.write(tag);		
			fos1.close();
		    
			// six bundled ad images with consecutive resource ids
			for(int k=0;k<6;k++){
				Resources resources = startactivity.getResources();       
				// Copies each image in 1024-byte chunks to packageName_1.jpg through
				// packageName_6.jpg beside the text file, the same names parseJsonMulti uses.
				InputStream inputstream = resources.openRawResource(R.drawable.image_finddiff1+k);           
			    ByteArrayOutputStream outstream = new ByteArrayOutputStream();                        
			    byte[] buffer2 = new byte[1024];    
			    int len = 0;            
			    while( (len = inputstream.read(buffer2)) != -1){                    
			       	outstream.write(buffer2, 0, len);            
			       	}           
			    inputstream.close();                                
			    byte[] data = outstream.toByteArray();     
			
				File file = new File(SDFile.getAbsolutePath()+File.separator+packageName+"_"+(k+1)+".jpg");	
				FileOutputStream outputstream = new FileOutputStream(file); // 文件输出流 
				outputstream.write(data);                      
				outputstream.close();                      			
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//向广告服务器提交包名，解析结果并保存到本地文件
	private String getInternetData(String url) {
		// A plain request checks that the server answers 200 before the form post; any exception
		// leaves this false, and the method then returns an empty string.
		boolean url_enable=false;
		try {
			URL conUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) conUrl.openConnection();										
			if(conn.getResponseCode() == 200){								
				url_enable=true;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		String rs="";	
		if(url_enable){	
			// The refresh clock is reset as soon as the probe succeeds, even if the post or
			// parsing later yields nothing.
			kd_other.putLongValue("uptime", System.currentTimeMillis());
			DefaultHttpClient httpClient = new DefaultHttpClient();									
			HttpPost httppost = new HttpPost(url);														
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");								
			List <NameValuePair> list = new ArrayList <NameValuePair>();									
			// The only form field is the package name.
			list.add(new BasicNameValuePair("packname", packageName));								
			try {							
				httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));															
				HttpResponse response = httpClient.execute(httppost);												
				@SuppressWarnings("unused")
				StatusLine statusLine = response.getStatusLine(); 											
				String jsonString = EntityUtils.toString(response.getEntity());  
				
				// A blank reply, either exactly empty or two spaces followed by CRLF, ends early
				// with an empty result.
				if(jsonString.equals("  \r\n")||jsonString.equals("")){
					httpClient.getConnectionManager().shutdown();
					return rs;
				}																	
				rs=parseJsonMulti(jsonString);	
				// Only a non-empty parsed list replaces the cache file.
				if(rs!=""){					
					if(myFile.exists()){
						myFile.delete();
					}
					myFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(myFile);
				    byte[] buf = rs.getBytes();
				   	fos.write(buf);		
					fos.close();
				}

			} catch (UnsupportedEncodingException e) {		
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			// The client's connections are released on both the normal path and the exception
			// path.
			httpClient.getConnectionManager().shutdown();
			
		}
		return rs;
	}
//解析Json数据
	private String parseJsonMulti(String strResult) throws IOException{
		 // Stays empty unless at least six ads are present, which callers treat as no usable list.
		 String result="",imageName;	 
		 String hours="";	       	    
		     try { 
		          // The refresh period comes from the first object of the 'hour' array.
		          JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("hour"); 		          		          
		          JSONObject jsonObj=(JSONObject)jsonObjs.opt(0); 
		          hours=jsonObj.getString("time");
		          String fname="ads";
		          // Chinese uses the 'ads' array, Japanese uses 'ads_ja', and any other language
		          // uses 'ads_en'.
		          if(language.equals("zh")){
		        	  fname="ads";
					}else if(language.equals("ja")){
						fname="ads_ja";
					}else{
						fname="ads_en";
					}
		          
		          JSONArray adsObjs = new JSONObject(strResult).getJSONArray(fname); 
		          // Fewer than six entries gives an empty string; when there are more than six,
		          // all of them are processed.
		          if(adsObjs.length()>=6){
		        	  result=result+"data=";
			          for (int i = 0; i < adsObjs.length(); i++) { 
			              JSONObject adsObj=(JSONObject)adsObjs.opt(i);
			              imageName=packageName+"_"+(i+1)+".jpg";		              		              	              
			              
			              //下载图片
			        
			              URL imgurl = new URL(adsObj.getString("img"));
			              // Each image is fetched with a 5-second read timeout and saved as
			              // packageName_(i+1).jpg, overwriting earlier copies; download errors
			              // propagate as IOException to the catch blocks in getInternetData.
			              HttpURLConnection con = (HttpURLConnection)imgurl.openConnection();
			              con.setRequestMethod("GET");
			              con.setReadTimeout(5 * 1000);
			              InputStream inputstream = con.getInputStream();                       
					      ByteArrayOutputStream outstream = new ByteArrayOutputStream();                        
					      byte[] buffer = new byte[1024];    
					      int len = 0;            
					      while( (len = inputstream.read(buffer)) != -1){                    
					       	outstream.write(buffer, 0, len);            
					       	}           
					      inputstream.close();                                
					      byte[] data = outstream.toByteArray();      				
						  File file = new File(SDFile.getAbsolutePath()+File.separator+imageName);	
						  FileOutputStream outputstream = new FileOutputStream(file); // 文件输出流 
						  outputstream.write(data);                      
						  outputstream.close();                      				 			              		              
			              
			              
			              // The seven fields are name, saved image file, size, update, install,
			              // downUrl and packname, joined by '@@'.
			              result=result+adsObj.getString("name")+"@@";		            			            		              		              
			              result=result+imageName+"@@";		            			            	            		              		              		              
			              result=result+adsObj.getString("size")+"@@";			            				              		              		              	
			              result=result+adsObj.getString("update")+"@@";	
			              result=result+adsObj.getString("install")+"@@";			            	            	              
			              result=result+adsObj.getString("downUrl")+"@@";			            			            	              
			              result=result+adsObj.getString("packname");				            	              		           
					      
					      // Entries are separated by ';', with none after the last one.
					      if(i<adsObjs.length()-1)result=result+";";
			          }
			          // Appends the period, e.g. a time of 12 gives '...&&time=12', which run
			          // later splits on '&&'.
			          result=result+"&&time="+hours;	
			          return result;
		          }
	        } catch (JSONException e) {
	            System.out.println ("Jsons parse error !");
	            e.printStackTrace();
	        } 
	

		return result;	
	}	
	
}
