/*
 * Serializable, cloneable record of one song: ids and names for the song, album and artist, an
 * image, a video id and duration, and per-user state such as a favorite flag, a playlist id and an
 * order. thumbPath and songUrl start as empty strings, while the other strings stay null until
 * set. favorited and thumbPath are public, so they can be changed directly as well as through
 * their accessors.
 */
package com.music.lay.musiclay.model;

import java.io.Serializable;

public class SongModel implements Serializable, Cloneable {
	/**
	 * Returns the same id field as getSongId.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		
	}

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String image;
	private String albumId;
	private String albumTrack;
	private String artistId;
	private String artistName;
	private String videoId;
	private String videoDuration;
	private int playlistId;
	private int order;
	private long release;
	public boolean favorited;
	/**
	 * Empty by default, so reading it before any set gives "" rather than null; songUrl below
	 * behaves the same way.
	 */
	public String thumbPath =  "";
	private String songUrl = "";

	public SongModel() {
	}

	/**
	 * Fills every text field except thumbPath and songUrl, which keep their empty defaults;
	 * playlistId, order and favorited stay at zero and false.
	 */
	public SongModel(String id, String name, String image, String albumId,
			String albumTrack, String artistId, String artistName,
			String videoId, String videoDuration) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.albumId = albumId;
		this.albumTrack = albumTrack;
		this.artistId = artistId;
		this.artistName = artistName;
		this.videoId = videoId;
		this.videoDuration = videoDuration;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getSongId() {
		return id;
	}

	public void setSongId(String songId) {
		this.id = songId;
	}

	public String getSongName() {
		return name;
	}

	public void setSongName(String name) {
		this.name = name;
	}

	public String getSongImage() {
		return image;
	}

	public void setSongImage(String image) {
		this.image = image;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumTrack() {
		return albumTrack;
	}

	public void setAlbumTrack(String albumTrack) {
		this.albumTrack = albumTrack;
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	/**
	 * Because the class implements Cloneable, Object.clone returns a field-by-field copy instead
	 * of throwing; the copy shares the same String references, which strings tolerate because they
	 * are immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
