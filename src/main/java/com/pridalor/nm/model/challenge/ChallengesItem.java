/*
 * Model for a single challenge that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. It carries the challenge's identity, thumbnail data, task counts,
 * dates, text and three lists: tasks, history and leader-board rows. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. The copy constructor copies scalars
 * and shares the three lists with the source. getChallengeDetail turns a null detail into 0, and
 * writeToParcel relies on that before writing.
 */
package com.pridalor.nm.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.LeaderBoard;
import com.pridalor.nm.model.Tasks;

import java.util.ArrayList;

public class ChallengesItem implements Parcelable{

    /**
     * Category id is an int here, while CategoriesItem holds it as a String.
     */
    @SerializedName("CategoryId")
    private int categoryId;

    @SerializedName("Tasks")
    private ArrayList<Tasks> tasks;

    @SerializedName("PostUrl")
    private String postUrl;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("ThumbnailWidth")
    private String thumbnailWidth;

    @SerializedName("ChallengeId")
    private int challengeId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Sequence")
    private String sequence;

    @SerializedName("History")
    private ArrayList<HistoryItem> history;

    @SerializedName("ThumbnailHeight")
    private String thumbnailHeight;

    @SerializedName("Language")
    private String language;

    @SerializedName("Country")
    private String country;

    @SerializedName("TotalTasks")
    private int totalTasks;

    @SerializedName("CompletedTasks")
    private int completedTasks;

    @SerializedName("PostMessage")
    private String postMessage;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    @SerializedName("EarnedOnDate")
    private String earnedOnDate;

    @SerializedName("Description")
    private String description;

    @SerializedName("ChallengeCompleted")
    private int challengeCompleted;

    /**
     * Boxed so that a missing "ChallengeDetail" key stays null after Gson parsing; the getter
     * later turns that null into 0.
     */
    @SerializedName("ChallengeDetail")
    private Integer challengeDetail;

    @SerializedName("LeaderBoard")
    private ArrayList<LeaderBoard> leaderBoard;

    /**
     * Reads values in the same order writeToParcel writes them; moving any line here or there
     * shifts every later read onto the wrong field.
     */
    protected ChallengesItem(Parcel in) {
        categoryId = in.readInt();
        // createTypedArrayList returns null when a null list was written, so a null tasks list
        // survives the round trip as null.
        tasks = in.createTypedArrayList(Tasks.CREATOR);
        thumbnailUrl = in.readString();
        thumbnailWidth = in.readString();
        challengeId = in.readInt();
        postUrl = in.readString();
        name = in.readString();
        sequence = in.readString();
        history = in.createTypedArrayList(HistoryItem.CREATOR);
        thumbnailHeight = in.readString();
        language = in.readString();
        country = in.readString();
        totalTasks = in.readInt();
        completedTasks = in.readInt();
        postMessage = in.readString();
        expirationDate = in.readString();
        earnedOnDate = in.readString();
        description = in.readString();
        challengeCompleted = in.readInt();
        // readInt always yields a number, so a detail that was null before writing comes back as
        // 0.
        challengeDetail = in.readInt();
        leaderBoard = in.createTypedArrayList(LeaderBoard.CREATOR);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<ChallengesItem> CREATOR = new Creator<ChallengesItem>() {
        @Override
        public ChallengesItem createFromParcel(Parcel in) {
            return new ChallengesItem(in);
        }

        @Override
        public ChallengesItem[] newArray(int size) {
            return new ChallengesItem[size];
        }
    };

    public ChallengesItem() {
    }

    /**
     * Shallow copy: strings and numbers are copied by value, but tasks, history and leaderBoard
     * are the same list objects as the source, so changing one list's contents shows in both
     * items.
     */
    public ChallengesItem(ChallengesItem challengesItem) {
        this.categoryId = challengesItem.getCategoryId();
        this.tasks = challengesItem.getTasks();
        this.thumbnailUrl = challengesItem.getThumbnailUrl();
        this.thumbnailWidth = challengesItem.getThumbnailWidth();
        this.challengeId = challengesItem.getChallengeId();
        this.postUrl = challengesItem.getPostUrl();
        this.name = challengesItem.getName();
        this.sequence = challengesItem.getSequence();
        this.history = challengesItem.getHistory();
        this.thumbnailHeight = challengesItem.getThumbnailHeight();
        this.language = challengesItem.getLanguage();
        this.country = challengesItem.getCountry();
        this.totalTasks = challengesItem.getTotalTasks();
        this.completedTasks = challengesItem.getCompletedTasks();
        this.postMessage = challengesItem.getPostMessage();
        this.expirationDate = challengesItem.getExpirationDate();
        this.earnedOnDate = challengesItem.getEarnedOnDate();
        this.description = challengesItem.getDescription();
        this.challengeCompleted = challengesItem.getChallengeCompleted();
        // Going through the getter sets the source's own null detail to 0 as a side effect, so
        // both items end up with 0.
        this.challengeDetail = challengesItem.getChallengeDetail();
        this.leaderBoard = challengesItem.getLeaderBoard();
    }

    public int getCategoryId(){
        return categoryId;
    }

    public ArrayList<Tasks> getTasks(){
        return tasks;
    }

    public String getThumbnailUrl(){
        return thumbnailUrl;
    }

    public String getThumbnailWidth(){
        return thumbnailWidth;
    }

    public int getChallengeId(){
        return challengeId;
    }

    public String getPostUrl(){
        return postUrl;
    }

    public int getTotalTasks(){
        return totalTasks;
    }

    public String getName(){
        return name;
    }

    public String getSequence(){
        return sequence;
    }

    public ArrayList<HistoryItem> getHistory(){
        return history;
    }

    public String getThumbnailHeight(){
        return thumbnailHeight;
    }

    public String getLanguage(){
        return language;
    }

    public String getCountry(){
        return country;
    }

    public int getCompletedTasks(){
        return completedTasks;
    }

    public String getPostMessage(){
        return postMessage;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getEarnedOnDate() {
        return earnedOnDate;
    }

    public void setEarnedOnDate(String earnedOnDate) {
        this.earnedOnDate = earnedOnDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCompletedTasks(int completedTasks) {
        this.completedTasks = completedTasks;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    public int getChallengeCompleted() {
        return challengeCompleted;
    }

    /**
     * Lazily replaces null with 0 and stores it, so after the first call this getter never returns
     * null; for example, JSON without "ChallengeDetail" gives 0 here.
     */
    public Integer getChallengeDetail() {
        if(challengeDetail == null) {
            challengeDetail = 0;
        }
        return challengeDetail;
    }

    public void setChallengeDetail(Integer challengeDetail) {
        this.challengeDetail = challengeDetail;
    }

    public ArrayList<LeaderBoard> getLeaderBoard() {
        return leaderBoard;
    }

    public void setLeaderBoard(ArrayList<LeaderBoard> leaderBoard) {
        this.leaderBoard = leaderBoard;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Order here is the wire format; it interleaves ints, strings and lists and does not follow
     * field declaration order (postUrl comes after challengeId), so the constructor above must be
     * kept in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeTypedList(tasks);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailWidth);
        dest.writeInt(challengeId);
        dest.writeString(postUrl);
        dest.writeString(name);
        dest.writeString(sequence);
        dest.writeTypedList(history);
        dest.writeString(thumbnailHeight);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeInt(totalTasks);
        dest.writeInt(completedTasks);
        dest.writeString(postMessage);
        dest.writeString(expirationDate);
        dest.writeString(earnedOnDate);
        dest.writeString(description);
        dest.writeInt(challengeCompleted);
        // Uses the getter rather than the field because writeInt takes a primitive int, and
        // unboxing a null Integer would throw NullPointerException.
        dest.writeInt(getChallengeDetail());
        dest.writeTypedList(leaderBoard);
    }
}
