/*
 * Runs at launch to show the user agreement before opening the game activity named in the manifest
 * meta-data. If DataStorage says the user has already agreed, it goes straight to the game. If
 * not, it reads four agreement texts from meta-data, or fetches them from the server when the
 * private text is empty, and stores them in SdkSession. In each of these cases an AgreenmentDialog
 * is shown with a Runnable that calls goToMain.
 */
package com.mellevia.sdk.moduel.web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

import org.json.JSONObject;

public class FjdPrivateActivity extends BaseActivity{
	
	String privateString;
	String userString;
	String collectString;
	String childString;
	private static final int REQUEST_READ_PHONE_STATE = 1;
	/**
	 * Keeps a reference to this activity for the anonymous callbacks below.
	 */
	private FjdPrivateActivity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or the call
		// fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_agreenment"));
		initView();

	}
	
	private void initView() {
		if(!DataStorage.readIsAgreeStartApp(context)){
			SdkSession.isContextNull(context);
			try {
				String pkg = context.getPackageName();
				// GET_META_DATA is needed for ai.metaData to be filled in. If the lookup throws,
				// the catch below leaves the four strings null.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
				// getString with a default returns "" when the key is missing.
				privateString = ai.metaData.getString("FJD_PRIVATE","");
				userString = ai.metaData.getString("FJD_USRE","");
				collectString = ai.metaData.getString("FJD_COLLECT","");
				childString = ai.metaData.getString("FJD_CHILD","");
				LogUtil.debugLog("yinsi",privateString+"/n"+userString+"/n"+collectString+"/n"+childString);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Only the private text decides whether to fetch from the server. In the other branch,
			// the other three texts are used as they are, even when empty.
			if(TextUtils.isEmpty(privateString)){
				InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
					@Override
					public void success(JSONObject jsonObject) {
						try {
							// Each key is copied only if it is present, so a missing key leaves
							// the session's earlier value. A parse error skips the remaining keys,
							// but the dialog is still shown.
							if (jsonObject.has("private")){
								SdkSession.getInstance().setPrivateDoc(jsonObject.getString("private"));
							}
							if (jsonObject.has("user")){
								SdkSession.getInstance().setUserDoc(jsonObject.getString("user"));
							}
							if (jsonObject.has("collect")){
								SdkSession.getInstance().setCollectDoc(jsonObject.getString("collect"));
							}
							if (jsonObject.has("child")){
								SdkSession.getInstance().setChildDoc(jsonObject.getString("child"));
							}
						}catch (Exception e){
							e.printStackTrace();
						}

						new AgreenmentDialog(context, new Runnable() {
							@Override
							public void run() {
								goToMain();
							}
						}).showDialog();
					}

					@Override
					public void failed(int code, String msg) {
						// When the request fails, the dialog is still shown, using whatever texts
						// the session already holds.
						new AgreenmentDialog(context, new Runnable() {
							@Override
							public void run() {
								goToMain();
							}
						}).showDialog();
					}
				});
			}else{
				// The meta-data texts are stored as read, including any that are empty.
				SdkSession.getInstance().setPrivateDoc(privateString);
				SdkSession.getInstance().setUserDoc(userString);
				SdkSession.getInstance().setCollectDoc(collectString);
				SdkSession.getInstance().setChildDoc(childString);
				new AgreenmentDialog(context, new Runnable() {
					@Override
					public void run() {
						goToMain();
					}
				}).showDialog();
			}

		}else {
			goToMain();
		}
	}

	/*
	 * 启动 meta-data 中 game_activity 指定的游戏界面
	 */

	public void goToMain(){
		// The game_activity value must be a fully qualified class name for Class.forName. finish()
		// removes this activity, so pressing back does not return to it. A missing key or an
		// unknown class only gets logged, and this activity stays open.
		String pkg = getPackageName();
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(pkg,
					PackageManager.GET_META_DATA);
			String gameActivity = ai.metaData.getString("game_activity");

			startActivity(new Intent(this, Class.forName(gameActivity)));
			finish();
		} catch (Exception e) {
			LogUtil.errorLog("sdkSession",
					"loadDataFromResource:" + e.getMessage() + "," + e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	   protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	   }

}
