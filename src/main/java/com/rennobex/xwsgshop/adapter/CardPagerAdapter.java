/*
 * Supplies banner pages to a ViewPager from one BannerListModel. Each page inflates a card layout
 * and loads the banner thumbnail through the rounded image loader. A tap routes by the banner's
 * type either to a web view screen or to the product detail screen. The page count is read once in
 * the constructor, so later changes to the model's data list do not change getCount. Pages are
 * added in instantiateItem and removed in destroyItem, and the page view itself is the key object.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BannerListModel;
import com.rennobex.xwsgshop.view.ShopDetailActivity;
import com.rennobex.xwsgshop.view.WebViewActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;

public class CardPagerAdapter extends PagerAdapter {

    private Context mContext;
    private BannerListModel cardItem;
    /**
     * Fixed at construction from the data list size; three banners, for example, give three pages.
     */
    private int  pageCount;

    public CardPagerAdapter(Context context, BannerListModel cardItem) {
        mContext = context;
        this.cardItem  = cardItem;
        this.pageCount  = cardItem.getData().size();

    }

    @Override
    public int getCount() {

        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cardpager, container, false);
        ImageView iv = view.findViewById(R.id.iv);

        GlideUtils.imageRoundLoader(mContext,
                cardItem.getData().get(position).getThum(), iv, R.mipmap.loading_home_banner, R.mipmap.loading_home_banner);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" treats the url field as a web address. Type "2" passes the same url
                // field on as a product id. Any other type does nothing on tap.
                if(cardItem.getData().get(position).getType().equals("1")){
                    skipToWeb(cardItem.getData().get(position).getUrl());
                }else if(cardItem.getData().get(position).getType().equals("2")){
                    skipToDetail(cardItem.getData().get(position).getUrl());
                }
            }
        });

        // The pager only keeps the returned key, so the view has to be attached to the container
        // here. destroyItem detaches it again.
        container.addView(view);

        return view;
    }

    private void skipToWeb(String url){
        Intent intent = new Intent(mContext, WebViewActivity.class);
        // Sends a fixed type value of 3 together with the url to the web view screen.
        intent.putExtra("type",3);
        intent.putExtra("url",url);
        mContext.startActivity(intent);
    }
    private void skipToDetail(String goodId) {
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId", goodId);
        mContext.startActivity(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
