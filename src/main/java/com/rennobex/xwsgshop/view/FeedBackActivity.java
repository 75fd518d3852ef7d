/*
 * Feedback screen where the user types up to 300 characters while a counter shows how many remain.
 * The text watcher enables submit only for non-empty text and trims input beyond the limit. On
 * submit the click handler checks the trimmed text, then submit checks the network and signs the
 * content, device MAC and token through getSign. The request goes to ApiClient.feedback with the
 * user key, and the screen closes when the response status equals C.SUCCESS.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.et_your_subject_feedback)
    EditText etYourSubjectFeedback;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * The trimmed text captured at the last submit click, used only for the checks in onClick.
     */
    private String content;
    private String user_id;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("意见反馈");
        etYourSubjectFeedback.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so afterTextChanged can choose its branch from the length of this sequence.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 12 characters give "288/300".
                int number = 300 - s.length();
                tvNumber.setText(number + "/300");
                selectionStart = etYourSubjectFeedback.getSelectionStart();
                selectionEnd = etYourSubjectFeedback.getSelectionEnd();
                // Above 300 characters, the branch deletes from one before the cursor up to the
                // selection end, which drops the character just typed. It then writes the text
                // back and restores the cursor.
                if (temp.length() > 300) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    etYourSubjectFeedback.setText(s);
                    etYourSubjectFeedback.setSelection(tempSelection);
                } else if (temp.length() > 0) {
                    // Submit is enabled only while some text is present.
                    tvSubmit.setEnabled(true);
                } else {
                    tvSubmit.setEnabled(false);
                }
            }
        });
    }


    @OnClick({R.id.btn_back, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_submit:
                // The text is trimmed here, so input made only of whitespace counts as empty and
                // shows the feed_back_null message.
                content = etYourSubjectFeedback.getText().toString().trim();
                if (!content.equals("")) {
                    if (content.length() <= 300) {
                        submit();
                    } else {
                        showToast("最多只能输入300字哦~", 0);
                    }
                } else {
                    ToastUtils.showCustomMessage(getResources().getString(R.string.feed_back_null));
                }
                break;
        }
    }


    private void submit() {
        // This check reads the untrimmed text again.
        if (TextUtils.isEmpty(etYourSubjectFeedback.getText().toString())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.feedback_null));
        } else {
            if (isNetworkConnected(FeedBackActivity.this) == false) {
                ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
                return;
            }
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            // The untrimmed field text is sent, not the trimmed content.
            map.put("content", etYourSubjectFeedback.getText().toString());
            map.put("mac_no", getPhoneMac());
            map.put("token", getToken());
            // getSign is called again for the request, over the same map, so it yields the same
            // value.
            Log.i("sign", getSign(map));

            // The signed parameters and the user key are sent together. The request runs on the io
            // scheduler and the callbacks run on the main thread.
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).feedback(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any transport or parsing failure hides the dialog and shows the
                            // generic server-error toast.
                            dismissLoadingDialog();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String string) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(string)) {
                                // getGsonData may already have opened the login screen for an
                                // expired login. Only C.SUCCESS closes this screen; other statuses
                                // leave it open with no message.
                                BaseModel baseModel = getGsonData(string,BaseModel.class);
                                if (baseModel != null && baseModel.getStatus() == C.SUCCESS) {
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

}
