/*
 * Shows a splash screen that swaps between two background drawables every 300 ms, then after 3000
 * ms opens MainActivity and finishes itself. Two Timers drive this: blinkTimer repeats the
 * blinking, and timer fires once to switch screens. Pressing back cancels both, so MainActivity is
 * not opened after the user leaves.
 */
package com.quavaro.international.flashalert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.logs.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private Timer timer;
	private Timer blinkTimer;
	private TimerTask blinkTask;
	private TimerTask task;
	RelativeLayout splashLayout;
	/**
	 * Records which drawable is showing. It starts false to match the "off" background set in
	 * onCreate, so the first tick switches to "on".
	 */
	private boolean isOn=false;

	private long splashDelay = 3000;


	@Override
	public void onBackPressed() {

		if(blinkTimer!=null)
			blinkTimer.cancel();
		if(timer!=null)
			timer.cancel();
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.c(this);
		setContentView(R.layout.splash_screen);
	
		splashLayout = (RelativeLayout) findViewById(R.id.relativ);

		splashLayout.setBackgroundResource(R.drawable.spash_screen_off);
		blinkTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the background change is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {							
							if(!isOn){
						splashLayout.setBackgroundResource(R.drawable.spash_screen_on);						
						isOn=true;
							
					}else{							
						splashLayout.setBackgroundResource(R.drawable.spash_screen_off);
						isOn=false;	
					}			
					
			}							

				});

			}
		};
		blinkTimer = new Timer();
		blinkTimer.schedule(blinkTask, 0, 300);

		task = new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent().setClass(SplashActivity.this,
						MainActivity.class);
				SplashActivity.this.startActivity(intent);
				// Stops the blinking before this activity finishes, so no later tick touches its
				// layout.
				blinkTimer.cancel();
				SplashActivity.this.finish();
			}
		};
		timer = new Timer();
		timer.schedule(task, splashDelay);		
	}
}
