/*
 * Clears cached data off the UI thread while a loading dialog is shown. onPreExecute shows the
 * dialog. doInBackground clears the image loader's disk and memory caches, then empties the app's
 * media folders through SDCardUtils.cleanCache. onPostExecute shows a success toast, runs the
 * caller's callback and finally dismisses the dialog.
 */
package com.valdavex.services;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.dialogs.LoadingDialog;
import com.valdavex.education.R;
import com.valdavex.interfaces.ClearCacheInterface;
import com.valdavex.utils.SDCardUtils;

public class CleaCacheAsyncTask extends AsyncTask<Void, Void, Void>{

	private ImageLoader imageLoader;
	private Context mContext;
	private LoadingDialog loadingDialog;
	
	private ClearCacheInterface clearCacheInterface;
	
	public CleaCacheAsyncTask(Context mContext,ImageLoader imageLoader,ClearCacheInterface clearCacheInterface){
		this.mContext=mContext;
		this.imageLoader=imageLoader;
		loadingDialog=new LoadingDialog(mContext);
		this.clearCacheInterface=clearCacheInterface;
	}
	
	
	@Override
	protected void onPreExecute() {
		loadingDialog.showDialog(mContext.getString(R.string.cache_clean_ing));
		super.onPreExecute();
	}
	@Override
	protected Void doInBackground(Void... params) {
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		SDCardUtils.cleanCache(mContext);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// doInBackground always returns null and reports no failure, so the success toast and
		// callback run whenever the task completes.
		Toast.makeText(mContext, R.string.cache_clean_success, Toast.LENGTH_SHORT).show();
		clearCacheInterface.callback();
		loadingDialog.dismiss();
		super.onPostExecute(result);
	}

}
