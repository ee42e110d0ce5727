/*
 * Lets the user pick units and word levels before studying, and shows how many words that choice
 * covers. onViewCreated finds the views, then either fills the unit list from
 * MainApp.adManager.units or, when that list is null or empty, shows a waiting popup and requests
 * it as call 100. onRequestResult parses the reply with Gson into the shared units list, calls
 * populateUnits and closes the popup. Check-box and start-button listeners receive this fragment,
 * and countSelectedWords totals the choice from the adapter's items and the four level boxes.
 */
package com.nordetor.mjxqyy.countdown;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

import adapter.ItemClickRouter;
import adapter.UnitListAdapter;

public class AbdcUnit extends BaseFragment {
	public TextView selectionText;
	public CheckBox allUnitsCheck;
	public CheckBox level1Check;
	public CheckBox level2Check;
	public CheckBox level3Check;
	public CheckBox level4Check;
	public ListView unitListView;
	public UnitListAdapter unitAdapter; // 单元列表适配器
	
	// 统计已选单词数并显示的方法
	public static int countSelectedWords(AbdcUnit parent) {
		// Requires unitAdapter, which populateUnits creates. Only checked units count, and each
		// level box adds one bucket: box 1 adds the words in none of the three levels, and boxes
		// 2-4 add level1word, level2word and level3word. With wordcount 30, levels 1-3 holding 5,
		// 3 and 2, and boxes 1 and 3 checked, the total is (30-5-3-2)+3 = 23.
		int subtotal = 0;
		for (int i = 0; i < parent.unitAdapter.items.size(); i++) {
			BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo)parent.unitAdapter.items.get(i);
			if (unitInfo != null && unitInfo.ischecked) {
				if (parent.level1Check.isChecked()) {
					subtotal += unitInfo.wordcount - unitInfo.level1word - unitInfo.level2word - unitInfo.level3word;
				}
				if (parent.level2Check.isChecked()) {
					subtotal += unitInfo.level1word;
				}
				if (parent.level3Check.isChecked()) {
					subtotal += unitInfo.level2word;
				}
				if (parent.level4Check.isChecked()) {
					subtotal += unitInfo.level3word;
				}
			}
		}
        parent.selectionText.setText(String.format(Locale.getDefault(),"您已经选择了%d个单词。", subtotal));
        return subtotal;
	}
	
	// 创建碎片的方法
    @NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	pageKey = "AbdcUnit";
		return inflater.inflate(R.layout.fragment_abdcunit, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	    // A shown PopupWindow is attached to the activity window, so it is dismissed here rather
	    // than left behind after the fragment's view is gone.
	    if (popupWindow != null) { 
	        popupWindow.dismiss();
	        popupWindow = null;
	    }
	}
    
	// 碎片创建后处理的方法
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    activity.setTitles(MainApp.adManager.bookTitle,"爱背单词");

        // 设置屏幕项目对象的变量
		unitListView = rootView.findViewById(R.id.lvUnitlist);
		allUnitsCheck = rootView.findViewById(R.id.cbAllunit);
		selectionText = rootView.findViewById(R.id.tvSelectword);
		level1Check = rootView.findViewById(R.id.cbLevel1);
		level2Check = rootView.findViewById(R.id.cbLevel2);
		level3Check = rootView.findViewById(R.id.cbLevel3);
		level4Check = rootView.findViewById(R.id.cbLevel4);
		Button startButton = rootView.findViewById(R.id.btStart);
		
		// A null or empty shared units list triggers a fetch; otherwise the held list is shown at
		// once with no request.
		if (MainApp.adManager.units == null || MainApp.adManager.units.size() <= 0) {
			// 弹出等待对话框
        	popupWindow = new PopupWindow();
        	popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        	popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        	popupWindow.setFocusable(true);
        	View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting,null);
        	popupWindow.setContentView(contentView);
        	// The popup is focusable and centered over the whole window. It stays until call 100
        	// returns or the view is destroyed.
        	popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			HttpPostTask thisTask = new HttpPostTask(activity);
            // The id 100 passed here matches the callId that onRequestResult handles.
            thisTask.fetchAllUnits(String.valueOf(100));  
		} else {
			populateUnits();
		}
		
		// One listener instance serves all four level boxes with mode 1, while the all-units box
		// gets its own instance with mode 0.
		UnitCheckListener checkChangeListener = new UnitCheckListener(AbdcUnit.this, 1);
		level1Check.setOnCheckedChangeListener(checkChangeListener);
		level2Check.setOnCheckedChangeListener(checkChangeListener);
		level3Check.setOnCheckedChangeListener(checkChangeListener);
		level4Check.setOnCheckedChangeListener(checkChangeListener);

		UnitCheckListener globalCheckListener = new UnitCheckListener(AbdcUnit.this, 0);
		allUnitsCheck.setOnCheckedChangeListener(globalCheckListener);

        // 设置启动按钮的点击功能
		startButton.setOnClickListener(new StartClickListener(AbdcUnit.this));
	}
    
	// 填入分单元信息表格的方法
	public void populateUnits() {
		// Expects units to be non-null; both callers check it or set it first.
		if (MainApp.adManager.units.size() > 0) {
	        ArrayList dataList = new ArrayList();
        	for (int i = 0; i < MainApp.adManager.units.size(); i++) {
        		BookInfo.UnitInfo item = MainApp.adManager.units.get(i);
        		// _index keeps the position in the full units list, counted before filtering, so
        		// it can differ from the row position in the adapter.
        		item._index = i;
        		if (item.is_word > 0) { //只显示有单词的单元
	            	String tmpstr = item.unittitle;
	            	// The name is prefixed only when it differs from the title: unitname 'Unit 1'
	            	// and title 'Hello' give 'Unit 1 Hello', while equal values are shown once.
	            	if (!tmpstr.equals(item.unitname)) {
	            		tmpstr = item.unitname + " " + tmpstr;
	                }
	            	item.fullName = tmpstr;
	                // userType is 102 when ads are disabled, else 101 once the ad manager has
	                // loaded, else 2 - is_word, which gives 1 for is_word 1 and 0 for is_word 2.
	                if (MainApp.adsDisabled) {
	                	item.userType = 102;
	                }
	                else if (MainApp.adManager.loaded) {
	                	item.userType = 101;
	                }
	            	else {
	            		item.userType = 2-item.is_word;
	            	}
	            	// Every rebuild clears the selection, so the word count starts from zero.
	            	item.ischecked = false;
	            	dataList.add(item);
        		}
        	}
        	unitAdapter = new UnitListAdapter(AbdcUnit.this,getActivity(),dataList);
            unitListView.setAdapter(unitAdapter);
            unitListView.setOnItemClickListener(new ItemClickRouter(3,AbdcUnit.this));
		}
		else { 
	    	// This branch runs when units exists but is empty, such as after an empty reply to
	    	// call 100.
	    	Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
		}
	}
	
	// 处理API异步请求返回的方法
	@Override
	public void onRequestResult(int callId, String errCode, JSONArray results1, String message) {
		// 从后台服务器获得单元列表数据
		if (callId == 100) {
			// A null result skips parsing, but the popup is still dismissed below, leaving the
			// list empty.
			if (results1 != null) {
				Gson gson = new Gson();
		        TypeToken<ArrayList<BookInfo.UnitInfo>> typeToken = new TypeToken<ArrayList<BookInfo.UnitInfo>>() {};// 使用 TypeToken 指定类型
		        // The parsed list replaces the shared one, so later visits to this screen use it
		        // without a new request.
		        MainApp.adManager.units = gson.fromJson(results1.toString(), typeToken.getType()); // 使用 Gson 解析 JSON 数组
		        populateUnits();
			}
			if (popupWindow != null) { 
		        popupWindow.dismiss();
		        popupWindow = null;
		    }
		}
	}	
}
