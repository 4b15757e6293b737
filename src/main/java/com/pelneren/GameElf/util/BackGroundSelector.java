package com.pelneren.GameElf.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class BackGroundSelector {
	

	/**
	 * 动态创建View状态选择器
	 * @param context 
	 * @param normal 普通状态的背景
	 * @param focused 焦点状态的背景
	 * @param unable 不可用状态的背景
	 * @param pressed 按下状态的背景
	 * @return
	 */
	public static StateListDrawable newSelector(Context context,int normal,int pressed,int focused,int unable) {  
		
        // StateListDrawable uses the first entry whose states all match, so order matters. Any
        // enabled view stops at the plain state_enabled entry. The two entries after it only apply
        // to disabled views, and the empty set at the end catches everything else.
        StateListDrawable bg = new StateListDrawable();  
        // -1 means no drawable for that state, and the entry is added with null.
        Drawable normal_d = normal == -1 ? null : context.getResources().getDrawable(normal);
        Drawable pressed_d = pressed == -1 ? null : context.getResources().getDrawable(pressed);
        Drawable focused_d = focused == -1 ? null : context.getResources().getDrawable(focused);
        Drawable unable_d = unable == -1 ? null : context.getResources().getDrawable(unable);
        bg.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressed_d);  
        bg.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, focused_d);  
        bg.addState(new int[]{android.R.attr.state_enabled}, normal_d);  
        bg.addState(new int[]{android.R.attr.state_focused}, focused_d);  
        bg.addState(new int[]{android.R.attr.state_window_focused}, unable_d);  
        bg.addState(new int[]{}, normal_d);  
        return bg;  
    }
	
	/**
	 * 给指定的View设置属性选择器
	 * @param context 
	 * @param view 需要设置的控件
	 * @param normal 普通状态的背景
	 * @param focused 焦点状态的背景
	 * @param unable 不可用状态的背景
	 * @param pressed 按下状态的背景
	 */
	public static void setSelector(Context context,View view,int normal,int pressed,int focused,int unable){
		StateListDrawable bg = newSelector(context,normal,pressed,focused,unable);
		view.setBackgroundDrawable(bg);
 	}
}
