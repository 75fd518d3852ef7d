/*
 * Helpers for displaying text. They build colored, sized or styled spans over ranges of a string,
 * trim and pad price strings, shorten region names and labels, and set EditText text or cursor
 * without triggering a TextWatcher. Each method is independent and stateless. The span helpers
 * read colors from resource IDs through the application context, except the three-argument
 * setColor, which takes a color value.
 */
package calvaren.risoo2018.com.common.utils;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import java.math.BigDecimal;

import calvaren.risoo2018.com.common.R;

public class StringUtil {


	/**
	 * 获取SpannableString对象
	 *
	 * @param context
	 * @param resId  主要是颜色
	 * @param start
	 * @param end
	 * @param s
	 * @param flag
	 * @return
	 */
	public static SpannableString getSpanString(Context context, int resId, int start, int end, String s, int flag) {
		SpannableString ss = new SpannableString(s);

		//设置状态
		ForegroundColorSpan fSpan = new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(resId));
		ss.setSpan(fSpan, start, end, flag);

		return ss;
	}

	/**
	 * 自定义SpannableString
	 * @param context
	 * @param str 字符串
	 * @param resId 颜色
	 * @param sizeId 字号
	 * @param start
	 * @param end
	 * @param type  0----不变     Typeface.ITALIC-斜体     Typeface.BOLD-加粗
	 * @return
	 */
	public static SpannableString getCustomSpanString(Context context, String str, int resId, int sizeId, int start, int end, int type){
		SpannableString spanDate = new SpannableString(str);
		// sizeId is treated as a dp number and converted by DensityUtil.dip2px; it is not a
		// dimension resource. A type of 0 skips the StyleSpan.
		spanDate.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context.getApplicationContext(), sizeId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (type != 0)
			spanDate.setSpan(new StyleSpan(type), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fSpan = new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(resId));
		spanDate.setSpan(fSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanDate;
	}

	/**
	 * 去掉小数点后面多余的0
	 */
	public static String getDelZero(String s) {
		// Only strings whose dot comes after index 0 are trimmed; anything else, such as '100' or
		// '.5', yields an empty string. For example, '12.500' becomes '12.5', and '3.00' loses its
		// zeros and then the bare dot to become '3'.
		int indexof = s.indexOf(".");
		String str = "";
		if (indexof > 0) {

			//去掉多余的0
			str = s.replaceAll("0+?$", "");
			//如最后一位是.则去掉
			str = str.replaceAll("[.]$", "");
		}
		return str;
	}

	/**
	 * 截取数值指定小数位数，不足位补0
	 * @param num 保留几位小数：2、3、...
	 */
	public static String keepStringNum(String price, int num) {
		// Null, empty and '0' all come back as '0'. A string without a dot is returned unchanged,
		// and so is '5.', because its fractional part is empty.
		if(price == null){
			price = "0";
		}else if("0".equals(price)){
			price = "0";
		}else if(TextUtils.isEmpty(price)){
			price = "0";
		}else if(price.contains(".")){

			//手机端价格小数位操过当前时，截取对应的
			int indexof = price.indexOf(".");
			// strEnd starts at the dot and drops the last character. With num 2: "1.2" gives
			// "1.20", "1.23" is unchanged, "1.234" gives "1.23", and "1.999" gives "2.00".
			String strEnd = price.substring(indexof,price.length()-1);

			if(strEnd.length()>0){
				if(strEnd.length()>num){
					BigDecimal bd = new BigDecimal(price);
					price = bd.setScale(num,BigDecimal.ROUND_HALF_UP).toPlainString();
				}else{
					int length = num - strEnd.length();
					if(length != 0){
						StringBuilder sb = new StringBuilder();
						sb.append(price);
						for(int i = 0 ;i < length;i++){
							sb.append("0");
						}
						price = sb.toString();
					}
				}
			}

		}

		return price;
	}

	/**
	 * 字符串--截取省、市后面的字
	 */
	public static String getSubLastString(String province){
		// Cuts at the first 省 if present, otherwise at the first 市, and drops that character and
		// everything after it. For example, '江苏省南京市' gives '江苏' and '上海市' gives '上海'. Null or
		// empty input gives ''.
		String str = province;
		if(TextUtils.isEmpty(province)){
			str = "";
		}else {
			String mStr = "省";
			String mStr2 = "市";
			if(province.contains(mStr)){
				int index = province.indexOf("省");
				String substring = province.substring(index,province.length());
				str = province.replace(substring, "");
			}else if(province.contains(mStr2)) {
				int index2 = province.indexOf("市");
				String substring = province.substring(index2, province.length());
				str = province.replace(substring, "");
			}
		}

		return str;
	}

	/**
	 * EditText - 设置而不产生回调
	 * @param text
	 */
	public static void setEditTextNoListener(TextWatcher textWatcher,EditText editText, String text,String hint){
		if(textWatcher != null && editText != null){
			// The watcher is detached during setText and setSelection and reattached afterwards,
			// so it sees none of these changes. If either argument is null, nothing is changed at
			// all.
			editText.removeTextChangedListener(textWatcher);

			if(TextUtils.isEmpty(text)){
				editText.setText("");
				if (!TextUtils.isEmpty(hint))
					editText.setHint(hint);
			}else {
				editText.setText(text);
			}

			editText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
			editText.addTextChangedListener(textWatcher);
		}
	}


	/**
	 * 价格字符串处理
	 * @param sb
	 * @param price
	 * @return
	 */
	public static StringBuilder character(StringBuilder sb,String price){
		// Strips leading zeros one at a time and reuses the caller's builder after clearing it.
		// For example, '007' drops to '07' and then '7', '00.5' ends as '0.5' because a leading
		// dot gets a 0 put back, and '00' ends as '0'. The builder is left empty when nothing
		// needs changing: the price does not start with 0, starts with '0.', or is one of the four
		// zero forms listed. A lone '.' becomes '0'.
		if(sb == null){
			sb = new StringBuilder();
		}

		sb.setLength(0);
		if(price.length()> 1){
			for(int i = 0 ; i < price.length();i++){
				if("0.0".equals(price)
						|| "0.".equals(price)
						|| ".0".equals(price)
						|| "0.00".equals(price)){

					break;

				}else if (price.length() >= 3 && "0.".equals(price.substring(0, 2))){

					break;

				}else if("0".equals(price.substring(i,i+1))){

					sb.setLength(0);
					sb.append(price.substring(i+1, price.length()));

					if(sb.length()>0 && ".".equals(sb.substring(0, 1))){
						sb.setLength(0);
						sb.append("0" + price.substring(i+1, price.length()));
						break;
					}else if (sb.length() == 0) {
						sb.setLength(0);
						sb.append("0");
						break;
					}

				}else {
					break;
				}

			}

		}else if(".".equals(price)){
			sb.append("0");
		}

		return sb;
	}

	/**
	 * Applies the same stripping as the builder overload and returns a String. Again '' means no
	 * change, and any single-character input gives ''.
	 */
	public static String character(String price){
		String str = "";
		if(price.length()> 1){

			StringBuffer sb = new StringBuffer();

			for(int i = 0 ; i < price.length();i++){

				if("0.0".equals(price)
						|| "0.".equals(price)
						|| ".0".equals(price)
						|| "0.00".equals(price)){

					str = "";
					break;

				}else if(price.length() >= 3 && "0.".equals(price.substring(0, 2))){

					str = "";
					break;

				}else if("0".equals(price.substring(i,i+1))){

					sb.setLength(0);
					sb.append(price.substring(i+1, price.length()));

					if(sb.length()>0 && ".".equals(sb.substring(0, 1))){
						sb.setLength(0);
						sb.append("0" + price.substring(i+1, price.length()));
						break;
					}else if (sb.length() == 0) {
						sb.setLength(0);
						sb.append("0");
						break;
					}

				}else {
					break;
				}

			}

			str = sb.toString();

		}else {
			str = "";
		}

		return str;
	}


	/**
	 * 长度不足两个则原字符串不动。超过2个截取前两个字符，剩下省略号位
	 * @param str
	 * @return
	 */
	public static String getLengthStr(String str){
		// For example, 'abcd' becomes 'ab...', while strings of two characters or fewer are
		// returned as they are.
		if(str.length()>2){
			str = str.substring(0,2)+"...";
		}
		
		return str;
	}


	/**
	 * 设置多变的颜色
	 * @param str
	 * @param color
	 * @return
	 */
	public static CharSequence setColor(Context context,String str, int color){
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		if(!TextUtils.isEmpty(str)){
			// With a trailing '*', the given color covers [0, length-2) and the star gets
			// R.color.C03, so the character just before the star keeps its default color. For
			// example, 'Name *' colors 'Name' and the star but not the space.
			if(str.substring(str.length() - 1, str.length()).equals("*")){
				style.setSpan(new ForegroundColorSpan(color), 0, str.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(R.color.C03)), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				style.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return style;
	}


	public static CharSequence setColor(Context context,String str, int start,int end,int color1,int color2){
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		if(!TextUtils.isEmpty(str)){
			// color1 and color2 are color resource IDs, unlike the color value of the other
			// overload. The character at start-1 gets neither color, so 'ab:cd' with start 3 and
			// end 5 colors 'ab' and 'cd' but not ':'.
			style.setSpan(new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(color1)), 0, start - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(color2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * 编辑框中，光标移动到最后
	 * @param mEdtContent
	 */
	public static void moveEditTextSelection(EditText mEdtContent){
		mEdtContent.postInvalidate();
		//Editable是Spannable的子类
		CharSequence text = mEdtContent.getText();
		// Places the cursor after the last character. postInvalidate above only schedules a redraw
		// and does not move the cursor.
		if(text instanceof Spannable){
			Spannable spanText = (Spannable)text;
			int pos = text.length();
			Selection.setSelection(spanText, pos);
		}
	}
}
