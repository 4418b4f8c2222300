/*
 * Shows one category's ranked music, albums and artists as tabs, each list revealed a page at a
 * time from a fuller list held in memory. The categories come from getCateData and fill the popup.
 * One category is chosen from that result, or later from the popup, and getMusicData loads it.
 * Each response fills a full list per type, such as dataAllMusicList, and copies its first page
 * into the shown list, such as dataMusicList. loadMore copies further pages from the full list
 * into the shown list. switchType recomputes the tab highlight, the loading bar, the prompt and
 * the list visibility from currentType, loading and the shown lists, so every state change ends by
 * calling it.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.adapter.AlbumAdapter;
import com.app.anbox.adapter.ArtistAdapter;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.adapter.PopCateAdapter;
import com.app.anbox.constant.Constant;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceInfoTool;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class CCateRankFragment extends BaseFragment {

	private TextView mRank01Text;
	private TextView mRank02Text;
	private TextView mRank03Text;
	private TextView mRank04Text;
	private View mRank01Line;
	private View mRank02Line;
	private View mRank03Line;
	private View mRank04Line;
	private View mPropmtView;
	private TextView mPropmtText;
	private ListView mDataListView01;
	private ListView mDataListView02;
	private ListView mDataListView03;
	private ListView mDataListView04;
	private View mLoadMore01;
	private View mLoadMore02;
	private View mLoadMore03;
	private View mLoadMore04;
	private ProgressBar mLoadingBar;

	/**
	 * The selected tab, from 1 to 4. Tab 4 has no data list behind it and its controls are hidden
	 * in initUI.
	 */
	private int currentType = 1;
	/**
	 * True while a category detail request is in flight. switchType then shows the loading bar
	 * instead of a list, and loadMore ignores clicks.
	 */
	private boolean loading = false;
	/**
	 * Counts category detail requests. Each callback keeps the value current when it was issued
	 * and acts only if no newer request has started since.
	 */
	private int request = 0;

	/**
	 * The full lists from the last response, one per type. When a response lacks a key, that list
	 * stays as the empty list cleared before the request.
	 */
	private ArrayList<MusicModel> dataAllMusicList;
	private ArrayList<AlbumModel> dataAllAlbumList;
	private ArrayList<ArtistModel> dataAllArtistList;

	/**
	 * The prefixes shown in the adapters. Each grows by at most Constant.PAGE_COUNT per load, and
	 * its size never exceeds that of its full list.
	 */
	private ArrayList<MusicModel> dataMusicList;
	private ArrayList<AlbumModel> dataAlbumList;
	private ArrayList<ArtistModel> dataArtistList;

	private MusicAdapter mMusicAdapter;
	private AlbumAdapter mAlbumAdapter;
	private ArtistAdapter mArtistAdapter;

	private PopupWindow mPopup;
	private ListView mPopListView;
	private PopCateAdapter mPopAdapter;

	private ArrayList<CateModel> cateList;
	/**
	 * The selected category; it stays null until the first category result arrives. getData uses
	 * that null to choose between fetching categories and fetching detail.
	 */
	private CateModel cateModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views must be looked up before listeners are attached, and initData
		// must create the lists before getData, because getMusicData clears them.
		View view = inflater.inflate(R.layout.c_cate_rank, container, false);
		initUI(view);
		initPop();
		addActions();
		initData();
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the tab display from the stored state, in case a callback finished while the
		// fragment was not showing.
		switchType(currentType);
		mRank03Text.setVisibility(View.VISIBLE);
		mRank03Line.setVisibility(View.VISIBLE);
		mRank02Text.setText(getActivity().getString(R.string.rank_playlist));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			switchType(currentType);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// leftImage, rightImage and the header views come from initHeadView in initUI.
		if (v == leftImage) {
			Bridge.getInstance().goBack();
		} else if (v == rightImage) {
			showPop();
		} else if (v == mRank01Text) {
			switchType(1);
		} else if (v == mRank02Text) {
			switchType(2);
		} else if (v == mRank03Text) {
			switchType(3);
		} else if (v == mRank04Text) {
			switchType(4);
		} else if (v == mPropmtView) {
			getData();
		} else if (v == mLoadMore01 || v == mLoadMore02 || v == mLoadMore03 || v == mLoadMore04) {
			loadMore();
		}

	}

	public void initUI(View view) {
		initHeadView(view, this);
		mRank01Text = (TextView) view.findViewById(R.id.rank_text_01);
		mRank02Text = (TextView) view.findViewById(R.id.rank_text_02);
		mRank03Text = (TextView) view.findViewById(R.id.rank_text_03);
		mRank04Text = (TextView) view.findViewById(R.id.rank_text_04);
		mRank01Line = view.findViewById(R.id.rank_line_01);
		mRank02Line = view.findViewById(R.id.rank_line_02);
		mRank03Line = view.findViewById(R.id.rank_line_03);
		mRank04Line = view.findViewById(R.id.rank_line_04);
		// Tab 4 starts hidden, so only tabs 1 to 3 can be selected here.
		mRank04Text.setVisibility(View.GONE);
		mRank04Line.setVisibility(View.GONE);

		mPropmtView = view.findViewById(R.id.propmt_layout);
		mPropmtText = (TextView) view.findViewById(R.id.propmt_textview);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

		mDataListView01 = (ListView) view.findViewById(R.id.data_list_01);
		mDataListView02 = (ListView) view.findViewById(R.id.data_list_02);
		mDataListView03 = (ListView) view.findViewById(R.id.data_list_03);
		mDataListView04 = (ListView) view.findViewById(R.id.data_list_04);

		// Each list gets its own inflated footer, since one view cannot be the footer of two
		// lists. The clickable layout inside it is kept so switchType can show or hide it.
		View v01 = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore01 = v01.findViewById(R.id.load_more_layout);
		mDataListView01.addFooterView(v01);

		View v02 = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore02 = v02.findViewById(R.id.load_more_layout);
		mDataListView02.addFooterView(v02);

		View v03 = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore03 = v03.findViewById(R.id.load_more_layout);
		mDataListView03.addFooterView(v03);

		View v04 = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mLoadMore04 = v04.findViewById(R.id.load_more_layout);
		mDataListView04.addFooterView(v04);
	}

	private void initPop() {
		View popView = getActivity().getLayoutInflater().inflate(R.layout.pop_menu, null);
		// The popup takes 5/12 of the screen width and 3/5 of its height. On a 1080-pixel-wide
		// screen that is 450 pixels.
		int width = DeviceInfoTool.getScreenWidth(getActivity()) * 5 / 12;
		int height = DeviceInfoTool.getScreenHeight(getActivity()) * 3 / 5;
		mPopup = new PopupWindow(popView, width, height, true);
		// With a background drawable set and outside touch enabled, a tap outside the focusable
		// popup dismisses it.
		mPopup.setBackgroundDrawable(new ColorDrawable());
		mPopup.setOutsideTouchable(true);
		mPopListView = (ListView) popView.findViewById(R.id.pop_listView);
		mPopAdapter = new PopCateAdapter(getActivity(), null);
		mPopListView.setAdapter(mPopAdapter);
		mPopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a category stores it before getData, so getData goes straight to
				// getMusicData for it.
				cateModel = mPopAdapter.getItem(position);
				mPopup.dismiss();
				getData();
			}
		});
	}

	public void addActions() {
		mRank01Text.setOnClickListener(this);
		mRank02Text.setOnClickListener(this);
		mRank03Text.setOnClickListener(this);
		mRank04Text.setOnClickListener(this);

		mPropmtView.setOnClickListener(this);
		mLoadMore01.setOnClickListener(this);
		mLoadMore02.setOnClickListener(this);
		mLoadMore03.setOnClickListener(this);
		mLoadMore04.setOnClickListener(this);

		mDataListView01.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Music rows open the play dialog by position, which indexes dataMusicList, the
				// list the adapter holds.
				playDialog(position);
			}
		});

		mDataListView02.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intoAlbum(mAlbumAdapter.getItem(position));
			}
		});

		mDataListView03.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intoArtist(mArtistAdapter.getItem(position));
			}
		});

	}

	public void initData() {
		// titleText shows this generic label only until getMusicData replaces it with the chosen
		// category's name.
		titleText.setText(R.string.cate);
		leftImage.setImageResource(R.drawable.back);
		rightImage.setImageResource(R.drawable.fenlei);
		// Only the lists are created here; the adapters start with null data and get the shown
		// lists through setData once a response arrives.
		dataAllMusicList = new ArrayList<MusicModel>();
		dataAllAlbumList = new ArrayList<AlbumModel>();
		dataAllArtistList = new ArrayList<ArtistModel>();

		dataMusicList = new ArrayList<MusicModel>();
		dataAlbumList = new ArrayList<AlbumModel>();
		dataArtistList = new ArrayList<ArtistModel>();

		mMusicAdapter = new MusicAdapter(getActivity(), null);
		mAlbumAdapter = new AlbumAdapter(getActivity(), null);
		mArtistAdapter = new ArtistAdapter(getActivity(), null);

		mDataListView01.setAdapter(mMusicAdapter);
		mDataListView02.setAdapter(mAlbumAdapter);
		mDataListView03.setAdapter(mArtistAdapter);
	}

	private void switchType(final int type) {
		// 切换状态的时候设定状态值，重置TAB状态，切换显示
		currentType = type;
		// Every tab is reset to the plain colour and every list is hidden first, so only the case
		// below decides what is visible.
		mRank01Text.setTextColor(getResources().getColor(R.color.white));
		mRank02Text.setTextColor(getResources().getColor(R.color.white));
		mRank03Text.setTextColor(getResources().getColor(R.color.white));
		mRank04Text.setTextColor(getResources().getColor(R.color.white));

		mRank01Line.setBackgroundColor(getResources().getColor(R.color.line_color));
		mRank02Line.setBackgroundColor(getResources().getColor(R.color.line_color));
		mRank03Line.setBackgroundColor(getResources().getColor(R.color.line_color));
		mRank04Line.setBackgroundColor(getResources().getColor(R.color.line_color));

		mDataListView01.setVisibility(View.GONE);
		mDataListView02.setVisibility(View.GONE);
		mDataListView03.setVisibility(View.GONE);
		mDataListView04.setVisibility(View.GONE);

		switch (currentType) {
		case 1:
			mRank01Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
			mRank01Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));

			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);

				// A null list and an empty list get different prompt texts.
				if (null == dataMusicList || 0 == dataMusicList.size()) {
					mDataListView01.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					if (null == dataMusicList) {
						mPropmtText.setText(R.string.fail_data);
					} else {
						mPropmtText.setText(R.string.no_data);
					}
				} else {
					mDataListView01.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);

					// The footer shows only after at least one full page is shown and while more
					// remain in the full list. Example with a page size of 20 and 45 items: at 20
					// and at 40 shown it is visible, and at 45 it is hidden.
					if (dataMusicList.size() >= Constant.PAGE_COUNT && dataMusicList.size() < dataAllMusicList.size()) {
						mLoadMore01.setVisibility(View.VISIBLE);
					} else {
						mLoadMore01.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 2:
			mRank02Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
			mRank02Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));

			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);

				// Unlike the music tab, these tabs leave the prompt text as it was last set.
				if (0 == dataAlbumList.size()) {
					mDataListView02.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView02.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);

					if (dataAlbumList.size() >= Constant.PAGE_COUNT && dataAlbumList.size() < dataAllAlbumList.size()) {
						mLoadMore02.setVisibility(View.VISIBLE);
					} else {
						mLoadMore02.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			mRank03Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
			mRank03Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));

			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);

				if (0 == dataArtistList.size()) {
					mDataListView03.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView03.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);

					if (dataArtistList.size() >= Constant.PAGE_COUNT && dataArtistList.size() < dataAllArtistList.size()) {
						mLoadMore03.setVisibility(View.VISIBLE);
					} else {
						mLoadMore03.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 4:
			// Tab 4 only changes its highlight; all lists stay hidden and the prompt and loading
			// bar keep their previous state.
			mRank04Text.setTextColor(AppTool.getInstance().getMainColor(getActivity()));
			mRank04Line.setBackgroundColor(AppTool.getInstance().getMainColor(getActivity()));
			break;
		default:
			break;
		}
	}

	private void getData() {
		// cateModel is null only before any category has been chosen, so the category list is
		// requested first and it starts the detail load itself.
		if (cateModel == null) {
			getCateData();
		} else {
			getMusicData(cateModel);
		}
	}

	/**
	 * 请求分类数据
	 */
	private void getCateData() {
		LogicFactory.getInstance().getMeLogic(getActivity()).getCate(getActivity(), new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				// The callback can arrive after the activity has finished, so views are touched
				// only while it is alive.
				if (null != getActivity() && !getActivity().isFinishing()) {
					loading = false;
					switchType(currentType);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(HashMap<String, Object> values) {
				if (null != getActivity() && !getActivity().isFinishing()) {
					// The cast assumes the value under "data_key" is a list of CateModel. It also
					// sets the categories the popup offers.
					cateList = (ArrayList<CateModel>) values.get("data_key");
					mPopAdapter.setData(cateList);
					// The category at index 5 of the returned list, or its last one when fewer come
					// back, becomes the initial selection.
					if (cateList.size() > 0) {
						getMusicData(cateList.get(Math.min(5, cateList.size() - 1)));
					}
				}
			}
		});
	}

	/**
	 * The parameter hides the field, so the field is assigned through this first. Later clicks and
	 * getData then reuse this category.
	 */
	private void getMusicData(CateModel cateModel) {
		this.cateModel = cateModel;
		titleText.setText(this.cateModel.getCateName());

		// Both the full and shown lists are emptied before the request, so a category whose
		// response lacks a key, or holds null for it, shows that tab as empty rather than the
		// previous category's data.
		dataAllMusicList.clear();
		dataAllAlbumList.clear();
		dataAllArtistList.clear();

		dataMusicList.clear();
		dataAlbumList.clear();
		dataArtistList.clear();

		// Setting loading before switchType shows the loading bar on the current tab while the
		// request runs.
		loading = true;
		switchType(currentType);
		// The counter is raised before the request, so an earlier, slower response sees a newer
		// value and is ignored.
		final int current = ++request;
		LogicFactory.getInstance().getMeLogic(getActivity()).getCateDetail(getActivity(), cateModel, new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				// The callback can arrive after the host activity is gone; views and resources are
				// touched only while it is still alive. The answer of a category no longer chosen
				// is dropped.
				if (current == request && null != getActivity() && !getActivity().isFinishing()) {
					loading = false;
					switchType(currentType);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(HashMap<String, Object> values) {
				if (current == request && null != getActivity() && !getActivity().isFinishing()) {
					if (null != values.get("data_music_key")) {
						// The full list becomes the response's own list object, while the shown
						// list is the long-lived one filled by copying.
						dataAllMusicList = (ArrayList<MusicModel>) values.get("data_music_key");
						if (null != dataAllMusicList) {
							// This copies at most Constant.PAGE_COUNT leading items; with fewer
							// items, the size check skips the missing indexes.
							for (int i = 0; i < Constant.PAGE_COUNT; i++) {
								if (dataAllMusicList.size() > i) {
									dataMusicList.add(dataAllMusicList.get(i));
								}
							}
						}

					}

					if (null != values.get("data_album_key")) {
						dataAllAlbumList = (ArrayList<AlbumModel>) values.get("data_album_key");
						if (null != dataAllAlbumList) {
							for (int i = 0; i < Constant.PAGE_COUNT; i++) {
								if (dataAllAlbumList.size() > i) {
									dataAlbumList.add(dataAllAlbumList.get(i));
								}
							}
						}

					}

					if (null != values.get("data_artist_key")) {
						dataAllArtistList = (ArrayList<ArtistModel>) values.get("data_artist_key");
						if (null != dataAllArtistList) {
							for (int i = 0; i < Constant.PAGE_COUNT; i++) {
								if (dataAllArtistList.size() > i) {
									dataArtistList.add(dataAllArtistList.get(i));
								}
							}
						}
					}

					// All three adapters are refreshed even though one tab is visible, so
					// switching tabs later needs no reload.
					mMusicAdapter.setData(dataMusicList);
					mAlbumAdapter.setData(dataAlbumList);
					mArtistAdapter.setData(dataArtistList);

					// loading is cleared before switchType so it shows lists or the prompt instead
					// of the bar.
					loading = false;
					switchType(currentType);
				}
			}
		});
	}

	// 底部点击 加载更多
	private void loadMore() {
		// Paging is blocked while a detail request is in flight, because the lists are being
		// cleared and refilled.
		if (!loading) {
			int count;
			switch (currentType) {
			case 1:
				// The next page starts at the current shown size, and its length is whatever
				// remains, capped at Constant.PAGE_COUNT. Example with a page size of 20, 45 in
				// the full list and 40 shown: count is 5, so indexes 40 to 44 are copied.
				count = dataAllMusicList.size() - dataMusicList.size();
				if (count > Constant.PAGE_COUNT) {
					count = Constant.PAGE_COUNT;
				}
				int musicStart = dataMusicList.size();
				for (int i = musicStart; i < (musicStart + count); i++) {
					dataMusicList.add(dataAllMusicList.get(i));
				}
				mMusicAdapter.setData(dataMusicList);
				break;
			case 2:
				count = dataAllAlbumList.size() - dataAlbumList.size();
				if (count > Constant.PAGE_COUNT) {
					count = Constant.PAGE_COUNT;
				}
				int albumStart = dataAlbumList.size();
				for (int i = albumStart; i < (albumStart + count); i++) {
					dataAlbumList.add(dataAllAlbumList.get(i));
				}
				mAlbumAdapter.setData(dataAlbumList);
				break;
			case 3:
				count = dataAllArtistList.size() - dataArtistList.size();
				if (count > Constant.PAGE_COUNT) {
					count = Constant.PAGE_COUNT;
				}
				int artistStart = dataArtistList.size();
				for (int i = artistStart; i < (artistStart + count); i++) {
					dataArtistList.add(dataAllArtistList.get(i));
				}
				mArtistAdapter.setData(dataArtistList);
				break;

			default:
				break;
			}
			// Re-evaluates the footer, which hides once the shown list reaches the full list's
			// size.
			switchType(currentType);
		}
	}

	/**
	 * 展示分类PopWindow
	 */
	private void showPop() {
		// Resets the popup list to its top on each opening.
		mPopListView.scrollTo(0, 0);
		// The x offset is the screen width minus the popup width, which puts the popup flush with
		// the right edge under the header. For a 450-pixel popup on a 1080-pixel screen the offset
		// is 630.
		mPopup.showAsDropDown(rootLayout, DeviceInfoTool.getScreenWidth(getActivity()) - mPopup.getWidth(), 0);
	}

	/**
	 * 底部播放对话框
	 */
	private void playDialog(int position) {
		// The whole shown music list and the clicked index go together, so the player works from
		// the rows currently shown.
		Bridge.getInstance().playDialog(getActivity(), dataMusicList, position, MainActivity.TAB_MUSIC);
	}

	/**
	 * Album and artist rows are taken from their adapters by position and passed on with the same
	 * tab constant as music.
	 */
	private void intoAlbum(AlbumModel albumModel) {
		Bridge.getInstance().intoAlbum(getActivity(), albumModel, MainActivity.TAB_MUSIC);
	}

	private void intoArtist(ArtistModel artistModel) {
		Bridge.getInstance().intoArtist(getActivity(), artistModel, MainActivity.TAB_MUSIC);
	}
}
