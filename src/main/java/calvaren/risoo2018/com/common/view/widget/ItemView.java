/*
 * A reusable list-row widget that inflates one fixed layout into itself, binds its child views
 * (two titles, several right-side texts and images, two edit boxes, divider lines), then
 * configures them first from XML attributes and later from public setters. The constructor must
 * run initView before initTypedArray, because every attribute branch writes to a child that
 * initView looks up. One piece of shared state, tianAnVisibleView, records whether rightTv or
 * rightEdit1 currently holds the row's value; getTianAnText and setTianAnText read and write
 * through it. Most other methods are thin wrappers that show a child and set its text, color,
 * image, listener or input rules.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvaren.risoo2018.com.common.R;
import calvaren.risoo2018.com.common.utils.DensityUtil;

public class ItemView extends LinearLayout {


    /**
     * Context from the constructor, used for inflation, attribute lookup and resource access
     * throughout the class.
     */
    private Context mContext;
    LinearLayout ll_root,outLin;
    ImageView leftIv,rightIv,right2Iv;
    /**
     * Text children bound in initView; every setter assumes they are non-null, so the inflated
     * layout must contain each of these ids.
     */
    TextView titleTv, titleTv2,rightTv, right2Tv, rightEdit1Tv,rightEdit2Tv, right3Tv;
    /**
     * The two edit boxes; rightEdit1 can also become the value view tracked by tianAnVisibleView,
     * righteEdit2 never does.
     */
    EditText rightEdit1, righteEdit2;
    View bottomLine,bottomLine2, rightLine;
    LinearLayout rightEditLayout;
    /**
     * Selectors for setOnRightClickListener(int, ...): IMAGELEFT targets right2Iv and IMAGERIGHT
     * targets rightIv. They share the value 1 and 2 with TIANAN_CHOICE and TIANAN_SHOW, but the
     * two sets are read by different methods and never mixed.
     */
    public static int IMAGELEFT = 0x001;
    public static int IMAGERIGHT = 0x002;
    /**
     * Status codes accepted by setTianAnViewStatus; any other value leaves the row unchanged.
     */
    public static final int TIANAN_CHOICE = 0x001; //添按填按
    public static final int TIANAN_SHOW = 0x002; //添按 展示用
    public static final int TIANAN_EDIT = 0x003; //添按 编辑用
    //添按编辑框跟文本，跟据状态更换显示
    TextView tianAnVisibleView;

    /**
     * Records which view holds the row's value. A null argument is ignored, so once initView has
     * stored rightTv the tracked view can be switched but never cleared.
     */
    private void setTianAnVisibleView(TextView view) {
        if (view != null) {
            this.tianAnVisibleView = view;
        }
    }

    private TextView getTianAnVisibleView() {
        return tianAnVisibleView;
    }


    /**
     * Reads the text of whichever view is tracked, rightTv or rightEdit1. It returns null only
     * when no view has been recorded.
     */
    public String getTianAnText() {

        TextView showView = getTianAnVisibleView();

        return showView == null ? null : showView.getText().toString();
    }

    /**
     * Writes to the tracked view only, so calling it after switching to TIANAN_EDIT fills the edit
     * box rather than rightTv.
     */
    public void setTianAnText(String text) {

        TextView showView = getTianAnVisibleView();

        if (showView != null) {
            showView.setText(text);
        }

    }


    /**
     * 添按统一化,根据不同使用状态，显示不同的样式
     *
     * @param status
     */
    public final void setTianAnViewStatus(int status) {


        // Each case sets both the visible children and the tracked value view, so later
        // getTianAnText/setTianAnText calls follow the chosen status. Statuses are not undone by
        // one another: for example TIANAN_EDIT hides rightIv but leaves rightTv's visibility as it
        // was, and TIANAN_SHOW's padding stays after switching away.
        switch (status) {

            case TIANAN_CHOICE:
                bottomLine.setVisibility(VISIBLE);
                rightIv.setVisibility(VISIBLE);
                rightTv.setVisibility(VISIBLE);
                //文本可见
                setTianAnVisibleView(rightTv);
                // The size passed here comes from DensityUtil.dip2px and is given to setTextSize,
                // which reads its argument as sp.
                rightTv.setTextSize(DensityUtil.dip2px(getContext(), 4f));
                rightTv.setTextColor(getResources().getColor(R.color.C4));


                break;
            case TIANAN_SHOW:
                bottomLine.setVisibility(GONE);
                rightIv.setVisibility(GONE);
                rightTv.setVisibility(VISIBLE);
                // Replaces all of outLin's padding: equal left and right insets from dimen_10dp,
                // no top padding, and dimen_8dp at the bottom.
                outLin.setPadding(DensityUtil.getSize(R.dimen.dimen_10dp), 0, DensityUtil.getSize(R.dimen.dimen_10dp),getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                //文本可见
                setTianAnVisibleView(rightTv);
                rightTv.setTextSize(DensityUtil.dip2px(getContext(), 4f));
                rightTv.setTextColor(getResources().getColor(R.color.C4));

                break;
            case TIANAN_EDIT:

                bottomLine.setVisibility(VISIBLE);
                rightIv.setVisibility(GONE);

                //编辑框可见
                setTianAnVisibleView(rightEdit1);

                rightEdit1.setVisibility(VISIBLE);
                rightEditLayout.setVisibility(VISIBLE);

                // Keeps the existing left padding and clears top, right and bottom so the text
                // sits flush inside rightEditLayout.
                rightEdit1.setPadding(rightEdit1.getPaddingLeft(), 0, 0, 0);

                rightEdit1.setTextSize(DensityUtil.dip2px(getContext(), 4f));
                rightEdit1.setTextColor(getResources().getColor(R.color.C4));
                rightEdit1.setBackgroundColor(getResources().getColor(R.color.white));

                break;


            default:


                break;

        }
    }


    /**
     * The two-argument form is the one the layout inflater calls for XML use; there is no
     * code-only constructor, so the row is meant to be declared in layouts.
     */
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initTypedArray(attrs);
    }

    /**
     * Title点击事件即响应此方法
     *
     * @param onClickListener
     */
    public void setOnLeftClickListener(OnClickListener onClickListener) {
        titleTv.setOnClickListener(onClickListener);
    }

    public void setOnLeftClickListener2(OnClickListener onClickListener) {
        titleTv2.setOnClickListener(onClickListener);
    }

    /**
     * ImageView点击事件即响应此方法
     *
     * @param onClickListener
     */
    public void setOnRightClickListener(OnClickListener onClickListener) {
        rightIv.setOnClickListener(onClickListener);
    }

    public void setOnRightImage2ClickListener(OnClickListener onClickListener) {
        right2Iv.setOnClickListener(onClickListener);
    }

    /**
     * Dispatches on the selector constants; a type other than IMAGELEFT or IMAGERIGHT sets no
     * listener. Note that IMAGELEFT maps to right2Iv, not leftIv.
     */
    public void setOnRightClickListener(int type, OnClickListener onClickListener) {

        if (type == IMAGELEFT) {
            right2Iv.setOnClickListener(onClickListener);
        } else if (type == IMAGERIGHT) {
            rightIv.setOnClickListener(onClickListener);
        }
    }

    /**
     * One listener is attached to both rightTv and right3Tv; the View argument passed to onClick
     * tells the listener which was tapped.
     */
    public void setOnRightTextClickListener(OnClickListener onClickListener) {
        rightTv.setOnClickListener(onClickListener);
        right3Tv.setOnClickListener(onClickListener);
    }

    /**
     * ImageView点击事件即响应此方法
     *
     * @param onClickListener
     */
    public void setRightAllClickListener(OnClickListener onClickListener) {
        // Shares one listener between both right-side images, and replaces any listener set
        // earlier on either of them.
        rightIv.setOnClickListener(onClickListener);
        right2Iv.setOnClickListener(onClickListener);
    }

    public ImageView getRightIv() {
        return rightIv;
    }

    /**
     * Watchers accumulate; pass the same instance to removeEdit1AddTextChangedListener to detach
     * it, or each call adds another callback.
     */
    public void setEdit1AddTextChangedListener(TextWatcher watcher){
        rightEdit1.addTextChangedListener(watcher);
    }
    public void removeEdit1AddTextChangedListener(TextWatcher watcher){
        rightEdit1.removeTextChangedListener(watcher);
    }
    /**
     * 加载自定义的layout文件并获取子控件
     */
    private void initView() {
        // Inflated without a parent, so the root's XML layout params are not applied; the explicit
        // MATCH_PARENT by WRAP_CONTENT params passed to addView supply the size instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item, null,
                false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);

        // findViewById searches this view's descendants, which now include the inflated layout, so
        // the lookups must come after addView.
        leftIv = findViewById(R.id.leftIv);
        rightIv = findViewById(R.id.rightIv);
        right2Iv = findViewById(R.id.right2Iv);
        titleTv = findViewById(R.id.titleTv);
        titleTv2 = findViewById(R.id.titleTv2);
        rightTv = findViewById(R.id.rightTv);
        right2Tv = findViewById(R.id.right2Tv);
        right3Tv = findViewById(R.id.right3Tv);
        bottomLine = findViewById(R.id.bottomLine);
        bottomLine2 = findViewById(R.id.bottomLine2);
        rightEdit1 = findViewById(R.id.rightEdit1);
        righteEdit2 = findViewById(R.id.righteEdit2);
        rightEdit1Tv = findViewById(R.id.rightEdit1Tv);
        rightEdit2Tv=findViewById(R.id.rightEdit2Tv);
        rightEditLayout = findViewById(R.id.rightEditLayout);
        outLin = findViewById(R.id.outLin);
        rightLine = findViewById(R.id.rightSpaceLine);
        ll_root = findViewById(R.id.ll_root);

        // rightTv is the default value view; initTypedArray may switch it to rightEdit1 when
        // edit1Visibility is visible.
        setTianAnVisibleView(rightTv);
    }

    private void initTypedArray(AttributeSet attrs) {
        // Only attributes actually present in the XML are returned by getIndex, so every attribute
        // left unset keeps the layout file's own default.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.ItemView);
        // Attributes are applied one by one in TypedArray order, so two attributes touching the
        // same child can override each other; for example rightImageView shows rightIv while
        // rightImageVisibility may then hide it again.
        for (int i = 0; i < typedArray.getIndexCount(); i++){
            int attr = typedArray.getIndex(i);
            if (attr == (R.styleable.ItemView_leftImageView)){
                int leftResourceId = typedArray.getResourceId(attr, 0);
                leftIv.setImageResource(leftResourceId);
                leftIv.setVisibility(VISIBLE);
            }else if (attr == (R.styleable.ItemView_rightImageView)){
                int rightResourceId = typedArray.getResourceId(attr, 0);
                rightIv.setImageResource(rightResourceId);
                rightIv.setVisibility(VISIBLE);
            }else if (attr == (R.styleable.ItemView_titleText)){
                String leftContent = typedArray.getString(attr);
                titleTv.setText(leftContent);
                titleTv.setVisibility(VISIBLE);
            }else if (attr == (R.styleable.ItemView_titleText2)){
                String leftContent = typedArray.getString(attr);
                titleTv2.setText(leftContent);
                titleTv2.setVisibility(VISIBLE);
            }else if (attr == (R.styleable.ItemView_rightText)){
                String rightContent = typedArray.getString(attr);
                rightTv.setText(rightContent);
                rightTv.setVisibility(VISIBLE);
            }else if (attr == (R.styleable.ItemView_rightText2)){
                String rightContent = typedArray.getString(attr);
                right2Tv.setText(rightContent);
                right2Tv.setVisibility(VISIBLE);
            }else if (attr == R.styleable.ItemView_rightTvGravity2) {
                int v = typedArray.getInteger(attr, Gravity.LEFT);
                right2Tv.setGravity(v);
            }else if (attr == R.styleable.ItemView_rightTvGravity) {
                int v = typedArray.getInteger(attr, Gravity.LEFT);
                rightTv.setGravity(v);
            }else if (attr == R.styleable.ItemView_leftImageVisibility) {
                int v = typedArray.getInteger(attr, 0);
                // Visibility attributes are compared with the integer resources visible and
                // inVisible; any other value, including an unrecognised one, falls through to
                // GONE.
                if (getResources().getInteger(R.integer.visible) == v) {
                    leftIv.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    leftIv.setVisibility(View.INVISIBLE);
                }else {
                    leftIv.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_rightImageVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightIv.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightIv.setVisibility(View.INVISIBLE);
                }else {
                    rightIv.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_view_bg) {
                ll_root.setBackgroundColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_rightColor) {
                rightTv.setTextColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_rightColor2) {
                right2Tv.setTextColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_titleColor){
                titleTv.setTextColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_titleColor2){
                titleTv2.setTextColor(typedArray.getColor(attr, 0));
            }
            else if (attr == (R.styleable.ItemView_titleSize)){
                // getDimension returns pixels, which are converted back to sp for setTextSize and
                // rounded to the nearest whole number. Example: 16sp at scaledDensity 3.0 is 48px;
                // 48 / 3.0 + 0.5 = 16.5, truncated to 16. A zero or missing size skips the change.
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    titleTv .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }

            }else if (attr == (R.styleable.ItemView_titleSize2)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    titleTv2 .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }

            }else if (attr == (R.styleable.ItemView_rightSize)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    rightTv .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }

            }else if (attr == (R.styleable.ItemView_rightSize2)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    right2Tv .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }

            } else if (attr == R.styleable.ItemView_bottomLineVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    bottomLine.setVisibility(View.INVISIBLE);
                }else {
                    bottomLine.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_bottomLine2Visibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    bottomLine2.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    bottomLine2.setVisibility(View.INVISIBLE);
                }else {
                    bottomLine2.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_titleImage) {
                // setCompoundDrawables draws using the drawable's own bounds, so they are set
                // first to its minimum size; without that the icon would be drawn with zero size.
                // The icon goes to the right of the title text.
                Drawable rightDrawable = typedArray.getDrawable(attr);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                titleTv.setCompoundDrawables(null, null, rightDrawable, null);
            }else if (attr == R.styleable.ItemView_titleImage2) {
                Drawable rightDrawable = typedArray.getDrawable(attr);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                titleTv2.setCompoundDrawables(null, null, rightDrawable, null);
            }else if (attr == R.styleable.ItemView_edit1Visibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightEdit1.setVisibility(View.VISIBLE);
                    // Making the edit box visible from XML also makes it the tracked value view,
                    // so getTianAnText reads the edit box for such rows.
                    setTianAnVisibleView(rightEdit1);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightEdit1.setVisibility(View.INVISIBLE);
                }else {
                    rightEdit1.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_edit2Visibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    righteEdit2.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    righteEdit2.setVisibility(View.INVISIBLE);
                }else {
                    righteEdit2.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_rightEditLayoutVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightEditLayout.setVisibility(View.VISIBLE);

                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightEditLayout.setVisibility(View.INVISIBLE);
                }else {
                    rightEditLayout.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_edit1Hint) {
                String values = typedArray.getString(attr);
                // TextUtils.isEmpty already covers null and "", so a blank hint leaves the edit
                // box untouched. A hint also makes the box visible but, unlike edit1Visibility,
                // does not switch the tracked value view.
                if (!TextUtils.isEmpty(values) && values.length() >0) {
                    rightEdit1.setHint(values);
                    rightEdit1.setVisibility(VISIBLE);
                }
            }else if (attr == R.styleable.ItemView_edit1HintColor) {
                rightEdit1.setHintTextColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_edit2Hint) {
                String values = typedArray.getString(attr);
                if (!TextUtils.isEmpty(values) && values.length() >0) {
                    righteEdit2.setHint(values);
                    righteEdit2.setVisibility(VISIBLE);
                }
            }else if (attr == R.styleable.ItemView_edit2HintColor) {
                righteEdit2.setHintTextColor(typedArray.getColor(attr, 0));
            }else if (attr == R.styleable.ItemView_rightEdit1TvVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightEdit1Tv.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightEdit1Tv.setVisibility(View.INVISIBLE);
                }else {
                    rightEdit1Tv.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_rightEdit2TvVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightEdit2Tv.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightEdit2Tv.setVisibility(View.INVISIBLE);
                }else {
                    rightEdit2Tv.setVisibility(View.GONE);
                }
            }else if (attr == R.styleable.ItemView_rightEdit1TvText) {
                String values = typedArray.getString(attr);
                if (!TextUtils.isEmpty(values) && values.length() >0) {
                    rightEdit1Tv.setText(values);
                    rightEdit1Tv.setVisibility(View.VISIBLE);
                }
            }else if (attr == R.styleable.ItemView_rightEdit2TvText) {
                String values = typedArray.getString(attr);
                if (!TextUtils.isEmpty(values) && values.length() >0) {
                    rightEdit2Tv.setText(values);
                    rightEdit2Tv.setVisibility(View.VISIBLE);
                }
            }else if (attr == R.styleable.ItemView_rightSpaceLineVisibility) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == v) {
                    rightLine.setVisibility(View.VISIBLE);
                } else if(getResources().getInteger(R.integer.inVisible) == v){
                    rightLine.setVisibility(View.INVISIBLE);
                }else {
                    rightLine.setVisibility(View.GONE);
                }
            }else if (attr == (R.styleable.ItemView_edit1TitleSize)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    // One size is applied to both the edit box and its label rightEdit1Tv;
                    // rightEdit1TvSize, handled further down, can then change the label alone.
                    rightEdit1 .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                    rightEdit1Tv.setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }

            }else if (attr == (R.styleable.ItemView_edit1TextColor)){
                rightEdit1 .setTextColor(typedArray.getColor(attr, 0x010101));

            }else if (attr == R.styleable.ItemView_edit1BackgroundColor) {
                // A color of 0 (fully transparent) is treated as not set, so the layout's own
                // background is kept.
                if (typedArray.getColor(attr, 0) != 0) {
                    rightEdit1.setBackgroundColor(typedArray.getColor(attr, 0));
                }
            }else if (attr == R.styleable.ItemView_edit2BackgroundColor) {
                if (typedArray.getColor(attr, 0) != 0) {
                    righteEdit2.setBackgroundColor(typedArray.getColor(attr, 0));
                }
            } else if (attr == R.styleable.ItemView_edit1InputType) {
                // The attribute value is matched against four integer resources; an unmatched
                // value leaves the layout's input type in place. The number-with-decimal flag
                // allows one decimal point in an otherwise digit-only keyboard.
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.TEL) == v) { //手机
                    rightEdit1.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (getResources().getInteger(R.integer.NAME) == v) { //姓名
                    rightEdit1.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (getResources().getInteger(R.integer.NUM) == v){ //整数
                    rightEdit1.setInputType(InputType.TYPE_CLASS_NUMBER );
                }else if (getResources().getInteger(R.integer.NUMBERDECIMAL) == v){ //数字小数
                    rightEdit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }else if (attr == R.styleable.ItemView_edit2InputType) {
                int v = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.TEL) == v) { //手机
                    righteEdit2.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (getResources().getInteger(R.integer.NAME) == v) { //姓名
                    righteEdit2.setInputType(InputType.TYPE_CLASS_TEXT);
                }else if (getResources().getInteger(R.integer.NUM) == v){ //整数
                    righteEdit2.setInputType(InputType.TYPE_CLASS_NUMBER );
                }else if (getResources().getInteger(R.integer.NUMBERDECIMAL) == v){ //数字小数
                    righteEdit2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }else if (attr == (R.styleable.ItemView_right2IvImageView)){
                int rightResourceId = typedArray.getResourceId(attr, 0);
                // Unlike leftImageView and rightImageView, this branch ignores a resource id of 0
                // and leaves right2Iv hidden.
                if(rightResourceId>0) {
                    right2Iv.setImageResource(rightResourceId);
                    right2Iv.setVisibility(VISIBLE);
                }
            }else if (attr == (R.styleable.ItemView_bottomPadding)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    // Overwrites outLin's padding entirely: 10dp on left and right, none on top,
                    // and the attribute's pixel value at the bottom, truncated to an int.
                    outLin.setPadding(DensityUtil.getSize(R.dimen.dimen_10dp), 0, DensityUtil.getSize(R.dimen.dimen_10dp),(int) typedArray.getDimension(attr, 0));
                }
            }else if (attr == R.styleable.ItemView_rightEdit1TvColor) {
                rightEdit1Tv.setTextColor(typedArray.getColor(attr, 0x010101));
            }else if (attr == (R.styleable.ItemView_rightEdit1TvSize)){
                if (typedArray.getDimension(attr, 0) > 0) {
                    float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
                    rightEdit1Tv .setTextSize((int) (typedArray.getDimension(attr, 0) / scaledDensity + 0.5f));
                }
            }
        }
        // The TypedArray is pooled by the framework and must be recycled after the loop; reading
        // from it afterwards is not allowed.
        typedArray.recycle();
    }

    /**
     * Only the ids of rightTv and rightIv are recognised; any other id, including other children's
     * ids, returns null.
     */
    public View getView(int id) {
        if (id == rightTv.getId())
            return rightTv;
        else if (id == rightIv.getId())
            return rightIv;

        return null;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it before applying it to the
     * root.
     */
    public void setbackground(int id){
        ll_root.setBackgroundColor(getResources().getColor(id));
    }
    public void setLeftImageVisibility(int visibility){
        leftIv.setVisibility(visibility);
    }
    public void setLeftImage(int id){
        leftIv.setVisibility(VISIBLE);
        leftIv.setImageResource(id);
    }

    public void setTitleText(String text){
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(text);

    }
    public void setTitleText2(String title){
        titleTv2.setVisibility(View.VISIBLE);
        titleTv2.setText(title);
    }
    public void setTitleColor(int color){
        titleTv.setTextColor(color);
    }


    public void setTitleColor2(int color){
        titleTv2.setTextColor(color);
    }


    /**
     * The drawable is inset by paddingPix on every side of its intrinsic size. Example: a 40x40
     * icon with paddingPix 4 gets bounds 4,4,36,36, drawn as 32x32. An id that cannot be loaded is
     * caught, and the title's compound drawables are cleared instead.
     */
    public void setTitle1Image(int resId, int paddingPix) {
        Drawable drawable = null;
        try {
            drawable = getResources().getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == drawable) {
            titleTv.setCompoundDrawables(null, null, null, null);
        } else {
            drawable.setBounds(paddingPix, paddingPix, drawable.getIntrinsicWidth() - paddingPix,
                    drawable.getIntrinsicHeight() - paddingPix);
            titleTv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setTitle2Image(int resId, int paddingPix) {
        Drawable drawable = null;
        try {
            drawable = getResources().getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == drawable) {
            titleTv2.setCompoundDrawables(null, null, null, null);
        } else {
            drawable.setBounds(paddingPix, paddingPix, drawable.getIntrinsicWidth() - paddingPix,
                    drawable.getIntrinsicHeight() - paddingPix);
            titleTv2.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setTitle2HideImage() {
        titleTv2.setCompoundDrawables(null, null, null, null);
    }

    /**
     * The row is shown even for null or empty text, in which case the previous text stays.
     * setRight2Text below does nothing at all for empty input.
     */
    public void setRightText(String text){
        rightTv.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(text)){
            rightTv.setText(text);
        }
    }
    public void setRightSpanText(SpannableString text){
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(text);
    }

    public void setRightText2(String text){
        right2Tv.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(text)) {
            right2Tv.setText(text);
        }
    }

    public void setRightText3(String text){
        right3Tv.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(text)) {
            right3Tv.setText(text);
        }
    }
    /**
     * Accepts a StringBuilder, so any spans inside it are not kept; use setRightSpanText for
     * styled text.
     */
    public void setRightText(StringBuilder builder){
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(builder);
    }
    public void setrightTvLineSpacing(int spacing){
        // Extra spacing is given in dp, converted with DensityUtil.dip2px; the multiplier 1 keeps
        // the normal line height.
        rightTv.setLineSpacing(DensityUtil.dip2px(mContext, spacing),1);
    }

    public void setRight2Text(String text){
        if(!TextUtils.isEmpty(text)) {
            right2Tv.setVisibility(View.VISIBLE);
            right2Tv.setText(text);
        }
    }
    public void setRightTextColor(int color){
        rightTv.setTextColor(color);
    }

    /**
     * Takes a color resource id. From API 23 Context.getColor resolves it against the theme; older
     * versions use the Resources lookup.
     */
    public void setRightTextColor1(int resId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rightTv.setTextColor(mContext.getColor(resId));
        }else{
            rightTv.setTextColor(mContext.getResources().getColor(resId));
        }
    }
    public void setRightTextColor2(int color){
        right2Tv.setTextColor(color);
    }

    /**
     * Same effect as setRightTextColor2; both set right2Tv's text color directly.
     */
    public void setRight2TextColor(int color){
        right2Tv.setTextColor(color);
    }

    public void setRightImage(int resId) {
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(resId);
    }

    public void setRightEdit1Background(int resId) {
        rightEdit1.setBackgroundResource(resId);
    }

    public void setRightEdit1Enabled(boolean enabled) {
        rightEdit1.setEnabled(enabled);
    }


    public void setRightTvGravity(int gravity) {
        rightTv.setGravity(gravity);
    }



    public void setBottomLineVisibility(int visibility) {

        bottomLine.setVisibility(visibility);

    }
    public void setBottomLine2Visibility(int visibility) {
        bottomLine2.setVisibility(visibility);
    }

    public void setRightTvVisibility(int visibility) {

        rightTv.setVisibility(visibility);

    }
    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }

    public void setTitleVisibility2(int visibility) {
        titleTv2.setVisibility(visibility);
    }
    public void setRightImageVisibility(int visibility) {
        rightIv.setVisibility(visibility);
    }


    public void setEditHint(String hint) {
        rightEdit1.setHint(hint);
    }

    /**
     * Despite the name, this sets input filters and replaces every filter already present,
     * including one from setEdit1Length.
     */
    public void setEdit1InputType(InputFilter[] inputTipe){
        rightEdit1.setFilters(inputTipe);
    }


    /**
     * Replaces all existing filters with a single length filter, so it cannot be combined with
     * setEdit1InputType by calling both.
     */
    public void setEdit1Length(int i){
        /*
         * 参数如果设置2，如果输入3个字符，则保留输入2个字符
         *
         */
        rightEdit1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});

    }

    public void setEdit1Spacing(int spacing){
        rightEdit1Tv.setLineSpacing(DensityUtil.dip2px(mContext, spacing), 1);
    }


    /**
     * 仅限纯数字，纯字母，纯符号，或者任意组合
     * @param stringId 传递参数，可以是纯数字，纯字母，纯符号，或者任意组合
     */
    public void setEdit1KeyListener(final int stringId){
        // The accepted characters are read from the string resource each time getAcceptedChars is
        // called, and any key outside them is dropped. setKeyListener also applies the listener's
        // own input type, which for the no-argument DigitsKeyListener is a number class.
        rightEdit1.setKeyListener(new DigitsKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                return getStringData(stringId).toCharArray();
            }
        });

    }

    private String getStringData(int id){
        return getResources().getString(id);
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    public TextView getTitleTextView() {
        return titleTv;
    }
    public TextView getTitleTextView2() {
        return titleTv2;
    }

    public void setEdit1Text(String s) {
        rightEdit1.setText(s);
    }
    /**
     * The position must lie within the current text length, or setSelection throws
     * IndexOutOfBoundsException.
     */
    public void setEdit1Selection(int position) {
        rightEdit1.setSelection(position);
    }
    public void setEdit1TextSelection(int i){
        rightEdit1.setSelection(i);
    }
    public void setEdit2Text(String s) {
        righteEdit2.setText(s);
    }

    public String getEdit1Text() {
        return rightEdit1.getText().toString();
    }

    public String getEdit2Text() {
        return righteEdit2.getText().toString();
    }

    public void showRightSpace(int visibility) {
        rightLine.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles both focusability and enabled state together, so passing false also greys out and
     * blocks the edit box.
     */
    public void setEditText1Focus(boolean focus) {
        rightEdit1.setFocusable(focus);
        rightEdit1.setEnabled(focus);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the largest size it can hold is
        // Integer.MAX_VALUE >> 2 (536870911). Using it with AT_MOST lets the row take its full
        // content height even when the parent offers an unbounded or small height; the width spec
        // is passed through unchanged.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }


    public void setRightTelTextColor(String name, String phone){
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(setColor(name, phone));
    }

    /**
     * Joins name and phone with "、" and colors the name, including the separator, with C4 and the
     * phone with C1. Example: name "Li", phone "138" gives "Li、138" of length 6; the first span
     * covers 0 to 3 and the second 3 to 6. With an empty phone only the name is shown in C4; with
     * an empty name no span is added.
     */
    public CharSequence setColor(String name,String phone){
        String text;
        if(TextUtils.isEmpty(phone))
            text = name;
        else
            text = name+"、"+phone;
        SpannableStringBuilder spannable  =new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(name)){
            if(!TextUtils.isEmpty(phone)) {
                spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.C4)), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.C1)), name.length() + 1, phone.length() + name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else
                spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.C4)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * A resource id of 0 clears right3Tv's compound drawables; any other id is loaded and shown at
     * the right of right3Tv at its minimum size.
     */
    public void setRightEditImage(int imag){
        Drawable drawable;

        if(imag == 0){
            right3Tv.setCompoundDrawables(null,null,null,null);
        }else{
            drawable= getResources().getDrawable(imag);
            //设置drawable边界
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            right3Tv.setCompoundDrawables(null,null,drawable,null);
        }

    }

    /**
     * Exposes the edit box itself, letting callers change it in ways the setters above do not
     * cover.
     */
    public EditText getRightEdit1() {
        return rightEdit1;
    }
}
