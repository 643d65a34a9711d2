/*
 * Runs volume queries and volume changes against McntJniController off the main thread and reports
 * each result through the caller's callback. Each public method records a command code and a
 * callback in fields, cancels a task that is still running, and calls run(). run() starts a new
 * AsyncTask whose doInBackground makes the controller call. That task's onPostExecute then
 * dispatches the result to the callback that matches its command.
 */
package com.torvovan;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class PlayerHandler extends Handler {

	/**
	 * This field is static, so it is shared by every PlayerHandler instance; each public request
	 * sets it just before run() reads it.
	 */
	private static int cmd = 0;
	private McntJniController.SetVolumeCallback setVolumeCallback;
	private McntJniController.GetVolumeCallback getVolumeCallback;
	private McntJniController.GetMaxVolumeCallback getMaxVolumeCallback;

	private int setVolume = 0;
	/**
	 * Only the most recent task is kept here. A task that is still PENDING rather than RUNNING is
	 * not flagged when a newer request arrives.
	 */
	private requestMcntJniControllerIntegerAsyncTask asyncInteger = null;


	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

	}

	/**
	 * Exactly one branch matches the code just stored in cmd. For 41014 the volume is passed as a
	 * second parameter.
	 */
	public void run() {
		/**
		 * get max Volume
		 */
		if(cmd == 41010){
			asyncInteger = new requestMcntJniControllerIntegerAsyncTask();
			asyncInteger.execute(41010);
		}

		/**
		 * set volume
		 */
		if(cmd == 41014){
			asyncInteger = new requestMcntJniControllerIntegerAsyncTask();
			asyncInteger.execute(41014, setVolume);
		}

		/**
		 * get Volume
		 */
		if(cmd == 41009){
			asyncInteger = new requestMcntJniControllerIntegerAsyncTask();
			asyncInteger.execute(41009);
		}


	}//run

	/**
	 * set volume
	 * @param nVolume volume to set
	 * */
	public void setVolume(McntJniController.SetVolumeCallback mCallback, int nVolume){
		cmd = 41014;
		setVolume = nVolume;
		setVolumeCallback = mCallback;
		// Flagging the task before cancel(true) makes its onPostExecute return early, so only the
		// newest request reaches its callback.
		if(asyncInteger !=null && asyncInteger.getStatus()  ==  AsyncTask.Status.RUNNING){
			asyncInteger.onCancelAsync();
			asyncInteger.cancel(true);
		}

		run();
	}

	/**
	 * get Volume
	 * */
	public void getVolume(McntJniController.GetVolumeCallback mCallback){
		cmd = 41009;
		getVolumeCallback = mCallback;
		if(asyncInteger !=null && asyncInteger.getStatus()  ==  AsyncTask.Status.RUNNING){
			asyncInteger.onCancelAsync();
			asyncInteger.cancel(true);
		}

		run();
	}

	/**
	 * get Max Volume
	 * */
	public void getMaxVolume(McntJniController.GetMaxVolumeCallback mCallback){
		cmd=41010;
		getMaxVolumeCallback = mCallback;
		if(asyncInteger !=null && asyncInteger.getStatus()  ==  AsyncTask.Status.RUNNING){
			asyncInteger.onCancelAsync();
			asyncInteger.cancel(true);
		}

		run();
	}



	/**
	 * The inner cmd shadows the outer static one and is taken from params[0]. The callbacks, by
	 * contrast, are read from the outer fields when the result is posted, so a later request of
	 * the same kind replaces them.
	 */
	private class requestMcntJniControllerIntegerAsyncTask extends AsyncTask<Integer,Integer, Integer> {
		private int cmd =-1;
		private boolean asyncCancel = false;

		@Override
		protected Integer doInBackground(Integer... params) {
			cmd = params[0];
			if(cmd == -1) return -1;
			if(asyncCancel) return -1;

			/**
			 * 설정된 볼륨의 최대값 조회
			 * */
			if(cmd == 41010){
				return McntJniController.getMaxVolume();
			}

			/**
			 *  볼륨설정 <br>
			 *  
			 *  @return <br>
			 *  성공 명령 코드 <br>
			 *  실패 -1   <br>
			 * */
			if(cmd == 41014){
				// Example: setVolume(cb, 7) passes (41014, 7). This returns 41014 when the
				// controller reports a value of 0 or more, and -1 otherwise.
				if(McntJniController.setVolume(params[1])>=0){
					return params[0];
				}else{
					return -1;
				}
			}


			/**
			 * 현재 볼륨값 조회
			 * */
			if(cmd == 41009){
				return McntJniController.getVolume();
			}
			return -1;
		}

		@Override
		protected void onCancelled(Integer result) {
			asyncCancel = true;
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Results from flagged tasks are dropped without calling any callback.
			if(asyncCancel == true) return;
			if(cmd == 41010){
				getMaxVolumeCallback.ReturnGetMaxVolume(result);
			}else if(cmd == 41014){
				if(result ==-1){
					setVolumeCallback.ReturnSetVolume(result);
				}else{
					setVolumeCallback.ReturnSetVolume(result);
				}
			}else if(cmd == 41009){
				getVolumeCallback.ReturnGetVolume(result);
			}
		}

		protected void onCancelAsync(){
			asyncCancel = true;
		}
	}


}//PlayerHandler
