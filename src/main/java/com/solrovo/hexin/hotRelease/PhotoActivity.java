package com.solrovo.hexin.hotRelease;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picked pictures one by one, from the one at extra "ID", and lets the user delete
 * some. bmp and drr are the pictures still shown, del the paths deleted here; the action button
 * removes the deleted ones from Bimp, back leaves Bimp as it was.
 */
public class PhotoActivity extends TitleBarActivity {
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<String> drr = new ArrayList<String>();
    public static List<String> del = new ArrayList<String>();
    private ViewPager pager;

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return bmp.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setImageBitmap(bmp.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hot_photo);
        setActionEnable(true);
        setActionType(ActionType.finish);
        bmp.clear();
        drr.clear();
        del.clear();
        bmp.addAll(Bimp.bmp);
        drr.addAll(Bimp.drr.subList(0, Bimp.bmp.size()));
        pager = (ViewPager) findViewById(R.id.hot_photo_pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
        findViewById(R.id.hot_photo_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmp.isEmpty()) {
                    return;
                }
                int position = pager.getCurrentItem();
                bmp.remove(position);
                del.add(drr.remove(position));
                adapter.notifyDataSetChanged();
                showPosition();
            }
        });
        showPosition();
    }

    private void showPosition() {
        setTitle(getString(R.string.hot_photo_title) + " " + (bmp.isEmpty() ? 0 : pager.getCurrentItem() + 1) + "/" + bmp.size());
    }

    @Override
    public void onAction() {
        for (String path : del) {
            int index = Bimp.drr.indexOf(path);
            Bimp.drr.remove(index);
            Bimp.bmp.remove(index);
        }
        Bimp.max = Bimp.bmp.size();
        finish();
    }
}
