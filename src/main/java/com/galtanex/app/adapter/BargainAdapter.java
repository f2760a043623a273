/*
 * Binds bargain (offer) entries to item_user_bargain rows through a BargainHolder kept in the view
 * tag. Each bind fills the picture, prices, city, offers, listing time and offer count. It also
 * sets three listeners: a row tap, an add-price button and a consult-phone button. In edit mode a
 * row tap flips the entry's checked flag and reports the checked count and comma-joined car ids to
 * the hosting UserBargainActivity. Otherwise the tap dispatches the entry's action through a
 * JsBridgeHandler. setEditMode switches the mode and refreshes the list.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.UserBargainActivity;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.BargainBean;
import com.galtanex.app.ui.OfferDialog;
import com.galtanex.app.util.ImageLoader;

import java.util.List;

public class BargainAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied; changes to the caller's list show only after
     * notifyDataSetChanged.
     */
    private List<BargainBean.BargainListBean> bargains;
    private Context context;
    private boolean editMode = false;
    ImageLoader imageLoader;
    public BargainAdapter(Context context, List<BargainBean.BargainListBean> bargains) {
        this.context=context;
        this.bargains=bargains;
        imageLoader=new ImageLoader(this.context);
    }

    /**
     * Refreshing rebinds the visible rows, so each one shows or hides its check icon right away.
     */
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bargains.size();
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
        final BargainBean.BargainListBean bargain = bargains.get(position);
        BargainHolder holder=null;
        // Reusing the tagged holder skips the lookups below; everything set after this block must
        // be reset on every bind, because the row may show another bargain.
        if(convertView!=null){
            holder=(BargainHolder)convertView.getTag();
        }else{
            convertView=View.inflate(context, R.layout.item_user_bargain,null);
            holder=new BargainHolder();
            holder.carImage=(ImageView)convertView.findViewById(R.id.iv_car);
            holder.title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.description=(TextView)convertView.findViewById(R.id.tv_des);
            holder.ownerPrice=(TextView)convertView.findViewById(R.id.tv_price1);
            holder.newCarPrice=(TextView)convertView.findViewById(R.id.tv_price2);
            holder.newCarPriceOld=(TextView)convertView.findViewById(R.id.tv_price3);
            // setFlags overwrites every paint flag, so anti-aliasing has to be re-enabled
            // afterwards.
            holder.newCarPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.newCarPriceOld.getPaint().setAntiAlias(true);//抗锯齿


            holder.checkedIcon=(ImageView)convertView.findViewById(R.id.iv_checked);

            holder.city=(TextView)convertView.findViewById(R.id.tv_city);
            holder.myOffer=(TextView)convertView.findViewById(R.id.tv_myprice);
            holder.maxOffer=(TextView)convertView.findViewById(R.id.tv_maxprice);
            holder.shelvesTime=(TextView)convertView.findViewById(R.id.tv_date);
            holder.offerCount=(TextView)convertView.findViewById(R.id.tv_number);
            holder.addPriceButton=(TextView)convertView.findViewById(R.id.tv_add_price);
            holder.consultPhone=(TextView)convertView.findViewById(R.id.tv_face_price);


            convertView.setTag(holder);
        }
        imageLoader.displayImage(holder.carImage,bargain.getPic_path());
        holder.title.setText(bargain.getTitle());

        holder.description.setText(bargain.getLicense_str());
        holder.ownerPrice.setText(bargain.getOwner_price_str());
        holder.newCarPrice.setText(bargain.getNew_car_str());
        holder.newCarPriceOld.setText(bargain.getNew_car_price_str());

        // Re-registered on each bind so the tap acts on the bargain currently shown, not the one
        // the row was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full rescan after the toggle keeps count and ids in step with every checked
                // bargain in the list.
                if(editMode){
                    bargain.setChecked(!bargain.isChecked());
                    v.setSelected(bargain.isChecked());
                    int count=0;
                    String ids="";
                    for(int i=0;i<bargains.size();i++){
                        if(bargains.get(i).isChecked()){
                            count++;
                            ids+=bargains.get(i).getCar_id()+",";
                        }
                    }
                    // Strips the trailing comma left by the loop, for example "7,9," becomes
                    // "7,9". With nothing checked ids is empty and count 0. The context must be a
                    // UserBargainActivity for the cast below.
                    if(ids.contains(",")){
                        ids=ids.substring(0,ids.length()-1);
                    }
                    ((UserBargainActivity)context).updateSelection(count,ids);

                }else{
                    JsBridgeHandler jsBridgeHandler=new JsBridgeHandler();
                    jsBridgeHandler.dispatch(context,
                            bargain.getAction(),null);
                }

            }
        });

        // Visibility is set in both branches because recycled rows keep the previous bargain's
        // state.
        if(editMode){
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setSelected(bargain.isChecked());
        }else{
            holder.checkedIcon.setVisibility(View.GONE);

        }
        holder.city.setText(bargain.getCity_name());
        holder.myOffer.setText(bargain.getMy_offer());
        holder.maxOffer.setText(bargain.getMax_offer());
        holder.shelvesTime.setText(bargain.getShelves_time_str());
        holder.offerCount.setText(bargain.getOffer_num_str());

        // Like the row listener, this is replaced on every bind so it reads the current bargain's
        // prices and car id.
        holder.addPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an OfferDialog from the adapter's context and preloads it with this row's
                // owner price, my offer, max offer and car id.
                OfferDialog offerDialog=new OfferDialog(context);
                offerDialog.setOwnerPriceText(bargain.getOwner_price_str());
                offerDialog.setMyOfferText(bargain.getMy_offer());
                offerDialog.setMaxOfferText(bargain.getMax_offer());
                offerDialog.setCarId(bargain.getCar_id());
            }
        });

        holder.consultPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bargain.getConsult_telephone()));
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    static class BargainHolder {
        ImageView carImage;
        ImageView checkedIcon;
        TextView title;
        TextView description;
        TextView ownerPrice;
        TextView newCarPrice;
        TextView newCarPriceOld;

        TextView city;//城市
        TextView myOffer;//我的出价
        TextView maxOffer;//当前最大出价
        TextView shelvesTime;//上架时间
        TextView offerCount;//当前出价数量
        TextView addPriceButton;//加价
        TextView consultPhone;//咨询电话
    }
}
