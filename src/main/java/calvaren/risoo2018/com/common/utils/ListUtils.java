/*
 * Removes duplicates from a list and keeps the first occurrence of each element, in input order.
 */
package calvaren.risoo2018.com.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUtils {
	/**
	 * 保证重复数据只出现一次
	 * @param list
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> singleElement(List<T> list){
		// Membership is tested with equals through contains, so the cost grows with the square of
		// the size. For example, [3,1,3,2,1] gives [3,1,2].
		List<T> destList = new ArrayList<>();
		Iterator<T> it = list.iterator();
		while (it.hasNext()){
			T t = it.next();
			if(!destList.contains(t)){
				destList.add(t);
			}
		}
		return destList;
	}
}
