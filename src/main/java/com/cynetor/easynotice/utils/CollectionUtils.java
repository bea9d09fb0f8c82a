package com.cynetor.easynotice.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    /**
     * 判断数组是否非空
     * 
     * @param array
     * @return
     */
    public static boolean isArrayNotEmpty(Object[] array) {
        return array == null || array.length == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * 判断集合是否非空
     * 
     * @param collection
     * @return
     */
    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * 判断Map是否非空
     * 
     * @param _map
     * @return
     */
    public static boolean isMapNotEmpty(Map<?, ?> _map) {
        return _map == null || _map.size() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * 判断array下标是否存在，并返回该对象
     * 
     * @param array
     * @param index
     * @return
     */
    public static <T> T getArrayElement(T[] array, int index) {
        if (!isArrayNotEmpty(array) || array.length <= index)
            return null;
        return array[index];
    }
    
    /**
     * 判断list下标是否存在，并返回该对象
     * 
     * @param list
     * @param index
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getListElement(List<T> list, int index) {
        if (!isCollectionNotEmpty(list) || list.size() <= index)
            return null;
        return list.get(index);
    }
    
    public static <T> T[] copyArrayRange(T[] array, int start, int end) {
        if(isArrayNotEmpty(array)) {
            if(start < 0) {
                start = 0;
            }
            
            if(end > array.length) {
                end = array.length;
            }
            return Arrays.copyOfRange(array, start, end);
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> void copyArray(Object[] origArray, T[] destArray) {
        if(origArray.length != 1 || destArray.length == 0) {
            System.arraycopy(origArray, 0, destArray, 0, Math.min(origArray.length, destArray.length)); //拷贝大数组内容到小数据
        } else {
            destArray[0] = (T) origArray[0];
        }
    }
}
