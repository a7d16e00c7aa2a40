/*
 * Downloads one URL to a local file on a background thread, then reports the result on the UI
 * thread through DownloadInterface. The error flag is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs after the background work has finished. Only
 * FileNotFoundException and IOException are turned into onFail.
 */
package com.valdavex.common;

import android.os.AsyncTask;

import com.valdavex.interfaces.DownloadInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<Void, Void, Void>{

	private String audioUrl ;
	private String savePath ;
	private boolean error = false ;
	private DownloadInterface downloadInterface ;
	
	public DownloadAsyncTask(String audioUrl , String savePath , DownloadInterface downloadInterface){
		this.audioUrl = audioUrl ;
		this.savePath = savePath ;
		this.downloadInterface = downloadInterface ;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute() ;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		byte[] bytes = new byte[1024] ;
		try {
			// The output file is opened before the network connection, so a bad savePath fails
			// before any request is made.
			FileOutputStream fileOutputStream = new FileOutputStream(new File(savePath)) ;
			URL url = new URL(audioUrl);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = httpConn.getInputStream();
			int leng = -1 ;
			
			// The body is copied in chunks of up to 1024 bytes until read returns -1 at end of
			// stream. Only the leng bytes actually read are written.
			while( (leng = inputStream.read(bytes)) != -1 ){
				fileOutputStream.write(bytes, 0, leng);
			}
			
			fileOutputStream.close() ;
			inputStream.close() ;
			
			// This is reached only if every step above completed without an exception.
			error = false ;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace() ;
			error = true ;
		} catch (IOException e) {
			e.printStackTrace() ;
			error = true ;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Exactly one callback fires per run, on the UI thread, chosen by the flag set in
		// doInBackground.
		if(error){
			downloadInterface.onFail();
		}else{
			downloadInterface.onSuccess();
		}
		
		super.onPostExecute(result);
	}

}
