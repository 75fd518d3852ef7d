/*
 * Shows a placeholder made of an image, two titles and a button, filled according to one of six
 * type constants. The constructor inflates the layout and looks up its child views once. The
 * Builder collects a context, a type, an image id and texts; build creates the view and hands them
 * to initData. initData picks a built-in image or text for every value left as 0, null or empty.
 * Some types show only the image and first title, hiding the second title and the button.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvaren.risoo2018.com.common.R;

/**
 * 空状态视图
 * <p>
 * 其中不需要填写值得时候可以省略；视图的样式见【R.layout.empty_view】文件
 */

public class EmptyView extends LinearLayout {
    /**
     * 网络类型的空状态视图
     */
    public static int TYPE_EMPTY_NETWORK_FAIL = 1;
    /**
     * 无数据：无商品
     */
    public static int TYPE_EMPTY_NO_DATA = 2;
    /**
     * 数据升级中
     */
    public static int TYPE_EMPTY_UPGRADE = 3;
    /**
     * 无订单
     */
    public static int TYPE_EMPTY_NO_ORDERS = 4;
    /**
     * 无地址
     */
    public static int TYPE_EMPTY_NO_ADDRESES = 5;

    /**
     * 无搜索数据
     */
    public static int TYPE_EMPTY_NO_SEARCH = 6;

    /**
     * These are set by initView in the constructor, so they exist before initData reads or changes
     * them.
     */
    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;
    private TextView btn;


    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent, so its root layout parameters are dropped and
        // replaced by the full-width, wrap-height ones passed to addView.
        View view = LayoutInflater.from(context).inflate(R.layout.empty_view, null, false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView = view.findViewById(R.id.emptyIV);
        textView1 = view.findViewById(R.id.emptyTitle1);
        textView2 = view.findViewById(R.id.emptyTitle2);
        btn = view.findViewById(R.id.emptyBtn);
        // This puts the button into the selected state, which matters only to state-dependent
        // drawables or colors it uses.
        btn.setSelected(true);
        addView(view, params);
    }

    /**
     * Each branch uses the given image id unless it is 0, and each given text unless it is null or
     * empty. Otherwise it falls back to a built-in image or string.
     */
    private void initData(int type, int imageId, String values1, String values2, String btnStr, boolean isClick) {
        // The upgrade type keeps only the image and the first title.
        if (type == TYPE_EMPTY_UPGRADE) {
            textView2.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);

            if (imageId != 0) {
                imageView.setImageResource(imageId);
            } else {
                imageView.setImageResource(R.mipmap.empty_ugrade);
            }

            if (TextUtils.isEmpty(values1)) {
                textView1.setText("即将推出敬请期待");
            } else {
                textView1.setText(values1);
            }
        }else {
            // Every other type starts with both views visible. A type matching no branch, such as
            // the Builder's default 0, keeps them visible with the layout's own image and texts.
            textView2.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            if (type == TYPE_EMPTY_NETWORK_FAIL) {
                if (imageId != 0) {
                    imageView.setImageResource(imageId);
                } else {
                    imageView.setImageResource(R.mipmap.empty_network_fail);
                }

                if (TextUtils.isEmpty(values1)) {
                    textView1.setText("网络连接失败");
                } else {
                    textView1.setText(values1);
                }

                if (TextUtils.isEmpty(values2)) {
                    textView2.setText("请检查您的网络设置或重新加载");
                } else {
                    textView2.setText(values2);
                }

                if (TextUtils.isEmpty(btnStr)) {
                    btn.setText("重新加载");
                } else {
                    btn.setText(btnStr);
                }

            } else if (type == TYPE_EMPTY_NO_DATA) {
                if (imageId != 0) {
                    imageView.setImageResource(imageId);
                } else {
                    imageView.setImageResource(R.mipmap.empty_no_shop);
                }

                if (TextUtils.isEmpty(values1)) {
                    textView1.setText("您还没有相关的订单");
                } else {
                    textView1.setText(values1);
                }
                if (TextUtils.isEmpty(values2)) {
                    textView2.setText("可以去看看有哪想买的");
                } else {
                    textView2.setText(values2);
                }

                if (TextUtils.isEmpty(btnStr)) {
                    btn.setText("去随便逛逛");
                } else {
                    btn.setText(btnStr);
                }

            }else if(type==TYPE_EMPTY_NO_ORDERS){
                // Like the upgrade type, only the image and first title stay visible here.
                textView2.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                if (imageId != 0) {
                    imageView.setImageResource(imageId);
                } else {
                    imageView.setImageResource(R.mipmap.empty_order);
                }

                if (TextUtils.isEmpty(values1)) {
                    textView1.setText("您还没有订单");
                } else {
                    textView1.setText(values1);
                }
            }else if(type==TYPE_EMPTY_NO_ADDRESES){
                textView2.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);

                if (imageId != 0) {
                    imageView.setImageResource(imageId);
                } else {
                    imageView.setImageResource(R.mipmap.empty_no_address);
                }

                if (TextUtils.isEmpty(values1)) {
                    textView1.setText("您还没有添加地址");
                } else {
                    textView1.setText(values1);
                }

            }else if(type==TYPE_EMPTY_NO_SEARCH){
                textView2.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                if (imageId != 0) {
                    imageView.setImageResource(imageId);
                } else {
                    // This type shares the order image as its default with TYPE_EMPTY_NO_ORDERS.
                    imageView.setImageResource(R.mipmap.empty_order);
                }

                if (TextUtils.isEmpty(values1)) {
                    textView1.setText("暂无您搜索的内容~");
                } else {
                    textView1.setText(values1);
                }
            }
        }
    }



    /**
     * 空视图建造者
     */
    public static class Builder {
        /**
         * Fields keep Java defaults until set. Type 0 matches no branch, while an image id of 0
         * and null texts select the built-in defaults.
         */
        private Context mContext;
        private int type;
        private int ImageID;
        private String values1, values2, btnStr;
        private boolean isClick;

        /**
         * Each setter stores one value and returns this builder, so calls can be chained.
         */
        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setImageView(int imageID) {
            this.ImageID = imageID;
            return this;
        }

        public Builder setTile1(String values) {
            this.values1 = values;
            return this;
        }

        public Builder setTile2(String values) {
            this.values2 = values;
            return this;
        }

        public Builder setBtnValues(String values) {
            this.btnStr = values;
            return this;
        }

        public Builder setBtnClcik(boolean isClick) {
            this.isClick = isClick;
            return this;
        }

        /**
         * setContext must be called before build, because the view is constructed with that
         * context. The chosen type's content is applied at once.
         */
        public EmptyView build() {
            EmptyView emptyView = new EmptyView(mContext);
            emptyView.initData(type, ImageID, values1, values2, btnStr, isClick);
            return emptyView;
        }
    }

}
