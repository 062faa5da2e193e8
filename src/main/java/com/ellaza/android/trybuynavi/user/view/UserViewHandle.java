/*
 * Maps the action code in viewPara to what the user module shows. Four codes (4096, 4097, 4099,
 * 327713) each inflate a layout, bind a new view event to it, attach that event under the current
 * view event and show the view. Four others carry results: login success, login failure, register
 * success, and a reply handed to the find-password screen. The success paths call goBack on the
 * top screen and then, in a posted Runnable, call setSecondView when the history node's own view
 * event is an OptionMainTabViewEvent. back and reStartView bring a screen from history to the
 * front again.
 */
package com.ellaza.android.trybuynavi.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.view.OptionMainTabViewEvent;
import com.ellaza.android.trybuynavi.util.FrameHelper;

public class UserViewHandle extends ViewHandleAbs {

	/**
	 * Holds the proxy from the latest switchView call.
	 */
	private IActivityProxy	mAct	= null;

	@Override
	public void init() {
		
	}

	@Override
	public void pretreatUI(IActivityProxy act) {

	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

	@Override
	public void switchView(IActivityProxy act) {
		mAct = act;
		switch (viewPara.actionType) {
		//用户登录
		case 4096:
			View userloginview = ( (LayoutInflater) act.getContext()
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate( R.layout.user_login , null );
			UserLoginViewEvent userloginVE = new UserLoginViewEvent(tag, viewPara, act);
			// registerListener must run on the inflated view before it is shown, because it finds
			// the screen's widgets through that view; the other three screens follow the same
			// order.
			userloginVE.registerListener( userloginview );
			act.getCurrViewEvent().addSubViewAction(userloginVE);
			FrameHelper.showView(act, userloginview);
			break;
		case 4097:
			View userregisterview = ( (LayoutInflater) act.getContext()
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate( R.layout.user_register , null );
			UserRegisterViewEvent userregisterVE = new UserRegisterViewEvent(tag, viewPara, act);
			userregisterVE.registerListener( userregisterview );
			act.getCurrViewEvent().addSubViewAction(userregisterVE);
			FrameHelper.showView(act, userregisterview);
			break;
			
		case 4099:
			View userfindviewView = ( (LayoutInflater) act.getContext()
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate( R.layout.user_findpwd , null );
			UserFindPwdViewEvent userfindpwdVE = new UserFindPwdViewEvent(tag, viewPara, act);
			userfindpwdVE.registerListener( userfindviewView );
			act.getCurrViewEvent().addSubViewAction(userfindpwdVE);
			FrameHelper.showView(act, userfindviewView);
			break;
		case 327713:
			View myaccountView = ( (LayoutInflater) act.getContext()
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate( R.layout.user_my_account , null );
			UserExitsViewEvent myaccountVE = new UserExitsViewEvent(tag, viewPara, act);
			myaccountVE.registerListener( myaccountView );
			act.getCurrViewEvent().addSubViewAction(myaccountVE);
			FrameHelper.showView(act, myaccountView);
			break;
	//--------------------	返回值	
		
		
		case 12288:
			Toast.makeText(NaviApplication.getInstance(), "登录成功", Toast.LENGTH_LONG).show();
			IViewEvent cve = act.getCurrViewEvent().getTopViewEvent();
			cve.goBack();
			// new Handler() binds to the calling thread's Looper, so the posted check runs only
			// after this switchView call and the goBack above have returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if(getHistoryNode().selfViewEvent instanceof OptionMainTabViewEvent){
						OptionMainTabViewEvent ve = (OptionMainTabViewEvent) getHistoryNode().selfViewEvent;
						ve.setSecondView();
					}
				}
			});
			break;
		case 12289:
			((UserLoginViewEvent)(act.getCurrViewEvent().getViewEventByName(UserLoginViewEvent.class.getName()))).doRefreshView(viewPara);
			break;
			
		case 16384:	//注册成功
			// The top history node is popped and its view event synced with its parent before
			// goBack, then the same deferred setSecondView check as for login runs.
			HistoryNode node = ViewEventAbs.popTopHistoryNode();
			node.selfViewEvent.getParent().syncViewEvent(node.selfViewEvent);
			cve = act.getCurrViewEvent().getTopViewEvent();
			cve.goBack();
			new Handler().post(new Runnable() {
				@Override
				public void run() {
				
					if(getHistoryNode().selfViewEvent instanceof OptionMainTabViewEvent){
						OptionMainTabViewEvent ve = (OptionMainTabViewEvent) getHistoryNode().selfViewEvent;
						ve.setSecondView();
					}
				}
			});
			break;
		case 20480:
			((UserFindPwdViewEvent)(act.getCurrViewEvent().getTopViewEvent())).doRefreshView(viewPara);
			break;
		default:
			break;
		}
	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		ViewPara selfPara = curHistoryNode.viewPara;
		IViewEvent event = curHistoryNode.selfViewEvent;
		ViewPara srcViewPara = this.viewPara;
		// Nothing is restarted unless the node's ViewPara, the node's view event and this handle's
		// viewPara are all present.
		if (null != selfPara && null != event && null != srcViewPara) {
			this.reStartView(act, event, selfPara, srcViewPara);
		}
	}

	/**
	 * 后退栈启动，让某个后退事件显示
	 * 
	 * @param srcPara
	 *            引发后退事件的界面参数
	 */
	protected boolean reStartView(IActivityProxy proxy, IViewEvent event,
			ViewPara selfPara, ViewPara srcPara) {
		// isOk is never changed, so this always returns false; the work is showing the event's
		// parent view and then giving it selfPara through updateViewPara.
		boolean isOk = false;
		FrameHelper.showView(proxy, event.getParentView());
		event.updateViewPara(selfPara);
		return isOk;

	}
}
