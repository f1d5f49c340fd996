/*
 * Shows the URLs passed in the "image" extra as swipeable full-screen pages and starts at the
 * "position" extra. Each page is a new ImageView that Glide fills when the pager asks for it, and
 * it is removed from the container when the pager drops it. The view itself is the page key, which
 * isViewFromObject compares by identity. Tapping any page finishes the activity.
 */
package com.evbebex.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evbebex.R;
import com.evbebex.util.HackyViewPager;

/**
 * Full-screen photos: the "image" array, opened at "position". A tap closes the screen.
 */
public class ImageLookActivity extends BaseActivity {

    HackyViewPager vpImage;
    String[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look);
        images = getIntent().getStringArrayExtra("image");
        // A missing extra becomes an empty array, so getCount returns 0 and the pager shows
        // nothing instead of throwing on images.length.
        if (images == null) {
            images = new String[0];
        }
        vpImage = findViewById(R.id.vp_image);
        vpImage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageLookActivity.this);
                Glide.with(ImageLookActivity.this).load(images[position])
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so there are pages to move to; ViewPager clamps an out-of-range
        // index into 0..count-1.
        vpImage.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
