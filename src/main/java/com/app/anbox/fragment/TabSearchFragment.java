/*
 * Drives a search screen with three result tabs: songs (type 1), albums (type 2) and artists (type
 * 3). Each edit of the input box stores the keyword, may ask for suggestions and updates the
 * clear/settings icon; submitting starts searches through the logic object for the current source.
 * Each tab keeps every fetched row in a full list and shows a growing slice of it, PAGE_COUNT rows
 * at a time. Songs and albums fetch further server pages with a page token, while artists only
 * page locally. Per-tab loading, loadMore and loadFail flags decide what updateUI draws, and
 * request counters make callbacks drop stale answers.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.SearchSettingActivity;
import com.app.anbox.adapter.AlbumAdapter;
import com.app.anbox.adapter.ArtistAdapter;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.adapter.ThinkKeyAdapter;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.CImageView;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceTool;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SourceTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the click listener for the input box, icons, tab labels, prompt and footers,
 * so onClick tells them apart by comparing the view reference.
 */
@SuppressLint("InflateParams")
public class TabSearchFragment extends Fragment implements OnClickListener {

	private View mTopLayout;
	private CImageView mClearImg;
	private CImageView mSearchImg;
	private ImageView mLineImg;
	private EditText mInputEdit;

	private TextView mRank01Text;
	private TextView mRank02Text;
	private TextView mRank03Text;

	private View mRank01Line;
	private View mRank02Line;
	private View mRank03Line;
	private View mTopLine;

	private ProgressBar mLoadingBar;

	private View mLoadMore01;
	private View mLoadMore02;
	private View mLoadMore03;

	private TextView mLoadMoreText01;
	private TextView mLoadMoreText02;

	private ProgressBar mLoadMoreBar01;
	private ProgressBar mLoadMoreBar02;

	private View mPropmtView;
	private TextView mPropmtText;

	private ListView mDataListView01;
	private ListView mDataListView02;
	private ListView mDataListView03;

	private ListView mThinkDataView;

	/**
	 * The first list of each pair is what the adapter shows and the second holds every row fetched
	 * so far. The shown lists stay null until the first search, which updateUI reads as "nothing
	 * searched yet" and answers by hiding the prompt instead of showing "no data".
	 */
	private ArrayList<MusicModel> dataMusicList, dataAllMusicList;// 歌曲
	private ArrayList<AlbumModel> dataAlbumList, dataAllAlbumList;// 专辑
	private ArrayList<ArtistModel> dataArtistList, dataAllArtistList;// 歌手

	private ArrayList<String> dataKeyList;

	private MusicAdapter mAdapter01;
	private AlbumAdapter mAdapter02;
	private ArtistAdapter mAdapter03;

	private ThinkKeyAdapter mThinkKeyAdapter;

	private View mThinkLayout;

	private String currentKeyWord;

	/**
	 * Token returned with the last song or album answer and passed to the next request; null means
	 * the next request starts from the first page, or that the server reported no further page.
	 * Artists have no token.
	 */
	private String pageToken01, pageToken02;

	/**
	 * Set while a request that started from a cleared list is pending; updateUI then hides the
	 * list and shows the central loading bar.
	 */
	private boolean loading01 = false;
	private boolean loading02 = false;
	private boolean loading03 = false;

	/**
	 * Set only when a request that was not appending fails, so a failed "load more" keeps the rows
	 * already shown instead of replacing them with the failure prompt.
	 */
	private boolean loadFail01 = false;
	private boolean loadFail02 = false;
	private boolean loadFail03 = false;

	/**
	 * Set while rows are being appended (server page or local slice); updateUI keeps the list
	 * visible with a spinner in the footer. search() refuses a new call for the current tab while
	 * this or the loading flag is set.
	 */
	private boolean loadMore01 = false;
	private boolean loadMore02 = false;
	private boolean loadMore03 = false;

	/**
	 * Per-tab request counts: only the answer of a tab's latest request is taken.
	 */
	private int request01, request02, request03;

	/**
	 * Which tab is on screen; updateUI draws only this tab, and callbacks for other tabs update
	 * their state without redrawing.
	 */
	private int currentType = 1;

	/**
	 * Becomes true when a search starts so later text changes and late suggestion answers keep the
	 * suggestion panel closed; set back to false when the input box is clicked.
	 */
	private boolean skipThink = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initUI finds the views that addActions attaches listeners to, and
		// initData sets the adapters after initUI has added the list footers.
		View top = inflater.inflate(R.layout.tab_search, container, false);
		initUI(top);
		addActions();
		initData();
		return top;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, redraws the current tab, refreshes the icon state and
		// the second tab label (both depend on the source setting, which the settings screen can
		// change), and recolors the top bar unless MAIN_STYLE is 1.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			switchType(currentType);
			clearOrSettingChangeUI();
			if (Constant.MAIN_STYLE != 1) {
				mTopLayout.setBackgroundColor(AppTool.getInstance()
						.getMainColor(getActivity()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mClearImg) {
			clearOrSetting();// 清空按钮、设置
		} else if (v == mSearchImg) {
			search(true, true, true, true, true, true);
		} else if (v == mInputEdit) {
			skipThink = false;
		} else if (v == mRank01Text) {
			switchType(1);
		} else if (v == mRank02Text) {
			switchType(2);
		} else if (v == mRank03Text) {
			switchType(3);
		}

		// 提示界面
		else if (v == mPropmtView) {
			if (currentType == 1) {
				search(true, true, false, false, false, false);
			} else if (currentType == 2) {
				search(false, false, true, true, false, false);
			} else if (currentType == 3) {
				search(false, false, false, false, true, true);
			}
		}

		// 加载更多按钮
		else if (v == mLoadMore01) {
			loadMore(1);
		} else if (v == mLoadMore02) {
			loadMore(2);
		} else if (v == mLoadMore03) {
			loadMore(3);
		}
	}

	/**
	 * Finds every view and gives each list a load_more footer; the artist footer keeps no text or
	 * bar reference, so updateUI can only show or hide it.
	 */
	private void initUI(View v) {

		mTopLayout = v.findViewById(R.id.top_top_layout);
		mTopLine = v.findViewById(R.id.top_bottom_line);
		// The line under the top bar is shown only in main style 1.
		if (Constant.MAIN_STYLE != 1) {
			mTopLine.setVisibility(View.GONE);
		}

		mThinkLayout = v.findViewById(R.id.think_layout);
		mThinkDataView = (ListView) v.findViewById(R.id.data_list_think);

		mInputEdit = (EditText) v.findViewById(R.id.input_box);
		mClearImg = (CImageView) v.findViewById(R.id.del_ico);
		mLineImg = (ImageView) v.findViewById(R.id.search_line);
		mSearchImg = (CImageView) v.findViewById(R.id.search_ico);

		mRank01Text = (TextView) v.findViewById(R.id.rank_text_01);
		mRank02Text = (TextView) v.findViewById(R.id.rank_text_02);
		mRank03Text = (TextView) v.findViewById(R.id.rank_text_03);

		mRank01Line = v.findViewById(R.id.rank_line_01);
		mRank02Line = v.findViewById(R.id.rank_line_02);
		mRank03Line = v.findViewById(R.id.rank_line_03);

		mPropmtView = v.findViewById(R.id.propmt_layout);
		mPropmtText = (TextView) v.findViewById(R.id.propmt_textview);
		mLoadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);

		mDataListView01 = (ListView) v.findViewById(R.id.data_list_01);
		mDataListView02 = (ListView) v.findViewById(R.id.data_list_02);
		mDataListView03 = (ListView) v.findViewById(R.id.data_list_03);

		// Footers are added here, before initData sets the adapters, which ListView on older
		// Android versions requires.
		View view01 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore01 = view01.findViewById(R.id.load_more_layout);
		mLoadMoreText01 = (TextView) view01.findViewById(R.id.more_text);
		mLoadMoreBar01 = (ProgressBar) view01.findViewById(R.id.more_loading);
		mDataListView01.addFooterView(view01);

		View view02 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore02 = view02.findViewById(R.id.load_more_layout);
		mLoadMoreText02 = (TextView) view02.findViewById(R.id.more_text);
		mLoadMoreBar02 = (ProgressBar) view02.findViewById(R.id.more_loading);
		mDataListView02.addFooterView(view02);

		View view03 = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mLoadMore03 = view03.findViewById(R.id.load_more_layout);
		mDataListView03.addFooterView(view03);
	}

	private void addActions() {
		mInputEdit.setOnClickListener(this);
		mClearImg.setOnClickListener(this);
		mSearchImg.setOnClickListener(this);
		mPropmtView.setOnClickListener(this);
		mRank01Text.setOnClickListener(this);
		mRank02Text.setOnClickListener(this);
		mRank03Text.setOnClickListener(this);
		mLoadMore01.setOnClickListener(this);
		mLoadMore02.setOnClickListener(this);
		mLoadMore03.setOnClickListener(this);

		// 搜索联想列表点击事件
		mThinkDataView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setText fires the text watcher, which stores the keyword and may request
				// suggestions; search() then sets skipThink, so that suggestion answer is ignored
				// when it arrives.
				currentKeyWord = mThinkKeyAdapter.getItem(position);
				mInputEdit.setText(currentKeyWord);
				mInputEdit.clearFocus();
				// Puts the cursor after the last character of the chosen suggestion.
				mInputEdit.setSelection(currentKeyWord.length());
				search(true, true, true, true, true, true);
			}
		});

		// 列表点击事件
		mDataListView01.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes dataMusicList, the same list the adapter shows.
				playDialog(position);
			}
		});
		mDataListView02.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intoAlbum(mAdapter02.getItem(position));
			}
		});
		mDataListView03.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intoArtist(mAdapter03.getItem(position));
			}
		});

		// 输入框实现键盘监听
		mInputEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN runs one search per Enter press, since ACTION_UP
				// also arrives; returning true consumes the key so no newline reaches the box.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					search(true, true, true, true, true, true);
					return true;
				}
				return false;
			}
		});

		mInputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps currentKeyWord equal to the box text after every edit, so the search icon,
				// Enter and retry all use the latest text.
				currentKeyWord = s.toString();
				searchThink();
				clearOrSettingChangeUI();
			}
		});
	}

	private void initData() {
		// Full lists are created here, but the shown lists stay null so updateUI can tell "never
		// searched" apart from "no results"; adapters start with null data.
		dataKeyList = new ArrayList<String>();
		dataAllAlbumList = new ArrayList<AlbumModel>();
		dataAllMusicList = new ArrayList<MusicModel>();
		dataAllArtistList = new ArrayList<ArtistModel>();
		mAdapter01 = new MusicAdapter(getActivity(), null);
		mAdapter02 = new AlbumAdapter(getActivity(), null);
		mAdapter03 = new ArtistAdapter(getActivity(), null);
		mThinkKeyAdapter = new ThinkKeyAdapter(getActivity(), null);
		mDataListView01.setAdapter(mAdapter01);
		mDataListView02.setAdapter(mAdapter02);
		mDataListView03.setAdapter(mAdapter03);
		mThinkDataView.setAdapter(mThinkKeyAdapter);
	}

	/**
	 * Draws only the current tab. For songs and albums, an append in progress wins over loading:
	 * the list stays with a footer spinner. Otherwise loading hides the list behind the central
	 * bar, and once idle the footer shows its text and the tab shows the failure prompt, the "no
	 * data" prompt or the rows.
	 */
	private void updateUI() {
		if (currentType == 1) {
			if (loadMore01) {
				mDataListView01.setVisibility(View.VISIBLE);
				mLoadMore01.setVisibility(View.VISIBLE);
				mLoadMoreBar01.setVisibility(View.VISIBLE);
				mLoadMoreText01.setVisibility(View.GONE);
			} else if (loading01) {
				mDataListView01.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore01.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				mLoadMore01.setVisibility(View.VISIBLE);
				mLoadMoreBar01.setVisibility(View.GONE);
				mLoadMoreText01.setVisibility(View.VISIBLE);
				if (loadFail01) {
					mDataListView01.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					mPropmtText.setText(R.string.fail_data);
				} else {
					mPropmtView.setVisibility(View.GONE);
					// Null (no search yet) ends with the prompt hidden; an empty list ends with
					// the "no data" prompt.
					if (dataMusicList == null || dataMusicList.size() == 0) {
						mDataListView01.setVisibility(View.GONE);
						mPropmtView.setVisibility(View.VISIBLE);
						if (dataMusicList == null) {
							mPropmtView.setVisibility(View.GONE);
						} else {
							mPropmtView.setVisibility(View.VISIBLE);
							mPropmtText.setText(R.string.no_data);
						}
					} else {
						mDataListView01.setVisibility(View.VISIBLE);
						mPropmtView.setVisibility(View.GONE);
						// The footer is hidden only when every fetched row is shown and no page
						// token remains; e.g. 30 fetched with 20 shown keeps it, and 30 of 30
						// shown with a null token hides it.
						if (dataMusicList.size() >= dataAllMusicList.size()
								&& pageToken01 == null) {
							mLoadMore01.setVisibility(View.GONE);
						} else {
							mLoadMore01.setVisibility(View.VISIBLE);
						}
						// The adapter gets the same list object that search and loadMore add to,
						// so rows appended there show up here.
						mAdapter01.setData(dataMusicList);
					}
				}
			}
		}

		else if (currentType == 2) {
			if (loadMore02) {
				mDataListView02.setVisibility(View.VISIBLE);
				mLoadMore02.setVisibility(View.VISIBLE);
				mLoadMoreBar02.setVisibility(View.VISIBLE);
				mLoadMoreText02.setVisibility(View.GONE);
			} else if (loading02) {
				mDataListView02.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore02.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				mLoadMore02.setVisibility(View.VISIBLE);
				mLoadMoreBar02.setVisibility(View.GONE);
				mLoadMoreText02.setVisibility(View.VISIBLE);
				if (loadFail02) {
					mDataListView02.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					mPropmtText.setText(R.string.fail_data);
				} else {
					mPropmtView.setVisibility(View.GONE);
					if (dataAlbumList == null || dataAlbumList.size() == 0) {
						mDataListView02.setVisibility(View.GONE);
						mPropmtView.setVisibility(View.VISIBLE);
						if (dataAlbumList == null) {
							mPropmtView.setVisibility(View.GONE);
						} else {
							mPropmtView.setVisibility(View.VISIBLE);
							mPropmtText.setText(R.string.no_data);
						}
					} else {
						mDataListView02.setVisibility(View.VISIBLE);
						mPropmtView.setVisibility(View.GONE);
						if (dataAlbumList.size() >= dataAllAlbumList.size()
								&& pageToken02 == null) {
							mLoadMore02.setVisibility(View.GONE);
						} else {
							mLoadMore02.setVisibility(View.VISIBLE);
						}
						mAdapter02.setData(dataAlbumList);
					}
				}
			}
		}

		else if (currentType == 3) {
			// Artists have no append state: the central bar shows for any pending request, and
			// failure shows the prompt whatever rows are already there.
			if (loading03) {
				mDataListView03.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else if (loadFail03) {
				mDataListView03.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.GONE);
				mPropmtView.setVisibility(View.VISIBLE);
				mPropmtText.setText(R.string.fail_data);
			} else {
				mDataListView03.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.GONE);
				if (dataArtistList == null || dataArtistList.size() == 0) {
					mDataListView03.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					if (dataArtistList == null) {
						mPropmtView.setVisibility(View.GONE);
					} else {
						mPropmtView.setVisibility(View.VISIBLE);
						mPropmtText.setText(R.string.no_data);
					}
				} else {
					mDataListView03.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
					// The footer needs at least one full page shown and more rows fetched than
					// shown; if PAGE_COUNT were 20, 20 shown of 45 shows it, while 45 of 45 or 5
					// of 5 hides it.
					if (dataArtistList.size() >= Constant.PAGE_COUNT
							&& dataArtistList.size() < dataAllArtistList.size()) {
						mLoadMore03.setVisibility(View.VISIBLE);
					} else {
						mLoadMore03.setVisibility(View.GONE);
					}
					mAdapter03.setData(dataArtistList);
				}
			}
		}
	}

	// 设置当前显示列表
	private void switchType(int type) {
		// Hides the keyboard, resets all three labels and underlines to the idle colors, then
		// highlights the chosen tab and shows only its list; updateUI may hide that list again,
		// e.g. while it is loading.
		DeviceTool.getInstance().hideKeybord(mInputEdit);
		currentType = type;
		mRank01Text.setTextColor(getResources().getColor(R.color.white));
		mRank02Text.setTextColor(getResources().getColor(R.color.white));
		mRank03Text.setTextColor(getResources().getColor(R.color.white));
		mRank01Line.setBackgroundColor(getResources().getColor(
				R.color.line_color));
		mRank02Line.setBackgroundColor(getResources().getColor(
				R.color.line_color));
		mRank03Line.setBackgroundColor(getResources().getColor(
				R.color.line_color));
		mDataListView01.setVisibility(View.GONE);
		mDataListView02.setVisibility(View.GONE);
		mDataListView03.setVisibility(View.GONE);
		switch (currentType) {
		case 1:
			mRank01Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank01Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mDataListView01.setVisibility(View.VISIBLE);
			break;
		case 2:
			mRank02Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank02Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mDataListView02.setVisibility(View.VISIBLE);
			break;
		case 3:
			mRank03Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mRank03Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mDataListView03.setVisibility(View.VISIBLE);
			break;
		}
		updateUI();
	}

	// 清空按钮、设置
	private void clearOrSetting() {
		// With an empty box the button acts as settings, opening them only when the source is 5;
		// otherwise it clears the box, and the text watcher then resets the icons.
		if (mInputEdit.getText().toString() == null
				|| mInputEdit.getText().toString().length() == 0) {
			if (SourceTool.getInstance().getSource(getActivity()) == 5) {
				gotoSettings();
			}
		} else {
			mInputEdit.setText("");
		}
	}

	// 清空按钮、设置ICON切换
	private void clearOrSettingChangeUI() {
		// An empty box hides the search icon, divider and suggestions and turns the clear icon
		// into a settings icon that is visible only for source 5; the second tab is labelled as
		// albums or playlists by the same source check. A non-empty box shows the clear and search
		// icons and leaves the label as it was.
		if (mInputEdit.getText().toString() == null
				|| mInputEdit.getText().toString().length() == 0) {
			mClearImg.setImageResource(R.drawable.settings);
			mLineImg.setVisibility(View.GONE);
			mSearchImg.setVisibility(View.GONE);
			mThinkLayout.setVisibility(View.GONE);
			if (SourceTool.getInstance().getSource(getActivity()) != 5) {
				mClearImg.setVisibility(View.GONE);
				mRank02Text.setText(R.string.ablum);
			} else {
				mClearImg.setVisibility(View.VISIBLE);
				mRank02Text.setText(R.string.playlist);
			}
		} else {
			mClearImg.setVisibility(View.VISIBLE);
			mLineImg.setVisibility(View.VISIBLE);
			mSearchImg.setVisibility(View.VISIBLE);
			mClearImg.setImageResource(R.drawable.coll_sruew_close);
		}
	}

	// 进入设置界面
	private void gotoSettings() {
		Intent intent = new Intent(getActivity(), SearchSettingActivity.class);
		startActivity(intent);
	}

	// 搜索联想
	private void searchThink() {
		// No request is sent once a search has started, and the answer rechecks skipThink because
		// a search may begin while the request is pending. Errors are ignored, leaving the panel
		// as it was.
		if (!skipThink) {
			LogicFactory.getInstance().getMeLogic(getActivity())
					.searchThink(getActivity(), currentKeyWord, new CallBackListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onComplete(HashMap<String, Object> values) {
							LOG.e("是否显示搜索联想：", !skipThink + "");
							if (!skipThink) {
								// Suggestions come under "data_key"; a null or empty list hides
								// the panel instead of showing it empty.
								dataKeyList = (ArrayList<String>) values.get("data_key");
								if (dataKeyList == null || dataKeyList.size() == 0) {
									mThinkLayout.setVisibility(View.GONE);
								} else {
									mThinkKeyAdapter.setData(dataKeyList);
									mThinkKeyAdapter.notifyDataSetChanged();
									mThinkLayout.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onError(ErrorInfo error) {
						}
					});
		}
	}

	// 搜索(isClear是否清空上一次的数据)
	private void search(boolean isLoad01, boolean isClear01, boolean isLoad02, boolean isClear02,
			boolean isLoad03, boolean isClear03) {
		// The six flags work in pairs, one pair per tab: isLoad sends a request, and isClear first
		// drops that tab's rows and page token. An empty keyword returns before any state changes,
		// but only after the keyboard and suggestions are hidden.
		DeviceTool.getInstance().hideKeybord(mInputEdit);
		mThinkLayout.setVisibility(View.GONE);
		if (currentKeyWord == null || currentKeyWord.equals("")) {
			return;
		} else {
			// Creating the shown lists here ends the "never searched" state in updateUI.
			if (dataAlbumList == null)
				dataAlbumList = new ArrayList<AlbumModel>();
			if (dataMusicList == null)
				dataMusicList = new ArrayList<MusicModel>();
			if (dataArtistList == null)
				dataArtistList = new ArrayList<ArtistModel>();
			skipThink = true;
			// The guard looks only at the visible tab, so hidden tabs can start another request
			// while one is pending; their request counters then drop the older answer.
			if ((currentType == 1 && (loadMore01 || loading01)) || //
					(currentType == 2 && (loadMore02 || loading02)) || //
					(currentType == 3 && (loadMore03 || loading03))) {
				return;
			} else {

				// A cleared tab shows an empty list at once; setting the adapter again also puts
				// the list back at the top.
				if (isClear01) {
					dataAllMusicList.clear();
					dataMusicList.clear();
					loadMore01 = false;
					pageToken01 = null;
					mAdapter01.setData(dataMusicList);
					mDataListView01.setAdapter(mAdapter01);
				} else if (isLoad01) {
					loadMore01 = true;
				}

				if (isClear02) {
					dataAllAlbumList.clear();
					dataAlbumList.clear();
					loadMore02 = false;
					pageToken02 = null;
					mAdapter02.setData(dataAlbumList);
					mDataListView02.setAdapter(mAdapter02);
				} else if (isLoad02) {
					loadMore02 = true;
				}

				if (isClear03) {
					dataAllArtistList.clear();
					dataArtistList.clear();
					loadMore03 = false;
					mAdapter03.setData(dataArtistList);
					mDataListView03.setAdapter(mAdapter03);
				} else if (isLoad03) {
					loadMore03 = true;
				}

				if (isLoad01) {
					loadFail01 = false;
					loading01 = true;
					// The counter value is captured for the callbacks below; a later search of
					// this tab increments request01 and makes this answer stale.
					final int request = ++request01;
					if (currentType == 1) {
						updateUI();
					}

					// 搜索歌曲
					LogicFactory
							.getInstance()
							.getLogicBySource(
									SourceTool.getInstance().getSource(
											getActivity()))
							.searchMusic(getActivity(), currentKeyWord,
									pageToken01, new CallBackListener() {
										@SuppressWarnings("unchecked")
										@Override
										public void onComplete(
												HashMap<String, Object> values) {
											if (request != request01) {
												return;
											}
											loading01 = false;
											loadMore01 = false;
											// Every answer's rows go into the full list; only the
											// slice copied below becomes visible.
											dataAllMusicList
													.addAll((ArrayList<MusicModel>) values
															.get("data_key"));
											// A missing token clears pageToken01, after which
											// loadMore stops asking the server and only pages
											// locally.
											if (values.containsKey("page_token")) {
												pageToken01 = (String) values
														.get("page_token");
											} else {
												pageToken01 = null;
											}
											// A fresh search copies the first PAGE_COUNT fetched
											// rows into the shown list; if PAGE_COUNT were 20, 35
											// fetched rows give 20 shown. An append instead goes
											// through loadMore, which now finds more fetched than
											// shown rows and moves the next slice in.
											if (isClear01) {
												for (int i = 0; i < Constant.PAGE_COUNT; i++) {
													if (dataAllMusicList.size() > i) {
														dataMusicList.add(dataAllMusicList.get(i));
													}
												}
												if (currentType == 1) {
													updateUI();
												}
											} else {
												loadMore(1);
											}
										}

										@Override
										public void onError(ErrorInfo error) {
											if (request != request01) {
												return;
											}
											// loadMore01 is still true here when the failed
											// request was an append, so the tab keeps its rows
											// instead of showing the failure prompt.
											if (!loadMore01) {
												loadFail01 = true;
											}
											loading01 = false;
											loadMore01 = false;
											if (currentType == 1) {
												updateUI();
											}
										}
									});
				}

				if (isLoad02) {
					loadFail02 = false;
					loading02 = true;
					// Same flow as the song search above, with the album lists, pageToken02 and
					// request02.
					final int request = ++request02;
					if (currentType == 2) {
						updateUI();
					}

					// 搜索专辑
					LogicFactory
							.getInstance()
							.getLogicBySource(
									SourceTool.getInstance().getSource(
											getActivity()))
							.searchAlbum(getActivity(), currentKeyWord,
									pageToken02, new CallBackListener() {
										@SuppressWarnings("unchecked")
										@Override
										public void onComplete(
												HashMap<String, Object> values) {
											if (request != request02) {
												return;
											}
											loading02 = false;
											loadMore02 = false;
											dataAllAlbumList
													.addAll((ArrayList<AlbumModel>) values
															.get("data_key"));
											if (values.containsKey("page_token")) {
												pageToken02 = (String) values
														.get("page_token");
											} else {
												pageToken02 = null;
											}
											if (isClear02) {
												for (int i = 0; i < Constant.PAGE_COUNT; i++) {
													if (dataAllAlbumList.size() > i) {
														dataAlbumList.add(dataAllAlbumList.get(i));
													}
												}
												if (currentType == 2) {
													updateUI();
												}
											} else {
												loadMore(2);
											}
										}

										@Override
										public void onError(ErrorInfo error) {
											if (request != request02) {
												return;
											}
											if (!loadMore02) {
												loadFail02 = true;
											}
											loading02 = false;
											loadMore02 = false;
											if (currentType == 2) {
												updateUI();
											}
										}
									});
				}

				if (isLoad03) {
					loadFail03 = false;
					loading03 = true;
					final int request = ++request03;
					if (currentType == 3) {
						updateUI();
					}

					// 搜索歌手
					LogicFactory
							.getInstance()
							.getLogicBySource(
									SourceTool.getInstance().getSource(
											getActivity()))
							.searchArtist(getActivity(), currentKeyWord, null,
									new CallBackListener() {
										@SuppressWarnings("unchecked")
										@Override
										public void onComplete(
												HashMap<String, Object> values) {
											if (request != request03) {
												return;
											}
											loading03 = false;
											loadMore03 = false;
											dataAllArtistList
													.addAll((ArrayList<ArtistModel>) values
															.get("data_key"));
											if (isClear03) {
												for (int i = 0; i < Constant.PAGE_COUNT; i++) {
													if (dataAllArtistList.size() > i) {
														dataArtistList.add(dataAllArtistList.get(i));
													}
												}
												if (currentType == 3) {
													updateUI();
												}
											} else {
												loadMore(3);
											}
										}

										@Override
										public void onError(ErrorInfo error) {
											if (request != request03) {
												return;
											}
											if (!loadMore03) {
												loadFail03 = true;
											}
											loading03 = false;
											loadMore03 = false;
											if (currentType == 3) {
												updateUI();
											}
										}
									});
				}
			}
		}
	}

	// 加载更多
	private void loadMore(int type) {
		// Reveals the next slice locally when fetched rows exceed shown rows or no page token
		// remains; otherwise it requests the next server page. E.g. 40 fetched and 20 shown adds
		// up to PAGE_COUNT rows starting at index 20; with a null token and everything shown, it
		// adds nothing and just redraws.
		if (type == 1) {
			if (dataAllMusicList.size() > dataMusicList.size()
					|| pageToken01 == null) {
				int loadMore = dataAllMusicList.size() - dataMusicList.size();
				if (loadMore > Constant.PAGE_COUNT) {
					loadMore = Constant.PAGE_COUNT;
				}
				int loadSize = dataMusicList.size();
				for (int i = loadSize; i < loadSize + loadMore; i++) {
					dataMusicList.add(dataAllMusicList.get(i));
				}
				updateUI();
			} else {
				// Loading without clearing sets loadMore01, and the answer comes back here through
				// the callback's loadMore(1).
				search(true, false, false, false, false, false);
			}
		}

		else if (type == 2) {
			if (dataAllAlbumList.size() > dataAlbumList.size()
					|| pageToken02 == null) {
				int loadMore = dataAllAlbumList.size() - dataAlbumList.size();
				if (loadMore > Constant.PAGE_COUNT) {
					loadMore = Constant.PAGE_COUNT;
				}
				int loadSize = dataAlbumList.size();
				for (int i = loadSize; i < loadSize + loadMore; i++) {
					dataAlbumList.add(dataAllAlbumList.get(i));
				}
				updateUI();
			} else {
				// Same as the song branch, using the album lists and pageToken02.
				search(false, false, true, false, false, false);
			}
		}

		else if (type == 3) {

			// Artists page only from rows already fetched, up to PAGE_COUNT at a time.
			int loadMore = dataAllArtistList.size() - dataArtistList.size();
			if (loadMore > Constant.PAGE_COUNT) {
				loadMore = Constant.PAGE_COUNT;
			}
			int loadSize = dataArtistList.size();
			for (int i = loadSize; i < loadSize + loadMore; i++) {
				dataArtistList.add(dataAllArtistList.get(i));
			}
			updateUI();
		}
	}

	// 播放歌曲
	private void playDialog(int position) {
		// A row whose source is 4 opens an artist page named after the song instead of playing;
		// other rows pass the whole shown list and the position to Bridge so playback can start at
		// that row.
		MusicModel musicModel = dataMusicList.get(position);
		if (musicModel.getSource() == 4) {
			ArtistModel artistModel = new ArtistModel();
			artistModel.setArtistName(musicModel.getMusicName());
			artistModel.setSource(musicModel.getSource());
			intoArtist(artistModel);
		} else {
			Bridge.getInstance().playDialog(getActivity(), dataMusicList,
					position, MainActivity.TAB_SEARCH);
		}
	}

	// 进入专辑界面
	private void intoAlbum(AlbumModel albumModel) {
		// As in playDialog, an album whose source is 4 opens an artist page named after the album.
		if (albumModel.getSource() == 4) {
			ArtistModel artistModel = new ArtistModel();
			artistModel.setArtistName(albumModel.getAlbumName());
			artistModel.setSource(albumModel.getSource());
			intoArtist(artistModel);
		} else {
			Bridge.getInstance().intoAlbum(getActivity(), albumModel, MainActivity.TAB_SEARCH);
		}
	}

	// 进入歌手界面
	private void intoArtist(ArtistModel artistModel) {
		// The artist's source becomes 5 when the app source is 5, and 4 is rewritten to 5 in any
		// case, so Bridge never receives an artist with source 4.
		if (SourceTool.getInstance().getSource(getActivity()) == 5) {
			artistModel.setSource(5);
		}
		if (artistModel.getSource() == 4) {
			artistModel.setSource(5);
		}
		Bridge.getInstance().intoArtist(getActivity(), artistModel, MainActivity.TAB_SEARCH);
	}

}
