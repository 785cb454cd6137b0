/*
 * Persists app data in three places: a private internal file named save_data, the default
 * SharedPreferences, and JSON files under a directory the caller gives. saveData and readFile are
 * the round trip for that file. When reading fails, InitData writes DATASAVE into the same file.
 * The preference helpers are separate key-value wrappers that commit synchronously. createJSON
 * first makes sure the folder exists through newFolderJson, and readJsonFile reads any such file
 * back as raw text.
 */
package com.obrinia.gtrack.onetracklocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

public class ManageData {
	/**
	 * Content that InitData writes into save_data when readFile cannot read it.
	 */
	private static String DATASAVE="";
	private static String FILENAME="save_data";
	public static void saveData(Context a, String data){
		FileOutputStream fos = null;
		try {
			// Leading and trailing whitespace is never stored. MODE_PRIVATE replaces the whole
			// file instead of appending to it.
			data=data.trim();
			fos = a.openFileOutput("save_data", Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.flush();
			fos.close();
		} catch ( Exception e ) {
			System.out.println("Uh oh, got an IOException error: " + e.getMessage() );
		
		} finally {
			// the data is written once more in any case
			try {
				fos = a.openFileOutput("save_data", Context.MODE_PRIVATE);
				fos.write(data.getBytes());
				fos.close();
			} catch ( Exception e ) {
				Log.d("debug", "finally IOException error trying to close the file: " + e.getMessage() );
			}
		}
	}
	/**
	 * Reads save_data line by line and joins the lines with no separator, so line breaks are lost.
	 * On any failure it recreates the file through InitData and returns null, or the text already
	 * read if only the close failed.
	 */
	public static String readFile(Context a){
		String data=null;
		try {
			FileInputStream fis = a.openFileInput("save_data");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String line;
			while (( line = bufferedReader.readLine()) != null) {
				sb.append(line);
				
			}
			data=sb.toString();
			bufferedReader.close();
			Log.d("data","data ----  len"+data.length());
			return sb.toString();
		} catch ( Exception e ) {
			InitData(a);
		}
		return data;
	}
	private static void InitData(Context a ) {
		FileOutputStream fos = null;
		try {
			fos = a.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(DATASAVE.getBytes());
			fos.close();
		} catch ( Exception e ) {
			System.out.println("Uh oh, got an IOException error: " + e.getMessage() );
		
		} finally {
			try {
				System.out.println("save  finally");
			} catch ( Exception e ) {
				System.out.println("finally IOException error trying to close the file: " + e.getMessage() );
			}
		}
		
	}
	/**
	 * commit blocks until the preference write has finished.
	 */
	public static void savePre(Context a,String key,String val){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, val);
		edit.commit();
	}
	public static void savePreBoolean(Context a,String key,boolean val){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, val);
		edit.commit();
	}
	/**
	 * Returns "" when the key is missing, and retrievePreBoolean returns false in that case.
	 */
	public static  String retrievePre(Context a,String key){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		return pref.getString(key, "");
	}
	public static boolean retrievePreBoolean(Context a,String key){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		return pref.getBoolean(key,false);
	}
	/**
	 * Removes every key in the default preferences, including those written by savePreBoolean.
	 */
	public static void clearALL(Context a){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Writes obj to path+name+"/Details.json". The path is joined without a separator, so it must
	 * end with one: "base/" and "trip1" give "base/trip1/Details.json". Failures are printed, not
	 * thrown.
	 */
	public static void createJSON(String name,String path,String obj){
		
		try{//write the JSON text to <path><name>/Details.json
			newFolderJson(name, path);
			String text=path+name+"/"+"Details"+".json";
			
			File file = new File(text);
			FileWriter writer = new FileWriter(file);
			writer.write(obj);
			writer.flush();
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads in 1024-char chunks and appends only the first numRead chars of each one, so a short
	 * final read is not padded. I/O errors reach the caller.
	 */
	public static String readJsonFile(String path) throws IOException,JSONException{
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(path));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		reader.close();

		return fileData.toString();
	}
	/**
	 * Creates path+name if it is missing. If mkdir fails, for example because parent folders are
	 * absent, it retries with mkdirs, which also creates the parents. Exceptions are ignored, so
	 * createJSON goes on and the FileWriter reports any failure.
	 */
	private static void newFolderJson(String name,String path){
		try{
			File folder = new File(path+name);
			boolean success = false;
			if (!folder.exists()) {
				success = folder.mkdir();
				
			    if (!success) {
			        File file=new File(path,name);
					file.mkdirs();			
			    }
			}
		}catch(Exception e){
			
		}
	}
	
	
}
