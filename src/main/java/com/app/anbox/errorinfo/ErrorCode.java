package com.app.anbox.errorinfo;

/**
 * @function 
 * 错误码定义
 *
 */
public class ErrorCode {
	/**数据库操作错误码*/
	public final static int DB_OPE_ERROR = -1;
	/**解析数据出错*/
	public final static int PARSE_ERROR = -2;
	/**歌曲已存在*/
	public final static int MUSIC_EXIST_ERROR = -101;
	/**歌单已存在*/
	public final static int PLAYLIST_EXIST_ERROR = -102;
	
	/**未知错误*/
	public final static int UNKOWN_ERROR = -1000;
	/**请检查网络连接*/
	public final static int NETWORK_ERROR = -200;
	/**分享数据已超过最大限制*/
	public final static int OVERTOP_ERROR = -300;
	
}
