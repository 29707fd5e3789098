/*
 * Mutable bean with a private field, a getter and a setter for each of twelve values. Nothing is
 * validated or derived, so each setter stores whatever it receives, null included.
 */
package com.dranono.android.kunappcollect.entity;

public class CommentArticle {
    /**
     * A primitive int that reads 0 until set, while the String fields read null.
     */
    private int commentId;
    private String commentUserId;
    private String commentUserName;
    private String commentHeadImg;
    private String commentContent;
    private String commentDate;
    /**
     * Like and reply counts are held as strings, so any arithmetic on them must parse them first.
     */
    private String commentLikes;
    private String commentReplyNum;
    private String commentReplyFor;
    private String commentReplyToSomeBodyId;
    private String commentType;
    /**
     * Reads false until set.
     */
    private boolean commentILikeOrNot;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommentHeadImg() {
        return commentHeadImg;
    }

    public void setCommentHeadImg(String commentHeadImg) {
        this.commentHeadImg = commentHeadImg;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getCommentLikes() {
        return commentLikes;
    }

    public void setCommentLikes(String commentLikes) {
        this.commentLikes = commentLikes;
    }

    public String getCommentReplyNum() {
        return commentReplyNum;
    }

    public void setCommentReplyNum(String commentReplyNum) {
        this.commentReplyNum = commentReplyNum;
    }

    public String getCommentReplyFor() {
        return commentReplyFor;
    }

    public void setCommentReplyFor(String commentReplyFor) {
        this.commentReplyFor = commentReplyFor;
    }

    public String getCommentReplyToSomeBodyId() {
        return commentReplyToSomeBodyId;
    }

    public void setCommentReplyToSomeBodyId(String commentReplyToSomeBodyId) {
        this.commentReplyToSomeBodyId = commentReplyToSomeBodyId;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public boolean getCommentILikeOrNot() {
        return commentILikeOrNot;
    }

    public void setCommentILikeOrNot(boolean commentILikeOrNot) {
        this.commentILikeOrNot = commentILikeOrNot;
    }
}
