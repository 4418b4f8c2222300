/*
 * Shares text by opening a view intent whose URL is LINE_SHARE_URL followed by the encoded
 * message. It uses a lazily made single instance that holds no state.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LineShareTool {

	private static final String LINE_SHARE_URL = "http://line.me/R/msg/text/?";

	private static LineShareTool tool;

	public static LineShareTool getInstance() {
		if (tool == null) {
			tool = new LineShareTool();
		}
		return tool;
	}

	public void shareToLineByWeb(Context context, String msg) {
		// Uri.encode escapes spaces and reserved characters so the message stays one query value.
		// If no app handles the intent, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINE_SHARE_URL + Uri.encode(msg)));
		context.startActivity(intent);
	}
}
