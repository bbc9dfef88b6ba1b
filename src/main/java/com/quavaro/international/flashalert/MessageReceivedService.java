package com.quavaro.international.flashalert;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

import com.meltevio.prefs.ToggleFlashPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This service class gets executed in background if application manages to
 * open in mobile other wise not
 **/
@SuppressLint("NewApi")
public class MessageReceivedService extends Service {
	private Timer timer;

	private TimerTask timerTask;
	/**
	 * Counts toggles, not flashes: each on and each off adds one. So flashRepeat 4 gives two
	 * on/off cycles and 2 gives one.
	 */
	private int flashCount = 0;
	private Parameters params;

	private int flashRepeat = 2;
	// sender that started the service, from the "from" extra
	private String from = "";

	// get status of camera
	boolean isCameraInUse = false;

	// get flashing interval
	int flashDuration;
	int flashInterval;

	// status of camera
	boolean isCameraOpen = false;

	// status of flash
	boolean isFlashOn = false;
	private Intent serviceIntent;

	// toggle flash
	private void toggleFlash() throws RuntimeException {
		
		try {
			// isCameraInUse() also opens the camera when none is held. A failed open is taken to
			// mean another app holds it, and the service stops itself.
			isCameraInUse = isCameraInUse();
			
			//check whether camera is in use or not
			if (isCameraInUse) {
				stopService(serviceIntent);
			} else {

				// turn on flashlight only no of times defined by flashrepeat
				// variable
				if (flashCount < flashRepeat) {
					// The camera stays open across timer ticks. It is opened here only if
					// isCameraInUse() did not already open it.
					if (!isCameraOpen) {
						// starting camera
						MainActivity.camera = Camera.open();
						params = MainActivity.camera.getParameters();
						isCameraOpen = true;
						
					}

					// get flash mode of camera
					List<String> flashModes = params.getSupportedFlashModes();
					if (flashModes == null)
						flashModes = new ArrayList<String>();

					// toggle flash
					if (isFlashOn) {

						// flashOn is true , so off the flash.
						if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
							
							// Every matching branch sets FLASH_MODE_OFF. The mode list only
							// decides whether any change is made, while isFlashOn flips either
							// way.
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.stopPreview();
						} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.stopPreview();
						} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.stopPreview();
						}
						isFlashOn = false;
					} else {
						// flashOn false, so on the flash
						if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
							// Torch is set whichever of the three modes matched. If none is
							// listed, nothing changes but isFlashOn still becomes true.
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.startPreview();
						} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.startPreview();
						} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							MainActivity.camera.setParameters(params);
							MainActivity.camera.startPreview();
						}
						isFlashOn = true;
					}

					// increase flash light toggle count
					flashCount++;
				} else {
					// stop camera service / release camera
					stopService(serviceIntent);
				}

			}
		} catch (Exception e) {
			
			e.printStackTrace();
			// release camera
			MainActivity.camera.release();
			MainActivity.camera = Camera.open();
		}
	}

	// checking camera status
	public boolean isCameraInUse() {
		try {
			
			// Opens the camera only when neither MainActivity nor this service already holds one.
			// Getting here without an exception means the camera is free.
			if (MainActivity.camera == null && !isCameraOpen) {
				// getting camera parameters
				MainActivity.camera = Camera.open();
				params = MainActivity.camera.getParameters();
				isCameraOpen = true;
			}
			return false;
		} catch (Exception e) {
			// Camera.open() throws when the camera cannot be opened, so any exception is reported
			// as in use.
			return true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		// releasing camera
		if (MainActivity.camera != null) {
			// Frees a camera held by MainActivity so Camera.open() in this service can succeed.
			MainActivity.camera.release();
			MainActivity.camera = null;
		}

		// get flashing duration saved in preferences
		flashDuration = ToggleFlashPrefs
				.getMSGFlashDuration(getApplicationContext());
		flashInterval = ToggleFlashPrefs
				.getMSGFlashInterval(getApplicationContext());

		// set flash count
		flashRepeat = 4;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is kept for stopService() calls made from the timer thread. It may be null,
		// so the extra is read only when present.
		this.serviceIntent = intent;
		// get from string
		if (serviceIntent != null) {
			from = serviceIntent.getStringExtra("from");
			if (from != null && from.trim().length() > 0) {
				// Any non-empty "from" extra replaces the saved timings. The first toggle comes
				// after 150 ms, the period falls to the fixed 150 ms below, and there is one
				// on/off cycle.
				flashDuration = 0;
				flashInterval = 150;
				flashRepeat = 2;
			}
		}

		// A start during a running sequence cancels its timer, so one timer toggles the camera.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				toggleFlash();
			}
		};

		// schedule timer task
		if (flashDuration == 0) {
			// Timer.schedule rejects a period of zero, so 150 ms is used instead.
			timer.schedule(timerTask, flashInterval, 150);
		} else {
			// flashInterval is the first delay and flashDuration the period between toggles, both
			// in milliseconds.
			timer.schedule(timerTask, flashInterval, flashDuration);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @return The return value indicates whether the specified service class
	 *         was found.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean stopService(Intent intent) {
		
		//if flash on turn off
		if (isFlashOn) {
			params = MainActivity.camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				MainActivity.camera.setParameters(params);
				
			} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				MainActivity.camera.setParameters(params);
				
			} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				MainActivity.camera.setParameters(params);
				
			}
			// Reached only while the flash is lit. The camera is released here, and the later
			// release runs only if one is still held.
			MainActivity.camera.stopPreview();
			isFlashOn = false;
			isCameraOpen = false;
			MainActivity.camera.release();
			MainActivity.camera = null;
		}
		if (timer != null) {
			// Cancelling stops further toggleFlash() calls; a run already in progress finishes.
			timer.cancel();
			timer = null;
		}

		if (isCameraOpen) {
			isCameraOpen = false;
		}
		if (isFlashOn) {
			isFlashOn = false;
		}
		// releasing camera
		if (MainActivity.camera != null) {
			MainActivity.camera.release();
			MainActivity.camera = null;
		}
		// A service that Android restarted has no intent of its own.
		return super.stopService(intent != null ? intent : new Intent(this, MessageReceivedService.class));
	}

}
