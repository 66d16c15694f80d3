/*
 * Builds the fixed list of navigation entries. Each entry pairs a mipmap icon with a label read
 * from string resources through Latte's application context and an integer, giving ten entries in
 * display order. Labels are read when loadData runs, so a later locale change needs another call.
 */
package com.brinebex.app.delegates.main.shouye.trans;

import com.brinebex.app.R;
import com.brinebex.app.latte.Latte;

import java.util.ArrayList;
import java.util.List;

public class DataFactory {

    public static List<Nav> loadData() {
        List<Nav> list = new ArrayList<>();
        // The integer passed to Nav does not follow list order: the first entry carries 6, so code
        // must not treat it as a list position.
        list.add(new Nav(R.mipmap.jiayoulogo1,Latte.getApplicationContext().getResources().getString(R.string.jiayou),6));
        list.add(new Nav(R.mipmap.taobaologo,Latte.getApplicationContext().getResources().getString(R.string.taobao),0));
        list.add(new Nav(R.mipmap.tianmaologo,Latte.getApplicationContext().getResources().getString(R.string.tianmao),1));
        list.add(new Nav(R.mipmap.jingdonglogo,Latte.getApplicationContext().getResources().getString(R.string.jingdong),2));
        list.add(new Nav(R.mipmap.pinduoduologo,Latte.getApplicationContext().getResources().getString(R.string.pinduoduo),3));
        list.add(new Nav(R.mipmap.jingdongchaoshilogo,Latte.getApplicationContext().getResources().getString(R.string.jingdongchaoshi),4));
        list.add(new Nav(R.mipmap.chonghuafeilogo,Latte.getApplicationContext().getResources().getString(R.string.chonghuafei),5));
        list.add(new Nav(R.mipmap.huiyuanzhongxinlogo,Latte.getApplicationContext().getResources().getString(R.string.huiyuanzhongxin),7));
        list.add(new Nav(R.mipmap.niudianniubaoyoulogo,Latte.getApplicationContext().getResources().getString(R.string.niudianniubaoyou),8));
        list.add(new Nav(R.mipmap.xinshougonglvelogo,Latte.getApplicationContext().getResources().getString(R.string.xinshougonglve),9));
        return list;
    }
}
