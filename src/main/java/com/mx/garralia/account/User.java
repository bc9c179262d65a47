/*
 * Holds one account's profile as string fields that default to empty. It also derives a local
 * avatar file path from the user id and the extension of the avatar URL. That path is computed on
 * first request from AccountManager's avatar directory, unless an absolute path was set first.
 */
package com.mx.garralia.account;

import com.mx.melberio.AccountManager;

public class User {
    public String _uid = "";
    public String _account = "";
    public String _password = "";
    public String _dbname = "";
    public String _maxauth = "";
    public String _nickname = "";
    public String _avatarurl = "";
    public String _updatetime = "";
    public String _point = "";
    public String _grade = "";
    public String _onlinetime = "";
    public String _avatarpath = "";

    User() {
    }

    User(String uid, String username, String password, String dbname,
            String maxauth, String nickname, String iconpath,
            String updatetime, String passportpoint, String point,
            String onlinetime) {
        _uid = uid;
        _account = username;
        _password = password;
        _dbname = dbname;
        _maxauth = maxauth;
        _nickname = nickname;
        _avatarurl = iconpath;
        _updatetime = updatetime;
        _point = passportpoint;
        _grade = point;
        _onlinetime = onlinetime;
    }

    public String getAvatarPath() {
        if (_avatarpath.equals("")) {
            setAvatarPath(AccountManager.getAvatarDir());
        }
        return _avatarpath;
    }

    public void setAvatarPath(String rootpath) {
        int dot = _avatarurl.lastIndexOf(".");
        String suffix = dot >= 0 ? _avatarurl.substring(dot,
                _avatarurl.length()) : "";
        // Only .jpg and .jpeg are kept, and anything else becomes .png. For example, root "/r/",
        // uid "7" and a URL ending "pic.gif" give "/r/USER7.png".
        if (suffix.equals(".jpg") || suffix.equals(".jpeg")) {

        } else {
            suffix = ".png";
        }
        _avatarpath = rootpath + "USER" + _uid + suffix;
    }

    public void setAvatarAbsolutePath(String filepath) {
        _avatarpath = filepath;
    }
}
