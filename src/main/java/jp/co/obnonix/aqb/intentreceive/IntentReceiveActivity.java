/*
 * Entry activity for a deep link. It stores a value taken from the link in shared preferences,
 * then starts the main activity after 10 ms and finishes itself, ignoring back presses in the
 * meantime.
 */
package jp.co.obnonix.aqb.intentreceive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mobage.android.unity3d.MobageUnitySDKActivity;

public class IntentReceiveActivity extends Activity {
	
	private static Activity mThisActivity;
	private static Handler mMoveActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mThisActivity != null)
			{
				Intent i = new Intent(mThisActivity.getApplication(), MobageUnitySDKActivity.class);
				mThisActivity.startActivity(i);
				mThisActivity.finish();
				// Clearing the static reference turns any later message into a no-op, so the main
				// activity is started at most once per creation.
				mThisActivity = null;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		
		String viaMyGC="";
		String aurl = this.getIntent().getDataString();
		// Only links that start with the 18-character prefix count, and the stored value is
		// everything from index 21 on. For a matching 25-character link that is the last 4
		// characters, and a match shorter than 21 characters stores an empty string.
		if(aurl!=null && 18<=aurl.length() && aurl.substring(0,18).equals("aqb://aqb/?rf=mygc")){
			if(21<=aurl.length()){
				viaMyGC=aurl.substring(21);
			}
		}
		
		SharedPreferences Sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor Ed = Sp.edit();
		Ed.putString("VIAMYGC",viaMyGC);
		// The key is written on every launch, so a launch without a matching link overwrites any
		// earlier value with an empty string; commit finishes the write before the switch is
		// scheduled.
		Ed.commit();	

		mThisActivity = this;  //あえて一時変数に代入しないことで、onBackPressed呼ばれても二重にインテントが打ち出されたりしないようにする.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);//10msec後にメインアクティビティに移行する.
	}
	
	@Override
	public void onBackPressed() {
		//何もしないことで戻れなくする.
	}
}
