package activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one picture (extra URL) over the whole screen; extra ID, when not 0, is a drawable shown
 * while it loads or when it fails. A tap closes it.
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        int id = getIntent().getIntExtra("ID", 0);
        String url = getIntent().getStringExtra("URL");
        if (id != 0) {
            Glide.with(this).load(url).placeholder(id).error(id).into(imageView);
        } else {
            Glide.with(this).load(url).into(imageView);
        }
    }
}
