/*
 * Keeps one list of login listeners and fans login and logout events out to them, using
 * AppContext.user as the current state. New listeners are told the current state at once and then
 * added only if they are not already present.
 */
package com.dalvatra.tzn.gctools.util;

import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.bean.User;

import java.util.ArrayList;

public class LoginStateManager {
	private LoginStateManager(){

	}
	private static LoginStateManager instance;
	public static LoginStateManager getInstance(){
		if (instance == null) {
			instance = new LoginStateManager();
		}
		return instance;
	}
	ArrayList<LonginListener> listeners=new ArrayList<LonginListener>();
	public void notifyLogin(User user){
		// The user is stored before any listener runs, so listeners and later addListener calls
		// see it.
		AppContext.user=user;
		for(LonginListener listener:listeners){
			if(listener!=null){
				listener.onLogin(user);
			}
		}
	}
	public void notifyLogOut(){
		// AppContext.user is left unchanged here.
		for(LonginListener listener:listeners){
			if(listener!=null){
				listener.onLogout();
			}
		}
	}
	public void addListener(LonginListener listener){
		if(AppContext.user!=null){
			// The callback runs even when the listener is already registered and will not be added
			// again.
			listener.onLogin(AppContext.user);
		}else{
			listener.onLogout();
		}
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	public void removeListener(LonginListener listener){
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
	public interface LonginListener{
		public void onLogin(User user);
		public void onLogout();
	}
}
