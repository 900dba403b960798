/*
 * Describes one home-screen entry (label, image id, Context, count). On click, it calls the
 * UIHelper method whose name it stores, using reflection. onClick chooses the argument list from
 * methodName and itemText, and exectuMethod then looks the method up and invokes it.
 */
package com.raldevio.epz.bean;

import android.content.Context;

import com.raldevio.epz.common.UIHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HomeItem extends Entity {
	
	public String itemText;
	public int itemImage;
	
	private String methodName;
	private Context context;
	private int itemcount;
	
	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getItemImage() {
		return itemImage;
	}

	public void setItemImage(int itemImage) {
		this.itemImage = itemImage;
	}

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public HomeItem(String itemText2, int itemImage2,String methodName2,Context context, int itemcount) {
		this.itemText=itemText2;
		this.itemImage=itemImage2;
		this.methodName=methodName2;
		this.context=context;
		this.itemcount=itemcount;
	}
	
	@SuppressWarnings("rawtypes")
	public void onClick(){
		/* 通过反射调用UIHelper的静态方法 */
		if(methodName.equals("showPublish")||methodName.equals("showSearch")){
			Class[] paramTypes = { Context.class, String.class };
			Object[] params = { context, "2" };
			if(itemText.equals("发布货源") || itemText.equals("查询") )
				params[1]="1";
			
			if(itemText.equals("找车源"))
				params[1]="carsource";
			else if(itemText.equals("找专线"))	
				params[1]="linesource";
			exectuMethod(paramTypes,params);
		}else {
			Class[] paramTypes = { Context.class };
			Object[] params = { context };
			exectuMethod(paramTypes,params);
		}
	}

	@SuppressWarnings("rawtypes")
	private void exectuMethod(Class[] paramTypes,Object[] params) {
		try {
			// getDeclaredMethod needs an exact parameter-type match and only finds methods
			// declared on UIHelper itself. Passing UIHelper.class as the receiver works for a
			// static method, while a non-static one throws IllegalArgumentException. Each caught
			// exception is only printed, so a failed lookup or call leaves the click doing nothing
			// visible.
			Method method = UIHelper.class.getDeclaredMethod(methodName,
					paramTypes);
			method.invoke(UIHelper.class, params);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
