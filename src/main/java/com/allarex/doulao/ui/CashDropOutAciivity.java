/*
 * Plays an animated raw resource full-screen and closes on any tap on it. The resource is decoded
 * into a Movie and handed to the custom gif view, which stretches it to fill the view with no
 * padding.
 */
package com.allarex.doulao.ui;

import android.graphics.Movie;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.view.MyGifView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CashDropOutAciivity extends BaseActivity implements View.OnClickListener {
    private MyGifView choa_mygifview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_drop_out_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        choa_mygifview= (MyGifView) findViewById(R.id.choa_mygifview);
        choa_mygifview.setOnClickListener(this);

        try {
            // BufferedInputStream supports mark and reset, and marking with the available length
            // lets the decoder rewind while it reads. An IOException here is only logged and
            // leaves the view without a movie.
            InputStream is = new BufferedInputStream(getResources().openRawResource(R.raw.xjdl));
            is.mark(is.available());
            Movie movie =  Movie.decodeStream(is);
            choa_mygifview.setScaleType(ImageView.ScaleType.FIT_XY);
            choa_mygifview.setPadding(0,0,0,0);
            choa_mygifview.setMovie(movie);
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
