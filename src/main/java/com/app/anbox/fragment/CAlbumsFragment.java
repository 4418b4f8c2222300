/*
 * Shows an artist's albums and music in two tabs, each kept as a fetched list plus a shown list
 * that grows by MAX items at a time. onHiddenChanged reads the artist from Bridge and, when it has
 * changed, resets both tabs and calls getData. getData asks the source-specific logic for a page,
 * and its callback appends to the fetched list and shows items through a first slice or loadMore.
 * updateUI redraws only the current tab, from the loading, loadMore and loadFail flags and the
 * list sizes. Each tab numbers its requests so only the newest answer is applied, and keeps a page
 * token for fetching the next page.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.adapter.AlbumAdapter;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;

import java.util.ArrayList;
import java.util.HashMap;

/**艺人下的专辑列表、艺人下的视频列表
 * */
@SuppressLint("InflateParams")
public class CAlbumsFragment extends BaseFragment{
	
	/**
	 * Number of items shown per step; also caps the first slice shown after a refresh.
	 */
	private static final int MAX=10;
	
	private View mTypeLayout;
	private View mPropmtView;
	private ProgressBar mLoadingBar;
	private TextView mPropmtText;
	
	private ListView mDataListView01;
	private View mLoadMore01;
	private ProgressBar mLoadMoreBar01;
	private TextView mLoadMoreText01;
	private AlbumAdapter mAdapter01;
	private TextView mRank01Text;
	private View mRank01Line;
	private ListView mDataListView02;
	private View mLoadMore02;
	private ProgressBar mLoadMoreBar02;
	private TextView mLoadMoreText02;
	private MusicAdapter mAdapter02;
	private TextView mRank02Text;
	private View mRank02Line;
	
	private ArtistModel artistModel;
	
	/**
	 * Every album fetched so far, across pages; dataAlbumList holds its leading part that is on
	 * screen, and the music fields below mirror this pair.
	 */
	private ArrayList<AlbumModel> dataAlbumAllList;
	private ArrayList<AlbumModel> dataAlbumList;
	/**
	 * loading01 marks a full reload (list hidden, big spinner), loadMore01 a next-page fetch
	 * (footer spinner), and loadFail01 is set only when a full reload fails.
	 */
	private boolean loading01=false;
	private boolean loadFail01=false;
	private boolean loadMore01=false;
	/**
	 * Token for the next server page; it is null after a refresh and whenever the last answer
	 * carried no page_token.
	 */
	private String pageToken01;
	/**
	 * Raised for every album request; a callback whose captured number differs returns at once, so
	 * a stale answer never lands in the list.
	 */
	private int request01;
	
	private ArrayList<MusicModel> dataMusicAllList;
	private ArrayList<MusicModel> dataMusicList;
	private boolean loading02=false;
	private boolean loadFail02=false;
	private boolean loadMore02=false;
	private String pageToken02;
	private int request02;
	
	private int currentTab=1;//当前类型，1专辑列表、2视频列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.c_albums, container, false);
		initUI(view);
		addActions();
		initData();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Reloads only when the artist differs by name or source, so returning to the same
			// artist keeps lists and tokens; a null artist makes getData return without a request.
			ArtistModel cArtistModel=Bridge.getInstance().getArtistModel(true);
			if(this.artistModel==null
					||cArtistModel==null
					||!this.artistModel.getArtistName().equals(cArtistModel.getArtistName())
				 	||this.artistModel.getSource()!=cArtistModel.getSource()){
				this.artistModel=cArtistModel;
				this.pageToken01=null;
				this.pageToken02=null;
				this.currentTab=1;
				switchTab(currentTab);
				// Both lists are cleared and fetched, but updateUI draws only the current tab,
				// which was reset to 1 above.
				getData(true, true, true, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==leftBtn||v==leftImage){
			Bridge.getInstance().goBack();
		}else if(v==rightBtn||v==rightImage){
			// The right image reloads only the current tab, clearing it first.
			if(currentTab==1){
				getData(true, true, false, false);
			}else{
				getData(false, false, true, true);
			}
		}else if(v==mLoadMore01||v==mLoadMore02){
			loadMore(currentTab);
		}else if(v==mPropmtView){
			// Tapping the prompt retries the current tab the same way as the right image.
			if(currentTab==1){
				getData(true, true, false, false);
			}else{
				getData(false, false, true, true);
			}
		}else if(v==mRank01Text){
			switchTab(1);
		}else if(v==mRank02Text){
			switchTab(2);
		}
	}

	public void initUI(View view) {
		initHeadView(view, this);
		
		mTypeLayout=view.findViewById(R.id.type_layout);
		
		mPropmtView=view.findViewById(R.id.propmt_layout);
		mPropmtText=(TextView)view.findViewById(R.id.propmt_textview);
		mLoadingBar=(ProgressBar)view.findViewById(R.id.loading_bar);
		
		mDataListView01=(ListView)view.findViewById(R.id.data_list01);
		mDataListView02=(ListView)view.findViewById(R.id.data_list02);
		mRank01Text=(TextView)view.findViewById(R.id.rank_text_01);
		mRank02Text=(TextView)view.findViewById(R.id.rank_text_02);
		mRank01Line=view.findViewById(R.id.rank_line_01);
		mRank02Line=view.findViewById(R.id.rank_line_02);
		
		// Each list gets its own footer from a separate inflation of the same layout; its
		// load_more_layout child is the click target checked in onClick.
		View layout01=LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore01=layout01.findViewById(R.id.load_more_layout);
		mLoadMoreText01=(TextView)layout01.findViewById(R.id.more_text);
		mLoadMoreBar01=(ProgressBar)layout01.findViewById(R.id.more_loading);
		mDataListView01.addFooterView(layout01);
		
		View layout02=LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore02=layout02.findViewById(R.id.load_more_layout);
		mLoadMoreText02=(TextView)layout02.findViewById(R.id.more_text);
		mLoadMoreBar02=(ProgressBar)layout02.findViewById(R.id.more_loading);
		mDataListView02.addFooterView(layout02);
	}

	private void addActions() {
		mPropmtView.setOnClickListener(this);
		mLoadMore01.setOnClickListener(this);
		mLoadMore02.setOnClickListener(this);
		mRank01Text.setOnClickListener(this);
		mRank02Text.setOnClickListener(this);
		
		mDataListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intoAlbum(mAdapter01.getItem(position));
			}
		});
		
		mDataListView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes dataMusicList, the list the adapter shows.
				playDialog(position);
			}
		});
	}

	private void initData() {
		rightBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(R.drawable.back);
		rightImage.setImageResource(R.drawable.add);
		dataAlbumAllList=new ArrayList<AlbumModel>();
		dataAlbumList=new ArrayList<AlbumModel>();
		mAdapter01=new AlbumAdapter(getActivity(), null);
		mDataListView01.setAdapter(mAdapter01);
		
		dataMusicAllList=new ArrayList<MusicModel>();
		dataMusicList=new ArrayList<MusicModel>();
		mAdapter02=new MusicAdapter(getActivity(), null);
		mDataListView02.setAdapter(mAdapter02);
	}

	private void updateUI() {
		// Nothing is drawn until onHiddenChanged has set an artist.
		if(artistModel==null)return;
		titleText.setText(artistModel.getArtistName());
		// The tab strip is visible only when the artist's source is 5.
		if(artistModel.getSource()==5){
			mTypeLayout.setVisibility(View.VISIBLE);
		}else{
			mTypeLayout.setVisibility(View.GONE);
		}
		if(currentTab==1){
			// A next-page fetch is checked before loading01, so the list stays on screen and only
			// the footer turns into a spinner.
			if(loadMore01){
				mDataListView01.setVisibility(View.VISIBLE);
				mLoadMore01.setVisibility(View.VISIBLE);
				mLoadMoreBar01.setVisibility(View.VISIBLE);
				mLoadMoreText01.setVisibility(View.GONE);
			}else if(loading01){
				mDataListView01.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.GONE);
				titleLoadingBar.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore01.setVisibility(View.GONE);
			}else{
				titleLoadingBar.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.GONE);
				mLoadMore01.setVisibility(View.VISIBLE);
				mLoadMoreBar01.setVisibility(View.GONE);
				mLoadMoreText01.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.refresh);
				// When idle, a failure hides the list and shows the prompt, which retries through
				// onClick when tapped.
				if(loadFail01){
					mDataListView01.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					mPropmtText.setText(R.string.fail_data);
				}else{
					mPropmtView.setVisibility(View.GONE);
					if(dataAlbumList==null||dataAlbumList.size()==0){
						mDataListView01.setVisibility(View.GONE);
						mPropmtView.setVisibility(View.VISIBLE);
						// A null list reads as a failure, an empty one as no data.
						if(dataAlbumList==null){
							mPropmtText.setText(R.string.fail_data);
						}else{
							mPropmtText.setText(R.string.no_data);
						}
					}else{
						mDataListView01.setVisibility(View.VISIBLE);
						mPropmtView.setVisibility(View.GONE);
						// The footer hides only once every fetched album is shown and no page
						// token remains; e.g. 25 fetched and 20 shown keeps it, 25 shown with a
						// null token hides it.
						if(dataAlbumList.size()>=dataAlbumAllList.size()
								&&pageToken01==null){
							mLoadMore01.setVisibility(View.GONE);
						}else{
							mLoadMore01.setVisibility(View.VISIBLE);
						}
						mAdapter01.setData(dataAlbumList);
					}
				}
			}
		}else if(currentTab==2){
			if(loadMore02){
				mDataListView02.setVisibility(View.VISIBLE);
				mLoadMore02.setVisibility(View.VISIBLE);
				mLoadMoreBar02.setVisibility(View.VISIBLE);
				mLoadMoreText02.setVisibility(View.GONE);
			}else if(loading02){
				mDataListView02.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.GONE);
				titleLoadingBar.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore02.setVisibility(View.GONE);
			}else{
				titleLoadingBar.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.GONE);
				mLoadMore02.setVisibility(View.VISIBLE);
				mLoadMoreBar02.setVisibility(View.GONE);
				mLoadMoreText02.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.add);
				if(loadFail02){
					mDataListView02.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					mPropmtText.setText(R.string.fail_data);
				}else{
					mPropmtView.setVisibility(View.GONE);
					if(dataMusicList==null||dataMusicList.size()==0){
						mDataListView02.setVisibility(View.GONE);
						mPropmtView.setVisibility(View.VISIBLE);
						if(dataMusicList==null){
							mPropmtText.setText(R.string.fail_data);
						}else{
							mPropmtText.setText(R.string.no_data);
						}
					}else{
						mDataListView02.setVisibility(View.VISIBLE);
						mPropmtView.setVisibility(View.GONE);
						if(dataMusicList.size()>=dataMusicAllList.size()
								&&pageToken02==null){
							mLoadMore02.setVisibility(View.GONE);
						}else if(artistModel.getSource()!=5
								&&dataMusicAllList.size()<=MAX){
							mLoadMore02.setVisibility(View.GONE);
						}else{
							mLoadMore02.setVisibility(View.VISIBLE);
						}
						mAdapter02.setData(dataMusicList);
					}
				}
			}
		}
	}
	
	/**切换栏目
	 * */
	private void switchTab(int tab){
		// Resets both labels and lines to neutral colors, then highlights the chosen tab with the
		// app's main color and shows only its list.
		currentTab=tab;
		mRank01Text.setTextColor(getResources().getColor(R.color.white));
		mRank02Text.setTextColor(getResources().getColor(R.color.white));
		mRank01Line.setBackgroundColor(getResources().getColor(R.color.line_color));
		mRank02Line.setBackgroundColor(getResources().getColor(R.color.line_color));
		mDataListView01.setVisibility(View.GONE);
		mDataListView02.setVisibility(View.GONE);
		switch(currentTab){
			case 1:
				mDataListView01.setVisibility(View.VISIBLE);
				mRank01Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
				mRank01Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));
				break;
			case 2:
				mDataListView02.setVisibility(View.VISIBLE);
				mRank02Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
				mRank02Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));
				break;
		}
		// Redraws because currentTab now selects which branch updateUI takes.
		updateUI();
	}
	
	/**获取数据
	 * @param album 是否获取专辑列表
	 * @param music 是否获取音乐列表
	 * */
	private void getData(final boolean album,final boolean clearAlbum,final boolean music,final boolean clearMusic) {
		if(artistModel==null)return;
		// The busy check looks only at the current tab, so a fetch for the other tab is not
		// stopped here.
		if(currentTab==1&&!clearAlbum&&(loadMore01||loading01))return;//专辑列表正在加载，且并非(没有更多)请求时
		if(currentTab==2&&!clearMusic&&(loadMore02||loading02))return;//视频列表正在加载，且并非(没有更多)请求时
		
		// Clearing starts again from the first page, and the answer of any earlier request of that
		// list is dropped.
		if(clearAlbum){
			//清空专辑数据
			dataAlbumAllList.clear();
			dataAlbumList.clear();
			loadMore01=false;
			pageToken01=null;
			mAdapter01.setData(dataAlbumList);
			// Setting the adapter again makes the list redraw from the now-empty data.
			mDataListView01.setAdapter(mAdapter01);
		}else if(album)loadMore01=true;
		
		if(clearMusic){
			//清空音乐
			dataMusicAllList.clear();
			dataMusicList.clear();
			loadMore02=false;
			pageToken02=null;
			mAdapter02.setData(dataMusicList);
			mDataListView02.setAdapter(mAdapter02);
		}else if(music)loadMore02=true;
		
		if(album){//专辑
			loadFail01=false;
			loading01=true;
			// Captured number compared in both callbacks below.
			final int request=++request01;
			//获取专辑列表
			LogicFactory.getInstance().getLogicBySource(artistModel.getSource())
			.getArtistAlbum(getActivity(), artistModel,pageToken01,new CallBackListener() {
				@Override
				public void onError(ErrorInfo error) {
					if(request!=request01)return;
					// Only a full load marks failure; a failed next page just ends the footer
					// spinner.
					if(!loadMore01)loadFail01=true;
					loading01=false;
					loadMore01=false;
					updateUI();
				}
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(HashMap<String, Object> values) {
					if(request!=request01)return;
					loading01=false;
					loadMore01=false;
					// Appends the page to the fetched list; the answer must carry its items under
					// data_key and, when more exist, a page_token.
					dataAlbumAllList.addAll((ArrayList<AlbumModel>)values.get("data_key"));
					if(values.containsKey("page_token")){
						pageToken01=(String) values.get("page_token");
					}else{
						pageToken01=null;
					}
					// After a refresh the first items up to MAX are shown, e.g. 7 fetched gives 7
					// shown; otherwise loadMore shows the next slice of the new page.
					if(clearAlbum){//刷新加载10条
						for(int i=0;i<MAX;i++){
							if(dataAlbumAllList.size()>i)dataAlbumList.add(dataAlbumAllList.get(i));
						}
					}else loadMore(1);
					updateUI();
				}
			});
		}
		if(music){//音乐
			loadFail02=false;
			loading02=true;
			final int request=++request02;
			LogicFactory.getInstance().getLogicBySource(artistModel.getSource())
			.searchMusic(getActivity(),artistModel.getArtistName(),pageToken02, new CallBackListener() {
				@Override
				public void onError(ErrorInfo error) {
					if(request!=request02)return;
					if(!loadMore02)loadFail02=true;
					loading02=false;
					loadMore02=false;
					updateUI();
				}
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(HashMap<String, Object> values) {
					if(request!=request02)return;
					loading02=false;
					loadMore02=false;
					dataMusicAllList.addAll((ArrayList<MusicModel>)values.get("data_key"));
					if(values.containsKey("page_token")){
						pageToken02=(String) values.get("page_token");
					}else{
						pageToken02=null;
					}
					if(clearMusic){//刷新加载10条
						for(int i=0;i<MAX;i++){
							if(dataMusicAllList.size()>i)dataMusicList.add(dataMusicAllList.get(i));
						}
					}else loadMore(2);
					updateUI();
				}
			});
		}
		// Redraws at once so the spinner state set above appears before any answer arrives.
		updateUI();
	}
	
	/**加载更多*/
	private void loadMore(int tab){
		if(tab==1){
			// Shows items already in memory when some remain unshown or no token exists; with
			// nothing left and no token it adds none and only redraws. Otherwise it fetches the
			// next page without clearing, and onComplete calls back here to show it.
			if(dataAlbumAllList.size()>dataAlbumList.size()||pageToken01==null){//加载更多10条
				// E.g. 25 fetched and 20 shown gives number 5, adding rows 20 to 24; with 40
				// fetched it is capped at 10.
				int number=dataAlbumAllList.size()-dataAlbumList.size();
				if(number>MAX)number=MAX;
				int index=dataAlbumList.size();
				for(int i=index;i<index+number;i++){
					dataAlbumList.add(dataAlbumAllList.get(i));
				}
				updateUI();
			}else{
				getData(true, false, false, false);
			}
		}else if(tab==2){
			if(dataMusicAllList.size()>dataMusicList.size()||pageToken02==null){//加载更多10条
				int number=dataMusicAllList.size()-dataMusicList.size();
				if(number>MAX)number=MAX;
				int index=dataMusicList.size();
				for(int i=index;i<index+number;i++){
					dataMusicList.add(dataMusicAllList.get(i));
				}
				updateUI();
			}else{
				getData(false, false, true, false);
			}
		}
	}
	
	/**进入专辑详情*/
	private void intoAlbum(AlbumModel album){
		Bridge.getInstance().intoAlbum(getActivity(), album, MainActivity.TAB_ALBUMS);
	}
	
	/**打开播放框*/
	private void playDialog(int position){
		// Passes the shown list, so the position matches the row tapped.
		Bridge.getInstance().playDialog(getActivity(), dataMusicList, position, MainActivity.TAB_ALBUMS);
	}
}
