/*
 * Shows the songs of one playlist, lets the user play from any row, drag rows to reorder them, and
 * pick rows to delete in an edit mode. The playlist is read from Bridge each time the fragment
 * becomes visible; getData then loads its songs through the local logic and fills the adapter.
 * Taps go to the adapter's selection while it is editing and start playback otherwise. The two
 * header buttons drive edit mode, and every successful delete or reorder reloads the list from
 * storage.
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
import com.app.anbox.adapter.PlaylistDetailAdapter;
import com.app.anbox.customView.DragListView;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CListDetailFragment extends BaseFragment
{
    
    private View mPropmtView;                                   //提示布局
    private DragListView mDataListView;                             //数据ListView
    private PlaylistDetailAdapter mAdapter;                             //数据Adapter
    /**
     * Set only by getData's success callback; playMusic and sort index into it, so they rely on a
     * load having completed.
     */
    private ArrayList<PlayListDetailModel> dataList;                   //数据
    /**
     * Re-read from Bridge whenever the fragment is shown, then passed to every load, count update,
     * delete and reorder call.
     */
    private PlayListModel playListModel;
    
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // initUI must run first, because addActions and initData use the views it looks up and the
        // header views set up by initHeadView.
        View currentView = inflater.inflate ( R.layout.c_listdetail, container, false );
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
            // The fragment is shown and hidden rather than rebuilt, so each time it becomes
            // visible it takes the current playlist and reloads; a null playlist leaves the title
            // and rows as they were.
            playListModel = Bridge.getInstance().getPlayListModel(true);
            if ( null != playListModel )
            {
                // Appending "" makes a null name show as the text "null" instead of failing.
                titleText.setText ( playListModel.getPlayListName () + "" );
                getData ();
            }
        }
    }
    
    @Override
    public void onClick ( View v )
    {
        super.onClick ( v );
        if ( v == leftBtn || v == leftImage )
        {
            leftCilck ();
            
        }
        else if ( v == rightBtn || v == rightImage )
        {
            rightCilck ();
            
        }
        else if ( v == mPropmtView )
        {
            // The prompt only appears after a failed load, so tapping it retries the load.
            getData ();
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
        mDataListView = ( DragListView ) view.findViewById ( R.id.data_list );

    }
    
    /**
     * 初始化响应事件
     */
    public void addActions ()
    {
        mPropmtView.setOnClickListener ( this );
        mDataListView.setOnItemClickListener ( new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
            {
                // In edit mode a tap marks the row in the adapter for deletion instead of starting
                // playback.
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
        
        mDataListView.setDropListener ( new DragListView.DropListener()
        {
            
            @Override
            public void drop ( int from, int to )
            {
                // Called when a dragged row is dropped, with the row's start and end positions in
                // the list.
                sort ( from, to );
                
            }
        } );
    }
    
    /**
     * 初始化数据
     */
    public void initData ()
    {
        leftImage.setVisibility ( View.GONE );
        rightImage.setVisibility ( View.GONE );
        
        leftBtn.setVisibility ( View.VISIBLE );
        rightBtn.setVisibility ( View.VISIBLE );
        
        leftBtn.setText ( R.string.back );
        rightBtn.setText ( R.string.edit );
        
        // The adapter starts with no rows; getData supplies them once the load finishes.
        mAdapter = new PlaylistDetailAdapter ( getActivity (), null );
        mDataListView.setAdapter ( mAdapter );
    }

    /**
     * 获取数据
     */
    public void getData ()
    {
        // The prompt is hidden before loading and shown again only by onError.
        mPropmtView.setVisibility(View.GONE);
        LogicFactory.getInstance().getLocalLogic(getActivity()).getMusicsByPlayList(getActivity(),playListModel, new CallBackListener()
        {
            
            @Override
            public void onError ( ErrorInfo error )
            {
                mPropmtView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onComplete ( HashMap<String, Object> datas )
            {
                mPropmtView.setVisibility(View.GONE);
                // The songs come back under the key "data_key"; their count is written back to the
                // playlist, with a null callback so the update's result is ignored.
                dataList = ( ArrayList<PlayListDetailModel> ) datas.get("data_key");
                playListModel.setPlayListCount(dataList.size());
                LogicFactory.getInstance().getLocalLogic(getActivity()).updatePlayList(getActivity(), playListModel, null);
                mAdapter.setData(dataList);
            }
        } );
    }
    
    
    /**
     * 左侧点击
     */
    private void leftCilck()
    {
        // While editing, the left button works as cancel and leaves edit mode without deleting.
        // Otherwise it switches to the playlist tab.
        if ( mAdapter.isEditing() )
        {
            editPlayListChange(); 
        }
        else
        {
            Bridge.getInstance().switchTab(MainActivity.TAB_PLAYLIST, true);
        }
    }

    private void rightCilck()
    {
        if ( mAdapter.isEditing() )
        {
            // While editing, the right button reads "done" and leads to the delete step; otherwise
            // it turns edit mode on.
            deleteMusicDialog ();
        }
        else
        {
            editPlayListChange();
        }
    }
    
    private void playMusic(int position)
    {
        // Unwraps each playlist row into its MusicModel so the player gets the whole list,
        // starting at the tapped position and tagged with TAB_LISTDETAIL as where playback came
        // from.
        ArrayList<MusicModel> musicList = new ArrayList<MusicModel>();
        for(int i = 0;i<dataList.size();i++)
        {
            musicList.add(dataList.get(i).getMusicModel());
        }
        
        Bridge.getInstance().playDialog(getActivity(), musicList, position, MainActivity.TAB_LISTDETAIL);
    }
    
    private void editPlayListChange()
    {
        // Flips edit mode and relabels the buttons to match: cancel/done while editing, back/edit
        // otherwise.
        mAdapter.setEditing ( !mAdapter.isEditing () );
        if ( mAdapter.isEditing () )
        {
            leftBtn.setText ( R.string.cancel );
            rightBtn.setText ( R.string.done );
        }
        else
        {
            leftBtn.setText ( R.string.back );
            rightBtn.setText ( R.string.edit );
        }
    }
    
    /**
     * 删除音频的弹频
     */
    private void deleteMusicDialog ()
    {
        // With nothing selected, "done" just leaves edit mode and shows no dialog.
        if ( !mAdapter.hasSelected () )
        {
            editPlayListChange();
        }
        else
        {
            // Only the delete button's listener acts; the cancel button's listener does nothing.
            AdDialog.getInstance ().showBigAdDialog (
                    getActivity(),
                    getString ( R.string.delete_propmt ), null, getString ( R.string.cancel ), getString ( R.string.delete ),
                    new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick ( View v )
                        {

                        }
                    }
                    , new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick ( View v )
                        {
                            deleteMusic ();
                        }
                    } );
        }
    }
    
    /**
     * 删除音频
     */
    private void deleteMusic()
    {
        // The adapter keeps selections in a map keyed by string; only the values are sent, in the
        // map's iteration order.
        HashMap<String,PlayListDetailModel> deleteMusics = mAdapter.getSelectedList();
        ArrayList<PlayListDetailModel> deleteModel = new ArrayList<PlayListDetailModel>();
        Iterator<String> iter = deleteMusics.keySet().iterator();
        while(iter.hasNext())
        {
            String key = iter.next();
            deleteModel.add(deleteMusics.get(key));
        }
        LogicFactory.getInstance().getLocalLogic(getActivity()).deleteMusicsFromPlayList(getActivity(), deleteModel, playListModel, new CallBackListener()
        {
            
            @Override
            public void onError(ErrorInfo error)
            {
                Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onComplete(HashMap<String, Object> datas)
            {
                getData();
            }
        });
        // Edit mode is switched off at once, without waiting for the delete result; success
        // reloads the list, failure only shows a toast.
        editPlayListChange();
    }
    
    private void sort(int from , int to)
    {
        // Only the two rows at from and to are handed to exchangeMusicInPlayList; on success the
        // list is reloaded, so the rows shown match the order that was stored.
        LogicFactory.getInstance().getLocalLogic(getActivity()).exchangeMusicInPlayList(getActivity(), dataList.get(from), dataList.get(to), new CallBackListener()
        {
            
            @Override
            public void onError(ErrorInfo error)
            {
                LOG.e("", "排序出错");
                Toast.makeText(getActivity(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onComplete(HashMap<String, Object> datas)
            {
                LOG.e("", "排序成功");
                getData();
            }
        });
        
    }
}
