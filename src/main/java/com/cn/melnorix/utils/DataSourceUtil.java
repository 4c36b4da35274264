/*
 * Builds the fallback one-click service list: six fixed entries whose name is also used as the
 * description, each with open way 1 and the same address, ConstUtil.govappUrl.
 */
package com.cn.melnorix.utils;

import com.cn.melnorix.entity.Yjfw;
import com.dorbeno.utils.ConstUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的默认数据：取不到服务器数据且没有缓存时使用
 */
public class DataSourceUtil {

    /** 一键服务：各项都进入门户首页 */
    public static List<Yjfw> getYJFWData() {
        String[] names = {"办事预约", "便民查询", "税务信息", "车管业务", "预约挂号", "户籍管理"};
        List<Yjfw> list = new ArrayList<>();
        for (String name : names) {
            Yjfw yjfw = new Yjfw();
            yjfw.setName(name);
            yjfw.setDescript(name);
            yjfw.setOpenWay("1");
            yjfw.setReqUrl(ConstUtil.govappUrl);
            list.add(yjfw);
        }
        return list;
    }
}
