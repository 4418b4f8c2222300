/*
 * Shows the tracks of the album held by Bridge and fetches them through the source-specific logic
 * from LogicFactory. onHiddenChanged picks up a different album and calls getData(true), whose
 * callback stores the full track list and any page_token. loadMore moves the next slice from
 * dataAllList into the shown dataList, or asks for another page when nothing is left locally. The
 * shared flags loading, load_fail and load_more decide in updateUI which list, footer and prompt
 * are visible. Source 5 uses the image list and server paging, while other sources use the plain
 * list.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.adapter.MusicNoImageAdapter;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.CImageView;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class CAlbumDetailFragment extends BaseFragment {

	/**
	 * Album being shown; it is replaced in onHiddenChanged when Bridge returns a different album
	 * id, and again by the model delivered in onComplete.
	 */
	private AlbumModel albumModel;

	private ImageView mImgView;
	private CImageView mPlayBtn;
	private View mTopLayout;
	private View mPropmtView;
	private TextView mPropmtText;
	private ProgressBar mLoadingBar;
	private ListView mDataListView;
	private ListView mDataListView01;

	private View mLoadMore;
	private TextView mLoadMoreText;
	private ProgressBar mLoadMoreBar;
	private View mLoadMore01;

	private MusicAdapter mAdapter;
	/**
	 * Every track returned for the album so far; dataList below is the prefix of it that is shown
	 * and handed to the player.
	 */
	private ArrayList<MusicModel> dataAllList;
	private ArrayList<MusicModel> dataList;

	private MusicNoImageAdapter mNoImageAdapter;

	/**
	 * Token for the next server page, null when the last response carried none; it is reset to
	 * null before a fresh load so that the first page is requested.
	 */
	private String page_token;
	/**
	 * loading means a request is in flight, load_fail means the last full load failed, and
	 * load_more means the request is for a further page, so the list stays visible with a footer
	 * spinner.
	 */
	private boolean loading = false;
	private boolean load_fail = false;
	private boolean load_more = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.c_albumdetail, container, false);
		initUI(view);
		addActions();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the current flags and lists each time the fragment comes back to the
		// foreground.
		updateUI();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			AlbumModel _albumModel = Bridge.getInstance().getAlbumModel(true);

			// Reloads only when no album was shown yet, Bridge has none, or the album id differs,
			// so showing the same album again keeps its loaded pages; if Bridge returns null,
			// albumModel becomes null and getData does nothing.
			if (albumModel == null
					|| _albumModel == null
					|| !(albumModel.getAlbumId().equals(_albumModel
							.getAlbumId()))) {
				albumModel = _albumModel;
				page_token = null;
				getData(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == leftBtn || v == leftImage) {
			Bridge.getInstance().goBack();
		} else if (v == rightBtn || v == rightImage || v == mPlayBtn) {
			// After a failed load updateUI shows a refresh icon on the right button, so the same
			// click retries instead of opening the player.
			if (load_fail) {
				getData(true);
			} else {
				playDialog(-1);
			}
		} else if (v == mLoadMore || v == mLoadMore01) {
			loadMore();
		} else if (v == mPropmtView) {
			getData(true);
		}
	}

	@SuppressLint("InflateParams")
	public void initUI(View view) {
		initHeadView(view, this);
		mTopLayout = view.findViewById(R.id.top_layout);
		mImgView = (ImageView) view.findViewById(R.id.img);
		mPlayBtn = (CImageView) view.findViewById(R.id.play_btn_img);
		mPropmtView = view.findViewById(R.id.propmt_layout);
		mPropmtText = (TextView) view.findViewById(R.id.propmt_textview);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		mDataListView = (ListView) view.findViewById(R.id.data_list_01);
		mDataListView01 = (ListView) view.findViewById(R.id.data_list_02);
		// Each list gets its own footer inflated from the load_more layout; only the first
		// footer's text and progress bar are kept, because only the source-5 list shows a spinner
		// while paging.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.load_more,
				null);
		mLoadMore = v.findViewById(R.id.load_more_layout);
		mLoadMoreText = (TextView) v.findViewById(R.id.more_text);
		mLoadMoreBar = (ProgressBar) v.findViewById(R.id.more_loading);
		mDataListView.addFooterView(v);

		View v01 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore01 = v01.findViewById(R.id.load_more_layout);
		mDataListView01.addFooterView(v01);
	}

	private void addActions() {
		mPlayBtn.setOnClickListener(this);
		mPropmtView.setOnClickListener(this);
		mLoadMore.setOnClickListener(this);
		mLoadMore01.setOnClickListener(this);
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is used as an index into dataList, the list both adapters are
				// given in updateUI.
				playDialog(position);
			}
		});

		mDataListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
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
		dataAllList = new ArrayList<MusicModel>();
		dataList = new ArrayList<MusicModel>();
		// Adapters start without data; updateUI hands them dataList once it is filled.
		mAdapter = new MusicAdapter(getActivity(), null);
		mDataListView.setAdapter(mAdapter);
		mNoImageAdapter = new MusicNoImageAdapter(getActivity(), null);
		mDataListView01.setAdapter(mNoImageAdapter);
	}

	/**
	 * Picks the screen state in priority order: a further-page load keeps the list and shows the
	 * footer, a full load shows only the loading bars, and otherwise a failure prompt, an
	 * empty-or-null prompt, or the list for the album's source is shown.
	 */
	private void updateUI() {
		if (albumModel != null) {
			titleText.setText(albumModel.getAlbumName());
			// source 5 uses the list with images and no top header
			if (albumModel.getSource() == 5) {
				mTopLayout.setVisibility(View.GONE);
			} else {
				mTopLayout.setVisibility(View.VISIBLE);
				if (albumModel.getLogoUrl() != null) {
					Glide.with(getActivity())
							.load(Uri.parse(albumModel.getLogoUrl()))
							.placeholder(R.drawable.def).centerCrop()
							.into(mImgView);
				} else {
					mImgView.setImageResource(R.drawable.def);
				}
			}
			if (load_more) {
				if (albumModel.getSource() == 5) {
					mDataListView.setVisibility(View.VISIBLE);
					mDataListView01.setVisibility(View.GONE);
					mLoadMore.setVisibility(View.VISIBLE);
					mLoadMoreBar.setVisibility(View.VISIBLE);
					mLoadMoreText.setVisibility(View.GONE);
				} else {
					mDataListView.setVisibility(View.GONE);
					mDataListView01.setVisibility(View.VISIBLE);
					mLoadMore01.setVisibility(View.VISIBLE);
				}
			} else if (loading) {
				mDataListView.setVisibility(View.GONE);
				mDataListView01.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.GONE);
				titleLoadingBar.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore.setVisibility(View.GONE);
				mPlayBtn.setVisibility(View.GONE);
			} else {
				if (albumModel.getSource() == 5) {
					mLoadMore.setVisibility(View.VISIBLE);
					mLoadMoreBar.setVisibility(View.GONE);
					mLoadMoreText.setVisibility(View.VISIBLE);
				} else {
					mLoadMore01.setVisibility(View.VISIBLE);
				}
				titleLoadingBar.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.GONE);
				if (load_fail) {
					mDataListView.setVisibility(View.GONE);
					mDataListView01.setVisibility(View.GONE);
					rightImage.setImageResource(R.drawable.refresh);
					mPropmtView.setVisibility(View.VISIBLE);
					mPropmtText.setText(R.string.fail_data);
					mPlayBtn.setVisibility(View.GONE);
				} else {
					rightImage.setImageResource(R.drawable.add);
					mPropmtView.setVisibility(View.GONE);
					mPlayBtn.setVisibility(View.GONE);
					if (dataList == null || dataList.size() == 0) {
						mDataListView.setVisibility(View.GONE);
						mDataListView01.setVisibility(View.GONE);
						mPropmtView.setVisibility(View.VISIBLE);
						if (dataList == null) {
							mPropmtText.setText(R.string.fail_data);
						} else {
							mPropmtText.setText(R.string.no_data);
						}
					} else {
						mPropmtView.setVisibility(View.GONE);
						mPlayBtn.setVisibility(View.VISIBLE);
						if (albumModel.getSource() == 5) {
							mDataListView.setVisibility(View.VISIBLE);
							mDataListView01.setVisibility(View.GONE);
							// For source 5 the footer stays while unshown local items remain or
							// the server gave a token for another page.
							if (dataList.size() < dataAllList.size()
									|| page_token != null) {
								mLoadMore.setVisibility(View.VISIBLE);
							} else {
								mLoadMore.setVisibility(View.GONE);
							}
							mAdapter.setData(dataList);
						} else {
							mDataListView.setVisibility(View.GONE);
							mDataListView01.setVisibility(View.VISIBLE);
							// Other sources page only locally, so the footer needs items not yet
							// shown and a total above one page.
							if (dataList.size() < dataAllList.size()
									&& dataAllList.size() > Constant.PAGE_COUNT) {
								mLoadMore01.setVisibility(View.VISIBLE);
							} else {
								mLoadMore01.setVisibility(View.GONE);
							}
							mNoImageAdapter.setData(dataList);
						}
					}
				}
			}
		}
	}

	private void getData(boolean isClear) {
		if (albumModel != null) {
			// A further-page request is ignored while one is still running, but a clearing request
			// always goes ahead.
			if (isClear || !load_more) {
				load_fail = false;
				loading = true;
				if (isClear) {
					dataAllList.clear();
					dataList.clear();
					load_more = false;
					// Setting the adapters again rebinds both lists to the emptied data and
					// returns them to the top.
					mAdapter.setData(dataList);
					mDataListView.setAdapter(mAdapter);
					mDataListView01.setAdapter(mNoImageAdapter);
				} else {
					load_more = true;
				}
				updateUI();
				LogicFactory
						.getInstance()
						.getLogicBySource(albumModel.getSource())
						.getAlbumDetail(getActivity(), albumModel, page_token,
								new CallBackListener() {

									@Override
									public void onError(ErrorInfo error) {
										// A failed further page keeps the shown rows without a
										// failure prompt; only a failed full load sets load_fail.
										if (!load_more) {
											load_fail = true;
										}
										loading = false;
										load_more = false;
										updateUI();
									}

									@Override
									public void onComplete(
											HashMap<String, Object> values) {
										loading = false;
										load_more = false;
										// The returned album replaces the current one and its
										// music list becomes the full list, while dataList keeps
										// the rows already shown.
										albumModel = (AlbumModel) values
												.get("data_key");
										dataAllList = albumModel.getMusicList();
										if (values
												.containsKey("page_token")) {
											page_token = (String) values
													.get("page_token");
										} else {
											page_token = null;
										}
										if (isClear) {
											// show the first page of up to 10 items
											for (int i = 0; i < Constant.PAGE_COUNT; i++) {
												if (dataAllList.size() > i) {
													dataList.add(dataAllList
															.get(i));
												}
											}
										} else {
											// For a further page, loadMore then finds more items
											// than are shown and appends the next slice; with 10
											// shown and 14 returned, items 10 to 13 are added if
											// PAGE_COUNT is at least 4.
											loadMore();
										}
										updateUI();
									}
								});
			}
		}
	}

	private void loadMore() {
		// Takes from local data when unshown items exist or there is no token to ask with; with a
		// token and nothing left locally it fetches the next page. When both lists are equal and
		// the token is null, addCount is 0 and only updateUI runs.
		if (dataAllList.size() > dataList.size() || page_token == null) {
			int addCount = dataAllList.size() - dataList.size();
			// Adds at most one page: with 23 items and 10 shown, addCount is 13, cut to PAGE_COUNT
			// if that is smaller.
			if (addCount > Constant.PAGE_COUNT) {
				addCount = Constant.PAGE_COUNT;
			}
			int initPos = dataList.size();
			for (int i = initPos; i < (initPos + addCount); i++) {
				dataList.add(dataAllList.get(i));
			}
			updateUI();
		} else {
			getData(false);
		}
	}

	private void playDialog(int select) {
		// Passes the shown list rather than dataAllList, so the position from a row click indexes
		// the same rows the user sees.
		Bridge.getInstance().playDialog(getActivity(), dataList, select, MainActivity.TAB_MUSIC);
	}

}
