/*
 * Lets the user set flash duration and interval for calls and for messages with four seek bars,
 * showing each value in a matching text view. The working values start from ToggleFlashPrefs in
 * onCreate, change only when a drag ends, and are written back together when OK is tapped. Cancel
 * or back leaves the stored preferences unchanged. Interstitial ads are requested at creation, on
 * OK, and after most seek-bar changes; each is shown as soon as it loads.
 */
package com.quavaro.international.flashalert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltevio.prefs.ToggleFlashPrefs;

public class Settings extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	SeekBar sbCallInterval, sbCallDuration, sbMsgInterval, sbMsgDuration;
	Button btnOk, btnCancel;
	TextView tvCallInterval, tvCallDuration, tvMsgInterval, tvMsgDuration;

	/**
	 * Working copies of the four timings; they are saved only in onClick for OK.
	 */
	int flashCallInterval;
	int flashCallDuration;

	int flashMsgInterval;
	int flashMsgDuration;
	private InterstitialAd interstitialAd;

	@Override
	public void onClick(View v) {

		// Only OK and Cancel have this listener, so every other click is Cancel and finishes
		// without saving.
		if (v.getId() == R.id.btnOk) {
			load();
			ToggleFlashPrefs.setCallFlashDuration(this, flashCallDuration);
			ToggleFlashPrefs.setCallFlashInterval(this, flashCallInterval);
			ToggleFlashPrefs.setMSGFlashDuration(this, flashMsgDuration);
			ToggleFlashPrefs.setMSGFlashInterval(this, flashMsgInterval);
			finish();
		} else
			finish();
	}
	/**
	 * Each call creates a new InterstitialAd in the field and shows it from onAdLoaded once it has
	 * loaded. A failed load does nothing.
	 */
	public void load() {
		// Prepare an Interstitial Ad Listener
		interstitialAd = new InterstitialAd(Settings.this);
		interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flash_settings);
		// banner ad
				AdView adView = (AdView)this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
		// interstitial ad
		load();

		// text views
		tvCallDuration = (TextView) this.findViewById(R.id.tvCallDuration);
		tvCallInterval = (TextView) this.findViewById(R.id.tvCallInterval);

		tvMsgDuration = (TextView) this.findViewById(R.id.tvMsgDuration);
		tvMsgInterval = (TextView) this.findViewById(R.id.tvMsgInterval);

		// seekbars
		sbCallInterval = (SeekBar) this.findViewById(R.id.sbCallInterval);
		sbCallDuration = (SeekBar) this.findViewById(R.id.sbCallDuration);

		sbMsgInterval = (SeekBar) this.findViewById(R.id.sbMsgInterval);
		sbMsgDuration = (SeekBar) this.findViewById(R.id.sbMsgDuration);

		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		flashCallDuration = ToggleFlashPrefs.getCallFlashDuration(this);
		flashCallInterval = ToggleFlashPrefs.getCallFlashInterval(this);
		flashMsgDuration = ToggleFlashPrefs.getMSGFlashDuration(this);
		flashMsgInterval = ToggleFlashPrefs.getMSGFlashInterval(this);

		tvCallDuration.setText("" + flashCallDuration);
		tvCallInterval.setText("" + flashCallInterval);
		tvMsgDuration.setText("" + flashMsgDuration);
		tvMsgInterval.setText("" + flashMsgInterval);

		// Progress is set before the listeners are attached, so these calls do not reach
		// onProgressChanged. The labels were already filled just above.
		sbCallInterval.setProgress(ToggleFlashPrefs.getCallFlashInterval(this));
		sbCallDuration.setProgress(ToggleFlashPrefs.getCallFlashDuration(this));

		sbMsgInterval.setProgress(ToggleFlashPrefs.getMSGFlashInterval(this));
		sbMsgDuration.setProgress(ToggleFlashPrefs.getMSGFlashDuration(this));

		sbCallInterval.setOnSeekBarChangeListener(this);
		sbCallDuration.setOnSeekBarChangeListener(this);

		sbMsgInterval.setOnSeekBarChangeListener(this);
		sbMsgDuration.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the label follows the drag here. The working field changes in onStopTrackingTouch,
		// so the label can show a value that is not yet stored.
		switch (seekBar.getId()) {
		case R.id.sbCallInterval:
			tvCallInterval.setText("" + progress);
			break;
		case R.id.sbCallDuration:
			tvCallDuration.setText("" + progress);
			break;
		case R.id.sbMsgInterval:
			tvMsgInterval.setText("" + progress);
			break;
		case R.id.sbMsgDuration:
			tvMsgDuration.setText("" + progress);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Stores the final position in the matching field. For example, dragging sbMsgInterval to
		// 200 sets the label to "200" and flashMsgInterval to 200, which is saved only on OK. Call
		// duration is the one case that requests no ad.
		switch (seekBar.getId()) {
		case R.id.sbCallInterval:
			load();
			tvCallInterval.setText("" + seekBar.getProgress());
			flashCallInterval = seekBar.getProgress();
			break;
		case R.id.sbCallDuration:
			tvCallDuration.setText("" + seekBar.getProgress());
			flashCallDuration = seekBar.getProgress();
			break;
		case R.id.sbMsgInterval:
			load();
			tvMsgInterval.setText("" + seekBar.getProgress());
			flashMsgInterval = seekBar.getProgress();
			break;
		case R.id.sbMsgDuration:
			load();
			tvMsgDuration.setText("" + seekBar.getProgress());
			flashMsgDuration = seekBar.getProgress();
			break;
		}

	}
}
