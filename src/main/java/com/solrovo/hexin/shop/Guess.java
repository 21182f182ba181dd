/*
 * Holds one guessing match as parsed from the server list. Names, logos, times and rates are
 * strings, and the ids plus finishType are ints. Every setter returns the same object, which lets
 * GuessActivity fill all parsed fields in one chained expression. The class is Serializable so
 * that an instance can be passed to GueeingActivity as an intent extra.
 */
package com.solrovo.hexin.shop;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default Java serialization covers the whole object.
 */
public class Guess implements Serializable {

	private String dateline;
	private String endTime;
	private String finishTime;
	private int homeId;
	private String homeLogoUrl;
	private String homeName;
	private int awayId;
	private String awayLogoUrl;
	private String awayName;
	/**
	 * joined is kept as text, and both the adapter and the bet screen compare it with "true".
	 */
	private String joined;
	private String title;
	/**
	 * GuessActivity's parser does not fill score, payscore or payType, so in list items they keep
	 * their defaults of null or 0.
	 */
	private String score;
	/**
	 * The three rates are displayed exactly as received, after a short label on the bet screen.
	 */
	private String winRate;
	private String loseRate;
	private String drawRate;
	/**
	 * id is sent to the server as targetGuessingId when a stake is placed.
	 */
	private int id;
	/**
	 * finishType 0 marks a match that is still open. Any other value greys the row in the list and
	 * blocks opening the bet screen.
	 */
	private int finishType;
	
	private String payscore;
	private int payType;
	
	public int getPayType() {
		return payType;
	}
	/**
	 * Returning this lets calls chain, as in guess.setId(...).setTitle(...).
	 */
	public Guess setPayType(int payType) {
		this.payType = payType;
		return this;
	}
	public String getPayscore() {
		return payscore;
	}
	public Guess setPayscore(String payscore) {
		this.payscore = payscore;
		return this;
	}
	public String getScore() {
		return score;
	}
	public Guess setScore(String score) {
		this.score = score;
		return this;
	}
	public int getAwayId() {
		return awayId;
	}
	public Guess setAwayId(int awayId) {
		this.awayId = awayId;
		return this;
	}
	public String getAwayLogoUrl() {
		return awayLogoUrl;
	}
	public Guess setAwayLogoUrl(String awayLogoUrl) {
		this.awayLogoUrl = awayLogoUrl;
		return this;
	}
	public String getAwayName() {
		return awayName;
	}
	public Guess setAwayName(String awayName) {
		this.awayName = awayName;
		return this;
	}
	public String getDateline() {
		return dateline;
	}
	public Guess setDateline(String dateline) {
		this.dateline = dateline;
		return this;
	}
	public String getDrawRate() {
		return drawRate;
	}
	public Guess setDrawRate(String drawRate) {
		this.drawRate = drawRate;
		return this;
	}
	public String getEndTime() {
		return endTime;
	}
	public Guess setEndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public Guess setFinishTime(String finishTime) {
		this.finishTime = finishTime;
		return this;
	}
	public int getFinishType() {
		return finishType;
	}
	public Guess setFinishType(int finishType) {
		this.finishType = finishType;
		return this;
	}
	public int getHomeId() {
		return homeId;
	}
	public Guess setHomeId(int homeId) {
		this.homeId = homeId;
		return this;
	}
	public String getHomeLogoUrl() {
		return homeLogoUrl;
	}
	public Guess setHomeLogoUrl(String homeLogoUrl) {
		this.homeLogoUrl = homeLogoUrl;
		return this;
	}
	public String getHomeName() {
		return homeName;
	}
	public Guess setHomeName(String homeName) {
		this.homeName = homeName;
		return this;
	}
	public int getId() {
		return id;
	}
	public Guess setId(int id) {
		this.id = id;
		return this;
	}
	public String getJoined() {
		return joined;
	}
	public Guess setJoined(String joined) {
		this.joined = joined;
		return this;
	}
	public String getLoseRate() {
		return loseRate;
	}
	public Guess setLoseRate(String loseRate) {
		this.loseRate = loseRate;
		return this;
	}
	public String getTitle() {
		return title;
	}
	public Guess setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getWinRate() {
		return winRate;
	}
	public Guess setWinRate(String winRate) {
		this.winRate = winRate;
		return this;
	}
}
