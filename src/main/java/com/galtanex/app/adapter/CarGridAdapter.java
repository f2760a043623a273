/*
 * Binds search-result cars to item_car_list_big rows and recycles them through a SearchCarHolder
 * kept in the view tag. Each row has a picture banner, title, description, three price slots and a
 * label strip. priceMode chooses what fills the slots: mode 1 shows the owner price, the new-car
 * text and the struck-through new-car price. Any other mode shows the down payment and full
 * payment and blanks the third slot. A row tap always hands the car's action to a JsBridgeHandler;
 * this adapter has no edit mode.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.SearchCarBean;
import com.galtanex.app.entity.SlideListBean;
import com.galtanex.app.ui.BannerView;
import com.galtanex.app.ui.LabelView;
import com.galtanex.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarGridAdapter extends BaseAdapter {

    private List<SearchCarBean.CarListBean> cars;
    private Context context;
    private int priceMode = 1;//1车辆总价，否则显示首付
    ImageLoader imageLoader;
    public CarGridAdapter(Context context,List<SearchCarBean.CarListBean> cars) {
        this.context=context;
        this.cars=cars;
        imageLoader=new ImageLoader(this.context);
    }

    /**
     * Only stores the mode; rows already shown keep their prices until the caller calls
     * notifyDataSetChanged or they are rebound.
     */
    public void setPriceMode(int priceMode){
        this.priceMode=priceMode;
    }

    @Override
    public int getCount() {
        return cars.size();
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
        final SearchCarBean.CarListBean car = cars.get(position);
        SearchCarHolder holder=null;
        // A recycled row reuses its tagged holder, so only the per-car values below are set again.
        if(convertView!=null){
            holder=(SearchCarHolder)convertView.getTag();
        }else{
            convertView=View.inflate(context,R.layout.item_car_list_big,null);
            holder=new SearchCarHolder();
            holder.pictureBanner=(BannerView)convertView.findViewById(R.id.viewPager);
            holder.title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.description=(TextView)convertView.findViewById(R.id.tv_des);
            holder.firstPrice=(TextView)convertView.findViewById(R.id.tv_price1);
            holder.secondPrice=(TextView)convertView.findViewById(R.id.tv_price2);
            holder.thirdPrice=(TextView)convertView.findViewById(R.id.tv_price3);
            // setFlags replaces every paint flag, hence the next line turns anti-aliasing back on.
            holder.thirdPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.thirdPrice.getPaint().setAntiAlias(true);//抗锯齿
            holder.labelView=(LabelView)convertView.findViewById(R.id.labelView);
            convertView.setTag(holder);
        }

        // The banner takes SlideListBean items, so each picture path is wrapped in one; a new list
        // is built on every bind, and an empty path list gives no slides.
        List<SlideListBean> slideListBeans=new ArrayList<>();
        for(int i=0;i<car.getPic_path_list().size();i++){
            SlideListBean slideListBean=new SlideListBean();
            slideListBean.setPic_path(car.getPic_path_list().get(i));
            slideListBeans.add(slideListBean);
        }
        // Set on every bind because the banner belongs to a recycled row.
        holder.pictureBanner.setScrollTime(3600000);
        holder.pictureBanner.setSlideList(slideListBeans);
        holder.title.setText(car.getTitle());


        holder.description.setText(car.getLicense_str());
        // Example: with priceMode 2 the first slot shows the down-payment string and the second
        // the full-payment string.
        if(priceMode==1) {
            holder.firstPrice.setText(car.getOwner_price_str());
            holder.secondPrice.setText(car.getNew_car_str());
            holder.thirdPrice.setText(car.getNew_car_price_str());
        }else{
            holder.firstPrice.setText(car.getDown_payment_str());
            holder.secondPrice.setText(car.getFull_payment_str());
            // Cleared rather than left as is, because a recycled row may still hold a
            // struck-through price from a bind made while priceMode was 1.
            holder.thirdPrice.setText("");
        }

        // Replaced on each bind so the tap opens the car now shown in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsBridgeHandler jsBridgeHandler=new JsBridgeHandler();
                jsBridgeHandler.dispatch(context,
                        car.getAction(),null);
            }
        });
        holder.labelView.setData(car.getLabel_list());


        return convertView;
    }

    static class SearchCarHolder {
        BannerView pictureBanner;
        TextView title;
        TextView description;
        TextView firstPrice;
        TextView secondPrice;
        TextView thirdPrice;
        LabelView labelView;
    }
}
