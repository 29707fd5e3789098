/*
 * Plain holder for a user who liked an item: a numeric id, a name and an avatar string, each with
 * a getter and setter.
 */
package com.dranono.android.kunappcollect.entity;

public class LikesUserArticle {

   /**
    * The id is an int, while the name and avatar are Strings.
    */
   private int LikesUserId;
   private String LikesUserName;
   private String LikesUserAvatar;

    public int getLikesUserId() {
        return LikesUserId;
    }

    public void setLikesUserId(int likesUserId) {
        LikesUserId = likesUserId;
    }

    public String getLikesUserName() {
        return LikesUserName;
    }

    public void setLikesUserName(String likesUserName) {
        LikesUserName = likesUserName;
    }

    public String getLikesUserAvatar() {
        return LikesUserAvatar;
    }

    public void setLikesUserAvatar(String likesUserAvatar) {
        LikesUserAvatar = likesUserAvatar;
    }
}
