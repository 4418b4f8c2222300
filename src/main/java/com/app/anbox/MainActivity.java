/*
 * Runs the app's main screen: a five-tab bottom bar above one content container that holds eleven
 * fragments, all added hidden once and then shown one at a time. Every switch goes through
 * switchTab, which updates preTab and currentTab, recolors the bar, and calls gotoFragmentByTab to
 * hide the visible fragment and show the target in one animated transaction. The activity
 * registers itself with Bridge, which handles back navigation and task clearing, and it uses
 * TabPlayingFragment's fields directly for volume keys. onCreate must find views before wiring
 * clicks and ads, and add the fragments before the first switchTab.
 */
package com.app.anbox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.ad.AdBox;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.fragment.CAlbumDetailFragment;
import com.app.anbox.fragment.CAlbumsFragment;
import com.app.anbox.fragment.CAllMusicFragment;
import com.app.anbox.fragment.CCateRankFragment;
import com.app.anbox.fragment.CListDetailFragment;
import com.app.anbox.fragment.CPlayingFragment;
import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.fragment.TabSearchFragment;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.OtherTool;

import java.util.HashMap;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
    /**
     * Tab ids are not consecutive, and the detail screens share this number space.
     * gotoFragmentByTab compares them numerically to pick the slide direction, so changing a value
     * changes which way a switch animates.
     */
    public static final int TAB_MUSIC = 1;
    public static final int TAB_CATE = 2;
    public static final int TAB_SEARCH = 4;
    public static final int TAB_PLAYING = 5;
    public static final int TAB_PLAYLIST = 21;
    public static final int TAB_MORE = 22;
    public static final int TAB_LISTDETAIL = 23;
	public static final int TAB_ALLMUSIC = 24;
	public static final int TAB_ALBUMS = 9;
	public static final int TAB_ALBUMDETAIL = 10;
	public static final int TAB_NOW_PLAYING = 15;

	private View tabLayout;
	private LinearLayout adLayout;

	private LinearLayout mTabMusicLayout;
	private ImageView mTabMusicImg;
	private TextView mTabMusicText;

	private LinearLayout mTabSearchLayout;
	private ImageView mTabSearchImg;
	private TextView mTabSearchText;

	private LinearLayout mTabPlayingLayout;
	private ImageView mTabPlayingImg;
	private TextView mTabPlayingText;

	private LinearLayout mTabPlaylistLayout;
	private ImageView mTabPlaylistImg;
	private TextView mTabPlaylistText;

	private LinearLayout mTabMoreLayout;
	private ImageView mTabMoreImg;
	private TextView mTabMoreText;

	/**
	 * Starts at TAB_MUSIC, so the first switchTab in onCreate shows the music fragment.
	 */
	private int currentTab = TAB_MUSIC;

	/**
	 * Holds the tab shown before the last switch and is read only to choose the animation
	 * direction. It starts at 0, so the first switch (to 1) slides in from the right.
	 */
	private int preTab = 0;

	private Fragment mMusicFragment;

	private Fragment mSearchFragment;

	/**
	 * Kept as its concrete type because dispatchKeyEvent and onBackPressed use its volume fields
	 * and fullScreen method directly.
	 */
	private TabPlayingFragment mPlayingFragment;

	private Fragment mPlaylistFragment;

	private Fragment mMoreFragment;

	private Fragment mListDetailFragment;

	private Fragment mAllMusicFragment;
	
	private Fragment mAlbumsFragment;
	
	private Fragment mAlbumDetailFragment;
	
	private Fragment mNowPlayingFragment;
	
	private Fragment mCateFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Views must be looked up before addAd and addActions use adLayout and the tab layouts.
		initUI();

		addAd();

		addActions();

		// Fragments must exist and be added before switchTab calls isHidden on them.
		initFragment();

		// Registered before the first switch, so Bridge can already reach this activity when
		// switchTab calls clearTask.
		Bridge.getInstance().setMainActivity(this);

		switchTab(currentTab);

		// The five-star prompt and the notice run only after the first tab is shown, and the
		// prompt runs only when the stored flag is above zero.
		if(AppTool.getInstance().getFiveStarEnble(this)>0){
			OtherTool.getInstance().fiveComment(this);
		}

		showNotice();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-shows the current tab and reapplies the bar colors each time the activity comes to
		// the front, without the Bridge.clearTask call that the one-argument overload makes.
		// preTab becomes equal to currentTab, so the slide is right-in.
		switchTab(currentTab, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mMusicFragment = null;
		mSearchFragment = null;
		mPlayingFragment = null;
		mPlaylistFragment = null;
		mMoreFragment = null;
		mListDetailFragment = null;
		mAlbumsFragment = null;
		mAlbumDetailFragment = null;
		mNowPlayingFragment = null;
		mCateFragment = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
		// Only the five bar tabs are handled here. They use the one-argument switchTab, so a tap
		// also clears Bridge's task for that tab.
		if (v == mTabMusicLayout) {
			switchTab(TAB_MUSIC);

		} else if (v == mTabSearchLayout) {
			switchTab(TAB_SEARCH);

		} else if (v == mTabPlayingLayout) {
			switchTab(TAB_PLAYING);

		} else if (v == mTabPlaylistLayout) {
			switchTab(TAB_PLAYLIST);

		} else if (v == mTabMoreLayout) {
			switchTab(TAB_MORE);
		}
	}

	@Override
	public void onBackPressed() {
		// Bridge's own back history goes first; the press falls through to this activity only when
		// Bridge has nothing to go back to.
		if (Bridge.getInstance().canGoBack()) {
			Bridge.getInstance().goBack();

		} else {
			// A GONE tab bar means tabHidden(true) was called, so the press goes to the playing
			// fragment's fullScreen method instead of the exit dialog.
			if (tabLayout.getVisibility() == View.GONE) {
				mPlayingFragment.fullScreen();

			} else {
                // With the bar showing and nothing to go back to, the exit dialog from AdDialog is
                // shown; super.onBackPressed is not called, so the activity is not finished here.
                AdDialog.getInstance().exitBigAdDialog(this);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys step the music stream by 1 on key down and keep both volume bars in sync.
		// The event still goes to super, so the system handles it too. This depends on
		// mPlayingFragment being non-null.
		int keyCode = event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Clamped to the range 0 to maxVolume. For example, with maxVolume 15 and
			// currentVolume 15, an up press leaves it at 15.
			mPlayingFragment.currentVolume += 1;
			if (mPlayingFragment.currentVolume > mPlayingFragment.maxVolume) {
				mPlayingFragment.currentVolume = mPlayingFragment.maxVolume;
			}

			mPlayingFragment.mAudioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, mPlayingFragment.currentVolume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
			mPlayingFragment.mVolumeBar
					.setProgress(mPlayingFragment.currentVolume);
			mPlayingFragment.mMVolumeBar
					.setProgress(mPlayingFragment.currentVolume);

			return super.dispatchKeyEvent(event);

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mPlayingFragment.currentVolume -= 1;
			if (mPlayingFragment.currentVolume < 0) {
				mPlayingFragment.currentVolume = 0;
			}

			mPlayingFragment.mAudioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, mPlayingFragment.currentVolume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
			mPlayingFragment.mVolumeBar
					.setProgress(mPlayingFragment.currentVolume);
			mPlayingFragment.mMVolumeBar
					.setProgress(mPlayingFragment.currentVolume);

			return super.dispatchKeyEvent(event);

		default:
			return super.dispatchKeyEvent(event);
		}
	}

	private void initUI() {
		tabLayout = findViewById(R.id.tab_layout);
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);

		mTabMusicLayout = (LinearLayout) findViewById(R.id.tab_music_layout);
		mTabMusicImg = (ImageView) findViewById(R.id.tab_music_img);
		mTabMusicText = (TextView) findViewById(R.id.tab_music_text);

		mTabSearchLayout = (LinearLayout) findViewById(R.id.tab_search_layout);
		mTabSearchImg = (ImageView) findViewById(R.id.tab_search_img);
		mTabSearchText = (TextView) findViewById(R.id.tab_search_text);

		mTabPlayingLayout = (LinearLayout) findViewById(R.id.tab_playing_layout);
		mTabPlayingImg = (ImageView) findViewById(R.id.tab_playing_img);
		mTabPlayingText = (TextView) findViewById(R.id.tab_playing_text);

		mTabPlaylistLayout = (LinearLayout) findViewById(R.id.tab_playlist_layout);
		mTabPlaylistImg = (ImageView) findViewById(R.id.tab_playlist_img);
		mTabPlaylistText = (TextView) findViewById(R.id.tab_playlist_text);

		mTabMoreLayout = (LinearLayout) findViewById(R.id.tab_more_layout);
		mTabMoreImg = (ImageView) findViewById(R.id.tab_more_img);
		mTabMoreText = (TextView) findViewById(R.id.tab_more_text);
	}

	private void addAd() {
		// The ad strip is filled only when the stored ad flag is above zero. Otherwise adLayout
		// stays empty but still toggles with tabHidden.
		if(AppTool.getInstance().getAdEnble(MainActivity.this)>0){
            AdBox.newInstance().addAdToView(this, AppTool.getInstance().getBottom(this),adLayout, AdBox.AdType.AD_WEB);
		}
	}

	private void addActions() {
		mTabMusicLayout.setOnClickListener(this);
		mTabSearchLayout.setOnClickListener(this);
		mTabPlayingLayout.setOnClickListener(this);
		mTabPlaylistLayout.setOnClickListener(this);
		mTabMoreLayout.setOnClickListener(this);
	}

	private void initFragment() {
		mMusicFragment = new TabMusicFragment();
		mSearchFragment = new TabSearchFragment();
		mPlayingFragment = new TabPlayingFragment();
		mPlaylistFragment = new TabPlaylistFragment();
		mMoreFragment = new TabMoreFragment();
		mListDetailFragment = new CListDetailFragment();
		mAllMusicFragment = new CAllMusicFragment();
		mAlbumsFragment = new CAlbumsFragment();
		mAlbumDetailFragment = new CAlbumDetailFragment();
		mNowPlayingFragment = new CPlayingFragment();
		mCateFragment = new CCateRankFragment();

		// All eleven fragments share R.id.content and are hidden in the same transaction, so none
		// shows until switchTab picks one.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content, mMusicFragment);
		ft.add(R.id.content, mSearchFragment);
		ft.add(R.id.content, mPlayingFragment);
		ft.add(R.id.content, mPlaylistFragment);
		ft.add(R.id.content, mMoreFragment);
		ft.add(R.id.content, mListDetailFragment);
		ft.add(R.id.content, mAllMusicFragment);
		ft.add(R.id.content, mAlbumsFragment);
		ft.add(R.id.content, mAlbumDetailFragment);
		ft.add(R.id.content, mNowPlayingFragment);
		ft.add(R.id.content, mCateFragment);

		ft.hide(mMusicFragment);
		ft.hide(mSearchFragment);
		ft.hide(mPlayingFragment);
		ft.hide(mPlaylistFragment);
		ft.hide(mMoreFragment);
		ft.hide(mListDetailFragment);
		ft.hide(mAllMusicFragment);
		ft.hide(mAlbumsFragment);
		ft.hide(mAlbumDetailFragment);
		ft.hide(mNowPlayingFragment);
		ft.hide(mCateFragment);
		// commitNow applies the transaction before returning, so isHidden() already reports true
		// when onCreate calls switchTab right after. With a deferred commit, gotoFragmentByTab
		// would see the target as not hidden and skip showing it.
		ft.commitNow();
	}

	/**
	 * Hides or shows the tab bar and the ad strip together. onBackPressed reads the tab bar's
	 * visibility to tell which state is active.
	 */
	public void tabHidden(boolean isHidden) {
		if (isHidden) {
			tabLayout.setVisibility(View.GONE);
			adLayout.setVisibility(View.GONE);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used for taps and the first switch: after switching, it tells Bridge to clear its task for
	 * that tab number.
	 */
	private void switchTab(int current) {
		switchTab(current, true);

		Bridge.getInstance().clearTask(current);
	}

	/**
	 * This is the public entry that onResume calls. Passing -1 leaves preTab and currentTab
	 * unchanged and just re-shows the current tab. Passing isSet false switches the fragment but
	 * leaves the bar colors as they were.
	 */
	public void switchTab(int current, boolean isSet) {
		if (current != -1) {
			preTab = currentTab;
			currentTab = current;
		}

		// Switching to the playing tab also clears Bridge's task 0, in addition to any clearTask
		// the caller makes.
		if (currentTab == TAB_PLAYING) {
			Bridge.getInstance().clearTask(0);
		}

		// unSelect all tab
		if ((currentTab == TAB_MUSIC || currentTab == TAB_SEARCH || currentTab == TAB_PLAYING || currentTab == TAB_PLAYLIST || currentTab == TAB_MORE)
				&& isSet) {
			// Recoloring happens only for the five bar tabs. For a detail screen such as
			// TAB_ALBUMS, the bar keeps whatever highlight the last bar tab set.
			mTabMusicImg.setColorFilter(getResources().getColor(
					R.color.main_tab_unselect));
			mTabSearchImg.setColorFilter(getResources().getColor(
					R.color.main_tab_unselect));
			mTabPlayingImg.setColorFilter(getResources().getColor(
					R.color.main_tab_unselect));
			mTabPlaylistImg.setColorFilter(getResources().getColor(
					R.color.main_tab_unselect));
			mTabMoreImg.setColorFilter(getResources().getColor(
					R.color.main_tab_unselect));

			mTabMusicText.setTextColor(getResources().getColor(
					R.color.main_tab_unselect));
			mTabSearchText.setTextColor(getResources().getColor(
					R.color.main_tab_unselect));
			mTabPlayingText.setTextColor(getResources().getColor(
					R.color.main_tab_unselect));
			mTabPlaylistText.setTextColor(getResources().getColor(
					R.color.main_tab_unselect));
			mTabMoreText.setTextColor(getResources().getColor(
					R.color.main_tab_unselect));
		}


		// select current tab
		switch (currentTab) {
		// The selected tab gets AppTool's main color. Detail tab ids match no case here, so this
		// step highlights nothing for them.
		case TAB_MUSIC:
			if (isSet) {
				mTabMusicImg.setColorFilter(AppTool.getInstance().getMainColor(
						this));
				mTabMusicText.setTextColor(AppTool.getInstance().getMainColor(
						this));
			}
			break;

		case TAB_SEARCH:
			if (isSet) {
				mTabSearchImg.setColorFilter(AppTool.getInstance().getMainColor(
						this));
				mTabSearchText.setTextColor(AppTool.getInstance().getMainColor(
						this));
			}
			break;

		case TAB_PLAYING:
			if (isSet) {
				mTabPlayingImg.setColorFilter(AppTool.getInstance().getMainColor(
						this));
				mTabPlayingText.setTextColor(AppTool.getInstance().getMainColor(
						this));
			}
			break;

		case TAB_PLAYLIST:
			if (isSet) {
				mTabPlaylistImg.setColorFilter(AppTool.getInstance()
						.getMainColor(this));
				mTabPlaylistText.setTextColor(AppTool.getInstance().getMainColor(
						this));
			}
			break;

		case TAB_MORE:
			if (isSet) {
				mTabMoreImg.setColorFilter(AppTool.getInstance().getMainColor(
						this));
				mTabMoreText.setTextColor(AppTool.getInstance().getMainColor(
						this));
			}
			break;
		}

		// Called whether or not the bar was recolored, so detail screens are switched here too.
		gotoFragmentByTab(currentTab);
	}

	/**
	 * Takes the target from its argument but the direction from the currentTab and preTab fields,
	 * so switchTab must update those fields first.
	 */
	private void gotoFragmentByTab(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Moving to a lower id slides in from the left, and any other move slides in from the
		// right. For example, TAB_PLAYLIST (21) to TAB_MUSIC (1) gives left-in, and TAB_MUSIC to
		// TAB_ALBUMS (9) gives right-in.
		if (currentTab < preTab) {
			ft.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_right_out,
					R.anim.anim_right_in, R.anim.anim_left_out);

		} else {
			ft.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_left_out,
					R.anim.anim_left_in, R.anim.anim_right_out);
		}

		// A hide is added only for a fragment that is currently visible and is not the target.
		if (!mMusicFragment.isHidden() && tab != TAB_MUSIC) {
			ft.hide(mMusicFragment);
		}
		if (!mSearchFragment.isHidden() && tab != TAB_SEARCH) {
			ft.hide(mSearchFragment);
		}
		if (!mPlayingFragment.isHidden() && tab != TAB_PLAYING) {
			ft.hide(mPlayingFragment);
		}
		if (!mPlaylistFragment.isHidden() && tab != TAB_PLAYLIST) {
			ft.hide(mPlaylistFragment);
		}
		if (!mMoreFragment.isHidden() && tab != TAB_MORE) {
			ft.hide(mMoreFragment);
		}
		if (!mListDetailFragment.isHidden() && tab != TAB_LISTDETAIL) {
			ft.hide(mListDetailFragment);
		}
		if (!mAllMusicFragment.isHidden() && tab != TAB_ALLMUSIC) {
			ft.hide(mAllMusicFragment);
		}
		if (!mAlbumsFragment.isHidden() && tab != TAB_ALBUMS) {
			ft.hide(mAlbumsFragment);
		}
		if (!mAlbumDetailFragment.isHidden() && tab != TAB_ALBUMDETAIL) {
			ft.hide(mAlbumDetailFragment);
		}
		if (!mNowPlayingFragment.isHidden() && tab != TAB_NOW_PLAYING) {
			ft.hide(mNowPlayingFragment);
		}
		if (!mCateFragment.isHidden() && tab != TAB_CATE) {
			ft.hide(mCateFragment);
		}

		// The target is shown only if it is hidden. An id with no case here leaves every fragment
		// hidden and the content area empty.
		switch (tab) {
		case TAB_CATE:
			if (mCateFragment.isHidden()) {
				ft.show(mCateFragment);
			}
			break;
		case TAB_NOW_PLAYING:
			if (mNowPlayingFragment.isHidden()) {
				ft.show(mNowPlayingFragment);
			}
			break;
		case TAB_ALBUMS:
			if (mAlbumsFragment.isHidden()) {
				ft.show(mAlbumsFragment);
			}
			break;
		case TAB_ALBUMDETAIL:
			if (mAlbumDetailFragment.isHidden()) {
				ft.show(mAlbumDetailFragment);
			}
			break;
		case TAB_MUSIC:
			if (mMusicFragment.isHidden()) {
				ft.show(mMusicFragment);
			}
			break;

		case TAB_SEARCH:
			if (mSearchFragment.isHidden()) {
				ft.show(mSearchFragment);
			}
			break;

		case TAB_PLAYING:
			if (mPlayingFragment.isHidden()) {
				ft.show(mPlayingFragment);
			}
			break;

		case TAB_PLAYLIST:
			if (mPlaylistFragment.isHidden()) {
				ft.show(mPlaylistFragment);
			}
			break;

		case TAB_MORE:
			if (mMoreFragment.isHidden()) {
				ft.show(mMoreFragment);
			}
			break;

		case TAB_LISTDETAIL:
			if (mListDetailFragment.isHidden()) {
				ft.show(mListDetailFragment);
			}
			break;
		case TAB_ALLMUSIC:
			if (mAllMusicFragment.isHidden()) {
				ft.show(mAllMusicFragment);
			}
			break;

		default:
			break;
		}

		// Unlike the commitNow in initFragment, a plain commit is applied later on the main
		// thread.
		ft.commit();
	}

	private void showNotice() {
		// The notice request is made once per onCreate. Errors are ignored, so no dialog appears
		// when the request fails.
		LogicFactory.getInstance().getMeExtraLogic(this).getNotice(this, new CallBackListener() {
					
					@Override
					public void onError(ErrorInfo errorInfo) {
					}
					
					@SuppressLint("InflateParams")
					@Override
					public void onComplete(HashMap<String, Object> callBackData) {
						// The notice body arrives under "data_key" as an HTML string and is loaded
						// into the WebView.
						String notice = (String) callBackData.get("data_key");
						
						View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_notice_view, null);
						
						View topView = view.findViewById(R.id.top_layout);
						TextView titleText = (TextView) view.findViewById(R.id.notice_title);
						WebView noticeWeb = (WebView) view.findViewById(R.id.notice_web);
						Button confirmBtn = (Button) view.findViewById(R.id.confirm);
						ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
						
						noticeWeb.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								Intent intent= new Intent();
							    intent.setAction(Intent.ACTION_VIEW);    
							    intent.setData(Uri.parse(url));  
							    try{
							    	startActivity(intent);
							    }catch(Exception e){
							    	e.printStackTrace();
							    }
								return true;
							}
						});
						
						noticeWeb.getSettings().setDefaultTextEncodingName("UTF-8");  
						noticeWeb.loadDataWithBaseURL("about:blank", notice, "text/html;charset=UTF-8", "UTF", null);
						
						
						// MAIN_STYLE 1 colors the title and button text with the main color. Any
						// other value uses white text on a main-color header and button.
						if(Constant.MAIN_STYLE==1){
							titleText.setTextColor(AppTool.getInstance().getMainColor(MainActivity.this));
							confirmBtn.setTextColor(AppTool.getInstance().getMainColor(MainActivity.this));
						}else{
							titleText.setTextColor(Color.WHITE);
							confirmBtn.setTextColor(Color.WHITE);
							confirmBtn.setBackgroundColor(AppTool.getInstance().getMainColor(MainActivity.this));
							topView.setBackgroundColor(AppTool.getInstance().getMainColor(MainActivity.this));
						}
						
						// The dialog is created before the listeners, so the close icon and the
						// confirm button both dismiss the same instance and do nothing else.
						final Dialog dialog = CustomDialog.getInstance().defineViewDialog(MainActivity.this, null, view);
						
						closeBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						confirmBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						dialog.show();
					}
				});
	}
}
