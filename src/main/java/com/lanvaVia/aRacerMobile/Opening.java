/*
 * Plays a splash animation by swapping 31 drawable frames into one ImageView, one every 35 ms
 * through a Handler, then starts MainActivity and finishes itself. The frame index lives in a
 * field, so the same reposted Runnable moves it forward on each run.
 */
package com.lanvaVia.aRacerMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class Opening extends Activity {

	ImageView splashImage;
	int[] frames = new int[] { R.drawable.opening_1, R.drawable.opening_2, R.drawable.opening_3, R.drawable.opening_4, R.drawable.opening_5, R.drawable.opening_6, R.drawable.opening_7, R.drawable.opening_8,
			R.drawable.opening_9, R.drawable.opening_10, R.drawable.opening_11, R.drawable.opening_12, R.drawable.opening_13, R.drawable.opening_14, R.drawable.opening_15, R.drawable.opening_16,
			R.drawable.opening_17, R.drawable.opening_18, R.drawable.opening_19, R.drawable.opening_20, R.drawable.opening_21, R.drawable.opening_22, R.drawable.opening_23, R.drawable.opening_24,
			R.drawable.opening_25, R.drawable.opening_26, R.drawable.opening_27, R.drawable.opening_28, R.drawable.opening_29, R.drawable.opening_30, R.drawable.opening_31

	};
	int frameIndex = 0; // Frame to be displayed
	/**
	 * Delay in milliseconds between frames; with 31 frames the first image appears after 35 ms and
	 * the handoff comes after about 31 × 35 = 1085 ms.
	 */
	int frameDelay = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opening);

		splashImage = (ImageView) findViewById(R.id.image_opening);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (splashImage != null) {
			// Created here on the main thread, the Handler posts to the main looper, so the
			// Runnable may touch views.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A back press or a rotation ended this splash: it starts nothing.
					if (isDestroyed()) return;
					splashImage.setImageResource(frames[frameIndex]);
					frameIndex++;
					// After the 31st frame frameIndex reaches 31, equal to frames.length, so the
					// else branch runs once and nothing is reposted.
					if (frameIndex < frames.length) {
						handler.postDelayed(this, frameDelay); // do it again
					} else {
						
						Intent home = new Intent();
						home.setClass(Opening.this, MainActivity.class);
						startActivity(home);
						finish(); // Only remove this activity after creating the new one

					}
				}
			}, frameDelay);// Wait a bit and draw the image
		}
	}

}
