/*
 * A lazily created singleton that stores integer source selections in its own preferences file. It
 * keeps a server source, a search source, a user-chosen source and an open-choose value. getSource
 * resolves the effective source by preferring the user choice and falling back to the server
 * source. getSourceName and getSourceString map that effective value to a display label and a
 * short code.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SourceTool {
	
	private static SourceTool instance = null;
	
	/**
	 * All four keys (server_source, search_source, source, open_choose) live in this one file.
	 */
	private final String CONFIG_INFO="config_source_info";
	
	private SourceTool(){}
	
	public static SourceTool getInstance(){
		if(instance==null){
			instance = new SourceTool();
		}
		return instance;
	}

	public void setServerSource(final Context context, final int source){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("server_source", source);
        editor.commit();
	}
	
	public int getSearchSource(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        // Returns 2 when setSearchSource has never been called.
        return sp.getInt("search_source", 2);
	}
	
	public void setSearchSource(final Context context, final int source){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("search_source", source);
        editor.commit();
	}
	
	public int getServerSource(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        // Returns 5 when setServerSource has never been called; getSource relies on this default.
        return sp.getInt("server_source", 5);
	}

	public void setSource(final Context context, final int source){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("source", source);
		editor.commit();
	}
	
	public int getSource(Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        // -1 marks "never chosen", which also happens after setSource(context, -1). In that case
        // the server source is used, so on a fresh install the effective source is 5.
        int source = sp.getInt("source", -1);
        if(source == -1){
        	source = getServerSource(context);
        }
        return source;
	}
	
	public void setOpenChoose(final Context context, final int openChoose){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("open_choose", openChoose);
        editor.commit();
	}
	
	public int getOpenChoose(final Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_INFO, Context.MODE_PRIVATE);
        return sp.getInt("open_choose", 1);
	}

	public String getSourceName(final Context context){
		// Any value not listed, including 1, keeps "A". So source 1 gives "A" here but "xm" in
		// getSourceString.
		String result = "A";
		int source = getSource(context);
		if (source == 4) {
			result = "A";
		} else if (source == 2) {
			result = "B";
		} else if (source == 3) {
			result = "C";
		} else if (source == 5) {
			result = "YouTube";
		}

		return result;
	}

	public String getSourceString(final Context context){
		// Unmatched values, such as 0 or 6, keep "dm", the same code as source 2.
		String result= "dm";
		int source = getSource(context);
		if(source == 4){
			result= "ns";
		}else if(source == 2){
			result= "dm";
		}else if(source == 3){
			result= "kw";
		}else if(source == 1){
			result= "xm";
		}else if(source == 5){
			result= "yt";
		}
		return result;
	}
	
}
