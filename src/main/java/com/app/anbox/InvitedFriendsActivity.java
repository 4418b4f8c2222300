/*
 * Shows the user's own invitation code and how many invitations it counts, lets the user copy or
 * share an invitation message through several channels, and submits a code typed by the user.
 * onCreate binds the views, creates an InvitationLogicImpl and calls updateData. updateData asks
 * login for the invitation data and fills the two text views, either from the model login returns
 * at once or from the one handed to onComplete. The invitationModel field is the shared state:
 * copy and share actions do nothing until it holds a model with a non-null id. While a request
 * runs, the refresh icon is hidden and the loading bar shown, and the callbacks switch them back.
 */
package com.app.anbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.CImageView;
import com.app.anbox.customView.CustomDialog;
import com.app.anbox.customView.MarqueeTextView;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.invitation.IInvitationLogic;
import com.app.anbox.invitation.InvitationConfig;
import com.app.anbox.invitation.InvitationLogicImpl;
import com.app.anbox.invitation.InvitationModel;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.AppTool;

import java.util.HashMap;

/**
 * 招待友人
 *
 */
public class InvitedFriendsActivity extends Activity implements View.OnClickListener{
	/**
	 * Root of the title bar; its background is tinted with the main color only when MAIN_STYLE is
	 * not 1.
	 */
	private View mRootLayout;

	private CImageView mLeftBtn;
	private CImageView mRightBtn;
	
	private ProgressBar mLoadingBar;
	private MarqueeTextView mTitleView;
	
	private TextView mText01;
	private TextView mText02;
	private TextView mText03;
	
	private TextView inviteIdTextView;
	private TextView inviteNumTextView;
	private Button copyBtn;
	private Button sendBtn;
	
	private CImageView emailBtn;
	private CImageView twitterBtn;
	private CImageView facebookBtn;
	private CImageView lineBtn;
	private CImageView mixiBtn;
	private CImageView otherBtn;
	
	private EditText inviteIdEditText;
	
	private IInvitationLogic invitationLogic;
	/**
	 * Stays null until a login call yields a model, and is written both from login's return value
	 * and from onComplete.
	 */
	private InvitationModel invitationModel = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_friend);
		init();
		invitationLogic = new InvitationLogicImpl();
		// Must run after init and after invitationLogic is assigned, because updateData toggles
		// mRightBtn and mLoadingBar and calls login on invitationLogic.
		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Needs setContentView to have run first, since every lookup here reads views from the
	 * inflated activity_invited_friend layout.
	 */
	private void init(){
		mRootLayout = findViewById(R.id.title_root_layout);
		mLeftBtn = (CImageView) findViewById(R.id.left_btn_img);
		mRightBtn = (CImageView) findViewById(R.id.right_btn_img);
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.VISIBLE);
		
		mLeftBtn.setImageResource(R.drawable.back);
		mRightBtn.setImageResource(R.drawable.refresh);
		
		// Style 1 tints only the icons with the main color and leaves the bar background alone;
		// any other style uses white icons on a bar filled with the main color.
		if(Constant.MAIN_STYLE == 1){
			mLeftBtn.setColorFilter(AppTool.getInstance().getMainColor(this));
	        mRightBtn.setColorFilter(AppTool.getInstance().getMainColor(this));
		}else{
			mLeftBtn.setColorFilter(Color.WHITE);
			mRightBtn.setColorFilter(Color.WHITE);
    	    mRootLayout.setBackgroundColor(AppTool.getInstance().getMainColor(this));
		}
		
		mTitleView = (MarqueeTextView) findViewById(R.id.title);
		mLoadingBar = (ProgressBar) findViewById(R.id.title_loading_bar);
		mTitleView.setText(getString(R.string.invition_friend));
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.VISIBLE);
		
		mText01 = (TextView) findViewById(R.id.title_01);
		mText02 = (TextView) findViewById(R.id.title_02);
		mText03 = (TextView) findViewById(R.id.title_03);
	    
		mText01.setTextColor(AppTool.getInstance().getMainColor(this));
		mText02.setTextColor(AppTool.getInstance().getMainColor(this));
		mText03.setTextColor(AppTool.getInstance().getMainColor(this));
		
		inviteIdTextView = (TextView) findViewById(R.id.invite_myid);
		inviteNumTextView = (TextView) findViewById(R.id.invite_num);
		copyBtn = (Button) findViewById(R.id.invite_copy_btn);
		sendBtn = (Button) findViewById(R.id.invite_send_btn);
		
		emailBtn = (CImageView) findViewById(R.id.invite_email);
		twitterBtn = (CImageView) findViewById(R.id.invite_twitter);
		facebookBtn = (CImageView) findViewById(R.id.invite_facebook);
		lineBtn = (CImageView) findViewById(R.id.invite_line);
		mixiBtn = (CImageView) findViewById(R.id.invite_mixi);
		otherBtn = (CImageView) findViewById(R.id.invite_other);
		
		inviteIdEditText = (EditText) findViewById(R.id.invite_input);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		emailBtn.setOnClickListener(this);
		twitterBtn.setOnClickListener(this);
		facebookBtn.setOnClickListener(this);
		lineBtn.setOnClickListener(this);
		mixiBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
		
		// Gives the send button the first focus, so the code input field does not start focused.
		sendBtn.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id: the left icon closes the screen, the right icon
		// reloads the invitation data, and ids not listed are ignored.
		switch (v.getId()) {
		case R.id.invite_copy_btn:
			copyId();
			break;
		case R.id.invite_email:
			sendByEmail();
			break;
		case R.id.invite_twitter:
			sendByTwitter();
			break;
		case R.id.invite_facebook:
			sendByFacebook();
			break;
		case R.id.invite_line:
			sendByLine();
			break;
		case R.id.invite_mixi:
			sendByMixi();
			break;
		case R.id.invite_other:
			sendByOther();
			break;
		case R.id.invite_send_btn:
			sendId();
			break;
		case R.id.left_btn_img:
				finish();
			break;
		case R.id.right_btn_img:
			updateData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新UI
	 */
	private void updateData(){
		//获取招待信息
		mRightBtn.setVisibility(View.INVISIBLE);
		mLoadingBar.setVisibility(View.VISIBLE);
		// The value login returns is assigned after the call ends, so if onComplete already ran
		// during the call, this assignment replaces the model it stored.
		invitationModel = invitationLogic.login(this,true,new CallBackListener() {
			
			@Override
			public void onError(ErrorInfo error) {
				mRightBtn.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onComplete(HashMap<String, Object> values) {
				mRightBtn.setVisibility(View.VISIBLE);
				mLoadingBar.setVisibility(View.INVISIBLE);
				// onComplete needs values to carry a non-null InvitationModel under "data_key",
				// because the next two lines use it without a null check.
				invitationModel = (InvitationModel) values.get("data_key");
				inviteIdTextView.setText(invitationModel.getInvitationId());
				// The count goes through String.valueOf because TextView.setText(int) would treat
				// the number as a string resource id.
				inviteNumTextView.setText(String.valueOf(invitationModel.getInvitationCount()));
			}
		});
		// Covers a model that login returns directly, so the texts show at once without waiting
		// for the callback.
		if(invitationModel != null){
			inviteIdTextView.setText(invitationModel.getInvitationId());
			inviteNumTextView.setText(String.valueOf(invitationModel.getInvitationCount()));
		}
	}
	
	/**
	 * 复制招待码
	 */
	private void copyId(){
		// Does nothing until a model with a non-null id has been loaded.
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				// A configured template has its {invateId} placeholder replaced by the id, for
				// example "Use code {invateId}" with id "AB12" becomes "Use code AB12"; a template
				// without the placeholder is used unchanged.
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				// The fallback applies only when no template came back at all; the string resource
				// is formatted with the id, the iOS link and the Android link as its three
				// arguments, in that order.
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Passes both the full message and the bare id, leaving the invitation logic to
				// decide what goes where.
				invitationLogic.copyId(this,message,id);
			}
		}
	}
	
	/**
	 * 提交输入的招待码
	 */
	private void sendId(){
		// getText().toString() returns a string rather than null, so the empty check is the one
		// that matters; input made only of spaces is still sent.
		String id = inviteIdEditText.getText().toString();
		// Empty input returns at once: no request, no loading state and no dialog.
		if(id != null && !id.equals("")){
			mRightBtn.setVisibility(View.INVISIBLE);
			mLoadingBar.setVisibility(View.VISIBLE);
			invitationLogic.invitation(this,id,new CallBackListener() {
				
				@Override
				public void onError(ErrorInfo error) {
					mRightBtn.setVisibility(View.VISIBLE);
					mLoadingBar.setVisibility(View.INVISIBLE);
					String message = getString(R.string.error_unkown);
					// Maps the known error codes to their own messages; any other code keeps the
					// generic error_unkown text.
					switch (error.getErrorCode()) {
					case InvitationConfig.STATE_NULL:
						message = getString(R.string.invite_null_error);
						break;
					case InvitationConfig.STATE_NOT_EXIST:
						message = getString(R.string.invite_id_error);
						break;
					case InvitationConfig.STATE_INVITED:
						message = getString(R.string.invite_invited_error);
						break;
					case InvitationConfig.STATE_OWN:
						message = getString(R.string.invite_own_error);
						break;
					default:
						break;
					}
					// Shows the chosen message in a confirm dialog titled with the app name,
					// passing null as the last argument.
					CustomDialog.getInstance().confirmDialog(InvitedFriendsActivity.this, getString(R.string.app_name), message, null).show();
				}
				
				@Override
				public void onComplete(HashMap<String, Object> values) {
					Toast.makeText(InvitedFriendsActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
					// Reloads the invitation data after a successful submit; the loading state set
					// before the request is cleared by updateData's own callbacks, not here.
					updateData();
				}
			});
		}
	}
	
	/**
	 * 通过E-mail
	 */
	private void sendByEmail(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				// Builds the message the same way copyId does, from the template or from the
				// formatted fallback.
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Email gets only the message text, not the bare id.
				invitationLogic.sendMessageByEmail(this,message);
			}
		}
	}
	
	
	/**
	 * 通过facebook
	 */
	private void sendByFacebook(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Facebook takes a third argument, passed here as null.
				invitationLogic.sendMessageByFacebook(this,message,null);
			}
		}
	}
	
	/**
	 * 通过twitter
	 */
	private void sendByTwitter(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Same message, sent through Twitter.
				invitationLogic.sendMessageByTwitter(this,message);
			}
		}
	}
	
	/**
	 * 通过line
	 */
	private void sendByLine(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Same message, sent through LINE.
				invitationLogic.sendMessageByLine(this,message);
			}
		}
	}
	/**
	 * 通过mixi
	 */
	private void sendByMixi(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Same message, sent through mixi.
				invitationLogic.sendMessageByMixi(this,message);
			}
		}
	}
	/**
	 * 通过other
	 */
	private void sendByOther(){
		if(invitationModel != null){
			String id = invitationModel.getInvitationId();
			if(id != null){
				String message = AppTool.getInstance().getInvateMessage(this);
				if(message != null && message.contains("{invateId}")){
					message = message.replace("{invateId}", id);
				}
				if(message == null){
					message = String.format(getString(R.string.invite_share_message), id,AppTool.getInstance().getIosUrl(this),AppTool.getInstance().getAndUrl(this));
				}
				// Same message, handed to the generic share path for any other channel.
				invitationLogic.sendMessageByOther(this,message);
			}
		}
	}
}
