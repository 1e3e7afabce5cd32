/*
 * Shows car brands in a sorted list with a side letter index and starts the brand, model,
 * configuration selection chain. onCreate starts a CarBrand request; on success the raw JSON is
 * cached in PreferenceUtils, parsed into comms, ordered via StringUtils.sortIndex and rebuilt into
 * newComms for CarTypeAdapter. Touching a SideBar letter scrolls to its section. Tapping a brand
 * stores its ID and image in the holder chosen by the type extra and opens CarGradeActivity,
 * finishing when that screen reports success.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.mycars.util.CarMessageCommandInfo;
import com.mitador.haimacar.ui.task.CarBrand;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.CarTypeAdapter;
import com.mitador.haimacar.ui.util.CarTypeCommand;
import com.mitador.haimacar.ui.util.CarTypeContent;
import com.mitador.haimacar.ui.util.SideBar;
import com.mitador.haimacar.ui.util.StringUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//选择车品牌

public class CarTypeActivity extends Activity implements View.OnClickListener,SideBar.OnTouchingLetterChangedListener,AdapterView.OnItemClickListener,ResponseUiHandler{

	private CarTypeAdapter adapter;
	private ListView listview;
	private SideBar sideBar;
	private TextView dialog;
	private RelativeLayout rl_header ;
	/**
	 * Height of rl_header, captured at first layout and passed to CarTypeAdapter; it is still 0 if
	 * the brand list is built before that layout.
	 */
	private int item_height;
	private String type;
	private String data;
	
	/**
	 * comms holds brands in response order; newComms is the sorted list with index entries that
	 * the adapter shows and onItemClick indexes into.
	 */
	private List<CarTypeCommand> comms = new ArrayList<CarTypeCommand>();
	private List<CarTypeCommand> newComms = new ArrayList<CarTypeCommand>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartype);
		
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listView);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setDividerHeight(1);
		// Registered before the request starts, so the header height can be captured at first
		// layout.
		initChooseAdapter();
		// Called on every open, whatever the type.
		CarMessageCommandInfo.initCarBrand();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(this);
		
		// Must be present: onClick and onItemClick call type.equals(...).
		type = getIntent().getStringExtra("type");
		
		CarBrand carbrand = new CarBrand(this);
		carbrand.DoAndShowProgress(this);
		
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){

		case R.id.btn_back:
			if (type.equals("car_edit")) {
				CarMessageCommandInfo.initCarBrand();
			}
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// CAR_NAME_SUCCESS comes back once a repair or coupon configuration was picked; the edit
		// code is passed on so this screen's caller sees the edit result.
		if(resultCode==MyConstant.CAR_NAME_SUCCESS){
			finish();
		}		
		else if (resultCode==MyConstant.CAR_EDIT_TYPE_MESSAGE_SUCCESS) {
			setResult(MyConstant.CAR_EDIT_TYPE_MESSAGE_SUCCESS);
			finish();
		}
	}
	
	private void initData(String result){
		
		setData(result);
		
		// allNames mixes one-character strings, added as index entries, with longer strings
		// matched against each brand's pinyin name.
		String[] allNames = StringUtils.sortIndex(comms);
		
		sortList(allNames);
		
		// The adapter is created only here, which is why onTouchingLetterChanged ignores touches
		// until the list has loaded.
		adapter = new CarTypeAdapter(this,newComms,item_height);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
	}
	
	@Override
	public void handleResponse(String token, int code, Object result) {

		if (token.equalsIgnoreCase(CarBrand.class.getName())) {
			if(code==ResponseCode.OK){
				
				//请求成功则取消首次打开，并将当前请求到的字符串设为缓存字符串
				PreferenceUtils.getInstance().setFristOpenCarType(false);
				// The raw response is cached as is, before parsing.
				PreferenceUtils.getInstance().setCarTypeContent((String)result);
				initData((String)result);
			}else{
				
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
		if(type.equals("repair")){
			
			// repair calls CarInfo.initCar() and coupon calls CouponPackagesOrderComm.init()
			// before storing the brand; car_edit stores without such a call.
			CarInfo.initCar();
			CarInfo.setCarImage(newComms.get(position).getCarcontent().getBrandImg());
		}else if(type.equals("coupon")){
			
			CouponPackagesOrderComm.init();
			CouponPackagesOrderComm.setBrandId(newComms.get(position).getCarcontent().getBrandId());
			CouponPackagesOrderComm.setCarImage(newComms.get(position).getCarcontent().getBrandImg());
		}else if(type.equals("car_edit")){
			
			CarMessageCommandInfo.setBrandId(newComms.get(position).getCarcontent().getBrandId());
			CarMessageCommandInfo.setCarImage(newComms.get(position).getCarcontent().getBrandImg());
		}
		
		Intent in = new Intent(this,CarGradeActivity.class);
		// The brand ID goes as the intent action, which CarGradeActivity reads as brandId.
		in.setAction(newComms.get(position).getCarcontent().getBrandId());
		in.putExtra("type", type);
		startActivityForResult(in, 0);
	}
	
	@Override
	public void onTouchingLetterChanged(String s){
		
		//品牌列表尚未加载时不处理
		if(adapter == null){
			return;
		}
		
		// -1 means no section for that letter, so the list keeps its position.
		int position = adapter.getPositionForSection(s);
		
			if(position != -1){
				listview.setSelection(position);
			}
	}
	
	private void sortList(String[] allNames){
		
		for (int i = 0; i < allNames.length; i++) {
			
			if (allNames[i].length() != 1) {
				
				for (int j = 0; j < comms.size(); j++) {
					
					// Matches by pinyin name; sortIndex lists each pinyin name once, so brands sharing
					// one are each added once, under it.
					if(allNames[i].equals(comms.get(j).getPinYinName())){
						
						// Copies the brand into a new command instead of reusing the object in
						// comms.
						CarTypeCommand comm = new CarTypeCommand(comms.get(j).getName(), comms.get(j).getPinYinName(),
								comms.get(j).getCarcontent());
						newComms.add(comm);
					}
				}	
			}else{
				CarTypeCommand comm = new CarTypeCommand(allNames[i]);
				newComms.add(comm);	
			}
		}
	}
	
	private void setData(String result){
		
		// An empty or null result leaves comms unchanged.
		if(TextUtils.isEmpty(result))return;
		
		try {
			
			JSONArray jsonArray = new JSONArray(result);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				CarTypeContent content = new CarTypeContent(jsonArray.getJSONObject(i));

				// Each brand starts with a blank pinyin name; a JSONException keeps the brands
				// read before it.
				CarTypeCommand comm = new CarTypeCommand(content.getBrandName(),"",content);
				comms.add(comm);
			}

		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	private void initChooseAdapter(){
		
		ViewTreeObserver vto = rl_header.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout(){
				// Removed on first call, so the height is read only once;
				// removeGlobalOnLayoutListener is the deprecated method name, hence the
				// suppression.
				rl_header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				item_height = rl_header.getHeight();
			}
		});	
	}	
}
