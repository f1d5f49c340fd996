/*
 * Static helpers for screen width, date formatting, reading the code and msg fields of server JSON
 * replies, integer sorting, exact decimal subtraction, and rolling back the page number after a
 * failed list load.
 */
package com.evbebex.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

    static  WindowManager wm;
    static DisplayMetrics dm;
    public static int   getAndroiodScreenProperty(Context context)
    {
        // The window manager and metrics object are cached in static fields, and the metrics are
        // refilled from the default display on every call, so a rotation shows up in the next
        // result.
        if(wm==null) {
              wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
          }
            if(dm==null)
            {
                dm = new DisplayMetrics();
             }
              wm.getDefaultDisplay().getMetrics(dm);
              int width = dm.widthPixels;
              int height = dm.heightPixels;
              float density = dm.density;
              int densityDpi = dm.densityDpi;
              int screenWidth = (int) (width / density);  //屏幕宽
              int screenHeight = (int) (height / density);


              // Returns the raw pixel width, not dp; at 1080 px and density 3.0 it returns 1080,
              // not 360.
              return  width;// 屏幕宽
        }

    /**
     * 格式化时间---返回特定格式
     * @param itme 毫秒值
     * @param format 指定格式
     * @return String 指定格式的时间
     */
    public  static  String formatTime(long itme, String format)
    {
        // A fresh formatter per call keeps formatter state unshared between threads; the time is
        // formatted in the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(itme);
    }


    public static boolean isSuccess(String ret)
    {
        boolean isSessee = false;
        try {
            JSONObject jsonObject = new JSONObject(ret);
            // Only a code of exactly 1 counts as success; input that is not JSON or has no integer
            // code prints the exception and gives false.
            if(jsonObject.getInt("code")==1)
            {
                isSessee = true;
            } else {
                isSessee =  false;
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }

        return  isSessee;
    }

    public static boolean isBangding(String ret)
    {
        boolean isSessee = false;
        try {
            JSONObject jsonObject = new JSONObject(ret);
            // Same parsing as isSuccess, but true only for code -1; any other code, or a parse
            // failure, gives false.
            if(jsonObject.getInt("code")==-1)
            {
                isSessee = true;
            } else {
                isSessee =  false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  isSessee;
    }

    /**
     * 获取信息
     */
    public static String getMsg(String ret)
    {
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(ret);
           // When msg is missing or the input does not parse, the empty string is returned.
           msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  msg;
    }


    public static void  int2sort(List<Integer> list)
    {
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Sorts ascending; comparing with > and < avoids the overflow that subtracting two
                // ints can cause, and a null element throws when unboxed.
                return lhs>rhs?1:(lhs<rhs?-1:0);
            }
        });
    }

    /**
     * 两个数相减
     */
    public static  String subtract(String one,String two)
    {
        // BigDecimal keeps decimal digits exact: "0.3" minus "0.1" gives "0.2", where doubles give
        // 0.19999999999999998. A non-numeric string throws NumberFormatException.
        BigDecimal bd1 = new BigDecimal(one);
        BigDecimal bd2 = new BigDecimal(two);
        return bd1.subtract(bd2).toString();
    }

    /**
     * 列表加载失败：像收到回复时一样停下刷新和加载更多，并退回加载更多时加上的页码，
     * 下次加载更多仍取这一页。返回应取的页码。
     */
    public static int pageAfterFailedLoad(RefreshLayout refreshLayout, int page) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Page 1 stays 1, so a failed first load never drops below the first page; a failed load
        // of page 3 returns 2.
        return page > 1 ? page - 1 : page;
    }
}
