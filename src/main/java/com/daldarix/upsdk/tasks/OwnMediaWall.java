package com.daldarix.upsdk.tasks;

import android.content.Context;

import com.daldarix.upsdk.net.request.UpsHttpRequestUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class OwnMediaWall {
	private ArrayList<ZhuanOwnmedia> mOwnmediaArrayList;
	private CountDownLatch countDownLatch;

	
	private static OwnMediaWall mInstance;
	private static Context mContext;
	
	private OwnMediaWall(){
		
	}
	public static OwnMediaWall getInstance(Context context){
		mContext = context;
		if(mInstance == null){
			mInstance = new OwnMediaWall();
		}
		return mInstance;
	}
	
	
	/**
	 * Only the timer releases the latch, so every call waits about 3000 ms. It then returns the
	 * list as it stands.
	 */
	public ArrayList<ZhuanOwnmedia> loadOwnMedia(){
		if (mOwnmediaArrayList == null) {
			mOwnmediaArrayList = new ArrayList<ZhuanOwnmedia>();
		}
		countDownLatch = new CountDownLatch(1);

		new Thread(new OwnMediaRunnable()).start();
		Timer timer = new Timer();
		// A new Timer is created for each call.
		timer.schedule(new DowTimerTask(countDownLatch), 3000);
		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
		}
		timer.cancel();
		return mOwnmediaArrayList;
		
		
	}
	private class DowTimerTask extends TimerTask {
		private CountDownLatch mCountDownLatch;

		DowTimerTask(CountDownLatch downLatch) {
			mCountDownLatch = downLatch;
		}

		@Override
		public void run() {
			mCountDownLatch.countDown();
		}
	}
	private class OwnMediaRunnable implements Runnable {

		@Override
		public void run() {
			UpsHttpRequestUtils.getURLResponse("http://api.sample-host.example/ad/tasklist");
		}

	}
}
