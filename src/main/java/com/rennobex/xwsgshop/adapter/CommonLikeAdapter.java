/*
 * Fills a grid of recommended goods for a list adapter. Each cell shows a thumbnail, the name and
 * a price formatted by sell type. A tap anywhere on the cell's outer layout opens the product
 * detail screen with the good's id. The price rules are the same as in the two home adapters in
 * this package.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.GoodsListModel;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class CommonLikeAdapter extends AbsBaseAdapter<GoodsListModel.DataBean> {

    /**
     * Kept so that skipToDetail can start the detail activity.
     */
    private Context mContext;
    public CommonLikeAdapter(Context context) {
        super(context, R.layout.item_gv_without_car);
        this.mContext = context;
    }


    @Override
    public void bindDatas(ViewHodler viewHodler, final GoodsListModel.DataBean dataBean, int position) {
        ImageView iv_good = (ImageView) viewHodler.getView(R.id.iv_good);
        GlideUtils.imageLoader(mContext, dataBean.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);

        TextView tv_good_name = (TextView) viewHodler.getView(R.id.tv_good_name);
        TextView tv_good_price = (TextView) viewHodler.getView(R.id.tv_good_price);
        // Prefixing "" means a null name is shown as the text "null" rather than passing null to
        // setText.
        tv_good_name.setText("" + dataBean.getName());
        // Three sell types are handled: points only, money only, or a money part plus a points
        // part. For example, a part price of 9.9 with a part score of 100 shows "￥9.9 + " followed
        // by the points label and 100. Any other type leaves the price text as it was.
        if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_good_price.setText("积分" + dataBean.getScore());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPrice());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPart_price()  + " + " + "积分" + dataBean.getPart_score());
        }

        RelativeLayout  layout_p = (RelativeLayout) viewHodler.getView(R.id.layout_p);
        // One listener on the whole cell layout covers the image, name and price alike.
        layout_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("bm","goodId==" + dataBean.getId());
                skipToDetail(dataBean.getId());
            }
        });
    }

    /**
     * Starts the detail screen with the id under the key "goodId", the same key the other adapters
     * here use.
     */
    private void skipToDetail(String goodId){
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId",goodId);
        mContext.startActivity(intent);
    }
}
