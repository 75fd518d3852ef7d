/*
 * Limits typed text to a money amount: digits and at most one point, no more than pointerLength
 * decimals, no pointless leading zeros, and no value above MAX_VALUE. Android calls filter for
 * every edit. Returning "" drops the typed text, returning dest.subSequence(dstart, dend) keeps
 * the replaced span as it was, and returning oldValue accepts the input. pointerText,
 * pointerCurrentLength and str are scratch fields rewritten on each call.
 */
package calvaren.risoo2018.com.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    Pattern mPattern;
    private static final String POINTER = ".";
    private static final String ZERO = "0";

    private float MAX_VALUE = 99999.99f;//默认最大值
    private int pointerLength = 2; //小数点后的位数
    private String pointerText;//输入之后的所有文本
    private int pointerCurrentLength;//目前小数点的长度
    private String str;


    public CashierInputFilter() {
        // Matches any run of digits and points, including the empty string.
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }

    public CashierInputFilter(float Max) {
        this.MAX_VALUE = Max;
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }

    //设置默认最大值
    public void setMAX_VALUE(float MAX_VALUE) {
        this.MAX_VALUE = MAX_VALUE;
    }

    //设置小数点后的位数
    public void setPointerLength(int pointerLength) {
        this.pointerLength = pointerLength;
    }

    /**
     * MAX_VALUE stays at its default of 99999.99 here.
     */
    public CashierInputFilter(int pointerLength) {
        this.pointerLength = pointerLength;
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }


    /**
     * source    新输入的字符串
     * start    新输入的字符串起始下标，一般为0
     * end    新输入的字符串终点下标（不含），一般为source长度
     * dest    输入之前文本框内容
     * dstart    被替换区域在原内容中的起始下标
     * dend    被替换区域在原内容中的终点下标
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String oldValue = source.toString();
        String oldContent = dest.toString();

        // An empty source is a deletion of dest between dstart and dend.
        if (TextUtils.isEmpty(oldValue)) {
            //删除操作
            if (oldContent.indexOf(POINTER) == dstart) {
                //删除小数点
                if (TextUtils.isEmpty(oldContent.replace(POINTER, ""))) {
                    return "";
                } else {
                    // Dropping the point joins the digits, so "99999.99" would read 9999999. That
                    // is above the default maximum, so the point is put back.
                    return Float.parseFloat(oldContent.replace(POINTER, "")) > MAX_VALUE ? dest.subSequence(dstart, dend) : "";
                }

            } else {
                return "";
            }

        } else {

            Matcher matcher = mPattern.matcher(source);
            if (oldContent.contains(POINTER)) {
                //只允许输入数字和小数点
                if (!matcher.matches()) {
                    return "";
                } else {

                    //无效小数点判定
                    if (POINTER.equals(source.toString())) {
                        return "";
                    }

                    //无效0判定
                    if (oldContent.substring(0, (oldContent.indexOf(POINTER))).length() > 0) {
                        if (oldValue.equals(ZERO) && dstart == 0) {
                            return "";
                        }

                    }

                }

                // Text as it would read with dstart..dend replaced; "12.3" plus "4" at the end
                // gives "12.34", which has 2 decimals.
                pointerText = oldContent.substring(0, dstart) + oldValue + oldContent.substring(dend, oldContent.length());
                //小数点之后有多少位
                // A selection that held the point may take it away: no decimals are left then.
                pointerCurrentLength = pointerText.contains(POINTER) ? pointerText.substring(pointerText.indexOf(POINTER) + 1, pointerText.length()).length() : 0;


                // Too many decimals keeps the old span, e.g. "12.34" plus "5" gives 3 decimals
                // against a limit of 2. With pointerLength 0, any digit after the point is
                // refused.
                if (pointerLength != 0) {
                    //小数位数超出限制时保持原内容
                    if (pointerCurrentLength > pointerLength) {
                        return dest.subSequence(dstart, dend);
                    }
                } else {
                    //不允许输入小数点
                    if (pointerCurrentLength > pointerLength) {
                        return dest.subSequence(dstart, dend);
                    }
                }

            } else {
                //不是小数点的情况
                //只允许输入数字和小数点
                if (!matcher.matches()) {
                    return "";
                } else {
                    //特殊情况小数点只能输在中间
                    if (POINTER.equals(source.toString()) && TextUtils.isEmpty(oldContent)) {
                        return "";
                    }


                    //初始为单0判定
                    if (!TextUtils.isEmpty(oldContent)) {
                        // A field holding only "0" refuses a second "0", which would give "00". A
                        // point is still allowed, giving "0.".
                        if (oldContent.length() == 1) {
                            if (ZERO.equals(oldContent)) {
                                if (!POINTER.equals(source.toString())) {
                                    if (ZERO.equals(source.toString())) {
                                        return "";
                                    }

                                }

                            }
                        }
                    }


                    //无效0判定
                    if (!TextUtils.isEmpty(oldContent)) {
                        // If the text starts with a nonzero digit, a "0" typed at the front is
                        // dropped, e.g. "12" would become "012".
                        if (oldContent.length() > 1) {
                            if (!ZERO.equals(oldContent.substring(0, 1))) {
                                if (!POINTER.equals(source.toString())) {
                                    if (ZERO.equals(source.toString()) && dstart == 0) {
                                        return "";
                                    }

                                }

                            }

                        }

                    }

                }


            }

            // The text as it would read, with the selection dstart..dend replaced. A second point
            // makes no amount, so the typed text is dropped, as a second typed point is.
            str = oldContent.substring(0, dstart) + oldValue + oldContent.substring(dend, oldContent.length());
            if (str.indexOf(POINTER) != str.lastIndexOf(POINTER)) {
                return "";
            }
            Double.parseDouble(str);
            //判断最大值
            if (Double.parseDouble(str) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            } else {
                return oldValue;
            }


        }


    }
}
