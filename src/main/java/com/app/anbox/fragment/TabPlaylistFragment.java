/*
 * Shows two tabs: tab 1 lists the saved playlists, read synchronously from the local logic layer,
 * and tab 2 lists all local music, which arrives through an asynchronous callback. switchType is
 * where the code decides which list, loading bar or empty prompt is visible, and data loads finish
 * by calling it with currentType to redraw the tab in view. The header's left and right buttons
 * act only on tab 1, where they toggle the playlist adapter's edit mode and run add, delete or
 * cancel. When Bridge reports choose mode as the fragment is shown, the tab bar is hidden and
 * tapping a playlist adds Bridge's pending music to it instead of opening it.
 */
package com.app.anbox.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritia.move.R;
import com.app.anbox.InvitedFriendsActivity;
import com.app.anbox.MainActivity;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.adapter.PlaylistAdapter;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.db.MusicDBOwnTool;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TabPlaylistFragment extends BaseFragment {

	/**
	 * Tab 1 is playlists and tab 2 is local music; any other value falls to the default branch of
	 * switchType, which leaves both lists hidden.
	 */
	private int currentType = 1;
	private boolean loading = false;
	/**
	 * Set each time the fragment is shown; while true, a playlist tap goes to choosePlayList
	 * rather than intoPlaylist.
	 */
	private boolean isChoose = false;
	private View mTypeView;
	private TextView mType01Text;
	private TextView mType02Text;
	private View mType01Line;
	private View mType02Line;
	private View mPropmtView;
	private ProgressBar mLoadingBar;
	private ListView mDataListView01;
	private ListView mDataListView02;
	private PlaylistAdapter mPlaylistAdapter;
	private MusicAdapter mMusicAdapter;
	private ArrayList<PlayListModel> dataPlaylistList;
	/**
	 * Stays null until the first getAllLocalMusic callback; switchType treats null the same as an
	 * empty list and shows the prompt.
	 */
	private ArrayList<MusicModel> dataMusicList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initUI must run first because addActions and initData use the views it finds, and
		// initData creates the adapters that getData and the click handlers rely on.
		View view = inflater.inflate(R.layout.tab_playlist, container, false);
		initUI(view);
		addActions();
		initData();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mType01Text) {
			switchType(1);
		} else if (v == mType02Text) {
			switchType(2);
		} else if (v == mPropmtView) {
			// Tapping the empty prompt reloads the list of the tab in view and redraws it.
			if (currentType == 2) {
				getLocalData();
			} else {
				getData();
				// getData reloads playlists synchronously, so the redraw can follow at once; the
				// tab 2 branch above has no such call because getLocalData's callback redraws when
				// the music arrives.
				switchType(currentType);
			}
		} else if (v == leftBtn || v == leftImage) {
			leftCilck();
		} else if (v == rightBtn || v == rightImage) {
			rightCilck();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the switch to visible does work: playlists are reloaded each time so changes made
		// on other screens appear.
		if (!hidden) {
			getData();
			// In choose mode the tab bar is hidden and tab 1 forced, so the user can only pick a
			// playlist; otherwise the last tab in view is kept.
			if (Bridge.getInstance().isChoose(true)) {
				mTypeView.setVisibility(View.GONE);
				switchType(1);
				isChoose = true;
			} else {
				mTypeView.setVisibility(View.VISIBLE);
				switchType(currentType);
				isChoose = false;
			}
		}
	}

	/**
	 * 
	 * @initUI 初始化界面
	 */
	public void initUI(View view) {
		initHeadView(view, this);
		mTypeView = view.findViewById(R.id.type_layout);
		mType01Text = (TextView) view.findViewById(R.id.type_text_01);
		mType02Text = (TextView) view.findViewById(R.id.type_text_02);
		mType01Line = view.findViewById(R.id.type_line_01);
		mType02Line = view.findViewById(R.id.type_line_02);
		mPropmtView = view.findViewById(R.id.propmt_layout);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		mDataListView01 = (ListView) view.findViewById(R.id.data_list_01);
		mDataListView02 = (ListView) view.findViewById(R.id.data_list_02);
	}

	/**
	 * 
	 * @addActions 添加监听
	 */
	private void addActions() {
		mType01Text.setOnClickListener(this);
		mType02Text.setOnClickListener(this);
		mPropmtView.setOnClickListener(this);
		mDataListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap on the all-music row is ignored, so that row is never
				// selected for deletion here.
				if (mPlaylistAdapter.isEditing()) {
					if (!mPlaylistAdapter.getItem(position).getPlayListName()
							.equals(MusicDBOwnTool.ALL_MUSIC_NAME)) {
						mPlaylistAdapter.selectItem(position);
					}
				} else {
					if (isChoose) {
						choosePlayList(mPlaylistAdapter.getItem(position));
					} else {
						intoPlaylist(mPlaylistAdapter.getItem(position));
					}
				}
			}
		});
		mDataListView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds dataMusicList, so the tapped position indexes the same list
				// that playMusic copies.
				playMusic(position);
			}
		});
	}

	/**
	 * 
	 * @initData 初始化数据
	 */
	public void initData() {
		titleText.setText(R.string.tab_playlist);
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.add);
		rightBtn.setText(R.string.edit);
		// Both adapters start without data; the playlist data is set below and the music data in
		// getLocalData's callback.
		mPlaylistAdapter = new PlaylistAdapter(getActivity(), null);
		mMusicAdapter = new MusicAdapter(getActivity(), null);
		mDataListView01.setAdapter(mPlaylistAdapter);
		mDataListView02.setAdapter(mMusicAdapter);
		dataPlaylistList = LogicFactory.getInstance().getLocalLogic(getActivity()).getAllPlayList(getActivity(), null);
		mPlaylistAdapter.setData(dataPlaylistList);
		// Tab 1 is shown before getLocalData starts, and its callback redraws the tab in view.
		switchType(1);
		getLocalData();
	}

	/**
	 * @param type
	 * @switchType 切换分类
	 */
	private void switchType(int type) {
		// Both tabs are first reset to the plain colour and both lists hidden, so only the case
		// below decides what is highlighted and shown.
		currentType = type;
		mType01Text.setTextColor(getResources().getColor(R.color.white));
		mType02Text.setTextColor(getResources().getColor(R.color.white));
		mType01Line.setBackgroundColor(getResources().getColor(
				R.color.line_color));
		mType02Line.setBackgroundColor(getResources().getColor(
				R.color.line_color));
		mDataListView01.setVisibility(View.GONE);
		mDataListView02.setVisibility(View.GONE);
		switch (currentType) {
		case 1:
			// The Add and Edit buttons show only on tab 1, matching leftCilck and rightCilck,
			// which do nothing on tab 2.
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			mType01Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mType01Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			// While loading, the bar shows and the prompt hides whatever the data is; otherwise an
			// empty or null list shows the prompt, e.g. zero playlists gives list GONE and prompt
			// VISIBLE.
			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				if (dataPlaylistList == null || dataPlaylistList.size() == 0) {
					mDataListView01.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView01.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			mType02Text.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mType02Line.setBackgroundColor(AppTool.getInstance().getMainColor(
					getActivity()));
			if (loading) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mPropmtView.setVisibility(View.GONE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				if (dataMusicList == null || dataMusicList.size() == 0) {
					mDataListView02.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
				} else {
					mDataListView02.setVisibility(View.VISIBLE);
					mPropmtView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	private void getData() {
		// Only refreshes the adapter; callers that may change the empty state call switchType
		// afterwards to update visibility.
		dataPlaylistList = LogicFactory.getInstance().getLocalLogic(getActivity()).getAllPlayList(getActivity(), null);
		mPlaylistAdapter.setData(dataPlaylistList);
	}

	private void getLocalData() {
		LogicFactory.getInstance().getLocalLogic(getActivity())
				.getAllLocalMusic(getActivity(), new CallBackListener() {
					@Override
					public void onError(ErrorInfo error) {
						Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(HashMap<String, Object> values) {
						// The music list is read from the result map under "data_key"; if that
						// entry is absent the list becomes null and tab 2 shows the prompt.
						dataMusicList = ((ArrayList<MusicModel>) values
								.get("data_key"));
						mMusicAdapter.setData(dataMusicList);
						// The callback can arrive after the fragment is detached, when getActivity
						// is null; switchType reads getResources, which needs an attached
						// fragment, so the redraw is skipped then.
						if (getActivity() != null) {
							switchType(currentType);
						}
					}
				});
	}

	/**
	 * In edit mode the left button reads Cancel and just leaves edit mode; otherwise it reads Add
	 * and opens the name dialog.
	 */
	private void leftCilck() {
		if (currentType == 1) {
			if (mPlaylistAdapter.isEditing()) {
				editPlayListChange();
			} else {
				addPlaylistDialog();
			}
		}
	}

	/**
	 * In edit mode the right button reads Done and goes on to delete; otherwise it reads Edit and
	 * enters edit mode.
	 */
	private void rightCilck() {
		if (currentType == 1) {
			if (mPlaylistAdapter.isEditing()) {
				deletePlaylistDialog();
			} else {
				editPlayListChange();
			}
		}
	}

	private void addPlaylistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.add_playlist));
		final EditText nameEdit = new EditText(getActivity());
		nameEdit.setHint(R.string.input_name_prompt);
		builder.setView(nameEdit);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name is refused with a toast; the positive button closes the
						// dialog in both cases, so the user must reopen it to retry.
						if (nameEdit.getText() != null
								&& !nameEdit.getText().toString().equals("")) {
							addPlayList(nameEdit.getText().toString());
						} else {
							Toast.makeText(getActivity(),
									R.string.name_not_null, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
		// The keyboard is requested after show so the EditText is already in a visible window.
		DeviceTool.getInstance().showKeybord(nameEdit);
	}

	private void addPlayList(String playListName) {
		PlayListModel model = new PlayListModel();
		// A new playlist starts with a song count of zero.
		model.setPlayListCount(0);
		model.setPlayListName(playListName);
		LogicFactory.getInstance().getLocalLogic(getActivity())
				.addPlayList(getActivity(), model, new CallBackListener() {
					@Override
					public void onError(ErrorInfo error) {
						// A duplicate name comes back as PLAYLIST_EXIST_ERROR and gets its own
						// message; every other error shows the generic failure.
						if (error.getErrorCode() == ErrorCode.PLAYLIST_EXIST_ERROR) {
							Toast.makeText(getActivity(),
									getString(R.string.palylist_exist),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete(HashMap<String, Object> values) {
						Toast.makeText(getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
						// Reload and redraw, so when this is the first playlist the empty prompt
						// gives way to the list.
						getData();
						switchType(currentType);
					}
				});
	}

	private void editPlayListChange() {
		// Toggles edit mode and swaps the labels: editing shows Cancel and Done, otherwise Add and
		// Edit.
		mPlaylistAdapter.setEditing(!mPlaylistAdapter.isEditing());
		if (mPlaylistAdapter.isEditing()) {
			leftBtn.setText(R.string.cancel);
			rightBtn.setText(R.string.done);
		} else {
			leftBtn.setText(R.string.add);
			rightBtn.setText(R.string.edit);
		}
	}

	private void deletePlaylistDialog() {
		// Done with nothing selected simply leaves edit mode without asking.
		if (!mPlaylistAdapter.hasSelected()) {
			editPlayListChange();
		} else {
			AdDialog.getInstance().showBigAdDialog(getActivity(),
					getString(R.string.delete_propmt), null,
					getString(R.string.cancel), getString(R.string.delete),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deletePlaylist();
						}
					});
		}
	}

	private void deletePlaylist() {
		// Only the selected models are used; the map's keys serve only to look them up.
		HashMap<String, PlayListModel> dataMap = mPlaylistAdapter
				.getSelectedList();
		ArrayList<PlayListModel> dataList = new ArrayList<PlayListModel>();
		Iterator<String> iterator = dataMap.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			dataList.add(dataMap.get(key));
		}
		LogicFactory.getInstance().getLocalLogic(getActivity())
				.deletePlayLists(getActivity(), dataList, new CallBackListener() {
					@Override
					public void onError(ErrorInfo error) {
						Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(HashMap<String, Object> values) {
						getData();
					}
				});
		// Edit mode is left as soon as the delete starts, not in the callback, so it ends whether
		// the delete later succeeds or fails.
		editPlayListChange();
	}

	private void choosePlayList(PlayListModel playListModel) {
		ArrayList<MusicModel> dataList = Bridge.getInstance().getAddMusicList(
				true);
		// The all-music row stores the songs through addMusics, while any other playlist uses
		// addMusicsToPlayList with that playlist.
		if (playListModel.getPlayListName().equals(MusicDBOwnTool.ALL_MUSIC_NAME)) {
			LogicFactory.getInstance().getLocalLogic(getActivity())
					.addMusics(getActivity(), dataList, new CallBackListener() {
						@Override
						public void onError(ErrorInfo error) {
							if (error.getErrorCode() == ErrorCode.MUSIC_EXIST_ERROR) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.added), Toast.LENGTH_SHORT).show();
							} else if (error.getErrorCode() == ErrorCode.OVERTOP_ERROR) {
								// Over the limit while adding to all music, a dialog offers to
								// open InvitedFriendsActivity; the playlist branch below only
								// shows a toast for the same error.
								CustomDialog.getInstance().chooseDialog(getActivity(), getString(R.string.app_name), getString(R.string.over_top), new DialogInterface.OnClickListener(){  
						            @Override  
						            public void onClick(DialogInterface dialog, int which) {  
						            	Intent intent = new Intent(getActivity(), InvitedFriendsActivity.class);
						            	startActivity(intent);
						            }  
						        }).show();
							} else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.fail), Toast.LENGTH_SHORT).show();
							}
							// Bridge.goBack runs after success and after each error, so choose
							// mode always returns to the previous screen.
							Bridge.getInstance().goBack();
						}

						@Override
						public void onComplete(HashMap<String, Object> values) {
							Toast.makeText(getActivity(), getActivity().getString(R.string.done), Toast.LENGTH_SHORT).show();
							Bridge.getInstance().goBack();
						}
					});
		} else {
			LogicFactory.getInstance().getLocalLogic(getActivity())
					.addMusicsToPlayList(getActivity(), dataList, playListModel,
							new CallBackListener() {
								@Override
								public void onError(ErrorInfo error) {
									if (error.getErrorCode() == ErrorCode.MUSIC_EXIST_ERROR) {
										Toast.makeText(getActivity(), getActivity().getString(R.string.added), Toast.LENGTH_SHORT).show();
									} else if (error.getErrorCode() == ErrorCode.OVERTOP_ERROR) {
										Toast.makeText(getActivity(), getActivity().getString(R.string.over_top), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), getActivity().getString(R.string.fail), Toast.LENGTH_SHORT).show();
									}
									Bridge.getInstance().goBack();
								}

								@Override
								public void onComplete(
										HashMap<String, Object> values) {
									Toast.makeText(getActivity(), getActivity().getString(R.string.done), Toast.LENGTH_SHORT).show();
									Bridge.getInstance().goBack();
								}
							});
		}
	}

	private void intoPlaylist(PlayListModel playListModel) {
		Bridge.getInstance().intoPlaylist(getActivity(), playListModel, MainActivity.TAB_PLAYLIST);
	}

	private void playMusic(int position) {
		// The music is copied into a new list, so the list handed to Bridge is not the same object
		// the adapter holds.
		ArrayList<MusicModel> musicList = new ArrayList<MusicModel>();
		for (int i = 0; i < dataMusicList.size(); i++) {
			musicList.add(dataMusicList.get(i));
		}
		// The tapped position is passed along with the whole list, and TAB_PLAYLIST identifies the
		// tab the request came from.
		Bridge.getInstance().playOnlyDialog(getActivity(), musicList ,position, MainActivity.TAB_PLAYLIST);
	}
}
