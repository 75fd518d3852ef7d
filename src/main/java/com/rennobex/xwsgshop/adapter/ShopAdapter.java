/*
 * Binds cart rows for a RecyclerView and keeps each item's check state in two static CheckModel
 * lists shared by every ShopAdapter instance: checkModelList for all items and
 * noInvalidcheckModelList for items on sale. fillData reads the stored state for the row's cart id
 * and sets the box while its listener is detached. It then attaches a listener that writes changes
 * into both lists and tells the host through OnCheckboxChangeListener. Quantity taps change the
 * bean, copy the count into the lists and let the host recompute through getTotalPrice and
 * getTotalScore, which read only checked on-sale entries. setIsComplete and setBtnTotalSelection
 * change state without rebinding, so rows show the change only after the host refreshes them.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.CheckModel;
import com.rennobex.xwsgshop.bean.ShopCarModel;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class ShopAdapter extends RecyclerViewAdapter<ShopCarModel.DataBean.ListBean> {

    /**
     * Static, so this state is shared by all adapters and outlives any one of them. Entries are
     * keyed by cart id and found by linear scan. It drives the boxes while isComplete is true and
     * can hold off-sale items.
     */
    public static List<CheckModel> checkModelList = new ArrayList<>();//全部商品
    /**
     * Only on-sale items are added to this list. It drives the boxes while isComplete is false,
     * and the totals and isInvalidListNOClick read it.
     */
    public static List<CheckModel> noInvalidcheckModelList = new ArrayList<>();//可操作
    /**
     * True selects checkModelList and hides the per-row delete icon; false selects the on-sale
     * list and shows that icon.
     */
    private boolean isComplete = false; //编辑状态
    /**
     * Passed to addItemClick to pick checkModelList; TYPE_NOINVALID_DATA picks the on-sale list,
     * which also keeps off-sale goods out.
     */
    public static int TYPE_DATA = 1;
    public static int TYPE_NOINVALID_DATA = 2;
    private OnCheckboxChangeListener onCheckboxChangeListener;
    private boolean isSelectorAll = false; //全选状态
    /**
     * The listener is called on every toggle, confirmed deletion and quantity step without a null
     * check, so it must not be null.
     */
    public ShopAdapter(RecyclerView recyclerView, OnCheckboxChangeListener onCheckboxChangeListener) {
        super(recyclerView, R.layout.item_shop);
        this.onCheckboxChangeListener = onCheckboxChangeListener;
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, final int position, final ShopCarModel.DataBean.ListBean model) {
        final CheckBox checkBox = viewHolderHelper.getCheckBox(R.id.cart_list_item_select);
        LinearLayout layout_count = viewHolderHelper.getView(R.id.layout_count);
        ImageView iv = viewHolderHelper.getIamgeView(R.id.cart_list_item_image);
        final ImageView iv_num_del = viewHolderHelper.getIamgeView(R.id.pro_reduce);
        final ImageView iv_num_add = viewHolderHelper.getIamgeView(R.id.pro_add);
        final ImageView iv_del = viewHolderHelper.getIamgeView(R.id.ivDel);
        TextView tv_title = viewHolderHelper.getTextView(R.id.cart_list_item_name);
        TextView tvInvalid = viewHolderHelper.getTextView(R.id.tvInvalid);//失效标志
        TextView tv_money = viewHolderHelper.getTextView(R.id.cart_list_item_price);//商品价格
        TextView tvInvalidTitle = viewHolderHelper.getTextView(R.id.tvInvalidTitle);
        final TextView tv_count = viewHolderHelper.getTextView(R.id.tv_count);
        // The price text follows the sell type: money-plus-score shows part price and part score,
        // score-only shows the score, money shows the price.
        if (model.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_money.setText("￥" + model.getPart_price()+"+积分"+model.getPart_score());
        } else if (model.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_money.setText("积分" + model.getScore());
        } else if (model.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_money.setText("￥" + model.getPrice());
        }
        tv_count.setText(model.getGoods_num() + "");
        tv_title.setText(model.getName());
        GlideUtils.imageLoader(mContext, model.getThum(), iv,
                R.mipmap.loading_goods, R.mipmap.loading_goods);//商品图片

        // Off-sale rows hide the price and quantity controls.
        if (model.getIs_on_sale() == C.GOODS_STATUS.STATUS_NO_SALE) {//不可操作
            tvInvalid.setVisibility(View.VISIBLE);
            tvInvalidTitle.setVisibility(View.VISIBLE);
            tv_money.setVisibility(View.GONE);
            tv_money.setVisibility(View.GONE);
            layout_count.setVisibility(View.GONE);

            // An off-sale row's box appears only while isComplete is true, replacing the invalid
            // badge. In the other mode it cannot be checked, which matches its absence from the
            // on-sale list.
            if (isComplete) {
                checkBox.setVisibility(View.VISIBLE);
                tvInvalid.setVisibility(View.GONE);
            } else {
                tvInvalid.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }

        } else {
            // Every view hidden in the off-sale branch must be shown again here, because the
            // holder may be reused from an off-sale row.
            tvInvalid.setVisibility(View.GONE);//失效标志
            tvInvalidTitle.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            tv_money.setVisibility(View.VISIBLE);//商品价格
            layout_count.setVisibility(View.VISIBLE);
        }
        // A recycled box still holds the listener of the row it showed before, which must not hear
        // the box being set for this row.
        checkBox.setOnCheckedChangeListener(null);
        //编辑状态--完成
        if (isComplete) {
            iv_del.setVisibility(View.GONE);
            // The stored state for this id decides the box; an id not yet listed reads as false
            // and is registered unchecked.
            addItemClick(TYPE_DATA, checkBox, position, getItemClick(model.getId(), checkModelList), model);
        } else {
            iv_del.setVisibility(View.VISIBLE);
            addItemClick(TYPE_NOINVALID_DATA, checkBox, position, getItemClick(model.getId(), noInvalidcheckModelList), model);
        }

        // The listener captures this bind's position and model. It updates both lists before
        // notifying the host, so any recomputation the host does already sees the new state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setItemClick(b, position, model.getId());
                onCheckboxChangeListener.onChange(b, position);

            }
        });
        //减
        iv_num_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1 here: at 2 a tap gives 1, and at 1 further taps do
                // nothing.
                if (model.getGoods_num() > 1) {
                    // The bean setter takes text, so the new number is turned into a string.
                    model.setGoods_num((model.getGoods_num() - 1) + "");
                    tv_count.setText(model.getGoods_num() + "");
                    // Copies the count into the list entries with this id, which may hold a
                    // different bean object than the bound row, before the host reads the totals.
                    setShopCount(model.getGoods_num(), model.getId());
                    onCheckboxChangeListener.onPriceChange();
                }
            }
        });
        //加
        iv_num_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is applied; each tap adds one, for example 5 becomes 6.
                model.setGoods_num((model.getGoods_num() + 1) + "");
                tv_count.setText(model.getGoods_num() + "");
                setShopCount(model.getGoods_num(), model.getId());
                onCheckboxChangeListener.onPriceChange();
            }
        });
        //点击查看商品详情
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only on-sale goods open the detail screen, which receives the goods id, not the
                // cart id, under "goodId".
                if(model.getIs_on_sale() == C.GOODS_STATUS.STATUS_ON_SALE) {
                    Intent intent = new Intent(mContext, ShopDetailActivity.class);
                    intent.putExtra("goodId", model.getGoods_id());
                    mContext.startActivity(intent);
                }
            }
        });
        //删除购物车
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. The left button only closes it, and the
                // right one hands the bean and the bound position to the host.
                final TwoBtnDialog btnDialog=new TwoBtnDialog(mContext);
                btnDialog.show();
                btnDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.tv_left://取消
                                btnDialog.dismiss();
                                break;
                            case R.id.tv_right://删除
                                // The row and its check entries are not removed here; that is left
                                // to the listener.
                                onCheckboxChangeListener.delItemView(model, position);
                                btnDialog.dismiss();
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Sets the box from isChecked, then makes sure the chosen list has an entry for this id. For
     * an existing id, the state written back is the one fillData just read from that list. A new
     * id gets an entry with that state, but the on-sale list skips off-sale goods.
     */
    private void addItemClick(int type, CheckBox checkBox, int pos, boolean isChecked, ShopCarModel.DataBean.ListBean model) {
        // Callers must detach the box listener first, as fillData does, or this call would fire
        // it.
        checkBox.setChecked(isChecked);
        if (type == TYPE_DATA) {
            if (checkItemClick(model.getId(), checkModelList)) {
                setItemClick(isChecked, model.getId(), checkModelList);
            } else {
                CheckModel checkModel = new CheckModel();
                checkModel.setChecked(isChecked);
                checkModel.setShopCarModel(model);
                checkModelList.add(checkModel);
            }

        } else {
            if (checkItemClick(model.getId(), noInvalidcheckModelList)) {
                setItemClick(isChecked, model.getId(), noInvalidcheckModelList);
            } else {
                if (model.getIs_on_sale() == C.GOODS_STATUS.STATUS_ON_SALE) {//可操作
                    CheckModel checkModel = new CheckModel();
                    checkModel.setChecked(isChecked);
                    checkModel.setShopCarModel(model);
                    noInvalidcheckModelList.add(checkModel);
                }
            }
        }
    }


    /**
     * Sets every entry with a matching cart id in the given list only; unlike the position
     * overload, it leaves the other list alone.
     */
    private void setItemClick(boolean isClick, String id, List<CheckModel> data) {
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getShopCarModel().getId())) {
                data.get(i).setChecked(isClick);
            }
        }
    }

    /**
     * Copies a check or an uncheck, in either mode, to the entries with this id in both lists.
     */
    private void setItemClick(boolean isClick, int pos, String id) {
        for (int i = 0; i < checkModelList.size(); i++) {
            if (checkModelList.get(i).getShopCarModel().getId().equals(id)) {
                checkModelList.get(i).setChecked(isClick);
            }
        }

        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).getShopCarModel().getId().equals(id)) {
                noInvalidcheckModelList.get(i).setChecked(isClick);
            }
        }
    }

    /**
     * Turns the count into text for the bean setter and gives it to every entry with this id in
     * either list.
     */
    private void setShopCount(int count, String id) {
        for (int i = 0; i < checkModelList.size(); i++) {
            if (checkModelList.get(i).getShopCarModel().getId().equals(id)) {
                checkModelList.get(i).getShopCarModel().setGoods_num(count + "");
            }
        }
        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).getShopCarModel().getId().equals(id)) {
                noInvalidcheckModelList.get(i).getShopCarModel().setGoods_num(count + "");
            }
        }
    }

    /**
     * True when any entry in the list has this cart id, and false for an empty list. The scan goes
     * on past a match, so it always reads the whole list.
     */
    private boolean checkItemClick(String id, List<CheckModel> list) {
        boolean isCheck = false;
        if (list.size() == 0) return isCheck;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getShopCarModel().getId().equals(id)) {
                isCheck = true;
            }
        }
        return isCheck;
    }

    /**
     * Returns the state of the first entry with this id. It returns false when the list is empty
     * or has no such entry, so unseen items start unchecked.
     */
    private boolean getItemClick(String id, List<CheckModel> checkModels) {
        if (checkModels.size() == 0) return false;
        for (int i = 0; i < checkModels.size(); i++) {
            if (id.equals(checkModels.get(i).getShopCarModel().getId())) {
                return checkModels.get(i).isChecked();
            }
        }
        return false;
    }

    //计算总价
    public String getTotalPrice() {
        // Sums quantity times unit price over checked on-sale entries: money items use price,
        // money-plus-score items use part price, and score-only items add nothing. Example: 2 of a
        // money item at 9.5 plus 1 money-plus-score item with part price 3 gives 22.0, returned as
        // the text "22.0".
        float price = 0;
        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).isChecked()) {
                if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
                    price += 0;
                } else if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
                    float part_price = noInvalidcheckModelList.get(i).getShopCarModel().getPart_price();
                    price += noInvalidcheckModelList.get(i).getShopCarModel().getGoods_num() * part_price;
                } else if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
                    float price1 = noInvalidcheckModelList.get(i).getShopCarModel().getPrice();
                    price += noInvalidcheckModelList.get(i).getShopCarModel().getGoods_num() * price1;
                }
            }
        }
        return price + "";
    }

    //计算积分总数
    public float getTotalScore() {
        // The score counterpart: score times quantity for score-only items, part score times
        // quantity for money-plus-score items, and nothing for money items. Example: 3 of a
        // 100-score item plus 1 item with part score 50 gives 350.0.
        float score = 0;
        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).isChecked()) {
                if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
                    int score1 = noInvalidcheckModelList.get(i).getShopCarModel().getScore();
                    score += noInvalidcheckModelList.get(i).getShopCarModel().getGoods_num() * score1;
                } else if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
                    int part_score = noInvalidcheckModelList.get(i).getShopCarModel().getPart_score();
                    score += noInvalidcheckModelList.get(i).getShopCarModel().getGoods_num() * part_score;
                } else if (noInvalidcheckModelList.get(i).getShopCarModel().getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
                    score += 0;
                }
            }
        }
        return score;
    }

    /**
     * Only stores the flag; rows take the new mode on their next fillData.
     */
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    //全选按钮
    public void setBtnTotalSelection(boolean selection, List<ShopCarModel.DataBean.ListBean> data) {
        // Builds one CheckModel per bean with the new state. An on-sale bean missing from the
        // on-sale list gets that object added; otherwise the existing entries are updated. The
        // bean is then added to or updated in checkModelList the same way. When the id is new to
        // both lists, the same object lands in both, so a later change to one shows in the other.
        this.isSelectorAll = selection;
        for (int i = 0; i < data.size(); i++) {
            CheckModel model = new CheckModel();
            model.setChecked(selection);
            model.setShopCarModel(data.get(i));
            if (data.get(i).getIs_on_sale() == C.GOODS_STATUS.STATUS_ON_SALE) {//可操作
                if (!checkItemClick(model.getShopCarModel().getId(), noInvalidcheckModelList)) {
                    noInvalidcheckModelList.add(model);
                } else {
                    setItemClick(selection, model.getShopCarModel().getId(),
                            noInvalidcheckModelList);
                }
            }

            if (!checkItemClick(model.getShopCarModel().getId(), checkModelList)) {
                checkModelList.add(model);
            } else {
                setItemClick(selection, model.getShopCarModel().getId(), checkModelList);
            }


        }
    }

    public void setSelectorAll(boolean selectorAll) {
        this.isSelectorAll = selectorAll;
    }

    /**
     * Host callbacks: onChange after a box toggles and both lists are updated, delItemView after a
     * deletion is confirmed, and onPriceChange after a quantity step.
     */
    public interface OnCheckboxChangeListener {
        void onChange(boolean isChecked, int position);

        void delItemView(ShopCarModel.DataBean.ListBean model, int position);

        void onPriceChange();
    }

    //可操作的商品是否都被选中
    public boolean isInvalidAllClick(List<CheckModel> data) {
        // Off-sale entries are skipped, so an empty list or one holding only off-sale goods counts
        // as all checked.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getShopCarModel().getIs_on_sale() == C.GOODS_STATUS.STATUS_ON_SALE) {//可操作
                if (data.get(i).isChecked() == false) {
                    return false;
                }
            }
        }
        return true;
    }

    //可操作列表是否都没被选中
    public boolean isInvalidListNOClick() {
        // True when no on-sale entry is checked, and also when the list is empty.
        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    //所有列表是否都没被选中
    public boolean isListNOClick() {
        // The same test over all items; an empty list also gives true.
        for (int i = 0; i < checkModelList.size(); i++) {
            if (checkModelList.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    //所有列表是否都被选中
    public boolean isAllClick(List<CheckModel> data) {
        // Unlike isInvalidAllClick, off-sale entries count here; an empty list gives true.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked() == false) {
                return false;
            }
        }
        return true;
    }

    //删除处理某项
    public void delItemView(String id) {
        // Drops the entry for this cart id, not the goods id, from each check list.
        for (int i = 0; i < checkModelList.size(); i++) {
            if (checkModelList.get(i).getShopCarModel().getId().equals(id)) {
                checkModelList.remove(i);
            }
        }

        for (int i = 0; i < noInvalidcheckModelList.size(); i++) {
            if (noInvalidcheckModelList.get(i).getShopCarModel().getId().equals(id)) {
                noInvalidcheckModelList.remove(i);
            }
        }
    }

}
