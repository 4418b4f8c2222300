/*
 * Shows the current playback queue that Bridge holds, with a header title giving the playing
 * song's position as "n/total". Each time the fragment becomes visible it takes the queue from
 * Bridge and redraws; tapping a row starts playback of that queue at that row, and the left header
 * image goes back.
 */
package com.app.anbox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.adapter.MusicAdapter;
import com.app.anbox.info.Bridge;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;

public class CPlayingFragment extends BaseFragment
{
    
    private View mPropmtView;                                   //提示布局
    private TextView mPropmtText;                               //提示布局内容
    private ListView mDataListView;                             //数据ListView
    private MusicAdapter mAdapter;                             //数据Adapter
    /**
     * Holds the queue reference taken from Bridge; this fragment never loads songs itself.
     */
    private ArrayList<MusicModel> dataList;                   //数据
    
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View currentView = inflater.inflate ( R.layout.c_playing, container, false );
        initUI ( currentView );
        addActions ();
        initData ();
        return currentView;
    }
    
    @Override
    public void onHiddenChanged ( boolean hidden )
    {
        super.onHiddenChanged ( hidden );
        if ( !hidden )
        {
            // Re-read on every show, so the list and title follow whatever is playing at that
            // moment.
            dataList = Bridge.getInstance().getNowPlayingList(true);
            getData ();
        }
    }
    
    @Override
    public void onClick ( View v )
    {
        super.onClick ( v );
        // Only the left header control is handled here; the right image is hidden in initData.
        if ( v == leftBtn || v == leftImage )
        {
            Bridge.getInstance().goBack();
        }
    }
    
    /**
     * 初始化UI
     * 
     * @param view
     */
    public void initUI ( View view )
    {
        initHeadView ( view, this );
        mPropmtView = view.findViewById ( R.id.propmt_layout );
        mPropmtText = ( TextView ) view.findViewById ( R.id.propmt_textview );
        mDataListView = ( ListView ) view.findViewById ( R.id.data_list );

    }
    
    /**
     * 初始化响应事件
     */
    public void addActions ()
    {
        mDataListView.setOnItemClickListener ( new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
            {
                if ( mAdapter.isEditing () )
                {
                    mAdapter.selectItem ( position );
                }
                else
                {
                    playMusic ( position );
                }
            }
        } );
        
    }
    
    /**
     * 初始化数据
     */
    public void initData ()
    {
        leftImage.setVisibility ( View.VISIBLE );
        // INVISIBLE, unlike GONE, keeps the right image's space in the header.
        rightImage.setVisibility ( View.INVISIBLE );
        
        leftBtn.setVisibility ( View.GONE );
        rightBtn.setVisibility ( View.GONE );
        
        leftImage.setImageResource ( R.drawable.back );
        rightImage.setImageResource ( R.drawable.back );
        titleText.setText ( R.string.now_playing );

        // This text is only seen when getData finds the queue null or empty.
        mPropmtText.setText ( R.string.no_playing );
        mAdapter = new MusicAdapter ( getActivity (), null );
        mDataListView.setAdapter ( mAdapter );
    }
    
    /**
     * 获取数据
     */
    public void getData ()
    {
        // A null or empty queue shows the prompt, hides the list and keeps the plain title.
        if ( null == dataList || dataList.size () <= 0 )
        {
            titleText.setText ( R.string.now_playing );
            mPropmtView.setVisibility ( View.VISIBLE );
            mDataListView.setVisibility ( View.GONE );
        }
        else
        {
            mPropmtView.setVisibility ( View.GONE );
            mDataListView.setVisibility ( View.VISIBLE );
            MusicModel playingModel = Bridge.getInstance().getNowPlayingModel(false);
            // The adapter gets the playing song as well as the rows.
            mAdapter.setPlayingModel( playingModel );
            mAdapter.setData ( dataList );
            // Finds the playing song's index by music id, keeping the last match; with no match it
            // stays 0. For example, a match at index 2 of 5 gives the title "3/5".
            int num = 0;
            for(int i = 0;i<dataList.size();i++)
            {
                if(playingModel.getMusicId().equals(dataList.get(i).getMusicId()))
                {
                    num = i;
                }
            }
            titleText.setText(1+num+"/"+dataList.size());
        }
    }
    

    private void playMusic(int position)
    {
        // Copies the rows into a new list before handing it to the player, along with the tapped
        // position and TAB_NOW_PLAYING.
        ArrayList<MusicModel> musicList = new ArrayList<MusicModel>();
        for(int i = 0;i<dataList.size();i++)
        {
            musicList.add(dataList.get(i));
        }
        Bridge.getInstance().playDialog(getActivity(), musicList, position, MainActivity.TAB_NOW_PLAYING);
    }

}
