/*
 * Shows the image URLs handed over in the launching intent as swipeable full-screen pages,
 * starting at the requested page, with an "n/total" counter that follows the visible page.
 * onCreate reads the URL list once into urls. The pager adapter and showIndex both read that list,
 * so its size is both the page count and the counter's total. Pages are plain ImageViews that are
 * built when the pager asks for them, filled by Picasso, and removed when the pager drops them.
 */
package com.solrovo.hexin.imageViewer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen pager over the images of the "image_urls" extra (ArrayList of URLs), opened at
 * "image_index". A tap on an image closes it.
 */
public class ImageViewer extends AppCompatActivity {

    private ArrayList<String> urls;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        // The extra must be present, because getCount and showIndex call size() on this list.
        urls = getIntent().getStringArrayListExtra("image_urls");
        tvIndex = (TextView) findViewById(R.id.image_viewer_index);
        ViewPager pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough to match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is made each time the pager needs a page, and destroyItem removes
                // the ones it lets go. Only pages near the current one are therefore held in the
                // container.
                ImageView image = new ImageView(ImageViewer.this);
                Picasso.with(ImageViewer.this).load(urls.get(position)).placeholder(R.drawable.loadding).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the ImageView that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // With no index extra the viewer starts at page 0. The counter is filled directly instead
        // of waiting for a page-change callback.
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions start at 0, so position 0 of five URLs shows "1/5".
        tvIndex.setText((position + 1) + "/" + urls.size());
    }
}
