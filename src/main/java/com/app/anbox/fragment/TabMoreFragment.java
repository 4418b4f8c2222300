/*
 * Settings screen: rows for the main color, the content source, the region, inviting friends,
 * rating and feedback, plus text showing the source name, the region, the saved count against its
 * limit, and the app version. Row clicks go to onClick, which opens the color dialog, a bottom
 * popup of source choices, or another activity. updateUI reads the stored settings and sets which
 * rows are visible and what they show. It runs on resume, on becoming visible, and after a source
 * is picked, so the screen always reflects what is stored.
 */
package com.app.anbox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.InvitedFriendsActivity;
import com.app.anbox.RegionActivity;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.ColorPickerDialog;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceInfoTool;
import com.app.anbox.tool.OtherTool;
import com.app.anbox.tool.SourceTool;
import com.app.anbox.tool.YTTool;

public class TabMoreFragment extends BaseFragment
{
    
    private View mColorLayout;                       //颜色布局
    private View mSourceLayout;                     //源布局
    private View mRegionLayout;                     //区域布局
    private View mInvateLayout;                     //邀请朋友布局
    private View mOfficialLayout;                     //去评分布局
    private View mFeedBackLayout;                     //反馈布局
    private TextView mSourceText;                      //源text
    private TextView mRegionText;                      //区域text
    private TextView mSpaceText;                      //空间text
    private TextView mVersionText;                      //版本text
    
    /**
     * Built once in onCreateView and reused each time the source row is tapped.
     */
    private PopupWindow mPopupWindow;
    /**
     * Created in initUI with the stored color as its starting value.
     */
    private ColorPickerDialog dialog;

    
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View currentView = inflater.inflate ( R.layout.tab_more, container, false );
        initUI ( currentView );
        addActions ();
        initData ();
        // The popup is built once here, so showPopupMenu only positions it.
        createPopupMenu ();
        return currentView;
    }
    @Override
    public void onResume ()
    {
        // Refreshing on resume updates the region text after returning from RegionActivity, since
        // that screen is started as a separate activity.
        super.onResume ();
        updateUI ();
    }
    
    @Override
    public void onHiddenChanged ( boolean hidden )
    {
        super.onHiddenChanged ( hidden );
        if ( !hidden )
        {
            // Other tabs can change the saved count, so the values are re-read whenever this tab
            // becomes visible again.
            updateUI ();
        }
    }
    
    @Override
    public void onClick ( View v )
    {
        super.onClick ( v );
        if ( v == mColorLayout )
        {
            dialog.show ();
        }
        else if ( v == mSourceLayout )
        {
            showPopupMenu ();
        }
        else if ( v == mRegionLayout )
        {
            showRegion ();
        }
        else if(v == mInvateLayout)
        {
            intoInvition ();
        }
        else if(v == mOfficialLayout)
        {
            OtherTool.getInstance ().gotoGoogleComment ( getActivity () );
        }
        else if(v == mFeedBackLayout)
        {
            // Feedback is opened with an empty string as its second argument.
            OtherTool.getInstance ().feedback ( getActivity (), "" );
        }
    }
    
    /**
     * 初始化布局
     */
    public void initUI ( View view )
    {
        initHeadView ( view, this );
        mColorLayout = view.findViewById ( R.id.layout_setting_color );
        mSourceLayout = view.findViewById ( R.id.layout_setting_source );
        mRegionLayout = view.findViewById ( R.id.layout_setting_region );
        mInvateLayout = view.findViewById ( R.id.layout_collect_invate );
        mOfficialLayout = view.findViewById ( R.id.layout_collect_official );
        mFeedBackLayout = view.findViewById ( R.id.layout_others_feedback );
        
        
        mSourceText=(TextView)view.findViewById ( R.id.source_setting_source );
        mRegionText=(TextView)view.findViewById ( R.id.source_setting_region );
        mSpaceText=(TextView)view.findViewById ( R.id.limit_collect_space );
        mVersionText=(TextView)view.findViewById ( R.id.version_others_version );
        
        // Picking a color saves it, calls switchTab with -1, and then recolors this screen's
        // header.
        dialog = new ColorPickerDialog ( getActivity (), getString ( R.string.color_choose ),
                new ColorPickerDialog.OnColorChangedListener()
                {
                    @Override
                    public void colorChanged ( int color )
                    {
                        AppTool.getInstance().setMainColor( getActivity(), color );
                        Bridge.getInstance().switchTab(-1, true);
                        // When MAIN_STYLE is 1 the color goes to the title text; any other style
                        // fills the header background with it.
                        if (Constant.MAIN_STYLE == 1)
                        {
                            titleText.setTextColor ( AppTool.getInstance().getMainColor ( getActivity() ) );
                        }
                        else
                        {
                            rootLayout.setBackgroundColor ( AppTool.getInstance().getMainColor ( getActivity() ) );
                        }
                    }
                } );
        dialog.setmInitialColor ( AppTool.getInstance().getMainColor( getActivity() ) );
    }
    
    /**
     * 加载 用户操作事件
     */
    private void addActions ()
    {
        mColorLayout.setOnClickListener ( this );
        mSourceLayout.setOnClickListener ( this );
        mRegionLayout.setOnClickListener ( this );
        mInvateLayout.setOnClickListener ( this );
        mOfficialLayout.setOnClickListener ( this );
        mFeedBackLayout.setOnClickListener ( this );
    }
    
    /**
     * 初始化数据
     */
    public void initData ()
    {
        titleText.setText ( R.string.tab_more );
    }
    
    private void updateUI ()
    {
        // A negative stored value hides the source row; zero or above shows it. The rating row
        // below follows the same rule with its own value.
        if ( AppTool.getInstance ().getOpenChoose ( getActivity () ) < 0 )
        {
            mSourceLayout.setVisibility ( View.GONE );
        }
        else
        {
            mSourceLayout.setVisibility ( View.VISIBLE );
        }
        
        if ( AppTool.getInstance ().getFiveStarEnble ( getActivity () ) < 0 )
        {
            mOfficialLayout.setVisibility ( View.GONE );
        }
        else
        {
            mOfficialLayout.setVisibility ( View.VISIBLE );
        }
        // The source name is read from SourceTool, so it shows whichever value updateSource stored
        // last.
        mSourceText.setText ( SourceTool.getInstance ().getSourceName ( getActivity () ) );
        // 区域设置只对源 5 显示
        if ( SourceTool.getInstance ().getSource ( getActivity () ) == 5)
        {
            mRegionLayout.setVisibility ( View.VISIBLE );
        }
        else
        {
            mRegionLayout.setVisibility ( View.GONE );
        }
        // The region text is filled even when the row is hidden.
        mRegionText.setText ( YTTool.getInstance ().getRegionModel ( getActivity () ).getRegionTitle () );
        // Shows the saved count over the limit, for example 12 saved with a limit of 100 gives
        // "12/100".
        int count = LogicFactory.getInstance().getLocalLogic(getActivity()).getCollectedCount(getActivity());
        mSpaceText.setText ( count+ "/"+ AppTool.getInstance () .getLimit ( getActivity () ) );
        mVersionText.setText ( DeviceInfoTool.getAppVersionName ( getActivity () ) );
    }
    
    @SuppressLint ( "InflateParams" )
    private void createPopupMenu ()
    {
        // No parent is given because the view belongs to the popup window, not to this layout; the
        // annotation silences the lint warning about that.
        View menuView = LayoutInflater.from ( getActivity () ).inflate ( R.layout.pop_source, null );
        mPopupWindow = new PopupWindow ( menuView,  ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        menuView.setFocusable ( true ); 
        mPopupWindow.setFocusable(true);
         // A touch outside the popup dismisses it; the non-null transparent background set next is
         // needed for that to work.
         mPopupWindow.setOutsideTouchable ( true ); 
        mPopupWindow.setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) ); 
        mPopupWindow.setAnimationStyle ( R.style.popupwindow_style ); 
        // Each choice dismisses the popup before storing its source value and refreshing;
        // source_youtube stores 5, the value that makes the region row visible.
        menuView.findViewById ( R.id.source_a ).setOnClickListener ( new View.OnClickListener()
        {
            
            @Override
            public void onClick ( View v )
            {
                mPopupWindow.dismiss ();
                updateSource ( 4 );
            }
        } );
        
        menuView.findViewById ( R.id.source_b ).setOnClickListener ( new View.OnClickListener()
        {
            
            @Override
            public void onClick ( View v )
            {
                mPopupWindow.dismiss ();
                updateSource ( 2 );
            }
        } );
        
        menuView.findViewById ( R.id.source_c ).setOnClickListener ( new View.OnClickListener()
        {
            
            @Override
            public void onClick ( View v )
            {
                mPopupWindow.dismiss ();
                updateSource ( 3 );
            }
        } );
        
        menuView.findViewById ( R.id.source_youtube ).setOnClickListener ( new View.OnClickListener()
        {
            
            @Override
            public void onClick ( View v )
            {
                mPopupWindow.dismiss ();
                updateSource ( 5 );
            }
        } );
    }
    
    private void showRegion()
    {
        Intent intent = new Intent(getActivity(),RegionActivity.class);
        startActivity(intent);
    }
    
    private void showPopupMenu ()
    {
        // Anchored to the header's root layout and placed along the bottom of the window.
        mPopupWindow.showAtLocation ( rootLayout, Gravity.BOTTOM, 0, 0 );
    }
    
    private void updateSource ( int source )
    {
        // Stores the new source, then redraws at once so the source name and the region row update
        // together.
        SourceTool.getInstance().setSource ( getActivity (), source );
        updateUI ();
    }
    
    private void intoInvition()
    {
        Intent intent = new Intent(getActivity(),InvitedFriendsActivity.class);
        startActivity(intent);
    }

}
