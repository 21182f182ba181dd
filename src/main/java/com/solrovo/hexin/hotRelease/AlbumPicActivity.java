package com.solrovo.hexin.hotRelease;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures of the device's albums. Tapping one selects it, up to 9 pictures in all with
 * those already picked; the action button appends the selected paths to Bimp.drr, where
 * HotCommentRelease decodes them on its return.
 */
public class AlbumPicActivity extends TitleBarActivity {
    private List<ImageItem> items = new ArrayList<ImageItem>();
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hot_album);
        setTitle(getString(R.string.hot_album_title));
        setActionEnable(true);
        setActionType(ActionType.finish);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                items.add(item);
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.hot_album_grid);
        final ArrayAdapter<ImageItem> adapter = new ArrayAdapter<ImageItem>(this, R.layout.hot_album_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.hot_album_item, parent, false);
                }
                ImageItem item = getItem(position);
                Picasso.with(getContext()).load(new File(item.imagePath)).resize(200, 200).centerCrop()
                        .into((ImageView) convertView.findViewById(R.id.hot_album_image));
                ((CheckBox) convertView.findViewById(R.id.hot_album_check)).setChecked(item.isSelected);
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setEmptyView(findViewById(R.id.hot_album_empty));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = items.get(position);
                if (item.isSelected || Bimp.drr.size() + selected < 9) {
                    item.isSelected = !item.isSelected;
                    selected += item.isSelected ? 1 : -1;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAction() {
        for (ImageItem item : items) {
            if (item.isSelected && Bimp.drr.size() < 9) {
                Bimp.drr.add(item.imagePath);
            }
        }
        finish();
    }
}
