package com.rennobex.xwsgshop.bean;

/**
 * Answer of get-goods-by-cate-id: data {list, pageCount} of one category's goods, shaped like the
 * other paged goods lists.
 */
public class Types3Model extends GoodPageListModel {
}
