package com.cn.melnorix.entity;

// 单元表格的数据
public class GridDataInfo extends Resources {

}
