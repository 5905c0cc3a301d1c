/*
 * A Cordova plugin that lets the web layer check for a hot-fix web bundle, download and unpack it,
 * or discard it, all inside the app's private "patch" directory. initialize derives two paths from
 * that directory: zipDest for the downloaded archive and fileDest for the unpacked files. execute
 * maps each action name to a handler and builds request URLs from a host read from preferences.
 * check, download and reset do their work on Cordova's thread pool and answer through the callback
 * later, so execute returns true at once.
 */
package com.sohu.mail.hybrid.hotfix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFix extends CordovaPlugin {

	private static final String TAG = "Cordova.Plugin.hybrid.HotFix";

	private static final String HOST_PROPERTY_KEY = "HOTFIXHOST";
	private static final String PKG_NAME = "pkg.zip";

	private static final String ERROR_INVALID_PARAMETERS = "参数格式错误";

	private String host;
	private String zipDest;
	private String fileDest; 

	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);

		// Android's getDir creates the "patch" directory if it is absent, so both derived paths
		// share an existing parent.
		String patchDir = webView.getContext().getDir("patch", Context.MODE_PRIVATE).getPath();
		zipDest = patchDir + File.separator + "pkg";
		fileDest = patchDir + File.separator + "hotfix";
		Log.d(TAG, "Initializing");
		Log.d(TAG, "destination is ： " + patchDir);
	}

	/**
	 * Dispatches the requested action to its handler.
	 * @return whether the action was handled.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		// getHost caches the host in the field, so preferences are read at most once per plugin
		// instance.
		String host = getHost();
		if (action.equals("check")) {
			String version = "";
			try {
				version = args.getString(0);
			} catch (JSONException e) {
				// A missing or non-string first argument is reported to the caller, and false is
				// returned.
				callbackContext.error(ERROR_INVALID_PARAMETERS);
				return false;
			}
			return check(callbackContext, host + "/version?versionId=" + version);
		} else if (action.equals("download")) {
			String id = "";
			try {
				id = args.getString(0);
			} catch (JSONException e) {
				callbackContext.error(ERROR_INVALID_PARAMETERS);
				return false;
			}
			return download(callbackContext, host + "/download?id=" + id);
		}else if(action.equals("reset")){
			return reset(callbackContext);
		}else if(action.equals("update")){
			// Answers synchronously without touching disk, so the path is returned even if no
			// bundle has been unpacked yet.
			callbackContext.success(fileDest + "/www");

			return true;
		}
		return false;
	}

	public String getHost(){
		if(host == null ){
			// An absent key yields "", which is cached like any other value, and URLs then start
			// with "/". new URL rejects such a URL, and the handler reports "error".
			host = preferences.getString(HOST_PROPERTY_KEY,"");
		}
		return host;
	}


	private boolean check(final CallbackContext callbackContext, final String checkUrl) {
		Log.d(TAG, "check latest version");

		cordova.getThreadPool().execute(new Runnable() {

			public void run() {
				HttpURLConnection httpURLConnection = null;
				try {
					httpURLConnection = (HttpURLConnection) new URL(checkUrl).openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setReadTimeout(10000);
					httpURLConnection.setConnectTimeout(10000);
					httpURLConnection.setUseCaches(false);
					// Only status 200 counts as success. Any other status reports "error" without
					// reading the body.
					if (httpURLConnection.getResponseCode() == 200) {
						String result = Utils.getStringFromInputStream(httpURLConnection.getInputStream());
						Log.d(TAG, "check response is : " + result);
						// The body must be a JSON object. Anything else throws, and the catch
						// below reports "error".
						JSONObject jsonObject = new JSONObject(result);

						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
						// The callback is kept open after this result instead of being closed.
						pluginResult.setKeepCallback(true);
						callbackContext.sendPluginResult(pluginResult);
					} else {
						callbackContext.error("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("error");
				}finally {
					// The connection is still null if the URL could not be built or opened.
					if(httpURLConnection!=null){
						httpURLConnection.disconnect();
					}
				}
			}
		});

		return true;
	}


	private boolean reset(final CallbackContext callbackContext){
		Log.d(TAG,"reset");
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try{
					// Only the unpacked bundle is removed. The archive under zipDest stays.
					Utils.deleteDirectory(fileDest);
					callbackContext.success("ok");
				}catch (Exception e){
					e.printStackTrace();
					callbackContext.error("error");
				}finally {
					Log.d(TAG,"did reset");
				}
			}
		});

		return true;

	}

	private boolean download(final CallbackContext callbackContext, final String downloadUrl) {
		Log.d(TAG, "fetch new version");

		cordova.getThreadPool().execute(new Runnable() {

			public void run() {
				HttpURLConnection httpURLConnection = null;
				try {
					httpURLConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setUseCaches(false);
					int responseCode = httpURLConnection.getResponseCode();
					if (responseCode == 200) {
						// The old archive is cleared before the new one is saved. The returned
						// value is logged as the package hash and sent back on success.
						Utils.deleteDirectory(zipDest);
						String pkgCheckSum = Utils.checkAndSaveFiles(httpURLConnection.getInputStream(),zipDest,PKG_NAME,"MD5");
						Log.d(TAG,"patch pkg's hash is : " + pkgCheckSum);
						// fileDest is deleted only after the archive has been saved, so a failed
						// download leaves the previous bundle in place.
						Utils.deleteDirectory(fileDest);
						Utils.unZip(zipDest + File.separator+ PKG_NAME,fileDest);
						callbackContext.success(pkgCheckSum);
					} else {
						callbackContext.error("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("error");
				}finally {
					if(httpURLConnection!=null){
						httpURLConnection.disconnect();
					}
				}
			}
		});

		return true;
	}
}
