/*
 * Screen that only inflates the subtool layout and puts the subtool mipmap image into its
 * ImageView; it has no listeners or other behaviour.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

public class SubTool extends BaseActivity{
	private ImageView subtoolimg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.subtool);
		super.onCreate(savedInstanceState);
		subtoolimg=(ImageView)findViewById(R.id.subtoolimg);
		subtoolimg.setImageResource(R.mipmap.subtool);
		
	}
	
}
