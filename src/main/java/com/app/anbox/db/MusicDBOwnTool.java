/*
 * A lazily created single instance offering one helper that strips single quotes from text.
 */
package com.app.anbox.db;

public class MusicDBOwnTool {
    private static MusicDBOwnTool tool;
    public static final String ALL_MUSIC_NAME="ALL_MUSIC_NAME";
    private MusicDBOwnTool(){}
    public static MusicDBOwnTool getInstance(){
        if(tool==null){
            tool=new MusicDBOwnTool();
        }
        return tool;
    }
    public String  escape(String escapeString){
        // replaceAll reads its first argument as a regex and deletes every quote, so rock'n'roll
        // becomes rocknroll; a null argument throws NullPointerException.
        return escapeString.replaceAll("\'","");
    }
}
