/*
 * Shows ranking lists for music, album or playlist, artist and a fourth tab that initUI hides, all
 * filled from one ranking request and paged locally. onCreateView wires views, listeners and empty
 * lists, then getData fetches. The callback stores each full list and copies its first page into
 * the shown list and adapter. loadMore appends the next page from a full list, and switchType
 * redraws the tab highlight, spinner, prompt and footer from the shared flags loading and loadFail
 * and the list sizes. A request counter lets only the latest response update the screen.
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
import com.app.anbox.adapter.ArtistAdapter;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.constant.Constant;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.SourceTool;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class TabMusicFragment extends BaseFragment {

	/**
	 * Tab labels 1 to 4; a tap on label n calls switchType(n).
	 */
	private TextView mRank01Text;
	private TextView mRank02Text;
	private TextView mRank03Text;
	private TextView mRank04Text;

	/**
	 * Underlines below the labels; switchType tints the selected tab's underline with the main
	 * color.
	 */
	private View mRank01Line;
	private View mRank02Line;
	private View mRank03Line;
	private View mRank04Line;

	private TextView mPropmtText;
	private ProgressBar mLoadingBar;

	/**
	 * Prompt area that shows the failure or empty text; tapping it runs getData again.
	 */
	private View mPropmtView;
	private ListView mDataListView01;
	private ListView mDataListView02;
	private ListView mDataListView03;
	private ListView mDataListView04;

	/**
	 * Clickable parts of the footer added under each list; each of them calls loadMore for the
	 * current tab.
	 */
	private View mLoadMore01;
	private View mLoadMore02;
	private View mLoadMore03;
	private View mLoadMore04;

	private MusicAdapter mMusicAdapter;
	private AlbumAdapter mAlbumAdapter;
	private ArtistAdapter mArtistAdapter;

	/**
	 * Full results of the latest request, one list per tab.
	 */
	private ArrayList<MusicModel> dataAllMusicList;
	private ArrayList<AlbumModel> dataAllAlbumList;
	private ArrayList<ArtistModel> dataAllArtistList;
	/**
	 * The part of each full list that is on screen; always a prefix of the matching full list,
	 * grown one page at a time by loadMore.
	 */
	private ArrayList<MusicModel> dataMusicList;
	private ArrayList<AlbumModel> dataAlbumList;
	private ArrayList<ArtistModel> dataArtistList;

	/**
	 * Selected tab, 1 to 4; switchType sets it, and updateUI moves it from 3 to 1 when tab 3 is
	 * hidden.
	 */
	private int currentType = 1;
	/**
	 * True from the start of getData until the callback of its latest request runs. While it is
	 * set, switchType shows the spinner and loadMore does nothing.
	 */
	private boolean loading = false;
	/**
	 * Set by a failed request and cleared by getData; only the first tab's prompt reads it.
	 */
	private boolean loadFail = false;
	/**
	 * Counts the requests, so only the answer of the latest one is shown.
	 */
	private int request = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_music, container, false);
		// The order matters: initData needs the views found by initUI, and getData clears the
		// lists that initData creates.
		initUI(view);
		addActions();
		initData();
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateUI may move currentType off the hidden tab 3 before switchType draws it.
		updateUI();
		switchType(currentType);
		// Repeats updateUI's source check after switchType and sets the second label from
		// rank_playlist or rank_album, replacing the text updateUI set.
		if (SourceTool.getInstance().getSource(getActivity()) == 5) {
			mRank03Text.setVisibility(View.VISIBLE);
			mRank03Line.setVisibility(View.VISIBLE);
			mRank02Text.setText(getActivity().getString(R.string.rank_playlist));
		} else {
			mRank03Text.setVisibility(View.GONE);
			mRank03Line.setVisibility(View.GONE);
			mRank02Text.setText(getActivity().getString(R.string.rank_album));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Redraws each time the fragment is shown again, so the tabs follow the current source.
		if (!hidden) {
			updateUI();
			switchType(currentType);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// leftImage and rightImage belong to the head set up by initHeadView; the right one
		// reloads the data.
		if (v == leftImage) {
			intoRank();
		} else if (v == rightImage) {
			getData();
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
		} else if (v == mLoadMore01 || v == mLoadMore02 || v == mLoadMore03
				|| v == mLoadMore04) {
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

		// The fourth tab is hidden here and nothing in this class shows it again.
		mRank04Text.setVisibility(View.GONE);
		mRank04Line.setVisibility(View.GONE);

		mPropmtView = view.findViewById(R.id.propmt_layout);
		mPropmtText = (TextView) view.findViewById(R.id.propmt_textview);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

		mDataListView01 = (ListView) view.findViewById(R.id.data_list_01);
		mDataListView02 = (ListView) view.findViewById(R.id.data_list_02);
		mDataListView03 = (ListView) view.findViewById(R.id.data_list_03);
		mDataListView04 = (ListView) view.findViewById(R.id.data_list_04);

		// Each list gets its own inflated footer, since one view can't be the footer of two lists.
		// The footers are added here, before initData sets the adapters, which older Android
		// versions require.
		View v01 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore01 = v01.findViewById(R.id.load_more_layout);
		mDataListView01.addFooterView(v01);

		View v02 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore02 = v02.findViewById(R.id.load_more_layout);
		mDataListView02.addFooterView(v02);

		View v03 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore03 = v03.findViewById(R.id.load_more_layout);
		mDataListView03.addFooterView(v03);

		View v04 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore04 = v04.findViewById(R.id.load_more_layout);
		mDataListView04.addFooterView(v04);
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

		// Positions map straight to the shown music list, which playDialog passes on along with
		// the position.
		mDataListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playDialog(position);
			}
		});

		// The album and artist lists resolve the tapped row through their adapters.
		mDataListView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intoAlbum(mAlbumAdapter.getItem(position));
			}
		});

		mDataListView03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intoArtist(mArtistAdapter.getItem(position));
			}
		});
	}

	public void initData() {
		titleText.setText(R.string.tab_music);
		leftImage.setImageResource(R.drawable.erch);
		rightImage.setImageResource(R.drawable.refresh);

		// Lists start empty, not null, so getData can clear them and switchType can read their
		// sizes before any response.
		dataAllMusicList = new ArrayList<MusicModel>();
		dataAllAlbumList = new ArrayList<AlbumModel>();
		dataAllArtistList = new ArrayList<ArtistModel>();
		dataMusicList = new ArrayList<MusicModel>();
		dataAlbumList = new ArrayList<AlbumModel>();
		dataArtistList = new ArrayList<ArtistModel>();

		// Adapters start with no data; getData and loadMore later hand them the shown lists
		// through setData. The fourth list gets no adapter.
		mMusicAdapter = new MusicAdapter(getActivity(), null);
		mAlbumAdapter = new AlbumAdapter(getActivity(), null);
		mArtistAdapter = new ArtistAdapter(getActivity(), null);

		mDataListView01.setAdapter(mMusicAdapter);
		mDataListView02.setAdapter(mAlbumAdapter);
		mDataListView03.setAdapter(mArtistAdapter);
	}

	// 根据源刷新UI
	private void updateUI() {
		// Source value 5 shows the third tab and names the second one playlist; any other source
		// hides the third tab and names the second one album.
		if (SourceTool.getInstance().getSource(getActivity()) == 5) {
			mRank02Text.setText(R.string.playlist);
			mRank03Text.setVisibility(View.VISIBLE);
			mRank03Line.setVisibility(View.VISIBLE);
		} else {
			mRank02Text.setText(R.string.ablum);
			mRank03Text.setVisibility(View.GONE);
			mRank03Line.setVisibility(View.GONE);
			// Tab 3 is hidden in this branch, so a selection of it falls back to tab 1.
			if (currentType == 3) {
				currentType = 1;
			}
		}
	}

	// 刷新UI
	private void switchType(int type) {
		// Every label and underline is reset and every list hidden first, so only the selected tab
		// ends up highlighted and visible.
		currentType = type;
		mRank01Text.setTextColor(getResources().getColor(R.color.white));
		mRank02Text.setTextColor(getResources().getColor(R.color.white));
		mRank03Text.setTextColor(getResources().getColor(R.color.white));
		mRank04Text.setTextColor(getResources().getColor(R.color.white));
		mRank01Line.setBackgroundColor(getResources()
				.getColor(R.color.line_color));
		mRank02Line.setBackgroundColor(getResources()
				.getColor(R.color.line_color));
		mRank03Line.setBackgroundColor(getResources()
				.getColor(R.color.line_color));
		mRank04Line.setBackgroundColor(getResources()
				.getColor(R.color.line_color));

		mDataListView01.setVisibility(View.GONE);
		mDataListView02.setVisibility(View.GONE);
		mDataListView03.setVisibility(View.GONE);
		mDataListView04.setVisibility(View.GONE);

		switch (currentType) {
		case 1:
			mRank01Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank01Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			// While loading, the spinner shows and all lists stay hidden from the reset above.
			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				// A null list or a failed request shows the failure text and an empty list shows the
				// no-data text.
				if (dataMusicList == null || dataMusicList.size() == 0) {
					mDataListView01.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					if (dataMusicList == null || loadFail) {
						mPropmtText.setText(R.string.fail_data);
					} else {
						mPropmtText.setText(R.string.no_data);
					}
				} else {
					mDataListView01.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
					// The footer shows only when at least one full page is shown and more items
					// remain. With a page size of 20, for example, 20 of 45 shows it, 45 of 45
					// hides it, and 12 of 12 hides it.
					if (dataMusicList.size() >= Constant.PAGE_COUNT
							&& dataMusicList.size() < dataAllMusicList.size()) {
						mLoadMore01.setVisibility(View.VISIBLE);
					} else {
						mLoadMore01.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 2:
			mRank02Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank02Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				// An empty album list shows the prompt without changing its text.
				if (dataAlbumList.size() == 0) {
					mDataListView02.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView02.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
					if (dataAlbumList.size() >= Constant.PAGE_COUNT
							&& dataAlbumList.size() < dataAllAlbumList.size()) {
						mLoadMore02.setVisibility(View.VISIBLE);
					} else {
						mLoadMore02.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			mRank03Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank03Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				if (dataArtistList.size() == 0) {
					mDataListView03.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView03.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
					if (dataArtistList.size() >= Constant.PAGE_COUNT
							&& dataArtistList.size() < dataAllArtistList.size()) {
						mLoadMore03.setVisibility(View.VISIBLE);
					} else {
						mLoadMore03.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Tab 4 only changes the highlight; its list stays hidden from the reset above.
		case 4:
			mRank04Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank04Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			break;
		}
	}

	// 获取排行榜数据
	private void getData() {
		// Clears both the full and the shown lists, so the spinner replaces the old rows while the
		// request runs.
		dataAllMusicList.clear();
		dataAllAlbumList.clear();
		dataAllArtistList.clear();
		dataMusicList.clear();
		dataAlbumList.clear();
		dataArtistList.clear();

		loading = true;
		loadFail = false;
		switchType(currentType);
		// Each call takes a new number, and a callback whose number no longer equals request
		// belongs to an older call and is ignored. Two quick refreshes, for example, take 1 and 2,
		// and only the response tagged 2 is drawn.
		final int current = ++request;
		LogicFactory.getInstance().getMeLogic(getActivity())
				.getItunesRank(getActivity(), new CallBackListener() {

					@Override
					public void onError(ErrorInfo error) {
						// The callback can arrive after the fragment has left its activity, or
						// after a later request has started. UI work is skipped then.
						if (current == request && getActivity() != null
								&& !getActivity().isFinishing()) {
							loading = false;
							loadFail = true;
							switchType(currentType);
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(HashMap<String, Object> values) {
						// A result arriving after the activity is gone, or after a later request
						// has started, is dropped.
						if (current != request || getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}

						// A missing key leaves that tab's full list as the empty list cleared
						// above. A present key replaces the full list with the returned one and
						// copies at most PAGE_COUNT items into the shown list; 7 returned items
						// with a page size of 20 are all copied.
						if (values.get("data_music_key") != null) {
							dataAllMusicList = (ArrayList<MusicModel>) values
									.get("data_music_key");
							if (dataAllMusicList != null) {
								for (int i = 0; i < Constant.PAGE_COUNT; i++) {
									if (dataAllMusicList.size() > i) {
										dataMusicList.add(dataAllMusicList
												.get(i));
									}
								}
							}
						}

						if (values.get("data_album_key") != null) {
							dataAllAlbumList = (ArrayList<AlbumModel>) values
									.get("data_album_key");
							if (dataAllAlbumList != null) {
								for (int i = 0; i < Constant.PAGE_COUNT; i++) {
									if (dataAllAlbumList.size() > i) {
										dataAlbumList.add(dataAllAlbumList
												.get(i));
									}
								}
							}
						}

						if (values.get("data_artist_key") != null) {
							dataAllArtistList = (ArrayList<ArtistModel>) values
									.get("data_artist_key");
							if (dataAllArtistList != null) {
								for (int i = 0; i < Constant.PAGE_COUNT; i++) {
									if (dataAllArtistList.size() > i) {
										dataArtistList.add(dataAllArtistList
												.get(i));
									}
								}
							}
						}

						// The adapters get the shown lists, not the full ones, so rows appear one
						// page at a time.
						mMusicAdapter.setData(dataMusicList);
						mAlbumAdapter.setData(dataAlbumList);
						mArtistAdapter.setData(dataArtistList);

						// loading is cleared only after the lists are filled, so switchType sees
						// the final sizes; loadFail stays false from getData.
						loading = false;
						switchType(currentType);
					}
				});
	}

	private void loadMore() {
		// Ignored while a request runs, because the full lists are then being replaced.
		if (loading) {
			return;
		}
		switch (currentType) {
		case 1:
			// Takes the number of items not yet shown, capped at one page, and appends them
			// starting at the shown size. With a page size of 20 and 45 items, 20 shown becomes 40
			// and then 45; at 45 nothing is added.
			int addInt1 = dataAllMusicList.size() - dataMusicList.size();
			if (addInt1 > Constant.PAGE_COUNT) {
				addInt1 = Constant.PAGE_COUNT;
			}
			int start1 = dataMusicList.size();
			for (int i = start1; i < start1 + addInt1; i++) {
				dataMusicList.add(dataAllMusicList.get(i));
			}
			mMusicAdapter.setData(dataMusicList);
			break;
		case 2:
			int addInt2 = dataAllAlbumList.size() - dataAlbumList.size();
			if (addInt2 > Constant.PAGE_COUNT) {
				addInt2 = Constant.PAGE_COUNT;
			}
			int start2 = dataAlbumList.size();
			for (int i = start2; i < start2 + addInt2; i++) {
				dataAlbumList.add(dataAllAlbumList.get(i));
			}
			mAlbumAdapter.setData(dataAlbumList);
			break;
		case 3:
			int addInt3 = dataAllArtistList.size() - dataArtistList.size();
			if (addInt3 > Constant.PAGE_COUNT) {
				addInt3 = Constant.PAGE_COUNT;
			}
			int start3 = dataArtistList.size();
			for (int i = start3; i < start3 + addInt3; i++) {
				dataArtistList.add(dataAllArtistList.get(i));
			}
			mArtistAdapter.setData(dataArtistList);
			break;
		}

		// Redraws so that the footer hides once the shown list reaches the full size.
		switchType(currentType);
	}

	private void intoRank() {
		Bridge.getInstance().switchTab(MainActivity.TAB_CATE, false);
	}

	/**
	 * Hands the shown music list and the tapped position to Bridge, tagged with TAB_MUSIC.
	 */
	private void playDialog(int position) {
		Bridge.getInstance().playDialog(getActivity(), dataMusicList, position,
				MainActivity.TAB_MUSIC);
	}

	private void intoAlbum(AlbumModel albumModel) {
		Bridge.getInstance()
				.intoAlbum(getActivity(), albumModel, MainActivity.TAB_MUSIC);
	}

	private void intoArtist(ArtistModel artistModel) {
		Bridge.getInstance().intoArtist(getActivity(), artistModel,
				MainActivity.TAB_MUSIC);
	}
}
