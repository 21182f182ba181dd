/*
 * Fills one list row per MessagePrivateListData from the layout id given to the constructor,
 * writing the item's image resource, text, name and timeline into the avatar, summary, name and
 * dateline views.
 */
package com.solrovo.hexin.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.List;

public class MessagePrivateListAdapter extends ArrayAdapter<MessagePrivateListData> {

    /**
     * Row layout id, kept so getView can inflate it; the superclass receives it too.
     */
    private int resourceId;

    public MessagePrivateListAdapter(Context context, int textViewResourceId,
                                     List<MessagePrivateListData> objects){
        super(context,textViewResourceId,objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {

        MessagePrivateListData listData = getItem(position);
        // A new row view is inflated on every call, and it is not attached to parent.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView listImage = (ImageView) view.findViewById(R.id.avatar);
        TextView listText = (TextView) view.findViewById(R.id.summary);
        TextView listName = (TextView) view.findViewById(R.id.name);
        TextView listTimeline = (TextView) view.findViewById(R.id.dateline);
        //图片设置
        listImage.setImageResource(listData.getImageId());
        listText.setText(listData.getText());
        listName.setText(listData.getName());
        listTimeline.setText(listData.getTimeline());
        return view;
    }
}
