/*
 * Compound input field that inflates a row with a left label, left icon, clearable edit text and
 * right icon, then configures it from XML attributes and wires its behaviour. The constructor
 * order matters: initView must find the child views before initTypedArray writes to them, and
 * initData attaches the listeners last. On focus the underline background swaps, and so does the
 * left icon when it was declared visible. Tapping a visible right icon toggles the text between
 * masked and plain. After each edit, an optional listener is told whether the field holds any
 * text.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvaren.risoo2018.com.common.R;

/**
 * 自定义的编辑框控件
 */

public class CommonEditText extends LinearLayout {
    private Context mContext;
    private LinearLayout edit_layout;
    private TextView leftTextView;
    private ImageView leftImageView;
    private ClearableEditText editText;
    private ImageView rightImageView;
    /**
     * True only when the leftIvVisibility attribute matches the visible value; only then does
     * focus swap the left image.
     */
    private boolean isLeftIvVisible = false;
    /**
     * Left icon shown while focused; it stays 0 when the leftIv attribute is absent or not a
     * positive resource id.
     */
    private int leftIvId;
    /**
     * Left icon shown without focus; it is also applied while attributes are read.
     */
    private int leftDefaultIvId;
    /**
     * Right icon shown while the text is plain.
     */
    private int rightIvId;
    /**
     * Right icon shown while the text is masked; it is also applied while attributes are read.
     */
    private int rightDefaultIvId;
    private boolean isrightIvVisible = false;
    /**
     * Starts false, so the first tap always switches to plain text and the rightIvId image,
     * whatever the input type attribute set.
     */
    private boolean isOpenPwd = false;
    /**
     * Null until setOnTextChangeListener is called, and then no change is reported.
     */
    private OnTextChangeListener listener;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();
        initTypedArray(attrs);
        initData();
    }

    private void initView() {
        // Inflated without a parent, so the root's own layout attributes are dropped and the
        // match-parent width and wrap-content height given here are used.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_edit, null, false);
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);

        //findViewById自动查找本地存在的那个layout
        edit_layout = findViewById(R.id.edit_layout);
        leftTextView = findViewById(R.id.edit_leftTv);
        leftImageView = findViewById(R.id.edit_leftIv);
        editText = findViewById(R.id.edit);
        rightImageView = findViewById(R.id.edit_rightIv);

        // Starts with the gray underline, the same one setLeftImageView uses when focus is lost.
        edit_layout.setBackground(getResources().getDrawable(R.drawable.bg_bottom_gray_line));
    }

    private void initTypedArray(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
        //getIndexCount自动查找到相应的控件，attr=R.styleable.?这个问号的词其实就是对应xml元素，如leftIvVisibility
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            // Only attributes set in XML are visited, so any unset one leaves the inflated default
            // in place.
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.CommonEditText_leftIvVisibility) {
                int visibility = typedArray.getInteger(attr, 0);
                // Matched against the integer resources visible and inVisible; any other value
                // hides the icon with GONE.
                if (getResources().getInteger(R.integer.visible) == visibility) {
                    leftImageView.setVisibility(View.VISIBLE);
                    isLeftIvVisible = true;
                } else if (getResources().getInteger(R.integer.inVisible) == visibility) {
                    leftImageView.setVisibility(View.INVISIBLE);
                    isLeftIvVisible = false;
                } else {
                    leftImageView.setVisibility(View.GONE);
                    isLeftIvVisible = false;
                }
            } else if (attr == R.styleable.CommonEditText_leftDefaultIv) {
                int leftResourceId = typedArray.getResourceId(attr, 0);
                // Valid resource ids are positive, so a result of 0 leaves the icon unchanged.
                if (leftResourceId > 0) {
                    leftDefaultIvId = leftResourceId;
                    leftImageView.setImageResource(leftResourceId);
                }
            } else if (attr == R.styleable.CommonEditText_leftIv) {
                int leftResourceId = typedArray.getResourceId(attr, 0);
                if (leftResourceId > 0) {
                    leftIvId = leftResourceId;
                }
            } else if (attr == R.styleable.CommonEditText_rightIvVisibility) {
                int visibility = typedArray.getInteger(attr, 0);
                if (getResources().getInteger(R.integer.visible) == visibility) {
                    rightImageView.setVisibility(View.VISIBLE);
                    isrightIvVisible = true;
                } else if (getResources().getInteger(R.integer.inVisible) == visibility) {
                    rightImageView.setVisibility(View.INVISIBLE);
                    isrightIvVisible = false;
                } else {
                    rightImageView.setVisibility(View.GONE);
                    isrightIvVisible = false;
                }
            } else if (attr == R.styleable.CommonEditText_rightDefaultIv) {
                int rightResourceId = typedArray.getResourceId(attr, 0);
                if (rightResourceId > 0) {
                    rightDefaultIvId = rightResourceId;
                    rightImageView.setImageResource(rightDefaultIvId);
                }
            } else if (attr == R.styleable.CommonEditText_rightIv) {
                int rightResourceId = typedArray.getResourceId(attr, 0);
                if (rightResourceId > 0) {
                    rightIvId = rightResourceId;
                }
            } else if (attr == R.styleable.CommonEditText_leftTvText) {
                String values = typedArray.getString(attr);
                // A missing or empty text hides the label altogether.
                if (!TextUtils.isEmpty(values) && values.length() > 0) {
                    leftTextView.setText(values);
                    leftTextView.setVisibility(View.VISIBLE);
                } else {
                    leftTextView.setVisibility(View.GONE);
                }
            } else if (attr == R.styleable.CommonEditText_leftTvColor) {
                leftTextView.setTextColor(typedArray.getColor(attr, 0));
            } else if (attr == R.styleable.CommonEditText_leftTvSize) {
                // getDimension gives pixels; dividing by scaledDensity and rounding turns them
                // back into sp for setTextSize, so 42px at a scaledDensity of 3.0 gives 14.
                if (typedArray.getDimension(attr, 0) > 0) {
                    float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
                    leftTextView.setTextSize((int) (typedArray.getDimension(attr, 0) / fontScale + 0.5f));
                }
            } else if (attr == R.styleable.CommonEditText_editHint) {
                String values = typedArray.getString(attr);
                if (!TextUtils.isEmpty(values) && values.length() > 0) {
                    editText.setHint(values);
                }
            } else if (attr == R.styleable.CommonEditText_editColor) {
                editText.setTextColor(typedArray.getColor(attr, 0));
            } else if (attr == R.styleable.CommonEditText_editHintColor) {
                editText.setHintTextColor(typedArray.getColor(attr, 0));
            } else if (attr == R.styleable.CommonEditText_editTitleSize) {
                // Same pixel-to-sp conversion as the left label size.
                if (typedArray.getDimension(attr, 0) > 0) {
                    float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
                    editText.setTextSize((int) (typedArray.getDimension(attr, 0) / fontScale + 0.5f));
                }
            } else if (attr == R.styleable.CommonEditText_edit_inputType) {
                int type = typedArray.getInteger(attr, 0);
                // Type 0 sets nothing. PWD only masks the text through a transformation and leaves
                // the input type as it was.
                if (type != 0) {
                    if (type == getResources().getInteger(R.integer.NUM))
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER); // 数字
                    if (type == getResources().getInteger(R.integer.TEL))
                        editText.setInputType(InputType.TYPE_CLASS_PHONE); // 电话
                    if (type == getResources().getInteger(R.integer.PWD))
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 密码
                }
            } else if (attr == R.styleable.CommonEditText_edit_maxLength) {
                // Read as a string and parsed, so "11" caps input at 11 characters; a non-numeric
                // value throws NumberFormatException.
                String length = typedArray.getString(attr);
                Log.i("bm", "len:" + length);
                if (!TextUtils.isEmpty(length)) {
                    int len = Integer.parseInt(length);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
                }
            } else if (attr == R.styleable.CommonEditText_leftIvSize) {
                if (typedArray.getDimension(attr, 0) > 0) {
                    // The cast means the left icon's parent in the inflated layout must be a
                    // LinearLayout.
                    LinearLayout.LayoutParams params = (LayoutParams) leftImageView.getLayoutParams();
                    // Layout params take pixels: 24dp at density 3.0 gives 72 for both width and height.
                    params.height = (int) (typedArray.getDimension(attr, 0) + 0.5f);
                    params.width = (int) (typedArray.getDimension(attr, 0) + 0.5f);

                    leftImageView.setLayoutParams(params);
                }
            }
        }
    }

    private void initData() {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLeftImageView(hasFocus);
            }
        });

        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless rightIvVisibility was set to visible in XML.
                if (isrightIvVisible) {
                    if (isOpenPwd) {
                        // Back to masked text with the default right icon.
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isOpenPwd = false;
                        rightImageView.setImageResource(rightDefaultIvId);
                    } else {
                        // This transformation shows the characters as typed, which unmasks the
                        // text.
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        isOpenPwd = true;
                        rightImageView.setImageResource(rightIvId);
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so a single space reports true even though
                // getEditTextValues would return an empty string.
                if (s.length() > 0) {
                    if (listener != null)
                        listener.onChange(editText.getId(), true);
                } else {
                    if (listener != null)
                        listener.onChange(editText.getId(), false);
                }
            }
        });
    }

    /**
     * Green underline while focused and gray otherwise. The left image swaps between leftIvId and
     * leftDefaultIvId only when the left icon was declared visible.
     */
    private void setLeftImageView(boolean hasFocus) {
        if (hasFocus) {
            edit_layout.setBackground(getResources().getDrawable(R.drawable.bg_bottom_green_line));
            if (isLeftIvVisible) {
                leftImageView.setImageResource(leftIvId);
            }
        } else {
            edit_layout.setBackground(getResources().getDrawable(R.drawable.bg_bottom_gray_line));
            if (isLeftIvVisible) {
                leftImageView.setImageResource(leftDefaultIvId);
            }
        }
    }

    public void setLeftTextView(String values) {
        leftTextView.setText(values);
    }

    public String getEditTextValues() {
        // Trimmed, so "  ab " comes back as "ab".
        return editText.getText().toString().trim();
    }

    public void setEditTextValues(String txt) {
        editText.setText(txt);
        // txt must not be null, because its length sets the cursor position.
        editText.setSelection(txt.length()); //点中编辑后，光标出现在最后一个字的后面
    }

    //定义接口，利用接口的变量来调用
    public interface OnTextChangeListener {
        /**
         * viewId is the inner edit text's id, not the id of this compound view.
         */
        void onChange(int viewId, boolean hasText);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops reporting.
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }
}
