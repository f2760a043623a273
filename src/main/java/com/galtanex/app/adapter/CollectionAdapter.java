/*
 * Binds saved (collection) entries to rows and reuses the item_user_appointment layout, with a
 * CollectionHolder in the view tag for recycling. Each bind fills the picture, texts and label
 * strip and sets a new click listener. When editMode is on, a tap toggles the entry's checked flag
 * and sends the checked count and comma-joined car ids to the hosting UserCollectionActivity. When
 * it is off, a tap dispatches the entry's action through a JsBridgeHandler. setEditMode flips the
 * mode and refreshes the rows.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.UserCollectionActivity;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.CollectionBean;
import com.galtanex.app.ui.LabelView;
import com.galtanex.app.util.ImageLoader;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    /**
     * Kept by reference; after the caller changes it, notifyDataSetChanged is needed before the
     * rows reflect it.
     */
    private List<CollectionBean.CollectionListBean> collections;
    private Context context;
    private boolean editMode = false;
    ImageLoader imageLoader;
    public CollectionAdapter(Context context,List<CollectionBean.CollectionListBean> collections) {
        this.context=context;
        this.collections=collections;
        imageLoader=new ImageLoader(this.context);
    }

    /**
     * Rebinds the visible rows so the check icon shows or hides straight away.
     */
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CollectionBean.CollectionListBean collection = collections.get(position);
        CollectionHolder holder=null;
        if(convertView!=null){
            holder=(CollectionHolder)convertView.getTag();
        }else{
            // Uses the appointment row layout, so the ids looked up below come from that layout.
            convertView=View.inflate(context,R.layout.item_user_appointment,null);
            holder=new CollectionHolder();
            holder.carImage=(ImageView)convertView.findViewById(R.id.iv_car);
            holder.title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.description=(TextView)convertView.findViewById(R.id.tv_des);
            holder.ownerPrice=(TextView)convertView.findViewById(R.id.tv_price1);
            holder.newCarPrice=(TextView)convertView.findViewById(R.id.tv_price2);
            holder.newCarPriceOld=(TextView)convertView.findViewById(R.id.tv_price3);
            // Because setFlags replaces all paint flags, anti-aliasing is set again on the next
            // line.
            holder.newCarPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.newCarPriceOld.getPaint().setAntiAlias(true);//抗锯齿


            holder.checkedIcon=(ImageView)convertView.findViewById(R.id.iv_checked);
            holder.labelView=(LabelView)convertView.findViewById(R.id.labelView);


            convertView.setTag(holder);
        }
        imageLoader.displayImage(holder.carImage,collection.getPic_path());
        holder.title.setText(collection.getTitle());

        holder.description.setText(collection.getLicense_str());
        holder.ownerPrice.setText(collection.getOwner_price_str());
        holder.newCarPrice.setText(collection.getNew_car_str());
        holder.newCarPriceOld.setText(collection.getNew_car_price_str());


        // Created on each bind so the listener refers to the collection entry now in this recycled
        // row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles this entry, then walks the whole list so the count and id string cover
                // all checked entries.
                if(editMode){
                    collection.setChecked(!collection.isChecked());
                    v.setSelected(collection.isChecked());
                    int count=0;
                    String ids="";
                    for(int i=0;i<collections.size();i++){
                        if(collections.get(i).isChecked()){
                            count++;
                            ids+=collections.get(i).getCar_id()+",";
                        }
                    }
                    // Removes the trailing comma: "21,30," becomes "21,30". With no checked
                    // entries ids stays empty and count is 0. The context must be a
                    // UserCollectionActivity or the cast below fails.
                    if(ids.contains(",")){
                        ids=ids.substring(0,ids.length()-1);
                    }
                    ((UserCollectionActivity)context).updateSelection(count,ids);

                }else{
                    JsBridgeHandler jsBridgeHandler=new JsBridgeHandler();
                    jsBridgeHandler.dispatch(context,
                            collection.getAction(),null);
                }

            }
        });

        // Set in both modes, since a recycled row keeps the previous entry's icon visibility and
        // selection.
        if(editMode){
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setSelected(collection.isChecked());
        }else{
            holder.checkedIcon.setVisibility(View.GONE);

        }
        holder.labelView.setData(collection.getLabel_list());


        return convertView;
    }

    static class CollectionHolder {
        ImageView carImage;
        ImageView checkedIcon;
        TextView title;
        TextView description;
        TextView ownerPrice;
        TextView newCarPrice;
        TextView newCarPriceOld;
        LabelView labelView;
    }
}
