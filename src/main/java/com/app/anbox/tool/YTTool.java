/*
 * Keeps a YouTube client's search settings, API keys and cached per-player signature keys in one
 * private SharedPreferences file, and converts API time strings for display. Each getter/setter
 * pair reads and writes one preference key in that file, and each getter supplies its own default,
 * so no setter has to run first. The search getters return the string constants declared beside
 * them, and getPublishedAfterTime turns the stored upload-time choice into a UTC timestamp. The
 * remaining helpers are stateless: duration and date reformatting, and detecting the daily-quota
 * error in an API response.
 */
package com.app.anbox.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.app.anbox.info.Bridge;
import com.app.anbox.model.RegionModel;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class YTTool {
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static YTTool instance;
	/**
	 * Name of the single preferences file that every getter and setter here opens.
	 */
	private final String APP_CONFIG_INFO = "config_yt_info";

	public static YTTool getInstance() {
		if (instance == null) {
			instance = new YTTool();
		}
		return instance;
	}

	private YTTool() {

	}

	// 视频各种转化
	public String ytTimeFormat(String ytTime) {
		// Starts as the raw input, so any parse failure below returns the input unchanged.
		String timeDuration = ytTime;
		String opeString = ytTime;
		int hour = 0;
		int min = 0;
		int second = 0;
		try {
			// Drops the first two characters without checking them. Input shorter than two
			// characters throws here and is caught, and null input fails the same way and returns
			// null.
			opeString = opeString.substring("PT".length());
			// Each unit is split off in the order H, M, S, and the text after it becomes the rest
			// to parse. For "PT1H2M3S", hour=1 leaves "2M3S", min=2 leaves "3S", second=3.
			if (opeString.contains("H")) {
				String[] array = opeString.split("H");
				hour = Integer.valueOf(array[0]);
				if (array.length > 1) {
					opeString = array[1];
				}
			}

			if (opeString.contains("M")) {
				String[] array = opeString.split("M");
				min = Integer.valueOf(array[0]);
				if (array.length > 1) {
					opeString = array[1];
				}
			}

			if (opeString.contains("S")) {
				String[] array = opeString.split("S");
				second = Integer.valueOf(array[0]);
			}
			// Hours are folded into minutes rather than shown separately, so "PT1H2M3S" becomes
			// "62:03" and "PT5S" becomes "00:05".
			min = hour * 60 + min;
			String minString = "";
			if (min < 10) {
				minString = "0" + min;
			} else {
				minString = min + "";
			}

			String secondString = "";
			if (second < 10) {
				secondString = "0" + second;
			} else {
				secondString = second + "";
			}
			timeDuration = String.format("%s:%s", minString, secondString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeDuration;
	}

	public String ytCountFormat(long count) {
		// Plain decimal text with no grouping or abbreviation.
		return count + "";
	}

	// 结果事件存储
	// order
	public String getOrder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// Falls back to "relevance" when no order has been saved.
		return sp.getString("order_by", ORDER_BY_RELEVANCE);
	}

	public void setOrder(Context context, String orderBy) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("order_by", orderBy);
		// commit writes synchronously and its boolean result is ignored. The other setters here do
		// the same.
		editor.commit();
	}

	// #排序方式
	public static final String ORDER_BY_DATE = "date";
	public static final String ORDER_BY_RELEVANCE = "relevance";
	public static final String ORDER_BY_VIEWCOUNT = "viewCount";
	public static final String ORDER_BY_RATE = "rating";

	// length
	public String getLength(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// Both LENGTH_ALL and TIME_ALL are "any", so a missing value means no filter.
		return sp.getString("length", LENGTH_ALL);
	}

	public void setLength(Context context, String length) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("length", length);
		editor.commit();
	}

	// #时长
	public static final String LENGTH_ALL = "any";
	public static final String LENGTH_LONG = "long";
	public static final String LENGTH_SHORT = "short";
	public static final String LENGTH_MEDIUM = "medium";

	// time
	public String getUploadTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		return sp.getString("time", TIME_ALL);
	}

	public void setUploadTime(Context context, String time) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("time", time);
		editor.commit();
	}

	public String getPublishedAfterTime(Context context) {
		String uploadTime = getUploadTime(context);
		long time = System.currentTimeMillis();
		if (uploadTime.equals(TIME_DAY)) {
			// One day is 86,400,000 ms and one week is 604,800,000 ms. Both fit in an int.
			time = time - 24 * 60 * 60 * 1000;
		} else if (uploadTime.equals(TIME_WEEK)) {
			time = time - 7 * 24 * 60 * 60 * 1000;
		} else if (uploadTime.equals(TIME_MOUTH)) {
			// The 30L forces long arithmetic, because 30 days is 2,592,000,000 ms, which is past
			// the int maximum of 2,147,483,647.
			time = time - 30L * 24 * 60 * 60 * 1000;
		} else {// 从前
			// Any other stored value, including "any", maps to the epoch, so the result is
			// "1970-01-01T00:00:00Z" and no date limit applies.
			time = 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Formatted in UTC to match the trailing 'Z' literal in the pattern.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	// 2019-08-12T14:32:33.000Z

	// #上传时间
	public static final String TIME_ALL = "any";
	public static final String TIME_DAY = "day";
	public static final String TIME_WEEK = "week";
	/**
	 * Value stored and compared for the 30-day choice in getPublishedAfterTime.
	 */
	public static final String TIME_MOUTH = "mouth";

	// 检索视频时间格式处理
	public String dateCut(String dateTime) {
		// Turns "2019-08-12T14:32:33.000Z" into "2019-08-1214:32:33". The result comes back as
		// "2019-08-12 14:32".
		String time = dateTime.replace("T", "").replace(".000Z", "");
		// Parse and format both use the default time zone, so the clock digits pass through
		// unchanged and the value is not converted to local time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		Date date;
		// On a parse failure the caller gets the four-character text "null", not a null reference.
		String timeString = "null";
		try {
			date = simpleDateFormat.parse(time);
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timeString = newFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeString;
	}

	public String dateCut(String dateTime, String dateFormat) {
		String time = dateTime.replace("T", "").replace(".000Z", "");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		Date date;
		String timeString = "null";
		try {
			date = simpleDateFormat.parse(time);
			// The caller-supplied pattern is not checked. An invalid pattern throws
			// IllegalArgumentException, which the ParseException handler does not catch.
			SimpleDateFormat newFormat = new SimpleDateFormat(dateFormat);
			timeString = newFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeString;
	}

	// 视频质量
	// 不同质量的视频url
	// 720图质量的视频
	public static final String QUALITY_HD = "hd720";
	// 标清
	public static final String QUALITY_MEDIUM = "medium";
	// 流畅的视频
	public static final String QUALITY_SMALL = "small";

	public String getQuality(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		return sp.getString("quality", QUALITY_MEDIUM);
	}

	public void setQuality(Context context, String quality) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("quality", quality);
		editor.commit();
	}

	// 地域
	public void setRegion(Context context, String regionCode) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("regionCode", regionCode);
		editor.commit();
	}

	public String getRegion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// Defaults to "JP" when no region has been saved.
		return sp.getString("regionCode", "JP");
	}

	public RegionModel getRegionModel(Context context) {
		String region = getRegion(context);
		RegionModel model = null;
		for (int i = 0; i < Bridge.getInstance().getRegionList().size(); i++) {
			model = Bridge.getInstance().getRegionList().get(i);
			// A non-matching entry is reset to null, so after the loop model is non-null only when
			// a region code matched.
			if (model.getRegionCode().equals(region)) {
				break;
			} else {
				model = null;
			}
		}

		if (model == null) {
			// Falls back to the first region in the list. If the list is empty, get(0) throws.
			model = Bridge.getInstance().getRegionList().get(0);
		}
		return model;
	}

	// Key
	// 获取随机key
	public String getKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		String key = sp.getString("yt_keys", "YOUR_YOUTUBE_API_KEY");
		// The preference holds a comma-separated list. Each call picks one entry at random, so
		// "a,b,c" yields a, b or c with equal chance.
		String keys[] = key.split(",");
		Random rand = new Random();
		int index = rand.nextInt(keys.length);
		key = keys[index];
		return key;
	}

	public void setKeys(Context context, String keys) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("yt_keys", keys);
		editor.commit();
	}

	// 个人信息
	// 默认值为 4
	public int getYtArtist(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// Defaults to 4 when unset.
		return sp.getInt("yt_art_source", 4);
	}

	public void setYtArtist(Context context, int ytArtIndex) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("yt_art_source", ytArtIndex);
		editor.commit();
	}

	// 后台切换
	// 默认值为 0
	public int getLosByIdSwitch(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// Defaults to 0 when unset.
		return sp.getInt("getLosByIdSwitch", 0);
	}

	public void setLosByIdSwitch(Context context, int getLosByIdSwitch) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("getLosByIdSwitch", getLosByIdSwitch);
		editor.commit();
	}

	// 获取缓存的key
	public String getSigKeyById(Context context, String playerId) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		// The cache is a JSON object serialized to a string, mapping player id to signature key.
		String sigKeyDic = sp.getString("sig_key_dic", null);
		String sigKey = null;
		if (sigKeyDic != null) {
			try {
				JSONObject sigKeyDicObject = new JSONObject(sigKeyDic);
				if (sigKeyDicObject.has(playerId)) {
					sigKey = sigKeyDicObject.getString(playerId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Null when nothing is cached, the id is absent, or the stored JSON does not parse.
		return sigKey;
	}

	public void setSigKeyById(Context context, String sigKey, String playerId) {
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO, Context.MODE_PRIVATE);
		String sigKeyDic = sp.getString("sig_key_dic", null);
		try {
			JSONObject sigKeyDicObject = null;
			if (sigKeyDic == null) {
				sigKeyDicObject = new JSONObject();
			} else {
				sigKeyDicObject = new JSONObject(sigKeyDic);
			}

			int count = 0;
			// 如果大于20个，就新建一个了, 清理缓存
			Iterator it = sigKeyDicObject.keys();

			while (it.hasNext()) {
				count++;
				it.next();
			}
			// The cache is wiped only after it holds more than 20 ids. It can therefore reach 21
			// entries, and the next write resets it to just the new one.
			if (count > 20) {
				sigKeyDicObject = new JSONObject();
			}

			// Writing an existing id replaces its key. In org.json, a null sigKey removes the id
			// instead.
			sigKeyDicObject.put(playerId, sigKey);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sig_key_dic", sigKeyDicObject.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断超越限制
	public boolean overLimit(JSONObject dataDic) {
		try {
			if (dataDic.has("error") && !dataDic.isNull("error")) {
				// getInt and getString throw when code or message is missing. The catch below then
				// turns that into false.
				int code = dataDic.getJSONObject("error").getInt("code");
				String message = dataDic.getJSONObject("error").getString("message");
				// True only for HTTP 403 together with the "Daily Limit Exceeded" message. A 403
				// with any other message still returns false.
				if (code == HttpURLConnection.HTTP_FORBIDDEN && (message.contains("Daily Limit Exceeded"))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
