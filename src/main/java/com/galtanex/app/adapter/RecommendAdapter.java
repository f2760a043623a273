/*
 * Binds recommended cars to item_home rows and recycles them through a RecommendHolder stored in
 * the view tag. Each bind loads the picture, sets the title, description and three price texts,
 * and fills the label strip. A tap on a row passes the item's action to a JsBridgeHandler. There
 * is no edit mode or selection, so the only state is the list and the image loader.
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
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.RecommendListBean;
import com.galtanex.app.ui.LabelView;
import com.galtanex.app.util.ImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    /**
     * Stored by reference; after changing the caller's list, call notifyDataSetChanged.
     */
    private List<RecommendListBean> recommends;
    private Context context;
    ImageLoader imageLoader;
    public RecommendAdapter(Context context,List<RecommendListBean> recommends) {
        this.context=context;
        this.recommends=recommends;
        imageLoader=new ImageLoader(this.context);
    }

    @Override
    public int getCount() {
        return recommends.size();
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
        final RecommendListBean recommend = recommends.get(position);
        RecommendHolder holder=null;
        // A recycled row already holds its view references in the tag, so only the values below
        // are set again.
        if(convertView!=null){
            holder=(RecommendHolder)convertView.getTag();
        }else{
            convertView=View.inflate(context,R.layout.item_home,null);
            holder=new RecommendHolder();
            holder.carImage=(ImageView)convertView.findViewById(R.id.iv_car);
            holder.title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.description=(TextView)convertView.findViewById(R.id.tv_des);
            holder.ownerPrice=(TextView)convertView.findViewById(R.id.tv_price1);
            holder.newCarPrice=(TextView)convertView.findViewById(R.id.tv_price2);
            holder.newCarPriceOld=(TextView)convertView.findViewById(R.id.tv_price3);
            // setFlags replaces the whole flag set, so anti-aliasing is restored right after.
            holder.newCarPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.newCarPriceOld.getPaint().setAntiAlias(true);//抗锯齿
            holder.labelView=(LabelView)convertView.findViewById(R.id.labelView);
            convertView.setTag(holder);
        }
        imageLoader.displayImage(holder.carImage,recommend.getPic_path());
        holder.title.setText(recommend.getTitle());

        holder.description.setText(recommend.getLicense_str());
        holder.ownerPrice.setText(recommend.getOwner_price_str());
        holder.newCarPrice.setText(recommend.getNew_car_str());
        holder.newCarPriceOld.setText(recommend.getNew_car_price_str());

        // A new listener on every bind ties the tap to the item now shown in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsBridgeHandler jsBridgeHandler=new JsBridgeHandler();
                jsBridgeHandler.dispatch(context,
                        recommend.getAction(),null);
            }
        });
        // Set on every bind so a recycled row drops the previous item's labels.
        holder.labelView.setData(recommend.getLabel_list());


        return convertView;
    }

    static class RecommendHolder {
        ImageView carImage;
        TextView title;
        TextView description;
        TextView ownerPrice;
        TextView newCarPrice;
        TextView newCarPriceOld;
        LabelView labelView;
    }
}
