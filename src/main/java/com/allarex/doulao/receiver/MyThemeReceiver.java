/*
 * Forwards every broadcast it receives to the SaveListenter given in its constructor by calling
 * saveEnd, without reading the intent.
 */
package com.allarex.doulao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allarex.doulao.Listener.SaveListenter;

public class MyThemeReceiver extends BroadcastReceiver {

		private SaveListenter sl;
		public MyThemeReceiver(SaveListenter sl) {
			super();
			this.sl = sl;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			sl.saveEnd();
		}

	}
