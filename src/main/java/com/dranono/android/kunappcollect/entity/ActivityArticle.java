/*
 * Plain holder for one activity entry: name, avatar, participant count, content, end time, id and
 * a type tag, each kept as a String and exposed through matching getters and setters with no
 * checks or conversion.
 */
package com.dranono.android.kunappcollect.entity;

public class ActivityArticle {

    private String ActivityName;
    private String ActivityAvatar;
    /**
     * The participant count and the end time stay text, so any numeric or date handling is left to
     * callers.
     */
    private String ActivityJoinPeople;
    private String ActivityContent;
    private String ActivityEndTime;
    private String ActivityId;
    /**
     * Unlike the other fields, type is lowercase and has no Activity prefix.
     */
    private String type;

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public String getActivityAvatar() {
        return ActivityAvatar;
    }

    public void setActivityAvatar(String activityAvatar) {
        ActivityAvatar = activityAvatar;
    }

    public String getActivityJoinPeople() {
        return ActivityJoinPeople;
    }

    public void setActivityJoinPeople(String activityJoinPeople) {
        ActivityJoinPeople = activityJoinPeople;
    }

    public String getActivityContent() {
        return ActivityContent;
    }

    public void setActivityContent(String activityContent) {
        ActivityContent = activityContent;
    }

    public String getActivityEndTime() {
        return ActivityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        ActivityEndTime = activityEndTime;
    }

    public String getActivityId() {
        return ActivityId;
    }

    public void setActivityId(String activityId) {
        ActivityId = activityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
