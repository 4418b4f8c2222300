/*
 * Runs the now-playing screen around one MediaPlayer that serves both a video layout, used for
 * source 5 tracks, and a music layout with a cover page and a lyric page. A track arrives through
 * onHiddenChanged, prev/next, a pick from the related list or a refresh. getData then resets the
 * player and the UI, and resolves the stream through the source logic when the model has neither
 * path nor los. play() posts a delayed MSG_PLAY, and playBegin turns that into prepareAsync. The
 * main-thread handler runs the one-second progress tick, the delayed start and the hiding of the
 * control overlay; a background timer thread schedules that hiding through the shared isOpe flag.
 * Loop mode, quality and volume come from and go back to app-wide settings, and call and headset
 * broadcasts pause or resume playback.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritia.move.R;
import com.app.anbox.InvitedFriendsActivity;
import com.app.anbox.MainActivity;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.adapter.LrcAdapter;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.customView.CImageView;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.customView.MarqueeTextView;
import com.app.anbox.customView.roundImageView.RoundedImageView;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.info.LrcInfo;
import com.app.anbox.info.LrcParse;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceInfoTool;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SourceTool;
import com.app.anbox.tool.YTTool;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Listens to four seek bars at once: the video and music progress bars and the video and music
 * volume bars. Each callback tells them apart by object identity.
 */
public class TabPlayingFragment extends BaseFragment implements
		SeekBar.OnSeekBarChangeListener {
	private final int TAB_DESC = 0; // 介绍
	private final int TAB_RELATE = 1; // 相关
	/**
	 * Loop modes are saved through AppTool and cycled by switchLoopModel. LOOP_ONE has no case in
	 * prevOne or nextOne, so the index found for the current track is kept and that same track
	 * plays again.
	 */
	private final int LOOP_SEQ = 1;// 顺序播放
	private final int LOOP_ALL = 2;// 列表循环
	private final int LOOP_ONE = 3;// 单曲循环
	private final int LOOP_RANDOM = 4;// 随机播放
	/**
	 * Message codes for mHandler: MSG_OPE hides the control overlay, MSG_UPDATE_PRO is the
	 * one-second progress tick, and MSG_PLAY runs the deferred playBegin.
	 */
	private final int MSG_OPE = 0;// 操作
	private final int MSG_UPDATE_PRO = 1;// 更新进度
	private final int MSG_PLAY = 2;// 播放

	private LinearLayout mRootLayout;
	private RelativeLayout mPlayLayout;
	private SurfaceView mSurfaceView;
	private View mVideoTopView;
	private LinearLayout mOnVideoViewLayout;
	private ProgressBar mVideoLoadingBar;
	public RelativeLayout mOpeLayout;
	public RelativeLayout mVolumeOpeLayout;
	public SeekBar mVolumeBar;
	private CImageView mPrevBtn;
	private CImageView mNextBtn;
	private TextView mQualityBtn;
	private CImageView mDownloadBtn;
	private CImageView mVolumeBtn;
	private CImageView mLoopBtn;
	private CImageView mPlayOrPauseBtn;
	private CImageView mFullScreenBtn;
	private TextView mTimePlayText;
	private TextView mTimeTotalText;
	private SeekBar mProgressSeekBar;
	private TextView mTabVideoDescText;
	private TextView mTabVideoRelateText;

	private ListView mRelateListView;
	private MusicAdapter mAdapter;
	private LrcAdapter mLrcAdapter;
	private LinearLayout mDescLayout;
	private LinearLayout mRelateLayout;

	/**
	 * The single player for both layouts. initPlayer creates it, getData and playBegin reset it
	 * for each new track, and onDestroy releases it and sets it to null.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * playingList is the queue that prev/next walk by music id. playingModel is the current entry;
	 * when its stream has to be resolved, the detail result replaces it.
	 */
	private ArrayList<MusicModel> playingList;
	private MusicModel playingModel;

	private Handler mHandler;

	/**
	 * isOpe is set on the UI thread at each interaction and cleared by the hideOpe timer thread,
	 * hence volatile. haveThread stops hideOpe from starting a second timer while one is running.
	 */
	private volatile boolean isOpe = false;
	private volatile boolean haveThread = false;
	/**
	 * isTracking pauses progress updates while a progress bar is dragged. isGotRelate marks that
	 * related tracks were already requested for the current track. isSupport turns true once the
	 * player reports buffering start or end; from then on onInfo, not updateProgress, handles the
	 * loading indicators.
	 */
	private boolean isTracking = false;
	private boolean isGotRelate = false;
	private boolean isSupport = false;

	private PopupWindow mPopupWindow;

	private int currentLoopModel = LOOP_ALL;
	/**
	 * Position in milliseconds to seek to when the next prepare completes, or -1 for none.
	 * updateQuality sets it so playback resumes at the same point after a quality change.
	 */
	private int currentLos = -1;
	/**
	 * Holds TAB_DESC or TAB_RELATE so that updateUIData can restore the selected tab.
	 */
	private int currentTab = 0;

	public AudioManager mAudioManager = null;
	public int maxVolume;
	public int currentVolume;
	private SurfaceHolder surfaceHolder;
	/**
	 * Created once and reused. surfaceDestroyed removes it and clears surfaceHolder, so
	 * initHoldSurfaceHolder registers it again on the next surface.
	 */
	private SurfaceHolder.Callback sufaceCallback;

	/**
	 * Quality key, one of the YTTool QUALITY constants; initData replaces this default with the
	 * saved choice.
	 */
	private String quality = YTTool.QUALITY_HD;
	private ImageView mVideoUpImage;
	private TextView mVideoUpText;
	private TextView mVideoDownText;
	private TextView mViewCountText;
	private TextView mVideoDescText;
	private TextView mVideoDateText;
	private ProgressBar mRelateLoadingBar;
	private View mPropmtView;
	/**
	 * Token for the next related page. It is null after a fresh first load starts or when the last
	 * page said no further page exists.
	 */
	private String nextTokenString;
	/**
	 * Related results gathered across pages. getRelate creates it lazily, mAdapter displays it,
	 * and playDialog indexes into it by row position.
	 */
	private ArrayList<MusicModel> relateList;

	private View mVideoLayout;

	/**
	 * Music
	 */
	private View mMusicLayout;
	private ViewPager mViewPager;
	private MarqueeTextView mMTitle;
	private MarqueeTextView mMDesc;
	private SeekBar mMProgressSeekBar;
	private TextView mMTimePlayText;
	private TextView mMTimeTotalText;
	private CImageView mMLoopBtn;
	private CImageView mMPrevBtn;
	private CImageView mMPlayOrPauseBtn;
	private CImageView mMNextBtn;
	private CImageView mMDownloadBtn;
	public SeekBar mMVolumeBar;

	private RoundedImageView mMImgBg;
	private RoundedImageView mMImg;

	/**
	 * Pages of mViewPager: view01 holds the cover image mMImg, and view02 holds the lyric list and
	 * its prompt text.
	 */
	private View view01;
	private View view02;

	private ListView mLrcList;
	private TextView mLrcPropmtText;

	private LrcInfo lrcInfo;

	/**
	 * Footer of the related list. It is visible only while another page token exists or a further
	 * page is loading.
	 */
	private View mLoadMore;

	private TextView mLoadMoreText;

	private ProgressBar mLoadMoreBar;

	private PlayPagerAdapter mPagerAdapter;

	/**
	 * Fixed two-page adapter over view01 and view02. It must be built after initUI has inflated
	 * both views, or it would hold nulls; initData meets this by running after initUI.
	 */
	class PlayPagerAdapter extends PagerAdapter {

		private List<View> mViews = new ArrayList<>();

		public PlayPagerAdapter() {
			mViews.add(view01);
			mViews.add(view02);
		}

		/**
		 * Pages are only detached from the container, so instantiateItem can attach the same view
		 * objects again.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as the key, which isViewFromObject then matches by
			// identity.
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		public int getCount() {
			return mViews.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public TabPlayingFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Phone-state and headset-plug broadcasts both go to breakCallReceiver; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		getActivity().registerReceiver(breakCallReceiver, filter);
		View view = inflater.inflate(R.layout.tab_playing, container, false);
		// Order matters: initUI finds the views that addActions and initData use, and initData
		// creates the player and mHandler before any playback can start.
		initUI(view);
		addActions();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes labels, icons and volume bars from current settings, and picks up a new
		// surface if the old one was destroyed while the fragment was away.
		updateUIData();
		initHoldSurfaceHolder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is stopped if it is playing, then reset and released, and the field is set to
		// null. Later null checks in seekTo, updateQuality and the surface callback then skip it.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		getActivity().unregisterReceiver(breakCallReceiver);
		// Progress ticks and a pending play are removed, and mHandler is nulled so the overlay
		// timer thread no longer posts into this fragment.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The prompt layout appears after a failed related fetch. Tapping it retries with the last
		// saved page token, which is null when the first page failed, so that case starts over.
		case R.id.propmt_layout:
			getRelate(nextTokenString);
			break;
		case R.id.load_more_layout:
			loadMore();
			break;
		// Tapping the video area shows or hides the control overlay.
		case R.id.video_player_onlayout:
			showOpe();
			break;
		// Each control sets isOpe before calling hideOpe. A running timer then waits another 3.5
		// seconds instead of hiding the overlay during use, and if no timer is running a new one
		// starts.
		case R.id.ope_prev:
		case R.id.m_ope_prev:
			isOpe = true;
			hideOpe();
			prevOne();
			break;
		case R.id.ope_next:
		case R.id.m_ope_next:
			isOpe = true;
			nextOne();
			hideOpe();
			break;
		case R.id.btn_quality:
			isOpe = true;
			hideOpe();
			showPopupMenu();
			break;
		case R.id.btn_volume:
			isOpe = true;
			hideOpe();
			showOpeVolume();
			break;
		case R.id.btn_download:
		case R.id.m_btn_add:
			isOpe = true;
			hideOpe();
			collectionOrNot(playingModel);
			break;
		case R.id.btn_loop:
		case R.id.m_btn_loop:
			isOpe = true;
			hideOpe();
			switchLoopModel();
			break;
		case R.id.play_or_pause:
		case R.id.m_play_or_pause:
			isOpe = true;
			hideOpe();
			playOrPause();
			break;
		case R.id.full_screen:
			isOpe = true;
			hideOpe();
			fullScreen();
			break;
		case R.id.video_desc:
			switchTab(TAB_DESC);
			break;
		case R.id.video_relate:
			switchTab(TAB_RELATE);
			break;
		case R.id.left_btn:
		case R.id.left_btn_img:
			intoPlaying();
			break;
		case R.id.right_btn:
		case R.id.right_btn_img:
			// For source 5 tracks this button refreshes, which clears los and resolves the stream
			// again. For other sources it opens the album of the current track.
			if (playingModel != null) {
				if (playingModel.getSource() == 5) {
					// refresh
					refesh();
				} else {
					intoAlbum();
				}
			}
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the tab becomes visible and Bridge holds a playing list, the list and position are
		// taken from it and los is cleared. Unless the model has a path, getData then fetches
		// stream details before playing. The UI refresh runs either way.
		if (!hidden) {
			// 显示
			if (Bridge.getInstance().getPlayingList(false) != null) {
				playingList = Bridge.getInstance().getPlayingList(true);
				playingModel = playingList.get(Bridge.getInstance()
						.getPlayingPosition(true));
				playingModel.setLos(null);
				getData();
			}
			updateUIData();
			initHoldSurfaceHolder();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 开始拖动
		if (seekBar == mProgressSeekBar || seekBar == mMProgressSeekBar) {
			// Dragging either progress bar stops the tick from moving the thumb and keeps the
			// overlay on screen.
			isTracking = true;
			isOpe = true;
			hideOpe();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek happens only on release, at the bar's progress in milliseconds. For volume bars
		// the level was already applied in onProgressChanged, so release only keeps the overlay
		// alive.
		if (seekBar == mProgressSeekBar || seekBar == mMProgressSeekBar) {
			isTracking = false;
			seekTo(seekBar.getProgress());
		} else if (seekBar == mVolumeBar || seekBar == mMVolumeBar) {
			isOpe = true;
			hideOpe();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == mProgressSeekBar || seekBar == mMProgressSeekBar) {
			// During a drag only the time labels follow the thumb, in both layouts at once. For
			// example, progress 90500 shows 01:30.
			if (fromUser) {
				isOpe = true;
				hideOpe();
				mTimePlayText.setText(formatTime(progress));
				mMTimePlayText.setText(formatTime(progress));
			}
		} else if (seekBar == mVolumeBar || seekBar == mMVolumeBar) {
			// Volume bars hold the raw stream index, from 0 up to the getStreamMaxVolume value set
			// in updateUIData, so the progress value goes straight to setStreamVolume.
			if (fromUser) {
				isOpe = true;
				hideOpe();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, AudioManager.FLAG_ALLOW_RINGER_MODES);
				currentVolume = progress;
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initUI(View view) {
		// titleText, leftImage, rightImage, titleLoadingBar and rootLayout are used throughout
		// this class but are not declared in it; they are inherited fields.
		initHeadView(view, this);
		mVideoLayout = view.findViewById(R.id.layout_video);
		mMusicLayout = view.findViewById(R.id.layout_music);
		mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
		mPlayLayout = (RelativeLayout) view
				.findViewById(R.id.video_play_layout);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.video_player);
		mVideoTopView = view.findViewById(R.id.video_player_top);
		mOnVideoViewLayout = (LinearLayout) view
				.findViewById(R.id.video_player_onlayout);
		mVideoLoadingBar = (ProgressBar) view
				.findViewById(R.id.video_loading_bar);
		mOpeLayout = (RelativeLayout) view.findViewById(R.id.ope_layout);
		mVolumeOpeLayout = (RelativeLayout) view
				.findViewById(R.id.ope_layout_volume);
		mVolumeBar = (SeekBar) view.findViewById(R.id.volume_seek);
		mPrevBtn = (CImageView) view.findViewById(R.id.ope_prev);
		mNextBtn = (CImageView) view.findViewById(R.id.ope_next);
		mQualityBtn = (TextView) view.findViewById(R.id.btn_quality);
		mDownloadBtn = (CImageView) view.findViewById(R.id.btn_download);
		mVolumeBtn = (CImageView) view.findViewById(R.id.btn_volume);
		mLoopBtn = (CImageView) view.findViewById(R.id.btn_loop);
		mPlayOrPauseBtn = (CImageView) view.findViewById(R.id.play_or_pause);
		mFullScreenBtn = (CImageView) view.findViewById(R.id.full_screen);
		mTimePlayText = (TextView) view.findViewById(R.id.play_time);
		mTimeTotalText = (TextView) view.findViewById(R.id.total_time);
		mProgressSeekBar = (SeekBar) view.findViewById(R.id.play_seek);
		mTabVideoDescText = (TextView) view.findViewById(R.id.video_desc);
		mTabVideoRelateText = (TextView) view.findViewById(R.id.video_relate);
		mDescLayout = (LinearLayout) view.findViewById(R.id.video_desc_layout);
		mRelateLayout = (LinearLayout) view
				.findViewById(R.id.video_relate_layout);
		mVideoUpImage = (ImageView) view.findViewById(R.id.video_up_image);
		mVideoUpText = (TextView) view.findViewById(R.id.video_up_text);
		mVideoDownText = (TextView) view.findViewById(R.id.video_down_text);
		mViewCountText = (TextView) view.findViewById(R.id.video_view_count);
		mVideoDateText = (TextView) view.findViewById(R.id.video_date_text);
		mVideoDescText = (TextView) view.findViewById(R.id.video_desc_text);
		mRelateLoadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		mPropmtView = view.findViewById(R.id.propmt_layout);
		mRelateListView = (ListView) view
				.findViewById(R.id.video_relate_view);
		// Music view
		mMImgBg = (RoundedImageView) view.findViewById(R.id.m_img);

		// Pager pages are inflated without a parent because PlayPagerAdapter attaches them itself.
		view01 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_play_pager01, null);
		view02 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_play_pager02, null);
		// The id m_img is looked up twice: once in the fragment layout for mMImgBg, and here in
		// view01 for the pager cover. updateUIData loads the track logo into both.
		mMImg = (RoundedImageView) view01.findViewById(R.id.m_img);
		mLrcList = (ListView) view02.findViewById(R.id.lrc_list);
		mLrcPropmtText = (TextView) view02.findViewById(R.id.propmt_textview);

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

		mMTitle = (MarqueeTextView) view.findViewById(R.id.music_title);

		mMDesc = (MarqueeTextView) view.findViewById(R.id.music_desc);

		mMProgressSeekBar = (SeekBar) view.findViewById(R.id.m_play_seek);
		mMTimePlayText = (TextView) view.findViewById(R.id.m_play_time);
		mMTimeTotalText = (TextView) view.findViewById(R.id.m_total_time);
		mMLoopBtn = (CImageView) view.findViewById(R.id.m_btn_loop);
		mMPrevBtn = (CImageView) view.findViewById(R.id.m_ope_prev);
		mMPlayOrPauseBtn = (CImageView) view
				.findViewById(R.id.m_play_or_pause);
		mMNextBtn = (CImageView) view.findViewById(R.id.m_ope_next);
		mMDownloadBtn = (CImageView) view.findViewById(R.id.m_btn_add);
		mMVolumeBar = (SeekBar) view.findViewById(R.id.m_volume_seek);

		// The load-more footer is inflated separately. Its inner layout gets its own click
		// listener in addActions, which calls loadMore.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.load_more,
				null);
		mLoadMore = v.findViewById(R.id.load_more_layout);
		mLoadMoreText = (TextView) v.findViewById(R.id.more_text);
		mLoadMoreBar = (ProgressBar) v.findViewById(R.id.more_loading);

		// The footer is added here, before initData sets the adapter; older ListView versions
		// require that order.
		mRelateListView.addFooterView(v);

	}

	private void addActions() {

		mOnVideoViewLayout.setOnClickListener(this);
		mPrevBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mQualityBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
		mVolumeBtn.setOnClickListener(this);
		mLoopBtn.setOnClickListener(this);
		mPlayOrPauseBtn.setOnClickListener(this);
		mFullScreenBtn.setOnClickListener(this);

		mTabVideoDescText.setOnClickListener(this);
		mTabVideoRelateText.setOnClickListener(this);

		mPropmtView.setOnClickListener(this);
		mLoadMore.setOnClickListener(this);
		// Music
		mMLoopBtn.setOnClickListener(this);
		mMPrevBtn.setOnClickListener(this);
		mMPlayOrPauseBtn.setOnClickListener(this);
		mMNextBtn.setOnClickListener(this);
		mMDownloadBtn.setOnClickListener(this);

		mProgressSeekBar.setOnSeekBarChangeListener(this);
		mVolumeBar.setOnSeekBarChangeListener(this);
		mMProgressSeekBar.setOnSeekBarChangeListener(this);
		mMVolumeBar.setOnSeekBarChangeListener(this);

		// A row opens a dialog that offers to add the related track or play it. The row position
		// indexes relateList directly.
		mRelateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playDialog(position);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		titleText.setText(R.string.tab_playing);

		mAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// The adapter starts with no data; getRelate supplies relateList later.
		mAdapter = new MusicAdapter(getActivity(), null);
		mRelateListView.setAdapter(mAdapter);

		mPagerAdapter = new PlayPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

		mLrcAdapter = new LrcAdapter(getActivity(), mLrcList);
		mLrcList.setAdapter(mLrcAdapter);

		// Starting on the description tab leaves the related list unfetched until the related tab
		// is opened.
		createPopupMenu();
		switchTab(TAB_DESC);

		// initPlayer runs before mHandler exists. Its prepared listener uses the handler only
		// after a track starts, and starting a track needs MSG_PLAY, so the handler already exists
		// by then.
		initPlayer();

		// The saved loop mode and quality replace the field defaults.
		currentLoopModel = AppTool.getInstance().getPlayLoopModel(
				getActivity());
		quality = YTTool.getInstance().getQuality(getActivity());
		// titleback按钮
		leftImage.setImageResource(R.drawable.inping);
		rightImage.setImageResource(R.drawable.refresh);
		mVideoLoadingBar.setVisibility(View.GONE);
		mRelateLoadingBar.setVisibility(View.GONE);
		mOpeLayout.setVisibility(View.GONE);
		// Created on the main thread in onCreateView. The hideOpe timer thread and onPrepared
		// reach the UI through it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_OPE:
					mOpeLayout.setVisibility(View.GONE);
					break;
				case MSG_UPDATE_PRO:
					// The tick updates the UI only while audio is actually playing and no progress
					// bar is being dragged.
					if (mediaPlayer != null && mediaPlayer.isPlaying()
							&& !isTracking) {
						updateProgress();
					}
					// The progress tick re-posts itself every 1000 ms even while paused or
					// tracking, and only skips the UI update then. Only onDestroy ends the chain.
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PRO, 1000);
					break;
				case MSG_PLAY:
					playBegin();
					break;
				}
			}
		};
	}

	/**
	 * Builds the player and its listeners once; later calls do nothing while the field is set.
	 */
	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Prepare监听事件
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Runs after the prepareAsync in playBegin. Playback starts at once and the
					// bar range becomes the duration in ms. A pending currentLos from a quality
					// change is applied and reset to -1, so later prepares start from zero.
					mVideoLoadingBar.setVisibility(View.GONE);
					mediaPlayer.start();
					mProgressSeekBar.setMax(mediaPlayer.getDuration());
					if (currentLos != -1) {
						seekTo(currentLos);
						currentLos = -1;
					}
					mPlayOrPauseBtn.setImageResource(R.drawable.play);
					showOpe();
					mHandler.sendEmptyMessage(MSG_UPDATE_PRO);
				}
			});

			// 播放完成监听事件
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The top view goes back over the video before nextOne picks the next track
					// according to the loop mode.
					mVideoTopView.setVisibility(View.VISIBLE);
					nextOne();
				}
			});

			// 播放出错
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The toast is skipped when no track is set, but the top view is still shown.
					if (playingModel != null) {
						Toast.makeText(
								getActivity(),
								String.format(getString(R.string.play_error),
										playingModel.getMusicName()),
								Toast.LENGTH_SHORT).show();
					}
					mVideoTopView.setVisibility(View.VISIBLE);
					// Returning false lets MediaPlayer go on to call the OnCompletionListener, so
					// a failed track also moves on through nextOne. In single-track loop nextOne
					// would replay the failed track, so the error is kept there.
					return currentLoopModel == LOOP_ONE;
				}
			});

			// 缓存状态
			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {

						}
					});

			// Buffering start and end toggle the video and header loading indicators and the right
			// header button; all other codes are only logged.
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {

					switch (what) {
					case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						LOG.e("", "MEDIA_INFO_BAD_INTERLEAVING");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						LOG.e("", "MEDIA_INFO_BUFFERING_END");
						isSupport = true;
						mVideoTopView.setVisibility(View.GONE);
						mVideoLoadingBar.setVisibility(View.GONE);
						titleLoadingBar.setVisibility(View.GONE);
						rightImage.setVisibility(View.VISIBLE);
						// The right button shows refresh for source 5 tracks and the related icon
						// for others, matching the branch in onClick.
						if (playingModel.getSource() == 5) {
							rightImage.setImageResource(R.drawable.refresh);
						} else {
							rightImage.setImageResource(R.drawable.xiangguan);
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						LOG.e("", "MEDIA_INFO_BUFFERING_START");
						isSupport = true;
						mVideoLoadingBar.setVisibility(View.VISIBLE);
						titleLoadingBar.setVisibility(View.VISIBLE);
						rightImage.setVisibility(View.GONE);
						break;
					case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						LOG.e("", "MEDIA_INFO_METADATA_UPDATE");
						break;
					case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
						LOG.e("", "MEDIA_INFO_NOT_SEEKABLE");
						break;
					case MediaPlayer.MEDIA_INFO_UNKNOWN:
						LOG.e("", "MEDIA_INFO_UNKNOWN");
						break;
					case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
						LOG.e("", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
						break;
					}
					return false;
				}
			});

		}
	}

	/**
	 * Gets the holder lazily and registers sufaceCallback once. It is called again from onResume,
	 * onHiddenChanged, getData and each progress update, so a surface lost in the background is
	 * picked up after it is recreated.
	 */
	private void initHoldSurfaceHolder() {
		if (surfaceHolder == null) {
			surfaceHolder = mSurfaceView.getHolder();
			// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer platforms, but older
			// ones need it for MediaPlayer video output.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			if (sufaceCallback == null) {
				sufaceCallback = new SurfaceHolder.Callback() {

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						// The holder field is cleared before setDisplay, so the player gets null
						// and no longer draws into the destroyed surface. The next
						// initHoldSurfaceHolder call fetches the holder again.
						surfaceHolder.removeCallback(sufaceCallback);
						surfaceHolder = null;
						if (mediaPlayer != null) {
							mediaPlayer.setDisplay(surfaceHolder);
						}
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// Attaches video output as soon as the surface exists.
						mediaPlayer.setDisplay(surfaceHolder);
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {

					}
				};
			}
			surfaceHolder.addCallback(sufaceCallback);
		}
	}

	/**
	 * Called from the tick and after every seek. It reads position and duration in ms, mirrors
	 * them to both layouts' labels and bars, and passes the time to the lyric adapter.
	 */
	private void updateProgress() {
		initHoldSurfaceHolder();
		if (mediaPlayer.isPlaying()) {
			// Covers devices that never send buffering info. The first playing tick that finds the
			// header loader visible clears the loading state, as MEDIA_INFO_BUFFERING_END would.
			if (!isSupport) {
				if (titleLoadingBar.getVisibility() == View.VISIBLE) {
					mVideoTopView.setVisibility(View.GONE);
					mVideoLoadingBar.setVisibility(View.GONE);
					titleLoadingBar.setVisibility(View.GONE);
					rightImage.setVisibility(View.VISIBLE);
					if (playingModel.getSource() == 5) {
						rightImage.setImageResource(R.drawable.refresh);
					} else {
						rightImage.setImageResource(R.drawable.xiangguan);
					}
				}
			}
			int currentTime = mediaPlayer.getCurrentPosition();
			int totalTime = mediaPlayer.getDuration();
			// With no current model, time and duration both show 00:00.
			if (playingModel == null) {
				currentTime = 0;
				totalTime = 0;
			}
			if (mLrcAdapter != null) {
				mLrcAdapter.setCurrentTime(currentTime);
			}
			mTimePlayText.setText(formatTime(currentTime));
			mTimeTotalText.setText(formatTime(totalTime));
			mProgressSeekBar.setMax(totalTime);
			mProgressSeekBar.setProgress(currentTime);
			mMTimePlayText.setText(formatTime(currentTime));
			mMTimeTotalText.setText(formatTime(totalTime));
			mMProgressSeekBar.setMax(totalTime);
			mMProgressSeekBar.setProgress(currentTime);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateUIData() {
		mVideoUpImage.setColorFilter(AppTool.getInstance().getMainColor(
				getActivity()));

		// Any quality other than HD or medium is labelled small.
		if (quality.equals(YTTool.QUALITY_HD)) {
			mQualityBtn.setText(getString(R.string.quality_hd));
		} else if (quality.equals(YTTool.QUALITY_MEDIUM)) {
			mQualityBtn.setText(getString(R.string.quality_medium));
		} else {
			mQualityBtn.setText(getString(R.string.quality_small));
		}

		// Reapplying the tab can start the related fetch when the related tab is open and nothing
		// was requested yet for this track.
		switchTab(currentTab);

		switch (currentLoopModel) {
		case LOOP_SEQ:
			mLoopBtn.setImageResource(R.drawable.order_of_play);
			mMLoopBtn.setImageResource(R.drawable.order_of_play);
			break;
		case LOOP_ALL:
			mLoopBtn.setImageResource(R.drawable.pay_repeat_single);
			mMLoopBtn.setImageResource(R.drawable.pay_repeat_single);
			break;
		case LOOP_ONE:
			mLoopBtn.setImageResource(R.drawable.singlecycle);
			mMLoopBtn.setImageResource(R.drawable.singlecycle);
			break;
		case LOOP_RANDOM:
			mLoopBtn.setImageResource(R.drawable.pay_random);
			mMLoopBtn.setImageResource(R.drawable.pay_random);
			break;
		default:
			break;
		}

		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(currentVolume);
		mMVolumeBar.setMax(maxVolume);
		mMVolumeBar.setProgress(currentVolume);

		// Collection state is queried from the local logic on every refresh.
		if (playingModel != null) {
			if (isCollection(playingModel)) {
				mDownloadBtn.setImageResource(R.drawable.shouchang_ok);
				mMDownloadBtn.setImageResource(R.drawable.shouchang_ok);
			} else {
				mDownloadBtn.setImageResource(R.drawable.shouchang);
				mMDownloadBtn.setImageResource(R.drawable.shouchang);
			}

			// Non-source-5 tracks use the music layout with a position title. The first entry with
			// the same music id gives the index: the third of ten shows 3/10, and with no match it
			// shows 1/size. This needs playingList to be set whenever playingModel is.
			if (playingModel.getSource() != 5) {
				mVideoLayout.setVisibility(View.GONE);
				mMusicLayout.setVisibility(View.VISIBLE);
				int los = 0;
				String id = playingModel.getMusicId();
				for (int i = 0; i < playingList.size(); i++) {
					if (id.equals(playingList.get(i).getMusicId())) {
						los = i;
						break;
					}
				}
				titleText.setText((los + 1) + "/" + playingList.size());
			} else {
				mVideoLayout.setVisibility(View.VISIBLE);
				mMusicLayout.setVisibility(View.GONE);
				titleText.setText(playingModel.getMusicName());
			}

			if (playingModel.getLogoUrl() != null) {
				Glide.with(getActivity().getApplicationContext())
						.load(Uri.parse(playingModel.getLogoUrl()))
						.placeholder(R.drawable.def).centerCrop().into(mMImg);
				Glide.with(getActivity().getApplicationContext())
						.load(Uri.parse(playingModel.getLogoUrl()))
						.placeholder(R.drawable.def).centerCrop()
						.into(mMImgBg);

			} else {
				mMImg.setImageResource(R.drawable.def);
			}
			mMTitle.setText(playingModel.getMusicName());
			mMDesc.setText(playingModel.getArtistName());

			mVideoDescText.setText(playingModel.getvDesc());
			if (playingModel.getvPublishedTime() != null) {
				mVideoDateText.setText(YTTool.getInstance().dateCut(
						playingModel.getvPublishedTime(), "yyyy/MM/dd"));
			} else {
				mVideoDateText.setText("----/--/--");
			}
			// A count of -1 means unknown and is shown as dashes.
			if (playingModel.getViewCount() != -1) {
				mViewCountText
						.setText(String.valueOf(playingModel.getViewCount()));
			} else {
				mViewCountText.setText("--");
			}
			if (playingModel.getLikeCount() != -1) {
				mVideoUpText
						.setText(String.valueOf(playingModel.getLikeCount()));
			} else {
				mVideoUpText.setText("--");
			}
			if (playingModel.getDislikeCount() != -1) {
				mVideoDownText.setText(String.valueOf(playingModel
						.getDislikeCount()));
			} else {
				mVideoDownText.setText("--");
			}
		} else {
			titleText.setText(getString(R.string.tab_playing));

			mMTitle.setText("");
			mMDesc.setText("");
			mVideoDescText.setText("");
			mVideoDateText.setText("----/--/--");
			mViewCountText.setText(String.valueOf(0));
			mVideoUpText.setText(String.valueOf(0));
			mVideoDownText.setText(String.valueOf(0));
			mRelateLoadingBar.setVisibility(View.GONE);

			// With no track, the app-wide source setting decides which layout shows, not a model.
			if (SourceTool.getInstance().getSource(getActivity()) == 5) {
				mVideoLayout.setVisibility(View.VISIBLE);
				mMusicLayout.setVisibility(View.GONE);
			} else {
				mVideoLayout.setVisibility(View.GONE);
				mMusicLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts a new track. It stops and resets the player, clears times and bars, and clears
	 * isGotRelate so related tracks are fetched again. Then it refreshes UI and lyrics and either
	 * resolves the stream or plays the known path or los.
	 */
	private void getData() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}
		initHoldSurfaceHolder();
		isGotRelate = false;
		switchTab(TAB_DESC);
		mVideoTopView.setVisibility(View.VISIBLE);
		mTimePlayText.setText("00:00");
		mTimeTotalText.setText("00:00");
		mMTimePlayText.setText("00:00");
		mMTimeTotalText.setText("00:00");
		mProgressSeekBar.setMax(0);
		mProgressSeekBar.setProgress(0);
		mMProgressSeekBar.setMax(0);
		mMProgressSeekBar.setProgress(0);

		updateUIData();

		Bridge.getInstance().setNowPlayingModel(playingModel);
		getLrcInfo();
		// With neither path nor los the stream address is unknown, so the source's detail call
		// runs first. On error the header loader clears, the right button comes back, and nothing
		// plays.
		if (playingModel.getPath() == null && playingModel.getLos() == null) {
			mVideoLoadingBar.setVisibility(View.VISIBLE);
			titleLoadingBar.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);
			LogicFactory.getInstance().getLogicBySource(playingModel.getSource())
					.getMusicDetail(getContext(), playingModel, new CallBackListener() {

						@Override
						public void onError(ErrorInfo error) {
							titleLoadingBar.setVisibility(View.GONE);
							rightImage.setVisibility(View.VISIBLE);
						}

						@Override
						public void onComplete(HashMap<String, Object> values) {
							// The detail result under data_key becomes playingModel. play() then
							// uses its path or los, or calls getData again if both are still null.
							playingModel = (MusicModel) values.get("data_key");
							play();
						}
					});
		}else{
			play();
		}
	}

	/**
	 * 获取歌词
	 */
	private void getLrcInfo() {
		// Lyrics are fetched only for source 2. Every other source jumps to the cover page and
		// shows the no-lyrics prompt.
		mLrcPropmtText.setVisibility(View.VISIBLE);
		mLrcList.setVisibility(View.GONE);
		if (playingModel.getSource() != 2) {
			mViewPager.setCurrentItem(0, true);
			mLrcPropmtText.setText(getActivity().getResources().getString(
					R.string.lrc_no));
		} else {
			mLrcPropmtText.setText(getActivity().getResources().getString(
					R.string.lrc_pre));
			// 获取歌词
			LrcParse.getInstance().setCurrentMusicId(playingModel.getMusicId());
			LrcParse.getInstance().getLrcFile(getActivity(),
					playingModel.getMusicId(), playingModel.getLrcUrl(), new CallBackListener() {

						@Override
						public void onError(ErrorInfo error) {
							mLrcPropmtText.setText(getActivity().getResources()
									.getString(R.string.lrc_no));
						}

						@Override
						public void onComplete(HashMap<String, Object> values) {
							try {
								lrcInfo = LrcParse.getInstance().parse((String) values.get("data_key"),
										playingModel.getSource());
								// Lyrics count as present only with at least one info key. In that
								// case the adapter gets them, the pager moves to the lyric page,
								// and the list replaces the prompt.
								if (lrcInfo != null && lrcInfo.getInfoKeys() != null
										&& lrcInfo.getInfoKeys().size() > 0) {
									mLrcAdapter.setData(lrcInfo);
									mViewPager.setCurrentItem(1, true);
									mLrcPropmtText.setVisibility(View.GONE);
									mLrcList.setVisibility(View.VISIBLE);
								} else {
									mLrcPropmtText.setText(getActivity()
											.getResources().getString(
													R.string.lrc_no));
								}
							} catch (Exception e) {
								// Any parse failure drops lrcInfo and falls back to the no-lyrics
								// prompt.
								e.printStackTrace();
								lrcInfo = null;
								mLrcPropmtText.setText(getActivity()
										.getResources().getString(
												R.string.lrc_no));
							}

						}
					});
		}
	}

	/**
	 * 获取相关列表
	 */
	private void getRelate(final String nextToken) {
		// Related tracks exist only for source 5. A null token starts over: the token and list are
		// cleared, the main loader shows and the footer hides. A non-null token loads the next
		// page with a spinner in the footer.
		if (playingModel != null && playingModel.getSource() == 5) {
			if (relateList == null) {
				relateList = new ArrayList<>();
			}
			if (nextToken == null) {
				nextTokenString = null;
				relateList.clear();
				mAdapter.setData(relateList);
				mRelateLoadingBar.setVisibility(View.VISIBLE);
				mLoadMore.setVisibility(View.GONE);
			} else {
				mLoadMore.setVisibility(View.VISIBLE);
				mLoadMoreBar.setVisibility(View.VISIBLE);
				mLoadMoreText.setVisibility(View.GONE);
			}
			mPropmtView.setVisibility(View.GONE);
			// Set before the request returns, so repeated tab switches do not send duplicate
			// first-page requests. getData clears it for the next track.
			isGotRelate = true;

			LogicFactory.getInstance().getLogicBySource(5).getRelate(getActivity(), playingModel, nextToken, new CallBackListener() {

				@Override
				public void onError(ErrorInfo error) {
					// Failure shows the retry prompt, whose click calls getRelate with
					// nextTokenString.
					mRelateLoadingBar.setVisibility(View.GONE);
					mPropmtView.setVisibility(View.VISIBLE);
					mLoadMore.setVisibility(View.GONE);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(HashMap<String, Object> values){
					mRelateLoadingBar.setVisibility(View.GONE);
					ArrayList<MusicModel> dataList = (ArrayList<MusicModel>) values.get("data_key");
					mLoadMoreBar.setVisibility(View.GONE);
					mLoadMoreText.setVisibility(View.VISIBLE);
					// A page_token key means another page exists. Without it the footer hides and
					// paging ends.
					if (values.containsKey("page_token")) {
						nextTokenString = (String) values.get("page_token");
						mLoadMore.setVisibility(View.VISIBLE);
					} else {
						nextTokenString = null;
						mLoadMore.setVisibility(View.GONE);
					}
					// Pages are appended to relateList, so for example two pages of 20 items give
					// 40 rows.
					relateList.addAll(dataList);
					mAdapter.setData(relateList);
				}
			});
		} else {
			mLoadMore.setVisibility(View.GONE);
		}
	}

	/**
	 * The footer click reuses the saved page token.
	 */
	private void loadMore() {
		getRelate(nextTokenString);
	}

	// 切换标签
	private void switchTab(int tab) {
		// Saved so updateUIData can restore the same tab later.
		currentTab = tab;
		switch (tab) {
		case TAB_DESC:
			mTabVideoDescText.setTextColor(AppTool.getInstance().getMainColor(
					getActivity()));
			mTabVideoRelateText
					.setTextColor(getResources().getColor(R.color.white));
			mDescLayout.setVisibility(View.VISIBLE);
			mRelateLayout.setVisibility(View.GONE);
			break;
		case TAB_RELATE:
			mTabVideoDescText.setTextColor(getResources()
					.getColor(R.color.white));
			mTabVideoRelateText.setTextColor(AppTool.getInstance()
					.getMainColor(getActivity()));
			mDescLayout.setVisibility(View.GONE);
			mRelateLayout.setVisibility(View.VISIBLE);
			// Opening the related tab fetches the first page only if nothing was requested yet for
			// the current track.
			if (!isGotRelate) {
				getRelate(null);
			}
			break;
		}
	}

	/**
	 * Shows or hides the volume panel on each tap.
	 */
	private void showOpeVolume() {
		if (mVolumeOpeLayout.getVisibility() == View.GONE) {
			mVolumeOpeLayout.setVisibility(View.VISIBLE);
		} else {
			mVolumeOpeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Cycles LOOP_ALL to LOOP_ONE to LOOP_RANDOM to LOOP_SEQ and back to LOOP_ALL. The choice is
	 * saved and both loop icons refresh; a value outside these four stays as it is.
	 */
	private void switchLoopModel() {
		switch (currentLoopModel) {
		case LOOP_ALL:
			currentLoopModel = LOOP_ONE;
			break;
		case LOOP_SEQ:
			currentLoopModel = LOOP_ALL;
			break;
		case LOOP_ONE:
			currentLoopModel = LOOP_RANDOM;
			break;
		case LOOP_RANDOM:
			currentLoopModel = LOOP_SEQ;
			break;
		}
		AppTool.getInstance().setPlayLoopModel(getActivity(),
				currentLoopModel);
		updateUIData();
	}

	/**
	 * Hands the current queue to Bridge together with the playing tab id.
	 */
	private void intoPlaying() {
		Bridge.getInstance().intoPlaying(getActivity(), playingList, MainActivity.TAB_PLAYING);
	}

	/**
	 * Builds an album model from the current track's source, album and artist fields. It needs
	 * playingModel to be non-null, which onClick checks first.
	 */
	private void intoAlbum() {
		AlbumModel model = new AlbumModel();
		model.setSource(playingModel.getSource());
		model.setAlbumId(playingModel.getAlbumId());
		model.setAlbumName(playingModel.getAlbumName());
		model.setArtistId(playingModel.getArtistId());
		model.setArtistName(playingModel.getArtistName());
		Bridge.getInstance().intoAlbum(getActivity(), model, MainActivity.TAB_PLAYING);
	}

	/**
	 * Without path or los, getData resolves the stream first. Otherwise the start waits 600 ms,
	 * and any earlier pending start is dropped, so rapid prev/next taps prepare only the last
	 * track chosen.
	 */
	private void play() {
		if (playingModel != null) {
			Bridge.getInstance().setNowPlayingModel(playingModel);
			if (playingModel.getPath() == null
					&& playingModel.getLos() == null) {
				getData();
			} else {
				mVideoLoadingBar.setVisibility(View.VISIBLE);
				mHandler.removeMessages(MSG_PLAY);
				mHandler.sendEmptyMessageDelayed(MSG_PLAY, 600);
			}
		}
	}

	private void playBegin() {
		// path wins over los when both are set. The player is reset first because setDataSource
		// needs an idle player. Failures here are only logged.
		if (playingModel.getPath() != null || playingModel.getLos() != null) {
			try {
				mediaPlayer.reset();
				if (playingModel.getPath() != null)
					mediaPlayer.setDataSource(getActivity(),
							Uri.parse(playingModel.getPath()));
				else
					mediaPlayer.setDataSource(getActivity(),
							Uri.parse(playingModel.getLos()));
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles on the player's state and swaps both layouts' play/pause images to match.
	 */
	private void playOrPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mPlayOrPauseBtn.setImageResource(R.drawable.imgup_pause);
			mMPlayOrPauseBtn.setImageResource(R.drawable.m_pause);
		} else {
			mediaPlayer.start();
			mPlayOrPauseBtn.setImageResource(R.drawable.play);
			mMPlayOrPauseBtn.setImageResource(R.drawable.m_play);
		}
	}

	/**
	 * Finds the current index by music id, or 0 if none matches, then steps by loop mode. LOOP_ALL
	 * wraps from 0 to the last index, LOOP_SEQ goes down to -1, and LOOP_RANDOM picks any index,
	 * the current one included. LOOP_ONE keeps the index, so the same track restarts.
	 */
	private void prevOne() {
		if (playingList != null && playingList.size() != 0) {
			int los = 0;
			String id = playingModel.getMusicId();
			for (int i = 0; i < playingList.size(); i++) {
				if (id.equals(playingList.get(i).getMusicId())) {
					los = i;
					break;
				}
			}
			switch (currentLoopModel) {
			case LOOP_ALL:
				if (los == 0) {
					los = playingList.size() - 1;
				} else {
					los--;
				}
				break;
			case LOOP_SEQ:
				los--;
				break;
			case LOOP_RANDOM:
				Random random = new Random();
				los = random.nextInt(playingList.size());
				break;
			}
			// Only an index inside the list starts playback. For example, LOOP_SEQ at index 0
			// gives -1, which only shows the first-track toast.
			if (los >= 0 && los < playingList.size()) {
				playingModel = playingList.get(los);
				getData();
			} else {
				if (los < 0) {
					Toast.makeText(getActivity(),
							getString(R.string.propmt_first),
							Toast.LENGTH_SHORT).show();
				} else if (los >= playingList.size()) {
					los = playingList.size() - 1;
					Toast.makeText(getActivity(),
							getString(R.string.propmt_last), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.propmt_no_list),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The forward mirror of prevOne. With three tracks, LOOP_ALL from index 2 goes to 0, while
	 * LOOP_SEQ reaches 3 and shows the last-track toast instead of playing. onCompletion also
	 * calls it, so the loop mode decides what plays after a track ends.
	 */
	private void nextOne() {
		if (playingList != null && playingList.size() != 0) {
			int los = 0;
			String id = playingModel.getMusicId();
			for (int i = 0; i < playingList.size(); i++) {
				if (id.equals(playingList.get(i).getMusicId())) {
					los = i;
					break;
				}
			}
			switch (currentLoopModel) {
			case LOOP_ALL:
				if (los == playingList.size() - 1) {
					los = 0;
				} else {
					los++;
				}
				break;
			case LOOP_SEQ:
				los++;
				break;
			case LOOP_RANDOM:
				Random random = new Random();
				los = random.nextInt(playingList.size());
				break;
			}
			if (los >= 0 && los < playingList.size()) {
				playingModel = playingList.get(los);
				getData();
			} else {
				if (los < 0) {
					Toast.makeText(getActivity(),
							getString(R.string.propmt_first),
							Toast.LENGTH_SHORT).show();
				} else if (los >= playingList.size()) {
					los = playingList.size() - 1;
					Toast.makeText(getActivity(),
							getString(R.string.propmt_last), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.propmt_no_list),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Minutes are not wrapped into hours: 125000 ms gives 02:05, and 3725000 ms gives 62:05.
	 */
	private static String formatTime(int millis) {
		return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	/**
	 * Seeks in ms and refreshes the bars right away instead of waiting for the next tick; the
	 * refresh does nothing unless the player is playing.
	 */
	private void seekTo(int progress) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
		}
		updateProgress();
	}

	/**
	 * Toggles on the visibility of the inherited rootLayout, not mRootLayout. Entering full screen
	 * hides it, asks Bridge to hide the tabs, stretches the player and forces landscape. Leaving
	 * restores portrait and a 220 dp player height.
	 */
	@SuppressLint("NewApi")
	public void fullScreen() {
		if (rootLayout.getVisibility() == View.VISIBLE) {
			rootLayout.setVisibility(View.GONE);
			mFullScreenBtn.setImageResource(R.drawable.actualsize);
			Bridge.getInstance().tabHidden(true);
			ViewGroup.LayoutParams params = mPlayLayout.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mPlayLayout.setLayoutParams(params);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// setSystemUiVisibility exists only from API 11, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		} else {
			rootLayout.setVisibility(View.VISIBLE);
			mFullScreenBtn.setImageResource(R.drawable.fullscreen);
			Bridge.getInstance().tabHidden(false);
			ViewGroup.LayoutParams params = mPlayLayout.getLayoutParams();
			// Converts dp to px with rounding: at density 2.0 this is 220 * 2 + 0.5 = 440.5, cast
			// to 440 px.
			params.height = (int) (220 * DeviceInfoTool
					.getScreenDensity(getActivity()) + 0.5f);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mPlayLayout.setLayoutParams(params);
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}

	/**
	 * Toggles the overlay only when a track exists. Showing it also closes the volume panel and
	 * starts or extends the hide timer.
	 */
	private void showOpe() {
		if (playingModel != null) {
			isOpe = true;
			if (mOpeLayout.getVisibility() == View.GONE) {
				mVolumeOpeLayout.setVisibility(View.GONE);
				mOpeLayout.setVisibility(View.VISIBLE);
				hideOpe();
			} else {
				mOpeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The timer thread loops while isOpe is set: it clears the flag and sleeps 3.5 s, so any
	 * interaction during the sleep sets it again and adds another 3.5 s. For example, taps at 0 s
	 * and 2 s hide the overlay at about 7 s.
	 */
	private void hideOpe() {
		if (!haveThread) {
			haveThread = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						while (isOpe) {
							isOpe = false;
							Thread.sleep(3500);
						}
						// mHandler is null after onDestroy, so a timer that wakes late posts
						// nothing.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_OPE);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Cleared when the thread ends so that the next hideOpe call can start a new
					// timer.
					haveThread = false;
				}
			}).start();
		}
	}

	/**
	 * Clearing los makes getData resolve the stream again, unless the model has a path.
	 */
	private void refesh() {
		if (playingModel != null) {
			playingModel.setLos(null);
			getData();
		}
	}

	@SuppressLint("InflateParams")
	private void createPopupMenu() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_quality, null);
		// Focusable and outside-touchable with a non-null background, so taps outside the popup or
		// the Back key dismiss it.
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popView.setFocusable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setAnimationStyle(R.style.popupwindow_style);
		popView.findViewById(R.id.quality_hd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						updateQuality(YTTool.QUALITY_HD);
					}
				});
		popView.findViewById(R.id.quality_medium).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						updateQuality(YTTool.QUALITY_MEDIUM);
					}
				});
		popView.findViewById(R.id.quality_small).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						updateQuality(YTTool.QUALITY_SMALL);
					}
				});
	}

	/**
	 * Opens the quality popup at the bottom of the fragment's root layout.
	 */
	private void showPopupMenu() {
		mPopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Saves the current position into currentLos, stores and labels the new quality, then
	 * refreshes. The stream is resolved again, and onPrepared seeks back to that position.
	 */
	private void updateQuality(String quality) {
		if (mediaPlayer != null) {
			currentLos = mediaPlayer.getCurrentPosition();
		}
		this.quality = quality;
		YTTool.getInstance().setQuality(getActivity(), quality);
		updateUIData();
		refesh();
	}

	BroadcastReceiver breakCallReceiver = new BroadcastReceiver() {
		// Records that a call, not the user, paused playback, so hanging up does not restart a
		// track the user had paused.
		private boolean pausedByCall;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pauses when a call rings or is answered. On idle it plays again only what the call
			// paused.
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The state comes from TelephonyManager.getCallState, not from the intent's
				// extras.
				switch (telephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					// 电话等待接听
					if (mediaPlayer.isPlaying()) {
						pausedByCall = true;
						playOrPause();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 电话接听
					if (mediaPlayer.isPlaying()) {
						pausedByCall = true;
						playOrPause();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// 电话挂机
					if (pausedByCall && !mediaPlayer.isPlaying()) {
						playOrPause();
					}
					pausedByCall = false;
					break;
				}
			} else if (intent.hasExtra("state")) {
				// In ACTION_HEADSET_PLUG, state 0 is unplugged, which pauses a playing track.
				if (intent.getIntExtra("state", 0) == 0) {
					if (mediaPlayer.isPlaying()) {
						playOrPause();
					}
				} else if (intent.getIntExtra("state", 0) == 1) {

				}
			}
		}
	};

	/**
	 * Adds the track to the local collection or removes it, passing a one-item list. On success
	 * updateUIData swaps the collection icon.
	 */
	private void collectionOrNot(MusicModel musicModel) {
		if (musicModel != null) {
			ArrayList<MusicModel> dataList = new ArrayList<>();
			dataList.add(musicModel);
			if (isCollection(musicModel)) {
				LogicFactory.getInstance().getLocalLogic(getActivity()).deleteMusics(getActivity(), dataList, new CallBackListener() {

					@Override
					public void onError(ErrorInfo error) {
						Toast.makeText(getActivity(), R.string.fail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(HashMap<String, Object> values) {
						updateUIData();
					}
				});
			} else {
				LogicFactory.getInstance().getLocalLogic(getActivity()).addMusics(getActivity(),dataList,new CallBackListener() {
					
					@Override
					public void onError(ErrorInfo error) {
						// MUSIC_EXIST_ERROR shows the already-added toast. OVERTOP_ERROR opens a
						// dialog whose confirm button goes to InvitedFriendsActivity. Any other
						// error shows the failure toast.
						if(error.getErrorCode()==ErrorCode.MUSIC_EXIST_ERROR){
							Toast.makeText(getActivity(),getActivity().getString(R.string.added), Toast.LENGTH_SHORT).show();
						}else if(error.getErrorCode()==ErrorCode.OVERTOP_ERROR){
							CustomDialog.getInstance().chooseDialog(getActivity(), getString(R.string.app_name), getString(R.string.over_top), 
									new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent =new Intent(getActivity(),InvitedFriendsActivity.class);
											startActivity(intent);
										}
									}).show();
						}else{
							Toast.makeText(getActivity(),getActivity().getString(R.string.fail), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete(HashMap<String, Object> values) {
						updateUIData();
					}
				});
			}

		}
	}

	/**
	 * Called synchronously through the local logic on each UI refresh and before each collection
	 * toggle.
	 */
	private boolean isCollection(MusicModel model) {
		return LogicFactory.getInstance().getLocalLogic(getActivity()).musicCollected(getActivity(), model);
	}

	/**
	 * position indexes relateList. The first button adds that track through Bridge; the second
	 * makes the related list the new queue and plays the chosen entry.
	 */
	private void playDialog(final int position) {
		String title = relateList.get(position).getMusicName();
		String logoUrl = relateList.get(position).getLogoUrl();
		AdDialog.getInstance().showBigAdDialog(getActivity(), title, logoUrl, getActivity().getString(R.string.add), getActivity().getString(R.string.play), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bridge.getInstance().showAddMusic(getActivity(),
						relateList.get(position), MainActivity.TAB_PLAYING);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playingList is a copy, so a later related page of the new track leaves it as it is.
				playingList = new ArrayList<>(relateList);
				playingModel = relateList.get(position);
				// los is cleared on the chosen entry so getData resolves its stream anew, unless
				// the entry has a path.
				playingModel.setLos(null);
				updateUIData();
				initHoldSurfaceHolder();
				if (playingModel != null && playingModel.getLos() == null) {
					getData();
				}
			}
		});
	}

}
