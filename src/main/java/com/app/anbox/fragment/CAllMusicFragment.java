/*
 * Lists all locally stored music, reloading it each time the fragment is shown, and lets the user
 * play a song, select songs for deletion in an edit mode, or drag one song onto another's place.
 * The header buttons act as back/edit or cancel/done depending on the adapter's editing flag,
 * which editPlayListChange toggles. Deletion and reordering go through the local logic and, on
 * success, call getData to reload the whole list.
 */
package com.app.anbox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.customView.DragListView;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**所有音乐列表
 * */
public class CAllMusicFragment extends BaseFragment{

	private View mPropmtView;
	private DragListView mDataListView;
	private MusicAdapter mAdapter;
	/**
	 * List from the last successful getData; sort and playMusic index into it by row position.
	 */
	private ArrayList<MusicModel> dataList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.c_listdetail, container, false);
		initUI(view);
		addActions();
		initData();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			titleText.setText(R.string.all_music);
			getData();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==leftBtn||v==leftImage){
			leftCilck();
		}else if(v==rightBtn||v==rightImage){
			rightCilck();
		}else if(v==mPropmtView){
			getData();
		}
	}
	
	public void initUI(View view) {
		initHeadView(view, this);
		mPropmtView=view.findViewById(R.id.propmt_layout);
		mDataListView=(DragListView)view.findViewById(R.id.data_list);
	}

	public void addActions() {
		mPropmtView.setOnClickListener(this);
		
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In edit mode a tap goes to selectItem instead of playing.
				if(mAdapter.isEditing())mAdapter.selectItem(position);
				else{
					playMusic(position);
				}
			}
		});
		
		mDataListView.setDropListener(new DragListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Drag positions are row indexes into dataList.
				sort(from, to);
			}
		});
	}

	public void initData() {
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		rightBtn.setText(R.string.edit);
		mAdapter=new MusicAdapter(getActivity(), null);
		mDataListView.setAdapter(mAdapter);
	}
	
	/**获取数据*/
	public void getData(){
		mPropmtView.setVisibility(View.GONE);
		LogicFactory.getInstance().getLocalLogic(getActivity())
		.getAllMusic(getActivity(), new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				// A failure shows the prompt, which retries on tap; the adapter keeps its old
				// data.
				mPropmtView.setVisibility(View.VISIBLE);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(HashMap<String, Object> values) {
				mPropmtView.setVisibility(View.GONE);
				// Replaces the list rather than merging into it.
				dataList=(ArrayList<MusicModel>)values.get("data_key");
				mAdapter.setData(dataList);
			}
		});
	}
	
	//左边按钮点击
	private void leftCilck(){
		// In edit mode the left button acts as cancel and only leaves edit mode.
		if(mAdapter.isEditing())editPlayListChange();
		else Bridge.getInstance().switchTab(MainActivity.TAB_PLAYLIST, true);
	}
	
	//右边按钮点击
	private void rightCilck(){
		// In edit mode the right button acts as done and starts deletion.
		if(mAdapter.isEditing())deleteMusicDialog();
		else editPlayListChange();
	}
	
	/**播放音乐*/
	private void playMusic(int position) {
		ArrayList<MusicModel> musicList=new ArrayList<MusicModel>();
		// Copies the items into a new list that goes to the player along with the tapped position.
		for(int i=0;i<dataList.size();i++){
			musicList.add(dataList.get(i));
		}
		Bridge.getInstance().playDialog(getActivity(),musicList,position, MainActivity.TAB_ALLMUSIC);
	}
	
	/**修改播放列表操作(编辑或完成*/
	private void editPlayListChange(){
		mAdapter.setEditing(!mAdapter.isEditing());
		if(mAdapter.isEditing()){
			leftBtn.setText(R.string.cancel);
			rightBtn.setText(R.string.done);
		}else{
			leftBtn.setText(R.string.back);
			rightBtn.setText(R.string.edit);
		}
	}
	
	/**删除确认*/
	private void deleteMusicDialog(){
		// Done with nothing selected just leaves edit mode, with no dialog.
		if(!mAdapter.hasSelected()){
			editPlayListChange();
		}else{
			AdDialog.getInstance().showBigAdDialog(getActivity(), getString(R.string.delete_propmt)
	        		,null,getString(R.string.cancel),getString(R.string.delete),new View.OnClickListener(){
	            //取消
				@Override
				public void onClick(View v) {}
	        },new View.OnClickListener(){
	        		//确认删除
	    		@Override
	    		public void onClick(View v) {
	    			deleteMusic();
	    		}
	       });
		}
	}
	
	/**删除音乐*/
	private void deleteMusic(){
		// Selected songs come keyed by string; only the values are sent for deletion.
		HashMap<String, MusicModel> dataMap=mAdapter.getSelectedList();
		ArrayList<MusicModel> dataList=new ArrayList<MusicModel>();
		Iterator<String> iterator= dataMap.keySet().iterator();
		while(iterator.hasNext()){
			String key=iterator.next();
			dataList.add(dataMap.get(key));
		}
		LogicFactory.getInstance().getLocalLogic(getActivity()).deleteMusics(getActivity(), dataList, new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(HashMap<String, Object> values) {
				getData();
			}
		});
		// Edit mode is left right after the request is issued, not when it finishes.
		editPlayListChange();
	}
	
	/**排序*/
	private void sort(int from,int to){
		LogicFactory.getInstance().getLocalLogic(getActivity())
		.exchangeMusic(getActivity(), dataList.get(from), dataList.get(to), new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				LOG.e("", "排序出错");
			    Toast.makeText(getActivity(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(HashMap<String, Object> values) {
				LOG.e("","排序成功");
				getData();
			}
		});
	}
}
